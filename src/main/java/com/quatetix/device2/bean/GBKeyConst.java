/*
 * Byte-length limits for RSA, ECC, ECDSA and DSA key buffers, the integer key-type codes, and one
 * method that names a key-pair use. Each length is derived from its bit count, so editing a
 * *_MAX_BITS value changes the matching lengths. Callers that use these constants must be
 * recompiled after a change.
 */
package com.quatetix.device2.bean;

public class GBKeyConst {
	public static final int KEY_MAX_INDEX = 2048;

	public static final int ExRSAref_MAX_BITS = 4096;
	/**
	 * For example, 4096 / 8 gives 512 bytes for the modulus and 2048 / 8 gives 256 bytes per
	 * prime. Plain division is exact because every bit count here is a multiple of 8.
	 */
	public static final int ExRSAref_MAX_LEN = ExRSAref_MAX_BITS / 8;
	public static final int ExRSAref_MAX_PBITS = ExRSAref_MAX_BITS / 2;
	public static final int ExRSAref_MAX_PLEN = ExRSAref_MAX_PBITS / 8;

	public static final int LiteRSAref_MAX_BITS = 2048;
	public static final int LiteRSAref_MAX_LEN = LiteRSAref_MAX_BITS / 8;
	public static final int LiteRSAref_MAX_PBITS = LiteRSAref_MAX_BITS / 2;
	public static final int LiteRSAref_MAX_PLEN = LiteRSAref_MAX_PBITS / 8;

	public static final int RSAref_MAX_BITS = 2048;
	public static final int RSAref_MAX_LEN = RSAref_MAX_BITS / 8;
	public static final int RSAref_MAX_PBITS = RSAref_MAX_BITS / 2;
	public static final int RSAref_MAX_PLEN = RSAref_MAX_PBITS / 8;

	public static final int ECCref_MAX_CIPHER_LEN = 136;

	public static final int ECCref_MAX_BITS = 256;
	public static final int ECCref_MAX_LEN = ECCref_MAX_BITS / 8;

	public static final int ECDSAref_MAX_BITS = 640;
	public static final int ECDSAref_MAX_LEN = ECDSAref_MAX_BITS / 8;

	public static final int LiteDSAref_MAX_BITS = 2048;
	public static final int LiteDSAref_MAX_LEN = LiteDSAref_MAX_BITS / 8;
	public static final int LiteDSAref_MAX_QLEN = 32;

	public static final int ExLiteDSAref_MAX_BITS = 4096;
	public static final int ExLiteDSAref_MAX_LEN = ExLiteDSAref_MAX_BITS / 8;
	public static final int ExLiteDSAref_MAX_QLEN = 32;

	/**
	 * The value 5 is not assigned in this list.
	 */
	public static final int KEY_TYPE_EXTERNAL_KEY = 0;
	public static final int KEY_TYPE_KEK = 1;
	public static final int KEY_TYPE_SESSION_KEY = 2;
	public static final int KEY_TYPE_ECC = 3;
	public static final int KEY_TYPE_RSA = 4;
	public static final int KEY_TYPE_DSA = 6;
	public static final int KEY_TYPE_ECDSA = 7;
	public static final int KEY_TYPE_SYMM_KEY = 8;

	/**
	 * These reuse 1 and 2, the same values as KEY_TYPE_KEK and KEY_TYPE_SESSION_KEY, so a bare int
	 * does not show which set it belongs to.
	 */
	public static final int KEY_TYPE_SIGN = 1;
	public static final int KEY_TYPE_ENC = 2;

	/**
	 * Only 2 maps to the encryption name. The value 1, and any other value including out-of-range
	 * ones, falls through to the signing name.
	 */
	public static String toKeyPairName(int type) {
		if (KEY_TYPE_ENC == type)
			return "KEY_TYPE_ENC";
		return "KEY_TYPE_SIGN";
	}

}
