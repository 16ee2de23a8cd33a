/*
 * Validates arguments for SAF-style cryptographic calls and forwards each one to a static SVSCmd
 * method. Any CryptoException becomes an SVSException that keeps the message and, in most
 * wrappers, the device error number. Shared checkers (checkKeyUsage, checkAsymm, checkDigestAlg,
 * checkSymmAlg) hold the accepted algorithm and key-usage constants, and getKeyTypeByKeyUsage maps
 * a usage to the key type that certificate lookups take. Hashing runs through a Digest handle in a
 * fixed order: saf_CreateHashObj, then one or more saf_HashUpdate calls, then saf_HashFinal, which
 * saf_Hash chains for one-shot use. For SM2 signing and SM2 detached signatures,
 * Profile.getSigndigest() chooses between sending raw data to the device and computing an SM3
 * digest locally, then signing or verifying only that digest.
 */
package com.quatetix.svs;

import com.quatetix.device2.Digest;
import com.quatetix.device2.HashFactory;
import com.quatetix.device2.bean.GlobalData;
import com.quatetix.device2.bean.SwError;
import com.quatetix.device2.bean.config.Profile;
import com.quatetix.device2.crypto.CryptoException;
import com.quatetix.device2.digests.SM3Digest;
import com.quatetix.svs.bean.P7DigestedData;
import com.quatetix.svs.bean.P7VerifyData;
import com.quatetix.svs.bean.UserCert;
import com.quatetix.svs.cmd.SVSCmd;
import com.quatetix.swsvs.util.BigIntegerUitl;
import com.quatetix.swsvs.util.ByteUtil;
import com.quatetix.swsvs.util.Bytes;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.logging.Level;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1Object;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERBitString;

/**
 * 国密密码接口实现
 */
public class CryptoImpl extends SVSCrypto {
	
	/**
	 * Zero and negative lengths are rejected before any device call, so a request for 0 bytes
	 * fails with SWR_INVALID_PARAMETERS instead of returning an empty array. For a positive
	 * length, the result of SVSCmd is returned directly.
	 */
	@Override
	public byte[] saf_GenRandom(int randLen) throws SVSException{
		if(randLen <= 0){
			logger.warning("随机数长度必须大于零");
			throw new SVSException("随机数长度必须大于零", SwError.SWR_INVALID_PARAMETERS);
		}
		try {
			return SVSCmd.saf_GenRandom(randLen);
		} catch (CryptoException e) {
			logger.severe("生成随机数失败: " + e.getMessage());
			// The device error number from CryptoException is carried into SVSException, so
			// callers can still tell failure causes apart. The same log-and-wrap pattern recurs in
			// most methods below.
			throw new SVSException("生成随机数失败: " + e.getMessage(), e, e.getErrno());
		}
	}
	
	/**
	 * Only the four KEY_TYPE constants (RSA sign and encrypt, SM2 sign and encrypt) are accepted.
	 * The type check runs before the label check, so a call with both wrong reports the key type.
	 * The label is turned into bytes by ByteUtil.getBytesByCharset before it reaches the device.
	 */
	@Override
	public byte[] getCertChain(int keyType, String keyLabel) throws SVSException {
		if(keyType != GlobalData.KEY_TYPE_RSA_SIGN && keyType != GlobalData.KEY_TYPE_RSA_ENC && keyType != GlobalData.KEY_TYPE_SM2_SIGN && keyType != GlobalData.KEY_TYPE_SM2_ENC){
			throw new SVSException("非法的密钥类型( "+keyType+" )", SwError.SWR_INVALID_PARAMETERS);
		}
		if(keyLabel == null || keyLabel.length() == 0){
			logger.warning("密钥标签为空");
			throw new SVSException("密钥标签为空", SwError.SWR_INVALID_PARAMETERS);
		}
		try {
			return SVSCmd.getCertChain(keyType, ByteUtil.getBytesByCharset(keyLabel));
		} catch (CryptoException e) {
			logger.severe("获取证书链错误: " + e.getMessage());
			throw new SVSException("获取证书链错误: " + e.getMessage(), e, e.getErrno());
		}
	}

	/**
	 * Fetches the certificate through SVSCmd.getSignCert. Only the label is validated here;
	 * keyType goes to the device as given. saf_EnumCertificates derives that value with
	 * getKeyTypeByKeyUsage before calling.
	 */
	@Override
	public byte[] getCert(int keyType, String keyLabel) throws SVSException {
		if(keyLabel == null || keyLabel.length() == 0){
			logger.warning("密钥标签为空");
			throw new SVSException("密钥标签为空", SwError.SWR_INVALID_PARAMETERS);
		}
		byte[] cert = null;
		try {
			cert = SVSCmd.getSignCert(keyType, ByteUtil.getBytesByCharset(keyLabel));
		} catch (CryptoException e) {
			logger.severe("获取签名证书错误: " + e.getMessage());
			throw new SVSException("获取签名证书错误: " + e.getMessage(), e, e.getErrno());
		}
		return cert;
	}
	
	/**
	 * One-shot hash built from the handle methods below: create, a single update with the whole
	 * input, then final. Empty data is refused here, before a digest object is created.
	 */
	@Override
	public byte[] saf_Hash(int algoType, byte[] data, byte[] publicKey, byte[] userID) throws SVSException {
		if(data == null || data.length == 0){
			logger.warning("数据不能为空");
			throw new SVSException("数据不能为空", SwError.SWR_INVALID_PARAMETERS);
		}
		Digest digest;
		try {
			digest = saf_CreateHashObj(algoType, publicKey, userID);
			saf_HashUpdate(digest, data);
			return saf_HashFinal(digest);
		} catch (SVSException e) {
			logger.severe("HASH运算失败: " + e.getMessage());
			throw new SVSException("HASH运算失败: " + e.getMessage(), e, e.getErrno());
		}
	}
	
