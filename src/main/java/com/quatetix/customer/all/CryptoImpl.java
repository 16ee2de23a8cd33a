/*
 * Exposes signing, verification, encryption, certificate-store and Base64 services over a device
 * command layer by checking arguments and forwarding each request to a static SVSCmd method. Most
 * methods reject null or empty inputs with an SVSException carrying SWR_INVALID_PARAMETERS, then
 * wrap any CryptoException from SVSCmd in an SVSException that usually keeps the device error
 * number. A key is chosen by a label (turned into bytes), by a positive index, or by an encoded
 * key reference, and the unused selector slots are passed as 0 or null. A few methods do real work
 * locally: padding around symmetric encryption, streaming Base64 that carries leftover bytes
 * between calls in a caller-owned Base64Obj, and hashing a file in 1024-byte chunks before a
 * hash-signing call. The streaming Base64 calls must run as create, any number of updates, then
 * one final call on the same object.
 */
package com.quatetix.customer.all;

import com.quatetix.device2.Digest;
import com.quatetix.device2.HashFactory;
import com.quatetix.device2.bean.GlobalData;
import com.quatetix.device2.bean.SM2refPrivateKey;
import com.quatetix.device2.bean.SwError;
import com.quatetix.device2.bean.inf.IRSArefPrivateKey;
import com.quatetix.device2.crypto.CryptoException;
import com.quatetix.device2.digests.SM3Digest;
import com.quatetix.svs.DecryptData;
import com.quatetix.svs.SVSException;
import com.quatetix.svs.bean.P7VerifyData;
import com.quatetix.svs.bean.RSAKeyStatus;
import com.quatetix.svs.bean.SM2KeyStatus;
import com.quatetix.svs.bean.UserCert;
import com.quatetix.svs.bean.UserCertStatus;
import com.quatetix.svs.cmd.SVSCmd;
import com.quatetix.swsvs.util.BigIntegerUitl;
import com.quatetix.swsvs.util.ByteUtil;
import com.quatetix.swsvs.util.Bytes;
import com.quatetix.swsvs.util.ConvertUtil;
import com.quatetix.swsvs.util.encoders.Base64;
import com.quatetix.swsvs.util.encoders.Base64Obj;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.math.BigInteger;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;

/**
 * Holds no fields of its own, so the only per-call state it changes is a caller-supplied Base64Obj
 * in the streaming Base64 methods; logging goes through the inherited logger.
 */
public class CryptoImpl extends SVSCrypto {

	/**
	 * Accepts only the SM2 sign or SM2 encrypt key types, then a non-empty label and non-empty
	 * data, in that order. The label is converted with ByteUtil.getBytesByCharset and used as the
	 * key selector. Unlike most methods here it catches every Exception, not only CryptoException,
	 * and the rethrown SVSException carries no device error number.
	 */
	@Override
	public byte[] sm2Sign(String keyLabel, int keyType, byte[] data)
			throws SVSException {
		if (keyType != GlobalData.KEY_TYPE_SM2_ENC
				&& keyType != GlobalData.KEY_TYPE_SM2_SIGN) {
			throw new SVSException("非法的密钥类型( " + keyType + " )",
					SwError.SWR_INVALID_PARAMETERS);
		} else {
			if (keyLabel == null || keyLabel.length() == 0) {
				throw new SVSException("密钥标签为空", SwError.SWR_INVALID_PARAMETERS);
			}
			if (data != null && data.length != 0) {
				try {
					byte[] signedData = SVSCmd.p1Sm2SignData(keyType,
							ByteUtil.getBytesByCharset(keyLabel), data);
					return signedData;
				} catch (Exception ex) {
					logger.log(Level.SEVERE, "P1签名错误: " + ex.getMessage(), ex);
					throw new SVSException("P1签名错误: " + ex.getMessage());
				}
			} else{
				throw new SVSException("签名数据为空",
						SwError.SWR_INVALID_PARAMETERS);
			}
				
		}
	
	}

	/**
	 * Checks certificate, data and signature for null or empty in that order, so only the first
	 * missing input is reported. The boolean from the device call is returned as is, and a
	 * CryptoException is rethrown with its own message and error number.
	 */
	@Override
	public boolean sm2Verify(byte[] userCert, byte[] data, byte[] signedData)
			throws SVSException {
		boolean result = false;
		if (userCert == null || userCert.length == 0) {
			throw new SVSException("证书为空", SwError.SWR_INVALID_PARAMETERS);
		} else{
			if (data == null || data.length == 0) {
				throw new SVSException("签名数据为空", SwError.SWR_INVALID_PARAMETERS);
			}else{
				if (signedData == null || signedData.length == 0) {
					throw new SVSException("签名值为空",
							SwError.SWR_INVALID_PARAMETERS);
				}else{
					try {
						result = SVSCmd.sm2Verify(userCert, data, signedData);
						return result;
					} catch (CryptoException e) {
						logger.log(Level.SEVERE, null, e);
						throw new SVSException(e.getMessage(), e.getErrno());
					}
				}
			}
		}
	}
	
	/**
	 * The device returns the RSA key table as raw bytes, which RSAKeyStatus.decode turns into a
	 * bean; saf_EnumCertificateInfo reads its key labels from this result.
	 */
	@Override
	public RSAKeyStatus getRSAKeyStatus() throws SVSException {
        try {
        	byte[] result = SVSCmd.getRSAKeyStatus();
        	RSAKeyStatus status = new RSAKeyStatus();
        	status.decode(result);
            return status;
        } catch (CryptoException ess) {
            logger.log(Level.SEVERE, null, ess);
            throw new SVSException("获取RSA密钥状态错误: " + ess.getMessage(), ess.getErrno());
        }
	}

	/**
	 * Same pattern as getRSAKeyStatus but for the SM2 key table; saf_EnumCertificateInfo uses its
	 * labels for the SM2 key types.
	 */
	@Override
	public SM2KeyStatus getSM2KeyStatus() throws SVSException {
		try {
			byte[] result = SVSCmd.getSM2KeyStatus();
			SM2KeyStatus status = new SM2KeyStatus();
			status.decode(result);
			return status;
		} catch (CryptoException ex) {
			logger.log(Level.SEVERE, null, ex);
			throw new SVSException("获取SM2密钥状态错误: " + ex.getMessage(),
					ex.getErrno());
		}
	}
	
	@Override
	public boolean sm2VerifyCert(int verifyLevel, byte[] userCert)
			throws SVSException {
		boolean result = false;
        // Any non-zero level collapses to 1, so a caller passing 2 or -1 gets the same check as 1
        // and the device only ever sees 0 or 1.
        if(verifyLevel != 0){
        	verifyLevel = 1;
        }
        if(userCert == null ||userCert.length == 0){
        	throw new SVSException("用户证书不能为空", SwError.SWR_INVALID_PARAMETERS);
        }else{
        	try {
				result = SVSCmd.verfiySM2Cert(verifyLevel, userCert);
			} catch (CryptoException ex) {
				logger.log(Level.SEVERE, null, ex);
	            throw new SVSException(ex.getMessage(), ex.getErrno());
			}

        	return result;
        }
	}
	
	/**
	 * Returns one named field of the certificate as text, chosen by itemType. saf_VerifySignByCert
	 * calls this with item 3 and inspects the returned string.
	 */
	@Override
	public String getCertDetail(byte[] certData, int itemType)
			throws SVSException {
		String result = null;
		if (certData == null || certData.length ==0) {
			throw new SVSException("用户证书不能为空", SwError.SWR_INVALID_PARAMETERS);
		} else{
			// Item types are accepted only in the inclusive range 1 to 22; 0 or 23 fail here
			// before the device is called.
			if (itemType < 1 || itemType > 22) {
				throw new SVSException("错误的证书元素类型", SwError.SWR_INVALID_PARAMETERS);
			} else{
				try {
					result = SVSCmd.getCertInfo(certData, itemType);
				} catch (CryptoException ex) {
					logger.log(Level.SEVERE, null, ex);
					throw new SVSException(ex.getMessage(), ex.getErrno());
				}
				return result;
			}
		}
	}
	
	/**
	 * Delegates to getCertInfoByOID, so both methods share the same null checks, error texts and
	 * device call.
	 */
	@Override
	public String getCertExtInfoByOID(byte[] certData, String oid)
			throws SVSException {
        return getCertInfoByOID(certData, oid);
	}
	
	/**
	 * Returns the OID strings the device finds in the certificate; only an empty or null
	 * certificate is rejected locally.
	 */
	@Override
	public String[] enumCertExtOIDInfo(byte[] certData) throws SVSException {
		String[] result = null;
		if (certData == null || certData.length == 0) {
			throw new SVSException("用户证书不能为空书", SwError.SWR_INVALID_PARAMETERS);
		} else{
			try {
				result = SVSCmd.enumCertExtOID(certData);
			} catch (CryptoException ex) {
				logger.log(Level.SEVERE, null, ex);
				throw new SVSException(ex.getMessage(), ex.getErrno());
			}
			return result;
		}
	}
	
	@Override
	public String getCertInfoByOID(byte[] certData, String oid)
			throws SVSException {
		// Both the certificate and the OID string must be non-empty; the OID is passed to the
		// device as a String without conversion.
		String result = null;
		if (certData == null || certData.length == 0) {
			throw new SVSException("证书不能为空", SwError.SWR_INVALID_PARAMETERS);
		} else{
			if (oid == null || oid.length() ==0) {
				throw new SVSException("oid不能为空", SwError.SWR_INVALID_PARAMETERS);
			} else{
				try {
					result = SVSCmd.getCertInfoByOID(certData, oid);
				} catch (CryptoException ex) {
					logger.log(Level.SEVERE, null, ex);
					throw new SVSException(ex.getMessage(), ex.getErrno());
				}
				return result;
			}
		}
	}

	/**
	 * Length must be strictly positive; the device returns the random value already in string
	 * form, and that string is handed back unchanged.
	 */
	@Override
	public String getRandom(int randLen) throws SVSException {
		String rand = null;
		if(randLen<= 0){
			throw new SVSException("随机数长度必须大于零", SwError.SWR_INVALID_PARAMETERS);
		} else{
			try {
				rand = SVSCmd.getRandom(randLen);
			} catch (CryptoException ex) {
				logger.log(Level.SEVERE, null, ex);
				throw new SVSException(ex.getMessage(), ex.getErrno());
			}
			return rand;
		}
	}

	/**
	 * Selects the key by label: index 0 and a null key reference tell SVSCmd.p1SignData to use the
	 * label bytes. UserId is forwarded without a check and may be null.
	 */
	@Override
	public byte[] p1SignData(String keyLabel, int algoHash, int algoSign,
			byte[] UserId, byte[] data) throws SVSException {
		byte[] output = null;

        if (keyLabel == null || keyLabel.length() == 0) {
			logger.warning("密钥标签不能为空");
			throw new SVSException("密钥标签不能为空", SwError.SWR_INVALID_PARAMETERS);
		}
		if (data == null || data.length == 0) {
			logger.warning("签名数据不能为空");
			throw new SVSException("签名数据不能为空", SwError.SWR_INVALID_PARAMETERS);
		}
		try {
			output = SVSCmd.p1SignData(0,
					ByteUtil.getBytesByCharset(keyLabel), algoHash, algoSign,
					null, UserId, data);
			return output;
		} catch (CryptoException ex) {
			logger.severe("P1签名错误: " + ex.getMessage());
			throw new SVSException("P1签名错误: " + ex.getMessage(), ex, ex.getErrno());
		}
	}

	/**
	 * Selects the key by index, so the label and key-reference slots are null. An index of 0 or
	 * below is rejected because 0 is the value the label-based overloads use to mean no index.
	 */
	@Override
	public byte[] p1SignData(int keyIndex, int algoHash, int algoSign,
			byte[] UserId, byte[] data) throws SVSException {
		byte[] output = null;

        if(keyIndex <= 0)
        {
            logger.warning("密钥索引必须大于0");
            throw new SVSException("密钥索引必须大于0", SwError.SWR_INVALID_PARAMETERS);
        } else
        if(data == null || data.length == 0)
        {
            logger.warning("签名数据不能为空");
            throw new SVSException("签名数据不能为空", SwError.SWR_INVALID_PARAMETERS);
        } else
        {
            try
            {
                output = SVSCmd.p1SignData(keyIndex, null, algoHash, algoSign, null, UserId, data);
            }
            catch(CryptoException ex)
            {
                logger.severe("P1签名错误: " + ex.getMessage());
                throw new SVSException((new StringBuilder())
                    .append("P1签名错误: ").append(ex.getMessage()).toString(), ex, ex.getErrno());
            }
            return output;
        }
	}

	/**
	 * Signs with a caller-held RSA key reference: the signing algorithm is forced to SGD_RSA, the
	 * reference is encoded into the key slot, and no user ID is passed, since the user ID slot is
	 * filled only by the SM2 overload.
	 */
	@Override
    public byte[] p1SignData(IRSArefPrivateKey refRSAPriKey, int algoHash,
			byte[] data) throws SVSException {
		byte[] output = null;
		if (refRSAPriKey == null) {
			logger.warning("RSA公钥为空");
			throw new SVSException("RSA公钥为空", SwError.SWR_INVALID_PARAMETERS);
		}
		if (data == null || data.length == 0) {
			logger.warning("签名数据为空");
			throw new SVSException("签名数据为空", SwError.SWR_INVALID_PARAMETERS);
		}
		int algoSign = GlobalData.SGD_RSA;
		try {
			output = SVSCmd.p1SignData(0, null, algoHash, algoSign,
					refRSAPriKey.encode(), null, data);
			return output;
		} catch (CryptoException ex) {
			logger.severe("RSA P1签名错误: " + ex.getMessage());
			throw new SVSException("RSA P1签名错误: " + ex.getMessage(), ex,
					ex.getErrno());
		}
	}


