/*
 * Stand-in for the maker's JCE provider "SwxaJCE", which this repository does not hold: it offers
 * BouncyCastle's services under that name, plus the MessageDigest "SM3WithId" the SDK uses and SM4-CBC
 * under its GM/T OID 1.2.156.10197.1.104 (as PKCS#7 content encryption names it).
 */
package com.quatetix.jce.provider;

import com.quatetix.asn1.pkcs.GBObjectIdentifiers;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.jcajce.provider.symmetric.util.BaseBlockCipher;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.util.BigIntegers;

import java.math.BigInteger;
import java.security.MessageDigestSpi;
import java.security.Provider;

public class SwxaProvider extends Provider {
    private static final long serialVersionUID = 1L;
    private static final String SM4_OID = GBObjectIdentifiers.sm4.getId();

    /** The real provider takes its device's configuration file and password; this stand-in computes locally. */
    public SwxaProvider(String configFile, String password) {
        super("SwxaJCE", 1.0, "SwxaJCE stand-in over BouncyCastle");
        putAll(new BouncyCastleProvider());
        put("MessageDigest.SM3WithId", SM3WithId.class.getName());
        put("Cipher." + SM4_OID, SM4CBC.class.getName());
        put("Alg.Alias.KeyGenerator." + SM4_OID, "SM4");
        put("Alg.Alias.AlgorithmParameters." + SM4_OID, "SM4");
    }

    /** SM4 in CBC mode with PKCS#7 padding and a 16-byte IV, as a CMS content cipher. */
    public static final class SM4CBC extends BaseBlockCipher {
        public SM4CBC() {
            super(new CBCBlockCipher(new SM4Engine()), 128);
        }
    }

    /**
     * SM3 with the SM2 signer's Z value: the first update after a reset is X(32) || Y(32) || user ID,
     * the digest is SM3(Z || data) with Z = SM3(ENTL || ID || a || b || xG || yG || X || Y).
     */
    public static final class SM3WithId extends MessageDigestSpi {
        private static final BigInteger[] CURVE = {
            new BigInteger("FFFFFFFEFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF00000000FFFFFFFFFFFFFFFC", 16),
            new BigInteger("28E9FA9E9D9F5E344D5A9E4BCF6509A7F39789F515AB8F92DDBCBD414D940E93", 16),
            new BigInteger("32C4AE2C1F1981195F9904466A39C9948FE30BBFF2660BE1715A4589334C74C7", 16),
            new BigInteger("BC3736A2F4F6779C59BDCEE36B692153D0A9877CC62A474002DF32E52139F0A0", 16)};

        private final SM3Digest digest = new SM3Digest();
        private boolean started = false;

        @Override
        protected void engineUpdate(byte input) {
            engineUpdate(new byte[]{input}, 0, 1);
        }

        @Override
        protected void engineUpdate(byte[] input, int offset, int len) {
            if (started) {
                digest.update(input, offset, len);
                return;
            }
            int idLen = len - 64;
            int entl = idLen * 8;
            digest.update((byte) (entl >> 8));
            digest.update((byte) entl);
            digest.update(input, offset + 64, idLen);
            for (BigInteger v : CURVE) {
                digest.update(BigIntegers.asUnsignedByteArray(32, v), 0, 32);
            }
            digest.update(input, offset, 64);
            byte[] z = new byte[32];
            digest.doFinal(z, 0);
            digest.update(z, 0, z.length);
            started = true;
        }

        @Override
        protected byte[] engineDigest() {
            byte[] out = new byte[32];
            digest.doFinal(out, 0);
            started = false;
            return out;
        }

        @Override
        protected void engineReset() {
            digest.reset();
            started = false;
        }
    }
}
