/*
 * Holds one BouncyCastle point, normalized to affine form on construction, so getX and getY read
 * affine coordinates. multiply and add return new normalized wrappers, and equals and hashCode
 * defer to the wrapped point.
 */
package algo.sm2.math.ec;

import org.bouncycastle.math.ec.ECFieldElement;

import java.math.BigInteger;

/** 椭圆曲线上的点, 坐标为仿射坐标 */
public class ECPoint {
	private final org.bouncycastle.math.ec.ECPoint point;

	ECPoint(org.bouncycastle.math.ec.ECPoint point) {
		this.point = point.normalize();
	}

	public ECFieldElement getX() {
		return point.getAffineXCoord();
	}

	public ECFieldElement getY() {
		return point.getAffineYCoord();
	}

	public ECPoint multiply(BigInteger k) {
		return new ECPoint(point.multiply(k));
	}

	public ECPoint add(ECPoint b) {
		return new ECPoint(point.add(b.point));
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof ECPoint && point.equals(((ECPoint) other).point);
	}

	@Override
	public int hashCode() {
		return point.hashCode();
	}
}