	/**
	 * Same as the RSA key-reference overload but forces SGD_SM2 and forwards UserId, which SM2
	 * signing can take into its hash.
	 */
	@Override
	public byte[] p1SignData(SM2refPrivateKey refSM2PriKey, int algoHash,
			byte[] UserId, byte[] data) throws SVSException {
		byte[] output = null;
		if (refSM2PriKey == null) {
			logger.warning("SM2公钥为空");
			throw new SVSException("SM2公钥为空", SwError.SWR_INVALID_PARAMETERS);
		}
		if (data == null || data.length == 0) {
			logger.warning("签名数据为空");
			throw new SVSException("签名数据为空", SwError.SWR_INVALID_PARAMETERS);
		}
		int algoSign = GlobalData.SGD_SM2;
		try {
			output = SVSCmd.p1SignData(0, null, algoHash, algoSign,
					refSM2PriKey.encode(), UserId, data);
			return output;
		} catch (CryptoException ex) {
			logger.severe("SM2 P1签名错误: " + ex.getMessage());
			throw new SVSException("SM2 P1签名错误: " + ex.getMessage(), ex,
					ex.getErrno());
		}
	}
	
	/**
	 * Verifies a PKCS#1 style signature against the certificate; algoHash, algoSign and UserId are
	 * forwarded without local checks. The rethrown message omits the device text, which stays
	 * available through the wrapped cause.
	 */
	@Override
	public boolean p1VerifySignedData(byte[] userCert, int algoHash,
			int algoSign, byte[] UserId, byte[] data, byte[] signedData)
			throws SVSException {
		boolean verify = false;

        if (userCert == null || userCert.length == 0) {
			logger.warning("用户证书为空");
			throw new SVSException("用户证书为空", SwError.SWR_INVALID_PARAMETERS);
		}
		if (data == null || data.length == 0) {
			logger.warning("签名数据为空");
			throw new SVSException("签名数据为空", SwError.SWR_INVALID_PARAMETERS);
		}
		if (signedData == null || signedData.length == 0) {
			logger.warning("签名值数据为空");
			throw new SVSException("签名值数据为空", SwError.SWR_INVALID_PARAMETERS);
		} else {
			try {
				verify = SVSCmd.p1VerifySignedData(algoHash, algoSign,
						userCert, UserId, data, signedData);
			} catch (CryptoException ex) {
				logger.severe("P1验签错误: " + ex.getMessage());
				throw new SVSException("P1验签错误", ex, ex.getErrno());
			}
			return verify;
		}
	}
	

	/**
	 * Builds a PKCS#7 signature using the labelled key. signerCert is forwarded without a null
	 * check, and the encoded-key slot is null because the label selects the key.
	 */
	@Override
	public byte[] p7SignData(String keyLabel, int algoHash, int algoSign,
			byte[] signerCert, byte[] data) throws SVSException {
		byte[] output = null;
		if (keyLabel == null || keyLabel.length() == 0) {
			logger.warning("密钥标签为空");
			throw new SVSException("密钥标签为空", SwError.SWR_INVALID_PARAMETERS);
		}
		if (data == null || data.length == 0) {
			logger.warning("签名数据为空");
			throw new SVSException("签名数据为空", SwError.SWR_INVALID_PARAMETERS);
		}
		try {
			output = SVSCmd.p7SignData(0, ByteUtil.getBytesByCharset(keyLabel),
					algoHash, algoSign, signerCert, null, data);
			return output;
		} catch (CryptoException ex) {
			logger.severe("P7签名错误: " + ex.getMessage());
			throw new SVSException("P7签名错误: " + ex.getMessage(), ex,
					ex.getErrno());
		}
	}
	
	/**
	 * Index-selected variant of p7SignData; index must be above 0, and the label and key-reference
	 * slots are null.
	 */
	@Override
	public byte[] p7SignData(int keyIndex, int algoHash, int algoSign,
			byte[] signerCert, byte[] data) throws SVSException {
		byte[] output = null;
		if (keyIndex <= 0) {
			logger.warning("密钥索引必须大于0");
			throw new SVSException("密钥索引必须大于0", SwError.SWR_INVALID_PARAMETERS);
		}
		if (data == null || data.length == 0) {
			logger.warning("签名数据为空");
			throw new SVSException("签名数据为空", SwError.SWR_INVALID_PARAMETERS);
		}
		try {
			output = SVSCmd.p7SignData(keyIndex, null, algoHash, algoSign,
					signerCert, null, data);
			return output;
		} catch (CryptoException ex) {
			logger.severe("P7签名错误: " + ex.getMessage());
			throw new SVSException("P7签名错误: " + ex.getMessage(), ex,
					ex.getErrno());
		}
	}

	/**
	 * Signs with an RSA key reference; the algorithm is fixed to SGD_RSA and the encoded reference
	 * goes in the slot after signerCert, which is a different position from the P1 overloads.
	 */
	@Override
	public byte[] p7SignData(IRSArefPrivateKey refRSAPriKey, int algoHash,
			byte[] signerCert, byte[] data) throws SVSException {
		byte[] output = null;
		if (refRSAPriKey == null) {
			logger.warning("RSA公钥为空");
			throw new SVSException("RSA公钥为空", SwError.SWR_INVALID_PARAMETERS);
		}
		if (data == null || data.length == 0) {
			logger.warning("签名数据为空");
			throw new SVSException("签名数据为空", SwError.SWR_INVALID_PARAMETERS);
		}
		int algoSign = GlobalData.SGD_RSA;
		try {
			output = SVSCmd.p7SignData(0, null, algoHash, algoSign,
					signerCert, refRSAPriKey.encode(), data);
			return output;
		} catch (CryptoException ex) {
			logger.severe("RSA P7签名错误: " + ex.getMessage());
			throw new SVSException("RSA P7签名错误: " + ex.getMessage(), ex,
					ex.getErrno());
		}
	}

	/**
	 * SM2 counterpart of the RSA key-reference P7 signer, with the algorithm fixed to SGD_SM2.
	 */
	@Override
	public byte[] p7SignData(SM2refPrivateKey refSM2PriKey, int algoHash,
			byte[] signerCert, byte[] data) throws SVSException {
		byte[] output = null;
		if (refSM2PriKey == null) {
			logger.warning("SM2公钥为空");
			throw new SVSException("SM2公钥为空", SwError.SWR_INVALID_PARAMETERS);
		}
		if (data == null || data.length == 0) {
			logger.warning("签名数据为空");
			throw new SVSException("签名数据为空", SwError.SWR_INVALID_PARAMETERS);
		}
		int algoSign = GlobalData.SGD_SM2;
		try {
			output = SVSCmd.p7SignData(0, null, algoHash, algoSign,
					signerCert, refSM2PriKey.encode(), data);
			return output;
		} catch (CryptoException ex) {
			logger.severe("SM2 P7签名错误: " + ex.getMessage());
			throw new SVSException("SM2 P7签名错误: " + ex.getMessage(), ex,
					ex.getErrno());
		}
	}
	
	/**
	 * returnData is forwarded to the device, which decides whether the signed content is included
	 * in the returned P7VerifyData.
	 */
	@Override
	public P7VerifyData p7VerifySignedData(byte[] signedData,
			boolean returnData) throws SVSException {
		P7VerifyData data;
        if (signedData == null || signedData.length == 0) {
			logger.warning("签名值数据为空");
			throw new SVSException("签名值数据为空", SwError.SWR_INVALID_PARAMETERS);
		} else {
			try {
				data = SVSCmd.p7VerifySignedData(signedData, returnData);
				return data;
			} catch (CryptoException ex) {
				logger.severe("P7验签错误: " + ex.getMessage());
				throw new SVSException("P7验签错误: " + ex.getMessage(), ex,
						ex.getErrno());
			}
		}
	}
	
	/**
	 * keyType is not range-checked here; only the label must be non-empty, and the label is passed
	 * as a String rather than as bytes.
	 */
	@Override
	public int getIndexByLabel(int keyType, String keyLabel)
			throws SVSException {
		int index = 0;
		if (keyLabel == null || keyLabel.length() == 0) {
			logger.warning("密钥标签为空");
			throw new SVSException("密钥标签为空", SwError.SWR_INVALID_PARAMETERS);
		} else {
			try {
				index = SVSCmd.getKeyIndexByLabel(keyType, keyLabel);
				return index;
			} catch (CryptoException ex) {
				logger.severe("获取密钥索引错误: " + ex.getMessage());
				throw new SVSException("获取密钥索引错误: " + ex.getMessage(), ex,
						ex.getErrno());
			}
		}
	}

	@Override
	public byte[] exportPublicKey(String keyLabel, int kpTypeCode)
			throws SVSException {
		// Accepts exactly the four key types RSA sign, RSA encrypt, SM2 sign and SM2 encrypt;
		// anything else is reported with the offending value in the message.
		if (kpTypeCode != GlobalData.KEY_TYPE_RSA_SIGN
				&& kpTypeCode != GlobalData.KEY_TYPE_RSA_ENC
				&& kpTypeCode != GlobalData.KEY_TYPE_SM2_SIGN
				&& kpTypeCode != GlobalData.KEY_TYPE_SM2_ENC) {
			throw new SVSException("非法的密钥类型( " + kpTypeCode + " )",
					SwError.SWR_INVALID_PARAMETERS);
		} else {
			try {
				byte[] pubKeyData = SVSCmd.exportPublicKey(
						ByteUtil.getBytesByCharset(keyLabel), kpTypeCode);
				return pubKeyData;
			} catch (CryptoException ex) {
				logger.severe("获取公钥错误: " + ex.getMessage());
				throw new SVSException("获取公钥错误: " + ex.getMessage(), ex,
						ex.getErrno());
			}
		}
	}

	/**
	 * Attaches a certificate to the labelled key. Key type is checked first, then label, then
	 * certificate, so the first invalid argument in that order is the one reported.
	 */
	@Override
	public boolean addSignerCert(int keyType, String keyLabel, byte[] cert)
			throws SVSException {
		boolean result = false;
		if (keyType != GlobalData.KEY_TYPE_RSA_SIGN
				&& keyType != GlobalData.KEY_TYPE_RSA_ENC
				&& keyType != GlobalData.KEY_TYPE_SM2_SIGN
				&& keyType != GlobalData.KEY_TYPE_SM2_ENC) {
			throw new SVSException("非法的密钥类型( " + keyType + " )",
					SwError.SWR_INVALID_PARAMETERS);
		}
		if (keyLabel == null || keyLabel.length() == 0) {
			logger.warning("密钥标签为空");
			throw new SVSException("密钥标签为空", SwError.SWR_INVALID_PARAMETERS);
		}
		if (cert == null || cert.length == 0) {
			logger.warning("证书内容为空");
			throw new SVSException("证书内容为空", SwError.SWR_INVALID_PARAMETERS);
		} else {
			try {
				result = SVSCmd.addSignerCert(keyType,
						ByteUtil.getBytesByCharset(keyLabel), cert);
				return result;
			} catch (CryptoException ex) {
				logger.severe("添加签名证书错误: " + ex.getMessage());
				throw new SVSException("添加签名证书错误: " + ex.getMessage(), ex,
						ex.getErrno());
			}
		}
	}

	/**
	 * Removes the certificate bound to the labelled key; uses the same four-type check as
	 * addSignerCert.
	 */
	@Override
	public boolean removeSignerCert(int keyType, String keyLabel)
			throws SVSException {
		boolean result = false;
		if (keyType != GlobalData.KEY_TYPE_RSA_SIGN
				&& keyType != GlobalData.KEY_TYPE_RSA_ENC
				&& keyType != GlobalData.KEY_TYPE_SM2_SIGN
				&& keyType != GlobalData.KEY_TYPE_SM2_ENC) {
			throw new SVSException("非法的密钥类型( " + keyType + " )",
					SwError.SWR_INVALID_PARAMETERS);
		}
		if (keyLabel == null || keyLabel.length() == 0) {
			logger.warning("密钥标签为空");
			throw new SVSException("密钥标签为空", SwError.SWR_INVALID_PARAMETERS);
		} else {
			try {
				result = SVSCmd.removeSignerCert(keyType,
						ByteUtil.getBytesByCharset(keyLabel));
				return result;
			} catch (CryptoException ex) {
				logger.severe("删除签名证书错误: " + ex.getMessage());
				throw new SVSException("删除签名证书错误: " + ex.getMessage(), ex,
						ex.getErrno());
			}
		}
	}

