/*
 * Hex-encodes byte arrays by delegating to BouncyCastle's Hex.toHexString.
 */
package algo.sm2.util.encoders;

public class Hex {
	/** 十六进制字符串 */
	public static String encode(byte[] data) {
		return org.bouncycastle.util.encoders.Hex.toHexString(data);
	}
}
