/*
 * Computes SM3 hashes through a BouncyCastle digest. initWithId primes that digest with the
 * identity value Z, taking the curve constants from the SM2 class.
 */
package algo.sm3;

import algo.sm2.SM2;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.util.BigIntegers;

import java.math.BigInteger;

/** SM3杂凑算法, 运算由BouncyCastle的SM3Digest完成 */
public class SM3 {
	private final SM3Digest digest = new SM3Digest();

	public void update(byte[] in, int inOff, int len) {
		digest.update(in, inOff, len);
	}

	/** 输出杂凑值后重置 */
	public int doFinal(byte[] out, int outOff) {
		return digest.doFinal(out, outOff);
	}

	/**
	 * 重置并计算Z=SM3(ENTL||ID||a||b||xG||yG||x||y), 之后的杂凑值为SM3(Z||M)
	 * @param x 32字节的公钥X
	 * @param y 32字节的公钥Y
	 * @param id 用户ID
	 */
	public void initWithId(byte[] x, byte[] y, byte[] id) {
		digest.reset();
		// ENTL is the ID length in bits, written as two big-endian bytes: a 16-byte ID gives 128,
		// which is the bytes 00 80.
		int entl = id.length * 8;
		digest.update((byte) (entl >> 8));
		digest.update((byte) entl);
		digest.update(id, 0, id.length);
		for (BigInteger v : new BigInteger[]{SM2.a, SM2.b, SM2.Gx, SM2.Gy}) {
			digest.update(BigIntegers.asUnsignedByteArray(32, v), 0, 32);
		}
		// x and y are hashed exactly as given, so each must already be 32 bytes long.
		digest.update(x, 0, x.length);
		digest.update(y, 0, y.length);
		byte[] z = new byte[32];
		digest.doFinal(z, 0);
		digest.update(z, 0, z.length);
	}
}