	/**
	 * DER解码SM2公钥
	 */
	public static byte[] d2i_sm2Pubkey(byte[] derPubkey) throws SVSException {
		// Accepts either a full SubjectPublicKeyInfo SEQUENCE or a bare BIT STRING. Only the first
		// ASN.1 object of the input is read, and any bytes after it are ignored.
		ASN1InputStream asn1Parser = null;
		try {
			ByteArrayInputStream inputStream = new ByteArrayInputStream(derPubkey);
			asn1Parser = new ASN1InputStream(inputStream);
			ASN1Object derObject = asn1Parser.readObject();
			// In a SubjectPublicKeyInfo, element 0 is the AlgorithmIdentifier and element 1 is the
			// BIT STRING holding the encoded point, so index 1 is taken.
			if(derObject instanceof ASN1Sequence){
				derObject = (ASN1Object) ((ASN1Sequence) derObject).getObjectAt(1);
			}
			// Anything else is refused with SWR_INVALID_PARAMETERS, including a sequence whose
			// second element is not a BIT STRING.
			if(!(derObject instanceof DERBitString)){
				throw new SVSException("公钥DER解码失败,编码格式不正确",SwError.SWR_INVALID_PARAMETERS);
			}
			 DERBitString derBit = (DERBitString) derObject;
			 // getBytes returns the bit string's content octets. For an uncompressed SM2 point
			 // these are 65 bytes: a format byte followed by 32-byte X and 32-byte Y, which
			 // saf_CreateHashObj slices.
			 return  derBit.getBytes();
		} catch (IOException e) {
			logger.log(Level.INFO,"公钥DER解码失败,编码格式不正确",e);
			// A parse failure is logged at INFO and surfaced as SDR_UNKNOWERR, whereas the format
			// mismatch above uses SWR_INVALID_PARAMETERS.
			throw new SVSException("IO异常" + e.getMessage(), SwError.SDR_UNKNOWERR);
		}finally{
			// The parser is closed in finally, so it is released on success, on the format
			// exception and on IOException alike. A failure while closing is only printed.
			if(asn1Parser != null){
				try {
					asn1Parser.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * HashFactory picks the digest implementation from algorithmType. The SM2 signer identity is
	 * fed in through addId only for SM3 with both a non-empty public key and a non-empty user ID.
	 * If either is null or empty, the result is a plain digest of the data.
	 */
	@Override
	public Digest saf_CreateHashObj(int algorithmType, byte[] publicKey, byte[] userID) throws SVSException {
		// 创建HASH对象
        Digest digest;
        try {
			digest = HashFactory.getInstance(algorithmType);
			if (algorithmType == GlobalData.SGD_SM3 && publicKey != null && publicKey.length >0 && userID != null && userID.length >0) {
				 logger.log(Level.INFO,"sm3 with pubkey and userID");
				 // The key arrives DER-encoded and is reduced to raw point bytes first. A
				 // malformed key makes d2i_sm2Pubkey throw SVSException, which passes straight out
				 // because the catch below handles only CryptoException.
				 publicKey = d2i_sm2Pubkey(publicKey);
				 // Byte 0 is the point format marker, so X is read from offset 1 and Y from offset
				 // 33, 32 bytes each. Since 1 + 32 = 33 and 33 + 32 = 65, the two slices cover the
				 // whole uncompressed point.
				 byte[] xBuf = Bytes.subbytes(publicKey, 1, 32);
				 byte[] yBuf = Bytes.subbytes(publicKey, 33, 32);
				 BigInteger x = BigIntegerUitl.toPositiveInteger(xBuf);  
				 BigInteger y = BigIntegerUitl.toPositiveInteger(yBuf);
				((SM3Digest) digest).addId(x,y,userID);
	        }
		} catch (CryptoException e) {
			logger.severe("创建HASH对象失败："+e.getMessage());
			throw new SVSException("创建HASH对象失败："+e.getMessage(),e,e.getErrno());
		}
        return digest;
	}

	/**
	 * Only a null handle is rejected; for any non-null handle the method returns true.
	 */
	@Override
	public boolean saf_DestroyHashObj(Digest digest) throws SVSException {
		if(digest == null){
			logger.warning("HASH对象不能为空");
			throw new SVSException("HASH对象不能为空", SwError.SWR_INVALID_PARAMETERS);
		}
		digest = null;
		return true;
	}

	/**
	 * Can be called repeatedly on the same handle between saf_CreateHashObj and saf_HashFinal.
	 * Each call must carry at least one byte, because an empty chunk is rejected rather than
	 * treated as a no-op.
	 */
	@Override
	public boolean saf_HashUpdate(Digest digest, byte[] data) throws SVSException {
		if(digest == null){
			logger.warning("HASH对象不能为空");
			throw new SVSException("HASH对象不能为空", SwError.SWR_INVALID_PARAMETERS);
		}
		if(data == null || data.length == 0){
			logger.warning("数据不能为空");
			throw new SVSException("数据不能为空", SwError.SWR_INVALID_PARAMETERS);
		}
		try {
			return SVSCmd.saf_HashUpdate(digest, data);
		} catch (CryptoException e) {
			logger.severe("通过对象进行多块HASH运算失败: " + e.getMessage());
			throw new SVSException("通过对象进行多块HASH运算失败: " + e.getMessage(),e,e.getErrno());
        }
	}

	/**
	 * Only a null handle is checked here; the digest value comes from SVSCmd.saf_HashFinal for
	 * everything fed through saf_HashUpdate.
	 */
	@Override
	public byte[] saf_HashFinal(Digest digest) throws SVSException{
		if(digest == null){
			logger.warning("HASH对象不能为空");
			throw new SVSException("HASH对象不能为空", SwError.SWR_INVALID_PARAMETERS);
		}
		try {
			return SVSCmd.saf_HashFinal(digest);
		} catch (CryptoException e) {
			logger.severe("结束HASH运算失败: " + e.getMessage());
			throw new SVSException("结束HASH运算失败: " + e.getMessage(),e,e.getErrno());
		}
	}

	/**
	 * Encrypts with the public key in the given certificate through SVSCmd.sm2EncryptData.
	 * algorithmID is forwarded without a check here, unlike saf_EccPrivateKeyDec, which validates
	 * it as an SM2 key usage.
	 */
	@Override
	public byte[] saf_EccPublicKeyEncByCert(byte[] certificate, int algorithmID,byte[] data) throws SVSException {
		if(certificate == null || certificate.length == 0){
			logger.warning("数字证书不能为空");
			throw new SVSException("数字证书不能为空", SwError.SWR_INVALID_PARAMETERS);
		}
		if(data == null || data.length == 0){
			logger.warning("明文数据不能为空");
			throw new SVSException("明文数据不能为空", SwError.SWR_INVALID_PARAMETERS);
		}
		try {
			return SVSCmd.sm2EncryptData(certificate, algorithmID,data);
		} catch (CryptoException e) {
			logger.severe("基于证书的ECC公钥加密失败："+e.getMessage());
			throw new SVSException("基于证书的ECC公钥加密失败："+e.getMessage(),e,e.getErrno());
		}
	}
	
	/**
	 * Container names of 1 to 128 bytes are accepted: a 128-byte name passes and a 129-byte name
	 * fails. algorithmID must be SGD_SM2_1 or SGD_SM2_3. That usage is checked after the
	 * ciphertext, so an empty ciphertext is reported before a wrong usage.
	 */
	@Override
	public byte[] saf_EccPrivateKeyDec(byte[] containerName, int algorithmID,byte[] data) throws SVSException {
		if(containerName == null || containerName.length == 0){
			logger.warning("密钥容器名不能为空");
			throw new SVSException("密钥容器名不能为空", SwError.SWR_INVALID_PARAMETERS);
		}
		if(containerName.length > 128){
			String errInfo = String.format("密钥容器长度错误[%d]，长度小于128字节", containerName.length);
			logger.warning(errInfo);
			throw new SVSException(errInfo, SwError.SWR_INVALID_PARAMETERS);
		}
		if(data == null || data.length == 0){
			logger.warning("密文数据不能为空");
			throw new SVSException("密文数据不能为空", SwError.SWR_INVALID_PARAMETERS);
		}
		checkKeyUsage(algorithmID, GlobalData.SGD_SM2);
		try {
			return SVSCmd.sm2DecryptData(containerName, algorithmID, data);
		} catch (CryptoException e) {
			logger.severe("ECC私钥解密失败："+e.getMessage());
			throw new SVSException("ECC私钥解密失败："+e.getMessage(),e,e.getErrno());
		}
	}

	/**
	 * The boolean comes from SVSCmd. A device failure raises SVSException instead of returning
	 * false, so a false return reflects only SVSCmd's own result.
	 */
	@Override
	public boolean saf_VerifyCertificate(byte[] userCert)throws SVSException {
		if(userCert == null || userCert.length == 0){
			logger.warning("用户证书不能为空");
			throw new SVSException("用户证书不能为空", SwError.SWR_INVALID_PARAMETERS);
		}
		boolean result = false;
		try {
			result = SVSCmd.saf_VerifyCertificate(userCert);
		} catch (CryptoException e) {
			logger.severe("验证用户证书失败: " + e.getMessage());
			throw new SVSException("验证用户证书失败: " + e.getMessage(), e, e.getErrno());
		}
		return result;
	}

	/**
	 * keyUsage goes through checkKeyUsage with SGD_RSA, so only RSA_USAGE_SIGN or RSA_USAGE_ENC
	 * pass. The bytes from SVSCmd are returned without further processing.
	 */
	@Override
	public byte[] saf_GetRsaPublicKey(byte[] containerName, int keyUsage) throws SVSException {
		if(containerName == null || containerName.length == 0){
			logger.warning("密钥标签为空");
			throw new SVSException("密钥标签为空", SwError.SWR_INVALID_PARAMETERS);
		}
		if(containerName.length > 128){
			String errInfo = String.format("密钥容器长度错误[%d]，长度小于128字节", containerName.length);
			logger.warning(errInfo);
			throw new SVSException(errInfo, SwError.SWR_INVALID_PARAMETERS);
		}
		checkKeyUsage(keyUsage, GlobalData.SGD_RSA);
		byte[] derPubKey;
		try {
			derPubKey = SVSCmd.saf_GetRsaPublicKey(containerName, keyUsage);
		} catch (CryptoException e) {
			logger.severe("获取出符合PKCS1的RSA公钥失败: " + e.getMessage());
			throw new SVSException("获取出符合PKCS1的RSA公钥失败: " + e.getMessage(), e, e.getErrno());
		}
		return derPubKey;
	}
		
	/**
	 * Accepts SGD_SM2_1 or SGD_SM2_3 as the usage. saf_EccSign and
	 * saf_SM2_EncodeSignedData_Detached call this to get the key for their local SM3 step, so
	 * these checks also apply on those paths.
	 */
	@Override
	public byte[] saf_GetEccPublicKey(byte[] containerName, int keyUsage) throws SVSException {
		if(containerName == null || containerName.length == 0){
			logger.warning("容器名为空");
			throw new SVSException("容器名为空", SwError.SWR_INVALID_PARAMETERS);
		}
		if(containerName.length > 128){
			String errInfo = String.format("密钥容器长度错误[%d]，长度小于128字节", containerName.length);
			logger.warning(errInfo);
			throw new SVSException(errInfo, SwError.SWR_INVALID_PARAMETERS);
		}
		checkKeyUsage(keyUsage, GlobalData.SGD_SM2);
		try {
			return SVSCmd.saf_GetSM2PublicKey(containerName, keyUsage);
		} catch (CryptoException e) {
			logger.severe("取出SM2公钥失败: " + e.getMessage());
			throw new SVSException("取出SM2公钥失败: " + e.getMessage(), e, e.getErrno());
		}
	}
	
	/**
	 * 根据签名数据长度和算法标识校验
	 */
	public static void checkAsymmBySignLen(int length, int asymmAlg)throws SVSException{
		// Bounds are in bytes. For RSA, 128 to 512 bytes covers 1024-bit to 4096-bit moduli, so a
		// 256-byte signature from a 2048-bit key passes. For SM2, 70 to 72 bytes is the usual size
		// of a DER SEQUENCE of two integers near 32 bytes each: 71 passes and 64 fails. The two
		// mismatch exceptions carry no error code argument, unlike the default branch.
		switch (asymmAlg) {
			case GlobalData.SGD_RSA:{
				if(length < 128 || length > 512){
					throw new SVSException("数据签名算法与接调用接口算法不匹配，接口算法为RSA，签名数据长度为"+length);
				}
				break;
			}
			case GlobalData.SGD_SM2:{
				if(length < 70 || length > 72){
					throw new SVSException("数据签名算法与接调用接口算法不匹配，接口算法为SM2，签名数据长度为"+length);
				}
				break;
			}
			default:
				logger.warning("不支持的非对称算法");
				throw new SVSException("不支持的非对称算法", SwError.SWR_INVALID_PARAMETERS);
		}
	}
	
	/**
	 * Accepts exactly four algorithm identifiers: SGD_RSA_SIGN, SGD_RSA_ENC, SGD_SM2_1 and
	 * SGD_SM2_3. The *_ByKey decode methods call it before handing a raw private key to SVSCmd.
	 */
	public void checkAsymm(int asymmAlg)throws SVSException{
		switch (asymmAlg) {
			case GlobalData.SGD_RSA_SIGN:
			case GlobalData.SGD_RSA_ENC:
			case GlobalData.SGD_SM2_1:
			case GlobalData.SGD_SM2_3:
				break;
			default:
				logger.warning("不支持的非对称算法");
				throw new SVSException("不支持的非对称算法", SwError.SWR_INVALID_PARAMETERS);
		}
	}
	
	/**
	 * The second argument narrows the first. With 0, any of the four identifiers is allowed; with
	 * SGD_RSA, only the two RSA ones; with SGD_SM2, only SGD_SM2_1 and SGD_SM2_3. For example,
	 * checkAsymm(SGD_RSA_SIGN, SGD_SM2) fails with the identifier message, while an unknown second
	 * argument fails with the asymmetric-algorithm message.
	 */
	public void checkAsymm(int asymmAlg, int asymm)throws SVSException{
		switch (asymm) {
			case 0:{
				switch (asymmAlg) {
				case GlobalData.SGD_RSA_SIGN:
				case GlobalData.SGD_RSA_ENC:
				case GlobalData.SGD_SM2_1:
				case GlobalData.SGD_SM2_3:
					break;
				default:
					logger.warning("不支持的算法标识");
					throw new SVSException("不支持的算法标识", SwError.SWR_INVALID_PARAMETERS);
			}
				break;
			}
			case GlobalData.SGD_RSA:{
				switch (asymmAlg) {
					case GlobalData.SGD_RSA_SIGN:
					case GlobalData.SGD_RSA_ENC:
						break;
					default:
						logger.warning("不支持的算法标识");
						throw new SVSException("不支持的算法标识", SwError.SWR_INVALID_PARAMETERS);
				}
				break;
			}
			case GlobalData.SGD_SM2:{
				switch (asymmAlg) {
					case GlobalData.SGD_SM2_1:
					case GlobalData.SGD_SM2_3:
						break;
					default:
						logger.warning("不支持的算法标识");
						throw new SVSException("不支持的算法标识", SwError.SWR_INVALID_PARAMETERS);
				}
				break;
			}
			default:
				logger.warning("不支持的非对称算法");
				throw new SVSException("不支持的非对称算法", SwError.SWR_INVALID_PARAMETERS);
		}
	}
	
	/**
	 * Uses the same narrowing as checkAsymm. RSA usages are the RSA_USAGE_SIGN and RSA_USAGE_ENC
	 * constants, while SM2 usages reuse the algorithm identifiers SGD_SM2_1 and SGD_SM2_3.
	 * saf_RsaPrivateKeyDec accepts either the RSA_USAGE or the SGD_RSA spelling and does its own
	 * mapping instead of calling this.
	 */
	public void checkKeyUsage(int keyUsage, int asymmAlg)throws SVSException{
		switch (asymmAlg) {
			case 0:{
				switch (keyUsage) {
					case GlobalData.RSA_USAGE_SIGN:
					case GlobalData.RSA_USAGE_ENC:
					case GlobalData.SGD_SM2_1:
					case GlobalData.SGD_SM2_3:
						break;
					default:
						logger.warning("不支持的私钥用途");
						throw new SVSException("不支持的私钥用途", SwError.SWR_INVALID_PARAMETERS);
				}
				break;
			}
			case GlobalData.SGD_RSA:{
				switch (keyUsage) {
					case GlobalData.RSA_USAGE_SIGN:
					case GlobalData.RSA_USAGE_ENC:
					break;
				default:
					logger.warning("不支持的私钥用途");
					throw new SVSException("不支持的私钥用途", SwError.SWR_INVALID_PARAMETERS);
				}
				break;
			}
			case GlobalData.SGD_SM2:{
				switch (keyUsage) {
					case GlobalData.SGD_SM2_1:
					case GlobalData.SGD_SM2_3:
						break;
					default:
						logger.warning("不支持的私钥用途");
						throw new SVSException("不支持的私钥用途", SwError.SWR_INVALID_PARAMETERS);
				}
				break;
			}
			default:
				logger.warning("不支持的非对称算法");
				throw new SVSException("不支持的非对称算法", SwError.SWR_INVALID_PARAMETERS);
		}
	}
	
	/**
	 * A fixed allow-list of cipher identifiers: the SM1, SM4, AES, 3DES and DES families plus RC4.
	 * SGD_SM1 and SGD_SM4 are listed alongside their explicit ECB and CBC variants.
	 */
	public void checkSymmAlg(int symmAlgorithm)throws SVSException{
		if (symmAlgorithm != GlobalData.SGD_SM1 && symmAlgorithm != GlobalData.SGD_SM1_ECB && symmAlgorithm != GlobalData.SGD_SM1_CBC
				&& symmAlgorithm != GlobalData.SGD_SM4 && symmAlgorithm != GlobalData.SGD_SM4_ECB && symmAlgorithm != GlobalData.SGD_SM4_CBC
				&& symmAlgorithm != GlobalData.SGD_AES_ECB && symmAlgorithm != GlobalData.SGD_AES_CBC
				&& symmAlgorithm != GlobalData.SGD_3DES_ECB && symmAlgorithm != GlobalData.SGD_3DES_CBC
				&& symmAlgorithm != GlobalData.SGD_DES_ECB && symmAlgorithm != GlobalData.SGD_DES_CBC
				&& symmAlgorithm != GlobalData.SGD_RC4) {
			logger.warning("不支持的对称算法");
			throw new SVSException("不支持的对称算法", SwError.SWR_INVALID_PARAMETERS);
		}
	}

	/**
	 * The asymmetric algorithm decides the allowed digests. SGD_RSA allows SM3, SHA-1, SHA-224,
	 * SHA-256, SHA-384, SHA-512 or MD5; SGD_SM2 allows only SM3. The PKCS#7 digested-data methods
	 * pass SGD_RSA and so accept the wider list.
	 */
	public void checkDigestAlg(int digestAlgorithm, int asymmAlg)throws SVSException{
		switch (asymmAlg) {
			case GlobalData.SGD_RSA:{
				if(digestAlgorithm != GlobalData.SGD_SM3 && digestAlgorithm != GlobalData.SGD_SHA1
						&& digestAlgorithm != GlobalData.SGD_SHA256 && digestAlgorithm != GlobalData.SGD_SHA512
						&& digestAlgorithm != GlobalData.SGD_SHA384 && digestAlgorithm != GlobalData.SGD_SHA224 && digestAlgorithm != GlobalData.SGD_MD5){
					logger.warning("不支持的HASH算法");
					throw new SVSException("不支持的HASH算法", SwError.SWR_INVALID_PARAMETERS);
				}
				break;
			}
			case GlobalData.SGD_SM2:{
				if(digestAlgorithm != GlobalData.SGD_SM3){
					logger.warning("不支持的HASH算法");
					throw new SVSException("不支持的HASH算法", SwError.SWR_INVALID_PARAMETERS);
				}
				break;
			}
			default:
				logger.warning("不支持的非对称算法");
				throw new SVSException("不支持的非对称算法", SwError.SWR_INVALID_PARAMETERS);
		}
	}
	
	/**
	 * Maps a usage to the KEY_TYPE constant that certificate lookups take, under the same
	 * narrowing rules as checkKeyUsage. With 0, RSA_USAGE_ENC becomes KEY_TYPE_RSA_ENC and
	 * SGD_SM2_1 becomes KEY_TYPE_SM2_SIGN. Every branch that does not throw assigns keyType, so
	 * the initial 0 is never returned.
	 */
	public int getKeyTypeByKeyUsage(int keyUsage, int asymmAlg) throws SVSException{
		int keyType = 0;
		switch (asymmAlg) {
			case 0:{
				switch (keyUsage) {
					case GlobalData.RSA_USAGE_SIGN:
						keyType = GlobalData.KEY_TYPE_RSA_SIGN;
						break;
					case GlobalData.RSA_USAGE_ENC:
						keyType = GlobalData.KEY_TYPE_RSA_ENC;
						break;
					case GlobalData.SGD_SM2_1:
						keyType = GlobalData.KEY_TYPE_SM2_SIGN;
						break;
					case GlobalData.SGD_SM2_3:
						keyType = GlobalData.KEY_TYPE_SM2_ENC;
						break;
					default:
						logger.warning("不支持的私钥用途");
						throw new SVSException("不支持的私钥用途", SwError.SWR_INVALID_PARAMETERS);
				}
				break;
			}
			case GlobalData.SGD_RSA:{
				switch (keyUsage) {
				case GlobalData.RSA_USAGE_SIGN:
					keyType = GlobalData.KEY_TYPE_RSA_SIGN;
					break;
				case GlobalData.RSA_USAGE_ENC:
					keyType = GlobalData.KEY_TYPE_RSA_ENC;
					break;
				default:
					logger.warning("不支持的私钥用途");
					throw new SVSException("不支持的私钥用途", SwError.SWR_INVALID_PARAMETERS);
				}
				break;
			}
			case GlobalData.SGD_SM2:{
				switch (keyUsage) {
					case GlobalData.SGD_SM2_1:
						keyType = GlobalData.KEY_TYPE_SM2_SIGN;
						break;
					case GlobalData.SGD_SM2_3:
						keyType = GlobalData.KEY_TYPE_SM2_ENC;
						break;
					default:
						logger.warning("不支持的私钥用途");
						throw new SVSException("不支持的私钥用途", SwError.SWR_INVALID_PARAMETERS);
				}
				break;
			}
			default:
				logger.warning("不支持的非对称算法");
				throw new SVSException("不支持的非对称算法", SwError.SWR_INVALID_PARAMETERS);
		}
		return keyType;
	}

	/**
	 * Checks run in parameter order: container name, usage (RSA_USAGE_* through SGD_RSA), signer
	 * certificate, recipient certificate, symmetric algorithm, then data. digestAlgorithms is
	 * forwarded without a check here.
	 */
	@Override
	public byte[] saf_Pkcs7_EncodeData(byte[] signContainerName, int signKeyUsage, byte[] signerCertificate,
			int digestAlgorithms, byte[] encCertificate, int symmAlgorithm, byte[] data) throws SVSException {
		if(signContainerName == null || signContainerName.length == 0){
			logger.warning("签名私钥的容器名为空");
			throw new SVSException("签名私钥的容器名为空", SwError.SWR_INVALID_PARAMETERS);
		}
		if(signContainerName.length > 128){
			String errInfo = String.format("密钥容器长度错误[%d]，长度小于128字节", signContainerName.length);
			logger.warning(errInfo);
			throw new SVSException(errInfo, SwError.SWR_INVALID_PARAMETERS);
		}
		checkKeyUsage(signKeyUsage, GlobalData.SGD_RSA);
		if(signerCertificate == null || signerCertificate.length == 0){
			logger.warning("签名者证书为空");
			throw new SVSException("签名者证书为空", SwError.SWR_INVALID_PARAMETERS);
		}
		if(encCertificate == null || encCertificate.length == 0){
			logger.warning("接收者证书为空");
			throw new SVSException("接收者证书为空", SwError.SWR_INVALID_PARAMETERS);
		}
		checkSymmAlg(symmAlgorithm);
		if(data == null || data.length == 0){
			logger.warning("原始数据为空");
			throw new SVSException("原始数据为空", SwError.SWR_INVALID_PARAMETERS);
		}
		try {
			return SVSCmd.saf_Pkcs7_EncodeData(signContainerName, signKeyUsage, signerCertificate, digestAlgorithms,
					encCertificate, symmAlgorithm, data);
		} catch (CryptoException e) {
			logger.severe("编码PKCS7格式的带签名的数字信封数据失败: " + e.getMessage());
			throw new SVSException("编码PKCS7格式的带签名的数字信封数据失败: " + e.getMessage(), e, e.getErrno());
		}
	}

	/**
	 * Decrypts with the key in decContainerName and returns the P7VerifyData built by SVSCmd. Only
	 * RSA usages pass checkKeyUsage here; the SM2 counterpart is
	 * saf_SM2_DecodeSignedAndEnvelopedData.
	 */
	@Override
	public P7VerifyData saf_Pkcs7_DecodeData(byte[] decContainerName, int decKeyUsage, byte[] derP7Data)throws SVSException {
		if(decContainerName == null || decContainerName.length == 0){
			logger.warning("解密用私钥的容器名为空");
			throw new SVSException("解密用私钥的容器名为空", SwError.SWR_INVALID_PARAMETERS);
		}
		if(decContainerName.length > 128){
			String errInfo = String.format("密钥容器长度错误[%d]，长度小于128字节", decContainerName.length);
			logger.warning(errInfo);
			throw new SVSException(errInfo, SwError.SWR_INVALID_PARAMETERS);
		}
		checkKeyUsage(decKeyUsage, GlobalData.SGD_RSA);
		if(derP7Data == null || derP7Data.length == 0){
			logger.warning("编码后的数据为空");
			throw new SVSException("编码后的数据为空", SwError.SWR_INVALID_PARAMETERS);
		}
		try {
			return SVSCmd.saf_Pkcs7_DecodeData(decContainerName, decKeyUsage, derP7Data);
		} catch (CryptoException e) {
			logger.severe("解码PKCS7格式的带签名的数字信封数据失败: " + e.getMessage());
			throw new SVSException("解码PKCS7格式的带签名的数字信封数据失败: " + e.getMessage(), e, e.getErrno());
		}
	}
	
	/**
	 * Unlike saf_Pkcs7_EncodeData, signerCertificate is not checked for null or empty and goes to
	 * SVSCmd as given. The digest algorithm must be in the RSA list of checkDigestAlg.
	 */
	@Override
	public byte[] saf_Pkcs7_EncodeSignedData(byte[] signContainerName, int signKeyUsage, byte[] signerCertificate,
			int digestAlgorithms, byte[] data) throws SVSException {
		if(signContainerName == null || signContainerName.length == 0){
			logger.warning("签名私钥的容器名为空");
			throw new SVSException("签名私钥的容器名为空", SwError.SWR_INVALID_PARAMETERS);
		}
		if(signContainerName.length > 128){
			String errInfo = String.format("密钥容器长度错误[%d]，长度小于128字节", signContainerName.length);
			logger.warning(errInfo);
			throw new SVSException(errInfo, SwError.SWR_INVALID_PARAMETERS);
		}
		checkKeyUsage(signKeyUsage, GlobalData.SGD_RSA);
		checkDigestAlg(digestAlgorithms, GlobalData.SGD_RSA);
		if(data == null || data.length == 0){
			logger.warning("原始数据为空");
			throw new SVSException("原始数据为空", SwError.SWR_INVALID_PARAMETERS);
		}
		try {
			return SVSCmd.saf_Pkcs7_EncodeSignedData(signContainerName, signKeyUsage, signerCertificate, digestAlgorithms,
					data);
		} catch (CryptoException e) {
			logger.severe("编码PKCS7格式的签名数据失败: " + e.getMessage());
			throw new SVSException("编码PKCS7格式的签名数据失败: " + e.getMessage(), e, e.getErrno());
		}
	}

	/**
	 * Only emptiness is checked; decoding is left to SVSCmd, and the result is its P7VerifyData.
	 */
	@Override
	public P7VerifyData saf_Pkcs7_DecodeSignedData(byte[] derP7SignedData) throws SVSException {
		if(derP7SignedData == null || derP7SignedData.length == 0){
			logger.warning("签名后的数据为空");
			throw new SVSException("签名后的数据为空", SwError.SWR_INVALID_PARAMETERS);
		}
		try {
			return SVSCmd.saf_Pkcs7_DecodeSignedData(derP7SignedData);
		} catch (CryptoException e) {
			logger.severe("解码PKCS7格式的签名数据失败: " + e.getMessage());
			throw new SVSException("解码PKCS7格式的签名数据失败: " + e.getMessage(), e, e.getErrno());
		}
	}
	
	/**
	 * No private key is involved, so there is no container or usage check. Only the data, the
	 * recipient certificate and the cipher identifier are validated.
	 */
	@Override
	public byte[] saf_Pkcs7_EncodeEnvelopedData(byte[] data, byte[] encCertificate,int symmAlgorithm) throws SVSException {
		if(data == null || data.length == 0){
			logger.warning("需要做数字信封的数据为空");
			throw new SVSException("需要做数字信封的数据为空", SwError.SWR_INVALID_PARAMETERS);
		}
		if(encCertificate == null || encCertificate.length == 0){
			logger.warning("接收者证书为空");
			throw new SVSException("接收者证书为空", SwError.SWR_INVALID_PARAMETERS);
		}
		checkSymmAlg(symmAlgorithm);
		try {
			return SVSCmd.saf_Pkcs7_EncodeEnvelopedData(data, encCertificate, symmAlgorithm);
		} catch (CryptoException e) {
			logger.severe("编码PKCS7格式的数字信封数据失败: " + e.getMessage());
			throw new SVSException("编码PKCS7格式的数字信封数据失败: " + e.getMessage(), e, e.getErrno());
		}
	}

	/**
	 * Validation mirrors saf_Pkcs7_DecodeData: a container of 1 to 128 bytes, an RSA usage and
	 * non-empty input. The bytes SVSCmd returns are passed back directly.
	 */
	@Override
	public byte[] saf_Pkcs7_DecodeEnvelopedData(byte[] decContainerName, int decKeyUsage,byte[] derP7EnvelopedData) throws SVSException {
		if(decContainerName == null || decContainerName.length == 0){
			logger.warning("解密用私钥的容器名为空");
			throw new SVSException("解密用私钥的容器名为空", SwError.SWR_INVALID_PARAMETERS);
		}
		if(decContainerName.length > 128){
			String errInfo = String.format("密钥容器长度错误[%d]，长度小于128字节", decContainerName.length);
			logger.warning(errInfo);
			throw new SVSException(errInfo, SwError.SWR_INVALID_PARAMETERS);
		}
		checkKeyUsage(decKeyUsage, GlobalData.SGD_RSA);
		if(derP7EnvelopedData == null || derP7EnvelopedData.length == 0){
			logger.warning("数字信封数据为空");
			throw new SVSException("数字信封数据为空", SwError.SWR_INVALID_PARAMETERS);
		}
		try {
			return SVSCmd.saf_Pkcs7_DecodeEnvelopedData(decContainerName, decKeyUsage, derP7EnvelopedData);
		} catch (CryptoException e) {
			logger.severe("解码PKCS7格式的数字信封失败: " + e.getMessage());
			throw new SVSException("解码PKCS7格式的数字信封失败: " + e.getMessage(), e, e.getErrno());
		}
	}

	/**
	 * The digest algorithm is checked before the data, so a call with both wrong reports the
	 * algorithm.
	 */
	@Override
	public byte[] saf_Pkcs7_EncodeDigestedData(int digestAlgorithm, byte[] data) throws SVSException {
		checkDigestAlg(digestAlgorithm, GlobalData.SGD_RSA);
		if(data == null || data.length == 0){
			logger.warning("原文数据为空");
			throw new SVSException("原文数据为空", SwError.SWR_INVALID_PARAMETERS);
		}
		try {
			return SVSCmd.saf_Pkcs7_EncodeDigestedData(digestAlgorithm, data);
		} catch (CryptoException e) {
			logger.severe("编码PKCS7格式的摘要数据失败: " + e.getMessage());
			throw new SVSException("编码PKCS7格式的摘要数据失败: " + e.getMessage(), e, e.getErrno());
		}
	}

	/**
	 * digestAlgorithm is validated against the RSA list and forwarded with the encoded packet. The
	 * P7DigestedData result comes from SVSCmd.
	 */
	@Override
	public P7DigestedData saf_Pkcs7_DecodeDigestedData(int digestAlgorithm, byte[] derP7DigestedData)throws SVSException {
		checkDigestAlg(digestAlgorithm, GlobalData.SGD_RSA);
		if(derP7DigestedData == null || derP7DigestedData.length == 0){
			logger.warning("符合PKCS#7摘要数据格式的数据包空");
			throw new SVSException("符合PKCS#7摘要数据格式的数据包为空", SwError.SWR_INVALID_PARAMETERS);
		}
		try {
			return SVSCmd.saf_Pkcs7_DecodeDigestedData(digestAlgorithm, derP7DigestedData);
		} catch (CryptoException e) {
			logger.severe("解码PKCS7格式的摘要数据失败: " + e.getMessage());
			throw new SVSException("解码PKCS7格式的摘要数据失败: " + e.getMessage(), e, e.getErrno());
		}
	}

	/**
	 * Same check order as saf_Pkcs7_EncodeData, but with SM2 rules: the usage must be SGD_SM2_1 or
	 * SGD_SM2_3, and the digest must be SM3. The digest is checked here, unlike in the PKCS#7
	 * variant.
	 */
	@Override
	public byte[] saf_SM2_EncodeSignedAndEnvelopedData(byte[] signContainerName, int signKeyUsage, byte[] signerCertificate,
			int digestAlgorithms, byte[] encCertificate, int symmAlgorithm, byte[] data)throws SVSException {
		if(signContainerName == null || signContainerName.length == 0){
			logger.warning("签名私钥的容器名为空");
			throw new SVSException("签名私钥的容器名为空", SwError.SWR_INVALID_PARAMETERS);
		}
		if(signContainerName.length > 128){
			String errInfo = String.format("密钥容器长度错误[%d]，长度小于128字节", signContainerName.length);
			logger.warning(errInfo);
			throw new SVSException(errInfo, SwError.SWR_INVALID_PARAMETERS);
		}
		checkKeyUsage(signKeyUsage, GlobalData.SGD_SM2);
		if(signerCertificate == null ||signerCertificate.length == 0){
			logger.warning("签名者证书为空");
			throw new SVSException("签名者证书为空", SwError.SWR_INVALID_PARAMETERS);
		}
		checkDigestAlg(digestAlgorithms, GlobalData.SGD_SM2);
		if(encCertificate == null || encCertificate.length == 0){
			logger.warning("接收者证书为空");
			throw new SVSException("接收者证书为空", SwError.SWR_INVALID_PARAMETERS);
		}
		checkSymmAlg(symmAlgorithm);
		if(data == null || data.length == 0){
			logger.warning("原始数据为空");
			throw new SVSException("原始数据为空", SwError.SWR_INVALID_PARAMETERS);
		}
		try {
			return SVSCmd.saf_SM2_EncodeSignedAndEnvelopedData(signContainerName, signKeyUsage, signerCertificate,
					digestAlgorithms, encCertificate, symmAlgorithm, data);
		} catch (CryptoException e) {
			logger.severe("编码基于SM2算法的带签名的数字信封数据失败: " + e.getMessage());
			throw new SVSException("编码基于SM2算法的带签名的数字信封数据失败: " + e.getMessage(), e, e.getErrno());
		}
	}

	/**
	 * SM2 counterpart of saf_Pkcs7_DecodeData; the only difference in validation is that
	 * decKeyUsage must be one of the SM2 identifiers.
	 */
	@Override
	public P7VerifyData saf_SM2_DecodeSignedAndEnvelopedData(byte[] decContainerName, int decKeyUsage,byte[] derSignedAndEnvelopedData)throws SVSException {
		if(decContainerName == null || decContainerName.length == 0){
			logger.warning("解密用私钥的容器名为空");
			throw new SVSException("解密用私钥的容器名为空", SwError.SWR_INVALID_PARAMETERS);
		}
		if(decContainerName.length > 128){
			String errInfo = String.format("密钥容器长度错误[%d]，长度小于128字节", decContainerName.length);
			logger.warning(errInfo);
			throw new SVSException(errInfo, SwError.SWR_INVALID_PARAMETERS);
		}
		checkKeyUsage(decKeyUsage, GlobalData.SGD_SM2);
		if(derSignedAndEnvelopedData == null || derSignedAndEnvelopedData.length == 0){
			logger.warning("编码后的数据为空");
			throw new SVSException("编码后的数据为空", SwError.SWR_INVALID_PARAMETERS);
		}
		try {
			return SVSCmd.saf_SM2_DecodeSignedAndEnvelopedData(decContainerName, decKeyUsage, derSignedAndEnvelopedData);
		} catch (CryptoException e) {
			logger.severe("解码基于SM2算法的带签名的数字信封数据失败: " + e.getMessage());
			throw new SVSException("解码基于SM2算法的带签名的数字信封数据失败: " + e.getMessage(), e, e.getErrno());
		}
	}

	/**
	 * Always sends the raw data to SVSCmd. Unlike the detached SM2 variant,
	 * Profile.getSigndigest() is not consulted here.
	 */
	@Override
	public byte[] saf_SM2_EncodeSignedData(byte[] signContainerName, int signKeyUsage, byte[] signerCertificate,
			int digestAlgorithms, byte[] data)throws SVSException {
		if(signContainerName == null || signContainerName.length == 0){
			logger.warning("签名私钥的容器名为空");
			throw new SVSException("签名私钥的容器名为空", SwError.SWR_INVALID_PARAMETERS);
		}
		if(signContainerName.length > 128){
			String errInfo = String.format("密钥容器长度错误[%d]，长度小于128字节", signContainerName.length);
			logger.warning(errInfo);
			throw new SVSException(errInfo, SwError.SWR_INVALID_PARAMETERS);
		}
		checkKeyUsage(signKeyUsage, GlobalData.SGD_SM2);
		checkDigestAlg(digestAlgorithms, GlobalData.SGD_SM2);
		if(data == null || data.length == 0){
			logger.warning("原始数据为空");
			throw new SVSException("原始数据为空", SwError.SWR_INVALID_PARAMETERS);
		}
		try {
			return SVSCmd.saf_SM2_EncodeSignedData(signContainerName, signKeyUsage, signerCertificate, digestAlgorithms,
					data);
		} catch (CryptoException e) {
			logger.severe("编码基于SM2算法的签名数据失败: " + e.getMessage());
			throw new SVSException("编码基于SM2算法的签名数据失败: " + e.getMessage(), e, e.getErrno());
		}
	}

	/**
	 * Only the input's emptiness is checked before SVSCmd decodes it.
	 */
	@Override
	public P7VerifyData saf_SM2_DecodeSignedData(byte[] derSignedData) throws SVSException {
		if(derSignedData == null || derSignedData.length == 0){
			logger.warning("签名后的数据为空");
			throw new SVSException("签名后的数据为空", SwError.SWR_INVALID_PARAMETERS);
		}
		try {
			return SVSCmd.saf_SM2_DecodeSignedData(derSignedData);
		} catch (CryptoException e) {
			logger.severe("解码基于SM2算法的签名数据失败: " + e.getMessage());
			throw new SVSException("解码基于SM2算法的签名数据失败: " + e.getMessage(), e, e.getErrno());
		}
	}

	/**
	 * Validation is identical to swi_SM2_EncodeEnvelopedData; the two differ only in which SVSCmd
	 * method they call.
	 */
	@Override
	public byte[] saf_SM2_EncodeEnvelopedData(byte[] data, byte[] encCertificate, int symmAlgorithm)throws SVSException {
		if(data == null || data.length == 0){
			logger.warning("需要做数字信封的数据为空");
			throw new SVSException("需要做数字信封的数据为空", SwError.SWR_INVALID_PARAMETERS);
		}
		if(encCertificate == null || encCertificate.length == 0){
			logger.warning("接收者证书为空");
			throw new SVSException("接收者证书为空", SwError.SWR_INVALID_PARAMETERS);
		}
		checkSymmAlg(symmAlgorithm);
		try {
			return SVSCmd.saf_SM2_EncodeEnvelopedData(data, encCertificate, symmAlgorithm);
		} catch (CryptoException e) {
			logger.severe("编码基于SM2算法的数字信封失败: " + e.getMessage());
			throw new SVSException("编码基于SM2算法的数字信封失败: " + e.getMessage(), e, e.getErrno());
		}
	}

	/**
	 * The key usage is checked after the container name and before the envelope bytes, so an empty
	 * envelope with a bad usage reports the usage.
	 */
	@Override
	public byte[] saf_SM2_DecodeEnvelopedData(byte[] decContainerName, int decKeyUsage,byte[] derEnvelopedData) throws SVSException {
		if(decContainerName == null || decContainerName.length == 0){
			logger.warning("解密用私钥的容器名为空");
			throw new SVSException("解密用私钥的容器名为空", SwError.SWR_INVALID_PARAMETERS);
		}
		if(decContainerName.length > 128){
			String errInfo = String.format("密钥容器长度错误[%d]，长度小于128字节", decContainerName.length);
			logger.warning(errInfo);
			throw new SVSException(errInfo, SwError.SWR_INVALID_PARAMETERS);
		}
		checkKeyUsage(decKeyUsage, GlobalData.SGD_SM2);
		if(derEnvelopedData == null || derEnvelopedData.length == 0){
			logger.warning("数字信封数据为空");
			throw new SVSException("数字信封数据为空", SwError.SWR_INVALID_PARAMETERS);
		}
		try {
			return SVSCmd.saf_SM2_DecodeEnvelopedData(decContainerName, decKeyUsage, derEnvelopedData);
		} catch (CryptoException e) {
			logger.severe("解码基于SM2算法的数字信封失败: " + e.getMessage());
			throw new SVSException("解码基于SM2算法的数字信封失败: " + e.getMessage(), e, e.getErrno());
		}
	}

	/**
	 * The private key comes from the caller as bytes instead of a container name. The only
	 * key-side check is that asymmAlg is one of the four identifiers accepted by checkAsymm.
	 */
	@Override
	public byte[] saf_Pkcs7_DecodeEnvelopedData_ByKey(int asymmAlg, byte[] prikey, byte[] derP7EnvelopedData) throws SVSException {
		checkAsymm(asymmAlg);
		if(prikey == null || prikey.length == 0){
			logger.warning("私钥不能为空");
			throw new SVSException("私钥不能为空", SwError.SWR_INVALID_PARAMETERS);
		}
		if(derP7EnvelopedData == null || derP7EnvelopedData.length == 0){
			logger.warning("数字信封数据不能为空");
			throw new SVSException("数字信封数据不能为空", SwError.SWR_INVALID_PARAMETERS);
		}
		try {
			return SVSCmd.saf_Pkcs7_DecodeEnvelopedData_ByKey(asymmAlg, prikey, derP7EnvelopedData);
		} catch (CryptoException e) {
			logger.severe("通过密钥解码PKCS7格式的数字信封数据失败: " + e.getMessage());
			throw new SVSException("通过密钥解码PKCS7格式的数字信封数据失败: " + e.getMessage(), e, e.getErrno());
		}
	}

	/**
	 * Same checks as saf_Pkcs7_DecodeEnvelopedData_ByKey, but SVSCmd returns P7VerifyData instead
	 * of raw bytes.
	 */
	@Override
	public P7VerifyData saf_Pkcs7_DecodeData_ByKey(int asymmAlg, byte[] prikey, byte[] derP7Data) throws SVSException {
		checkAsymm(asymmAlg);
		if(prikey == null || prikey.length == 0){
			logger.warning("私钥不能为空");
			throw new SVSException("私钥不能为空", SwError.SWR_INVALID_PARAMETERS);
		}
		if(derP7Data == null || derP7Data.length == 0){
			logger.warning("带签名的数字信封数据不能为空");
			throw new SVSException("带签名的数字信封数据不能为空", SwError.SWR_INVALID_PARAMETERS);
		}
		try {
			return SVSCmd.saf_Pkcs7_DecodeData_ByKey(asymmAlg, prikey, derP7Data);
		} catch (CryptoException e) {
			logger.severe("通过密钥解码PKCS7格式的带签名的数字信封数据失败: " + e.getMessage());
			throw new SVSException("通过密钥解码PKCS7格式的带签名的数字信封数据失败: " + e.getMessage(), e, e.getErrno());
		}
	}
	
	/**
	 * No container is named. checkKeyUsage with 0 accepts any RSA usage or SM2 identifier, and the
	 * envelope bytes are then forwarded.
	 */
	@Override
	public byte[] saf_Pkcs7_DecodeEnvelopedData_ByFindCert(int decKeyUsage, byte[] derP7EnvelopedData) throws SVSException {
		checkKeyUsage(decKeyUsage, 0);
		if(derP7EnvelopedData == null || derP7EnvelopedData.length == 0){
			logger.warning("数字信封数据不能为空");
			throw new SVSException("数字信封数据不能为空", SwError.SWR_INVALID_PARAMETERS);
		}
		try {
			return SVSCmd.saf_Pkcs7_DecodeEnvelopedData_ByFindCert(decKeyUsage, derP7EnvelopedData);
		} catch (CryptoException e) {
			logger.severe("通过信封内证书查找对应的私钥解码PKCS7格式的数字信封数据失败: " + e.getMessage());
			throw new SVSException("通过信封内证书查找对应的私钥解码PKCS7格式的数字信封数据失败: " + e.getMessage(), e, e.getErrno());
		}
	}
	
	@Override
	public P7VerifyData saf_Pkcs7_DecodeData_ByFindCert(int decKeyUsage, byte[] derP7Data) throws SVSException {
		checkKeyUsage(decKeyUsage, 0);
		if(derP7Data == null || derP7Data.length == 0){
			logger.warning("带签名的数字信封数据不能为空");
			throw new SVSException("带签名的数字信封数据不能为空", SwError.SWR_INVALID_PARAMETERS);
		}
		try {
			return SVSCmd.saf_Pkcs7_DecodeData_ByFindCert(decKeyUsage, derP7Data);
		} catch (CryptoException e) {
			logger.severe("通过信封内证书查找对应的私钥解码PKCS7格式的带签名的数字信封数据失败: " + e.getMessage());
			throw new SVSException("通过信封内证书查找对应的私钥解码PKCS7格式的带签名的数字信封数据失败: " + e.getMessage(), e, e.getErrno());
		}
	}
		
	/**
	 * Signs with the key in containerName. The hash algorithm must be in the RSA list of
	 * checkDigestAlg, and the data must be non-empty.
	 */
	@Override
	public byte[] saf_RsaSign(byte[] containerName, int hashAlgorithmID,byte[] inData) throws SVSException{
		if(containerName == null || containerName.length == 0){
			logger.warning("密钥容器名为空");
			throw new SVSException("密钥容器名为空", SwError.SWR_INVALID_PARAMETERS);
		}
		if(containerName.length > 128){
			String errInfo = String.format("密钥容器长度错误[%d]，长度小于128字节", containerName.length);
			logger.warning(errInfo);
			throw new SVSException(errInfo, SwError.SWR_INVALID_PARAMETERS);
		}
		checkKeyUsage(GlobalData.RSA_USAGE_SIGN, GlobalData.SGD_RSA);
		checkDigestAlg(hashAlgorithmID, GlobalData.SGD_RSA);
		if(inData == null || inData.length == 0){
			logger.warning("原始数据为空");
			throw new SVSException("原始数据为空", SwError.SWR_INVALID_PARAMETERS);
		}
		try {
			return SVSCmd.saf_RsaSign(containerName, hashAlgorithmID, inData);
		} catch (CryptoException e) {
			logger.severe("按照PKCS#1的要求对一定长度的字符串进行签名运算失败 "+e.getMessage());
			throw new SVSException("按照PKCS#1的要求对一定长度的字符串进行签名运算失败: "+e.getMessage(),e,e.getErrno());
		}
	}
	
	/**
	 * Every check runs before the device call, starting with the digest algorithm. The public key
	 * bytes are forwarded as given.
	 */
	@Override
	public boolean saf_RsaVerifySign(int hashAlgorithmID, byte[] publicKey,byte[] inData, byte[] signedData) throws SVSException {
		//校验摘要算法
		checkDigestAlg(hashAlgorithmID, GlobalData.SGD_RSA);
		if(publicKey == null || publicKey.length == 0){
			logger.warning("公钥为空");
			throw new SVSException("公钥为空", SwError.SWR_INVALID_PARAMETERS);
		}
		if(inData == null || inData.length == 0){
			logger.warning("原始数据为空");
			throw new SVSException("原始数据为空", SwError.SWR_INVALID_PARAMETERS);
		}
		if(signedData == null || signedData.length == 0){
			logger.warning("签名值为空");
			throw new SVSException("签名值为空", SwError.SWR_INVALID_PARAMETERS);
		}
		try {
			return SVSCmd.saf_RsaVerifySign(hashAlgorithmID, publicKey, inData, signedData);
		} catch (CryptoException ex) {
			logger.severe("RSA验证签名运算失败: " + ex.getMessage());
			throw new SVSException("RSA验证签名运算失败: " + ex.getMessage(), ex, ex.getErrno());
		}
	}

	/**
	 * Only emptiness of the certificate and the input is checked; encryption happens in SVSCmd.
	 */
	@Override
	public byte[] saf_RsaPublicKeyEncByCert(byte[] certificate,byte[] inData) throws SVSException {
		if(certificate == null || certificate.length == 0){
			logger.warning("数字证书为空");
			throw new SVSException("数字证书为空", SwError.SWR_INVALID_PARAMETERS);
		}
		if(inData == null || inData.length == 0){
			logger.warning("输入数据为空");
			throw new SVSException("输入数据为空", SwError.SWR_INVALID_PARAMETERS);
		}
		try {
			return SVSCmd.saf_RsaPublicKeyEncByCert(certificate, inData);
		} catch (CryptoException e) {
			logger.severe("基于证书的RSA公钥加密失败 "+e.getMessage());
			throw new SVSException("基于证书的RSA公钥加密失败: "+e.getMessage(),e,e.getErrno());
		}
	}
	
	/**
	 * Accepts the usage in either spelling: RSA_USAGE_SIGN or SGD_RSA_SIGN for the signing key,
	 * and RSA_USAGE_ENC or SGD_RSA_ENC for the encryption key. It normalises the value to the
	 * RSA_USAGE form before the device call. The empty-input failures here are thrown without a
	 * log line, unlike most wrappers.
	 */
	@Override
	public byte[] saf_RsaPrivateKeyDec(byte[] containerName, int KeyUsage,byte[] data) throws SVSException{
		byte[] plain = null;
		int inkeyUsage = 0;
		if(containerName == null || containerName.length == 0){
			throw new SVSException("密钥标签为空", SwError.SWR_INVALID_PARAMETERS);
		}
		if(containerName.length > 128){
			String errInfo = String.format("密钥容器长度错误[%d]，长度小于128字节", containerName.length);
			logger.warning(errInfo);
			throw new SVSException(errInfo, SwError.SWR_INVALID_PARAMETERS);
		}
		if(data == null || data.length == 0){
			throw new SVSException("输入数据为空", SwError.SWR_INVALID_PARAMETERS);
		}
		if(KeyUsage == GlobalData.RSA_USAGE_SIGN || KeyUsage == GlobalData.SGD_RSA_SIGN){ // 签名密钥
			inkeyUsage = GlobalData.RSA_USAGE_SIGN;
        }else if(KeyUsage == GlobalData.RSA_USAGE_ENC || KeyUsage == GlobalData.SGD_RSA_ENC){ //加密密钥
        	inkeyUsage = GlobalData.RSA_USAGE_ENC;            
        } else {
            throw new SVSException("密钥用法错误", SwError.SWR_INVALID_PARAMETERS);
        }
		try {
			plain = SVSCmd.rsaDecryptData(0, containerName, inkeyUsage, data);
		} catch (CryptoException e) {
			logger.severe("RSA解密数据: " + e.getMessage());
			throw new SVSException("RSA解密数据: " + e.getMessage(), e, e.getErrno());
		}
		return plain;
	}
	
	/**
	 * Same checks as saf_RsaVerifySign, but SVSCmd takes the public key from the certificate
	 * instead of from raw key bytes.
	 */
	@Override
	public boolean saf_VerifySignByCert(int hashAlgorithmID, byte[] certificate,byte[] inData, byte[] signedData) throws SVSException {
		//校验摘要算法
		checkDigestAlg(hashAlgorithmID, GlobalData.SGD_RSA);
		if(certificate == null || certificate.length == 0){
			logger.warning("数字证书为空");
			throw new SVSException("数字证书为空", SwError.SWR_INVALID_PARAMETERS);
		}
		if(inData == null || inData.length == 0){
			logger.warning("原始数据为空");
			throw new SVSException("原始数据为空", SwError.SWR_INVALID_PARAMETERS);
		}
		if(signedData == null || signedData.length == 0){
			logger.warning("签名值为空");
			throw new SVSException("签名值为空", SwError.SWR_INVALID_PARAMETERS);
		}
		try {
			return SVSCmd.saf_VerifySignByCert(hashAlgorithmID, certificate, inData, signedData);
		} catch (CryptoException ex) {
			logger.severe("基于证书的RSA公钥验证失败: " + ex.getMessage());
			throw new SVSException("基于证书的RSA公钥验证失败: " + ex.getMessage(), ex, ex.getErrno());
		}
	}

	/**
	 * algorithmID doubles as the SM2 key usage and must be SGD_SM2_1 or SGD_SM2_3.
	 */
	@Override
	public byte[] saf_EccSign(byte[] containerName, int algorithmID, byte[] inData) throws SVSException {
		if(containerName == null || containerName.length == 0){
			logger.warning("密钥容器名为空");
			throw new SVSException("密钥容器名为空", SwError.SWR_INVALID_PARAMETERS);
		}
		if(containerName.length > 128){
			String errInfo = String.format("密钥容器长度错误[%d]，长度小于128字节", containerName.length);
			logger.warning(errInfo);
			throw new SVSException(errInfo, SwError.SWR_INVALID_PARAMETERS);
		}
		checkKeyUsage(algorithmID, GlobalData.SGD_SM2);
		if(inData == null || inData.length == 0){
			logger.warning("待签名数据为空");
			throw new SVSException("待签名数据为空", SwError.SWR_INVALID_PARAMETERS);
		}
		// A signdigest setting of 0 lets the device hash and sign the raw data. Any other value
		// computes the SM3 digest here, using the container's own public key, and asks the device
		// to sign only that digest.
		int packageFlag = Profile.getSigndigest();
		if(packageFlag == 0){
			try {
				return SVSCmd.saf_EccSign(containerName, algorithmID, inData);
			} catch (CryptoException e) {
				logger.severe("ECC签名失败 "+e.getMessage());
				throw new SVSException("ECC签名失败: "+e.getMessage(),e,e.getErrno());
			}
		}else{
			// The public key is fetched first because the digest depends on it. The value from
			// sm3ByKey must then be 32 bytes to pass the length check in swi_EccSignHashValue.
			byte[] publicKey = saf_GetEccPublicKey(containerName, algorithmID);
			byte[] hashValue = JCEUtils.sm3ByKey(inData, publicKey);
			return swi_EccSignHashValue(containerName, algorithmID, hashValue);
		}
	}
	
	/**
	 * algorithmID is checked with checkAsymm against SGD_SM2, which accepts the same pair,
	 * SGD_SM2_1 and SGD_SM2_3, as the signing side.
	 */
	@Override
	public boolean saf_EccVerifySign(byte[] publicKey, int algorithmID, byte[] inData, byte[] signedData) throws SVSException {
		if(publicKey == null || publicKey.length == 0){
			logger.warning("公钥为空");
			throw new SVSException("公钥为空", SwError.SWR_INVALID_PARAMETERS);
		}
		checkAsymm(algorithmID, GlobalData.SGD_SM2);
		if(inData == null || inData.length == 0){
			logger.warning("待验证数据为空");
			throw new SVSException("待验证数据为空", SwError.SWR_INVALID_PARAMETERS);
		}
		if(signedData == null || signedData.length == 0){
			logger.warning("签名值为空");
			throw new SVSException("签名值为空", SwError.SWR_INVALID_PARAMETERS);
		}
		// With a flag of 0, the device verifies against the raw data. Otherwise the SM3 digest is
		// computed here from inData and the caller's public key, and only that value is checked
		// through swi_EccVerifyHashValue.
		int packageFlag = Profile.getSigndigest();
		if(packageFlag == 0){
			try {
				return SVSCmd.saf_EccVerifySign(publicKey,algorithmID, inData, signedData);
			} catch (CryptoException ex) {
				logger.severe("ECC验证失败: " + ex.getMessage());
				throw new SVSException("ECC验证失败: " + ex.getMessage(), ex, ex.getErrno());
			}
		}else{
			byte[] hashValue = JCEUtils.sm3ByKey(inData, publicKey);
			return swi_EccVerifyHashValue(algorithmID,hashValue, publicKey, signedData);
		}
	}

	/**
	 * There is no signdigest branch here: the raw data always goes to SVSCmd together with the
	 * certificate.
	 */
	@Override
	public boolean saf_EccVerifySignByCert(int algorithmID,byte[] certificate, byte[] inData, byte[] signedData) throws SVSException {
		checkAsymm(algorithmID, GlobalData.SGD_SM2);
		if(certificate == null || certificate.length == 0){
			logger.warning("数字证书为空");
			throw new SVSException("数字证书为空", SwError.SWR_INVALID_PARAMETERS);
		}
		if(inData == null || inData.length == 0){
			logger.warning("待验证数据为空");
			throw new SVSException("待验证数据为空", SwError.SWR_INVALID_PARAMETERS);
		}
		if(signedData == null || signedData.length == 0){
			logger.warning("签名值为空");
			throw new SVSException("签名值为空", SwError.SWR_INVALID_PARAMETERS);
		}
		try {
			return SVSCmd.saf_EccVerifySignByCert(algorithmID, certificate, inData, signedData);
		} catch (CryptoException ex) {
			logger.severe("基于证书的ECC公钥验证失败: " + ex.getMessage());
			throw new SVSException("基于证书的ECC公钥验证失败: " + ex.getMessage(), ex, ex.getErrno());
		}
	}

	/**
	 * Same checks as saf_Pkcs7_EncodeSignedData. The output is verified by
	 * saf_Pkcs7_DecodeSignedData_Detached, which takes the original data as a separate argument.
	 */
	@Override
	public byte[] saf_Pkcs7_EncodeSignedData_Detached(byte[] signContainerName, int signKeyUsage,byte[] signerCertificate, int digestAlgorithms, byte[] data) throws SVSException {
		if(signContainerName == null || signContainerName.length == 0){
			logger.warning("签名私钥的容器名为空");
			throw new SVSException("签名私钥的容器名为空", SwError.SWR_INVALID_PARAMETERS);
		}
		if(signContainerName.length > 128){
			String errInfo = String.format("密钥容器长度错误[%d]，长度小于128字节", signContainerName.length);
			logger.warning(errInfo);
			throw new SVSException(errInfo, SwError.SWR_INVALID_PARAMETERS);
		}
		checkKeyUsage(signKeyUsage, GlobalData.SGD_RSA);
		checkDigestAlg(digestAlgorithms, GlobalData.SGD_RSA);
		if(data == null || data.length == 0){
			logger.warning("原始数据为空");
			throw new SVSException("原始数据为空", SwError.SWR_INVALID_PARAMETERS);
		}
		try {
			return SVSCmd.saf_Pkcs7_EncodeSignedData_Detached(signContainerName, signKeyUsage, signerCertificate, digestAlgorithms, data);
		} catch (CryptoException e) {
			logger.severe("编码PKCS7格式的签名数据(Detach模式)失败: " + e.getMessage());
			throw new SVSException("编码PKCS7格式的签名数据(Detach模式)失败: " + e.getMessage(), e, e.getErrno());
		}
	}

	/**
	 * Both the signed structure and the original data are required, because in detached mode the
	 * content is not carried inside the structure.
	 */
	@Override
	public P7VerifyData saf_Pkcs7_DecodeSignedData_Detached(byte[] derP7SignedData, byte[] indata) throws SVSException {
		if(derP7SignedData == null || derP7SignedData.length == 0){
			logger.warning("签名后的数据为空");
			throw new SVSException("签名后的数据为空", SwError.SWR_INVALID_PARAMETERS);
		}
		if(indata == null || indata.length == 0){
			logger.warning("原文数据为空");
			throw new SVSException("原文数据为空", SwError.SWR_INVALID_PARAMETERS);
		}
		try {
			return SVSCmd.saf_Pkcs7_DecodeSignedData_Detached(derP7SignedData, indata);
		} catch (CryptoException e) {
			logger.severe("解码PKCS7格式的签名数据(Detach模式)失败: " + e.getMessage());
			throw new SVSException("解码PKCS7格式的签名数据(Detach模式)失败: " + e.getMessage(), e, e.getErrno());
		}		
	}
	
	/**
	 * With a signdigest setting of 0, the device hashes the raw data. Otherwise the SM3 digest is
	 * computed locally and passed to the _Hash variant of the PKCS#7 detached encoder.
	 */
	@Override
	public byte[] saf_SM2_EncodeSignedData_Detached(byte[] signContainerName, int signKeyUsage, byte[] signerCertificate,
			int digestAlgorithms, byte[] data) throws SVSException {
		if(signContainerName == null || signContainerName.length == 0){
			logger.warning("签名私钥的容器名为空");
			throw new SVSException("签名私钥的容器名为空", SwError.SWR_INVALID_PARAMETERS);
		}
		if(signContainerName.length > 128){
			String errInfo = String.format("密钥容器长度错误[%d]，长度小于128字节", signContainerName.length);
			logger.warning(errInfo);
			throw new SVSException(errInfo, SwError.SWR_INVALID_PARAMETERS);
		}
		checkKeyUsage(signKeyUsage, GlobalData.SGD_SM2);
		checkDigestAlg(digestAlgorithms, GlobalData.SGD_SM2);
		if(data == null || data.length == 0){
			logger.warning("原始数据为空");
			throw new SVSException("原始数据为空", SwError.SWR_INVALID_PARAMETERS);
		}
		try {
			int packageFlag = Profile.getSigndigest();
			if(packageFlag == 0){
				return SVSCmd.saf_SM2_EncodeSignedData_Detached(signContainerName, signKeyUsage, signerCertificate, digestAlgorithms, data);
			}else{
				byte[] srcData = null;
				// The identity for the SM3 digest comes from the signer certificate when one is
				// given, otherwise from the public key in the signing container. An SVSException
				// from saf_GetEccPublicKey passes straight out, because only CryptoException is
				// caught below.
				if(signerCertificate != null && signerCertificate.length != 0){
					srcData = JCEUtils.sm3ByCert(data, signerCertificate);
				}else{
					byte[] pubKey = saf_GetEccPublicKey(signContainerName, signKeyUsage);
					srcData = JCEUtils.sm3ByKey(data, pubKey);
				}
				return SVSCmd.saf_Pkcs7_EncodeSignedData_Detached_Hash(signContainerName, signKeyUsage, signerCertificate, digestAlgorithms, srcData);
			}
		} catch (CryptoException e) {
			logger.severe("编码基于SM2算法的签名数据(Detach模式)失败: " + e.getMessage());
			throw new SVSException("编码基于SM2算法的签名数据(Detach模式)失败: " + e.getMessage(), e, e.getErrno());
		}
	}
	
	/**
	 * With a signdigest setting of 0, SVSCmd verifies against the raw original data.
	 */
	@Override
	public P7VerifyData saf_SM2_DecodeSignedData_Detached(byte[] derSignedData, byte[] indata) throws SVSException {
		if(derSignedData == null || derSignedData.length == 0){
			logger.warning("签名后的数据为空");
			throw new SVSException("签名后的数据为空", SwError.SWR_INVALID_PARAMETERS);
		}
		if(indata == null || indata.length == 0){
			logger.warning("原文数据为空");
			throw new SVSException("原文数据为空", SwError.SWR_INVALID_PARAMETERS);
		}
		try {
			int packageFlag = Profile.getSigndigest();
			if(packageFlag == 0){
				return SVSCmd.saf_SM2_DecodeSignedData_Detached(derSignedData, indata);
			}else{
				// Otherwise the signer certificate is extracted from the signed structure, the SM3
				// digest is recomputed over indata with it, and both are passed to the _Hash
				// decoder.
				byte[] cert = JCEUtils.getCertFromSignedData(derSignedData);
				byte[] srcData = JCEUtils.sm3ByCert(indata, cert);
				return SVSCmd.saf_Pkcs7_DecodeSignedData_Detached_Hash(derSignedData, srcData);
			}
		} catch (CryptoException e) {
			logger.severe("解码基于SM2算法的签名数据(Detach模式)失败: " + e.getMessage());
			throw new SVSException("解码基于SM2算法的签名数据(Detach模式)失败: " + e.getMessage(), e, e.getErrno());
		}		
	}

	/**
	 * infoType is forwarded without a check; which field it selects is decided by SVSCmd.
	 */
	@Override
	public byte[] saf_GetCertificateInfo(byte[] certificate, int infoType) throws SVSException {
		if(certificate == null || certificate.length == 0){
			logger.warning("证书为空");
			throw new SVSException("证书为空", SwError.SWR_INVALID_PARAMETERS);
		}
		try {
			return SVSCmd.saf_GetCertificateInfo(certificate, infoType);
		} catch (CryptoException e) {
			logger.severe("取证书信息失败："+e.getMessage());
			throw new SVSException("取证书信息失败："+e.getMessage(),e,e.getErrno());
		}
	}

	/**
	 * Builds the list from SVSCmd.getCertStatus and returns an empty list rather than null when
	 * nothing is reported. Entries keep their order and are the same UserCert objects that
	 * getCertStatus returned, filled in place.
	 */
	@Override
	public ArrayList<UserCert> saf_EnumCertificates() throws SVSException {
		ArrayList<UserCert> userCert = new ArrayList<UserCert>();
		try {
			ArrayList<UserCert> certStatus = SVSCmd.getCertStatus();
			if(certStatus == null || certStatus.size() == 0){
				return userCert;
			}
			for(UserCert cert : certStatus){
				// The usage is mapped with asymmAlg 0, so any RSA usage or SM2 identifier is
				// accepted. An unknown usage aborts the whole listing with SVSException.
				int keyType = getKeyTypeByKeyUsage(cert.getKeyUsage(), 0);
				String keyLabel = cert.getContainerName();
				// Entries whose status is 1 are added without a certificate. Any other status
				// triggers a getCert lookup, and a failure there also aborts the listing.
				if(cert.getStatus() != 1){
					cert.setCertificate(getCert(keyType, keyLabel));
				}
				userCert.add(cert);
			}
		} catch (CryptoException e) {
			logger.severe("获取用户证书列表失败: " + e.getMessage());
			throw new SVSException("获取用户证书列表失败: " + e.getMessage(), e, e.getErrno());
		}
		return userCert;
	}
  
	/**
	 * Signs a precomputed digest that must be exactly 32 bytes, the SM3 output size; a 20-byte
	 * value, for instance, fails before the usage check. The empty checks here and the final wrap
	 * pass no error number, unlike most other wrappers.
	 */
	@Override
	public byte[] swi_EccSignHashValue(byte[] containerName,int keyUsage,byte[] hashValue) throws SVSException{
		byte[] result = null;
		if(containerName == null || containerName.length == 0){
			logger.warning("签名私钥的容器名为空");
			throw new SVSException("签名私钥的容器名为空");
		}
		if(containerName.length > 128){
			String errInfo = String.format("密钥容器长度错误[%d]，长度小于128字节", containerName.length);
			logger.warning(errInfo);
			throw new SVSException(errInfo, SwError.SWR_INVALID_PARAMETERS);
		}
		if(hashValue == null || hashValue.length == 0){
			logger.warning("摘要数据为空");
			throw new SVSException("摘要数据为空");
		}
		if(hashValue.length != 32){
			logger.warning("摘要数据长度["+hashValue.length+"]错误");
			throw new SVSException("摘要数据长度["+hashValue.length+"]错误");
		}
		checkKeyUsage(keyUsage, GlobalData.SGD_SM2);
		try {
			result = SVSCmd.sm2SignHashValue(containerName, keyUsage, hashValue);
		} catch (CryptoException e) {
			logger.severe("SM2摘要签名失败: "+e.getMessage());
			throw new SVSException("SM2摘要签名失败: "+e.getMessage(),e);
		}
		return result;
	}
	
	/**
	 * Checks run in order: digest present and exactly 32 bytes, public key, signature, then usage.
	 * The verdict comes from SVSCmd.sm2VerifyHashValue.
	 */
	@Override
	public boolean swi_EccVerifyHashValue(int keyUsage, byte[] hashValue,byte[] publicKey, byte[] signedData)throws SVSException{
		if(hashValue == null || hashValue.length == 0){
			logger.warning("摘要数据为空");
			throw new SVSException("摘要数据为空");
		}
		if(hashValue.length != 32){
			logger.warning("摘要数据长度["+hashValue.length+"]错误");
			throw new SVSException("摘要数据长度["+hashValue.length+"]错误");
		}
		if(publicKey == null || publicKey.length == 0){
			logger.warning("公钥为空");
			throw new SVSException("公钥为空");
		}
		if(signedData == null || signedData.length == 0){
			logger.warning("签名值为空");
			throw new SVSException("签名值为空");
		}
		checkKeyUsage(keyUsage, GlobalData.SGD_SM2);
		try {
			return SVSCmd.sm2VerifyHashValue(keyUsage, hashValue, publicKey, signedData);
		} catch (CryptoException e) {
			logger.severe("SM2摘要验证签名失败: " + e.getMessage());
			throw new SVSException("SM2摘要验证签名失败: " + e.getMessage(), e);
		}
	}
	
	/**
	 * Same validation as saf_SM2_EncodeEnvelopedData, routed to
	 * SVSCmd.swi_SM2_EncodeEnvelopedData.
	 */
	@Override
	public byte[] swi_SM2_EncodeEnvelopedData(byte [] data , byte [] encCertificate,int symmAlgorithm) throws SVSException{
		if(data == null || data.length == 0){
			logger.warning("需要做数字信封的数据为空");
			throw new SVSException("需要做数字信封的数据为空", SwError.SWR_INVALID_PARAMETERS);
		}
		if(encCertificate == null || encCertificate.length == 0){
			logger.warning("接收者证书为空");
			throw new SVSException("接收者证书为空", SwError.SWR_INVALID_PARAMETERS);
		}
		checkSymmAlg(symmAlgorithm);
		try {
			return SVSCmd.swi_SM2_EncodeEnvelopedData(data, encCertificate, symmAlgorithm);
		} catch (CryptoException e) {
			logger.severe("编码基于SM2算法的数字信封失败: " + e.getMessage());
			throw new SVSException("编码基于SM2算法的数字信封失败: " + e.getMessage(), e, e.getErrno());
		}
	}
	
	/**
	 * Same validation as saf_SM2_DecodeEnvelopedData, routed to the swi_ variant in SVSCmd.
	 */
	@Override
	public byte[] swi_SM2_DecodeEnvelopedData(byte [] decContainerName , int decKeyUsage ,byte[] derEnvelopedData) throws SVSException{
		if(decContainerName == null || decContainerName.length == 0){
			logger.warning("解密用私钥的容器名为空");
			throw new SVSException("解密用私钥的容器名为空", SwError.SWR_INVALID_PARAMETERS);
		}
		if(decContainerName.length > 128){
			String errInfo = String.format("密钥容器长度错误[%d]，长度小于128字节", decContainerName.length);
			logger.warning(errInfo);
			throw new SVSException(errInfo, SwError.SWR_INVALID_PARAMETERS);
		}
		checkKeyUsage(decKeyUsage, GlobalData.SGD_SM2);
		if(derEnvelopedData == null || derEnvelopedData.length == 0){
			logger.warning("数字信封数据为空");
			throw new SVSException("数字信封数据为空", SwError.SWR_INVALID_PARAMETERS);
		}
		try {
			return SVSCmd.swi_SM2_DecodeEnvelopedData(decContainerName, decKeyUsage, derEnvelopedData);
		} catch (CryptoException e) {
			logger.severe("解码基于SM2算法的数字信封失败: " + e.getMessage());
			throw new SVSException("解码基于SM2算法的数字信封失败: " + e.getMessage(), e, e.getErrno());
		}
	}
}