	@Override
	public byte[] sm2EncryptData(byte[] userCert, byte[] data)
			throws SVSException {
		byte[] Cipher = null;
		if (userCert == null || userCert.length == 0) {
			throw new SVSException("证书为空", SwError.SWR_INVALID_PARAMETERS);
		}
		if (data == null || data.length == 0) {
			throw new SVSException("签名数据为空", SwError.SWR_INVALID_PARAMETERS);
		}
		try {
			// Public-key encryption always uses the SGD_SM2_3 usage, so the caller cannot pick
			// another SM2 usage here.
			int keyUsage = GlobalData.SGD_SM2_3;
			Cipher = SVSCmd.sm2EncryptData(userCert, keyUsage, data);
			return Cipher;
		} catch (CryptoException ex) {
			logger.severe("SM2加密数据: " + ex.getMessage());
			throw new SVSException("SM2加密数据: " + ex.getMessage(), ex,
					ex.getErrno());
		}
	}

	/**
	 * Index-selected SM2 decryption with the usage fixed to SGD_SM2_3, matching sm2EncryptData;
	 * the label slot is null.
	 */
	@Override
	public byte[] sm2DecryptData(int KeyIndex, byte[] data) throws SVSException {
		byte[] plain = null;
		if (KeyIndex <= 0) {
			throw new SVSException("密钥索引小于等0", SwError.SWR_INVALID_PARAMETERS);
		}
		if (data == null || data.length == 0) {
			throw new SVSException("输入数据为空", SwError.SWR_INVALID_PARAMETERS);
		}
		try {
			int keyUsage = GlobalData.SGD_SM2_3;
			plain = SVSCmd.sm2DecryptData(KeyIndex, null, keyUsage, data);
			return plain;
		} catch (CryptoException ex) {
			logger.severe("SM2解密数据: " + ex.getMessage());
			throw new SVSException("SM2解密数据: " + ex.getMessage(), ex,
					ex.getErrno());
		}

	}

	/**
	 * Label-selected SM2 decryption; the caller must pass SGD_SM2_1 or SGD_SM2_3 as the usage, and
	 * any other value is rejected before the device call.
	 */
	@Override
	public byte[] sm2DecryptData(byte[] KeyLabel, int KeyUsage, byte[] data)
			throws SVSException {
		byte[] plain = null;
		if (KeyLabel == null || KeyLabel.length == 0) {
			throw new SVSException("密钥标签为空", SwError.SWR_INVALID_PARAMETERS);
		}
		if (data == null || data.length == 0) {
			throw new SVSException("输入数据为空", SwError.SWR_INVALID_PARAMETERS);
		}
		if (KeyUsage != GlobalData.SGD_SM2_1
				&& KeyUsage != GlobalData.SGD_SM2_3) {
			throw new SVSException("密钥用法错误", SwError.SWR_INVALID_PARAMETERS);
		}
		try {
			plain = SVSCmd.sm2DecryptData(KeyLabel, KeyUsage, data);
			return plain;
		} catch (CryptoException ex) {
			logger.severe("SM2解密数据: " + ex.getMessage());
			throw new SVSException("SM2解密数据: " + ex.getMessage(), ex,
					ex.getErrno());
		}

	}

	@Override
	public byte[] rsaEncryptData(byte[] userCert, byte[] data)
			throws SVSException {
		byte[] Cipher = null;
		if (userCert == null || userCert.length == 0) {
			throw new SVSException("证书为空", SwError.SWR_INVALID_PARAMETERS);
		}
		if (data == null || data.length == 0) {
			throw new SVSException("签名数据为空", SwError.SWR_INVALID_PARAMETERS);
		}
		try {
			// RSA public-key encryption passes a key usage of 0; only the certificate and data are
			// checked locally.
			int keyUsage = 0;
			Cipher = SVSCmd.rsaEncryptData(userCert, keyUsage, data);
			return Cipher;
		} catch (CryptoException ex) {
			logger.severe("RSA公钥运算数据: " + ex.getMessage());
			throw new SVSException("RSA公钥运算数据: " + ex.getMessage(), ex,
					ex.getErrno());
		}
	}

	/**
	 * Index-selected RSA private-key operation with usage SGD_RSA_ENC and a null label.
	 */
	@Override
	public byte[] rsaDecryptData(int KeyIndex, byte[] data) throws SVSException {
		byte[] plain = null;
		if (KeyIndex <= 0) {
			throw new SVSException("密钥索引小于等0", SwError.SWR_INVALID_PARAMETERS);
		}
		if (data == null || data.length == 0) {
			throw new SVSException("输入数据为空", SwError.SWR_INVALID_PARAMETERS);
		}
		try {
			int keyUsage = GlobalData.SGD_RSA_ENC;
			plain = SVSCmd.rsaDecryptData(KeyIndex, null, keyUsage, data);
			return plain;
		} catch (CryptoException ex) {
			logger.severe("RSA私钥运算数据: " + ex.getMessage());
			throw new SVSException("RSA私钥运算数据: " + ex.getMessage(), ex,
					ex.getErrno());
		}
	}

	@Override
	public byte[] rsaDecryptData(byte[] KeyLabel, int KeyUsage, byte[] data)
			throws SVSException {
		byte[] plain = null;
		if (KeyLabel == null || KeyLabel.length == 0) {
			throw new SVSException("密钥标签为空", SwError.SWR_INVALID_PARAMETERS);
		}
		if (data == null || data.length == 0) {
			throw new SVSException("输入数据为空", SwError.SWR_INVALID_PARAMETERS);
		}
		int inkeyUsage;
		// Each usage is accepted in either of two encodings and normalised to the RSA_USAGE form:
		// RSA_USAGE_SIGN or SGD_RSA_SIGN become RSA_USAGE_SIGN, RSA_USAGE_ENC or SGD_RSA_ENC
		// become RSA_USAGE_ENC, and any other value is rejected.
		if ((KeyUsage != GlobalData.RSA_USAGE_SIGN)
				&& (KeyUsage != GlobalData.SGD_RSA_SIGN)) {
			if ((KeyUsage != GlobalData.RSA_USAGE_ENC)
					&& (KeyUsage != GlobalData.SGD_RSA_ENC)) {
				throw new SVSException("密钥用法错误", SwError.SWR_INVALID_PARAMETERS);
			} else {
				inkeyUsage = GlobalData.RSA_USAGE_ENC;
			}

		} else {
			inkeyUsage = GlobalData.RSA_USAGE_SIGN;
		}
		try {
			// Index 0 marks the label as the key selector for this device call.
			plain = SVSCmd.rsaDecryptData(0, KeyLabel, inkeyUsage, data);
			return plain;
		} catch (CryptoException ex) {
			logger.severe("RSA解密数据: " + ex.getMessage());
			throw new SVSException("RSA解密数据: " + ex.getMessage(), ex,
					ex.getErrno());
		}

	}

	/**
	 * Normalises the level to 0 or 1 like sm2VerifyCert and makes the same SVSCmd.verfiySM2Cert
	 * call; only the error text differs, and the cause is kept on the rethrown exception.
	 */
	@Override
	public boolean verifyCert(int verifyLevel, byte[] userCert)
			throws SVSException {
		boolean result = false;
		if (verifyLevel != 0) {
			verifyLevel = 1;
		}
		if (userCert == null || userCert.length == 0) {
			throw new SVSException("用户证书不能为空", SwError.SWR_INVALID_PARAMETERS);
		} else {
			try {
				result = SVSCmd.verfiySM2Cert(verifyLevel, userCert);
			} catch (CryptoException ex) {
				logger.severe("验证证书: " + ex.getMessage());
				throw new SVSException("验证证书: " + ex.getMessage(), ex,
						ex.getErrno());
			}

			return result;
		}
	}

	/**
	 * Signs the given bytes with the container's RSA key through saf_RsaSign with the hash
	 * algorithm fixed to SGD_SHA1; hash is passed in the data position.
	 */
	@Override
	public byte[] signPdfhash(byte[] containerName, byte[] hash)
			throws SVSException {
		if (containerName == null || containerName.length == 0) {
			logger.warning("密钥容器名为空");
			throw new SVSException("密钥容器名为空", SwError.SWR_INVALID_PARAMETERS);
		}
		if (hash == null || hash.length == 0) {
			logger.warning("原始数据为空");
			throw new SVSException("原始数据为空", SwError.SWR_INVALID_PARAMETERS);
		}
		try {
			byte[] signedData = SVSCmd.saf_RsaSign(containerName, GlobalData.SGD_SHA1, hash);
			return signedData;
		} catch (CryptoException ex) {
			logger.severe("签名运算失败 " + ex.getMessage());
			throw new SVSException("签名运算失败: " + ex.getMessage(), ex,
					ex.getErrno());
		}
	}

	/**
	 * algoSymm is forwarded unchecked; only the recipient certificate and the plaintext are
	 * required.
	 */
	@Override
	public byte[] pkcs7_EncodeEnvelope(int algoSymm, byte[] recipCert,
			byte[] data) throws SVSException {
		byte[] Pkcs7_Envelope = null;
		if (recipCert == null || recipCert.length == 0) {
			throw new SVSException("加密证书不能为空", SwError.SWR_INVALID_PARAMETERS);
		}
		if (data == null || data.length == 0) {
			throw new SVSException("原文数据不能为空", SwError.SWR_INVALID_PARAMETERS);
		}

		try {
			Pkcs7_Envelope = SVSCmd.pkcs7_EncodeEnvelope(algoSymm, recipCert,
					data);
			return Pkcs7_Envelope;
		} catch (CryptoException ex) {
			logger.severe("P7编码信封: " + ex.getMessage());
			throw new SVSException("P7编码信封: " + ex.getMessage(), ex,
					ex.getErrno());
		}

	}

	/**
	 * Index-selected envelope opening; keyType is passed through and the label slot is null.
	 */
	@Override
	public byte[] pkcs7_DecodeEnvelope(int keyType, int keyIndex,
			byte[] envelopedData) throws SVSException {
		byte[] plain = null;
		if (keyIndex <= 0) {
			throw new SVSException("密钥索引必须大于0", SwError.SWR_INVALID_PARAMETERS);
		}

		if (envelopedData == null || envelopedData.length == 0) {
			throw new SVSException("信封数据不能为空", SwError.SWR_INVALID_PARAMETERS);
		}

		try {
			plain = SVSCmd.pkcs7_DecodeEnvelope(keyType, keyIndex, null,
					envelopedData);
			return plain;
		} catch (CryptoException ex) {
			logger.severe("P7解码数字信封: " + ex.getMessage());
			throw new SVSException("P7解码数字信封: " + ex.getMessage(), ex,
					ex.getErrno());
		}
	}

	/**
	 * Label-selected envelope opening; the index slot is 0 so the device uses the label bytes.
	 */
	@Override
	public byte[] pkcs7_DecodeEnvelope(int keyType, byte[] keyLabel,
			byte[] envelopedData) throws SVSException {
		byte[] plain = null;
		if (keyLabel == null || keyLabel.length == 0) {
			throw new SVSException("密钥标签不能为空", SwError.SWR_INVALID_PARAMETERS);
		}

		if (envelopedData == null || envelopedData.length == 0) {
			throw new SVSException("信封数据不能为空", SwError.SWR_INVALID_PARAMETERS);
		}

		try {
			plain = SVSCmd.pkcs7_DecodeEnvelope(keyType, 0, keyLabel,
					envelopedData);
			return plain;
		} catch (CryptoException ex) {
			logger.severe("P7解码数字信封: " + ex.getMessage());
			throw new SVSException("P7解码数字信封: " + ex.getMessage(), ex,
					ex.getErrno());
		}
	}

	/**
	 * Label-selected signed envelope: label, signer certificate, recipient certificate and data
	 * are each checked in that order, and index 0 marks the label as selector.
	 */
	@Override
	public byte[] pkcs7_EncodeSignedEnvelopedData(int keyType, byte[] keyLabel,
			int algHash, int algSymm, byte[] signerCert, byte[] recipCert,
			byte[] data) throws SVSException {
		byte[] signedEnvelopedData = null;

		if (keyLabel == null || keyLabel.length == 0) {
			logger.warning("密钥标签为空");
			throw new SVSException("密钥标签为空", SwError.SWR_INVALID_PARAMETERS);
		}
		if (signerCert == null || signerCert.length == 0) {
			logger.warning("签名者证书为空");
			throw new SVSException("签名者证书为空", SwError.SWR_INVALID_PARAMETERS);
		}
		if (recipCert == null || recipCert.length == 0) {
			logger.warning("接收者证书为空");
			throw new SVSException("接收者证书为空", SwError.SWR_INVALID_PARAMETERS);
		}
		if (data == null || data.length == 0) {
			logger.warning("原文数据为空");
			throw new SVSException("原文数据为空", SwError.SWR_INVALID_PARAMETERS);
		}
		try {
			signedEnvelopedData = SVSCmd.pkcs7_EncodeSignedEnvelopedData(
					keyType, 0, keyLabel, algHash, algSymm, signerCert,
					recipCert, data);
			return signedEnvelopedData;
		} catch (CryptoException e) {
			logger.severe("编码PKCS7带签名的数字信封失败: " + e.getMessage());
			throw new SVSException("编码PKCS7带签名的数字信封失败: " + e.getMessage(), e,
					e.getErrno());
		}

	}

