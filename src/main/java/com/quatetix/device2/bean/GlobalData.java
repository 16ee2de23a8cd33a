/*
 * Shared constants for the cryptographic layer: buffer and key-size limits, algorithm identifiers,
 * key-use and key-type codes, the SM2 curve parameters and a shared Logger. Everything is static.
 * When the class first loads, the static block sets the logger level and the curve numbers are
 * parsed from hex. Primitive and String constants are inlined into callers at compile time, so
 * edits require recompiling those callers.
 */
package com.quatetix.device2.bean;

import java.math.BigInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

public class GlobalData {
	public static final String CHARSET_UTF_8 = "utf-8";

	public static final int MAX_BUFFER_SIZE = 8000;

	public static final int ExRSAref_MAX_BITS = 4096;
	/**
	 * The +7 rounds a bit count up to whole bytes: (4096 + 7) / 8 = 512 and (2048 + 7) / 8 = 256.
	 * For these multiples of 8 the results match GBKeyConst's plain division.
	 */
	public static final int ExRSAref_MAX_LEN = ((ExRSAref_MAX_BITS + 7) / 8);
	public static final int ExRSAref_MAX_PBITS = (ExRSAref_MAX_BITS / 2);
	public static final int ExRSAref_MAX_PLEN = ((ExRSAref_MAX_PBITS + 7) / 8);
	public static final int ECCref_MAX_CIPHER_LEN = 136;

	/********* 速微数据结构开始 **/
	public static final int LiteRSAref_MAX_BITS = 2048;
	public static final int LiteRSAref_MAX_LEN = ((LiteRSAref_MAX_BITS + 7) / 8);
	public static final int LiteRSAref_MAX_PBITS = (LiteRSAref_MAX_BITS / 2);
	public static final int LiteRSAref_MAX_PLEN = ((LiteRSAref_MAX_PBITS + 7) / 8);

	public static final int ECCref_MAX_BITS = 256;
	public static final int ECCref_MAX_LEN = ((ECCref_MAX_BITS + 7) / 8);

	/********* 速微数据结构结束 **/

	// 算法标识
	public static final int SGD_RSA                      = 0x00010000;    // RSA算法
	public static final int SGD_RSA_SIGN                 = 0x00010100;    //  RSA签名算法
	public static final int SGD_RSA_ENC                  = 0x00010200;    //  RSA加密算法
	public static final int SGD_SM2                      = 0x00020100;    // SM2椭圆曲线密码算法
	public static final int SGD_SM2_1                    = 0x00020200;    // SM2椭圆曲线签名算法
	public static final int SGD_SM2_2                    = 0x00020400;    // SM2椭圆曲线密钥交换协议
	public static final int SGD_SM2_3                    = 0x00020800;    // SM2椭圆曲线加密算法
	public static final int SGD_DSA                      = 0x00040000;    // DSA算法
	public static final int SGD_ECDSA                    = 0x00080000;    // ECDSA算法
	/**
	 * This has the same value as SGD_SM2, and SGD_SM2_ENC equals SGD_SM2_2. A switch on these ints
	 * therefore cannot hold separate cases for both names of a pair.
	 */
	public static final int SGD_SM2_SIGN                 = 0x00020100;    // SM2签名算法
	public static final int SGD_SM2_ENC                  = 0x00020400;    // SM2加密算法
	public static final int SGD_SM3_RSA                  = 0x00010001;    // 基于RSA算法的数字签名算法
	public static final int SGD_SHA1_RSA                 = 0x00010002;    // 基于RSA算法的数字签名算法
	public static final int SGD_SHA256_RSA               = 0x00010004;    // 基于RSA算法的数字签名算法
	public static final int SGD_SM3_SM2                  = 0x00020101;    // 基于SM2算法的数字签名算法
	
	public static final int SGD_KEYUSAGE_SIGN	= 0x00000001;	//密钥用法：签名
	public static final int SGD_KEYUSAGE_KEYEXCHANGE = 0x00000002;//密钥用法：密钥交换

	/** RSA公钥用法：签名 */
    public static final int RSA_USAGE_SIGN        = 0x01;
    
