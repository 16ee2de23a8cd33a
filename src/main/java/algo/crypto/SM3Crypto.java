/*
 * Computes 32-byte SM3 digests through one SM3 engine held per instance. doSm3WithID checks its
 * inputs, splits a 64-byte public key into two 32-byte halves for initWithId, then feeds the data
 * with update and writes the digest with doFinal. doSm3 skips the ID setup and goes straight to
 * update and doFinal. The main method runs doSm3WithID once on fixed arrays and discards the
 * result.
 */
package algo.crypto;

import algo.sm3.SM3;

public class SM3Crypto {
	/**
	 * Not static, unlike the SM2 and SM4 wrappers, so each SM3Crypto has its own engine whose
	 * state is used by both hashing methods.
	 */
	private final SM3 engine = new SM3();
	
	public byte[] doSm3WithID(byte[] pubkey, byte[] id, byte[] data) throws ParameterException {
		if (pubkey == null)
			throw new ParameterException("公钥参数[null]");
		if (pubkey.length != 64)
			throw new ParameterException("公钥长度[ "+pubkey.length+" ]");
		if (id == null)
			throw new ParameterException("ID参数[null]");
		if (data == null)
			throw new ParameterException("数据参数[null]");
		// The first 32 bytes of pubkey go to x and the last 32 to y; id and data may have any
		// length, including zero.
		byte[] x = new byte[32];
		byte[] y = new byte[32];
		System.arraycopy(pubkey, 0, x, 0, 32);
		System.arraycopy(pubkey, 32, y, 0, 32);
		engine.initWithId(x, y, id);
		engine.update(data, 0, data.length);
		byte[] hash= new byte[32];
		engine.doFinal(hash, 0);
		return hash;
	}
	
	public byte[] doSm3(byte[] data) throws ParameterException {
		if (data == null)
			throw new ParameterException("数据参数[null]");
		engine.update(data, 0, data.length);
		byte[] hash= new byte[32];
		engine.doFinal(hash, 0);
		return hash;
	}
	
	public static void main(String[] args) throws ParameterException {
		// Only indices 0 to 62 are set below, so the last byte stays zero.
		byte[] bs = new byte[64];
		bs[0] = 74;
		bs[1] = -81;
		bs[2] = -5;
		bs[3] = -89;
		bs[4] = 85;
		bs[5] = 59;
		bs[6] = 52;
		bs[7] = -39;
		bs[8] = 54;
		bs[9] = 22;
		bs[10] = -31;
		bs[11] = -74;
		bs[12] = -78;
		bs[13] = 3;
		bs[14] = 8;
		bs[15] = -23;
		bs[16] = -107;
		bs[17] = 11;
		bs[18] = -24;
		bs[19] = 117;
		bs[20] = -54;
		bs[21] = -106;
		bs[22] = -24;
		bs[23] = 42;
		bs[24] = -16;
		bs[25] = 10;
		bs[26] = -10;
		bs[27] = -96;
		bs[28] = -83;
		bs[29] = 64;
		bs[30] = 17;
		bs[31] = -39;
		bs[32] = 120;
		bs[33] = -57;
		bs[34] = -127;
		bs[35] = 28;
		bs[36] = 91;
		bs[37] = 83;
		bs[38] = -12;
		bs[39] = 56;
		bs[40] = 75;
		bs[41] = -93;
		bs[42] = 5;
		bs[43] = -124;
		bs[44] = -68;
		bs[45] = 73;
		bs[46] = -122;
		bs[47] = -106;
		bs[48] = 8;
		bs[49] = -81;
		bs[50] = 103;
		bs[51] = 76;
		bs[52] = 22;
		bs[53] = 88;
		bs[54] = -66;
		bs[55] = -114;
		bs[56] = -18;
		bs[57] = -23;
		bs[58] = 23;
		bs[59] = -53;
		bs[60] = 14;
		bs[61] = -106;
		bs[62] = 123;
		
		byte[] key = new byte[]{-116, 81, -76, -96, 105, -10, 120, 47, 82, 48, 35, -93, -38, -9, -116, 55};
		byte[] id = new byte[]{-50, -45, 94, 99, -100, 80, 111, -126, -127, 7, 85, -26, -102, 36, -37, 38};
		SM3Crypto crypto = new SM3Crypto();
	    crypto.doSm3WithID(bs, id, key);
	}
}