	/**
	 * Index-selected signed envelope with a null label; keyIndex itself is not range-checked here,
	 * unlike the other index-based methods.
	 */
	@Override
	public byte[] pkcs7_EncodeSignedEnvelopedData(int keyType, int keyIndex,
			int algHash, int algSymm, byte[] signerCert, byte[] recipCert,
			byte[] data) throws SVSException {
		byte[] signedEnvelopedData = null;
		if (signerCert == null || signerCert.length == 0) {
			logger.warning("签名者证书为空");
			throw new SVSException("签名者证书为空", SwError.SWR_INVALID_PARAMETERS);
		}
		if (recipCert == null || recipCert.length == 0) {
			logger.warning("接收者证书为空");
			throw new SVSException("接收者证书为空", SwError.SWR_INVALID_PARAMETERS);
		}
		if (data == null || data.length == 0) {
			logger.warning("原文数据为空");
			throw new SVSException("原文数据为空", SwError.SWR_INVALID_PARAMETERS);
		}
		try {
			signedEnvelopedData = SVSCmd.pkcs7_EncodeSignedEnvelopedData(
					keyType, keyIndex, null, algHash, algSymm, signerCert,
					recipCert, data);
			return signedEnvelopedData;
		} catch (CryptoException e) {
			logger.severe("编码PKCS7带签名的数字信封失败: " + e.getMessage());
			throw new SVSException("编码PKCS7带签名的数字信封失败: " + e.getMessage(), e,
					e.getErrno());
		}

	}

	/**
	 * Index-selected decode of a signed envelope; only the encoded data is checked locally.
	 */
	@Override
	public byte[] pkcs7_DecodeSignedEnvelopedData(int keyType, int keyIndex,
			byte[] signedEnvelopedData) throws SVSException {
		byte[] safdata = null;
		if (signedEnvelopedData == null || signedEnvelopedData.length == 0) {
			logger.warning("编码后数据为空");
			throw new SVSException("编码后数据为空", SwError.SWR_INVALID_PARAMETERS);
		}

		try {
			safdata = SVSCmd.pkcs7_DecodeSignedEnvelopedData(keyType, keyIndex,
					null, signedEnvelopedData);
			return safdata;
		} catch (CryptoException e) {
			logger.severe("解码PKCS7带签名的数字信封: " + e.getMessage());
			throw new SVSException("解码PKCS7带签名的数字信封: " + e.getMessage(), e,
					e.getErrno());
		}
	}

	/**
	 * Label-selected decode of a signed envelope; index 0 tells the device to use keyLabel.
	 */
	@Override
	public byte[] pkcs7_DecodeSignedEnvelopedData(int keyType, byte[] keyLabel,
			byte[] SignedEnvelopedData) throws SVSException {
		byte[] safdata = null;
		if (SignedEnvelopedData == null || SignedEnvelopedData.length == 0) {
			logger.warning("编码后数据为空");
			throw new SVSException("编码后数据为空", SwError.SWR_INVALID_PARAMETERS);
		}

		try {
			safdata = SVSCmd.pkcs7_DecodeSignedEnvelopedData(keyType, 0,
					keyLabel, SignedEnvelopedData);
			return safdata;
		} catch (CryptoException e) {
			logger.severe("解码PKCS7带签名的数字信封: " + e.getMessage());
			throw new SVSException("解码PKCS7带签名的数字信封: " + e.getMessage(), e,
					e.getErrno());
		}
	}

	// ========================busi method==========================

	@Override
	public String rawSign(byte[] msg, String dn) throws SVSException {
		// Signs msg with the key identified by dn; the result comes back from the device already
		// as a String. No argument checks are done here.
		try {
			String res = SVSCmd.rawSign(msg, ByteUtil.getBytesByCharset(dn));
			return res;
		} catch (CryptoException e) {
			throw new SVSException("raw签名失败", e, e.getErrno());
		}
	}

	@Override
	public Integer rawVerify(byte[] msg, String bondMsg, String dn)
			throws SVSException {

		// Empty or null signature text or DN returns null without calling the device, so callers
		// must handle null as well as the device's Integer result.
		if (bondMsg == null || bondMsg.equals("") || dn == null
				|| dn.equals(""))
			return null;
		// The signature travels as Base64 text and is decoded to raw bytes before verification.
		byte[] signature = Base64.decode(bondMsg);

		try {
			Integer res = SVSCmd.rawVerify(msg, signature,
					ByteUtil.getBytesByCharset(dn));
			return res;
		} catch (CryptoException e) {
			throw new SVSException("raw验证失败", e, e.getErrno());
		}
	}

	/**
	 * Signs with the labelled RSA key using SGD_SHA1, then Base64-encodes the signature and
	 * converts it to a String with ByteUtil.getStringByCharset.
	 */
	@Override
	public String rawSign_RSA(byte[] msg, String keyLabel) throws SVSException {
		int hash = GlobalData.SGD_SHA1;
		try {
			return ByteUtil.getStringByCharset(Base64.encode(SVSCmd.saf_RsaSign(ByteUtil.getBytesByCharset(keyLabel), hash, msg)));
		} catch (CryptoException e) {
			throw new SVSException("raw签名失败", e, e.getErrno());
		}
	}

	/**
	 * SM2 counterpart of rawSign_RSA: signs with algorithm SGD_SM2_1 and returns Base64 text.
	 */
	@Override
	public String rawSign_SM2(byte[] msg, String keyLabel) throws SVSException {
		int algorithmID = GlobalData.SGD_SM2_1;
		try {
			return ByteUtil.getStringByCharset(Base64.encode(SVSCmd.saf_EccSign(ByteUtil.getBytesByCharset(keyLabel), algorithmID, msg)));
		} catch (CryptoException e) {
			throw new SVSException("raw签名失败", e, e.getErrno());
		}
	}

	@Override
	public Integer rawVerify_RSA(byte[] msg, String bondMsg, String keyLabel)
			throws SVSException {
		// Fetches the labelled RSA signing public key first and verifies against it with SHA1; the
		// signature text is Base64-decoded in the call.
		int keyUsage = GlobalData.RSA_USAGE_SIGN;
		int hash = GlobalData.SGD_SHA1;
		try {
			byte[] publicKey = SVSCmd.saf_GetRsaPublicKey(ByteUtil.getBytesByCharset(keyLabel), keyUsage);
			SVSCmd.saf_RsaVerifySign(hash, publicKey, msg, Base64.decode(bondMsg));
		} catch (CryptoException e) {
			throw new SVSException("raw验证失败", e, e.getErrno());
		}
		// Returns 1 once both device calls complete without throwing; device failures reach the
		// caller only as an SVSException.
		return 1;
	}

	@Override
	public Integer rawVerify_SM2(byte[] msg, String bondMsg, String keyLabel)
			throws SVSException {
		// SM2 counterpart of rawVerify_RSA: fetches the public key for usage SGD_SM2_1 and
		// verifies with the same algorithm ID, returning 1 once both calls complete.
		int keyUsage = GlobalData.SGD_SM2_1;
		int algorithmID = GlobalData.SGD_SM2_1;
		try {
			byte[] publicKey = SVSCmd.saf_GetSM2PublicKey(ByteUtil.getBytesByCharset(keyLabel), keyUsage);
			SVSCmd.saf_EccVerifySign(publicKey, algorithmID, msg, Base64.decode(bondMsg));
		} catch (CryptoException e) {
			throw new SVSException("raw验证失败", e, e.getErrno());
		}
		return 1;
	}

	@Override
	public String detachedSign(byte[] msg, String dn) throws SVSException {
		// The DN is converted with ConvertUtil.StringToByte, not ByteUtil; a null device result is
		// returned as null, otherwise the signature is Base64 text.
		try {
			byte[] res = SVSCmd.detachedSign(msg, ConvertUtil.StringToByte(dn));
			if (res == null)
				return null;
			return ByteUtil.getStringByCharset(Base64.encode(res));
		} catch (CryptoException e) {
			throw new SVSException("detached签名失败", e, e.getErrno());
		}
	}

	@Override
	public byte[] encryptEnvelop(byte[] plain, String dn, int symmAlg)
			throws SVSException {
		// Builds an envelope for the recipient named by dn using symmAlg; a null device result
		// passes through as null.
		try {
			byte[] res = SVSCmd.encryptEnvelop(plain,
					ConvertUtil.StringToByte(dn), symmAlg);
			if (res == null)
				return null;
			return res;
		} catch (CryptoException e) {
			throw new SVSException("detached签名失败", e, e.getErrno());
		}
	}

	@Override
	public P7VerifyData decryptEnvelop(byte[] Envelop) throws SVSException {
		// Opens an envelope and returns the device's P7VerifyData; no local checks are made.
		try {
			return SVSCmd.decryptEnvelop(Envelop);
		} catch (CryptoException e) {
			throw new SVSException("detached验证失败", e, e.getErrno());
		}
	}

	@Override
	public byte[] encodeSignedEnvelop(byte[] plain, String signDn,
			String encDn, int digestAlg, int symmAlg) throws SVSException {
		// Signs with the signDn key and encrypts for encDn in one device call; both DNs go through
		// ConvertUtil.StringToByte.
		try {
			byte[] res = SVSCmd.encodeSignedEnvelop(plain,
					ConvertUtil.StringToByte(signDn),
					ConvertUtil.StringToByte(encDn), digestAlg, symmAlg);
			if (res == null)
				return null;
			return res;
		} catch (CryptoException e) {
			throw new SVSException("带签名数字信封失败", e, e.getErrno());
		}
	}

	@Override
	public P7VerifyData decodeSignedEnvelop(byte[] Envelop) throws SVSException {
		// Decodes a signed envelope directly through SVSCmd and returns its result unchanged.
		try {
			return SVSCmd.decodeSignedEnvelop(Envelop);
		} catch (CryptoException e) {
			throw new SVSException("解密带签名数字信封失败", e, e.getErrno());
		}
	}

	@Override
	public Integer uploadCert(String bankId, X509Certificate cert)
			throws SVSException {
		// Stores the certificate under the bank identifier converted with ByteUtil; the Integer
		// result is the device's.
		try {
			Integer res = SVSCmd.uploadCert(
					ByteUtil.getBytesByCharset(bankId), cert);
			return res;
		} catch (CryptoException e) {
			throw new SVSException("证书上传失败", e, e.getErrno());
		}
	}

	@Override
	public Integer deleteCert(String certDN) throws SVSException {
		// Deletes the certificate by DN; the DN is converted with ByteUtil.getBytesByCharset.
		try {
			Integer res = SVSCmd.deleteCert(ByteUtil.getBytesByCharset(certDN));
			return res;
		} catch (CryptoException e) {
			throw new SVSException("证书删除失败", e, e.getErrno());
		}
	}

	@Override
	public List<String> GetCertList(int nMaxCnt) throws SVSException {
		// nMaxCnt is forwarded unchecked to cap the list the device returns.
		try {
			return SVSCmd.GetCertList(nMaxCnt);
		} catch (CryptoException e) {
			throw new SVSException("获取证书列表失败", e, e.getErrno());
		}
	}

	@Override
	public String DownloadCert(String dn) throws SVSException {
		byte[] res = null;
		try {
			// A null DN skips the device call entirely and the method returns null.
			if (dn != null) {
				res = SVSCmd.DownloadCert(ConvertUtil.StringToByte(dn));
			}
		} catch (CryptoException e) {
			throw new SVSException("下载证书失败", e, e.getErrno());
		}
		// The downloaded bytes are turned back into text with ConvertUtil.ByteToString, the
		// inverse of the converter used for the DN.
		if (res != null)
			return ConvertUtil.ByteToString(res);
		return null;
	}

	@Override
	public Integer IsCertExist(String dn) throws SVSException {

		try {
			// Returns the device's Integer answer about whether the DN is stored; no local checks.
			return SVSCmd.IsCertExist(ConvertUtil.StringToByte(dn));
		} catch (CryptoException e) {
			throw new SVSException("获取证书状态失败", e, e.getErrno());
		}
	}

	@Override
	public byte[] detachedSign_jit(byte[] msg, String dn, int digestAlg)
			throws SVSException {
		try {

			// Detached signature with a caller-chosen digest algorithm; returns raw bytes, unlike
			// detachedSign which returns Base64 text.
			byte[] res = SVSCmd.detachedSign_Jit(msg,
					ConvertUtil.StringToByte(dn), digestAlg);
			if (res == null)
				return null;
			return res;
		} catch (CryptoException e) {
			throw new SVSException("detached签名失败", e, e.getErrno());
		}
	}

	@Override
	public byte[] attachedSign_jit(byte[] msg, String dn, int digestAlg)
			throws SVSException {
		try {
			// Attached signature counterpart of detachedSign_jit, returning raw signed bytes.
			byte[] res = SVSCmd.attachedSign_Jit(msg,
					ConvertUtil.StringToByte(dn), digestAlg);
			if (res == null)
				return null;
			return res;
		} catch (CryptoException e) {
			throw new SVSException("attached签名失败", e, e.getErrno());
		}
	}

	@Override
	public P7VerifyData attachedVerify_jit(byte[] bondMsg)
			throws SVSException {
		try {
			// Verifies an attached signature and returns the device's P7VerifyData.
			return SVSCmd.attachedVerify_Jit(bondMsg);
		} catch (CryptoException e) {
			throw new SVSException("attached验证失败", e, e.getErrno());
		}
	}

	@Override
	public byte[] hashData_jit(byte[] data, int digestAlg) throws SVSException {
		try {
			// Hashes the data with digestAlg on the device; a null result passes through as null.
			byte[] res = SVSCmd.hashData_jit(data, digestAlg);
			if (res == null)
				return null;
			return res;
		} catch (CryptoException e) {
			throw new SVSException("attached签名失败", e, e.getErrno());
		}
	}