    /** RSA公钥用法：加密 */
    public static final int RSA_USAGE_ENC         = 0x02;
    // 键用法
	public static final int KEY_TYPE_SIGN		= 1;
	/**
	 * Together with KEY_TYPE_SIGN above, these carry the same values 1 and 2 as GBKeyConst.
	 */
	public static final int KEY_TYPE_ENC	= 2;

	// 秘钥类型
	/** RSA签名密钥对 */
	public final static int KEY_TYPE_RSA_SIGN = 0x11;
	/** RSA加密密钥对 */
	public final static int KEY_TYPE_RSA_ENC = 0x12;
	/** SM2签名密钥对 */
	public final static int KEY_TYPE_SM2_SIGN = 0x13;
	/** SM2加密密钥对 */
	public final static int KEY_TYPE_SM2_ENC = 0x14;


	/** 杂凑算法：SM3 */
	public static final int SGD_SM3 = 0x00000001;
	/** 杂凑算法：SHA1 */
	public static final int SGD_SHA1 = 0x00000002;
	/** 杂凑算法：SHA256 */
	public static final int SGD_SHA256 = 0x00000004;

	/**
	 * Each hash identifier is a single distinct bit: 0x01, 0x02, 0x04, 0x08, 0x10, 0x20 and, for
	 * MD5, 0x80.
	 */
	public static final int SGD_SHA512 = 0x00000008;
        public static final int SGD_SHA384 = 0x00000010;
        public static final int SGD_SHA224 = 0x00000020;
    	@Deprecated
        public static final int SGD_MD5 = 0X00000080;
        
        /**sha*/
        public static final int SGD_SHA3_256 = 0x00001004;
        /**
         * Each SHA-3 code is 0x1000 combined with the bit of the same-length SHA-2 code, so
         * SHA3_512 = 0x1000 | SGD_SHA512 = 0x1008. SGD_SHA3_256 (0x1004) equals SGD_3DES_CFB, so
         * its meaning depends on the parameter it is passed in.
         */
        public static final int SGD_SHA3_512 = 0x00001008;
        public static final int SGD_SHA3_384 = 0x00001010;
        public static final int SGD_SHA3_224 = 0x00001020;
        public static final int SGD_SHA3_KE128 = 0x00001040;
        public static final int SGD_SHA3_KE256 = 0x00001080;
        
        public static final int SGD_SM1 = 0x00000100;
        /**
         * Symmetric identifiers keep the algorithm in the upper bits and the mode in the low bits:
         * 0x01 ECB, 0x02 CBC, 0x04 CFB, 0x08 OFB, 0x10 MAC and 0x20 CTR. For example, SGD_SM1_CBC
         * = SGD_SM1 | 0x02 = 0x102.
         */
        public static final int SGD_SM1_ECB = 0x00000101;
        public static final int SGD_SM1_CBC = 0x00000102;
        public static final int SGD_SM1_CFB = 0x00000104;
        public static final int SGD_SM1_OFB = 0x00000108;
        public static final int SGD_SM1_MAC = 0x00000110;

        // 分组密码算法标识
          public static final int SGD_SSF33 = 0x00000200;
          public static final int SGD_SSF33_ECB = 0x00000201;
          public static final int SGD_SSF33_CBC = 0x00000202;
          public static final int SGD_SSF33_CFB = 0x00000204;
          public static final int SGD_SSF33_OFB = 0x00000208;
          public static final int SGD_SSF33_MAC = 0x00000210;
          public static final int SGD_SMS4 = 0x00000400;
          public static final int SGD_SMS4_ECB = 0x00000401;
          public static final int SGD_SMS4_CBC = 0x00000402;
          public static final int SGD_SMS4_CFB = 0x00000404;
          public static final int SGD_SMS4_OFB = 0x00000408;
          public static final int SGD_SMS4_MAC = 0x00000410;
          
