/*
 * Extends BouncyCastle's SM3 to fit the Digest interface. addId hashes the identity value Z and
 * feeds it back in, so the digest then computes SM3(Z||M).
 */
package com.quatetix.device2.digests;

import com.quatetix.device2.Digest;
import com.quatetix.device2.bean.GlobalData;
import org.bouncycastle.util.BigIntegers;

import java.math.BigInteger;

/**
 * SM3杂凑, 可先加入SM2公钥和用户ID的Z值
 */
public class SM3Digest extends org.bouncycastle.crypto.digests.SM3Digest implements Digest {

    /**
     * 重置并加入Z=SM3(ENTL||ID||a||b||xG||yG||x||y), 之后的结果为SM3(Z||M)
     *
     * @param x      公钥X
     * @param y      公钥Y
     * @param userId 用户ID
     */
    public void addId(BigInteger x, BigInteger y, byte[] userId) {
        reset();
        int entl = userId.length * 8;
        update((byte) (entl >> 8));
        update((byte) entl);
        update(userId, 0, userId.length);
        // The curve constants and the public key are each left-padded to 32 bytes. A value longer
        // than 32 bytes makes BigIntegers.asUnsignedByteArray throw.
        for (BigInteger v : new BigInteger[]{GlobalData.a, GlobalData.b, GlobalData.Gx, GlobalData.Gy, x, y}) {
            update(BigIntegers.asUnsignedByteArray(32, v), 0, 32);
        }
        byte[] z = new byte[32];
        doFinal(z, 0);
        update(z, 0, z.length);
    }
}