	@Override
	public byte[] Pboc_EncryptData(String encAlias, String signAlias,
			int Version, String OrgCode, String ServerInfo, String Time,
			byte[] SrcData) throws SVSException {
		try {
			// Every String argument is converted with ConvertUtil.StringToByte before the call;
			// Version and SrcData are forwarded as given.
			byte[] res = SVSCmd.Pboc_EncryptData(
					ConvertUtil.StringToByte(encAlias),
					ConvertUtil.StringToByte(signAlias), Version,
					ConvertUtil.StringToByte(OrgCode),
					ConvertUtil.StringToByte(ServerInfo),
					ConvertUtil.StringToByte(Time), SrcData);
			if (res == null)
				return null;
			return res;
		} catch (CryptoException e) {
			throw new SVSException("attached签名失败", e, e.getErrno());
		}
	}

	@Override
	public DecryptData Pboc_DecryptData(String encAlias, String signAlias,
			byte[] SrcData) throws SVSException {
		try {
			// Decrypts with the two aliases converted to bytes and returns the device's
			// DecryptData.
			return SVSCmd.Pboc_DecryptData(ConvertUtil.StringToByte(encAlias),
					ConvertUtil.StringToByte(signAlias), SrcData);
		} catch (CryptoException e) {
			throw new SVSException("Pboc_DecryptData验证失败", e, e.getErrno());
		}
	}

	/**
	 * Signs an already computed hash. Both checks throw an SVSException without an error code, and
	 * the wrapped CryptoException also loses its error number; saf_RsaSignFile uses the same
	 * device call after hashing a file.
	 */
	@Override
	public byte[] rsaSignHashValue(byte[] containerName, int hashAlgorithmID,
			byte[] hashValue) throws SVSException {
		if (containerName == null || containerName.length == 0) {
			logger.warning("签名私钥的容器名为空");
			throw new SVSException("签名私钥的容器名为空");
		}
		if (hashValue == null || hashValue.length == 0) {
			logger.warning("摘要数据为空");
			throw new SVSException("摘要数据为空");
		}

		try {
			byte[] signedData = SVSCmd.rsaSignHashValue(containerName,
					hashAlgorithmID, hashValue);
			return signedData;
		} catch (CryptoException ex) {
			logger.severe("RSA摘要签名失败: " + ex.getMessage());
			throw new SVSException("RSA摘要签名失败: " + ex.getMessage(), ex);
		}
	}

	/**
	 * Checks hash, public key and signature in that order before calling the device; the failure
	 * paths here also carry no error code. saf_RsaVerifySignFile reaches the same device call.
	 */
	@Override
	public boolean rsaVerifyHashValue(int hashAlgorithmID, byte[] hashValue,
			byte[] publicKey, byte[] signedData) throws SVSException {
		if (hashValue == null || hashValue.length == 0) {
			logger.warning("摘要数据为空");
			throw new SVSException("摘要数据为空");
		}
		if (publicKey == null || publicKey.length == 0) {
			logger.warning("公钥为空");
			throw new SVSException("公钥为空");
		}
		if (signedData == null || signedData.length == 0) {
			logger.warning("签名值为空");
			throw new SVSException("签名值为空");
		} else {
			try {
				boolean result = SVSCmd.rsaVerifyHashValue(hashAlgorithmID,
						hashValue, publicKey, signedData);
				return result;
			} catch (CryptoException ex) {
				logger.severe("RSA摘要验证签名失败: " + ex.getMessage());
				throw new SVSException("RSA摘要验证签名失败: " + ex.getMessage(), ex);
			}
		}
	}

	/**
	 * Encrypts with an external symmetric key exactly as given: no padding is added, so the data
	 * length must already suit the algorithm. symmEncrypt pads before calling this. IV and algID
	 * are not checked here.
	 */
	@Override
	public byte[] sdf_Encrypt(byte[] symmKey, int algID, byte[] IV, byte[] data)
			throws SVSException {
		byte[] cipherData = null;

		if (symmKey == null || symmKey.length == 0) {
			logger.warning("密钥不能为空");
			throw new SVSException("密钥不能为空");
		} else if (data == null || data.length == 0) {
			logger.warning("明文不能为空");
			throw new SVSException("明文不能为空");
		} else {
			try {
				cipherData = SVSCmd.sdf_Encrypt(algID,
						0, 0, symmKey, IV, data);
				return cipherData;
			} catch (CryptoException ex) {
				logger.severe("外部对称密钥加密失败: " + ex.getMessage());
				throw new SVSException("外部对称密钥加密失败: " + ex.getMessage(), ex,
						ex.getErrno());
			}
		}
	}

	/**
	 * Raw decryption counterpart of sdf_Encrypt; padding is not removed, so symmDecrypt strips it
	 * after calling this.
	 */
	@Override
	public byte[] sdf_Decrypt(byte[] symmKey, int algID, byte[] IV,
			byte[] encData) throws SVSException {
		byte[] result = null;

		if (symmKey == null || symmKey.length == 0) {
			logger.warning("密钥不能为空");
			throw new SVSException("密钥不能为空");
		} else if (encData == null || encData.length == 0) {
			logger.warning("密文不能为空");
			throw new SVSException("密文不能为空");
		} else {
			try {
				result = SVSCmd.sdf_Decrypt(algID,
						0, 0, symmKey, IV,
						encData);
				return result;
			} catch (CryptoException ex) {
				logger.severe("外部对称密钥解密失败: " + ex.getMessage());
				throw new SVSException("外部对称密钥解密失败: " + ex.getMessage(), ex,
						ex.getErrno());
			}
		}
	}

	/**
	 * Pads data to a whole number of blocks, fills in an all-zero IV when none is given, and
	 * encrypts through sdf_Encrypt.
	 */
	@Override
	public byte[] symmEncrypt(byte[] symmKey, int algID, byte[] IV, byte[] data)
			throws SVSException {

		byte[] cipher = null;

		if (symmKey == null || symmKey.length == 0) {
			logger.warning("对称密钥不可为空");
			throw new SVSException("对称密钥不可为空");
		}
		if (data == null || data.length == 0) {
			logger.warning("数据明文不可为空");
			throw new SVSException("数据明文不可为空");
		}
		int len = data.length;
		byte[] padData = null;
		// The mask clears the low byte so that every mode variant of an algorithm compares equal
		// to its base constant; the full algID, mode included, is still what gets sent.
		int symmAlg = algID & 0xFFFFFF00;
		byte[] ivValue = null;
		if (symmAlg == GlobalData.SGD_SM1
				|| symmAlg == GlobalData.SGD_SM4
				|| symmAlg == GlobalData.SGD_AES) {
			if (IV == null) {
				ivValue = new byte[16];
				Arrays.fill(ivValue, (byte) 0x0);
			} else {
				ivValue = IV;
			}
			// Padding always adds 1 to 16 bytes, each holding the pad count: 20 bytes gives
			// moreLen 4 and 12 bytes of value 12 for a 32-byte buffer, while 16 bytes gives a
			// whole extra block of 16s, so symmDecrypt can always read the last byte.
			int moreLen = len % 16;
			padData = new byte[16 + len - moreLen];
			byte[] padding = new byte[16 - moreLen];
			Arrays.fill(padding, (byte) (16 - moreLen));
			System.arraycopy(data, 0, padData, 0, len);
			System.arraycopy(padding, 0, padData, len, 16 - moreLen);

		} else if (symmAlg == GlobalData.SGD_3DES
				|| symmAlg == GlobalData.SGD_DES) {

			if (IV == null) {
				ivValue = new byte[8];
				Arrays.fill(ivValue, (byte) 0x0);
			} else {
				ivValue = IV;
			}
			// Same padding with an 8-byte block: 13 bytes gives moreLen 5 and 3 bytes of value 3,
			// for a 16-byte buffer.
			int moreLen = len % 8;
			padData = new byte[8 + len - moreLen];
			byte[] padding = new byte[8 - moreLen];
			Arrays.fill(padding, (byte) (8 - moreLen));
			System.arraycopy(data, 0, padData, 0, len);
			System.arraycopy(padding, 0, padData, len, 8 - moreLen);
		} else {
			// unknown algorithm: fall back to the default algorithm
			algID = GlobalData.SGD_SM4_CBC;
			if (IV == null) {
				ivValue = new byte[16];
				Arrays.fill(ivValue, (byte) 0x0);
			} else {
				ivValue = IV;
			}
			int moreLen = len % 16;
			padData = new byte[16 + len - moreLen];
			byte[] padding = new byte[16 - moreLen];
			Arrays.fill(padding, (byte) (16 - moreLen));
			System.arraycopy(data, 0, padData, 0, len);
			System.arraycopy(padding, 0, padData, len, 16 - moreLen);
		}

		// Goes through sdf_Encrypt, so the key and padded-data checks there apply and device
		// errors keep their error number.
		cipher = sdf_Encrypt(symmKey, algID, ivValue, padData);

		return cipher;
	}

	/**
	 * Decrypts through sdf_Decrypt and then removes the padding that symmEncrypt added, with the
	 * same algorithm fallback and default IV.
	 */
	@Override
	public byte[] symmDecrypt(byte[] symmKey, int algID, byte[] IV,
			byte[] encData) throws SVSException {

		byte[] plain = null;
		if (symmKey == null || symmKey.length == 0) {
			logger.warning("对称密钥不可为空");
			throw new SVSException("对称密钥不可为空");
		}

		if (encData == null || encData.length == 0) {
			logger.warning("数据密文不可为空");
			throw new SVSException("数据密文不可为空");
		}

		int symmAlg = algID & 0xFFFFFF00;
		int symmAlgID = 0;
		if ((symmAlg == GlobalData.SGD_SM1)
				|| (symmAlg == GlobalData.SGD_SM4)
				|| (symmAlg == GlobalData.SGD_AES)
				|| (symmAlg == GlobalData.SGD_3DES)
				|| (symmAlg == GlobalData.SGD_DES)) {
			symmAlgID = algID;
		} else {
			// Mirrors the fallback in symmEncrypt: an unknown algorithm decrypts as SGD_SM4_CBC.
			symmAlgID = GlobalData.SGD_SM4_CBC;
		}

		byte[] ivValue = null;
		// A missing IV becomes zero bytes of the block size, 16 for SM1, SM4, AES and the fallback
		// and 8 for DES and 3DES, matching what symmEncrypt used.
		if (IV == null) {
			if (symmAlg == GlobalData.SGD_SM1
					|| symmAlg == GlobalData.SGD_SM4
					|| symmAlg == GlobalData.SGD_AES) {
				ivValue = new byte[16];
				Arrays.fill(ivValue, (byte) 0x0);
			} else if (symmAlg == GlobalData.SGD_3DES
					|| symmAlg == GlobalData.SGD_DES) {
				ivValue = new byte[8];
				Arrays.fill(ivValue, (byte) 0x0);
			} else {
				ivValue = new byte[16];
				Arrays.fill(ivValue, (byte) 0x0);
			}
		} else {
			ivValue = IV;
		}

		byte[] plainPadding = sdf_Decrypt(symmKey, symmAlgID, ivValue, encData);

		// 去除明文填充
		int plainPaddingLen = plainPadding.length;
		// The pad count is read as a signed byte, so values of 128 or more become negative and are
		// rejected together with 0 and counts longer than the buffer.
		byte paddingLen = plainPadding[plainPaddingLen - 1];
		if (paddingLen <= 0 || paddingLen > plainPaddingLen) {
			throw new SVSException("去除明文填充失败", SwError.SWR_INVALID_PARAMETERS);
		}
		// Example: a 32-byte decrypted buffer ending in 12 yields a 20-byte plaintext.
		int plainLen = plainPaddingLen - paddingLen;
		plain = new byte[plainLen];
		System.arraycopy(plainPadding, 0, plain, 0, plainLen);
		return plain;
	}

	/**
	 * Checks all three inputs, then picks the verify routine from the certificate's own algorithm
	 * text.
	 */
	@Override
	public boolean saf_VerifySignByCert(byte[] certificate, byte[] inData,
			byte[] signedData) throws SVSException {
		if (certificate == null || certificate.length == 0) {
			logger.warning("数字证书为空");
			throw new SVSException("数字证书为空", SwError.SWR_INVALID_PARAMETERS);
		}
		if (inData == null || inData.length == 0) {
			logger.warning("原始数据为空");
			throw new SVSException("原始数据为空", SwError.SWR_INVALID_PARAMETERS);
		}
		if (signedData == null || signedData.length == 0) {
			logger.warning("签名值为空");
			throw new SVSException("签名值为空", SwError.SWR_INVALID_PARAMETERS);
		}

		// Calls this class's getCertDetail with item 3, so an invalid certificate fails there with
		// its own message before any verification.
		String signAlg = this.getCertDetail(certificate, 3);
		boolean result = false;
		try {
			// A case-insensitive match on SM2 chooses SM2 verification with SGD_SM2_1; any other
			// algorithm text is verified as SHA1-based RSA.
			if (signAlg.toUpperCase().contains("SM2")) {
				result = SVSCmd.saf_EccVerifySignByCert(GlobalData.SGD_SM2_1, certificate, inData, signedData);
			} else {
				result = SVSCmd.saf_VerifySignByCert(GlobalData.SGD_SHA1, certificate, inData, signedData);
			}
		} catch (CryptoException ex) {
			logger.severe("基于证书的验证签名失败: " + ex.getMessage());
			throw new SVSException("基于证书的验证签名失败: " + ex.getMessage(), ex, ex.getErrno());
		}
		return result;
	}

