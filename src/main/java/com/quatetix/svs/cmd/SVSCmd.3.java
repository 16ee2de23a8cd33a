package com.quatetix.svs.cmd;

import com.quatetix.device2.bean.GlobalData;
import com.quatetix.device2.crypto.CryptoException;
import com.quatetix.device2.socket.NetCommunication;
import com.quatetix.device2.socket.bean.Request;
import com.quatetix.device2.socket.bean.Response;
import com.quatetix.svs.bean.P7VerifyData;
import com.quatetix.swsvs.util.Bytes;
import com.quatetix.swsvs.util.ConvertUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SVSCmd {

	private static final Logger logger = GlobalData.log;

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
			Request request = new Request(0x10000016, param);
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
		Request request = new Request(0x10000017, param);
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
		Request request = new Request(0x10000018, param);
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
			Request request = new Request(0x10000105, param);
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
			Request request = new Request(0x10000106, param);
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
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(Bytes.int2bytes(usrType));// 4字节，usrType
			byte[] param = out.toByteArray();
			Request request = new Request(0x10000107, param);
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
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			out.write(Bytes.int2bytes(certificate.length));// 4字节，certificate长度
			out.write(certificate);
		} catch (IOException e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
			throw new CryptoException(e.getMessage(), e);
		}
		byte[] param = out.toByteArray();
		Request request = new Request(0x10000202, param);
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
		Request request = new Request(0x10000203);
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
		byte[] output = null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			out.write(Bytes.int2bytes(index));// 4字节 ，index
		} catch (IOException e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
			throw new CryptoException(e.getMessage(), e);
		}
		byte[] param = out.toByteArray();
		Request request = new Request(0x10000204, param);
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
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			out.write(Bytes.int2bytes(index));// 4字节，index
		} catch (IOException e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
			throw new CryptoException(e.getMessage(), e);
		}
		byte[] param = out.toByteArray();
		Request request = new Request(0x10000205, param);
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
		boolean result = false;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			out.write(Bytes.int2bytes(userCert.length));// 4字节 证书长度
			out.write(userCert);
			byte[] param = out.toByteArray();
			Request request = new Request(0x10000211, param);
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
		boolean result = false;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			out.write(Bytes.int2bytes(userCert.length));// 4字节，userCert长度
			out.write(userCert);
			out.write(Bytes.int2bytes(crl.length));// 4字节，crl长度
			out.write(crl);
			byte[] param = out.toByteArray();
			Request request = new Request(0x10000212, param);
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
		Request request = new Request(0x10000213, param);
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
		Request request = new Request(0x10000215, param);
		NetCommunication net = new NetCommunication();
		net.socketCommunication(request);
		Response response1 = net.socketCommunication(request);
		output = getRespData(response1);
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
		Request request = new Request(0x10000319, param);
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
		Request request = new Request(0x10000321, param);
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
		Request request = new Request(0x10000317, param);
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
		Request request = new Request(0x10000047, param);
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
		Request request = new Request(0x10000048, param);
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
		Request request = new Request(0x10000325, param);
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
	 * @param sigestAlgorithms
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
			int sigestAlgorithms, byte[] encCertificate, int symmAlgorithm, byte[] data) throws CryptoException {

		byte[] output = null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			out.write(Bytes.int2bytes(signContainerName.length));// 4字节，签名的容器名称的长度
			out.write(signContainerName);
			out.write(Bytes.int2bytes(signKeyUsage));// 4字节，密钥用途 0-签名 1-加密
			out.write(Bytes.int2bytes(signerCertificate.length));// 4字节
																	// 签名证书的长度
			out.write(signerCertificate);
			out.write(Bytes.int2bytes(sigestAlgorithms));// 杂凑算法ID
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
		Request request = new Request(0x10000402, param);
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
		Request request = new Request(0x10000403, param);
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
		Request request = new Request(0x10000404, param);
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
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			out.write(Bytes.int2bytes(derP7SignedData.length));// 签名包长度
			out.write(derP7SignedData);
		} catch (Exception e) {
			logger.log(Level.SEVERE, e.getMessage(), e);
			throw new CryptoException(e.getMessage(), e);
		}
		byte[] param = out.toByteArray();
		Request request = new Request(0x10000405, param);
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

		int signedValueLen = ConvertUtil.ByteToInt(getBytes(output, offset, 4));
		offset = offset + 4;
		verifyData.setCiphertext(getBytes(output, offset, signedValueLen));

		return verifyData;
	}

}