          /**
           * The SM4 values are identical to the SMS4 ones, so either name yields the same
           * identifier.
           */
          public static final int SGD_SM4 = 0x00000400;
          public static final int SGD_SM4_ECB = 0x00000401;
          public static final int SGD_SM4_CBC = 0x00000402;
          public static final int SGD_SM4_CFB = 0x00000404;
          public static final int SGD_SM4_OFB = 0x00000408;
          public static final int SGD_SM4_MAC = 0x00000410;
          /**
           * ZUC uses 0x801 and 0x802 for its two variants instead of the mode bits.
           */
          public static final int SGD_ZUC = 0x00000800;
          public static final int SGD_ZUC_EEA3 = 0x00000801;
          public static final int SGD_ZUC_EIA3 = 0x00000802;
          public static final int SGD_AES = 0x00002000;
          public static final int SGD_AES_ECB = 0x00002001;
          public static final int SGD_AES_CBC = 0x00002002;
          public static final int SGD_AES_CFB = 0x00002004;
          public static final int SGD_AES_OFB = 0x00002008;
          public static final int SGD_AES_MAC = 0x00002010;
          public static final int SGD_AES_CTR = 0x00002020;
          
          public static final int SGD_3DES = 0x00001000;
          public static final int SGD_3DES_ECB = 0x00001001;
          public static final int SGD_3DES_CBC = 0x00001002;
          public static final int SGD_3DES_CFB = 0x00001004;
          public static final int SGD_3DES_OFB = 0x00001008;
          public static final int SGD_3DES_MAC = 0x00001010;
          public static final int SGD_3DES_CTR = 0x00001020;
          
        @Deprecated
          public static final int SGD_DES = 0x00004000;
          @Deprecated
          public static final int SGD_DES_ECB = 0x00004001;
          @Deprecated
          public static final int SGD_DES_CBC = 0x00004002;
          @Deprecated
          public static final int SGD_DES_CFB = 0x00004004;
          @Deprecated
          public static final int SGD_DES_OFB = 0x00004008;
          @Deprecated
          public static final int SGD_DES_MAC = 0x00004010;
          @Deprecated
          public static final int SGD_DES_CTR = 0x00004020;
          
         public static final int SGD_RC4			= 0x00020001;

	/**
	 * This single logger is shared by callers. The static block sets its level to SEVERE on class
	 * load, so messages below SEVERE are dropped unless a caller changes the level.
	 */
	public static final Logger log = Logger.getLogger("svssaf");
	static {
		log.setLevel(Level.SEVERE);
	}
	/**
	 * This is public, mutable and starts false; nothing in this class reads or sets it.
	 */
	public static boolean initLogFlag = false;

	/**
	 * This is a compile-time constant, so the compiler may omit blocks guarded by it in other
	 * classes. Enabling it requires recompiling those classes.
	 */
	public static final boolean isDebug = false;

	/*
	 * 椭圆曲线参数（SM2推荐曲线）
	 */
	public static final BigInteger p = new BigInteger("FFFFFFFEFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF00000000FFFFFFFFFFFFFFFF", 16);
	/**
	 * p is the field prime, a and b are the curve coefficients, and n is the order of the base
	 * point (Gx, Gy). Each is parsed with radix 16 into a positive BigInteger. a equals p - 3: the
	 * two hex strings differ only in their last digit, F against C.
	 */
	public static final BigInteger a = new BigInteger("FFFFFFFEFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF00000000FFFFFFFFFFFFFFFC", 16);
	public static final BigInteger b = new BigInteger("28E9FA9E9D9F5E344D5A9E4BCF6509A7F39789F515AB8F92DDBCBD414D940E93", 16);
	public static final BigInteger n = new BigInteger("FFFFFFFEFFFFFFFFFFFFFFFFFFFFFFFF7203DF6B21C6052B53BBF40939D54123", 16);
	public static final BigInteger Gx = new BigInteger("32C4AE2C1F1981195F9904466A39C9948FE30BBFF2660BE1715A4589334C74C7", 16);
	public static final BigInteger Gy = new BigInteger("BC3736A2F4F6779C59BDCEE36B692153D0A9877CC62A474002DF32E52139F0A0", 16);

	/**
	 * This matches the 64-byte output of SHA-512 and SHA3-512.
	 */
	public static final int MAX_HASH_VALUE_LEN = 64;
	/**
	 * The string is sixteen ASCII characters, which makes 16 bytes when encoded with
	 * CHARSET_UTF_8.
	 */
	public static final String DEFAULT_SM3_USER_ID = "1234567812345678";

}