	/**
	 * Returns a fixed constant without contacting the device.
	 */
	@Override
	public int saf_GetVersion() throws SVSException {
		/* 这里返回的为版本信息 */
		int version = 16842752;
		return version;
	}

	/**
	 * User type must be 0 or 1, and container name and PIN must be non-empty; the device's int
	 * result is returned unchanged.
	 */
	@Override
	public int saf_Login(int usrType, byte[] containerName, byte[] pin)
			throws SVSException {
		if (usrType != 0
				&& usrType != 1) {
			logger.warning("用户类型错误");
			throw new SVSException("用户类型错误", SwError.SWR_INVALID_PARAMETERS);
		}
		if (containerName == null || containerName.length == 0) {
			logger.warning("容器名或密钥检索号不能为空");
			throw new SVSException("容器名或密钥检索号不能为空",
					SwError.SWR_INVALID_PARAMETERS);
		} else if (pin == null || pin.length == 0) {
			logger.warning("设备口令不能为空");
			throw new SVSException("设备口令不能为空", SwError.SWR_INVALID_PARAMETERS);
		} else {
			int result;
			try {
				result = SVSCmd.saf_Login(usrType, containerName, pin);
			} catch (CryptoException e) {
				logger.severe("用户登录: " + e.getMessage());
				throw new SVSException("用户登录: " + e.getMessage(), e,
						e.getErrno());
			}
			return result;
		}
	}

	/**
	 * Same user-type rule as saf_Login; container name, old PIN and new PIN are checked in that
	 * order.
	 */
	@Override
	public int saf_ChangePin(int usrType, byte[] containerName, byte[] oldPin,
			byte[] newPin) throws SVSException {
		if (usrType != 0
				&& usrType != 1) {
			logger.warning("用户类型错误");
			throw new SVSException("用户类型错误", SwError.SWR_INVALID_PARAMETERS);
		}

		if (containerName == null || containerName.length == 0) {
			logger.warning("容器名或密钥检索号不能为空");
			throw new SVSException("容器名或密钥检索号不能为空",
					SwError.SWR_INVALID_PARAMETERS);
		} else if (oldPin == null || oldPin.length == 0) {
			logger.warning("设备当前口令不能为空");
			throw new SVSException("设备当前口令", SwError.SWR_INVALID_PARAMETERS);
		} else if (newPin == null || newPin.length == 0) {
			logger.warning("设备新口令不能为空");
			throw new SVSException("设备新口令不能为空", SwError.SWR_INVALID_PARAMETERS);
		} else {
			try {
				return SVSCmd.saf_ChangePin(usrType, containerName, oldPin,
						newPin);
			} catch (CryptoException e) {
				logger.severe("修改PIN失败: " + e.getMessage());
				throw new SVSException("修改PIN失败: " + e.getMessage(), e,
						e.getErrno());
			}
		}
	}

	/**
	 * Only the user type is checked; the device's boolean is returned.
	 */
	@Override
	public boolean saf_Logout(int usrType) throws SVSException {
		if (usrType != 0
				&& usrType != 1) {
			logger.warning("用户类型错误");
			throw new SVSException("用户类型错误", SwError.SWR_INVALID_PARAMETERS);
		}
		try {
			return SVSCmd.saf_Logout(usrType);
		} catch (CryptoException e) {
			logger.severe("注销登录失败: " + e.getMessage());
			throw new SVSException("注销登录失败: " + e.getMessage(), e, e.getErrno());
		}

	}

	/**
	 * Adds a trusted root certificate; only emptiness is checked locally.
	 */
	@Override
	public boolean saf_AddTrustedRootCaCertificate(byte[] certificate)
			throws SVSException {
		if (certificate == null || certificate.length == 0) {
			logger.warning("证书不能为空");
			throw new SVSException("证书不能为空", SwError.SWR_INVALID_PARAMETERS);
		}
		try {
			return SVSCmd.saf_AddTrustedRootCaCertificate(certificate);
		} catch (CryptoException e) {
			logger.severe("添加信任的CA根证书失败: " + e.getMessage());
			throw new SVSException("添加信任的CA根证书失败: " + e.getMessage(), e,
					e.getErrno());
		}

	}

	/**
	 * Returns the device's count; saf_GetRootCaCertificate and saf_RemoveRootCaCertificate take an
	 * index into the same store.
	 */
	@Override
	public int saf_GetRootCaCertificateCount() throws SVSException {
		try {
			return SVSCmd.saf_GetRootCaCertificateCount();
		} catch (CryptoException e) {
			logger.severe("获取根CA证书个数失败: " + e.getMessage());
			throw new SVSException("获取根CA证书个数失败: " + e.getMessage(), e,
					e.getErrno());
		}
	}

	/**
	 * The index is forwarded unchecked, so range errors come from the device as CryptoException.
	 */
	@Override
	public byte[] SAF_GetRootCaCertificate(int index) throws SVSException {

		try {
			return SVSCmd.SAF_GetRootCaCertificate(index);
		} catch (CryptoException e) {
			logger.severe("获取根CA证书失败: " + e.getMessage());
			throw new SVSException("获取根CA证书失败: " + e.getMessage(), e, e.getErrno());
		}
	}

	/**
	 * Removes a root certificate by index; the log and error text name a different operation,
	 * which matters when searching logs.
	 */
	@Override
	public boolean saf_RemoveRootCaCertificate(int index) throws SVSException {
		try {
			return SVSCmd.saf_RemoveRootCaCertificate(index);
		} catch (CryptoException e) {
			logger.severe("SAF_GetRootCaCertificate失败: " + e.getMessage());
			throw new SVSException("SAF_GetRootCaCertificate失败: " + e.getMessage(),
					e, e.getErrno());
		}
	}

	/**
	 * Adds an intermediate CA certificate; the following count, get and remove calls address this
	 * store by index.
	 */
	@Override
	public boolean saf_AddCaCertificate(byte[] cert) throws SVSException {
		if (cert == null || cert.length == 0) {
			logger.warning("证书为空");
			throw new SVSException("证书为空", SwError.SWR_INVALID_PARAMETERS);
		}
		try {
			return SVSCmd.saf_AddCaCertificate(cert);
		} catch (CryptoException e) {
			logger.severe("添加CA证书失败：" + e.getMessage());
			throw new SVSException("添加CA证书失败：" + e.getMessage(), e, e.getErrno());
		}
	}

	/**
	 * Returns the number of stored CA certificates, which bounds the index for the next two
	 * methods.
	 */
	@Override
	public int saf_GetCaCertificateCount() throws SVSException {
		try {
			return SVSCmd.saf_GetCaCertificateCount();
		} catch (CryptoException e) {
			logger.severe("获取CA证书个数失败：" + e.getMessage());
			throw new SVSException("获取CA证书个数失败：" + e.getMessage(), e, e.getErrno());
		}
	}

	/**
	 * Index forwarded unchecked; out-of-range values fail on the device.
	 */
	@Override
	public byte[] saf_GetCaCertificate(int index) throws SVSException {
		try {
			return SVSCmd.saf_GetCaCertificate(index);
		} catch (CryptoException e) {
			logger.severe("获取CA证书失败：" + e.getMessage());
			throw new SVSException("获取CA证书失败：" + e.getMessage(), e, e.getErrno());
		}
	}

	/**
	 * Removes a CA certificate by index; no local range check.
	 */
	@Override
	public boolean saf_RemoveCaCertificate(int index) throws SVSException {
		try {
			return SVSCmd.saf_RemoveCaCertificate(index);
		} catch (CryptoException e) {
			logger.severe("删除CA证书失败：" + e.getMessage());
			throw new SVSException("删除CA证书失败：" + e.getMessage(), e, e.getErrno());
		}
	}

	/**
	 * Only a non-empty CRL is required; parsing and storage happen on the device.
	 */
	@Override
	public boolean saf_AddCrl(byte[] crl) throws SVSException {
		if (crl == null || crl.length == 0) {
			logger.warning("crl为空");
			throw new SVSException("crl为空", SwError.SWR_INVALID_PARAMETERS);
		}
		try {
			return SVSCmd.saf_AddCrl(crl);
		} catch (CryptoException e) {
			logger.severe("添加CRL失败：" + e.getMessage());
			throw new SVSException("添加CRL失败：" + e.getMessage(), e, e.getErrno());
		}
	}

	/**
	 * Both the LDAP address and the query DN must be non-empty; the returned bytes are whatever
	 * certificate the device fetched.
	 */
	@Override
	public byte[] saf_GetCertFromLdap(byte[] ldapUrl, byte[] dn)
			throws SVSException {
		if (ldapUrl == null || ldapUrl.length == 0) {
			logger.warning("ldap服务器URL地址不能为空");
			throw new SVSException("ldap服务器URL地址不能为空",
					SwError.SWR_INVALID_PARAMETERS);
		}
		if (dn == null || dn.length == 0) {
			logger.warning("证书的查询条件不能为空");
			throw new SVSException("证书的查询条件不能为空",
					SwError.SWR_INVALID_PARAMETERS);
		} else {
			byte[] signCert = null;
			try {
				signCert = SVSCmd.saf_GetCertFromLdap(ldapUrl, dn);
				return signCert;
			} catch (CryptoException e) {
				logger.severe("通过LDAP方式获取证书失败: " + e.getMessage());
				throw new SVSException("通过LDAP方式获取证书失败: " + e.getMessage(), e,
						e.getErrno());
			}
		}
	}

	/**
	 * Checks the certificate against a caller-supplied CRL and returns the device's boolean
	 * answer.
	 */
	@Override
	public boolean saf_VerifyCertificateByCrl(byte[] userCert, byte[] crl)
			throws SVSException {
		boolean result = false;
		if (userCert == null || userCert.length == 0) {
			logger.warning("用户证书不能为空");
			throw new SVSException("用户证书不能为空", SwError.SWR_INVALID_PARAMETERS);
		}
		if (crl == null || crl.length == 0) {
			logger.warning("CRL文件不能为空");
			throw new SVSException("CRL文件不能为空", SwError.SWR_INVALID_PARAMETERS);
		} else {
			try {
				result = SVSCmd.saf_VerifyCertificateByCrl(userCert, crl);
				return result;
			} catch (CryptoException e) {
				logger.severe("根据CRL文件获取用户证书注销状态失败: " + e.getMessage());
				throw new SVSException("根据CRL文件获取用户证书注销状态失败: " + e.getMessage(), e,
						e.getErrno());

			}
		}
	}

	/**
	 * All three inputs (responder address, user certificate, issuer certificate) must be non-empty
	 * before the device is asked.
	 */
	@Override
	public boolean saf_GetCertificateStateByOCSP(byte[] ocspHostURL,
			byte[] usrCertificate, byte[] caCertificate) throws SVSException {
		if (ocspHostURL == null || ocspHostURL.length == 0) {
			logger.warning("ocsp服务的URL不能为空");
			throw new SVSException("ocsp服务的URL不能为空",
					SwError.SWR_INVALID_PARAMETERS);
		}
		if (usrCertificate == null || usrCertificate.length == 0) {
			logger.warning("用户证书不能为空");
			throw new SVSException("用户证书不能为空", SwError.SWR_INVALID_PARAMETERS);
		}
		if (caCertificate == null || caCertificate.length == 0) {
			logger.warning("颁发者证书不能为空");
			throw new SVSException("颁发者证书不能为空", SwError.SWR_INVALID_PARAMETERS);
		} else {
			try {
				return SVSCmd.saf_GetCertificateStateByOCSP(ocspHostURL,
						usrCertificate, caCertificate);
			} catch (CryptoException e) {
				logger.severe("根据OCSP获取证书状态失败: " + e.getMessage());
				throw new SVSException("根据OCSP获取证书状态失败: " + e.getMessage(), e,
						e.getErrno());
			}
		}
	}

	/**
	 * Fetches the CRL for a certificate from LDAP; both inputs must be non-empty.
	 */
	@Override
	public byte[] saf_GetCrlFromLdap(byte[] ldapHostURL, byte[] certificate)
			throws SVSException {
		if (ldapHostURL == null || ldapHostURL.length == 0) {
			logger.warning("ldap服务URL不能为空");
			throw new SVSException("ldap服务URL不能为空", SwError.SWR_INVALID_PARAMETERS);
		}
		if (certificate == null || certificate.length == 0) {
			logger.warning("数字证书不能为空");
			throw new SVSException("数字证书不能为空", SwError.SWR_INVALID_PARAMETERS);
		} else {
			try {
				return SVSCmd.saf_GetCrlFromLdap(ldapHostURL, certificate);
			} catch (CryptoException e) {
				logger.severe("通过LDAP方式根据证书获取对应的CRL失败: " + e.getMessage());
				throw new SVSException("通过LDAP方式根据证书获取对应的CRL失败: " + e.getMessage(),
						e, e.getErrno());
			}
		}

	}

