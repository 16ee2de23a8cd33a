/*
 * Wraps each operation of a remote signing and verification server as a static call. Each method
 * packs its arguments into a flat byte buffer and sends it as a Request tagged with one of the
 * command codes below, through a fresh NetCommunication. It then turns the Response into bytes, a
 * boolean, an int or a result bean. Most variable fields go out as a 4-byte length word from
 * Bytes.int2bytes followed by the bytes, and fixed fields as single 4-byte words, in the order the
 * server reads them. Replies are unpacked either by getRespData, which checks the error code and
 * strips a length word, or by walking response.getData() with a running offset. The class holds no
 * instance state; its only shared state is the logger and the static HASH_IMPL switch read by the
 * two hash helpers.
 */
package com.quatetix.svs.cmd;
import com.quatetix.device2.Digest;
import com.quatetix.device2.bean.GBCMDConst_SWC;
import com.quatetix.device2.bean.GlobalData;
import com.quatetix.device2.crypto.CryptoException;
import com.quatetix.device2.socket.NetCommunication;
import com.quatetix.device2.socket.bean.Request;
import com.quatetix.device2.socket.bean.Response;
import com.quatetix.svs.DecryptData;
import com.quatetix.svs.SVSException;
import com.quatetix.svs.bean.GenericCertificate;
import com.quatetix.svs.bean.P7DigestedData;
import com.quatetix.svs.bean.P7VerifyData;
import com.quatetix.svs.bean.UserCert;
import com.quatetix.svs.bean.UserCertStatus;
import com.quatetix.swsvs.util.ByteUtil;
import com.quatetix.swsvs.util.Bytes;
import com.quatetix.swsvs.util.ConvertUtil;
import com.quatetix.swsvs.util.PrintUtil;
import com.quatetix.swsvs.util.encoders.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SVSCmd {

	/**
	 * Chooses how saf_HashUpdate and saf_HashFinal work. With 1, both drive the caller's Digest in
	 * this process. With 2 or any other value, both log and throw CryptoException before touching
	 * the digest. The field is static and not final, so a change made through it applies at once
	 * to every caller in the JVM.
	 */
	static int HASH_IMPL = 1;
	/**
	 * Command codes placed in each Request, one per remote operation. They form the wire contract
	 * with the server, so a value must match the server's table exactly. Most public methods below
	 * send exactly one of these codes; hashData_jit takes its code from GBCMDConst_SWC instead.
	 */
	static final int SWC_GEN_RANDOM = 0x00020002;
	static final int SWC_EXP_PUB_KEY_BY_LABEL = 0x00040000;
	static final int SWC_PKCS1_VERIFY_CERT = 0x10000000;
	/**
	 * Used by p1SignData. p7SignData uses SWC_PKCS7_SIGN_DATA, and p7VerifySignedData uses
	 * SWC_PKCS7_VERIFY_SIGNED_DATA.
	 */
	static final int SWC_PKCS1_SIGN_DATA = 0x10000001;
	static final int SWC_PKCS1_VERIFY_SIGNED_DATA = 0x10000002;
	static final int SWC_PKCS7_DATA_ENCODE = 0x10000011;
	static final int SWC_PKCS7_DATA_DECODE = 0x10000012;
	static final int SWC_PKCS7_SIGN_DATA = 0x10000013;
	static final int SWC_PKCS7_VERIFY_SIGNED_DATA = 0x10000014;
	static final int SWC_PKCS7_ENVELOPED_ENCODE = 0x10000015;
	static final int SWC_PKCS7_ENVELOPED_DECODE = 0x10000016;
	static final int SWC_PKCS7_SIGNED_ENVELOPED_ENCODE = 0x10000017;
	static final int SWC_PKCS7_SIGNED_ENVELOPED_DECODE = 0x10000018;
	static final int SWC_PKCS7_DIGEST_ENCODE = 0x10000019;
	static final int SWC_PKCS7_DIGEST_DECODE = 0x1000001a;
	static final int SWC_PKCS7_ENCRYPTED_ENCODE = 0x1000001b;
	static final int SWC_PKCS7_ENCRYPTED_DECODE = 0x1000001c;
	static final int SWC_VERIFY_CERT_BY_CERTSTORE = 0x1000001d;

	static final int SWC_RAW_SIGN_ATIME = 0x10000021;
	static final int SWC_RAW_VERIFY_ATIME = 0x10000022;

	/**
	 * getKeyStatus sends one of these two with a null parameter block. getRSAKeyStatus picks the
	 * first and getSM2KeyStatus the second.
	 */
	static final int SWC_GET_SVS_RSA_KEY_STATUS = 0x10000031;
	static final int SWC_GET_SVS_SM2_KEY_STATUS = 0x10000032;

	/**
	 * These back sm2Verify (verify by certificate) and p1Sm2SignData (sign by key label).
	 * getCertInfo sends SWC_GET_CERT_DETAIL, and getCertInfoByOID sends
	 * SWC_GET_CERT_DETAIL_BY_OID.
	 */
	static final int SWC_SM2_ENCRYPT_BY_CERT = 0x10000033;
	static final int SWC_SM2_DECRYPT = 0x10000034;
	static final int SWC_SM2_VERIFY_BY_CERT = 0x10000035;
	static final int SWC_SM2_SIGN_BY_KEYLABEL = 0x10000036;
	static final int SWC_GET_CERT_DETAIL = 0x10000037;
	static final int SWC_GET_CERT_DETAIL_BY_OID = 0x10000038;

	/**
	 * Sent by getKeyIndexByLabel, whose reply is a single int key index.
	 */
	static final int SWC_GET_KEYINDEX_BY_KEYLABEL = 0x10000039;

	// 扩展接口
	// 证书列表接口
	static final int SWC_CERT_ADD_SIGNER_CERT = 0x10000040;
	/**
	 * Certificate store codes. addSignerCert and removeSignerCert send the add and delete codes.
	 * getCertChain and getSignCert both send SWC_CERT_GET_SIGNER_CERT and differ only in how much
	 * of the reply they keep.
	 */
	static final int SWC_CERT_DETELE_SIGNER_CERT = 0x10000041;
	static final int SWC_CERT_GET_SIGNER_CERT = 0x10000042;

	/**
	 * rsaEncryptData and rsaDecryptData send these two. Their request layouts match the SM2
	 * certificate encrypt and indexed decrypt layouts; only the command code differs.
	 */
	static final int SWC_RSA_ENCRYPT_BY_CERT = 0x10000043;// 使用证书进行公钥加密
	static final int SWC_RSA_DECRYPT = 0x10000044;// 私钥解密

	// 获取签名证书状态
	static final int SWC_GET_USER_CERT_STATUS = 0x10000045;

	// 获取证书扩展信息
	static final int SWC_ENUM_CERT_EXT_INFO = 0x10000046;
	/**
	 * sm2SignHashValue and sm2VerifyHashValue send these two codes for operations on a precomputed
	 * hash.
	 */
	static final int SWC_SM2_SIGN_FILE = 0x10000047;
	static final int SWC_SM2_VERIFY_SIGN_FILE = 0x10000048;

	/**
	 * The four detached-signature codes pair up as encode and decode. The PKCS7 pair is used by
	 * saf_Pkcs7_EncodeSignedData_Detached and saf_Pkcs7_DecodeSignedData_Detached. The SM2 pair is
	 * used by saf_SM2_EncodeSignedData_Detached and saf_SM2_DecodeSignedData_Detached.
	 */
	static final int SWC_PKCS7_ENCODE_SIGN_DATA_DETACHED = 0x10000049;
	static final int SWC_PKCS7_DECODE_SIGN_DATA_DETACHED = 0x1000004A;
	static final int SWC_SM2_ENCODE_SIGN_DATA_DETACHED = 0x1000004B;
	static final int SWC_SM2_DECODE_SIGN_DATA_DETACHED = 0x1000004C;

	// 定制接口
	static final int SWC_RAW_SIGN_CHBANK = 0x10000051;
	/**
	 * Used by rawVerify. Its neighbours serve detachedSign, uploadCert and deleteCert. The _SCCBA
	 * codes serve DownloadCert, GetCertList and IsCertExist. The envelope codes serve
	 * encryptEnvelop, encodeSignedEnvelop, decryptEnvelop and decodeSignedEnvelop.
	 */
	static final int SWC_RAW_VERIFY_CHBANK = 0x10000052;
	static final int SWC_DETACHED_SIGN_CHBANK = 0x10000053;
	static final int SWC_DETACHED_VERIFY_CHBANK = 0x10000054;
	static final int SWC_UPLOAD_CERT_CHBANK = 0x10000055;
	static final int SWC_DELETE_CERT_CHBANK = 0x10000056;
	static final int SWC_DOWLOADCERT_SCCBA = 0x10000057;
	static final int SWC_GETCERTLIST_SCCBA = 0x10000058;
	static final int SWC_ISCERTEXIST_SCCBA = 0x10000059;
	static final int SWC_ENCODE_ENVELOP_P7 = 0x1000005a;
	static final int SWC_ENCODE_SIGNEDENVELOP_P7 = 0x1000005b;
	static final int SWC_DECODE_ENVELOP_P7 = 0x1000005c;
	static final int SWC_DECODE_SIGNEDENVELOP_P7 = 0x1000005d;

	// 自定义接口
	static final int SWC_ATTACHED_SIGN_JIT = 0x1000005f;
	/**
	 * Together with SWC_ATTACHED_SIGN_JIT and the two verify codes, these back detachedSign_Jit,
	 * attachedSign_Jit and attachedVerify_Jit.
	 */
	static final int SWC_DETACHED_SIGN_JIT = 0x10000060;
	static final int SWC_ATTACHED_VERIFY_JIT = 0x10000061;
	static final int SWC_DETACHED_VERIFY_JIT = 0x10000062;
	/**
	 * The _BYKEY codes carry a private key inside the request. The _BYFINDCERT codes carry only a
	 * key-usage word, which the server resolves to a key.
	 */
	static final int SWC_SAF_PKCS7_DECODE_ENVELOP_DATA_BYKEY = 0x10000071;// 私钥解密数字信封
	static final int SWC_SAF_PKCS7_DECODE_DATA_BYKEY = 0x10000072;
	static final int SWC_SAF_PKCS7_DECODE_DATA_BYFINDCERT = 0x10000074;
	static final int SWC_SAF_PKCS7_DECODE_ENVELOP_DATA_BYFINDCERT = 0x10000075;// 私钥解密数字信封
	/**
	 * Login, PIN change and logout codes for saf_Login, saf_ChangePin and saf_Logout. Each of
	 * those methods reads its result as described at the method.
	 */
	static final int SWC_SAF_LOGIN = 0x10000105;
	static final int SWC_SAF_CHANGE_PIN = 0x10000106;
	static final int SWC_SAF_LOGOUT = 0x10000107;
	/**
	 * Trust-store codes. Root and intermediate CA certificates each have add, count, get-by-index
	 * and remove operations, and there is one code for adding a CRL.
	 */
	static final int SWC_SAF_ADD_TRUST_ROOT_CA_CERT = 0x10000202;
	static final int SWC_SAF_GET_ROOT_CA_CERT_COUNT = 0x10000203;
	static final int SWC_SAF_GET_ROOT_CA_CERT = 0x10000204;
	static final int SWC_SAF_REMOVE_ROOT_CA_CERT = 0x10000205;
	static final int SWC_SAF_ADD_CA_CERT = 0x10000206;
	static final int SWC_SAF_GET_CA_CERT_COUNT = 0x10000207;
	static final int SWC_SAF_GET_CA_CERT = 0x10000208;
	static final int SWC_SAF_REMOVE_CA_CERT = 0x10000209;
	static final int SWC_SAF_ADD_CRL = 0x10000210;
	static final int SWC_SAF_VERIFY_CERT = 0x10000211;
	static final int SWC_SAF_VERIFY_CERT_BY_CRL = 0x10000212;
	static final int SWC_SAF_GET_CERT_STATE_BY_OCSP = 0x10000213;
	static final int SWC_SAF_GET_CERT_FROM_LDAP = 0x10000214;
	static final int SWC_SAF_GET_CRL_FROM_LDAP = 0x10000215;
	static final int SWC_SAF_GET_CERT_INFO = 0x10000216;
	static final int SWC_SAF_GET_CERT_EXT_TYPE_INFO = 0x10000217;
	static final int SWC_SAF_ENUM_CERTS = 0x10000218;
	static final int SWC_SAF_GEN_RANDOM = 0x10000310;

	/**
	 * RSA key-pair, signing and public-key codes used by the saf_Rsa* methods, rsaSignHashValue
	 * and rsaVerifyHashValue.
	 */
	static final int SWC_SAF_GEN_RSA_KEY_PAIR = 0x10000316;
	static final int SWC_SAF_GET_RSA_PUB_KEY = 0x10000317;
	static final int SWC_SAF_RSA_SIGN = 0x10000318;
	static final int SWC_SAF_RSA_SIGN_FILE = 0x10000319;
	static final int SWC_SAF_RSA_VERIFY_SIGN = 0x10000320;
	static final int SWC_SAF_RSA_PUB_KEY_ENC_BY_CERT = 0x10000322;
	static final int SWC_SAF_RSA_VERIFY_SIGN_FILE = 0x10000321;
	static final int SWC_SAF_VERIFY_SIGN_BY_CERT = 0x10000323;//证书验签效验

	/**
	 * SM2 key-pair, signing, verification and public-key encryption codes used by
	 * saf_GenSm2KeyPair, saf_EccSign, saf_EccVerifySign, saf_EccVerifySignByCert and related
	 * methods.
	 */
	static final int SWC_SAF_GEN_SM2_KEY_PAIR = 0x10000324;
	static final int SWC_SAF_GET_SM2_PUB_KEY = 0x10000325;
	static final int SWC_SAF_SM2_SIGN = 0x10000326;
	static final int SWC_SAF_SM2_VERIFY_SIGN = 0x10000327;
	static final int SWC_SAF_SM2_PUB_KEY_ENC = 0x10000328;
	static final int SWC_SAF_SM2_PRI_KEY_DEC = 0x10000329;
	static final int SWC_SAF_SM2_PUB_KEY_ENC_BY_CERT = 0x10000330;
	static final int SWC_SAF_SM2_VERIFY_SIGN_BY_CERT = 0x10000331;//证书验签效验

	/**
	 * PKCS#7 encode and decode codes in pairs: sign-and-envelope, sign, envelope and digest. Each
	 * code matches one saf_Pkcs7_* method.
	 */
	static final int SWC_SAF_PKCS7_ENCODE_DATA = 0x10000402;
	static final int SWC_SAF_PKCS7_DECODE_DATA = 0x10000403;
	static final int SWC_SAF_PKCS7_ENCODE_SIGN_DATA = 0x10000404;
	static final int SWC_SAF_PKCS7_DECODE_SIGN_DATA = 0x10000405;
	static final int SWC_SAF_PKCS7_ENCODE_ENVELOP_DATA = 0x10000406;
	static final int SWC_SAF_PKCS7_DECODE_ENVELOP_DATA = 0x10000407;
	static final int SWC_SAF_PKCS7_ENCODE_DIGEST_DATA = 0x10000408;
	static final int SWC_SAF_PKCS7_DECODE_DIGEST_DATA = 0x10000409;

	/**
	 * SM2 counterparts of the PKCS#7 pairs, used by the saf_SM2_* methods.
	 */
	static final int SWC_SAF_SM2_ENCODE_SIGN_ENVELOP_DATA = 0x10000410;
	static final int SWC_SAF_SM2_DECODE_SIGN_ENVELOP_DATA = 0x10000411;
	static final int SWC_SAF_SM2_ENCODE_SIGN_DATA = 0x10000412;
	static final int SWC_SAF_SM2_DECODE_SIGN_DATA = 0x10000413;
	static final int SWC_SAF_SM2_ENCODE_ENVELOP_DATA = 0x10000414;
	static final int SWC_SAF_SM2_DECODE_ENVELOP_DATA = 0x10000415;
	/**
	 * Sent by saf_Pkcs7_EncodeSignedData_Detached_Hash and
	 * saf_Pkcs7_DecodeSignedData_Detached_Hash, whose data argument is a hash value instead of the
	 * original data.
	 */
	static final int SWC_ENCODE_SIGNEDDATA_DIGEST = 0x10000416;
	static final int SWC_DECODE_SIGNEDDATA_DIGEST = 0x10000417;

	/**
	 * Sent by swi_SM2_EncodeEnvelopedData and swi_SM2_DecodeEnvelopedData. Their layouts match the
	 * saf_SM2 envelope methods.
	 */
	static final int SWC_SAF_SM2_ENCODE_ENVELOP_DATA_YS = 0x10000418;
	static final int SWC_SAF_SM2_DECODE_ENVELOP_DATA_YS = 0x10000419;

	/**
	 * saf_SignDataXML sends SWC_SAF_SIGN_XML and saf_VerifySignedDataXML sends SWC_SAF_VERIFY_XML.
	 */
	static final int SWC_SAF_SIGN_XML = 0x10000416;
	static final int SWC_SAF_VERIFY_XML = 0x10000418;
	static final int SWC_SAF_GET_SIGN_INFO = 0x1000041a;
	
	/**
	 * EPCC命令组
	 */
	// 数字签名
	public static final int SWC_EPCC_SIGN = 0x10000601;
	// 数字验签
	public static final int  SWC_EPCC_VERIFY = 0x10000602;
	// 信封加密和对称算法加密
	public static final int  SWC_EPCC_ENCODEENV_AND_ENCDATA = 0x10000603;
	// 信封解密和对称算法解密
	public static final int  SWC_EPCC_DECODEENV_AND_DECDATA = 0x10000604;
	// 信封密钥产生 
	public static final int  SWC_EPCC_ENCODE_ENVELOPEDKEY = 0x10000605;
	// 带随机数加密
	public static final int  SWC_EPCC_ENCRYPT_DZDATA = 0x10000606;
	// 带随机数解密
	public static final int  SWC_EPCC_DECRYPT_DZDATA = 0x10000607;
		// 分组带随机数加密
	public static final int  SWC_EPCC_ENCRYPT_DZDATA_PART = 0x10000609;
	// 分组带随机数解密
	public static final int  SWC_EPCC_DECRYPT_DZDATA_PART = 0x1000060a;
	// 支持附加认证数据的数字签名
	public static final int  SWC_PKCS7_ENCODE_SIGN_DATA_EX = 0x10000621;
	// 支持附加认证数据的解签名
	public static final int SWC_PKCS7_DECODE_SIGN_DATA_EX =  0x10000622;
	// 验证证书
	public static final int SWC_SAF_VERIFY_CERT_EX = 0x10000623;
	// 检查证书策略
	public static final int SWC_CHECK_CERT_POLICY = 0x10000624;

	// 定制接口
	static final int SWC_ENCMESSAGE_PBOC = 0x10000801;
	/**
	 * Pboc_DecryptData sends SWC_DECMESSAGE_PBOC and getCertStatus sends
	 * SWC_GET_USER_CERT_STATUS_EX.
	 */
	static final int SWC_DECMESSAGE_PBOC = 0x10000802;
	static final int SWC_GET_USER_CERT_STATUS_EX = 0x10000901;

	// 定制接口
	static final int SWC_GET_CERT_REVOCATIONTIME_FJCA = 0x12000001;// 获得证书的吊销时间

	// 对称加密解密
	public static final int SWC_SYMM_ENCRYPT = 0x00100001;
	/**
	 * Sent by sdf_Encrypt and sdf_Decrypt respectively.
	 */
	public static final int SWC_SYMM_DECRYPT = 0x00100002;

	/**
	 * One logger shared by every method. IOException and other failures while packing a request
	 * are logged at SEVERE before being rethrown as CryptoException, and getRespData logs the
	 * computed output length at CONFIG.
	 */
	private static final Logger logger = GlobalData.log;

	// 单次请求的随机数最大长度
	private static final int MAX_RAND_LEN = 8192;

	/**
	 * PEM armour lines that surround Base64 certificate text. The byte-array methods here send
	 * certificates as DER and never add these lines themselves.
	 */
	public static final String BEGIN_CERT = "-----BEGIN CERTIFICATE-----";
	public static final String END_CERT = "-----END CERTIFICATE-----";

	/**
	 * Alias for Bytes.subbytes used by the reply parsers. The offsets and lengths passed in come
	 * straight from length words in the reply, and no bounds check is made here.
	 */
	private static byte[] getBytes(byte[] bytesResponse, int off, int len) {
		return Bytes.subbytes(bytesResponse, off, len);
	}

	/**
	 * Shared success path for replies that carry one output blob. A non-zero error code becomes a
	 * CryptoException holding the server's error text. Otherwise the data must be a 4-byte length
	 * word followed by exactly the remaining bytes, and those bytes are returned.
	 */
	private static byte[] getRespData(Response response)
			throws CryptoException {
		if (response.getErrorCode() != 0) {
			throw new CryptoException(response.getErrorInfo());
		} else {
			// 去掉12字节包头和4字节输出长度
			int outputlen = response.getTotalLength() - 12 - 4;
			logger.log(Level.CONFIG, "outputlen:" + outputlen);
			byte[] data = response.getData();
			// This checks the data length against the packet's total length, not against the inner
			// length word. A mismatch means the header and body disagree, so nothing is returned.
			if (data.length - 4 != outputlen) {
				throw new CryptoException("数据包长度非法");
			} else {
				byte[] output = getBytes(data, 4, outputlen);
				return output;
			}
		}
	}

	/**
	 * Maps a GlobalData key-type code to the key-usage code stored on UserCert. A key type with no
	 * case falls through the switch and yields 0. getCertStatus calls this for each entry, while
	 * getCertByStatus repeats the same mapping inline, so a new key type must be added in both
	 * places.
	 */
	public static int transKeyType2KeyUsage(int keytype) {
		int keyUsage = 0;
		switch (keytype) {
		case GlobalData.KEY_TYPE_RSA_SIGN:
			keyUsage = GlobalData.RSA_USAGE_SIGN;
			break;
		case GlobalData.KEY_TYPE_RSA_ENC:
			keyUsage = GlobalData.RSA_USAGE_ENC;
			break;
		case GlobalData.KEY_TYPE_SM2_SIGN:
			keyUsage = GlobalData.SGD_SM2_1;
			break;
		case GlobalData.KEY_TYPE_SM2_ENC:
			keyUsage = GlobalData.SGD_SM2_3;
			break;
		}
		return keyUsage;
	}

	/**
	 * 导出公钥
	 * 
	 * @param keyLabel
	 *            密钥标签
	 * @param kpTypeCode
	 *            密钥类型
	 * @return
	 * @throws CryptoException
	 */
	public static byte[] exportPublicKey(byte[] keyLabel, int kpTypeCode)
			throws CryptoException {

		// Request layout is the key-pair type word, then the label length, then the label bytes. A
		// null keyLabel throws NullPointerException inside the try; the catch (Exception) logs it
		// and rethrows it as CryptoException. The exported key returns through getRespData, so
		// server errors and length mismatches also arrive as CryptoException.
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		try {
			out.write(Bytes.int2bytes(kpTypeCode));
			// 密钥标签长度
			out.write(Bytes.int2bytes(keyLabel.length));
			// 密钥标签
			out.write(keyLabel);

		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
			throw new CryptoException(e.getMessage(), e);
		}

		byte[] param = out.toByteArray();
		// The key is named only by label and type; no key index is sent with this command.
		Request request = new Request(SWC_EXP_PUB_KEY_BY_LABEL, param);
		NetCommunication net = new NetCommunication();
		Response response = net.socketCommunication(request);
		byte[] output = getRespData(response);
		return output;
	}

	/**
	 * 获取机器签名密钥的类型
	 * 
	 * @return
	 * @throws CryptoException
	 */
	private static byte[] getKeyStatus(int cmd) throws CryptoException {

		// The Request is built with a null parameter block because the command needs no arguments.
		// The reply blob from getRespData is returned undecoded, so the caller interprets the
		// status bytes.
		Request request = new Request(cmd, null);
		NetCommunication net = new NetCommunication();
		Response response = net.socketCommunication(request);
		byte[] output = getRespData(response);
		return output;
	}

	/**
	 * Raw RSA key status bytes. Any non-zero server error code has already been turned into
	 * CryptoException by getRespData.
	 */
	public static byte[] getRSAKeyStatus() throws CryptoException {
		return getKeyStatus(SWC_GET_SVS_RSA_KEY_STATUS);
	}

	/**
	 * Same as getRSAKeyStatus but for the SM2 key. The byte layout is left for the caller to
	 * decode.
	 */
	public static byte[] getSM2KeyStatus() throws CryptoException {
		return getKeyStatus(SWC_GET_SVS_SM2_KEY_STATUS);
	}

	/**
	 * 根据密钥标签获取keyIndex
	 * 
	 * @param keytype
	 *            密钥类型
	 * @param keyLabel
	 *            密钥标签
	 * @return
	 * @throws CryptoException
	 */
	public static int getKeyIndexByLabel(int keytype, String keyLabel) throws CryptoException, SVSException {
		// The label is converted with ByteUtil.getBytesByCharset twice, once for the length word
		// and once for the bytes, so the length always matches the bytes sent. Stream IOExceptions
		// are wrapped as CryptoException. The declared SVSException is not caught and reaches the
		// caller unchanged.
		int keyIndex = 0;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			out.write(Bytes.int2bytes(keytype));
			out.write(Bytes.int2bytes(ByteUtil.getBytesByCharset(keyLabel).length));
			out.write(ByteUtil.getBytesByCharset(keyLabel));
			byte[] param = out.toByteArray();
			Request request = new Request(SWC_GET_KEYINDEX_BY_KEYLABEL, param);
			NetCommunication net = new NetCommunication();
			Response response = net.socketCommunication(request);
			byte[] output = getRespData(response);
			// The reply blob is turned into the key index with ConvertUtil.ByteToInt. Because
			// server errors have already thrown in getRespData, a returned 0 is the server's value
			// and not a failure default.
			keyIndex = ConvertUtil.ByteToInt(output);
		} catch (IOException e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
			throw new CryptoException(e.getMessage(), e);
		}
		return keyIndex;
	}

	/**
	 * 生成随机数
	 * 
	 * @param randLen
	 *            随机数长度
	 * @return
	 * @throws CryptoException
	 * @throws IOException
	 */
	private static String getRandomSingle(int randLen) throws IOException, CryptoException {
		// Fetches random bytes in one request and returns them as Base64 text. An empty reply
		// throws CryptoException with the length in the message. Charset errors while turning the
		// Base64 bytes into a String are wrapped as CryptoException, while IOException is declared
		// and left for getRandom to wrap.
		String rand = null;

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(Bytes.int2bytes(randLen));
		byte[] param = out.toByteArray();
		Request request = new Request(SWC_SAF_GEN_RANDOM, param);
		NetCommunication net = new NetCommunication();
		Response response = net.socketCommunication(request);
		byte[] buffer = getRespData(response);
		if (buffer == null) {
			throw new CryptoException("返回参数错误");
		}
		int reqlen = buffer.length;
		if (reqlen > 0) {
			try {
				rand = ByteUtil.getStringByCharset(Base64.encode(buffer));
			} catch (SVSException e) {
				logger.log(Level.SEVERE, e.getMessage(), e);
				throw new CryptoException(e.getMessage(), e);
			}
		} else {
			throw new CryptoException("返回参数长度错误：" + reqlen);
		}
		return rand;
	}
	/**
	 * Returns the random bytes raw, without encoding. getRandom uses it for each piece of a large
	 * request. randLen is sent unchanged, so any per-request limit is enforced only by the caller.
	 */
	public static byte[] saf_GenRandom(int randLen) throws CryptoException{
		
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			out.write(Bytes.int2bytes(randLen));
			
		} catch (IOException e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
			throw new CryptoException(e.getMessage(), e);
		}
		byte[] param = out.toByteArray();
		Request request = new Request(SWC_SAF_GEN_RANDOM, param);
		NetCommunication net = new NetCommunication();
		Response response = net.socketCommunication(request);
		byte[] output = getRespData(response);
		return output;
	}
	/**
	 * Requests larger than MAX_RAND_LEN (8192) are split into pieces of at most 8192 bytes. The
	 * raw bytes are joined and Base64-encoded once, so the text decodes to exactly randLen bytes.
	 * Example: 20000 asks for 8192, 8192 and 3616 bytes in three calls; randLen then reaches -4576
	 * and the loop stops. Requests of 8192 or less take the single-call path through
	 * getRandomSingle.
	 */
	public static String getRandom(int randLen) throws CryptoException {
		String rand = null;
		try {
			if (randLen > MAX_RAND_LEN) {
				ByteArrayOutputStream buff = new ByteArrayOutputStream();
				while (randLen > 0) {
					buff.write(saf_GenRandom(Math.min(randLen, MAX_RAND_LEN)));
					randLen -= MAX_RAND_LEN;
				}
				// Encoding the joined buffer once matters. Each 8192-byte piece is 2 bytes past a
				// multiple of 3 (3 × 2730 + 2), so encoding pieces separately would put '='
				// padding in the middle of the text.
				rand = new String(Base64.encode(buff.toByteArray()));
			} else {
				rand = getRandomSingle(randLen);
			}
		} catch (IOException e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
			throw new CryptoException(e.getMessage(), e);
		}
		return rand;
	}
	
	
	/**
	 * PKCS1签名
	 * 
	 * @param keyIndex
	 *            密钥索引
	 * @param keyLabel
	 *            密钥标签，可为null
	 * @param algoHash
	 *            摘要算法标识
	 * @param algoSign
	 *            签名方式
	 * @param prikey
	 *            私钥，可为null
	 * @param userId
	 *            用户ID，可为null
	 * @param input
	 *            原文数据
	 * @return
	 * @throws CryptoException
	 */
	public static byte[] p1SignData(int keyIndex,byte[] keyLabel,int algoHash,int algoSign,byte[] prikey,byte[] userId,byte[] input) throws CryptoException{
		// Request layout: key index, optional label, hash algorithm, signature scheme, optional
		// private key, optional user ID, then the data. A null optional field is sent as a zero
		// length word with no bytes, so every field keeps its position for the server. input is
		// required; a null input becomes CryptoException through the catch (Exception).
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		
		try {
			out.write(Bytes.int2bytes(keyIndex));
            
			if (keyLabel == null){
            	out.write(Bytes.int2bytes(0));
            }
            else{
            	// 密钥标签长度
    			out.write(Bytes.int2bytes(keyLabel.length));
            	// 密钥标签
    			out.write(keyLabel);
            }
			//算法标识
			out.write(Bytes.int2bytes(algoHash));
			//签名方式
			out.write(Bytes.int2bytes(algoSign));
			
			if (prikey == null){
            	out.write(Bytes.int2bytes(0));
            }
            else{
            	// 私钥长度
    			out.write(Bytes.int2bytes(prikey.length));
            	// 私钥数据
    			out.write(prikey);
            }
			// An empty userId and a null one both produce a zero length word. The only difference
			// is that an empty array also goes through a zero-byte write.
			if (userId == null){
            	out.write(Bytes.int2bytes(0));
            }
            else{
            	// 用户ID长度
    			out.write(Bytes.int2bytes(userId.length));
            	// 用户ID
    			out.write(userId);
            }
			// 原文长度
			out.write(Bytes.int2bytes(input.length));
			// 原文数据
			out.write(input);
		}catch (Exception e){
			logger.log(Level.SEVERE, e.getMessage(), e);
			throw new CryptoException(e.getMessage(), e);
		}
		byte[] param = out.toByteArray();
		// The signature value returns through getRespData, so a non-zero error code or a length
		// mismatch throws instead of returning.
		Request request = new Request(SWC_PKCS1_SIGN_DATA, param);
		NetCommunication net = new NetCommunication();
		Response response = net.socketCommunication(request);
		byte[] output = getRespData(response);
		return output;
	}
	
	/**
	 * The verification outcome is carried only by the error code. A non-zero code throws
	 * CryptoException with the server's text; otherwise true is returned and the reply body is
	 * never read. userCert, data and signedData are required; only userId may be null, and it is
	 * sent as a zero length.
	 */
	public static boolean  p1VerifySignedData(int algoHash,int algoSign,byte[] userCert,byte[] userId,byte[] data,byte[] signedData)throws CryptoException{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		
		try {
			//算法标识
			out.write(Bytes.int2bytes(algoHash));
			//签名方式
			out.write(Bytes.int2bytes(algoSign));
			// 证书长度
			out.write(Bytes.int2bytes(userCert.length));
			// 证书数据
			out.write(userCert);
			if (userId == null){
            	out.write(Bytes.int2bytes(0));
            }
            else{
            	// 用户ID长度
    			out.write(Bytes.int2bytes(userId.length));
            	// 用户ID
    			out.write(userId);
            }
			// 原始数据长度
			out.write(Bytes.int2bytes(data.length));
			// 原始数据
			out.write(data);
			// 签名数据长度
			out.write(Bytes.int2bytes(signedData.length));
			// 签名数据
			out.write(signedData);
		}catch (Exception e){
			logger.log(Level.SEVERE, e.getMessage(), e);
			throw new CryptoException(e.getMessage(), e);
		}
		byte[] param = out.toByteArray();
		Request request = new Request(SWC_PKCS1_VERIFY_SIGNED_DATA,param);
		NetCommunication net = new NetCommunication();
		Response response = net.socketCommunication(request);
		if (response.getErrorCode() != 0){
			throw new CryptoException(response.getErrorInfo());
		}
		return true;
	}
	
	
	/**
	 * Opens with the same words as p1SignData: index, optional label, hash and signature scheme.
	 * Then come an optional signer certificate and an optional private key, each sent as a zero
	 * length when null, and finally the data. No user ID slot exists in this layout, so the two
	 * packers cannot be swapped by changing only the command.
	 */
	public static byte[] p7SignData(int keyIndex,byte[] keyLabel,int algoHash,int algoSign,byte[] signerCert,byte[] prikey,byte[] input) throws CryptoException{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		
		try {
			out.write(Bytes.int2bytes(keyIndex));
            
			if (keyLabel == null){
            	out.write(Bytes.int2bytes(0));
            }
            else{
            	// 密钥标签长度
    			out.write(Bytes.int2bytes(keyLabel.length));
            	// 密钥标签
    			out.write(keyLabel);
            }
			//算法标识
			out.write(Bytes.int2bytes(algoHash));
			//签名方式
			out.write(Bytes.int2bytes(algoSign));
			
			if (signerCert == null){
            	out.write(Bytes.int2bytes(0));
            }
            else{
            	// 证书长度
    			out.write(Bytes.int2bytes(signerCert.length));
            	// 证书数据
    			out.write(signerCert);
            }
			if (prikey == null){
            	out.write(Bytes.int2bytes(0));
            }
            else{
            	// 私钥长度
    			out.write(Bytes.int2bytes(prikey.length));
            	// 私钥数据
    			out.write(prikey);
            }
			
			// 原文长度
			out.write(Bytes.int2bytes(input.length));
			// 原文数据
			out.write(input);
		}catch (Exception e){
			logger.log(Level.SEVERE, e.getMessage(), e);
			throw new CryptoException(e.getMessage(), e);
		}
		byte[] param = out.toByteArray();
		// Returns the signed PKCS#7 message as produced by the server, taken from getRespData.
		Request request = new Request(SWC_PKCS7_SIGN_DATA, param);
		NetCommunication net = new NetCommunication();
		Response response = net.socketCommunication(request);
		byte[] output = getRespData(response);
		return output;
	}
    
    

    /**
     * 解包 P7 格式的签名数据
     *
     * @param signedData 待解包数据
     * @param returnData 是否返回包内容
     * @return 解包结果（验签结果和解包数据）
     * @throws CryptoException 保护机接口调用错误信息
     */
    public static P7VerifyData p7VerifySignedData(byte[] signedData,
			boolean returnData) throws CryptoException {
    	        
        // Only the signed message is sent. Success is signalled by a zero error code; a non-zero
        // code throws, so any P7VerifyData this method returns has result 0.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            //待解包数据
            out.write(Bytes.int2bytes(signedData.length));
            out.write(signedData);
        } catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
            throw new CryptoException(e.getMessage(), e);
        }
        byte[] param = out.toByteArray();
        Request request = new Request(SWC_PKCS7_VERIFY_SIGNED_DATA, param);
        NetCommunication net = new NetCommunication();
        Response response = net.socketCommunication(request);

        int result = response.getErrorCode();
        if (result != 0) {
            throw new CryptoException(response.getErrorInfo());
        }
        
        P7VerifyData verifyData = new P7VerifyData();
        verifyData.setResult(0);
        
        // With returnData false, the reply body is never read and only the result is set.
        // Otherwise the body is walked from offset 0 without getRespData: certificate length and
        // certificate, hash algorithm word, plaintext length and plaintext, ciphertext length and
        // ciphertext.
        if (returnData) {
            byte[] data = response.getData();
            int offset = 0;
            //签名证书
            int signedCertLen = ConvertUtil.ByteToInt(getBytes(data, offset, 4));
            // Writing offset = 4 equals offset += 4 here because offset is still 0. Example: a
            // 600-byte certificate and 32-byte plaintext place the hash word at 604, the plaintext
            // length at 608, the plaintext at 612..643 and the ciphertext length at 644.
            offset = 4;
            verifyData.setSignerCert(getBytes(data, offset, signedCertLen));
            offset += signedCertLen;
            //签名算法
            int algHash = ConvertUtil.ByteToInt(getBytes(data, offset, 4));
            verifyData.setAlgHash(algHash);
            offset += 4;
            //原文数据
            int plainLen = ConvertUtil.ByteToInt(getBytes(data, offset, 4));
            offset += 4;
            verifyData.setPlaintext(getBytes(data, offset, plainLen));
            offset += plainLen;
            //密文数据
            int cipherLen = ConvertUtil.ByteToInt(getBytes(data, offset, 4));
            offset += 4;
            verifyData.setCiphertext(getBytes(data, offset, cipherLen));
        }

        return verifyData;
    }

    //签名服务器证书管理

    /**
     * 添加验签服务器信任的证书
     * 
     * @param keyType 0-------根证书
     *                1------- 签名证书
     *                2------- 加密证书
     *
     * @param keyLabel 当keyType 为0时，KeyLabel 指定根证书ID
     *                  当keyType不为0时，指定用户证书对应私钥的主机密钥索引
     * @param cert 证书
     * @return false 表示失败, true 表示成功
     * 
     * @throws CryptoException
     */
    public static boolean addSignerCert(int keyType, byte[] keyLabel,byte[] cert) throws CryptoException {
        // Request layout: key type word, label length and label, certificate length and
        // certificate. A null keyLabel or cert throws NullPointerException, which passes through
        // because only IOException is caught.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            //证书类型
            out.write(Bytes.int2bytes(keyType));
            //键值
            out.write(Bytes.int2bytes(keyLabel.length));
            out.write(keyLabel);
            //证书内容
            out.write(Bytes.int2bytes(cert.length));
            out.write(cert);
        } catch (IOException e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
            throw new CryptoException(e.getMessage(), e);
        }
        byte[] param = out.toByteArray();
        Request request = new Request(SWC_CERT_ADD_SIGNER_CERT, param);
        NetCommunication net = new NetCommunication();
        // The Response is not inspected; true is returned once the call comes back.
        net.socketCommunication(request);

        return true;
    }


    /**
     * 删除验签服务器信任的证书
     * 
     * @param keyType:  0-------根证书
     *                  1-------签名证书
     *                  2-------加密证书
     *
     * @param keyLabel  当keyType 为0时，KeyLabel 指定根证书ID
     *                  当keyType不为0时，指定用户证书对应私钥的主机密钥索引
     * 
     * @return false 表示失败, true 表示成功
     *            
     * @throws CryptoException
     */
    public static boolean removeSignerCert(int keyType, byte[] keyLabel) throws CryptoException {
        // Uses the same key-type-and-label prefix as addSignerCert but sends no certificate. The
        // store entry is identified by type and label alone.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            //证书类型
            out.write(Bytes.int2bytes(keyType));
            //键值
            out.write(Bytes.int2bytes(keyLabel.length));
            out.write(keyLabel);

        } catch (IOException e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
            throw new CryptoException(e.getMessage(), e);
        }
        byte[] param = out.toByteArray();
        Request request = new Request(SWC_CERT_DETELE_SIGNER_CERT, param);

        NetCommunication net = new NetCommunication();

        net.socketCommunication(request);

        return true;
    }


    /**
     * 获取指定证书的证书链
     *
     * @param keyType 证书类型
     *                0-------根证书
     *                1-------签名证书
     *                2-------加密证书
     * @param keyLabel 密钥标签
     *                 当keyType 为0时，KeyLabel 指定根证书ID
     *                 当keyType不为0时，指定用户证书对应私钥的主机密钥索引
     * 
     * @return 证书链  
     * @throws CryptoException
     */
    public static byte[] getCertChain(int keyType, byte[] keyLabel)
                                                                                                                                                                                                throws CryptoException, SVSException {

        // Sends the same command and request as getSignCert but keeps both parts of the reply.
        // From offset 0 of the raw data it reads the signer certificate and then the CA
        // certificate, each length-prefixed.
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        try {
            //证书类型
            out.write(Bytes.int2bytes(keyType));
            //密钥标识
            out.write(Bytes.int2bytes(keyLabel.length));
            out.write(keyLabel);
        } catch (IOException e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
            throw new CryptoException(e.getMessage(), e);
        }
        byte[] param = out.toByteArray();

        Request request = new Request(SWC_CERT_GET_SIGNER_CERT, param);

        NetCommunication net = new NetCommunication();

        Response response = net.socketCommunication(request);        

        byte[] data = response.getData();
        
        //签名证书
        int offset = 0;
        int certLen = ConvertUtil.ByteToInt(getBytes(data, offset, 4));
        offset += 4;
        byte[] cert = getBytes(data, offset, certLen);
        offset += certLen;
        //CA证书
        int caCertLen = ConvertUtil.ByteToInt(getBytes(data, offset, 4));
        offset += 4;
        byte[] caCert = getBytes(data, offset, caCertLen);
        offset += caCertLen;
        // The two certificates are joined back to back with no separator. Example: an 800-byte
        // certificate and a 900-byte CA certificate give a 1700-byte array whose CA part starts at
        // index 800. A caller must use the DER lengths to split them again.
        byte[] certChain = new byte[certLen + caCertLen];
        System.arraycopy(cert, 0, certChain, 0,certLen);
        System.arraycopy(caCert, 0, certChain, certLen,caCertLen);
        return certChain;
    }

    public static byte[] saf_GetCertFromLdap(byte[] ldapUrl,byte[] dn) throws CryptoException{
        // Sends the LDAP URL and the DN as length-prefixed byte strings. It returns one
        // length-prefixed certificate read from offset 0 of the reply data and ignores any bytes
        // after it.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            //ldapUrl
            out.write(Bytes.int2bytes(ldapUrl.length));
            out.write(ldapUrl);
            //DN
            out.write(Bytes.int2bytes(dn.length));
            out.write(dn);
        } catch (IOException e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
            throw new CryptoException(e.getMessage(), e);
        }

        byte[] param = out.toByteArray();


        Request request = new Request(SWC_SAF_GET_CERT_FROM_LDAP, param);
        NetCommunication net = new NetCommunication();
        Response response = net.socketCommunication(request);

        //签名证书
        byte[] data = response.getData();
        int offset = 0;
        int certLen = ConvertUtil.ByteToInt(getBytes(data, offset, 4));
        offset = 4;
        byte[] cert = getBytes(data, offset, certLen);

        return cert;
    }


 //////////////////////////key management///////////////////////////////////////
    /**
     * 获取指定证书链的最后一级证书
     *
     * @param keyType 证书类型
     *                0-------根证书
     *                1-------签名证书
     *                2-------加密证书
     * @param keyLabel 密钥标签
     *                 当keyType 为0时，KeyLabel 指定根证书ID
     *                 当keyType不为0时，指定用户证书对应私钥的主机密钥索引
     * @return certificate
     * @throws CryptoException
     */
    public static byte[] getSignCert(final int keyType, final byte[] keyLabel)
                                                                                                                            throws CryptoException {
        // Reads only the first length-prefixed certificate of the SWC_CERT_GET_SIGNER_CERT reply.
        // getCertChain reads the CA certificate that follows it in the same reply.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            //证书类型
            out.write(Bytes.int2bytes(keyType));
            //密钥标识
            out.write(Bytes.int2bytes(keyLabel.length));
            out.write(keyLabel);

        } catch (IOException e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
            throw new CryptoException(e.getMessage(), e);
        }
        byte[] param = out.toByteArray();

        Request request = new Request(SWC_CERT_GET_SIGNER_CERT, param);

        NetCommunication net = new NetCommunication();
        Response response = net.socketCommunication(request);

        //签名证书
        byte[] data = response.getData();
        int offset = 0;
        int signedCertLen = ConvertUtil.ByteToInt(getBytes(data, offset, 4));
        offset = 4;
        byte[] signedCert = getBytes(data, offset, signedCertLen);
        return signedCert;

    }
    
