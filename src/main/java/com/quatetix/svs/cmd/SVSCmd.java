package com.quatetix.svs.cmd;
import com.quatetix.device2.bean.GlobalData;
import com.quatetix.device2.crypto.CryptoException;
import com.quatetix.device2.socket.NetCommunication;
import com.quatetix.device2.socket.bean.Request;
import com.quatetix.device2.socket.bean.Response;
import com.quatetix.svs.SVSException;
import com.quatetix.swsvs.util.ByteUtil;
import com.quatetix.swsvs.util.Bytes;
import com.quatetix.swsvs.util.ConvertUtil;
import com.quatetix.swsvs.util.encoders.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SVSCmd {

	static int HASH_IMPL = 1;
	static final int SWC_GEN_RANDOM = 0x00020002;
	static final int SWC_EXP_PUB_KEY_BY_LABEL = 0x00040000;
	static final int SWC_PKCS1_VERIFY_CERT = 0x10000000;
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

	static final int SWC_GET_SVS_RSA_KEY_STATUS = 0x10000031;
	static final int SWC_GET_SVS_SM2_KEY_STATUS = 0x10000032;

	static final int SWC_SM2_ENCRYPT_BY_CERT = 0x10000033;
	static final int SWC_SM2_DECRYPT = 0x10000034;
	static final int SWC_SM2_VERIFY_BY_CERT = 0x10000035;
	static final int SWC_SM2_SIGN_BY_KEYLABEL = 0x10000036;
	static final int SWC_GET_CERT_DETAIL = 0x10000037;
	static final int SWC_GET_CERT_DETAIL_BY_OID = 0x10000038;

	static final int SWC_GET_KEYINDEX_BY_KEYLABEL = 0x10000039;

	// 扩展接口
	// 证书列表接口
	static final int SWC_CERT_ADD_SIGNER_CERT = 0x10000040;
	static final int SWC_CERT_DETELE_SIGNER_CERT = 0x10000041;
	static final int SWC_CERT_GET_SIGNER_CERT = 0x10000042;

	static final int SWC_RSA_ENCRYPT_BY_CERT = 0x10000043;// 使用证书进行公钥加密
	static final int SWC_RSA_DECRYPT = 0x10000044;// 私钥解密

	// 获取签名证书状态
	static final int SWC_GET_USER_CERT_STATUS = 0x10000045;

	// 获取证书扩展信息
	static final int SWC_ENUM_CERT_EXT_INFO = 0x10000046;
	static final int SWC_SM2_SIGN_FILE = 0x10000047;
	static final int SWC_SM2_VERIFY_SIGN_FILE = 0x10000048;

	static final int SWC_PKCS7_ENCODE_SIGN_DATA_DETACHED = 0x10000049;
	static final int SWC_PKCS7_DECODE_SIGN_DATA_DETACHED = 0x1000004A;
	static final int SWC_SM2_ENCODE_SIGN_DATA_DETACHED = 0x1000004B;
	static final int SWC_SM2_DECODE_SIGN_DATA_DETACHED = 0x1000004C;

	// 定制接口
	static final int SWC_RAW_SIGN_CHBANK = 0x10000051;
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
	static final int SWC_DETACHED_SIGN_JIT = 0x10000060;
	static final int SWC_ATTACHED_VERIFY_JIT = 0x10000061;
	static final int SWC_DETACHED_VERIFY_JIT = 0x10000062;
	static final int SWC_SAF_PKCS7_DECODE_ENVELOP_DATA_BYKEY = 0x10000071;// 私钥解密数字信封
	static final int SWC_SAF_PKCS7_DECODE_DATA_BYKEY = 0x10000072;
	static final int SWC_SAF_PKCS7_DECODE_DATA_BYFINDCERT = 0x10000074;
	static final int SWC_SAF_PKCS7_DECODE_ENVELOP_DATA_BYFINDCERT = 0x10000075;// 私钥解密数字信封
	static final int SWC_SAF_LOGIN = 0x10000105;
	static final int SWC_SAF_CHANGE_PIN = 0x10000106;
	static final int SWC_SAF_LOGOUT = 0x10000107;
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

	static final int SWC_SAF_GEN_RSA_KEY_PAIR = 0x10000316;
	static final int SWC_SAF_GET_RSA_PUB_KEY = 0x10000317;
	static final int SWC_SAF_RSA_SIGN = 0x10000318;
	static final int SWC_SAF_RSA_SIGN_FILE = 0x10000319;
	static final int SWC_SAF_RSA_VERIFY_SIGN = 0x10000320;
	static final int SWC_SAF_RSA_PUB_KEY_ENC_BY_CERT = 0x10000322;
	static final int SWC_SAF_RSA_VERIFY_SIGN_FILE = 0x10000321;
	static final int SWC_SAF_VERIFY_SIGN_BY_CERT = 0x10000323;//证书验签效验

	static final int SWC_SAF_GEN_SM2_KEY_PAIR = 0x10000324;
	static final int SWC_SAF_GET_SM2_PUB_KEY = 0x10000325;
	static final int SWC_SAF_SM2_SIGN = 0x10000326;
	static final int SWC_SAF_SM2_VERIFY_SIGN = 0x10000327;
	static final int SWC_SAF_SM2_PUB_KEY_ENC = 0x10000328;
	static final int SWC_SAF_SM2_PRI_KEY_DEC = 0x10000329;
	static final int SWC_SAF_SM2_PUB_KEY_ENC_BY_CERT = 0x10000330;
	static final int SWC_SAF_SM2_VERIFY_SIGN_BY_CERT = 0x10000331;//证书验签效验

	static final int SWC_SAF_PKCS7_ENCODE_DATA = 0x10000402;
	static final int SWC_SAF_PKCS7_DECODE_DATA = 0x10000403;
	static final int SWC_SAF_PKCS7_ENCODE_SIGN_DATA = 0x10000404;
	static final int SWC_SAF_PKCS7_DECODE_SIGN_DATA = 0x10000405;
	static final int SWC_SAF_PKCS7_ENCODE_ENVELOP_DATA = 0x10000406;
	static final int SWC_SAF_PKCS7_DECODE_ENVELOP_DATA = 0x10000407;
	static final int SWC_SAF_PKCS7_ENCODE_DIGEST_DATA = 0x10000408;
	static final int SWC_SAF_PKCS7_DECODE_DIGEST_DATA = 0x10000409;

	static final int SWC_SAF_SM2_ENCODE_SIGN_ENVELOP_DATA = 0x10000410;
	static final int SWC_SAF_SM2_DECODE_SIGN_ENVELOP_DATA = 0x10000411;
	static final int SWC_SAF_SM2_ENCODE_SIGN_DATA = 0x10000412;
	static final int SWC_SAF_SM2_DECODE_SIGN_DATA = 0x10000413;
	static final int SWC_SAF_SM2_ENCODE_ENVELOP_DATA = 0x10000414;
	static final int SWC_SAF_SM2_DECODE_ENVELOP_DATA = 0x10000415;
	static final int SWC_ENCODE_SIGNEDDATA_DIGEST = 0x10000416;
	static final int SWC_DECODE_SIGNEDDATA_DIGEST = 0x10000417;

	static final int SWC_SAF_SM2_ENCODE_ENVELOP_DATA_YS = 0x10000418;
	static final int SWC_SAF_SM2_DECODE_ENVELOP_DATA_YS = 0x10000419;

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
	static final int SWC_DECMESSAGE_PBOC = 0x10000802;
	static final int SWC_GET_USER_CERT_STATUS_EX = 0x10000901;

	// 定制接口
	static final int SWC_GET_CERT_REVOCATIONTIME_FJCA = 0x12000001;// 获得证书的吊销时间

	// 对称加密解密
	public static final int SWC_SYMM_ENCRYPT = 0x00100001;
	public static final int SWC_SYMM_DECRYPT = 0x00100002;

	private static final Logger logger = GlobalData.log;

	// 单次请求的随机数最大长度
	private static final int MAX_RAND_LEN = 8192;

	public static final String BEGIN_CERT = "-----BEGIN CERTIFICATE-----";
	public static final String END_CERT = "-----END CERTIFICATE-----";

	private static byte[] getBytes(byte[] bytesResponse, int off, int len) {
		return Bytes.subbytes(bytesResponse, off, len);
	}

	private static byte[] getRespData(Response response)
			throws CryptoException {
		if (response.getErrorCode() != 0) {
			throw new CryptoException(response.getErrorInfo());
		} else {
			// 去掉12字节包头和4字节输出长度
			int outputlen = response.getTotalLength() - 12 - 4;
			logger.log(Level.CONFIG, "outputlen:" + outputlen);
			byte[] data = response.getData();
			if (data.length - 4 != outputlen) {
				throw new CryptoException("数据包长度非法");
			} else {
				byte[] output = getBytes(data, 4, outputlen);
				return output;
			}
		}
	}

	public static int transKeyType2KeyUsage(int keytype) {
		int keyUsage = 0;
		switch (keytype) {
		case 17:
			keyUsage = 1;
			break;
		case 18:
			keyUsage = 2;
			break;
		case 19:
			keyUsage = 131584;
			break;
		case 20:
			keyUsage = 133120;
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

		Request request = new Request(cmd, null);
		NetCommunication net = new NetCommunication();
		Response response = net.socketCommunication(request);
		byte[] output = getRespData(response);
		return output;
	}

	public static byte[] getRSAKeyStatus() throws CryptoException {
		return getKeyStatus(SWC_GET_SVS_RSA_KEY_STATUS);
	}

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
		int keyIndex = 0;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			out.write(Bytes.int2bytes(keytype));
			out.write(Bytes.int2bytes(keyLabel.length()));
			out.write(ByteUtil.getBytesByCharset(keyLabel));
			byte[] param = out.toByteArray();
			Request request = new Request(SWC_GET_KEYINDEX_BY_KEYLABEL, param);
			NetCommunication net = new NetCommunication();
			Response response = net.socketCommunication(request);
			byte[] output = getRespData(response);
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
	public static String getRandom(int randLen) throws CryptoException {
		String rand = null;
		try {
			if (randLen > MAX_RAND_LEN) {
				StringBuffer buff = new StringBuffer();
				while (randLen > 0) {
					buff.append(getRandomSingle(Math.min(randLen, MAX_RAND_LEN)));
					randLen -= MAX_RAND_LEN;
				}
				rand = buff.toString();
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
		Request request = new Request(SWC_PKCS1_SIGN_DATA, param);
		NetCommunication net = new NetCommunication();
		Response response = net.socketCommunication(request);
		byte[] output = getRespData(response);
		return output;
	}
	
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
		Request request = new Request(SWC_PKCS7_SIGN_DATA, param);
		NetCommunication net = new NetCommunication();
		Response response = net.socketCommunication(request);
		byte[] output = getRespData(response);
		return output;
	}
}