	/**
	 * Builds the list of user certificates key type by key type, keeping only certificates whose
	 * status is 0 and turning their container names into key positions that SVSCmd.getCertByStatus
	 * then resolves.
	 */
	@Override
	public ArrayList<UserCert> saf_EnumCertificateInfo() throws SVSException {
		ArrayList<UserCert> userCerts = new ArrayList<UserCert>();
		try {
			/* 只列出已有证书的密钥(状态0) */
			ArrayList<UserCert> status = SVSCmd.getCertStatus();
			// Walks every key type from RSA sign to SM2 encrypt inclusive, which relies on those
			// constants being consecutive integers.
			for (int keyType = GlobalData.KEY_TYPE_RSA_SIGN; keyType <= GlobalData.KEY_TYPE_SM2_ENC; keyType++) {
				// Types below KEY_TYPE_SM2_SIGN read labels from the RSA key table, the rest from
				// the SM2 table; both tables are fetched from the device again on each pass.
				List<String> keyLabel = Arrays.asList(keyType < GlobalData.KEY_TYPE_SM2_SIGN ? getRSAKeyStatus().getKeyLabel() : getSM2KeyStatus().getKeyLabel());
				List<Integer> indexs = new ArrayList<Integer>();
				for (UserCert cert : status) {
					// A certificate counts only when its status is 0 and its key usage matches the
					// usage SVSCmd maps from the current key type.
					if (cert.getStatus() == 0 && cert.getKeyUsage() == SVSCmd.transKeyType2KeyUsage(keyType)) {
						// The position is 1-based: a container name at list position 2 gives index
						// 3, and a name missing from the labels gives 0.
						indexs.add(keyLabel.indexOf(cert.getContainerName()) + 1);
					}
				}
				UserCertStatus certStatus = new UserCertStatus();
				certStatus.setKeyType(keyType);
				certStatus.setIndexs(indexs);
				// Results for each key type are appended, so the list is grouped in key-type
				// order.
				userCerts.addAll(SVSCmd.getCertByStatus(certStatus));
			}
		} catch (CryptoException e) {
			logger.severe("获取用户证书列表失败: " + e.getMessage());
			throw new SVSException("获取用户证书列表失败: " + e.getMessage(), e, e.getErrno());
		}
		return userCerts;
	}

	/**
	 * Checks only that the list is non-null and reports true; the list's contents are left as they
	 * are.
	 */
	@Override
	public boolean saf_EnumCertificatesFree(ArrayList<UserCert> usrCerts)
			throws SVSException {
		if (usrCerts == null) {
			logger.warning("用户证书列表不能为空");
			throw new SVSException("用户证书列表不能为空",
					SwError.SWR_INVALID_PARAMETERS);
		} else {
			usrCerts = null;
			return true;
		}
	}

	@Override
	public byte[] saf_GetExtTypeInfo(byte[] derCert, int infoType, byte[] priOid)
			throws SVSException {
		if (derCert == null || derCert.length == 0) {
			logger.warning("数字证书不能为空");
			throw new SVSException("数字证书不能为空", SwError.SWR_INVALID_PARAMETERS);
		}
		try {
			return SVSCmd.saf_GetExtTypeInfo(derCert, infoType, priOid);
		} catch (CryptoException e) {
			logger.severe("取证书扩展信息失败：" + e.getMessage());
			throw new SVSException("取证书扩展信息失败：" + e.getMessage(), e, e.getErrno());
		}

	}

	@Override
	public String saf_GetCertificateRevocationTime(byte[] certificate)
			throws SVSException {
		if (certificate == null || certificate.length == 0) {
			logger.warning("证书不能为空");
			throw new SVSException("证书不能为空", SwError.SWR_INVALID_PARAMETERS);
		} else {
			try {
				return SVSCmd.saf_GetCertificateRevocationTime(certificate);
			} catch (CryptoException e) {
				logger.severe("获取证书吊销时间失败: " + e.getMessage());
				throw new SVSException("获取证书吊销时间失败: " + e.getMessage(), e,
						e.getErrno());
			}
		}
	}

	@Override
	public byte[] saf_Base64_Encode(byte[] data) throws SVSException {
		if (data == null || data.length == 0) {
			logger.warning("数据不能为空");
			throw new SVSException("数据不能为空", SwError.SWR_INVALID_PARAMETERS);
		} else {
			// Encodes the whole input in one call; the streaming methods below split the same work
			// across several calls.
			return Base64.encode(data);
		}
	}

	@Override
	public byte[] saf_Base64_Decode(byte[] data) throws SVSException {
		if (data == null || data.length == 0) {
			logger.warning("数据不能为空");
			throw new SVSException("数据不能为空", SwError.SWR_INVALID_PARAMETERS);
		} else {
			// Decodes a complete Base64 input in one call; the streaming decoder handles input
			// that arrives in pieces.
			return Base64.decode(data);
		}
	}

	@Override
	public Base64Obj saf_Base64_CreateBase64Obj() throws SVSException {
		// Starts a streaming session; the new object is passed to each update and final call in
		// turn.
		return new Base64Obj();
	}

	/**
	 * Only checks that the object is non-null and returns true; the object itself is not changed.
	 */
	@Override
	public boolean saf_Base64_DestroyBase64Obj(Base64Obj base64Obj)
			throws SVSException {
		if (base64Obj == null) {
			logger.warning("BASE64对象不能为空");
			throw new SVSException("BASE64对象不能为空",
					SwError.SWR_INVALID_PARAMETERS);
		} else {
			base64Obj = null;
			return true;
		}

	}

	/**
	 * Encodes only whole 3-byte groups so that each chunk of output is padding-free Base64 and
	 * chunks can simply be concatenated; leftover bytes wait in base64Obj for the next update or
	 * final call.
	 */
	@Override
	public byte[] saf_Base64_EncodeUpdate(Base64Obj base64Obj, byte[] data)
			throws SVSException {
		if (base64Obj == null) {
			logger.warning("BASE64对象不能为空");
			throw new SVSException("BASE64对象不能为空",
					SwError.SWR_INVALID_PARAMETERS);
		}
		int oldRemainLen = base64Obj.getRemainLen();
		if (oldRemainLen < 0 || oldRemainLen > 3) {
			logger.warning("Base64Obj留存数据错误");
			throw new SVSException("Base64Obj留存数据错误",
					SwError.SWR_INVALID_PARAMETERS);
		}
		if (data == null || data.length == 0) {
			logger.warning("数据不能为空");
			throw new SVSException("数据不能为空", SwError.SWR_INVALID_PARAMETERS);
		}
		int dataLen = data.length;
		int totalLen = oldRemainLen + dataLen;
		// Fewer than 3 bytes in total cannot form a group, so they are all stored and an empty
		// array is returned.
		if (totalLen < 3) {
			// keep the short input for the next call
			byte[] remain = new byte[totalLen];
			if (oldRemainLen > 0) {
				System.arraycopy(base64Obj.getRemainData(), 0, remain, 0, oldRemainLen);
			}
			System.arraycopy(data, 0, remain, oldRemainLen, dataLen);
			base64Obj.setRemainLen(totalLen);
			base64Obj.setRemainData(remain);
			return new byte[0];
		} else {
			byte[] oldRemain = base64Obj.getRemainData();
			// Example: 1 stored byte plus 7 new bytes gives a total of 8, so 6 bytes (the stored
			// one and 5 new) are encoded into 8 characters and 2 bytes remain.
			int srcLen = totalLen - totalLen % 3;
			byte[] src = new byte[srcLen];
			System.arraycopy(oldRemain, 0, src, 0, oldRemainLen);
			System.arraycopy(data, 0, src, oldRemainLen, srcLen - oldRemainLen);
			byte[] base64 = Base64.encode(src);
			int newRemainLen = totalLen - srcLen;
			base64Obj.setRemainLen(newRemainLen);
			if (newRemainLen != 0) {
				// The leftover bytes are always the tail of the new data, since the stored bytes
				// were copied into the encoded group first.
				base64Obj.setRemainData(Arrays.copyOfRange(data, dataLen
						- newRemainLen, dataLen));
			} else {
				base64Obj.setRemainData(new byte[0]);
			}
			return base64;
		}

	}

	/**
	 * Flushes the 1 or 2 bytes kept by the last update, encoding them with Base64 padding, and
	 * clears the stored state so the object starts empty again.
	 */
	@Override
	public byte[] saf_Base64_EncodeFinal(Base64Obj base64Obj)
			throws SVSException {
		if (base64Obj == null) {
			logger.warning("BASE64对象不能为空");
			throw new SVSException("BASE64对象不能为空",
					SwError.SWR_INVALID_PARAMETERS);
		}
		int oldRemainLen = base64Obj.getRemainLen();
		if (oldRemainLen < 0 || oldRemainLen > 3) {
			logger.warning("Base64Obj留存数据错误");
			throw new SVSException("Base64Obj留存数据错误",
					SwError.SWR_INVALID_PARAMETERS);
		}
		if (oldRemainLen == 0) {
			return new byte[0];
		} else {
			byte[] base64 = Base64.encode(base64Obj.getRemainData());
			base64Obj.setRemainLen(0);
			base64Obj.setRemainData(new byte[0]);
			return base64;
		}
	}

	/**
	 * Decodes only whole 4-character groups and keeps up to 3 trailing characters in base64Obj, so
	 * a group split across calls is completed by the next update.
	 */
	@Override
	public byte[] saf_Base64_DecodeUpdate(Base64Obj base64Obj, byte[] data)
			throws SVSException {
		if (base64Obj == null) {
			logger.warning("BASE64对象不能为空");
			throw new SVSException("BASE64对象不能为空",
					SwError.SWR_INVALID_PARAMETERS);
		}
		int oldRemainLen = base64Obj.getRemainLen();
		if (oldRemainLen < 0 || oldRemainLen > 4) {
			logger.warning("Base64Obj留存数据错误");
			throw new SVSException("Base64Obj留存数据错误",
					SwError.SWR_INVALID_PARAMETERS);
		}
		if (data == null || data.length == 0) {
			logger.warning("Bas64数据不能为空");
			throw new SVSException("Bas64数据不能为空",
					SwError.SWR_INVALID_PARAMETERS);
		}
		int dataLen = data.length;
		int totalLen = oldRemainLen + dataLen;
		// Fewer than 4 characters in total cannot be decoded yet, so they are stored and an empty
		// array is returned.
		if (totalLen < 4) {
			// keep the short input for the next call
			byte[] remain = new byte[totalLen];
			if (oldRemainLen > 0) {
				System.arraycopy(base64Obj.getRemainData(), 0, remain, 0, oldRemainLen);
			}
			System.arraycopy(data, 0, remain, oldRemainLen, dataLen);
			base64Obj.setRemainLen(totalLen);
			base64Obj.setRemainData(remain);
			return new byte[0];
		} else {
			byte[] oldRemain = base64Obj.getRemainData();
			// Example: 3 stored characters plus 10 new ones give 13, so 12 characters (3 decoded
			// bytes per group, 9 bytes) are decoded and 1 character is kept.
			int base64Len = totalLen - totalLen % 4;
			byte[] base64 = new byte[base64Len];
			System.arraycopy(oldRemain, 0, base64, 0, oldRemainLen);
			System.arraycopy(data, 0, base64, oldRemainLen, base64Len
					- oldRemainLen);
			byte[] src = Base64.decode(base64);

			int newRemainLen = totalLen - base64Len;
			base64Obj.setRemainLen(newRemainLen);
			if (newRemainLen != 0) {
				base64Obj.setRemainData(Arrays.copyOfRange(data, dataLen
						- newRemainLen, dataLen));
			} else {
				base64Obj.setRemainData(new byte[0]);
			}
			return src;
		}

	}

	/**
	 * Decodes whatever characters the updates left over and resets the stored state; when nothing
	 * is left it returns an empty array.
	 */
	@Override
	public byte[] saf_Base64_DecodeFinal(Base64Obj base64Obj)
			throws SVSException {
		if (base64Obj == null) {
			logger.warning("BASE64对象不能为空");
			throw new SVSException("BASE64对象不能为空",
					SwError.SWR_INVALID_PARAMETERS);
		}
		int oldRemainLen = base64Obj.getRemainLen();
		if (oldRemainLen < 0 || oldRemainLen > 4) {
			logger.warning("Base64Obj留存数据错误");
			throw new SVSException("Base64Obj留存数据错误",
					SwError.SWR_INVALID_PARAMETERS);
		}
		if (oldRemainLen == 0) {
			return new byte[0];
		} else {
			byte[] base64 = Base64.decode(base64Obj.getRemainData());
			base64Obj.setRemainLen(0);
			base64Obj.setRemainData(new byte[0]);
			return base64;
		}
	}

	/**
	 * Generates an RSA key pair in the named container; key size, usage and export flag are
	 * forwarded unchecked.
	 */
	@Override
	public boolean saf_GenRsaKeyPair(byte[] signContainerName, int KeyBits,
			int signKeyUsage, int uiExportFlag) throws SVSException {
		if (signContainerName == null || signContainerName.length == 0) {
			logger.warning("容器名为空");
			throw new SVSException("容器名为空", SwError.SWR_INVALID_PARAMETERS);
		}
		try {
			return SVSCmd.saf_GenRsaKeyPair(signContainerName, KeyBits,
					signKeyUsage, uiExportFlag);
		} catch (CryptoException e) {
			logger.severe("生成RSA密钥对失败: " + e.getMessage());
			throw new SVSException("生成RSA密钥对失败: " + e.getMessage(), e, e.getErrno());
		}
	}