///////////////////////////////////// SM2 ///////////////////////////////////////
    
    /**
     * 一次性 SM2签名  
     * @param keyUsage 默认填0 
     * @param keyLabel 不使用签名证书和私钥时，填证书SN（十进制序列号转十六进制字节序列），
     *                 使用时填ID（字符串转字节序列），
     *                 使用签名证书和私钥时,无需填写ID，填0。
     * @param input 原始文
     * @return 签名值
     * @throws CryptoException
     */
    public static byte[] p1Sm2SignData(int keyUsage, byte[] keyLabel,
            byte[] input) throws CryptoException {


        // Layout is the key-usage word, the label, then the data, with both variable parts
        // length-prefixed. Unlike the PKCS#1 packers, there is no null branch, so a null keyLabel
        // becomes CryptoException through the catch (Exception). The signature comes back through
        // getRespData.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            out.write(Bytes.int2bytes(keyUsage));
            
            out.write(Bytes.int2bytes(keyLabel.length));
            out.write(keyLabel);
            //待签名数据
            out.write(Bytes.int2bytes(input.length));
            out.write(input);

        } catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
            throw new CryptoException(e.getMessage(), e);
        }
        byte[] param = out.toByteArray();
        Request request = new Request(SWC_SM2_SIGN_BY_KEYLABEL, param);
        NetCommunication net = new NetCommunication();
        Response response = net.socketCommunication(request);

        byte[] output = getRespData(response);

        return output;
    }
    
    
    /**
     * 验证用户证书
     * 
     * @param verifyLevel 验证标志   1 证书链  
     * @param userCert 证书
     * @return boolean  验证结果
     * @throws CryptoException
     */
    public static boolean verfiySM2Cert(final int verifyLevel,
            final byte[] userCert) throws CryptoException {

        // Sends the same SWC_PKCS1_VERIFY_CERT request as verfiyCert: verify-level word, then
        // certificate length and certificate. Only a zero error code counts as success; any other
        // code throws, so false is never returned.
        logger.config("verifyLevel:" + verifyLevel);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            //证书有效性标志
            out.write(Bytes.int2bytes(verifyLevel));
            //用户证书
            out.write(Bytes.int2bytes(userCert.length));
            out.write(userCert);
        } catch (IOException e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
            throw new CryptoException(e.getMessage(), e);
        }
        byte[] param = out.toByteArray();
 
        Request request = new Request(SWC_PKCS1_VERIFY_CERT, param);

        NetCommunication net = new NetCommunication();

        Response response = net.socketCommunication(request);
        if (response.getErrorCode() != 0) {
            throw new CryptoException(response.getErrorInfo());
        }
  
        return true;

    }
    
    
    /**
     * 验证sm2签名数据
     * 
     * @param userCert 证书
     * @param data 待签名原文
     * @param signedData 待验签数据
     * 
     * 
     * @return 验证结果
     * @throws CryptoException
     */
    public static boolean sm2Verify(final byte[] userCert, 
                                                            final byte[] data, 
                                                            final byte[] signedData) throws CryptoException {
        // Field order is certificate, original data, then signature, each length-prefixed. The
        // outcome lives only in the error code: zero returns true, anything else throws, and the
        // reply body is ignored.
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        try {

            //证书
            out.write(Bytes.int2bytes(userCert.length));
            out.write(userCert);
            //原始数据
            out.write(Bytes.int2bytes(data.length));
            out.write(data);
            //签名数据
            out.write(Bytes.int2bytes(signedData.length));
            out.write(signedData); 
            
        } catch (IOException e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
            throw new CryptoException(e.getMessage(), e);
        }
        byte[] param = out.toByteArray();
        Request request = new Request(SWC_SM2_VERIFY_BY_CERT, param);

        NetCommunication net = new NetCommunication();        
        Response response = net.socketCommunication(request);   
        if (response.getErrorCode() != 0) {
            throw new CryptoException(response.getErrorInfo());
        }

        return true;
    }

    /**
     * 获取证书信息
     * 
     * @param certData 证书
     * @param itemType 信息类别
     * @return 证书信息
     * @throws CryptoException
     */
    public static String getCertInfo(final byte[] certData,final int itemType) throws CryptoException{
           
           // Asks for one certificate field chosen by itemType and decodes the reply bytes as
           // GB18030 text. An unsupported charset name would raise UnsupportedEncodingException,
           // which is an IOException and is wrapped as CryptoException. An empty reply yields "",
           // not null.
           ByteArrayOutputStream out = new ByteArrayOutputStream();
           String info = null;
           try {
               //证书
               out.write(Bytes.int2bytes(certData.length));
               out.write(certData);
               //信息类型
               out.write(Bytes.int2bytes(itemType));

               byte[] param = out.toByteArray();
               Request request = new Request(SWC_GET_CERT_DETAIL, param);

               NetCommunication net = new NetCommunication();

               Response response = net.socketCommunication(request);

               byte[] buffer = getRespData(response);

               if(buffer == null){
                   throw new CryptoException("返回参数错误");
               }
               int reqLen = buffer.length;

               if(reqLen > 0){              
                   info = new String(buffer,"gb18030");
                   // Only two item types are post-processed. For type 1, a reply text of "02"
                   // becomes "V3", "01" becomes "V2", "00" becomes "V1", and anything else becomes
                   // "". Every other type except 22 returns the decoded text unchanged.
                   switch(itemType){
                       //证书版本
                       case 1 :
                           if("00".equals(info)){
                               info = "V1";
                           }else if("01".equals(info)){
                               info = "V2";
                           }else if("02".equals(info)){
                               info = "V3";
                           }else{
                               info = "";
                           }
                           break;

                       //以Base64编码返回
                       case 22:
                           // Type 22 replaces the decoded text with Base64 of the raw buffer, so
                           // binary content is not altered by the GB18030 decoding done just
                           // above.
                           info = ByteUtil.getStringByCharset(Base64.encode(buffer));
                           break;
                       default:
                           break;
                   }
               }else if(reqLen != 0){
                   logger.log(Level.SEVERE, "数据长度：" + reqLen);
                   throw new CryptoException("数据长度非法");
               }else{
                   info = "";
               }
           } catch (IOException e) {
                logger.log(Level.SEVERE, e.getMessage(), e);
               throw new CryptoException(e.getMessage(), e);
            } catch (SVSException e) {
                logger.log(Level.SEVERE, e.getMessage(), e);
                    throw new CryptoException(e.getMessage(), e);
            }

           return info;
       }

    /**
     * 获取指定OID的证书信息
     * 
     * @param certData 证书
     * @param oid OID
     * @return 证书信息
     * 
     * @throws CryptoException
     */
    public static String getCertInfoByOID(final byte[] certData,final String oid) throws CryptoException{

        // Request layout is the certificate (length and bytes), then the OID length and OID bytes,
        // then one extra zero byte that the OID length word does not count.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        String result = null;
        try {
            //证书
            out.write(Bytes.int2bytes(certData.length));
            out.write(certData);
            //OID          
            out.write(Bytes.int2bytes(oid.length()));
            out.write(ByteUtil.getBytesByCharset(oid));
            out.write(0);
            
            byte[] param = out.toByteArray();
            Request request = new Request(SWC_GET_CERT_DETAIL_BY_OID, param);

            NetCommunication net = new NetCommunication();

            Response response = net.socketCommunication(request);

            byte[] buffer = getRespData(response);
            
            if(buffer == null){
                throw new CryptoException("返回参数错误");
            }
            
            int reqLen = buffer.length;
            if(reqLen > 0){              
                // The value is decoded with ByteUtil's charset rather than the GB18030 used in
                // getCertInfo. An empty reply gives "" rather than null.
                result = ByteUtil.getStringByCharset(buffer);
            }else if(reqLen != 0){
                throw new CryptoException("返回参数长度错误：" + reqLen);
            }else{
                result = "";
            }
        } catch (IOException e) {
             logger.log(Level.SEVERE, e.getMessage(), e);
            throw new CryptoException(e.getMessage(), e);
         } catch (SVSException e) {
             logger.log(Level.SEVERE, e.getMessage(), e);
                 throw new CryptoException(e.getMessage(), e);
         }

        return result;

    }
    
    /**
     * 枚举用户证书扩展域的OID
     * 
     * @param certData 证书
     * @return OID列表
     * @throws CryptoException
     * @throws SVSException
     */
    public static String[] enumCertExtOID(final byte[] certData) throws CryptoException, SVSException{
           
           // The getRespData blob holds a count word, then one length word and OID bytes per
           // extension. An empty blob leaves result null rather than an empty array, so callers
           // must check for null. SVSException from the charset decoding is declared and passes
           // through.
           ByteArrayOutputStream out = new ByteArrayOutputStream();
           String[] result = null;
           try {
               //证书
               out.write(Bytes.int2bytes(certData.length));
               out.write(certData);

               byte[] param = out.toByteArray();
               Request request = new Request(SWC_ENUM_CERT_EXT_INFO, param);
               NetCommunication net = new NetCommunication();
               Response response = net.socketCommunication(request);

               byte[] buffer = getRespData(response);

               if(buffer == null){
                   throw new CryptoException("返回参数错误");
               }
               int resLen = buffer.length;
               int offset = 0;
               if(resLen > 0){
                   // Example: count 2 with OIDs of 9 and 11 bytes reads the count at 0 and the
                   // first length at 4. The first OID is at 8..16, the second length at 17, and
                   // the second OID at 21..31.
                   int extnum = ConvertUtil.ByteToInt(getBytes(buffer,offset,4));
                   result = new String[extnum];
                   offset += 4;
                    for(int i = 0;i < extnum;i ++){
                        int extOIDlen = ConvertUtil.ByteToInt(getBytes(buffer,offset,4));
                        offset += 4;
                            result[i] = ByteUtil.getStringByCharset(getBytes(buffer,offset,extOIDlen));
                        offset += extOIDlen;
                    }
               }else if(resLen != 0){
                   throw new CryptoException("返回参数长度错误：" + resLen);
               }
           } catch (IOException e) {
                logger.log(Level.SEVERE, e.getMessage(), e);
               throw new CryptoException(e.getMessage(), e);
            }
           return result;
        }
    
    /**
     * Feeds the whole array into the caller's Digest and returns true when HASH_IMPL is 1. Any
     * other setting logs and throws before the digest is touched. The Digest holds state between
     * calls, so every update for one hash must go to the same instance before saf_HashFinal.
     */
    public static boolean saf_HashUpdate(
            final Digest digest, final byte[] data) throws CryptoException {
        if(HASH_IMPL == 1){
            digest.update(data,0,data.length);
            return true;
        }else if(HASH_IMPL == 2){
            logger.log(Level.SEVERE, "HASH算法未实现");
            throw new CryptoException("HASH算法未实现");          
        }else{
            logger.log(Level.SEVERE, "HASH算法未实现");
            throw new CryptoException("HASH算法未实现");
        }
    }

    /**
     * The output array is sized from digest.getDigestSize() before HASH_IMPL is checked, for
     * example 32 bytes for a 256-bit hash. doFinal then fills it from index 0. Other HASH_IMPL
     * values throw as in saf_HashUpdate.
     */
    public static byte[] saf_HashFinal(final Digest digest) throws CryptoException{
        byte[] hashValue = new byte[digest.getDigestSize()];
        if(HASH_IMPL == 1){
            digest.doFinal(hashValue,0);
            return hashValue;        
        }else if(HASH_IMPL == 2){
            logger.log(Level.SEVERE, "HASH算法未实现");
            throw new CryptoException("HASH算法未实现");              
        }else{
            logger.log(Level.SEVERE, "HASH算法未实现");
            throw new CryptoException("HASH算法未实现");
        }
    }


    /**
     * 
     * 数字信封已知公钥加密数据
     * @param publicKey 公钥
     * @param algorithmID 公钥算法
     * @param data 待加密数据
     * @return
     * @throws CryptoException
     */
    public static byte[] saf_Sm2PublicKeyEnc(byte[] publicKey,int algorithmID, byte[] data)
            throws CryptoException {
        // Encrypts under a raw public key. The layout is key length and key, algorithm word, then
        // data length and data. The ciphertext returns through getRespData.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            out.write(Bytes.int2bytes(publicKey.length));
            out.write(publicKey);
            out.write(Bytes.int2bytes(algorithmID)); 
            out.write(Bytes.int2bytes(data.length));
            out.write(data);

        } catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
            throw new CryptoException(e.getMessage(), e);
        }
        byte[] param = out.toByteArray();

        Request request = new Request(SWC_SAF_SM2_PUB_KEY_ENC, param);

        NetCommunication net = new NetCommunication();
        Response response = net.socketCommunication(request);

        byte[] output = getRespData(response);

    
        return output;
    }
    
    /**
     * Encrypts to the public key inside a certificate, with layout certificate, key-usage word,
     * data. rsaEncryptData packs exactly this layout under SWC_RSA_ENCRYPT_BY_CERT, so the command
     * code alone selects the algorithm family.
     */
    public static byte[] sm2EncryptData(byte[] userCert,int keyUsage, byte[] data)
            throws CryptoException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            out.write(Bytes.int2bytes(userCert.length));
            out.write(userCert);

            out.write(Bytes.int2bytes(keyUsage));

            out.write(Bytes.int2bytes(data.length));
            out.write(data);

        } catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
            throw new CryptoException(e.getMessage(), e);
        }
        byte[] param = out.toByteArray();

        Request request = new Request(SWC_SAF_SM2_PUB_KEY_ENC_BY_CERT, param);

        NetCommunication net = new NetCommunication();
        Response response = net.socketCommunication(request);

        byte[] output = getRespData(response);

       

        return output;
    }

    /**
     * Decrypts with a stored key chosen by index and optional label; a null label is sent as a
     * zero length. This overload sends SWC_SM2_DECRYPT, while the overload below sends
     * SWC_SAF_SM2_PRI_KEY_DEC.
     */
    public static byte[] sm2DecryptData(int KeyIndex, byte[] KeyLabel,int keyUsage, byte[] data)
            throws CryptoException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            out.write(Bytes.int2bytes(KeyIndex));
            if (KeyLabel == null) {
                out.write(Bytes.int2bytes(0));
            } else {
                out.write(Bytes.int2bytes(KeyLabel.length));
                out.write(KeyLabel);
            }

            out.write(Bytes.int2bytes(keyUsage));

            out.write(Bytes.int2bytes(data.length));
            out.write(data);

        } catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
            throw new CryptoException(e.getMessage(), e);
        }
        byte[] param = out.toByteArray();

        Request request = new Request(SWC_SM2_DECRYPT, param);

        NetCommunication net = new NetCommunication();
        Response response = net.socketCommunication(request);

        byte[] output = getRespData(response);

 
        return output;
    }

    /**
     * Same layout as the indexed overload but without the leading index word: optional label,
     * key-usage word, data. The label or key usage must therefore identify the key on its own.
     */
    public static byte[] sm2DecryptData(byte[] KeyLabel,int keyUsage, byte[] data)
            throws CryptoException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            if (KeyLabel == null) {
                out.write(Bytes.int2bytes(0));
            } else {
                out.write(Bytes.int2bytes(KeyLabel.length));
                out.write(KeyLabel);
            }

            out.write(Bytes.int2bytes(keyUsage));

            out.write(Bytes.int2bytes(data.length));
            out.write(data);

        } catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
            throw new CryptoException(e.getMessage(), e);
        }
        byte[] param = out.toByteArray();

        Request request = new Request(SWC_SAF_SM2_PRI_KEY_DEC, param);

        NetCommunication net = new NetCommunication();
        Response response = net.socketCommunication(request);

        byte[] output = getRespData(response);

        return output;
    }

    /**
     * Same layout as sm2EncryptData (certificate, key-usage word, data), sent as the RSA
     * encrypt-by-certificate command.
     */
    public static byte[] rsaEncryptData(byte[] userCert,int keyUsage, byte[] data)
            throws CryptoException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            out.write(Bytes.int2bytes(userCert.length));
            out.write(userCert);

            out.write(Bytes.int2bytes(keyUsage));

            out.write(Bytes.int2bytes(data.length));
            out.write(data);

        } catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
            throw new CryptoException(e.getMessage(), e);
        }
        byte[] param = out.toByteArray();

        Request request = new Request(SWC_RSA_ENCRYPT_BY_CERT, param);

        NetCommunication net = new NetCommunication();
        Response response = net.socketCommunication(request);

        byte[] output = getRespData(response);

        return output;
    }

    /**
     * Same layout as the indexed sm2DecryptData (index, optional label, key usage, data); only the
     * command code differs.
     */
    public static byte[] rsaDecryptData(int KeyIndex, byte[] KeyLabel,int keyUsage, byte[] data)
            throws CryptoException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            out.write(Bytes.int2bytes(KeyIndex));
            if (KeyLabel == null) {
                out.write(Bytes.int2bytes(0));
            } else {
                out.write(Bytes.int2bytes(KeyLabel.length));
                out.write(KeyLabel);
            }

            out.write(Bytes.int2bytes(keyUsage));

            out.write(Bytes.int2bytes(data.length));
            out.write(data);

        } catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
            throw new CryptoException(e.getMessage(), e);
        }
        byte[] param = out.toByteArray();

        Request request = new Request(SWC_RSA_DECRYPT, param);

        NetCommunication net = new NetCommunication();
        Response response = net.socketCommunication(request);

        byte[] output = getRespData(response);

        return output;
    }


   //////////////////////////////////// PKI ////////////////////////////////////

    /**
     * 验证证书
     * 
     * @param verifyLevel 验证标志:  0：验证证书有效期
     *                               1：验证证书链
     *                               2: 验证证书是否被吊销
     * @param userCert 证书   
     * @return boolean  验证结果
     * @throws CryptoException
     */
    public static boolean verfiyCert(final int verifyLevel,
            final byte[] userCert) throws CryptoException {

        // Sends the same request as verfiySM2Cert. result starts false and becomes true only after
        // the zero error code check, so a failure always leaves by exception and never as false.
        logger.config("verifyLevel:" + verifyLevel);
        boolean result = false;
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        try {
            //证书有效性标志
            out.write(Bytes.int2bytes(verifyLevel));
            //用户证书
            out.write(Bytes.int2bytes(userCert.length));
            out.write(userCert);

            byte[] param = out.toByteArray();

            Request request = new Request(SWC_PKCS1_VERIFY_CERT, param);

            NetCommunication net = new NetCommunication();

            Response response = net.socketCommunication(request);
            if (response.getErrorCode() != 0) {
                throw new CryptoException(response.getErrorInfo());
            }

            result = true;

        } catch (IOException e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
            throw new CryptoException(e.getMessage(), e);
        }

        return result;

    }

    /**
     * Builds an enveloped message for one recipient from the symmetric algorithm word, the
     * recipient certificate and the data. Only IOException is caught, so a null certificate or
     * null data raises NullPointerException to the caller instead of CryptoException.
     */
    public static byte[] pkcs7_EncodeEnvelope(final int algoSymm,final byte[] recipCert,
            final byte[] data) throws CryptoException {
        
        ByteArrayOutputStream out = new ByteArrayOutputStream();

        try {

            //对称密钥算法标识
            out.write(Bytes.int2bytes(algoSymm));
            
            //接收方加密证书
            out.write(Bytes.int2bytes(recipCert.length));
            out.write(recipCert);
            
            //待加密数据
            out.write(Bytes.int2bytes(data.length));
            out.write(data);

            byte[] param = out.toByteArray();

            Request request = new Request(SWC_PKCS7_ENVELOPED_ENCODE, param);

            NetCommunication net = new NetCommunication();

            Response response = net.socketCommunication(request);

            byte[] output = getRespData(response);

            return output;

        } catch (IOException e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
            throw new CryptoException(e.getMessage(), e);
        }
    }




	// ------------------------------------------------ pkcs7 专用指令 ----------------------------------------------------

	/**
	 * pkcs7_DecodeEnvelope 数字信封解封并验证数字签名
	 * 
	 * @param keyType
	 *            信封对应私钥类型 1- RSA 8- SM2加密密钥对 0-自行计算信封密钥（如RSA私钥打开则主动传信封密钥时候使用）
	 * @param keyIndex
	 *            信封对应私钥索引号，参数0时范围0-基于部署配置（RSA/SM2密钥通道配置的密钥对或外部私钥）；keyType参数0时为1-SM4；2-3DES；3-SM1；4-AES128；5-SM6；6-AES256；7-AES192；/
	 * @param keyLabel
	 *            信封对应私钥访问口令，无则为null；
	 * @param envelopedData
	 *            DER编码的数字信封对端数据，含recipientInfo、encryptedContent裸数据
	 * @return 返回数字信封解封结果
	 */
	public static byte[] pkcs7_DecodeEnvelope(int keyType, int keyIndex, byte[] keyLabel, byte[] envelopedData)
			throws CryptoException {
		// Layout is key type word, key index word, optional label (zero length when null), then
		// the enveloped data. The same words are sent whichever keyType is chosen; the server
		// decides how to read keyIndex. The decrypted content returns through getRespData.
		byte[] output = null;
		
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			out.write(Bytes.int2bytes(keyType));// 4字节，keyType
			out.write(Bytes.int2bytes(keyIndex));// 4字节，keyIndex
			if (keyLabel == null) {
				out.write(Bytes.int2bytes(0));// 4字节，keyLabel长度为0
			} else {
				out.write(Bytes.int2bytes(keyLabel.length));// 4字节，keyLabel长度
				out.write(keyLabel);
			}
			out.write(Bytes.int2bytes(envelopedData.length));// 4字节，envelopedData长度
			out.write(envelopedData);
			
			byte[] param = out.toByteArray();
			Request request = new Request(SWC_PKCS7_ENVELOPED_DECODE, param);
			NetCommunication net = new NetCommunication();
			Response response = net.socketCommunication(request);
			output = getRespData(response);

		} catch (IOException e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
			throw new CryptoException(e.getMessage(), e);
		}
		return output;
	}

	/**
	 * pkcs7_EncodeSignedEnvelopedData 生成签名数字信封
	 * 
	 * @param keyType
	 *            信封对应私钥类型 1- RSA 8- SM2加密密钥对 0-自行计算信封密钥（如RSA私钥打开则主动传信封密钥时候使用）
	 * @param keyIndex
	 *            信封对应私钥索引号，参数0时范围0-基于部署配置（RSA/SM2密钥通道配置的密钥对或外部私钥）；keyType参数0时为1-SM4；2-3DES；3-SM1；4-AES128；5-SM6；6-AES256；7-AES192；/
	 * @param keyLabel
	 *            信封对应私钥访问口令，无则为null；
	 * @param algHash
	 *            指定签名用杂凑算法
	 * @param algSymm
	 *            指定信封加密的对称算法1-SM1； 2-SM4； 3-3DES；0x10000004= SAR_SM1_ANY_SV;
	 *            0x10000005= SAR_SM4_CFB9_ANY_SV; 0x10000006=
	 *            SAR_SM4_OFB64_ANY_SV;
	 * @param signerCert
	 *            签名证书，无则为null
	 * @param recipCert
	 *            数字信封对端加密证书，无则为null
	 * @param data
	 *            数字信封待封装数据
	 * @return 返回签名数字信封结果
	 */
	public static byte[] pkcs7_EncodeSignedEnvelopedData(int keyType, int keyIndex, byte[] keyLabel, int algHash,
			int algSymm, byte[] signerCert, byte[] recipCert, byte[] data) throws CryptoException {
		// Packs the key type, index and optional label, then the hash and symmetric algorithm
		// words. Next come the optional signer and recipient certificates, each a zero length when
		// null, and finally the data. Absent fields keep their slots, so the server can read every
		// field by position.
		byte[] output = null;
		
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			out.write(Bytes.int2bytes(keyType));// 4字节，keyType
			out.write(Bytes.int2bytes(keyIndex));// 4字节，keyIndex
			if (keyLabel == null) {
				out.write(Bytes.int2bytes(0));// 4字节，keyLabel长度为0
			} else {
				out.write(Bytes.int2bytes(keyLabel.length));// 4字节，keyLabel长度
				out.write(keyLabel);
			}
			out.write(Bytes.int2bytes(algHash));// 4字节，algHash
			out.write(Bytes.int2bytes(algSymm));// 4字节，algSymm

			if (signerCert == null) {
				out.write(Bytes.int2bytes(0));// 4字节，signerCert长度为0
			} else {
				out.write(Bytes.int2bytes(signerCert.length));// 4字节，signerCert长度
				out.write(signerCert);
			}

			if (recipCert == null) {
				out.write(Bytes.int2bytes(0));// 4字节，recipCert长度为0
			} else {
				out.write(Bytes.int2bytes(recipCert.length));// 4字节，recipCert长度
				out.write(recipCert);
			}

			out.write(Bytes.int2bytes(data.length));// 4字节，待封装数据data长度
			out.write(data);
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
			throw new CryptoException(e.getMessage(), e);
		}
		byte[] param = out.toByteArray();
		Request request = new Request(SWC_PKCS7_SIGNED_ENVELOPED_ENCODE, param);
		NetCommunication net = new NetCommunication();
		Response response = net.socketCommunication(request);
		output = getRespData(response);
		return output;
	}

	/**
	 * pkcs7_DecodeSignedEnvelopedData 打开签名数字信封
	 * 
	 * @param keyType
	 *            加密密钥对 0-自行计算信封密钥（如RSA私钥打开则主动传信封密钥时候使用）
	 * @param keyIndex
	 *            加密密钥对
	 * @param keyLabel
	 *            信封对应私钥访问口令，无则为null；
	 * @param SignedEnvelopedData
	 *            对应签名数字信封接口参数数据输出
	 * @return 返回解封结果明文，失败时抛出CryptoException
	 */
	public static byte[] pkcs7_DecodeSignedEnvelopedData(int keyType, int keyIndex, byte[] keyLabel,
			byte[] SignedEnvelopedData) throws CryptoException {
		// The explicit error code check and the one inside getRespData apply the same rule. Either
		// way, a non-zero code throws CryptoException with the server's error text.
		byte[] output = null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			out.write(Bytes.int2bytes(keyType));// 4字节，keyType
			out.write(Bytes.int2bytes(keyIndex));// 4字节，keyIndex
			if (keyLabel == null) {
				out.write(Bytes.int2bytes(0));// 4字节，keyLabel长度为0
			} else {
				out.write(Bytes.int2bytes(keyLabel.length));// 4字节，keyLabel长度
				out.write(keyLabel);
			}
			out.write(Bytes.int2bytes(SignedEnvelopedData.length));// 4字节，SignedEnvelopedData长度
			out.write(SignedEnvelopedData);
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
			throw new CryptoException(e.getMessage(), e);
		}
		byte[] param = out.toByteArray();
		Request request = new Request(SWC_PKCS7_SIGNED_ENVELOPED_DECODE, param);
		NetCommunication net = new NetCommunication();
		Response response = net.socketCommunication(request);
		int result = response.getErrorCode();
		if (result != 0) {
			throw new CryptoException(response.getErrorInfo());
		} else {
			output = getRespData(response);
		}
		return output;
	}

	// ------------------------------------ SAF证书管理接口--------------------------------------------------- //

	/**
	 * saf_Login 用户登录
	 * 
	 * @param usrType
	 *            用户类型 0x1 SAF_USER_ORG 归属 0x2 SAF_USER_DEVICE 设备 0x3
	 *            SAF_USER_SERVICE 服务
	 * @param containerName
	 *            欲登录的容器名称
	 * @param pin
	 *            登录用PIN数据数据
	 * @return 服务端返回的结果码
	 */
	public static int saf_Login(int usrType, byte[] containerName, byte[] pin) throws CryptoException {
		// Container name and PIN are length-prefixed after the user type word. The returned int is
		// the first 4 bytes of the reply data, and the Response error code is not consulted here,
		// so the caller must check the returned value. A null name or PIN raises
		// NullPointerException, which the IOException catch doesn't wrap.
		int result = 0;
		byte[] output = null;
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(Bytes.int2bytes(usrType));// 4字节，usrType
			out.write(Bytes.int2bytes(containerName.length)); // 4 字节 ，containerName长度
			out.write(containerName);
			out.write(Bytes.int2bytes(pin.length));// 4字节，pin长度
			out.write(pin);
			byte[] param = out.toByteArray();
			Request request = new Request(SWC_SAF_LOGIN, param);
			NetCommunication net = new NetCommunication();
			Response response = net.socketCommunication(request);
			output = response.getData();
			int offset = 0;
			result = ConvertUtil.ByteToInt(getBytes(output, offset, 4));
		} catch (IOException e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
			throw new CryptoException(e.getMessage(), e);
		}
		return result;
	}

	/**
	 * saf_ChangePin 修改用户密码
	 * 
	 * @param usrType
	 *            用户类型
	 * @param containerName
	 *            欲登录的容器名称
	 * @param oldPin
	 *            旧密码
	 * @param newPin
	 *            新密码
	 * @return 服务端返回的结果码
	 */
	public static int saf_ChangePin(int usrType, byte[] containerName, byte[] oldPin, byte[] newPin)
			throws CryptoException {
		// Same pattern as saf_Login, with the old and new PIN added in that order. The result is
		// the first word of the reply data.
		byte[] output = null;
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(Bytes.int2bytes(usrType));// 4字节，usrType
			out.write(Bytes.int2bytes(containerName.length));// 4字节，containerName长度
			out.write(containerName);
			out.write(Bytes.int2bytes(oldPin.length));// 4字节，oldPin长度
			out.write(oldPin);
			out.write(Bytes.int2bytes(newPin.length));// 4字节，newPin长度
			out.write(newPin);
			byte[] param = out.toByteArray();
			Request request = new Request(SWC_SAF_CHANGE_PIN, param);
			NetCommunication net = new NetCommunication();
			Response response = net.socketCommunication(request);
			output = response.getData();
			int offset = 0;
			return ConvertUtil.ByteToInt(getBytes(output, offset, 4));
		} catch (IOException e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
			throw new CryptoException(e.getMessage(), e);
		}
	}

	/**
	 * saf_Logout 注销用户
	 * 
	 * @param usrType
	 *            用户类型 SAF_USER_ORG：0x1 归属; SAF_USER_DEVICE: 0x2 设备; SAF_USER_SERVICE:
	 *            0x3 服务;
	 * @return 成功返回true
	 */
	public static boolean saf_Logout(int usrType) throws CryptoException {
		// Sends only the user type word. true is returned once the call comes back, and the reply
		// is not read.
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(Bytes.int2bytes(usrType));// 4字节，usrType
			byte[] param = out.toByteArray();
			Request request = new Request(SWC_SAF_LOGOUT, param);
			NetCommunication net = new NetCommunication();
			net.socketCommunication(request);
		} catch (IOException e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
			throw new CryptoException(e.getMessage(), e);
		}
		return true;
	}

	/**
	 * saf_AddTrustedRootCaCertificate 添加信任根CA证书
	 * 
	 * @param certificate
	 *            必选 证书内容 DER 编码的证书数据
	 * @return 成功返回true
	 */
	public static boolean saf_AddTrustedRootCaCertificate(byte[] certificate) throws CryptoException {
		// The certificate goes out as one length-prefixed DER blob. The reply is not read and true
		// is returned.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			out.write(Bytes.int2bytes(certificate.length));// 4字节，certificate长度
			out.write(certificate);
		} catch (IOException e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
			throw new CryptoException(e.getMessage(), e);
		}
		byte[] param = out.toByteArray();
		Request request = new Request(SWC_SAF_ADD_TRUST_ROOT_CA_CERT, param);
		NetCommunication net = new NetCommunication();
		net.socketCommunication(request);
		return true;
	}

	/**
	 * saf_GetRootCaCertificateCount 获取信任根CA证书个数 无参数
	 * 
	 * @return 证书个数
	 */
	public static int saf_GetRootCaCertificateCount() throws CryptoException {
		byte[] output = null;
		// Uses the one-argument Request constructor because the command takes no parameters. The
		// count is the first word of the raw reply data.
		Request request = new Request(SWC_SAF_GET_ROOT_CA_CERT_COUNT);
		NetCommunication net = new NetCommunication();
		Response response = net.socketCommunication(request);
		output = response.getData();
		int offset = 0;
		return ConvertUtil.ByteToInt(getBytes(output, offset, 4));
	}

	/**
	 * SAF_GetRootCaCertificate 获取指定下标的信任根CA证书
	 * 
	 * @param index
	 *            必选 证书下标
	 * @return 证书数据
	 */
	public static byte[] SAF_GetRootCaCertificate(int index) throws CryptoException {
		// Callers enumerate the root store by getting saf_GetRootCaCertificateCount first and then
		// calling this once per index. Which indices are valid is decided by the server, and an
		// error code throws through getRespData.
		byte[] output = null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			out.write(Bytes.int2bytes(index));// 4字节 ，index
		} catch (IOException e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
			throw new CryptoException(e.getMessage(), e);
		}
		byte[] param = out.toByteArray();
		Request request = new Request(SWC_SAF_GET_ROOT_CA_CERT, param);
		NetCommunication net = new NetCommunication();
		Response response = net.socketCommunication(request);
		output = getRespData(response);
		return output;
	}

	/**
	 * saf_RemoveRootCaCertificate 删除指定下标的信任根CA证书
	 * 
	 * @param index
	 *            必选 证书下标
	 * @return 成功返回true
	 */
	public static boolean saf_RemoveRootCaCertificate(int index) throws CryptoException {
		// Removes by index. After one removal the server's indexing of the remaining entries may
		// change, so a caller enumerating and removing should refresh the count between calls. The
		// reply is not read.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			out.write(Bytes.int2bytes(index));// 4字节，index
		} catch (IOException e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
			throw new CryptoException(e.getMessage(), e);
		}
		byte[] param = out.toByteArray();
		Request request = new Request(SWC_SAF_REMOVE_ROOT_CA_CERT, param);
		NetCommunication net = new NetCommunication();
		net.socketCommunication(request);

		return true;
	}

	/**
	 * saf_VerifyCertificate 验证证书有效性
	 * 
	 * @param userCert
	 *            必选 证书
	 * @return 成功返回true
	 */
	public static boolean saf_VerifyCertificate(byte[] userCert) throws CryptoException {
		// Only the certificate is sent. A zero error code sets result true; any other code throws,
		// so the initial false is never returned.
		boolean result = false;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			out.write(Bytes.int2bytes(userCert.length));// 4字节 证书长度
			out.write(userCert);
			byte[] param = out.toByteArray();
			Request request = new Request(SWC_SAF_VERIFY_CERT, param);
			NetCommunication net = new NetCommunication();
			Response response = net.socketCommunication(request);
			if (response.getErrorCode() != 0) {
				throw new CryptoException(response.getErrorInfo());
			}
			result = true;

		} catch (IOException e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
			throw new CryptoException(e.getMessage(), e);
		}

		return result;
	}

	/**
	 * saf_VerifyCertificateByCrl 验证证书有效性
	 * 
	 * @param userCert
	 *            必选 证书
	 * @param crl
	 *            必选 证书吊销列表
	 * @return 成功返回true
	 */
	public static boolean saf_VerifyCertificateByCrl(byte[] userCert, byte[] crl) throws CryptoException {
		// Checks a certificate against a CRL supplied by the caller. Both are required and
		// length-prefixed, certificate first; the outcome is carried by the error code.
		boolean result = false;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			out.write(Bytes.int2bytes(userCert.length));// 4字节，userCert长度
			out.write(userCert);
			out.write(Bytes.int2bytes(crl.length));// 4字节，crl长度
			out.write(crl);
			byte[] param = out.toByteArray();
			Request request = new Request(SWC_SAF_VERIFY_CERT_BY_CRL, param);
			NetCommunication net = new NetCommunication();
			Response response = net.socketCommunication(request);
			if (response.getErrorCode() != 0) {
				throw new CryptoException(response.getErrorInfo());
			}
			result = true;
		} catch (IOException e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
			throw new CryptoException(e.getMessage(), e);
		}
		return result;
	}

	/**
	 * saf_GetCertificateStateByOCSP 通过OCSP获取证书状态
	 * 
	 * @param ocspHostURL
	 *            必选 OCSP服务器地址
	 * @param usrCertificate
	 *            必选 用户证书
	 * @param caCertificate
	 *            CA证书
	 * @return 成功返回true
	 */
	public static boolean saf_GetCertificateStateByOCSP(byte[] ocspHostURL, byte[] usrCertificate, byte[] caCertificate)
			throws CryptoException {
		// All three arguments are required; a null caCertificate throws NullPointerException
		// instead of being sent as zero length. The state is conveyed only by the error code: zero
		// returns true and anything else throws.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			out.write(Bytes.int2bytes(ocspHostURL.length));// 4字节，OCSP服务器地址字符串
			out.write(ocspHostURL);
			out.write(Bytes.int2bytes(usrCertificate.length));// 4字节，用户证书长度
			out.write(usrCertificate);
			out.write(Bytes.int2bytes(caCertificate.length));// 4字节，CA证书长度
			out.write(caCertificate);
		} catch (IOException e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
			throw new CryptoException(e.getMessage(), e);
		}
		byte[] param = out.toByteArray();
		Request request = new Request(SWC_SAF_GET_CERT_STATE_BY_OCSP, param);
		NetCommunication net = new NetCommunication();
		Response response = net.socketCommunication(request);
		if (response.getErrorCode() != 0) {
			throw new CryptoException(response.getErrorInfo());
		}
		return true;
	}

	/**
	 * saf_GetCrlFromLdap 通过证书从LDAP服务器获取吊销列表
	 * 
	 * @param ldapHostURL
	 *            必选 LDAP服务器地址
	 * @param certificate
	 *            必选 用户证书
	 * @return 吊销列表数据
	 */
	public static byte[] saf_GetCrlFromLdap(byte[] ldapHostURL, byte[] certificate) throws CryptoException {
		// Sends the LDAP URL and the certificate, each length-prefixed, and returns the CRL bytes
		// from getRespData.
		byte[] output = null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			out.write(Bytes.int2bytes(ldapHostURL.length));// 4字节，ldapHostURL 长度
			out.write(ldapHostURL);
			out.write(Bytes.int2bytes(certificate.length));// 4字节， certificate 长度
			out.write(certificate);
		} catch (IOException e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
			throw new CryptoException(e.getMessage(), e);
		}
		byte[] param = out.toByteArray();
		Request request = new Request(SWC_SAF_GET_CRL_FROM_LDAP, param);
		NetCommunication net = new NetCommunication();
		net.socketCommunication(request);
		Response response = net.socketCommunication(request);
		output = getRespData(response);
		return output;
	}

	// -------------------------------------------- RSA密钥算法指令 --------------------------------- //
	/**
	 * rsaSignHashValue RSA私钥对杂凑值签名
	 * 
	 * @param containerName
	 *            [输入]容器名称
	 * @param hashAlgorithmID
	 *            杂凑算法ID
	 * @param hashValue
	 *            [输入]待签名杂凑值
	 * @return 产生的签名值
	 */
	public static byte[] rsaSignHashValue(byte[] containerName, int hashAlgorithmID, byte[] hashValue)
			throws CryptoException {
		// Signs a precomputed hash with the key in the named container. The layout is container
		// name, hash algorithm word, then hash value. saf_RsaSign packs the same layout with the
		// data itself under SWC_SAF_RSA_SIGN.
		byte[] output = null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		try {
			out.write(Bytes.int2bytes(containerName.length));// 4字节，容器名称长度
			out.write(containerName);
			out.write(Bytes.int2bytes(hashAlgorithmID));// 4字节，hashAlgorithmID
			out.write(Bytes.int2bytes(hashValue.length));// 4字节，杂凑值长度
			out.write(hashValue);
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
			throw new CryptoException(e.getMessage(), e);
		}
		byte[] param = out.toByteArray();
		Request request = new Request(SWC_SAF_RSA_SIGN_FILE, param);
		NetCommunication net = new NetCommunication();
		Response response = net.socketCommunication(request);
		int result = response.getErrorCode();
		if (result != 0) {
			throw new CryptoException(response.getErrorInfo());
		} else {
			output = getRespData(response);
		}

		return output;
	}

	/**
	 * rsaVerifyHashValue 使用RSA公钥验证杂凑值签名
	 * 
	 * @param hashAlgorithmID
	 *            杂凑算法ID
	 * @param hashValue
	 *            [输入]待验签原文杂凑值
	 * @param publicKey
	 *            [输入]RSA签名公钥
	 * @param signedData
	 *            [输入]待验证的签名值
	 * @return 验证签名成功返回true，失败时抛出CryptoException
	 */
	public static boolean rsaVerifyHashValue(int hashAlgorithmID, byte[] hashValue, byte[] publicKey, byte[] signedData)
			throws CryptoException {
		// The order differs from the parameter list: algorithm word, public key, hash value, then
		// signature. The server reads by position, so this order must be kept. A non-zero error
		// code throws, so the method only ever returns true.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			out.write(Bytes.int2bytes(hashAlgorithmID));// 4字节，hashAlgorithmID
			out.write(Bytes.int2bytes(publicKey.length));// 4字节，RSA签名公钥长度
			out.write(publicKey);
			out.write(Bytes.int2bytes(hashValue.length));// 4字节，杂凑值长度
			out.write(hashValue);
			out.write(Bytes.int2bytes(signedData.length));

			out.write(signedData);
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
			throw new CryptoException(e.getMessage(), e);
		}
		byte[] param = out.toByteArray();
		Request request = new Request(SWC_SAF_RSA_VERIFY_SIGN_FILE, param);
		NetCommunication net = new NetCommunication();
		Response response = net.socketCommunication(request);
		int result = response.getErrorCode();
		if (result != 0) {
			throw new CryptoException(response.getErrorInfo());
		}
		return true;
	}

	/**
	 * saf_GetRsaPublicKey 获取RSA公钥
	 * 
	 * @param containerName
	 *            [输入]容器名称
	 * @param keyUsage
	 *            [输入]获取的公钥用途 0-签名1-加密
	 * @return RSA公钥
	 */
	public static byte[] saf_GetRsaPublicKey(byte[] containerName, int keyUsage) throws CryptoException {
		// Layout is container name, then the usage word. The public key bytes return through
		// getRespData.
		byte[] output = null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			out.write(Bytes.int2bytes(containerName.length));// 容器名称长度
			out.write(containerName);
			out.write(Bytes.int2bytes(keyUsage));
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
			throw new CryptoException(e.getMessage(), e);
		}
		byte[] param = out.toByteArray();
		Request request = new Request(SWC_SAF_GET_RSA_PUB_KEY, param);
		NetCommunication net = new NetCommunication();
		Response response = net.socketCommunication(request);
		output = getRespData(response);
		return output;
	}

	// ------------------------------------- SM2密钥算法 -------------------------------------//

	/**
	 * sm2SignHashValue 使用SM2私钥对杂凑值签名
	 * 
	 * @param containerName
	 *            [输入] 容器名称
	 * @param keyUsage
	 *            [输入] 密钥用途
	 * @param hashValue
	 *            [输入]签名原文杂凑值
	 * @return 产生的签名值
	 */
	public static byte[] sm2SignHashValue(byte[] containerName, int keyUsage, byte[] hashValue) throws CryptoException {
		// Layout is container name, key-usage word, then hash value, sent as SWC_SM2_SIGN_FILE.
		// saf_EccSign packs the same three-part shape with the raw data under SWC_SAF_SM2_SIGN.
		byte[] output = null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();

		try {
			out.write(Bytes.int2bytes(containerName.length));
			out.write(containerName);
			out.write(Bytes.int2bytes(keyUsage));
			out.write(Bytes.int2bytes(hashValue.length));
			out.write(hashValue);
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
			throw new CryptoException(e.getMessage(), e);
		}
		byte[] param = out.toByteArray();
		Request request = new Request(SWC_SM2_SIGN_FILE, param);
		NetCommunication net = new NetCommunication();
		Response response = net.socketCommunication(request);
		int result = response.getErrorCode();
		if (result != 0) {
			throw new CryptoException(response.getErrorInfo());
		} else {
			output = getRespData(response);
		}

		return output;
	}

	/**
	 * sm2VerifyHashValue 使用SM2公钥验证签名
	 * 
	 * @param keyUsage
	 *            计算签名使用的密钥对类型
	 * @param hashValue
	 *            [输入]签名原文杂凑值
	 * @param publicKey
	 *            [输入]SM2签名公钥
	 * @param signedData
	 *            [输入]待验证的签名值
	 * @return 验证签名成功返回true，失败时抛出CryptoException
	 */

	public static boolean sm2VerifyHashValue(int keyUsage, byte[] hashValue, byte[] publicKey, byte[] signedData)
			throws CryptoException {
		// The public key is written first even though it is the third parameter, followed by key
		// usage, hash and signature. Keep this order when editing, since the server reads by
		// position.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {

			out.write(Bytes.int2bytes(publicKey.length));
			out.write(publicKey);
			out.write(Bytes.int2bytes(keyUsage));
			out.write(Bytes.int2bytes(hashValue.length));
			out.write(hashValue);
			out.write(Bytes.int2bytes(signedData.length));
			out.write(signedData);
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
			throw new CryptoException(e.getMessage(), e);
		}
		byte[] param = out.toByteArray();
		Request request = new Request(SWC_SM2_VERIFY_SIGN_FILE, param);
		NetCommunication net = new NetCommunication();
		Response response = net.socketCommunication(request);
		int result = response.getErrorCode();
		if (result != 0) {
			throw new CryptoException(response.getErrorInfo());
		}
		return true;
	}

	/**
	 * saf_GetSM2PublicKey 获取SM2公钥
	 * 
	 * @param containerName
	 *            [输入]容器名称
	 * @param keyUsage
	 *            [输入]获取的公钥用途 0-签名 1-加密
	 * @return SM2公钥
	 */
	public static byte[] saf_GetSM2PublicKey(byte[] containerName, int keyUsage) throws CryptoException {
		// Same layout as saf_GetRsaPublicKey but sent with the SM2 public-key command.
		byte[] output = null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			out.write(Bytes.int2bytes(containerName.length));// 容器名称长度
			out.write(containerName);
			out.write(Bytes.int2bytes(keyUsage));
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
			throw new CryptoException(e.getMessage(), e);
		}
		byte[] param = out.toByteArray();
		Request request = new Request(SWC_SAF_GET_SM2_PUB_KEY, param);
		NetCommunication net = new NetCommunication();
		Response response = net.socketCommunication(request);
		output = getRespData(response);
		return output;
	}

	// -----------------------------------------PKCS#7 接口------------------------------------//
	/**
	 * saf_Pkcs7_EncodeData 打包数字信封
	 * 
	 * @param signContainerName
	 *            [输入]签名容器名称
	 * @param signKeyUsage
	 *            [输入]签名密钥用途 0-签名 1-加密
	 * @param signerCertificate
	 *            [输入]签名证书
	 * @param digestAlgorithms
	 *            杂凑算法ID
	 * @param encCertificate
	 *            [输入]数字信封的用户证书
	 * @param symmAlgorithm
	 *            加密的对称算法3-3DES 1-SM1 2-SM4
	 * @param data
	 *            封装的包数据原文
	 * @return 打包的数字信封数据
	 */
	public static byte[] saf_Pkcs7_EncodeData(byte[] signContainerName, int signKeyUsage, byte[] signerCertificate,
			int digestAlgorithms, byte[] encCertificate, int symmAlgorithm, byte[] data) throws CryptoException {

		// Layout: signer container and key usage, signer certificate, digest algorithm, recipient
		// certificate, symmetric algorithm, data. There is no null branch here, so both
		// certificates are required; a null one becomes CryptoException through the catch
		// (Exception).
		byte[] output = null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			out.write(Bytes.int2bytes(signContainerName.length));// 4字节，签名的容器名称的长度
			out.write(signContainerName);
			out.write(Bytes.int2bytes(signKeyUsage));// 4字节，密钥用途 0-签名 1-加密
			out.write(Bytes.int2bytes(signerCertificate.length));// 4字节
																	// 签名证书的长度
			out.write(signerCertificate);
			out.write(Bytes.int2bytes(digestAlgorithms));// 杂凑算法ID
			out.write(Bytes.int2bytes(encCertificate.length));// 4字节
																// 加密证书的长度
			out.write(encCertificate);
			out.write(Bytes.int2bytes(symmAlgorithm));// 对称算法
			out.write(Bytes.int2bytes(data.length));// 原文长度
			out.write(data);// 原文数据
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
			throw new CryptoException(e.getMessage(), e);
		}
		byte[] param = out.toByteArray();
		Request request = new Request(SWC_SAF_PKCS7_ENCODE_DATA, param);
		NetCommunication net = new NetCommunication();
		Response response = net.socketCommunication(request);
		output = getRespData(response);
		return output;
	}

	/**
	 * saf_Pkcs7_DecodeData 解数字信封
	 * 
	 * @param decContainerName
	 *            用来解密的私钥容器名称
	 * @param decKeyUsage
	 *            保存解密的密钥类型
	 * @param derP7Data
	 *            DER编码的PKCS7封装数据
	 * @return 封装数据中解密出来的数据和签名，失败时抛出CryptoException
	 */

	public static P7VerifyData saf_Pkcs7_DecodeData(byte[] decContainerName, int decKeyUsage, byte[] derP7Data)
			throws CryptoException {
		// The reply is parsed from offset 0 of the raw data: plaintext, signer certificate, hash
		// algorithm word, then signature value. The variable parts are length-prefixed. Plaintext
		// comes first here, whereas saf_Pkcs7_DecodeSignedData starts with the certificate.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			out.write(Bytes.int2bytes(decContainerName.length));// 4字节
			out.write(decContainerName);
			out.write(Bytes.int2bytes(decKeyUsage));// 4字节
			out.write(Bytes.int2bytes(derP7Data.length));// 4字节，待解密包 长度
			out.write(derP7Data);
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
			throw new CryptoException(e.getMessage(), e);
		}
		byte[] param = out.toByteArray();
		Request request = new Request(SWC_SAF_PKCS7_DECODE_DATA, param);
		NetCommunication net = new NetCommunication();
		Response response = net.socketCommunication(request);
		int result = response.getErrorCode();
		if (result != 0) {
			throw new CryptoException(response.getErrorInfo());
		}
		P7VerifyData verifyData = new P7VerifyData();
		verifyData.setResult(0);

		byte[] output = response.getData();
		int offset = 0;
		// Example: 10 bytes of plaintext and a 700-byte certificate put the certificate length at
		// 14, the certificate at 18..717, the hash word at 718 and the signature length at 722.
		int plainLen = ConvertUtil.ByteToInt(getBytes(output, offset, 4));
		offset = offset + 4;
		verifyData.setPlaintext(getBytes(output, offset, plainLen));
		offset = offset + plainLen;

		int signedCertLen = ConvertUtil.ByteToInt(getBytes(output, offset, 4));
		offset = offset + 4;
		verifyData.setSignerCert(getBytes(output, offset, signedCertLen));
		offset = offset + signedCertLen;

		int algHash = ConvertUtil.ByteToInt(getBytes(output, offset, 4));
		verifyData.setAlgHash(algHash);

		offset = offset + 4;
		int signDataLen = ConvertUtil.ByteToInt(getBytes(output, offset, 4));
		offset = offset + 4;
		verifyData.setCiphertext(getBytes(output, offset, signDataLen));
		return verifyData;
	}

	/**
	 * saf_Pkcs7_EncodeSignedData 打包数字签名
	 * 
	 * @param signContainerName
	 *            签名容器名称
	 * @param signKeyUsage
	 *            签名密钥用途
	 * @param signerCertificate
	 *            用户证书，可为null或空
	 * @param digestAlgorithms
	 *            杂凑算法ID
	 * @param data
	 *            待签名数据
	 * @return 签名后的包数据
	 */
	public static byte[] saf_Pkcs7_EncodeSignedData(byte[] signContainerName, int signKeyUsage, byte[] signerCertificate,
			int digestAlgorithms, byte[] data) throws CryptoException {
		// A null signer certificate and an empty one produce the same zero length word, so callers
		// may pass either to send no certificate.
		byte[] output = null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			out.write(Bytes.int2bytes(signContainerName.length));// 4字节，签名的容器名称的长度
			out.write(signContainerName);
			out.write(Bytes.int2bytes(signKeyUsage));// 4字节，签名密钥用途
			if ((signerCertificate == null) || (signerCertificate.length == 0)) {
				out.write(Bytes.int2bytes(0));// 无证书，长度为0
			} else {
				out.write(Bytes.int2bytes(signerCertificate.length));// 证书长度
				out.write(signerCertificate);
			}
			out.write(Bytes.int2bytes(digestAlgorithms));
			out.write(Bytes.int2bytes(data.length));
			out.write(data);
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
			throw new CryptoException(e.getMessage(), e);
		}

		byte[] param = out.toByteArray();
		Request request = new Request(SWC_SAF_PKCS7_ENCODE_SIGN_DATA, param);
		NetCommunication net = new NetCommunication();
		Response response = net.socketCommunication(request);
		output = getRespData(response);
		return output;
	}

	/**
	 * saf_Pkcs7_DecodeSignedData 解数字签名
	 * 
	 * @param derP7SignedData
	 *            DER编码的PKCS7封装数据
	 * @return 封装数据中解出来的数据和签名，失败时抛出CryptoException
	 */
	public static P7VerifyData saf_Pkcs7_DecodeSignedData(byte[] derP7SignedData) throws CryptoException {
		// Reply order: signer certificate, hash algorithm word, plaintext, then signature value.
		// result is fixed to 0 because any failure has already thrown.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			out.write(Bytes.int2bytes(derP7SignedData.length));// 签名包长度
			out.write(derP7SignedData);
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
			throw new CryptoException(e.getMessage(), e);
		}
		byte[] param = out.toByteArray();
		Request request = new Request(SWC_SAF_PKCS7_DECODE_SIGN_DATA, param);
		NetCommunication net = new NetCommunication();
		Response response = net.socketCommunication(request);
		int result = response.getErrorCode();
		if (result != 0) {
			throw new CryptoException(response.getErrorInfo());
		}
		P7VerifyData verifyData = new P7VerifyData();
		verifyData.setResult(0);

		byte[] output = response.getData();

		int offset = 0;
		int signedCertLen = ConvertUtil.ByteToInt(getBytes(output, offset, 4));
		offset = offset + 4;
		verifyData.setSignerCert(getBytes(output, offset, signedCertLen));
		offset = offset + signedCertLen;

		int algHash = ConvertUtil.ByteToInt(getBytes(output, offset, 4));
		verifyData.setAlgHash(algHash);

		offset = offset + 4;
		int plainLen = ConvertUtil.ByteToInt(getBytes(output, offset, 4));
		offset = offset + 4;
		verifyData.setPlaintext(getBytes(output, offset, plainLen));
		offset = offset + plainLen;

		// The signature value is stored through setCiphertext. The bean's ciphertext field holds
		// the signature bytes for every signed-data decoder in this class.
		int signedValueLen = ConvertUtil.ByteToInt(getBytes(output, offset, 4));
		offset = offset + 4;
		verifyData.setCiphertext(getBytes(output, offset, signedValueLen));

		return verifyData;
	}

    
    /**
     * PKCS7加密
     * @param data
     * @param encCertificate
     * @param symmAlgorithm
     * @throws CryptoException
     * @return
     */
    public static byte[] saf_Pkcs7_EncodeEnvelopedData(byte[] data, byte[] encCertificate, int symmAlgorithm) throws CryptoException
    {
		// Data comes first here, then the recipient certificate, then the symmetric algorithm
		// word. pkcs7_EncodeEnvelope uses the reverse order, so the two layouts cannot be
		// interchanged.
		byte[] output=null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			out.write(Bytes.int2bytes(data.length));
			out.write(data);
			out.write(Bytes.int2bytes(encCertificate.length));
			out.write(encCertificate);
			out.write(Bytes.int2bytes(symmAlgorithm));
			
			byte[] param = out.toByteArray();
			Request request = new Request(SWC_SAF_PKCS7_ENCODE_ENVELOP_DATA, param);
			NetCommunication net = new NetCommunication();
			Response response = net.socketCommunication(request);
			output = getRespData(response);
		} catch (IOException e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
			throw new CryptoException(e.getMessage(), e);
		}
		return output;
	}
	
	/**
	 * PKCS7解密
	 * @param decContainerName
	 * @param decKeyUsage
	 * @param derP7EnvelopedData
	 * @throws CryptoException
	 */
	public static byte[] saf_Pkcs7_DecodeEnvelopedData(byte[] decContainerName, int decKeyUsage, byte[] derP7EnvelopedData) throws CryptoException
	{
		// Layout is container name, key-usage word, enveloped data. The decrypted content returns
		// through getRespData.
		byte[] output=null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			out.write(Bytes.int2bytes(decContainerName.length));
			out.write(decContainerName);
			out.write(Bytes.int2bytes(decKeyUsage));
			out.write(Bytes.int2bytes(derP7EnvelopedData.length));
			out.write(derP7EnvelopedData);
			
			byte[] param = out.toByteArray();
			Request request = new Request(SWC_SAF_PKCS7_DECODE_ENVELOP_DATA, param);
			NetCommunication net = new NetCommunication();
			Response response = net.socketCommunication(request);
			output = getRespData(response);
		} catch (IOException e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
			throw new CryptoException(e.getMessage(), e);
		}
		return output;
	}
	
	/**
	 * 计算data的hash，产生P7摘要块
	 * @param digestAlgorithm
	 * @param data
	 * @throws CryptoException
	 */
	public static byte[] saf_Pkcs7_EncodeDigestedData(int digestAlgorithm,byte[] data) throws CryptoException
	{
		// The digest is computed on the server. The request is the algorithm word then the data,
		// and the DER digested-data block returns through getRespData.
		byte[] output=null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			out.write(Bytes.int2bytes(digestAlgorithm));
			out.write(Bytes.int2bytes(data.length));
			out.write(data);
			
			byte[] param = out.toByteArray();
			Request request = new Request(SWC_SAF_PKCS7_ENCODE_DIGEST_DATA, param);
			NetCommunication net = new NetCommunication();
			Response response = net.socketCommunication(request);
			output = getRespData(response);
		} catch (IOException e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
			throw new CryptoException(e.getMessage(), e);
		}
		return output;
	}
	
	/**
	 * 解析摘要p7
	 * @param digestAlgorithm
	 * @param derP7DigestedData
	 * @throws CryptoException
	 */
	public static P7DigestedData saf_Pkcs7_DecodeDigestedData(int digestAlgorithm, byte[] derP7DigestedData) throws CryptoException
	{
		// The digest algorithm is sent with the DER block so the server can check the digest. The
		// reply is read from offset 0 as original data then hash, both length-prefixed.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			out.write(Bytes.int2bytes(digestAlgorithm));
			out.write(Bytes.int2bytes(derP7DigestedData.length));
			out.write(derP7DigestedData);
			
			
		} catch (IOException e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
			throw new CryptoException(e.getMessage(), e);
		}
		
		byte[] param = out.toByteArray();
		Request request = new Request(SWC_SAF_PKCS7_DECODE_DIGEST_DATA, param);
		NetCommunication net = new NetCommunication();
		Response response = net.socketCommunication(request);
		P7DigestedData digestedData = new P7DigestedData();
		
		byte[] data = response.getData();
		int offset=0;
		
		//原文
		int plainDataLen=ConvertUtil.ByteToInt(getBytes(data,  offset,  4));
		offset+=4;
		digestedData.setData(getBytes(data,  offset,  plainDataLen));
		offset+=plainDataLen;
		
		//hash
		int hashLen=ConvertUtil.ByteToInt(getBytes(data,  offset,  4));
		offset+=4;
		digestedData.setDigest(getBytes(data,  offset,  hashLen));
		
		return digestedData;
	}
	
	/**
	 * 国密专用 sm2签名加密
	 * @param signContainerName
	 * @param signKeyUsage
	 * @param signerCertificate
	 * @param digestAlgorithms
	 * @param encCertificate
	 * @param symmAlgorithm
	 * @param data
	 * @throws CryptoException
	 */
	public static byte[] saf_SM2_EncodeSignedAndEnvelopedData(byte[] signContainerName, int signKeyUsage, byte[] signerCertificate,
			int digestAlgorithms, byte[] encCertificate, int symmAlgorithm, byte[] data) throws CryptoException
	{
		// Same field order as saf_Pkcs7_EncodeData, with both certificates required, sent under
		// the SM2 sign-and-envelope command.
		byte[] output=null;
		
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			
			out.write(Bytes.int2bytes(signContainerName.length));
			out.write(signContainerName);
			
			out.write(Bytes.int2bytes(signKeyUsage));
			out.write(Bytes.int2bytes(signerCertificate.length));
			out.write(signerCertificate);
			
			out.write(Bytes.int2bytes(digestAlgorithms));
			out.write(Bytes.int2bytes(encCertificate.length));
			out.write(encCertificate);
			
			out.write(Bytes.int2bytes(symmAlgorithm));
			out.write(Bytes.int2bytes(data.length));
			out.write(data);
		} catch (Exception e) {			
			logger.log(Level.SEVERE, e.getMessage(), e);
			throw new CryptoException(e.getMessage(), e);
		}
		
		byte[] param = out.toByteArray();
		Request request = new Request(SWC_SAF_SM2_ENCODE_SIGN_ENVELOP_DATA, param);
		NetCommunication net = new NetCommunication();
		Response response = net.socketCommunication(request);
		output = getRespData(response);
		return output;
	}

	
	/**
	 * 国密芯片p7解密，并验签
	 * @param decContainerName
	 * @param decKeyUsage
	 * @param derSignedAndEnvelopedData
	 * @throws CryptoException
	 */
	public static P7VerifyData saf_SM2_DecodeSignedAndEnvelopedData(byte[] decContainerName, int decKeyUsage, byte[] derSignedAndEnvelopedData) throws CryptoException
	{
		// Reads only the plaintext, signer certificate and hash word from offset 0. The ciphertext
		// is set to null explicitly, so callers cannot read a signature value from this result.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			
			out.write(Bytes.int2bytes(decContainerName.length));
			out.write(decContainerName);
			
			
			out.write(Bytes.int2bytes(decKeyUsage));
			out.write(Bytes.int2bytes(derSignedAndEnvelopedData.length));
			out.write(derSignedAndEnvelopedData);
		} catch (Exception e) {
			
			logger.log(Level.SEVERE, e.getMessage(), e);
			throw new CryptoException(e.getMessage(), e);
		}
		
		byte[] param = out.toByteArray();
		Request request = new Request(SWC_SAF_SM2_DECODE_SIGN_ENVELOP_DATA, param);
		NetCommunication net = new NetCommunication();
		Response response = net.socketCommunication(request);
		
		int result=response.getErrorCode();
		if (result != 0) {
			throw new CryptoException(response.getErrorInfo());
		}
		
		P7VerifyData verifyData = new P7VerifyData();
		verifyData.setResult(0);
		
		
		byte[] data = response.getData();
		int offset=0;
		
		//原文
		int plainLen=ConvertUtil.ByteToInt(getBytes(data,  offset,  4));
		offset+=4;
		verifyData.setPlaintext(getBytes(data,  offset,  plainLen));
		offset+=plainLen;
		
		//证书
		int signedCertLen=ConvertUtil.ByteToInt(getBytes(data,  offset,  4));
		offset+=4;
		verifyData.setSignerCert(getBytes(data,  offset,  signedCertLen));
		offset+=signedCertLen;
		
		//HASH
		int algHash=ConvertUtil.ByteToInt(getBytes(data,  offset,  4));
		verifyData.setAlgHash(algHash);
		
		verifyData.setCiphertext(null);
		return verifyData;
	}
	
	/**
	 * 国密专用 sm2签名
	 * @param signContainerName
	 * @param signKeyUsage
	 * @param signerCertificate
	 * @param digestAlgorithms
	 * @param data
	 * @throws CryptoException
	 * 签名证书可为空，为空时P7不带证书
	 */
	public static byte[] saf_SM2_EncodeSignedData(byte[] signContainerName, int signKeyUsage, byte[] signerCertificate,
			int digestAlgorithms, byte[] data) throws CryptoException
	{
		// Same layout as saf_Pkcs7_EncodeSignedData; a null or empty certificate becomes a zero
		// length word.
		byte[] output=null;
		
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			
			out.write(Bytes.int2bytes(signContainerName.length));
			out.write(signContainerName);
			
			out.write(Bytes.int2bytes(signKeyUsage));
			if(signerCertificate!=null&&signerCertificate.length!=0) {
				out.write(Bytes.int2bytes(signerCertificate.length));
				out.write(signerCertificate);
			}else {
				out.write(Bytes.int2bytes(0));
			}
			
			out.write(Bytes.int2bytes(digestAlgorithms));
			out.write(Bytes.int2bytes(data.length));
			out.write(data);
		} catch (Exception e) {			
			logger.log(Level.SEVERE, e.getMessage(), e);
			throw new CryptoException(e.getMessage(), e);
		}
		
		byte[] param = out.toByteArray();
		Request request = new Request(SWC_SAF_SM2_ENCODE_SIGN_DATA, param);
		NetCommunication net = new NetCommunication();
		Response response = net.socketCommunication(request);
		output = getRespData(response);
		
		return output;
	}
	
	/**
	 * 国密芯片p7验签
	 * @param derSignedData
	 * @throws CryptoException
	 */
	public static P7VerifyData saf_SM2_DecodeSignedData(byte[] derSignedData) throws CryptoException{
		// The reply layout matches saf_Pkcs7_DecodeSignedData: certificate, hash word, plaintext,
		// then signature value.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			out.write(Bytes.int2bytes(derSignedData.length));
			out.write(derSignedData);
		} catch (Exception e) {
			
			logger.log(Level.SEVERE, e.getMessage(), e);
			throw new CryptoException(e.getMessage(), e);
		}
		
		byte[] param = out.toByteArray();
		Request request = new Request(SWC_SAF_SM2_DECODE_SIGN_DATA, param);
		NetCommunication net = new NetCommunication();
		Response response = net.socketCommunication(request);
		
		int result=response.getErrorCode();
		if (result != 0) {
			throw new CryptoException(response.getErrorInfo());
		}
		
		P7VerifyData verifyData = new P7VerifyData();
		verifyData.setResult(0);
		
		
		byte[] data = response.getData();
		int offset=0;
		
		//证书
		int signedCertLen=ConvertUtil.ByteToInt(getBytes(data,  offset,  4));
		offset+=4;
		verifyData.setSignerCert(getBytes(data,  offset,  signedCertLen));
		offset+=signedCertLen;
		
		//HASH
		int algHash=ConvertUtil.ByteToInt(getBytes(data,  offset,  4));
		verifyData.setAlgHash(algHash);
        offset+=4;
        
        int plainLen=ConvertUtil.ByteToInt(getBytes(data,  offset,  4));
		offset+=4;
		verifyData.setPlaintext(getBytes(data,  offset,  plainLen));//签名原文
        offset+=plainLen;
        
        int signedValueLen=ConvertUtil.ByteToInt(getBytes(data,  offset,  4));
        offset+=4;
        verifyData.setCiphertext(getBytes(data,  offset,  signedValueLen));//签名值
        return verifyData;	
	}
	
	
	/**
	 * 国密芯片，p7纯加密
	 * @param data数据
	 * @param encCertificate 用户公钥证书
	 * @param symmAlgorithm 加密算法值
	 * @throws CryptoException
	 * @return p7数据
	 */
	public static byte[] saf_SM2_EncodeEnvelopedData(byte[] data, byte[] encCertificate, int symmAlgorithm) throws CryptoException
	{
		// Same layout as saf_Pkcs7_EncodeEnvelopedData (data, certificate, symmetric algorithm),
		// sent under the SM2 envelope command.
		byte[] output=null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			out.write(Bytes.int2bytes(data.length));
			out.write(data);
			out.write(Bytes.int2bytes(encCertificate.length));
			out.write(encCertificate);
			out.write(Bytes.int2bytes(symmAlgorithm));
			
			byte[] param = out.toByteArray();
			Request request = new Request(SWC_SAF_SM2_ENCODE_ENVELOP_DATA, param);
			NetCommunication net = new NetCommunication();
			Response response = net.socketCommunication(request);
			output = getRespData(response);
		} catch (IOException e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
			throw new CryptoException(e.getMessage(), e);
		}
		return output;
	}
	
	/**
	 * 国密芯片，p7纯解密
	 * @param decContainerName
	 * @param decKeyUsage
	 * @param derEnvelopedData
	 * @throws CryptoException
	 */
	public static byte[] saf_SM2_DecodeEnvelopedData(byte[] decContainerName, int decKeyUsage, byte[] derEnvelopedData) throws CryptoException
	{
		// Same layout as saf_Pkcs7_DecodeEnvelopedData, sent under the SM2 envelope decode
		// command.
		byte[] output=null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			out.write(Bytes.int2bytes(decContainerName.length));
			out.write(decContainerName);
			out.write(Bytes.int2bytes(decKeyUsage));
			out.write(Bytes.int2bytes(derEnvelopedData.length));
			out.write(derEnvelopedData);
			
			byte[] param = out.toByteArray();
			Request request = new Request(SWC_SAF_SM2_DECODE_ENVELOP_DATA, param);
			NetCommunication net = new NetCommunication();
			Response response = net.socketCommunication(request);
			output = getRespData(response);
		} catch (IOException e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
			throw new CryptoException(e.getMessage(), e);
		}
		return output;
	}
	
	/**
	 * swi专有芯片，p7纯加密
	 * @param data数据
	 * @param encCertificate 用户公钥证书
	 * @param symmAlgorithm 加密算法值
	 * @throws CryptoException
	 * @return p7数据
	 */
	public static byte[] swi_SM2_EncodeEnvelopedData(byte[] data, byte[] encCertificate, int symmAlgorithm) throws CryptoException
	{
		// Byte-for-byte the same request as saf_SM2_EncodeEnvelopedData; only
		// SWC_SAF_SM2_ENCODE_ENVELOP_DATA_YS differs.
		byte[] output=null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			out.write(Bytes.int2bytes(data.length));
			out.write(data);
			out.write(Bytes.int2bytes(encCertificate.length));
			out.write(encCertificate);
			out.write(Bytes.int2bytes(symmAlgorithm));
			
			byte[] param = out.toByteArray();
			Request request = new Request(SWC_SAF_SM2_ENCODE_ENVELOP_DATA_YS, param);
			NetCommunication net = new NetCommunication();
			Response response = net.socketCommunication(request);
			output = getRespData(response);
		} catch (IOException e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
			throw new CryptoException(e.getMessage(), e);
		}
		return output;
	}
	
	/**
	 * swi专有芯片，p7纯解密
	 * @param decContainerName
	 * @param decKeyUsage
	 * @param derEnvelopedData
	 * @throws CryptoException
	 */
	public static byte[] swi_SM2_DecodeEnvelopedData(byte[] decContainerName, int decKeyUsage, byte[] derEnvelopedData) throws CryptoException
	{
		// Byte-for-byte the same request as saf_SM2_DecodeEnvelopedData; only the _YS command code
		// differs.
		byte[] output=null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			out.write(Bytes.int2bytes(decContainerName.length));
			out.write(decContainerName);
			out.write(Bytes.int2bytes(decKeyUsage));
			out.write(Bytes.int2bytes(derEnvelopedData.length));
			out.write(derEnvelopedData);
			
			byte[] param = out.toByteArray();
			Request request = new Request(SWC_SAF_SM2_DECODE_ENVELOP_DATA_YS, param);
			NetCommunication net = new NetCommunication();
			Response response = net.socketCommunication(request);
			output = getRespData(response);
		} catch (IOException e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
			throw new CryptoException(e.getMessage(), e);
		}
		return output;
	}
	
	/**
	 * PKCS7解密，私钥
	 * @param asymmAlg
	 * @param prikey
	 * @param derP7EnvelopedData
	 * @return
	 * @throws CryptoException
	 */
	public static byte[] saf_Pkcs7_DecodeEnvelopedData_ByKey(int asymmAlg,byte[] prikey,byte[] derP7EnvelopedData) throws CryptoException
	{

		// The private key travels inside the request: algorithm word, key length and key, then the
		// enveloped data. The decrypted content returns through getRespData.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			out.write(Bytes.int2bytes(asymmAlg));
			out.write(Bytes.int2bytes(prikey.length));
			out.write(prikey);
			out.write(Bytes.int2bytes(derP7EnvelopedData.length));
			out.write(derP7EnvelopedData);

		} catch (Exception e) {
			
			 logger.log(Level.SEVERE, e.getMessage(), e);
	         throw new CryptoException(e.getMessage(), e);
		}
		
		byte[] param = out.toByteArray();
        Request request = new Request(SWC_SAF_PKCS7_DECODE_ENVELOP_DATA_BYKEY, param);
        NetCommunication net = new NetCommunication();
		Response response = net.socketCommunication(request);
		int result=response.getErrorCode();
		if (result != 0) {
			throw new CryptoException(response.getErrorInfo());
		}
		
		byte[] output = getRespData(response);
		return output;
	}
	
	/**
	 * 国密芯片，p7解密，并验签 私钥
	 * @param asymmAlg
	 * @param prikey
	 * @param derP7Data
	 * @return
	 * @throws CryptoException
	 */
	public static P7VerifyData saf_Pkcs7_DecodeData_ByKey(int asymmAlg,byte[] prikey,byte[] derP7Data) throws CryptoException
	{
		// Sends the same request layout as saf_Pkcs7_DecodeEnvelopedData_ByKey. The reply is
		// parsed like saf_Pkcs7_DecodeData: plaintext, certificate, hash word, signature length
		// and signature.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			out.write(Bytes.int2bytes(asymmAlg));
			out.write(Bytes.int2bytes(prikey.length));
			out.write(prikey);
			out.write(Bytes.int2bytes(derP7Data.length));
			out.write(derP7Data);

		} catch (Exception e) {
			
			 logger.log(Level.SEVERE, e.getMessage(), e);
	         throw new CryptoException(e.getMessage(), e);
		}
		
	    byte[] param = out.toByteArray();
	    Request request = new Request(SWC_SAF_PKCS7_DECODE_DATA_BYKEY, param);
	    NetCommunication net = new NetCommunication();
	    Response response = net.socketCommunication(request);
	    int result=response.getErrorCode();
	    if (result != 0) {
			throw new CryptoException(response.getErrorInfo());
		}
	    
	    P7VerifyData verifyData = new P7VerifyData();
		verifyData.setResult(0);
		
		
		byte[] data = response.getData();
		int offset=0;
		
		//原文
		int plainLen=ConvertUtil.ByteToInt(getBytes(data,  offset,  4));
		offset+=4;
		verifyData.setPlaintext(getBytes(data,  offset,  plainLen));
		offset+=plainLen;
		
		//证书
		int signedCertLen=ConvertUtil.ByteToInt(getBytes(data,  offset,  4));
		offset+=4;
		verifyData.setSignerCert(getBytes(data,  offset,  signedCertLen));
		offset+=signedCertLen;
		
		//HASH
		int algHash=ConvertUtil.ByteToInt(getBytes(data,  offset,  4));
		verifyData.setAlgHash(algHash);
		offset+=4;
		
		int signDataLen=ConvertUtil.ByteToInt(getBytes(data,  offset,  4));
		offset+=4;
		
		//签名值
		verifyData.setCiphertext(getBytes(data,  offset,  signDataLen));
		
		return verifyData;
		
	}
	
	
	/**
	 * PKCS7解密，证书查找私钥
	 * @param derP7EnvelopedData
	 * @return
	 * @throws CryptoException
	 */
	public static byte[] saf_Pkcs7_DecodeEnvelopedData_ByFindCert(int decKeyUsage,byte[] derP7EnvelopedData) throws CryptoException
	{
		// Only the key-usage word and the enveloped data are sent; no key or container is named in
		// the request.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			out.write(Bytes.int2bytes(decKeyUsage));
			out.write(Bytes.int2bytes(derP7EnvelopedData.length));
			out.write(derP7EnvelopedData);

		} catch (Exception e) {
			
			 logger.log(Level.SEVERE, e.getMessage(), e);
	         throw new CryptoException(e.getMessage(), e);
		}
		
		byte[] param = out.toByteArray();
        Request request = new Request(SWC_SAF_PKCS7_DECODE_ENVELOP_DATA_BYFINDCERT, param);
        NetCommunication net = new NetCommunication();
		Response response = net.socketCommunication(request);
		int result=response.getErrorCode();
		if (result != 0) {
			throw new CryptoException(response.getErrorInfo());
		}
		
		byte[] output = getRespData(response);
		return output;
	}
	

	
	/**
	 * 国密芯片，p7解密，并验签 证书查找私钥
	 * @param decKeyUsage
	 * @param derP7Data
	 * @return
	 * @throws CryptoException
	 */
	public static P7VerifyData saf_Pkcs7_DecodeData_ByFindCert(int decKeyUsage,byte[] derP7Data) throws CryptoException
	{
		
		// Same request as saf_Pkcs7_DecodeEnvelopedData_ByFindCert, with the reply walked in the
		// order plaintext, certificate, hash word, signature.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			out.write(Bytes.int2bytes(decKeyUsage));
			out.write(Bytes.int2bytes(derP7Data.length));
			out.write(derP7Data);

		} catch (Exception e) {
			
			 logger.log(Level.SEVERE, e.getMessage(), e);
	         throw new CryptoException(e.getMessage(), e);
		}
		
	    byte[] param = out.toByteArray();
	    Request request = new Request(SWC_SAF_PKCS7_DECODE_DATA_BYFINDCERT, param);
	    NetCommunication net = new NetCommunication();
	    Response response = net.socketCommunication(request);
	    int result=response.getErrorCode();
	    if (result != 0) {
			throw new CryptoException(response.getErrorInfo());
		}
	    
	    P7VerifyData verifyData = new P7VerifyData();
		verifyData.setResult(0);
		
		
		byte[] data = response.getData();
		int offset=0;
		
		//原文
		int plainLen=ConvertUtil.ByteToInt(getBytes(data,  offset,  4));
		offset+=4;
		verifyData.setPlaintext(getBytes(data,  offset,  plainLen));
		offset+=plainLen;
		
		//证书
		int signedCertLen=ConvertUtil.ByteToInt(getBytes(data,  offset,  4));
		offset+=4;
		verifyData.setSignerCert(getBytes(data,  offset,  signedCertLen));
		offset+=signedCertLen;
		
		//HASH
		int algHash=ConvertUtil.ByteToInt(getBytes(data,  offset,  4));
		verifyData.setAlgHash(algHash);
		offset+=4;
		
		int signDataLen=ConvertUtil.ByteToInt(getBytes(data,  offset,  4));
		offset+=4;
		
		//签名值
		verifyData.setCiphertext(getBytes(data,  offset,  signDataLen));
		
		return verifyData;
		
	}
	
	/**
	 * RSA签名
	 * @param containerName
	 * @param hashAlgorithmID
	 * @param inData
	 * @throws CryptoException
	 */
	public static byte[] saf_RsaSign(byte[] containerName, int hashAlgorithmID, byte[] inData) throws CryptoException
	{
		// Layout is container name, hash algorithm word, then data. It matches rsaSignHashValue
		// except that the data is signed in full rather than as a hash.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			out.write(Bytes.int2bytes(containerName.length));
			out.write(containerName);
			out.write(Bytes.int2bytes(hashAlgorithmID));
			out.write(Bytes.int2bytes(inData.length));
			out.write(inData);

		} catch (Exception e) {
			
			 logger.log(Level.SEVERE, e.getMessage(), e);
	         throw new CryptoException(e.getMessage(), e);
		}
		
		byte[] param = out.toByteArray();
        Request request = new Request(SWC_SAF_RSA_SIGN, param);
        NetCommunication net = new NetCommunication();
		Response response = net.socketCommunication(request);
		int result=response.getErrorCode();
		if (result != 0) {
			throw new CryptoException(response.getErrorInfo());
		}
		
		byte[] output = getRespData(response);
		return output;
	}
	
	/**
	 * RSA验签 （直接用公钥明文验签，不带证书）
	 * @param hashAlgorithmID
	 * @param publicKey
	 * @param inData
	 * @param signedData
	 * @throws CryptoException
	 */
	public static boolean saf_RsaVerifySign(int hashAlgorithmID, byte[] publicKey, byte[] inData, byte[] signedData) throws CryptoException
	{
		// Verifies with a raw public key and no certificate. The order is algorithm word, key,
		// data, then signature, and a non-zero error code throws.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			out.write(Bytes.int2bytes(hashAlgorithmID));
			out.write(Bytes.int2bytes(publicKey.length));
			out.write(publicKey);
			out.write(Bytes.int2bytes(inData.length));
			out.write(inData);
			 out.write(Bytes.int2bytes(signedData.length));
			 out.write(signedData);

		} catch (Exception e) {
			
			 logger.log(Level.SEVERE, e.getMessage(), e);
	         throw new CryptoException(e.getMessage(), e);
		}
		
		byte[] param = out.toByteArray();
        Request request = new Request(SWC_SAF_RSA_VERIFY_SIGN, param);
        NetCommunication net = new NetCommunication();
		Response response = net.socketCommunication(request);
		int result=response.getErrorCode();
		if (result != 0) {
			throw new CryptoException(response.getErrorInfo());
		}
		return true;
	}
	
	/**
	 * RSA证书公钥加密
	 * @param certificate
	 * @param inData
	 * @throws CryptoException
	 */
	public static byte[] saf_RsaPublicKeyEncByCert(byte[] certificate, byte[] inData) throws CryptoException
	{
		// Certificate then data, each length-prefixed. The ciphertext is produced with the
		// certificate's public key and returned through getRespData.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			out.write(Bytes.int2bytes(certificate.length));
			out.write(certificate);
			out.write(Bytes.int2bytes(inData.length));
			out.write(inData);

		} catch (Exception e) {
			
			 logger.log(Level.SEVERE, e.getMessage(), e);
	         throw new CryptoException(e.getMessage(), e);
		}
		
		byte[] param = out.toByteArray();
        Request request = new Request(SWC_SAF_RSA_PUB_KEY_ENC_BY_CERT, param);
        NetCommunication net = new NetCommunication();
		Response response = net.socketCommunication(request);
		int result=response.getErrorCode();
		if (result != 0) {
			throw new CryptoException(response.getErrorInfo());
		}
		
		byte[] output = getRespData(response);
		return output;
	}


    /**
     * 基于证书验证签名
     * 
     * @param hashAlgorithmID
     *            杂凑算法标识
     * @param certificate
     *            DER编码的用户签名证书
     * @param inData
     *            被签名的数据
     * @param signedData
     *            签名值
     * @return boolean 验证通过时返回true
     * @throws CryptoException
     */
    public static boolean saf_VerifySignByCert(int hashAlgorithmID, byte[] certificate, byte[] inData, byte[] signedData)
            throws CryptoException {
        // Field order is algorithm, certificate, data, then signature. The verdict is the error
        // code alone, so the method only ever returns true.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            out.write(Bytes.int2bytes(hashAlgorithmID));
            out.write(Bytes.int2bytes(certificate.length));
            out.write(certificate);
            out.write(Bytes.int2bytes(inData.length));
            out.write(inData);
            out.write(Bytes.int2bytes(signedData.length));
            out.write(signedData);
        } catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
            throw new CryptoException(e.getMessage(), e);
        }
        byte[] param = out.toByteArray();
        Request request = new Request(SWC_SAF_VERIFY_SIGN_BY_CERT, param);
        NetCommunication net = new NetCommunication();
        Response response = net.socketCommunication(request);
        int result = response.getErrorCode();
        if (result != 0) {
            throw new CryptoException(response.getErrorInfo());
        }
        return true;
    }

    /**
     * ECC签名
     * 
     * @param containerName
     *            签名私钥容器名字。
     * @param algorithmID
     *            签名算法标识。
     * @param inData
     *            需要签名的数据
     * @return 签名值
     * @throws CryptoException
     */
    public static byte[] saf_EccSign(byte[] containerName, int algorithmID, byte[] inData) throws CryptoException {
        // Layout matches sm2SignHashValue (container, algorithm word, data). On a non-zero code,
        // this method uses the two-argument CryptoException constructor that also receives the
        // numeric error code.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            out.write(Bytes.int2bytes(containerName.length));
            out.write(containerName);
            out.write(Bytes.int2bytes(algorithmID));
            out.write(Bytes.int2bytes(inData.length));
            out.write(inData);
        } catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
            throw new CryptoException(e.getMessage(), e);
        }
        byte[] param = out.toByteArray();
        Request request = new Request(SWC_SAF_SM2_SIGN, param);
        NetCommunication net = new NetCommunication();
        Response response = net.socketCommunication(request);
        int result = response.getErrorCode();
        if (result != 0) {
            throw new CryptoException(response.getErrorInfo(), result);
        }
        byte[] output = getRespData(response);
        return output;
    }

    /**
     * 基于外部公钥验证签名
     * 
     * @param publicKey
     *            ECC公钥
     * @param algorithmID
     *            签名算法标识。
     * @param inData
     *            被签名的源数据。
     * @param signedData
     *            签名值。
     * @return 验证通过时返回true
     * @throws CryptoException
     */
    public static boolean saf_EccVerifySign(byte[] publicKey, int algorithmID, byte[] inData, byte[] signedData)
            throws CryptoException {
        // The public key comes first, then the algorithm word, data and signature. A non-zero code
        // throws with the error text only.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            out.write(Bytes.int2bytes(publicKey.length));
            out.write(publicKey);
            out.write(Bytes.int2bytes(algorithmID));
            out.write(Bytes.int2bytes(inData.length));
            out.write(inData);
            out.write(Bytes.int2bytes(signedData.length));
            out.write(signedData);
        } catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
            throw new CryptoException(e.getMessage(), e);
        }
        byte[] param = out.toByteArray();
        Request request = new Request(SWC_SAF_SM2_VERIFY_SIGN, param);
        NetCommunication net = new NetCommunication();
        Response response = net.socketCommunication(request);
        int result = response.getErrorCode();
        if (result != 0) {
            throw new CryptoException(response.getErrorInfo());
        }
        return true;
    }

    /**
     * 基于用户签名证书验证签名
     * 
     * @param algorithmID
     *            签名算法标识。
     * @param certificate
     *            DER编码的签名证书。
     * @param inData
     *            被签名的源数据。
     * @param signedData
     *            签名值。
     * @return 验证通过时返回true
     * @throws CryptoException
     */
    public static boolean saf_EccVerifySignByCert(int algorithmID, byte[] certificate, byte[] inData, byte[] signedData)
            throws CryptoException {
        // Like saf_VerifySignByCert, but under the SM2 command. It passes the numeric code to
        // CryptoException, as saf_EccSign does.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            out.write(Bytes.int2bytes(algorithmID));
            out.write(Bytes.int2bytes(certificate.length));
            out.write(certificate);
            out.write(Bytes.int2bytes(inData.length));
            out.write(inData);
            out.write(Bytes.int2bytes(signedData.length));
            out.write(signedData);
        } catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
            throw new CryptoException(e.getMessage(), e);
        }
        byte[] param = out.toByteArray();
        Request request = new Request(SWC_SAF_SM2_VERIFY_SIGN_BY_CERT, param);
        NetCommunication net = new NetCommunication();
        Response response = net.socketCommunication(request);
        int result = response.getErrorCode();
        if (result != 0) {
            throw new CryptoException(response.getErrorInfo(), result);
        }
        return true;
    }

    /**
     * 分离签名
     * 
     * @param signContainerName
     *            签名私钥容器名字。
     * @param signKeyUsage
     *            签名私钥类型。
     * @param signerCertificate
     *            签名证书，可为空。
     * @param digestAlgorithms
     *            签名摘要算法。
     * @param data
     *            原始数据。
     * @return 签名结果
     * @throws CryptoException
     */
    @SuppressWarnings("resource")
    public static byte[] saf_Pkcs7_EncodeSignedData_Detached(
            byte[] signContainerName,
            int signKeyUsage,
            byte[] signerCertificate,
            int digestAlgorithms,
            byte[] data)
            throws CryptoException{
        // Layout: container, key usage, optional certificate (zero length when null or empty),
        // digest algorithm, data. The detached signature returns through getRespData, and the data
        // itself is not part of the result.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            out.write(Bytes.int2bytes(signContainerName.length));
            out.write(signContainerName);
            out.write(Bytes.int2bytes(signKeyUsage));
            if(signerCertificate!=null&&signerCertificate.length!=0){
                out.write(Bytes.int2bytes(signerCertificate.length));
                out.write(signerCertificate);
            }else{
                out.write(Bytes.int2bytes(0));
            }
            out.write(Bytes.int2bytes(digestAlgorithms));
            out.write(Bytes.int2bytes(data.length));
            out.write(data);
        } catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
            throw new CryptoException(e.getMessage(), e);
        }
        byte[] param = out.toByteArray();
        Request request = new Request(SWC_PKCS7_ENCODE_SIGN_DATA_DETACHED, param);
        NetCommunication net = new NetCommunication();
        Response response = net.socketCommunication(request);
        byte[] output = getRespData(response);
        return output;
    }

    /**
     * 验证/提取分离签名
     * 
     * @param derP7SignedData
     *            der编码的P7分离签名。
     * @param indata
     *            原始数据。
     * @return 验证结果
     * @throws CryptoException
     */
    @SuppressWarnings("resource")
    public static P7VerifyData saf_Pkcs7_DecodeSignedData_Detached(
            byte[] derP7SignedData,byte[] indata)
            throws CryptoException{
        // Both the detached signature and the original data must be sent, because the signature
        // does not contain the data. The reply is read as certificate, hash word, then signature
        // value; there is no plaintext field, so none is set.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            out.write(Bytes.int2bytes(derP7SignedData.length));
            out.write(derP7SignedData);
            out.write(Bytes.int2bytes(indata.length));
            out.write(indata);
        } catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
            throw new CryptoException(e.getMessage(), e);
        }
        byte[] param = out.toByteArray();
        Request request = new Request(SWC_PKCS7_DECODE_SIGN_DATA_DETACHED, param);
        NetCommunication net = new NetCommunication();
        Response response = net.socketCommunication(request);
        int result = response.getErrorCode();
        if (result != 0) {
            throw new CryptoException(response.getErrorInfo());
        }
        P7VerifyData verifyData = new P7VerifyData();
        verifyData.setResult(0);
        byte[] data = response.getData();
        int offset = 0;
        int signedCertLen = ConvertUtil.ByteToInt(getBytes(data, offset, 4));
        offset = offset + 4;
        verifyData.setSignerCert(getBytes(data, offset, signedCertLen));
        offset = offset + signedCertLen;
        int algHash = ConvertUtil.ByteToInt(getBytes(data, offset, 4));
        verifyData.setAlgHash(algHash);
        offset = offset + 4;
        int signedValueLen = ConvertUtil.ByteToInt(getBytes(data, offset, 4));
        offset = offset + 4;
        verifyData.setCiphertext(getBytes(data, offset, signedValueLen));
        return verifyData;
    }

    /**
     * P7格式的分离式签名编码（国密）
     * 
     * @param signContainerName
     *            签名私钥容器名字
     * @param signKeyUsage
     *            签名私钥类型
     * @param signerCertificate
     *            签名证书，可为空
     * @param digestAlgorithms
     *            杂凑算法
     * @param data
     *            原文
     * @return signedData
     */

    public static byte[] saf_SM2_EncodeSignedData_Detached(
            byte[] signContainerName,
            int signKeyUsage,
            byte[] signerCertificate,
            int digestAlgorithms,
            byte[] data)
            throws CryptoException{
        // Same layout as saf_Pkcs7_EncodeSignedData_Detached, sent under the SM2 detached-sign
        // command.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            out.write(Bytes.int2bytes(signContainerName.length));
            out.write(signContainerName);
            out.write(Bytes.int2bytes(signKeyUsage));
            if(signerCertificate!=null&&signerCertificate.length!=0){
                out.write(Bytes.int2bytes(signerCertificate.length));
                out.write(signerCertificate);
            }else{
                out.write(Bytes.int2bytes(0));
            }
            out.write(Bytes.int2bytes(digestAlgorithms));
            out.write(Bytes.int2bytes(data.length));
            out.write(data);
        } catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
            throw new CryptoException(e.getMessage(), e);
        }
        byte[] param = out.toByteArray();
        Request request = new Request(SWC_SM2_ENCODE_SIGN_DATA_DETACHED, param);
        NetCommunication net = new NetCommunication();
        Response response = net.socketCommunication(request);
        byte[] output = getRespData(response);
        return output;

    }

    /**
     * 验证/提取分离签名（国密）
     * 
     * @param derSignedData
     *            签名
     * @param indata
     *            原始数据
     * @return result
     */
    public static P7VerifyData saf_SM2_DecodeSignedData_Detached(
            byte[] derSignedData,byte[] indata)
            throws CryptoException{
        // Same request layout and reply parsing as saf_Pkcs7_DecodeSignedData_Detached, sent under
        // the SM2 command.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            out.write(Bytes.int2bytes(derSignedData.length));
            out.write(derSignedData);
            out.write(Bytes.int2bytes(indata.length));
            out.write(indata);
        } catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
            throw new CryptoException(e.getMessage(), e);
        }
        byte[] param = out.toByteArray();
        Request request = new Request(SWC_SM2_DECODE_SIGN_DATA_DETACHED, param);
        NetCommunication net = new NetCommunication();
        Response response = net.socketCommunication(request);
        int result = response.getErrorCode();
        if (result != 0) {
            throw new CryptoException(response.getErrorInfo());
        }
        P7VerifyData verifyData = new P7VerifyData();
        verifyData.setResult(0);
        byte[] data = response.getData();
        int offset = 0;
        int signedCertLen = ConvertUtil.ByteToInt(getBytes(data, offset, 4));
        offset = offset + 4;
        verifyData.setSignerCert(getBytes(data, offset, signedCertLen));
        offset = offset + signedCertLen;
        int algHash = ConvertUtil.ByteToInt(getBytes(data, offset, 4));
        verifyData.setAlgHash(algHash);
        offset = offset + 4;
        int signedValueLen = ConvertUtil.ByteToInt(getBytes(data, offset, 4));
        offset = offset + 4;
        verifyData.setCiphertext(getBytes(data, offset, signedValueLen));
        return verifyData;

    }

    /**
     * P7格式的分离式签名编码(指定Hash值)
     * 
     * @param signContainerName
     *            签名私钥容器名字
     * @param signKeyUsage
     *            签名私钥类型
     * @param signerCertificate
     *            签名证书，可为空
     * @param digestAlgorithms
     *            杂凑算法
     * @param data
     *            Hash值
     * @return signedData
     */
    public static byte[] saf_Pkcs7_EncodeSignedData_Detached_Hash(
            byte[] signContainerName,
            int signKeyUsage,
            byte[] signerCertificate,
            int digestAlgorithms,
            byte[] data)
            throws CryptoException{
        // Same layout as saf_Pkcs7_EncodeSignedData_Detached, but data is the precomputed hash.
        // Its length must therefore match the output size of digestAlgorithms.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            out.write(Bytes.int2bytes(signContainerName.length));
            out.write(signContainerName);
            out.write(Bytes.int2bytes(signKeyUsage));
            if(signerCertificate!=null&&signerCertificate.length!=0){
                out.write(Bytes.int2bytes(signerCertificate.length));
                out.write(signerCertificate);
            }else{
                out.write(Bytes.int2bytes(0));
            }
            out.write(Bytes.int2bytes(digestAlgorithms));
            out.write(Bytes.int2bytes(data.length));
            out.write(data);
        } catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
            throw new CryptoException(e.getMessage(), e);
        }
        byte[] param = out.toByteArray();
        Request request = new Request(SWC_ENCODE_SIGNEDDATA_DIGEST, param);
        NetCommunication net = new NetCommunication();
        Response response = net.socketCommunication(request);
        byte[] output = getRespData(response);
        return output;
    }

    /**
     * 验证/提取P7分离签名(指定Hash值)
     * 
     * @param derP7SignedData
     *            签名
     * @param indata
     *            Hash值
     * @return result
     */
    public static P7VerifyData saf_Pkcs7_DecodeSignedData_Detached_Hash(
            byte[] derP7SignedData,byte[] indata)
            throws CryptoException{
        // The indata argument is the hash of the original data, not the data itself. The reply is
        // parsed as certificate, hash word, then signature value.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            out.write(Bytes.int2bytes(derP7SignedData.length));
            out.write(derP7SignedData);
            out.write(Bytes.int2bytes(indata.length));
            out.write(indata);
        } catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
            throw new CryptoException(e.getMessage(), e);
        }
        byte[] param = out.toByteArray();
        Request request = new Request(SWC_DECODE_SIGNEDDATA_DIGEST, param);
        NetCommunication net = new NetCommunication();
        Response response = net.socketCommunication(request);
        int result = response.getErrorCode();
        if (result != 0) {
            throw new CryptoException(response.getErrorInfo());
        }
        P7VerifyData verifyData = new P7VerifyData();
        verifyData.setResult(0);
        byte[] data = response.getData();
        int offset = 0;
        int signedCertLen = ConvertUtil.ByteToInt(getBytes(data, offset, 4));
        offset = offset + 4;
        verifyData.setSignerCert(getBytes(data, offset, signedCertLen));
        offset = offset + signedCertLen;
        int algHash = ConvertUtil.ByteToInt(getBytes(data, offset, 4));
        verifyData.setAlgHash(algHash);
        offset = offset + 4;
        int signedValueLen = ConvertUtil.ByteToInt(getBytes(data, offset, 4));
        offset = offset + 4;
        verifyData.setCiphertext(getBytes(data, offset, signedValueLen));
        return verifyData;
    }

    /**
     * 产生SM2非对称密钥对。
     * 
     * @param signContainerName
     *            签名私钥容器名字
     * @param KeyBits
     *            密钥模长
     * @param signKeyUsage
     *            私钥类型
     * @param uiExportFlag
     *            导出标识
     * @return result
     * @throws CryptoException
     */
    @SuppressWarnings("resource")
    public static boolean saf_GenSm2KeyPair(
            byte[] signContainerName,
            int KeyBits,
            int signKeyUsage,
            int uiExportFlag)
            throws CryptoException{
        // Container name, key bits, key usage and export flag, each as one word after the name.
        // The reply is not read and true is returned.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            out.write(Bytes.int2bytes(signContainerName.length));
            out.write(signContainerName);
            out.write(Bytes.int2bytes(KeyBits));
            out.write(Bytes.int2bytes(signKeyUsage));
            out.write(Bytes.int2bytes(uiExportFlag));
        } catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
            throw new CryptoException(e.getMessage(), e);
        }
        byte[] param = out.toByteArray();
        Request request = new Request(SWC_SAF_GEN_SM2_KEY_PAIR, param);
        NetCommunication net = new NetCommunication();
        net.socketCommunication(request);
        return true;
    }
    

    /**
     * 产生RSA非对称密钥对。
     * 
     * @param signContainerName
     *            签名私钥容器名字
     * @param KeyBits
     *            密钥模长
     * @param signKeyUsage
     *            私钥类型
     * @param uiExportFlag
     *            导出标识
     * @return result
     * @throws CryptoException
     */
    @SuppressWarnings("resource")
    public static boolean saf_GenRsaKeyPair(
            byte[] signContainerName,
            int KeyBits,
            int signKeyUsage,
            int uiExportFlag)
            throws CryptoException{
        // Same layout as saf_GenSm2KeyPair, sent under the RSA key-pair command.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            out.write(Bytes.int2bytes(signContainerName.length));
            out.write(signContainerName);
            out.write(Bytes.int2bytes(KeyBits));
            out.write(Bytes.int2bytes(signKeyUsage));
            out.write(Bytes.int2bytes(uiExportFlag));
        } catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
            throw new CryptoException(e.getMessage(), e);
        }
        byte[] param = out.toByteArray();
        Request request = new Request(SWC_SAF_GEN_RSA_KEY_PAIR, param);
        NetCommunication net = new NetCommunication();
        net.socketCommunication(request);
        return true;
    }
    
   /**
    * 添加CA证书
    * @param cert
    * @return result
    * @throws CryptoException
    */
   @SuppressWarnings("resource")
   public static boolean saf_AddCaCertificate(byte[] cert)throws CryptoException{
     // Adds one length-prefixed CA certificate. The reply is not read and true is returned.
     ByteArrayOutputStream out = new ByteArrayOutputStream();
     try {
           out.write(Bytes.int2bytes(cert.length));
           out.write(cert);
         } catch (Exception e) {
           logger.log(Level.SEVERE, e.getMessage(), e);
           throw new CryptoException(e.getMessage(), e);
       }
     byte[] param = out.toByteArray();
     Request request = new Request(SWC_SAF_ADD_CA_CERT, param);
     NetCommunication net = new NetCommunication();
     net.socketCommunication(request);
     return true;
   }
   
   /**
    * 获取CA证书个数
    * @return CA证书个数
    * @throws CryptoException
    */
   public static int saf_GetCaCertificateCount()throws CryptoException{
     // Sends a null parameter block and takes the count from the first word of the raw reply data.
     Request request = new Request(SWC_SAF_GET_CA_CERT_COUNT, null);
     NetCommunication net = new NetCommunication();
     Response response = net.socketCommunication(request);
     byte[] data = response.getData();
     int offset = 0;
     int crtCount = ConvertUtil.ByteToInt(getBytes(data, offset, 4));
     return crtCount;
   }
   
   /**
    * 获取CA证书
    * @param Index
    * @return CA证书
    * @throws CryptoException
    */
   @SuppressWarnings("resource")
   public static byte[] saf_GetCaCertificate(int Index)throws CryptoException{
     // Pairs with saf_GetCaCertificateCount for enumeration. The certificate bytes come back
     // through getRespData.
     ByteArrayOutputStream out = new ByteArrayOutputStream();
     try {
         out.write(Bytes.int2bytes(Index));  
     } catch (Exception e) {
         logger.log(Level.SEVERE, e.getMessage(), e);
         throw new CryptoException(e.getMessage(), e);
     }
     byte[] param = out.toByteArray();
     Request request = new Request(SWC_SAF_GET_CA_CERT, param);
     NetCommunication net = new NetCommunication();
     Response response = net.socketCommunication(request);
     byte[] output = getRespData(response);
     return output;
   }
   
   /**
    * 删除CA证书
    * @param Index
    * @return result
    * @throws CryptoException
    */
   @SuppressWarnings("resource")
    public static boolean saf_RemoveCaCertificate(int Index)throws CryptoException{
       // Removes by index. Later indices may shift after a removal, so refresh the count before
       // removing more.
       ByteArrayOutputStream out = new ByteArrayOutputStream();
       try {
           out.write(Bytes.int2bytes(Index));  
       } catch (Exception e) {
           logger.log(Level.SEVERE, e.getMessage(), e);
           throw new CryptoException(e.getMessage(), e);
       }
       byte[] param = out.toByteArray();
       Request request = new Request(SWC_SAF_REMOVE_CA_CERT, param);
       NetCommunication net = new NetCommunication();
       net.socketCommunication(request);
       return true;
   }
   
   /**
    * 添加CRL
    * @param crl
    * @return result
    * @throws CryptoException
    */
   @SuppressWarnings("resource")
    public static boolean saf_AddCrl(byte[] crl)throws CryptoException{
       // Adds one length-prefixed CRL. The reply is not read and true is returned.
       ByteArrayOutputStream out = new ByteArrayOutputStream();
       try {
           out.write(Bytes.int2bytes(crl.length));
           out.write(crl);
       } catch (Exception e) {
           logger.log(Level.SEVERE, e.getMessage(), e);
           throw new CryptoException(e.getMessage(), e);
       }
       byte[] param = out.toByteArray();
       Request request = new Request(SWC_SAF_ADD_CRL, param);
       NetCommunication net = new NetCommunication();
       net.socketCommunication(request);
       return true;
   }
   
   /**
    * 获取证书解析信息 
    * @param Certificate
    * @param InfoType
    * @return 证书信息
    * @throws CryptoException
    */
   @SuppressWarnings("resource")
    public static byte[] saf_GetCertificateInfo(byte[] Certificate, int InfoType)throws CryptoException{
       // Certificate first, then the info type word. The raw info bytes are returned without
       // decoding, unlike getCertInfo.
       ByteArrayOutputStream out = new ByteArrayOutputStream();
       try{
           out.write(Bytes.int2bytes(Certificate.length));
           out.write(Certificate);
           out.write(Bytes.int2bytes(InfoType));
       } catch (Exception e){
           logger.log(Level.SEVERE, e.getMessage(), e);
           throw new CryptoException(e.getMessage(), e);
       }
       byte[] param = out.toByteArray();
       Request request = new Request(SWC_SAF_GET_CERT_INFO, param);
       NetCommunication net = new NetCommunication();
       Response response = net.socketCommunication(request);
       byte[] output = getRespData(response);
       return output;
    }
   
   /**
    * 获取证书扩展域信息对外接口
    * @param derCert
    * @param infoType
    * @param priOid
    * @return 扩展域信息
    * @throws CryptoException
    */
   @SuppressWarnings("resource")
    public static byte[] saf_GetExtTypeInfo(byte[] derCert, int infoType, byte[] priOid)throws CryptoException{
       
       // When priOid is null or empty, its length word is omitted entirely rather than sent as
       // zero. The request then ends after infoType, so the server must tell the two shapes apart
       // by size.
       ByteArrayOutputStream out = new ByteArrayOutputStream();
       try {
            out.write(Bytes.int2bytes(derCert.length));
            out.write(derCert); 
            out.write(Bytes.int2bytes(infoType)); 
            if(priOid!= null && priOid.length != 0) { 
                out.write(Bytes.int2bytes(priOid.length)); 
                out.write(priOid); 
            }
        } catch (IOException e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
            throw new CryptoException(e.getMessage(), e);
        } 
       byte[] param = out.toByteArray();
       Request request = new Request(SWC_SAF_GET_CERT_EXT_TYPE_INFO, param);
       NetCommunication net = new NetCommunication();
       Response response = net.socketCommunication(request);
       byte[] output = getRespData(response);
       return output;
    }
   
   /**
    * 获取证书的吊销时间对外接口
    * @param certificate
    * @return 吊销时间
    * @throws CryptoException
    * @throws SVSException 
    */
   @SuppressWarnings("resource")
    public static String saf_GetCertificateRevocationTime(byte[] certificate)throws CryptoException, SVSException{
       // The revocation time comes back as bytes through getRespData and is decoded with
       // ByteUtil's charset. SVSException from that decoding passes to the caller.
       ByteArrayOutputStream out = new ByteArrayOutputStream();
       try {
            out.write(Bytes.int2bytes(certificate.length));
            out.write(certificate);
        } catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
            throw new CryptoException(e.getMessage(), e);
        }
       byte[] param = out.toByteArray();
       Request request = new Request(SWC_GET_CERT_REVOCATIONTIME_FJCA, param);
       NetCommunication net = new NetCommunication();
       Response response = net.socketCommunication(request);
       byte[] output = getRespData(response);
       return ByteUtil.getStringByCharset(output);
    }
   
   /**
    * 获取用户证书状态列表
    * @return 用户证书状态列表
    * @throws CryptoException
    */
    public static ArrayList<UserCert> getCertStatus()throws CryptoException{
        // The reply holds a count word and then, per certificate, a status word, a key-type word,
        // and a length-prefixed container name. Example: with one entry whose name is 5 bytes, the
        // count is at 0, the status at 4, the type at 8, the name length at 12 and the name at
        // 16..20.
        ArrayList<UserCert> status = new ArrayList<UserCert>();
        Request request = new Request(SWC_GET_USER_CERT_STATUS_EX, null);
        NetCommunication net = new NetCommunication();
        Response response = net.socketCommunication(request);
        byte[] output = response.getData();
        int offset = 0;
        int certCount = ConvertUtil.ByteToInt(getBytes(output, offset, 4));
        offset = offset + 4;
        
        for(int j = 0; j < certCount; j++)
        {
            UserCert userCert = new UserCert();
            int certStatus = ConvertUtil.ByteToInt(getBytes(output, offset, 4));
            offset = offset + 4;
            userCert.setStatus(certStatus);
            int certType = ConvertUtil.ByteToInt(getBytes(output, offset, 4));
            offset = offset + 4;
            int keyUsage = transKeyType2KeyUsage(certType);
            userCert.setKeyUsage(keyUsage);
            int containerNameLen = ConvertUtil.ByteToInt(getBytes(output, offset, 4));
            offset = offset + 4;
            String containerName = null;
            try {
                // A charset failure is only logged, and the entry is still added with a null
                // container name. The offset advance after it keeps later entries aligned.
                containerName = ByteUtil.getStringByCharset(getBytes(output, offset, containerNameLen));
            } catch (SVSException e) {
                logger.log(Level.SEVERE, e.getMessage(), e);
            }
            userCert.setContainerName(containerName);
            offset = offset + containerNameLen;
            status.add(userCert);
        }
        return status;
    }
   
    /**
     * 按状态获取用户证书列表
     * 
     * @param certStatus
     * @return 用户证书列表
     * @throws CryptoException
     * @throws SVSException 
     */
    @SuppressWarnings("resource")
    public static ArrayList<UserCert> getCertByStatus(UserCertStatus certStatus) throws CryptoException, SVSException {
        // One request is sent per index in certStatus.getIndexs(). Each sends the key type and
        // that index and reads a length-prefixed container name followed by a length-prefixed
        // certificate. An empty index list sends nothing and returns an empty list.
        ByteArrayOutputStream out = null;
        byte[] param = null;
        byte[] output = null;
        ArrayList<UserCert> userCerts = new ArrayList<UserCert>();
        for (int i = 0; i < certStatus.getIndexs().size(); i++) {
            out = new ByteArrayOutputStream();
            try {
                out.write(Bytes.int2bytes(certStatus.getKeyType()));
                out.write(Bytes.int2bytes(certStatus.getIndexs().get(i)));
            } catch (Exception e) {
                logger.log(Level.SEVERE, e.getMessage(), e);
                throw new CryptoException(e.getMessage(), e);
            }
            param = out.toByteArray();
            Request request = new Request(SWC_SAF_ENUM_CERTS, param);
            NetCommunication net = new NetCommunication();
            Response response = net.socketCommunication(request);
            output = response.getData();
            UserCert cert = new UserCert();
            int offset = 0;
            int conLen = ConvertUtil.ByteToInt(getBytes(output, offset, 4));
            offset = offset + 4;
            cert.setContainerName(ByteUtil.getStringByCharset(getBytes(output, offset, conLen)));
            offset = offset + conLen;
            int CertLen = ConvertUtil.ByteToInt(getBytes(output, offset, 4));
            offset = offset + 4;
            cert.setCertificate(getBytes(output, offset, CertLen));
            // map the requested key type to the certificate's key usage
            switch (certStatus.getKeyType()) {
            case GlobalData.KEY_TYPE_RSA_SIGN:
                cert.setKeyUsage(GlobalData.RSA_USAGE_SIGN);
                break;
            case GlobalData.KEY_TYPE_RSA_ENC:
                cert.setKeyUsage(GlobalData.RSA_USAGE_ENC);
                break;
            case GlobalData.KEY_TYPE_SM2_SIGN:
                cert.setKeyUsage(GlobalData.SGD_SM2_1);
                break;
            case GlobalData.KEY_TYPE_SM2_ENC:
                cert.setKeyUsage(GlobalData.SGD_SM2_3);
                break;
            default:
                break;
            }
            
            userCerts.add(cert);
        }
        return userCerts;
    }

    /**
     * 原始数据签名
     *
     * @param indata 待签名数据指针
     * @param dn     待签名对象标识符
     * @return 数字签名值BASE64编码字符串
     * @throws CryptoException
     */
    public static String rawSign(byte[] indata, byte[] dn)
            throws CryptoException, SVSException {
        // Data then DN, each length-prefixed. Error text and numeric code are joined as
        // "text[code]" in the exception message, the convention used by this method and those
        // after it.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            out.write(Bytes.int2bytes(indata.length));
            out.write(indata);
            out.write(Bytes.int2bytes(dn.length));
            out.write(dn);
        } catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
            throw new CryptoException(e.getMessage(), e);
        }

        NetCommunication net = new NetCommunication();
        byte[] param = out.toByteArray();
        Request request = new Request(SWC_RAW_SIGN_CHBANK, param);
        Response response = net.socketCommunication(request);
        if(response.getErrorCode() != 0) {
            throw new CryptoException(response.getErrorInfo() + "["
                    + response.getErrorCode() + "]");
        }

        byte[] output = response.getData();
        // The length word only needs to be positive; the signature taken is every byte after the
        // first four, Base64-encoded. Example: 132 bytes of data give a 128-byte signature and 172
        // Base64 characters.
        int signLen = ConvertUtil.ByteToInt(getBytes(output, 0, 4));
        if (signLen <= 0)
            throw new CryptoException("签名值为空");
        String res = ByteUtil.getStringByCharset(Base64.encode(getBytes(output, 4,
                output.length - 4)));
        if (res == null || res.equals(""))
            throw new CryptoException("签名值为空");
        return res;
    }

    /**
     * 原始数据签名验证
     *
     * @param indata  待验证数据指针
     * @param bondMsg 原始待签名数据
     * @param dn      待签名对象标识符
     * @return 验证结果
     * @throws CryptoException
     */
    public static Integer rawVerify(byte[] indata, byte[] bondMsg, byte[] dn)
            throws CryptoException {

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            out.write(Bytes.int2bytes(indata.length));
            out.write(indata);
            out.write(Bytes.int2bytes(dn.length));
            out.write(dn);
            out.write(Bytes.int2bytes(bondMsg.length));
            out.write(bondMsg);
            // A constant word 1 closes the request, after data, DN and original message. The
            // result is the first word of the reply data, returned as an Integer.
            out.write(Bytes.int2bytes(1));
        } catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
            throw new CryptoException(e.getMessage(), e);
        }

        NetCommunication net = new NetCommunication();
        byte[] param = out.toByteArray();
        Request request = new Request(SWC_RAW_VERIFY_CHBANK, param);
        Response response = net.socketCommunication(request);
        if(response.getErrorCode() != 0) {
            throw new CryptoException(response.getErrorInfo() + "["
                    + response.getErrorCode() + "]");
        }
        byte[] output = response.getData();
        int res = ConvertUtil.ByteToInt(Bytes.subbytes(output, 0, 4));
        return res;
    }

    /**
     * 数字信封加密
     *
     * @param indata    待加密数据
     * @param dn        加密对象证书标识符
     * @param symmAlgId 对称加密算法
     * @return 数字信封数据
     * @throws CryptoException
     */
    public static byte[] encryptEnvelop(byte[] indata,byte[] dn,int symmAlgId)
            throws CryptoException {
        // Data, DN, then the symmetric algorithm word. The reply's first word is the envelope
        // length. A length of 0 or less returns null; otherwise bytes 4 to 4+len-1 are returned,
        // for example output[4..1203] for a length of 1200.
        int len = 0;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            out.write(Bytes.int2bytes(indata.length));
            out.write(indata);
            out.write(Bytes.int2bytes(dn.length));
            out.write(dn);
            out.write(Bytes.int2bytes(symmAlgId));
        } catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
            throw new CryptoException(e.getMessage(), e);
        }
        byte[]param = out.toByteArray();
        Request request = new Request(SWC_ENCODE_ENVELOP_P7, param);
        NetCommunication net = new NetCommunication();

        Response response = net.socketCommunication(request);
        byte[] output = response.getData();
        len = ConvertUtil.ByteToInt(Bytes.subbytes(output, 0, 4));

        if (len > 0)
            return Bytes.subbytes(output, 4, len);
        else
            return null;
    }

    /**
     * 数字信封编码；根据国密标准将签名结果和加密密钥经对称算法加密合并成信封数据；
     *
     * @param indata    待签名数据
     * @param signdn		签名服务器证书Subject
     * @param encdn		加密对象证书Subject
     * @param digestAlgId	摘要算法
     * @param symmAlgId    对称加密算法
     * @return 数字信封编码后的数据
     * @throws CryptoException
     */
    public static byte[] encodeSignedEnvelop(byte[] indata, byte[] signdn,byte[] encdn,int digestAlgId,int symmAlgId)
            throws CryptoException {
        // Data, signer DN, recipient DN, then the digest and symmetric algorithm words. The reply
        // uses the same length-then-bytes rule as encryptEnvelop, so null means a length of 0 or
        // less.
        int len = 0;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            out.write(Bytes.int2bytes(indata.length));
            out.write(indata);
            out.write(Bytes.int2bytes(signdn.length));
            out.write(signdn);
            out.write(Bytes.int2bytes(encdn.length));
            out.write(encdn);
            out.write(Bytes.int2bytes(digestAlgId));
            out.write(Bytes.int2bytes(symmAlgId));
        } catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
            throw new CryptoException(e.getMessage(), e);
        }

        NetCommunication net = new NetCommunication();
        byte[] param = out.toByteArray();
        Request request = new Request(SWC_ENCODE_SIGNEDENVELOP_P7, param);
        Response response = net.socketCommunication(request);
        if(response.getErrorCode() != 0) {
            throw new CryptoException(response.getErrorInfo() + "["
                    + response.getErrorCode() + "]");
        }

        byte[] output = response.getData();
        len = ConvertUtil.ByteToInt(Bytes.subbytes(output, 0, 4));
        if (len > 0)
            return Bytes.subbytes(output, 4, len);
        else
            return null;
    }

    /**
     * 原始数据分离签名
     *
     * @param indata 待签名数据指针
     * @param dn     待签名对象标识符
     * @return 数字信封签名数据
     * @throws CryptoException
     */
    public static byte[] detachedSign(byte[] indata, byte[] dn)
            throws CryptoException {
        // Data and DN only. The reply is read like encryptEnvelop's, so a non-positive length
        // returns null rather than throwing.
        int len = 0;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            out.write(Bytes.int2bytes(indata.length));
            out.write(indata);
            out.write(Bytes.int2bytes(dn.length));
            out.write(dn);
        } catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
            throw new CryptoException(e.getMessage(), e);
        }

        NetCommunication net = new NetCommunication();
        byte[] param = out.toByteArray();
        Request request = new Request(SWC_DETACHED_SIGN_CHBANK, param);
        Response response = net.socketCommunication(request);
        if(response.getErrorCode() != 0) {
            throw new CryptoException(response.getErrorInfo() + "["
                    + response.getErrorCode() + "]");
        }

        byte[] output = response.getData();
        len = ConvertUtil.ByteToInt(Bytes.subbytes(output, 0, 4));
        if (len > 0)
            return Bytes.subbytes(output, 4, len);
        else
            return null;
    }

    /**
     * 数字信封解密
     *
     * @param indata 数字信封数据
     * @return 解密后明文和加密证书信息
     * @throws CryptoException
     */
    public static P7VerifyData decryptEnvelop(byte[] indata)
            throws CryptoException {
        // The request is the envelope plus a trailing word 1 from ConvertUtil.IntToByte. The reply
        // begins with a result word that is only printed. Then come length-prefixed plaintext,
        // issuer, serial, subject, start time, end time, sign-result and certificate DER.
        X509Certificate usercert = null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GenericCertificate cert = new GenericCertificate();
        P7VerifyData P7verify = new P7VerifyData();
        try {
            out.write(Bytes.int2bytes(indata.length));
            out.write(indata);
            out.write(ConvertUtil.IntToByte(1));
        } catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
            throw new CryptoException(e.getMessage(), e);
        }

        byte[] param = out.toByteArray();
        Request request = new Request(SWC_DECODE_ENVELOP_P7, param);
        NetCommunication net = new NetCommunication();
        Response response = net.socketCommunication(request);
        byte[] output = response.getData();
        int res = ConvertUtil.ByteToInt(Bytes.subbytes(output, 0, 4));
        System.out.println("解密结果res:" + res);
        int off = 4;
        int plainLen = ConvertUtil.ByteToInt(Bytes.subbytes(output, off, 4));
        off += 4;
        byte[] plain = Bytes.subbytes(output, off, plainLen);
        off += plainLen;
        int issuerLen = ConvertUtil.ByteToInt(Bytes.subbytes(output, off, 4));
        off += 4;
        String issuer_subject = ConvertUtil.ByteToString(Bytes.subbytes(output, off,
                issuerLen));
        off += issuerLen;
        int ser_numberLen = ConvertUtil.ByteToInt(Bytes.subbytes(output, off, 4));
        off += 4;
        String ser_number = ConvertUtil.ByteToString(Bytes.subbytes(output, off,
                ser_numberLen));
        off += ser_numberLen;
        int subjectLen = ConvertUtil.ByteToInt(Bytes.subbytes(output, off, 4));
        off += 4;
        String subject = ConvertUtil.ByteToString(Bytes.subbytes(output, off,
                subjectLen));
        off += subjectLen;
        System.out.println("证书DN:" + subject);
        int startLen = ConvertUtil.ByteToInt(Bytes.subbytes(output, off, 4));
        off += 4;
        String start_time = ConvertUtil.ByteToString(Bytes.subbytes(output, off,
                startLen));
        off += startLen;
        int endLen = ConvertUtil.ByteToInt(Bytes.subbytes(output, off, 4));
        off += 4;
        String end_time = ConvertUtil.ByteToString(Bytes.subbytes(output, off, endLen));
        off += endLen;
        int signresultLen = ConvertUtil.ByteToInt(Bytes.subbytes(output,off,4));
        off += 4;
        // The sign-result field is decoded and dropped; reading it only moves off past it so the
        // certificate length that follows is found.
        ConvertUtil.ByteToString(Bytes.subbytes(output, off, signresultLen));
        off += signresultLen;
        int certdatalen = ConvertUtil.ByteToInt(Bytes.subbytes(output, off, 4));
        off += 4;
        byte[] certData = Bytes.subbytes(output, off, certdatalen);
        System.out.println("证书数据长度:" + certdatalen);
        PrintUtil.printWithHex(certData);
        // The certificate DER is parsed with the standard X.509 CertificateFactory. On failure the
        // stack trace is printed and the certificate stays null, while the text fields are still
        // set on the result.
        try {
            usercert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(certData));
        } catch (CertificateException e) {
            e.printStackTrace();
        }
        if (cert == null)
            System.out.println("解析证书失败");
        cert.setCert(usercert);
        cert.setSubject(subject);
        cert.setIssuer_subject(issuer_subject);
        cert.setStart_time(start_time);
        cert.setEnd_time(end_time);
        cert.setSer_number(ser_number);
        P7verify.setEncCertInfo(cert);
        P7verify.setPlaintext(plain);
        return P7verify;
    }

    /**
     * 数字信封解码；解析数字信封信息，相当于数字信封加密的逆过程；
     *
     * @param indata 数字信封数据
     * @return 数字信封解码后明文和签名、加密证书信息
     * @throws CryptoException
     */
    public static P7VerifyData decodeSignedEnvelop(byte[] indata)
            throws CryptoException {
        // Same request as decryptEnvelop under the signed-envelope command. The reply carries two
        // certificate-info blocks with identical layout: the signer's first, then the recipient's,
        // after the leading result word and plaintext.
        X509Certificate usercert = null;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GenericCertificate cert = new GenericCertificate();
        P7VerifyData P7verify = new P7VerifyData();
        try {
            out.write(Bytes.int2bytes(indata.length));
            out.write(indata);
            out.write(ConvertUtil.IntToByte(1));
        } catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
            throw new CryptoException(e.getMessage(), e);
        }

        NetCommunication net = new NetCommunication();
        byte[] param = out.toByteArray();
        Request request = new Request(SWC_DECODE_SIGNEDENVELOP_P7, param);
        Response response = net.socketCommunication(request);
        if(response.getErrorCode() != 0) {
            throw new CryptoException(response.getErrorInfo() + "["
                    + response.getErrorCode() + "]");
        }
        byte[] output = response.getData();
        int res = ConvertUtil.ByteToInt(Bytes.subbytes(output, 0, 4));
        System.out.println("解密结果res:" + res);
        int off = 4;
        int plainLen = ConvertUtil.ByteToInt(Bytes.subbytes(output, off, 4));
        off += 4;
        byte[] plain = Bytes.subbytes(output, off, plainLen);
        off += plainLen;
        int issuerLen = ConvertUtil.ByteToInt(Bytes.subbytes(output, off, 4));
        off += 4;
        String issuer_subject = ConvertUtil.ByteToString(Bytes.subbytes(output, off,
                issuerLen));
        off += issuerLen;

        int ser_numberLen = ConvertUtil.ByteToInt(Bytes.subbytes(output, off, 4));

        off += 4;
        String ser_number = ConvertUtil.ByteToString(Bytes.subbytes(output, off,
                ser_numberLen));
        off += ser_numberLen;

        int subjectLen = ConvertUtil.ByteToInt(Bytes.subbytes(output, off, 4));
        off += 4;
        String subject = ConvertUtil.ByteToString(Bytes.subbytes(output, off,
                subjectLen));
        off += subjectLen;

        int startLen = ConvertUtil.ByteToInt(Bytes.subbytes(output, off, 4));
        off += 4;
        String start_time = ConvertUtil.ByteToString(Bytes.subbytes(output, off,
                startLen));
        off += startLen;

        int endLen = ConvertUtil.ByteToInt(Bytes.subbytes(output, off, 4));
        off += 4;
        String end_time = ConvertUtil.ByteToString(Bytes.subbytes(output, off, endLen));
        off += endLen;

        int signresultLen = ConvertUtil.ByteToInt(Bytes.subbytes(output,off,4));
        off += 4;
        ConvertUtil.ByteToString(Bytes.subbytes(output, off, signresultLen));
        off += signresultLen;

        int certdatalen = ConvertUtil.ByteToInt(Bytes.subbytes(output, off, 4));
        off += 4;
        byte[] certData = Bytes.subbytes(output, off, certdatalen);

        System.out.println("证书数据长度:" + certdatalen);
        PrintUtil.printWithHex(certData);
        // This advance past the first certificate is what lets the second block be read.
        // decryptEnvelop has no such step because nothing follows its certificate.
        off += certdatalen;
        try {
            usercert = (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(certData));
        } catch (CertificateException e) {
            e.printStackTrace();
        }

        if (cert == null)
            System.out.println("解析证书失败");
        cert.setCert(usercert);
        cert.setSubject(subject);
        cert.setIssuer_subject(issuer_subject);
        cert.setStart_time(start_time);
        cert.setEnd_time(end_time);
        cert.setSer_number(ser_number);
        P7verify.setSignCertInfo(cert);

        // The second block reuses the same local variables, so values from the first block are
        // overwritten here after being copied into the signer's GenericCertificate.
        issuerLen = ConvertUtil.ByteToInt(Bytes.subbytes(output, off, 4));
        off += 4;
        issuer_subject = ConvertUtil.ByteToString(Bytes.subbytes(output, off,
                issuerLen));
        off += issuerLen;

        ser_numberLen = ConvertUtil.ByteToInt(Bytes.subbytes(output, off, 4));
        off += 4;
        ser_number = ConvertUtil.ByteToString(Bytes.subbytes(output, off,
                ser_numberLen));
        off += ser_numberLen;

        subjectLen = ConvertUtil.ByteToInt(Bytes.subbytes(output, off, 4));
        off += 4;
        subject = ConvertUtil.ByteToString(Bytes.subbytes(output, off,
                subjectLen));
        off += subjectLen;

        startLen = ConvertUtil.ByteToInt(Bytes.subbytes(output, off, 4));
        off += 4;
        start_time = ConvertUtil.ByteToString(Bytes.subbytes(output, off,
                startLen));
        off += startLen;

        endLen = ConvertUtil.ByteToInt(Bytes.subbytes(output, off, 4));
        off += 4;
        end_time = ConvertUtil.ByteToString(Bytes.subbytes(output, off, endLen));
        off += endLen;

        signresultLen = ConvertUtil.ByteToInt(Bytes.subbytes(output,off,4));
        off += 4;
        ConvertUtil.ByteToString(Bytes.subbytes(output, off, signresultLen));
        off += signresultLen;

        certdatalen = ConvertUtil.ByteToInt(Bytes.subbytes(output, off, 4));
        off += 4;
        certData = Bytes.subbytes(output, off, certdatalen);

        System.out.println("证书数据长度:" + certdatalen);
        PrintUtil.printWithHex(certData);
        off += certdatalen;

        cert = new GenericCertificate();
        if (cert == null)
            System.out.println("解析证书失败");
        cert.setCert(usercert);
        cert.setSubject(subject);
        cert.setIssuer_subject(issuer_subject);
        cert.setStart_time(start_time);
        cert.setEnd_time(end_time);
        cert.setSer_number(ser_number);
        P7verify.setEncCertInfo(cert);

        // The recipient certificate parsed from the second block replaces the value set by
        // cert.setCert(usercert) a few lines above.
        try {
            cert.setCert((X509Certificate) CertificateFactory
                    .getInstance("X.509").generateCertificate(new ByteArrayInputStream(certData)));
        } catch (CertificateException e) {
            e.printStackTrace();
        }
        P7verify.setPlaintext(plain);
        return P7verify;
    }

    /**
     * 上传证书
     * */
    public static Integer uploadCert(byte[] userId,X509Certificate signCert) throws CryptoException {
        // The certificate is sent in its DER encoding. If getEncoded throws, certbytes stays null
        // and the following check turns that into CryptoException. A non-zero error code throws,
        // so the returned Integer is always 0.
        signCert.getSubjectDN();
        byte[]certbytes = null;
        try {
            certbytes = signCert.getEncoded();
        } catch (CertificateEncodingException e) {

        }
        if(certbytes == null)
            throw new CryptoException("证书为空");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            out.write(Bytes.int2bytes(userId.length));
            out.write(userId);
            out.write(Bytes.int2bytes(certbytes.length));
            out.write(certbytes);
        } catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
            throw new CryptoException(e.getMessage(), e);
        }
        NetCommunication net = new NetCommunication();
        byte[] param = out.toByteArray();
        Request request = new Request(SWC_UPLOAD_CERT_CHBANK, param);
        request.setForSync(true);
        Response response = net.socketCommunication(request);
        if(response.getErrorCode() != 0) {
            throw new CryptoException(response.getErrorInfo() + "["
                    + response.getErrorCode() + "]");
        }
        return response.getErrorCode();
    }

    /**
     * 删除证书
     * */
    public static Integer deleteCert(byte[] certDN) throws CryptoException {
        // The DN is the only field, and the request is flagged with setForSync(true) as in
        // uploadCert. The result is Bytes.bytes2int over the whole reply data.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            out.write(Bytes.int2bytes(certDN.length));
            out.write(certDN);
        } catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
            throw new CryptoException(e.getMessage(), e);
        }
        NetCommunication net = new NetCommunication();
        byte[] param = out.toByteArray();
        Request request = new Request(SWC_DELETE_CERT_CHBANK, param);
        request.setForSync(true);
        Response response = net.socketCommunication(request);
        if(response.getErrorCode() != 0) {
            throw new CryptoException(response.getErrorInfo() + "["
                    + response.getErrorCode() + "]");
        }
        byte[] output = response.getData();
        return Bytes.bytes2int(output);
    }

    /**
     * 获取证书列表
     * */
    public static List<String> GetCertList(int nMaxCnt) throws CryptoException {
        // A negative nMaxCnt is sent as 0. The number of entries read is the smaller of the
        // server's count and nMaxCnt. Example: count 5 with nMaxCnt 3 reads three DNs. A negative
        // nMaxCnt makes that minimum negative, so the list comes back empty.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        List<String> dnlist = new ArrayList<String>();
        int count = 0;
        try {
            if (nMaxCnt < 0)
                out.write(Bytes.int2bytes(0));
            else
                out.write(Bytes.int2bytes(nMaxCnt));
        } catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
            throw new CryptoException(e.getMessage(), e);
        }

        NetCommunication net = new NetCommunication();
        byte[] param = out.toByteArray();
        Request request = new Request(SWC_GETCERTLIST_SCCBA, param);
        Response response = net.socketCommunication(request);
        if(response.getErrorCode() != 0) {
            throw new CryptoException(response.getErrorInfo() + "["
                    + response.getErrorCode() + "]");
        }
        byte[] output = response.getData();
        int off = 0;
        count = ConvertUtil.ByteToInt(Bytes.subbytes(output, off,4));
        off += 4;
        int dnlen = 0;
        if (count <= 0)
            return dnlist;
        count = (count < nMaxCnt ? count : nMaxCnt);
        for (int i = 0; i < count; i++) {
            dnlen = ConvertUtil.ByteToInt(Bytes.subbytes(output, off, 4));
            off += 4;
            dnlist.add(ConvertUtil.ByteToString(Bytes.subbytes(output, off, dnlen)));
            off += dnlen;
        }
        return dnlist;

    }

    /**
     * 下载证书
     * */
    public static byte[] DownloadCert(byte[] dn) throws CryptoException {
        // The DN length word is written with ConvertUtil.IntToByte, whereas most packers here use
        // Bytes.int2bytes. The reply is a length word and the certificate, and a length of 0 or
        // less returns null.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            out.write(ConvertUtil.IntToByte(dn.length));
            out.write(dn);
        } catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
            throw new CryptoException(e.getMessage(), e);
        }
        NetCommunication net = new NetCommunication();
        byte[] param = out.toByteArray();
        Request request = new Request(SWC_DOWLOADCERT_SCCBA, param);
        Response response = net.socketCommunication(request);
        if(response.getErrorCode() != 0) {
            throw new CryptoException(response.getErrorInfo() + "["
                    + response.getErrorCode() + "]");
        }
        byte[] output = response.getData();
        int certLen = ConvertUtil.ByteToInt(Bytes.subbytes(output, 0, 4));
        if (certLen > 0)
            return Bytes.subbytes(output, 4, certLen);
        else
            return null;
    }



	/**
	 * 判断证书是否在设备中
	 * 
	 * @param dn
	 * @return 设备返回的结果码
	 * @throws CryptoException
	 */
	public static Integer IsCertExist(byte[] dn) throws CryptoException {
		// The result code is the first word of the reply data. It is printed to standard output
		// and then returned; the meaning of its values is defined by the server.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			out.write(Bytes.int2bytes(dn.length));
			out.write(dn);

		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
			throw new CryptoException(e.getMessage(), e);
		}

		NetCommunication net = new NetCommunication();
		byte[] param = out.toByteArray();
		Request request = new Request(SWC_ISCERTEXIST_SCCBA, param);
		Response response = net.socketCommunication(request);

		if (response.getErrorCode() != 0) {
			throw new CryptoException(response.getErrorInfo() + "["
					+ response.getErrorCode() + "]");
		}

		byte[] output = response.getData();
		System.out.println("IsCertExist返回结果:"
				+ ConvertUtil.ByteToInt(Bytes.subbytes(output, 0, 4)));

		return ConvertUtil.ByteToInt(Bytes.subbytes(output, 0, 4));

	}
	
	/**
	 * Data, DN, then the digest algorithm word. The reply is a length word and the detached
	 * signature, and a non-positive length returns null.
	 */
	public static byte[] detachedSign_Jit(byte[] msg, byte[] dn, int digestAlg) throws CryptoException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int len = 0;
		try {
			out.write(Bytes.int2bytes(msg.length));
			out.write(msg);
			
			out.write(Bytes.int2bytes(dn.length));
			out.write(dn);
			
			out.write(Bytes.int2bytes(digestAlg));

		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
			throw new CryptoException(e.getMessage(), e);
		}

		NetCommunication net = new NetCommunication();
		byte[] param = out.toByteArray();
		Request request = new Request(SWC_DETACHED_SIGN_JIT, param);
		Response response = net.socketCommunication(request);
		

		if (response.getErrorCode() != 0) {
			throw new CryptoException(response.getErrorInfo() + "["
					+ response.getErrorCode() + "]");
		}
		byte[] output = response.getData();
		len = ConvertUtil.ByteToInt(Bytes.subbytes(output, 0, 4));
		if (len > 0)
			return Bytes.subbytes(output, 4, len);
		else
			return null;
	}

	/**
	 * Same request layout as detachedSign_Jit under the attached-sign command. The returned
	 * message embeds the data.
	 */
	public static byte[] attachedSign_Jit(byte[] msg, byte[] dn, int digestAlg) throws CryptoException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int len = 0;
		try {
			out.write(Bytes.int2bytes(msg.length));
			out.write(msg);
			
			out.write(Bytes.int2bytes(dn.length));
			out.write(dn);
			
			out.write(Bytes.int2bytes(digestAlg));

		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
			throw new CryptoException(e.getMessage(), e);
		}

		NetCommunication net = new NetCommunication();
		byte[] param = out.toByteArray();
		Request request = new Request(SWC_ATTACHED_SIGN_JIT, param);
		Response response = net.socketCommunication(request);

		if (response.getErrorCode() != 0) {
			throw new CryptoException(response.getErrorInfo() + "["
					+ response.getErrorCode() + "]");
		}
		byte[] output = response.getData();
		len = ConvertUtil.ByteToInt(Bytes.subbytes(output, 0, 4));
		if (len > 0)
			return Bytes.subbytes(output, 4, len);
		else
			return null;
	}
	
	/**
	 * The message and a trailing word 1 are sent. The reply is parsed like decryptEnvelop's:
	 * result word (only printed), message, issuer, serial, subject, start and end times,
	 * sign-result, certificate. The certificate info is stored as the signer's.
	 */
	public static P7VerifyData attachedVerify_Jit(byte[] bondMsg) throws CryptoException {
		P7VerifyData p7verify = new P7VerifyData();
		X509Certificate usercert = null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		GenericCertificate cert = new GenericCertificate();

		try {
			out.write(Bytes.int2bytes(bondMsg.length));
			out.write(bondMsg);
			
			out.write(ConvertUtil.IntToByte(1));

		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
			throw new CryptoException(e.getMessage(), e);
		}

		NetCommunication net = new NetCommunication();
		byte[] param = out.toByteArray();
		Request request = new Request(SWC_ATTACHED_VERIFY_JIT, param);
		Response response = net.socketCommunication(request);

		if (response.getErrorCode() != 0) {
			throw new CryptoException(response.getErrorInfo() + "["
					+ response.getErrorCode() + "]");
		}
		byte[] output = response.getData();
		
		//读result
		
		int res = ConvertUtil.ByteToInt(Bytes.subbytes(output, 0, 4));
		System.out.println("验证结果res:" + res);
		
		int offset = 4; // 计算偏移量
		
		//读msg
		int msgLen = ConvertUtil.ByteToInt(Bytes.subbytes(output, offset, 4));
		offset += 4;
		byte[] msg = Bytes.subbytes(output, offset, msgLen);
		offset += msgLen;
		
		
		//读issuer
		int issuerLen = ConvertUtil.ByteToInt(Bytes.subbytes(output, offset, 4));
		offset += 4;
		String issuer_subject = ConvertUtil.ByteToString(Bytes.subbytes(output, offset, issuerLen));
		offset += issuerLen;
		
		//读ser_number
		int ser_numberLen = ConvertUtil.ByteToInt(Bytes.subbytes(output, offset, 4));
		offset += 4;
		String ser_number = ConvertUtil.ByteToString(Bytes.subbytes(output, offset, ser_numberLen));
		offset += ser_numberLen;
		
		//读subject
		int subjectLen = ConvertUtil.ByteToInt(Bytes.subbytes(output, offset, 4));
		offset += 4;
		String subject = ConvertUtil.ByteToString(Bytes.subbytes(output, offset, subjectLen));
		offset += subjectLen;
		
		//读start_time
		int startLen = ConvertUtil.ByteToInt(Bytes.subbytes(output, offset, 4));
		offset += 4;
		String start_time = ConvertUtil.ByteToString(Bytes.subbytes(output, offset, startLen));
		offset += startLen;
		
		//读end_time
		int endLen = ConvertUtil.ByteToInt(Bytes.subbytes(output, offset, 4));
		offset += 4;
		String end_time = ConvertUtil.ByteToString(Bytes.subbytes(output, offset, endLen));
		offset += endLen;
		
		//读signresult
		int signresultLen = ConvertUtil.ByteToInt(Bytes.subbytes(output, offset, 4));
		offset += 4;
		// Like the envelope decoders, the sign-result field is skipped only to keep the offset
		// aligned for the certificate length that follows.
		ConvertUtil.ByteToString(Bytes.subbytes(output, offset, signresultLen));
		offset += signresultLen;
		
		//读签名证书
		int certDataLen = ConvertUtil.ByteToInt(Bytes.subbytes(output, offset, 4));
		offset += 4;
		byte[] certData = Bytes.subbytes(output, offset, certDataLen);
		System.out.println("证书数据长度:"+certDataLen);
		PrintUtil.printWithHex(certData);
		
		try {
			CertificateFactory cf = CertificateFactory.getInstance("X.509");
			usercert = (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(certData));
		} catch (CertificateException e) {
			e.printStackTrace();
		}
		if(cert == null) {
			System.out.println("解析证书失败");
		}

		cert.setCert(usercert);
		cert.setSubject(subject);
		cert.setIssuer_subject(issuer_subject);
		cert.setStart_time(start_time);
		cert.setEnd_time(end_time);
		cert.setSer_number(ser_number);

		p7verify.setSignCertInfo(cert);
		p7verify.setPlaintext(msg);
		return p7verify;
	}
	
	
	/**
	 * The request is fixed words 1, the digest algorithm, 0 and 0, then the length-prefixed data,
	 * sent with GBCMDConst_SWC.SWC_HASH_SIGNAL. The hash is returned after its length word, or
	 * null when that length is not positive.
	 */
	public static byte[] hashData_jit(byte[] data, int digestAlg) throws CryptoException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int stepFlag = 1;
		try {
			out.write(Bytes.int2bytes(stepFlag));
			out.write(Bytes.int2bytes(digestAlg));
			out.write(Bytes.int2bytes(0));
			out.write(Bytes.int2bytes(0));
			out.write(Bytes.int2bytes(data.length));
			out.write(data);
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
			throw new CryptoException(e.getMessage(), e);
		}

		NetCommunication net = new NetCommunication();
		byte[] param = out.toByteArray();
		Request request = new Request(GBCMDConst_SWC.SWC_HASH_SIGNAL, param);
		Response response = net.socketCommunication(request);

		if (response.getErrorCode() != 0) {
			throw new CryptoException(response.getErrorInfo() + "["
					+ response.getErrorCode() + "]");
		}
		byte[] output = response.getData();
		int len = ConvertUtil.ByteToInt(Bytes.subbytes(output, 0, 4));

		if (len > 0)
			return Bytes.subbytes(output, 4, len);
		else
			return null;
	}
	
	
	
	/**
	 * Seven fields in parameter order. Encryption alias, signing alias, org code, server info,
	 * time and source data are length-prefixed, and Version is a single word. The reply is a
	 * length word and the message, and a non-positive length returns null.
	 */
	public static byte[] Pboc_EncryptData(byte[] encAlias, byte[] signAlias, int Version, byte[] OrgCode, byte[] ServerInfo, byte[] Time, byte[] SrcData) throws CryptoException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			out.write(Bytes.int2bytes(encAlias.length));
			out.write(encAlias);
			out.write(Bytes.int2bytes(signAlias.length));
			out.write(signAlias);
			out.write(Bytes.int2bytes(Version));
			out.write(Bytes.int2bytes(OrgCode.length));
			out.write(OrgCode);
			out.write(Bytes.int2bytes(ServerInfo.length));
			out.write(ServerInfo);
			out.write(Bytes.int2bytes(Time.length));
			out.write(Time);
			out.write(Bytes.int2bytes(SrcData.length));
			out.write(SrcData);	
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
			throw new CryptoException(e.getMessage(), e);
		}

		NetCommunication net = new NetCommunication();
		byte[] param = out.toByteArray(); 

		Request request = new Request(SWC_ENCMESSAGE_PBOC, param);
		Response response = net.socketCommunication(request);

		if (response.getErrorCode() != 0) {
			throw new CryptoException(response.getErrorInfo() + "["
					+ response.getErrorCode() + "]");
		}
		byte[] output = response.getData();
		int len = ConvertUtil.ByteToInt(Bytes.subbytes(output, 0, 4));
		

		if (len > 0) {
			return Bytes.subbytes(output, 4, len);
			
		} else
			return null;
	}
		
	/**
	 * The reply is walked as message, version word, org code, server info and time (decoded as
	 * strings), envelope, then signature. All values go into one DecryptData built in that order.
	 */
	public static DecryptData Pboc_DecryptData(byte[] encAlias, byte[] signAlias, byte[] Data) throws CryptoException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			out.write(Bytes.int2bytes(encAlias.length));
			out.write(encAlias);
			out.write(Bytes.int2bytes(signAlias.length));
			out.write(signAlias);
			out.write(Bytes.int2bytes(Data.length));
			out.write(Data);
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
			throw new CryptoException(e.getMessage(), e);
		}

		NetCommunication net = new NetCommunication();
		byte[] param = out.toByteArray();
		Request request = new Request(SWC_DECMESSAGE_PBOC, param);
		Response response = net.socketCommunication(request);

		if (response.getErrorCode() != 0) {
			throw new CryptoException(response.getErrorInfo() + "["
					+ response.getErrorCode() + "]");
		}
		byte[] output = response.getData();
		
		//解析解密结果
		int offset = 0;
		
		int msgLen = ConvertUtil.ByteToInt(Bytes.subbytes(output, offset, 4));
		offset += 4;
		byte[] msg = Bytes.subbytes(output, offset, msgLen);
		offset += msgLen;
		
		int Version = ConvertUtil.ByteToInt(Bytes.subbytes(output, offset, 4));
		offset += 4;
		
		int OrgCodeLen = ConvertUtil.ByteToInt(Bytes.subbytes(output, offset, 4));
		offset += 4;
		String OrgCode = ConvertUtil.ByteToString(Bytes.subbytes(output, offset, OrgCodeLen));
		offset += OrgCodeLen;
		
		int ServerInfoLen = ConvertUtil.ByteToInt(Bytes.subbytes(output, offset, 4));
		offset += 4;
		String ServerInfo = ConvertUtil.ByteToString(Bytes.subbytes(output, offset, ServerInfoLen));
		offset += ServerInfoLen;
		
		int TimeLen = ConvertUtil.ByteToInt(Bytes.subbytes(output, offset, 4));
		offset += 4;
		String Time = ConvertUtil.ByteToString(Bytes.subbytes(output, offset, TimeLen));
		offset += TimeLen;
		
		int EnvLen = ConvertUtil.ByteToInt(Bytes.subbytes(output, offset, 4));
		offset += 4;
		byte[] env = Bytes.subbytes(output, offset, EnvLen);
		offset += EnvLen;

		int SignLen = ConvertUtil.ByteToInt(Bytes.subbytes(output, offset, 4));
		offset += 4;
		byte[] Sign = Bytes.subbytes(output, offset, SignLen);
		offset += SignLen;
		
		DecryptData decrypt = new DecryptData(Version,OrgCode,ServerInfo,Time,msg,env,Sign);
		
		return decrypt;
	}
	
	/**
	 * 
	 * @param algID
	 * @param keyType
	 * @param keyIndex
	 * @param symmKey
	 * @param IV
	 * @param data
	 * @return encrypted data
	 */
	public static byte[] sdf_Encrypt(int algID, int keyType, int keyIndex, byte[] symmKey, byte[] IV, byte[] data) throws CryptoException 
	{ 
		// Layout: algorithm, key type, key index, then key, IV and data, each length-prefixed.
		// symmKey and IV are required; a null one throws NullPointerException inside the try,
		// which the catch (Exception) wraps as CryptoException.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
	    try {  
	    out.write(Bytes.int2bytes(algID));
		out.write(Bytes.int2bytes(keyType));
		out.write(Bytes.int2bytes(keyIndex));	  	
		out.write(Bytes.int2bytes(symmKey.length));
		out.write(symmKey);

		out.write(Bytes.int2bytes(IV.length));
		out.write(IV);

		out.write(Bytes.int2bytes(data.length));
		out.write(data);    			   
        } catch (Exception e) {
        	logger.log(Level.SEVERE,e.getMessage(),e);
			throw new CryptoException(e.getMessage(),e);			 
		 }
        byte[] param = out.toByteArray();
        Request request = new Request(SWC_SYMM_ENCRYPT,param); 	        
		NetCommunication net = new NetCommunication();
	    Response response = net.socketCommunication(request);
	    int result=response.getErrorCode();
	    if(result != 0)
	    	 throw new CryptoException(response.getErrorInfo()); 
	    byte[] output = getRespData(response);    
	    return output;
	    
	}
	
	/**
	 * Same layout as sdf_Encrypt with encrypted data in the last slot. The plaintext returns
	 * through getRespData after the same error code check.
	 */
	public static byte[] sdf_Decrypt(int algID, int keyType, int keyIndex, byte[] symmKey, byte[] IV, byte[] encData) throws CryptoException 
	{ 
		ByteArrayOutputStream out = new ByteArrayOutputStream();
	    try {  
	    out.write(Bytes.int2bytes(algID));
		out.write(Bytes.int2bytes(keyType));
		out.write(Bytes.int2bytes(keyIndex));	  	
		out.write(Bytes.int2bytes(symmKey.length));
		out.write(symmKey);

		out.write(Bytes.int2bytes(IV.length));
		out.write(IV);

		out.write(Bytes.int2bytes(encData.length));
		out.write(encData);
	       			   
        } catch (Exception e) {
        	logger.log(Level.SEVERE,e.getMessage(),e);
			throw new CryptoException(e.getMessage(),e);			 
		 }
        byte[] param = out.toByteArray();
        Request request = new Request(SWC_SYMM_DECRYPT,param); 	        
		NetCommunication net = new NetCommunication();
	    Response response = net.socketCommunication(request);
	    int result=response.getErrorCode();
	    if(result != 0)
	    	 throw new CryptoException(response.getErrorInfo()); 
	    byte[] output = getRespData(response);     
	    return output;
	}

	public static boolean saf_VerifyCertificate_Ex(byte[] userCert, int greenPass) throws CryptoException
	{ 
		// Certificate, then the greenPass word. As with saf_VerifyCertificate, the result is true
		// or an exception, never false.
		boolean result = false;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
	    try {  	  
	    out.write(Bytes.int2bytes(userCert.length));
	    out.write(userCert);	 
	    out.write(Bytes.int2bytes(greenPass));	       				    
        byte[] param = out.toByteArray();
        Request request = new Request(SWC_SAF_VERIFY_CERT_EX,param); 	        
		NetCommunication net = new NetCommunication();
	    Response response = net.socketCommunication(request);
	    if (response.getErrorCode() != 0)
	    	 throw new CryptoException(response.getErrorInfo());
        result = true; 

		} catch (IOException e) {
        	logger.log(Level.SEVERE,e.getMessage(),e);
			throw new CryptoException(e.getMessage(),e);			 
		 }
		
        return result;
	    
	}
	
	public static boolean checkCertByAppname(byte[] userCert, byte[] appName) throws CryptoException
	{ 
		// Certificate and application name, both length-prefixed. The policy check passes only on
		// a zero error code; any other code throws.
		boolean result = false;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
	    try {  	  
	    out.write(Bytes.int2bytes(userCert.length));
	    out.write(userCert);	 
	    out.write(Bytes.int2bytes(appName.length));
	    out.write(appName);	       				    
        byte[] param = out.toByteArray();
        Request request = new Request(SWC_CHECK_CERT_POLICY,param); 	        
		NetCommunication net = new NetCommunication();
	    Response response = net.socketCommunication(request);
	    if (response.getErrorCode() != 0)
	    	 throw new CryptoException(response.getErrorInfo());
        result = true; 

		} catch (IOException e) {
        	logger.log(Level.SEVERE,e.getMessage(),e);
			throw new CryptoException(e.getMessage(),e);			 
		 }
		
        return result;
	    
	}
	
	//////PKCS7 data process
	public static byte[] saf_Pkcs7_EncodeSignedData_Ex(byte[] signContainerName, int signKeyUsage, byte[] signerCertificate,
			int digestAlgorithms, byte[] data, int digestFlag, int attachFlag, int chainFlag) throws CryptoException 
	{
	    // Layout: container, key usage, certificate, digest algorithm, data, then the digestFlag,
	    // attachFlag and chainFlag words. The certificate has no null branch here, so a null one
	    // becomes CryptoException.
	    ByteArrayOutputStream out = new ByteArrayOutputStream();  	
	    try
	    {
	    out.write(Bytes.int2bytes(signContainerName.length));
	    out.write(signContainerName);

	    out.write(Bytes.int2bytes(signKeyUsage));
	    
	    out.write(Bytes.int2bytes(signerCertificate.length));
	    out.write(signerCertificate);

	    out.write(Bytes.int2bytes(digestAlgorithms));

	    out.write(Bytes.int2bytes(data.length));
	    out.write(data);

	    out.write(Bytes.int2bytes(digestFlag));
	    out.write(Bytes.int2bytes(attachFlag));
	    out.write(Bytes.int2bytes(chainFlag));
	    			    
	 	 } catch (Exception e) {
	        	logger.log(Level.SEVERE,e.getMessage(),e);
				throw new CryptoException(e.getMessage(),e);			 
			 }
		
	 	byte[] param = out.toByteArray(); 
	    Request request = new Request(SWC_PKCS7_ENCODE_SIGN_DATA_EX,param); 	        
	    NetCommunication net = new NetCommunication();
	    Response response = net.socketCommunication(request);		
	   	byte[] output = getRespData(response); 
	   
	   return output;   

	}
	public static P7VerifyData saf_Pkcs7_DecodeSignedData_Ex(byte[] derP7SignedData, int digestFlag, int attachFlag,int greenPassFlag, byte[] srcdata) throws CryptoException 
	{
	    // The DER message and three flag words are followed by srcdata, which is always required
	    // and length-prefixed. result is 0 at this point, because any other code has already
	    // thrown.
	    ByteArrayOutputStream out = new ByteArrayOutputStream();
	    try
	    {  
	    out.write(Bytes.int2bytes(derP7SignedData.length));
	    out.write(derP7SignedData);
	    out.write(Bytes.int2bytes(digestFlag));
	    out.write(Bytes.int2bytes(attachFlag));
	    out.write(Bytes.int2bytes(greenPassFlag));    
	    out.write(Bytes.int2bytes(srcdata.length));
	    out.write(srcdata);    
	    
	 	 } catch (Exception e) {
	        	logger.log(Level.SEVERE,e.getMessage(),e);
				throw new CryptoException(e.getMessage(),e);			 
			 }
	 	byte[] param = out.toByteArray(); 	
        Request request = new Request(SWC_PKCS7_DECODE_SIGN_DATA_EX,param); 	        
	    NetCommunication net = new NetCommunication();	
	    Response response = net.socketCommunication(request);		
    	int result=response.getErrorCode();
	    if(result != 0)
	    	 throw new CryptoException(response.getErrorInfo());
 
        P7VerifyData verifyData = new P7VerifyData(); 
	    verifyData.setResult(result);
           	    
	    int offset = 0;		
	    byte[] data =  response.getData();

	    // Reply order: certificate, hash word, signature, then plaintext last. A zero plaintext
	    // length skips setPlaintext, so the bean keeps its default instead of getting an empty
	    // array.
	    int signedCertLen = ConvertUtil.ByteToInt(getBytes(data, offset, 4));
	    offset += 4; 
	    verifyData.setSignerCert(getBytes(data, offset, signedCertLen));
		offset += signedCertLen;
		
		int algHash = ConvertUtil.ByteToInt(getBytes(data, offset, 4));
		verifyData.setAlgHash(algHash);
		offset += 4;	
		
		int signedValueLen = ConvertUtil.ByteToInt(getBytes(data, offset, 4));
		offset += 4;
		verifyData.setCiphertext(getBytes(data, offset, signedValueLen));

		offset += signedValueLen;
		int plainLen = ConvertUtil.ByteToInt(getBytes(data, offset, 4));
		offset += 4;
	   	if(plainLen != 0){
	   		verifyData.setPlaintext(getBytes(data, offset, plainLen)); 
	   		}

	   return verifyData;    
	}
	
	/**
	 * XML Sign
	 * @param signContainerName
	 * @param asymmAlg
	 * @param signerCertificate
	 * @param digestAlgorithms
	 * @param data
	 * @return signed XML data
	 * @throws CryptoException 
	 */
	public static byte[] saf_SignDataXML(byte[] signContainerName, int asymmAlg, byte[] signerCertificate,
			int digestAlgorithms, byte[] data) throws CryptoException 
	{
	    // asymmAlg is written first, before the container name, even though it is the second
	    // parameter. The signer certificate goes last and is required. The signed XML returns
	    // through getRespData.
	    ByteArrayOutputStream out = new ByteArrayOutputStream();
	    try
	    {
	    out.write(Bytes.int2bytes(asymmAlg));
	    out.write(Bytes.int2bytes(signContainerName.length));
	    out.write(signContainerName);

	    out.write(Bytes.int2bytes(digestAlgorithms));

	    out.write(Bytes.int2bytes(data.length));
	    out.write(data);

	    out.write(Bytes.int2bytes(signerCertificate.length));
	    out.write(signerCertificate);
	 	 } catch (Exception e) {
	        	logger.log(Level.SEVERE,e.getMessage(),e);
				throw new CryptoException(e.getMessage(),e);			 
			 }
		
	 	byte[] param = out.toByteArray(); 
	    Request request = new Request(SWC_SAF_SIGN_XML,param); 	        
	    NetCommunication net = new NetCommunication();
	    Response response = net.socketCommunication(request);		
	   	byte[] output = getRespData(response); 
	   
	   return output;   

	}

	/**
	 * XML verify
	 * @param hashAlgorithmID
	 * @param caCertificate
	 * @param signedData
	 * @return true: verify success; a failure is thrown as CryptoException.
	 * @throws CryptoException 
	 */
	public static boolean saf_VerifySignedDataXML(int hashAlgorithmID, byte[] caCertificate, byte[] signedData) throws CryptoException
	{
		// Sends the signed document and then the CA certificate, each length-prefixed. The verdict
		// is the error code alone, so the method returns true or throws.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {

			out.write(Bytes.int2bytes(signedData.length));
			out.write(signedData);

			out.write(Bytes.int2bytes(caCertificate.length));
			out.write(caCertificate);

		}
		catch (Exception e) {
			logger.log(Level.SEVERE,e.getMessage(),e);
			throw new CryptoException(e.getMessage(),e);
		}

		byte[] param = out.toByteArray();
		Request request = new Request(SWC_SAF_VERIFY_XML,param);
		NetCommunication net = new NetCommunication();
		Response response = net.socketCommunication(request);
		int result = response.getErrorCode();
		if (result != 0) {
			throw new CryptoException(response.getErrorInfo());
		}

		return true;
	}				
}
