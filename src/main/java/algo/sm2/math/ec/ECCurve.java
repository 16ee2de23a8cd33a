/*
 * Wraps a BouncyCastle curve so that points come back as this package's ECPoint. The Fp subclass
 * builds the curve from q, a and b and passes no order or cofactor. createPoint ignores
 * withCompression and builds the point from x and y alone.
 */
package algo.sm2.math.ec;

import java.math.BigInteger;

/** 椭圆曲线, 运算由BouncyCastle完成 */
public abstract class ECCurve {
	protected org.bouncycastle.math.ec.ECCurve curve;

	public ECPoint createPoint(BigInteger x, BigInteger y, boolean withCompression) {
		return new ECPoint(curve.createPoint(x, y));
	}

	public ECPoint decodePoint(byte[] encoded) {
		return new ECPoint(curve.decodePoint(encoded));
	}

	/** 素数域Fp上的椭圆曲线 */
	public static class Fp extends ECCurve {
		private final BigInteger q;

		public Fp(BigInteger q, BigInteger a, BigInteger b) {
			this.q = q;
			this.curve = new org.bouncycastle.math.ec.ECCurve.Fp(q, a, b, null, null);
		}

		public BigInteger getQ() {
			return q;
		}
	}
}
