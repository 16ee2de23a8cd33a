/*
 * Maps an algorithm identifier from GlobalData to a fresh Digest. SM3 gets the package's own
 * SM3Digest, which can also take an SM2 identity. SHA-1, the SHA-2 variants and MD5 get a
 * BouncyCastle digest behind the private BCDigest adapter. Each call builds a new object, so
 * instances are never shared between callers.
 */
package com.quatetix.device2;

import com.quatetix.device2.bean.GlobalData;
import com.quatetix.device2.bean.SwError;
import com.quatetix.device2.crypto.CryptoException;
import com.quatetix.device2.digests.SM3Digest;
import org.bouncycastle.crypto.digests.MD5Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.digests.SHA224Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.digests.SHA384Digest;
import org.bouncycastle.crypto.digests.SHA512Digest;

/**
 * 按杂凑算法标识创建杂凑对象
 */
public class HashFactory {

    /**
     * @param alg 杂凑算法标识(GlobalData.SGD_SM3 ...)
     * @return Digest 杂凑对象
     * @throws CryptoException 算法不支持
     */
    public static Digest getInstance(int alg) throws CryptoException {
        // An identifier outside the listed cases reaches default and throws a CryptoException
        // whose errno is SDR_ALGNOTSUPPORT. Callers can use that code to tell an unsupported
        // algorithm apart from device errors.
        switch (alg) {
            case GlobalData.SGD_SM3:
                return new SM3Digest();
            case GlobalData.SGD_SHA1:
                return new BCDigest(new SHA1Digest());
            case GlobalData.SGD_SHA256:
                return new BCDigest(new SHA256Digest());
            case GlobalData.SGD_SHA384:
                return new BCDigest(new SHA384Digest());
            case GlobalData.SGD_SHA512:
                return new BCDigest(new SHA512Digest());
            case GlobalData.SGD_SHA224:
                return new BCDigest(new SHA224Digest());
            case GlobalData.SGD_MD5:
                return new BCDigest(new MD5Digest());
            default:
                throw new CryptoException("hash算法不支持: " + alg, SwError.SDR_ALGNOTSUPPORT);
        }
    }

    /**
     * BouncyCastle杂凑的包装
     */
    private static class BCDigest implements Digest {
        /**
         * Every method delegates to this digest. As with BouncyCastle digests in general, doFinal
         * also resets it, so the same object can hash the next message.
         */
        private final org.bouncycastle.crypto.Digest digest;

        BCDigest(org.bouncycastle.crypto.Digest digest) {
            this.digest = digest;
        }

        public void update(byte[] in, int inOff, int len) {
            digest.update(in, inOff, len);
        }

        public int doFinal(byte[] out, int outOff) {
            return digest.doFinal(out, outOff);
        }

        public int getDigestSize() {
            return digest.getDigestSize();
        }
    }
}
