/*
 * Command codes sent to the device, kept as int constants. Under each heading the codes mostly
 * share their upper 16 bits: 0x0002 for device management, 0x0004 for key management, 0x0008 for
 * asymmetric, 0x0010 for symmetric, 0x0020 for hash and 0x0040 for file commands. The low bits
 * number the commands within a group. Java copies static final int values into calling classes at
 * compile time, so changing a code means recompiling every class that uses it.
 */
package com.quatetix.device2.bean;

public class GBCMDConst_SWC {
	/**
	 * This is 50 × 1024 bytes. GlobalData declares its own MAX_BUFFER_SIZE with the value 8000, so
	 * which value a caller gets depends on the class it names.
	 */
	public static final int MAX_BUFFER_SIZE = 51200;
	
	// 设备管理命令
	public static final int SWC_GET_DEVICE_INFO = 0x00020001;
	public static final int SWC_GEN_RANDOM = 0x00020002;
	public static final int SWC_GET_PRI_KEY_ACCESS = 0x00020003;
	public static final int SWC_REL_PRI_KEY_ACCESS = 0x00020004;
	public static final int SWC_GET_KEY_STATUS = 0x00020005;
	/**
	 * Login and logout use the 0x0001 prefix, unlike the other device commands above. A test on
	 * the upper 16 bits alone would not group them together.
	 */
	public static final int SWC_LOG_OUT = 0x00010000;
	public static final int SWC_LOG_IN = 0x00010001;
	//	密钥管理命令
	public static final int SWC_EXP_PUB_KEY = 0x00040001;
	public static final int SWC_GEN_KEY_PAIR = 0x00040002;
	public static final int SWC_GEN_KEY_WITH_PUK = 0x00040003;
	public static final int SWC_IMP_KEY_WITH_PRK = 0x00040004;
	public static final int SWC_EXG_DIGIT_ENVELOP = 0x00040005;
	public static final int SWC_GEN_AGMT_DATA = 0x00040006;
	public static final int SWC_GEN_AGMT_KEY = 0x00040007;
	public static final int SWC_GEN_AGMT_D_AND_K = 0x00040008;
	public static final int SWC_IMPORT_KEY = 0x00040009;
	public static final int SWC_DESTROY_KEY = 0x0004000a;
	public static final int SWC_GEN_KEY_WITH_KEK = 0x0004000b;
	public static final int SWC_IMP_KEY_WITH_KEK = 0x0004000c;
	public static final int SWC_GET_KEY_HANDLE = 0x0004000d;
	public static final int SWC_GEN_INT_KEY_PAIR = 0x0004000e;
	public static final int SWC_IMP_KEY_PAIR = 0x0004000f;
	public static final int SWC_SET_SK_PWD = 0x00040010;
	public static final int SWC_GEN_KEK = 0x00040011;
	public static final int SWC_IMP_KEK = 0x00040012;

	//	非对称算法命令
	public static final int SWC_RSA_PUB_KEY_OPT = 0x00080001;
	public static final int SWC_RSA_PRI_KEY_OPT = 0x00080002;
	public static final int SWC_ECC_SIGN = 0x00080003;
	public static final int SWC_ECC_VERIFY = 0x00080004;
	public static final int SWC_ECC_ENCRYPT = 0x00080005;
	public static final int SWC_ECC_DECRYPT = 0x00080006;
	public static final int SWC_ECDSA_SIGN = 0x00080007;
	public static final int SWC_ECDSA_VERIFY = 0x00080008;
	public static final int SWC_ECDH = 0x00080009;
	/**
	 * ECIES continues at 0x10 and 0x11, while the DSA and envelope-import codes take 0x0a to 0x0c.
	 * Because the values are hexadecimal, declaration order is not numeric order here.
	 */
	public static final int SWC_ECIES_ENCRYPT = 0x00080010;
	public static final int SWC_ECIES_DECRYPT = 0x00080011;
	public static final int SWC_DSA_SIGN = 0x0008000a;
	public static final int SWC_DSA_VERIFY = 0x0008000b;
	public static final int SWC_ECC_IMP_ENVENLOP = 0x0008000c;
	

	//	对称算法命令
	public static final int SWC_SYMM_ENCRYPT = 0x00100001;
	public static final int SWC_SYMM_DECRYPT = 0x00100002;
	public static final int SWC_SYMM_ENCRYPT_GCM = 0x00100004;
	public static final int SWC_SYMM_DECRYPT_GCM = 0x00100005;
	
	
	//	杂凑运算命令
	public static final int SWC_HASH_INIT = 0x00200001;
	public static final int SWC_HASH_UPDATE = 0x00200002;
	public static final int SWC_HASH_FINAL = 0x00200003;
	public static final int SWC_HASH_SIGNAL = 0x00200004;

	/**
	 * HMAC and the PBKDF2 codes share the hash prefix 0x0020 but start at 0x10. This leaves the
	 * low values to the SWC_HASH_INIT to SWC_HASH_SIGNAL sequence.
	 */
	public static final int SWC_HMAC = 0x00200010;
	public static final int SWC_PBKDF2 = 0x00200011;
	public static final int SWC_PBKDF2_EXT = 0x00200012;
	
	//	文件管理命令
	public static final int SWC_CREATE_FILE = 0x00400001;
	public static final int SWC_READ_FILE = 0x00400002;
	public static final int SWC_WRITE_FILE = 0x00400003;
	public static final int SWC_DELETE_FILE = 0x00400004;
	@Deprecated
	public static final int SWC_GENERATE_HMAC = 0x00800013;
	
	/**
	 * Numerically this belongs to the key-management range at 0x14, after SWC_IMP_KEK at 0x12,
	 * with 0x13 unused.
	 */
	public static final int SWC_GEN_KEY_PAIR_EX = 0x00040014;
	
	
	/**
	 * The sync commands use a separate six-hex-digit prefix 0xA0 and are numbered consecutively
	 * from 0x01 to 0x0C.
	 */
	public static final int SWC_EXP_SYNC_PUBKEY = 0xA00001;
	public static final int SWC_IMP_SYNC_KEYPAIR = 0xA00002;
	public static final int SWC_DEL_SYNC_KEYPAIR = 0xA00003;
	public static final int SWC_SYNC_PUBKEY_OPER = 0xA00004;
	public static final int SWC_SYNC_PRIKEY_OPER = 0xA00005;
	public static final int SWC_IMP_SYNC_KEY = 0xA00006;
	public static final int SWC_DEL_SYNC_KEY = 0xA00007;
	public static final int SWC_SYNC_KEY_ENCRYPT = 0xA00008;
	public static final int SWC_SYNC_KEY_DECRYPT = 0xA00009;
	public static final int SWC_SYNC_KEY_ENCRYPT_GCM = 0xA0000A;
	public static final int SWC_SYNC_KEY_DECRYPT_GCM = 0xA0000B;
	public static final int SWC_SYNC_KEY_PBKDF2 = 0xA0000C;
	
	/**
	 * Written with six hex digits, these equal 0x00040021 to 0x00040026. They therefore also fall
	 * in the key-management range, above the codes declared there.
	 */
	public static final int SWC_GEN_CIPHER_KEY_PAIR = 0x040021;
	public static final int SWC_ECC_SIGN_CIPHER_KEY = 0x040022;
	public static final int SWC_GEN_CIPHER_KEK = 0x040023;
	public static final int SWC_SYMM_CIPHER_KEY_ENCRYPT = 0x040024;
	public static final int SWC_SYMM_CIPHER_KEY_DECRYPT = 0x040025;
	public static final int SWC_SYMM_HMAC = 0x040026;
}