	/**
	 * Hashes the file locally with the requested algorithm and then signs the hash on the device
	 * through the same call as rsaSignHashValue.
	 */
	@Override
	public byte[] saf_RsaSignFile(byte[] containerName, int hashAlgorithmID,
			String fileName) throws SVSException {
		if (containerName == null || containerName.length == 0) {
			logger.warning("密钥标签为空");
			throw new SVSException("密钥标签为空", SwError.SWR_INVALID_PARAMETERS);
		}
		if (fileName == null || fileName.length() == 0) {
			logger.warning("文件名为空");
			throw new SVSException("文件名为空", SwError.SWR_INVALID_PARAMETERS);
		}
		byte[] hashValue = null;
		// FileNotFoundException must be caught before IOException because it is a subclass; in the
		// reverse order the compiler rejects the second catch as unreachable.
		try {
			// An unsupported algorithm ID surfaces here as CryptoException and is reported as an
			// unsupported hash; the output buffer is sized from the digest itself.
			Digest digest = HashFactory.getInstance(hashAlgorithmID);
			hashValue = new byte[digest.getDigestSize()];
			BufferedInputStream in = new BufferedInputStream(
					new FileInputStream(fileName));
			// The file is read in 1024-byte chunks and the stream is closed in finally, so a read
			// failure still releases the file.
			byte[] temp = new byte[1024];
			int size = 0;
			try {
				while ((size = in.read(temp)) != -1) {
					digest.update(temp, 0, size);
				}
			} finally {
				in.close();
			}
			digest.doFinal(hashValue, 0);
		} catch (CryptoException e) {
			logger.warning("hash算法不支持");
			throw new SVSException("hash算法不支持", e, e.getErrno());
		} catch (FileNotFoundException e) {
			logger.warning("文件" + fileName + "不存在");
			throw new SVSException("文件" + fileName + "不存在", e);
		} catch (IOException e) {
			logger.warning("IO异常");
			throw new SVSException("IO异常", e);
		}
		// Only runs once the whole file has been hashed; signing failures are reported separately
		// from hashing failures.
		try {
			byte[] signedData = SVSCmd.rsaSignHashValue(containerName,
					hashAlgorithmID, hashValue);
			return signedData;
		} catch (CryptoException ex) {
			logger.severe("RSA文件签名失败: " + ex.getMessage());
			throw new SVSException("RSA文件签名失败: " + ex.getMessage(), ex, ex.getErrno());
		}
	}

	/**
	 * Hashes the file the same way as saf_RsaSignFile and verifies with the rsaVerifyHashValue
	 * device call, so a file signed by one verifies with the other.
	 */
	@Override
	public boolean saf_RsaVerifySignFile(int hashAlgorithmID, String fileName,
			byte[] publicKey, byte[] signedData) throws SVSException {
		if (fileName == null || fileName.length() == 0) {
			logger.warning("文件名为空");
			throw new SVSException("文件名为空", SwError.SWR_INVALID_PARAMETERS);
		}
		if (publicKey == null || publicKey.length == 0) {
			logger.warning("公钥为空");
			throw new SVSException("公钥为空", SwError.SWR_INVALID_PARAMETERS);
		}
		if (signedData == null || signedData.length == 0) {
			logger.warning("签名值为空");
			throw new SVSException("签名值为空", SwError.SWR_INVALID_PARAMETERS);
		} else {
			byte[] hashValue = null;
			try {
				Digest digest = HashFactory.getInstance(hashAlgorithmID);
				hashValue = new byte[digest.getDigestSize()];
				BufferedInputStream in = new BufferedInputStream(
						new FileInputStream(fileName));
				byte[] temp = new byte[1024];
				int size = 0;
				try {
					while ((size = in.read(temp)) != -1) {
						digest.update(temp, 0, size);
					}
				} finally {
					in.close();
				}
				digest.doFinal(hashValue, 0);
			} catch (CryptoException e) {
				logger.warning("hash算法不支持");
				throw new SVSException("hash算法不支持", e, e.getErrno());
			} catch (FileNotFoundException e) {
				logger.warning("文件" + fileName + "不存在");
				throw new SVSException("文件" + fileName + "不存在", e);
			} catch (IOException e) {
				logger.warning("IO异常");
				throw new SVSException("IO异常", e);
			}
			try {
				return SVSCmd.rsaVerifyHashValue(hashAlgorithmID, hashValue,
						publicKey, signedData);
			} catch (CryptoException ex) {
				logger.severe("对文件及其签名值，进行符合PKCS1的验证签名运算失败: " + ex.getMessage());
				throw new SVSException("对文件及其签名值，进行符合PKCS1的验证签名运算失败: "
						+ ex.getMessage(), ex, ex.getErrno());

			}
		}
	}

	@Override
	public byte[] saf_RsaPublicKeyEnc(byte[] publicKey, byte[] data)
			throws SVSException {
		int algorithmID = 2;
		// Delegates to saf_EccPublicKeyEnc with algorithm ID 2, so the same non-empty checks and
		// error texts apply.
		return saf_EccPublicKeyEnc(publicKey, algorithmID, data);
	}

	/**
	 * Generates an SM2 key pair through saf_GenSm2KeyPair; only the container name is checked
	 * locally.
	 */
	@Override
	public boolean saf_GenEccKeyPair(byte[] signContainerName, int KeyBits,
			int signKeyUsage, int exportFlag) throws SVSException {
		if (signContainerName == null || signContainerName.length == 0) {
			logger.warning("容器名为空");
			throw new SVSException("容器名为空", SwError.SWR_INVALID_PARAMETERS);
		}
		try {
			return SVSCmd.saf_GenSm2KeyPair(signContainerName, KeyBits,
					signKeyUsage, exportFlag);
		} catch (CryptoException e) {
			logger.severe("生成SM2密钥失败: " + e.getMessage());
			throw new SVSException("生成SM2密钥失败: " + e.getMessage(), e, e.getErrno());
		}

	}

	/**
	 * Encrypts with a caller-supplied public key; the algorithm ID is forwarded as given.
	 */
	@Override
	public byte[] saf_EccPublicKeyEnc(byte[] publicKey, int algorithmID,
			byte[] data) throws SVSException {
		if (publicKey == null || publicKey.length == 0) {
			logger.warning("公钥不能为空");
			throw new SVSException("公钥不能为空", SwError.SWR_INVALID_PARAMETERS);
		}
		if (data == null || data.length == 0) {
			logger.warning("明文数据不能为空");
			throw new SVSException("明文数据不能为空", SwError.SWR_INVALID_PARAMETERS);
		} else {
			try {
				return SVSCmd.saf_Sm2PublicKeyEnc(publicKey, algorithmID, data);
			} catch (CryptoException e) {
				logger.severe("基于证书的ECC公钥加密失败：" + e.getMessage());
				throw new SVSException("基于证书的ECC公钥加密失败：" + e.getMessage(), e,
						e.getErrno());
			}
		}
	}

	/**
	 * Signs a file with an SM2 key: exports the matching public key, hashes the file with SM3
	 * seeded with the signer identity, then signs the 32-byte hash on the device.
	 */
	@Override
	public byte[] saf_EccSignFile(byte[] containerName, int keyUsage,
			String fileName) throws SVSException {
		
		if(containerName == null || containerName.length == 0){
			logger.warning("密钥标签为空");
			throw new SVSException("密钥标签为空", SwError.SWR_INVALID_PARAMETERS);
		}
		if(fileName == null || fileName.length() == 0){
			logger.warning("文件名为空");
			throw new SVSException("文件名为空", SwError.SWR_INVALID_PARAMETERS);
		}
		
		byte[] pubkey;
		try {
			// SGD_SM2_1 selects the SM2 signing key and SGD_SM2_3 the SM2 encryption key; any
			// other usage is rejected.
			if(keyUsage == GlobalData.SGD_SM2_1){
				pubkey = SVSCmd.exportPublicKey(containerName, GlobalData.KEY_TYPE_SM2_SIGN);
			}else if(keyUsage == GlobalData.SGD_SM2_3){
				pubkey = SVSCmd.exportPublicKey(containerName, GlobalData.KEY_TYPE_SM2_ENC);
			}else {
				// This SVSException is not a CryptoException, so it skips the catch below and
				// reaches the caller as thrown.
				throw new SVSException("密钥类型错误", SwError.SWR_INVALID_PARAMETERS);
			}
		} catch (CryptoException e1) {
			logger.warning("导出公钥失败");
			throw new SVSException("导出公钥失败", e1, e1.getErrno());
		}
		// The exported key holds the x and y coordinates as two 32-byte fields starting at offsets
		// 4 and 36, which feed the SM3 identity value.
		byte[] xBuf = Bytes.subbytes(pubkey, 4, 32);
		byte[] yBuf = Bytes.subbytes(pubkey, 36, 32);
		BigInteger x = BigIntegerUitl.toPositiveInteger(xBuf);
		BigInteger y = BigIntegerUitl.toPositiveInteger(yBuf);
		// SM3 always produces 32 bytes, so the buffer is fixed rather than sized from the digest.
		byte[] hashValue = new byte[32];

		try {
			Digest digest = HashFactory.getInstance(GlobalData.SGD_SM3);
			SM3Digest sm3Digest = (SM3Digest) digest;
			// addId puts the default user ID and the public key into the hash before the file
			// data, as SM2 signing requires, so the verifier must use the same user ID.
			sm3Digest.addId(x, y, ByteUtil.getBytesByCharset(GlobalData.DEFAULT_SM3_USER_ID));
			BufferedInputStream in = new BufferedInputStream(new FileInputStream(fileName));
			byte[] temp = new byte[1024];
			int size = 0;
			try {
				while ((size = in.read(temp)) != -1) {
					digest.update(temp, 0, size);
				}
			} finally {
				in.close();
			}
			digest.doFinal(hashValue, 0);
		} catch (CryptoException e) {
			logger.warning("hash算法不支持");
			throw new SVSException("hash算法不支持", e, e.getErrno());
		} catch (FileNotFoundException e) {
			logger.warning("文件" + fileName + "不存在");
			throw new SVSException("文件" + fileName + "不存在", e);
		} catch (IOException e) {
			logger.warning("IO异常");
			throw new SVSException("IO异常", e);
		}
		try {
			byte[] signedData = SVSCmd.sm2SignHashValue(containerName,
					keyUsage, hashValue);
			return signedData;
		} catch (CryptoException ex) {
			logger.severe("SM2文件签名失败: " + ex.getMessage());
			throw new SVSException("SM2文件签名失败: " + ex.getMessage(), ex, ex.getErrno());
		}
	}

	/**
	 * Verifies an SM2 file signature by rebuilding the same identity-seeded SM3 hash and checking
	 * it on the device with the caller's public key.
	 */
	@Override
	public boolean saf_EccVerifySignFile(int keyUsage, String fileName,
			byte[] publicKey, byte[] signedData) throws SVSException {
		if (fileName == null || fileName.length() == 0) {
			logger.warning("文件名为空");
			throw new SVSException("文件名为空", SwError.SWR_INVALID_PARAMETERS);
		}
		if (publicKey == null || publicKey.length == 0) {
			logger.warning("公钥为空");
			throw new SVSException("公钥为空", SwError.SWR_INVALID_PARAMETERS);
		}
		if (signedData == null || signedData.length == 0) {
			logger.warning("签名值为空");
			throw new SVSException("签名值为空", SwError.SWR_INVALID_PARAMETERS);
		} else {
			// The caller's key is read with the coordinates at offsets 1 and 33, one byte in from
			// the start, a layout that differs from the exported key read in saf_EccSignFile.
			byte[] xBuf = Bytes.subbytes(publicKey, 1, 32);
			byte[] yBuf = Bytes.subbytes(publicKey, 33, 32);
			BigInteger x = BigIntegerUitl.toPositiveInteger(xBuf);
			BigInteger y = BigIntegerUitl.toPositiveInteger(yBuf);
			byte[] hashValue = new byte[32];

			try {
				Digest digest = HashFactory.getInstance(GlobalData.SGD_SM3);
				SM3Digest sm3Digest = (SM3Digest) digest;
				sm3Digest.addId(x, y, ByteUtil.getBytesByCharset(GlobalData.DEFAULT_SM3_USER_ID));
				BufferedInputStream in = new BufferedInputStream(new FileInputStream(fileName));
				byte[] temp = new byte[1024];
				int size = 0;
				try {
					while ((size = in.read(temp)) != -1) {
						digest.update(temp, 0, size);
					}
				} finally {
					in.close();
				}
				digest.doFinal(hashValue, 0);
			} catch (CryptoException e) {
				logger.warning("hash算法不支持");
				throw new SVSException("hash算法不支持", e, e.getErrno());
			} catch (FileNotFoundException e) {
				logger.warning("文件" + fileName + "不存在");
				throw new SVSException("文件" + fileName + "不存在", e);
			} catch (IOException e) {
				logger.warning("IO异常");
				throw new SVSException("IO异常", e);
			}
			// The hash uses the default user ID, so it only matches a signature made with that
			// same ID, as saf_EccSignFile does.
			try {
				return SVSCmd.sm2VerifyHashValue(keyUsage, hashValue,
						publicKey, signedData);
			} catch (CryptoException ex) {
				logger.severe("对文件及其签名值，进行SM2验证签名运算失败: " + ex.getMessage());
				throw new SVSException("对文件及其签名值，进行SM2验证签名运算失败: "
						+ ex.getMessage(), ex, ex.getErrno());
			}
		}
	}
	
}
