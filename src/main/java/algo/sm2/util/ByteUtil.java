/*
 * Big-endian int encoding: 258 becomes the bytes 00 00 01 02.
 */
package algo.sm2.util;

public class ByteUtil {
	/** 4字节大端序整数(GB/T 32918 KDF计数器) */
	public static byte[] int2bytes(int num) {
		return new byte[]{(byte) (num >>> 24), (byte) (num >>> 16), (byte) (num >>> 8), (byte) num};
	}
}
