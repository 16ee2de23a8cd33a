/*
 * Abstract contract for a signature-verification server's crypto operations. It covers random
 * generation, certificate lookup, one-shot and incremental hashing, RSA and ECC sign, verify,
 * encrypt and decrypt, PKCS#7 and SM2 message encode and decode, and certificate info and
 * enumeration. Private keys are named by container name or key label rather than passed in, apart
 * from the two _ByKey methods that take one directly. Each method reports failure by throwing
 * SVSException, subclasses supply all behaviour, and they share the logger declared here.
 */
package com.quatetix.svs;

import com.quatetix.device2.Digest;
import com.quatetix.device2.bean.GlobalData;
import com.quatetix.svs.bean.P7DigestedData;
import com.quatetix.svs.bean.P7VerifyData;
import com.quatetix.svs.bean.UserCert;

import java.util.ArrayList;
import java.util.logging.Logger;

/**
 * 签名验证服务器密码接口
 */
public abstract class SVSCrypto {

	/**
	 * This points at the logger held in GlobalData, so every subclass logs through that one
	 * instance.
	 */
	protected static final Logger logger = GlobalData.log;

	public abstract byte[] saf_GenRandom(int randLen) throws SVSException;
	public abstract byte[] getCertChain(int keyType, String keyLabel) throws SVSException;
	public abstract byte[] getCert(int keyType, String keyLabel) throws SVSException;
	/**
	 * One-shot hashing that takes the same optional public key and user ID inputs as
	 * saf_CreateHashObj.
	 */
	public abstract byte[] saf_Hash(int algoType, byte[] data, byte[] publicKey, byte[] userID) throws SVSException;
	/**
	 * The Digest returned here is the handle that saf_HashUpdate, saf_HashFinal and
	 * saf_DestroyHashObj take, so it carries the hashing state between those calls.
	 */
	public abstract Digest saf_CreateHashObj(int algorithmType, byte[] publicKey, byte[] userID) throws SVSException;
	public abstract boolean saf_DestroyHashObj(Digest digest) throws SVSException;
	public abstract boolean saf_HashUpdate(Digest digest, byte[] data) throws SVSException;
	public abstract byte[] saf_HashFinal(Digest digest) throws SVSException;
	public abstract byte[] saf_EccPublicKeyEncByCert(byte[] certificate, int algorithmID,byte[] data) throws SVSException;
	public abstract byte[] saf_EccPrivateKeyDec(byte[] containerName, int algorithmID,byte[] data) throws SVSException;
	public abstract boolean saf_VerifyCertificate(byte[] userCert)throws SVSException;
	public abstract byte[] saf_GetRsaPublicKey(byte[] containerName, int keyUsage) throws SVSException;
	public abstract byte[] saf_GetEccPublicKey(byte[] containerName, int keyUsage) throws SVSException;
	/**
	 * This produces signed-and-enveloped data. The signer is given by container, key usage and
	 * certificate, and the recipient by encCertificate together with a symmetric algorithm for the
	 * content.
	 */
	public abstract byte[] saf_Pkcs7_EncodeData(byte[] signContainerName, int signKeyUsage, byte[] signerCertificate, int digestAlgorithms, byte[] encCertificate, int symmAlgorithm, byte[] data) throws SVSException;
	/**
	 * Decoders that return P7VerifyData can hand back a result code, certificates and recovered
	 * content in one object, instead of a bare byte array.
	 */
	public abstract P7VerifyData saf_Pkcs7_DecodeData(byte[] decContainerName, int decKeyUsage, byte[] derP7Data)throws SVSException;
	public abstract byte[] saf_Pkcs7_EncodeSignedData(byte[] signContainerName, int signKeyUsage, byte[] signerCertificate, int digestAlgorithms, byte[] data) throws SVSException;
	public abstract P7VerifyData saf_Pkcs7_DecodeSignedData(byte[] derP7SignedData) throws SVSException;
	public abstract byte[] saf_Pkcs7_EncodeEnvelopedData(byte[] data, byte[] encCertificate,int symmAlgorithm) throws SVSException;
	public abstract byte[] saf_Pkcs7_DecodeEnvelopedData(byte[] decContainerName, int decKeyUsage,byte[] derP7EnvelopedData) throws SVSException;
	public abstract byte[] saf_Pkcs7_EncodeDigestedData(int digestAlgorithm, byte[] data) throws SVSException;
	public abstract P7DigestedData saf_Pkcs7_DecodeDigestedData(int digestAlgorithm, byte[] derP7DigestedData)throws SVSException;
	public abstract byte[] saf_SM2_EncodeSignedAndEnvelopedData(byte[] signContainerName, int signKeyUsage, byte[] signerCertificate, int digestAlgorithms, byte[] encCertificate, int symmAlgorithm, byte[] data)throws SVSException;
	public abstract P7VerifyData saf_SM2_DecodeSignedAndEnvelopedData(byte[] decContainerName, int decKeyUsage,byte[] derSignedAndEnvelopedData)throws SVSException;
	public abstract byte[] saf_SM2_EncodeSignedData(byte[] signContainerName, int signKeyUsage, byte[] signerCertificate, int digestAlgorithms, byte[] data)throws SVSException;
	public abstract P7VerifyData saf_SM2_DecodeSignedData(byte[] derSignedData) throws SVSException;
	public abstract byte[] saf_SM2_EncodeEnvelopedData(byte[] data, byte[] encCertificate, int symmAlgorithm)throws SVSException;
	public abstract byte[] saf_SM2_DecodeEnvelopedData(byte[] decContainerName, int decKeyUsage,byte[] derEnvelopedData) throws SVSException;
	/**
	 * The _ByKey decoders take an asymmetric algorithm and a raw private key instead of a
	 * container. The _ByFindCert decoders take only a key usage and leave the implementation to
	 * locate the key.
	 */
	public abstract byte[] saf_Pkcs7_DecodeEnvelopedData_ByKey(int asymmAlg, byte[] prikey, byte[] derP7EnvelopedData) throws SVSException;
	public abstract P7VerifyData saf_Pkcs7_DecodeData_ByKey(int asymmAlg, byte[] prikey, byte[] derP7Data) throws SVSException;
	public abstract byte[] saf_Pkcs7_DecodeEnvelopedData_ByFindCert(int decKeyUsage, byte[] derP7EnvelopedData) throws SVSException;
	public abstract P7VerifyData saf_Pkcs7_DecodeData_ByFindCert(int decKeyUsage, byte[] derP7Data) throws SVSException;
	public abstract byte[] saf_RsaSign(byte[] containerName, int hashAlgorithmID,byte[] inData) throws SVSException;
	public abstract boolean saf_RsaVerifySign(int hashAlgorithmID, byte[] publicKey,byte[] inData, byte[] signedData) throws SVSException;
	public abstract byte[] saf_RsaPublicKeyEncByCert(byte[] certificate,byte[] inData) throws SVSException;
	public abstract byte[] saf_RsaPrivateKeyDec(byte[] containerName, int KeyUsage,byte[] data) throws SVSException;
	public abstract boolean saf_VerifySignByCert(int hashAlgorithmID, byte[] certificate,byte[] inData, byte[] signedData) throws SVSException;
	public abstract byte[] saf_EccSign(byte[] containerName, int algorithmID, byte[] inData) throws SVSException;
	public abstract boolean saf_EccVerifySign(byte[] publicKey, int algorithmID, byte[] inData, byte[] signedData) throws SVSException;
	public abstract boolean saf_EccVerifySignByCert(int algorithmID,byte[] certificate, byte[] inData, byte[] signedData) throws SVSException;
	/**
	 * In the detached form the encoded signature does not embed the data, which is why the
	 * matching decoders take the original bytes as indata.
	 */
	public abstract byte[] saf_Pkcs7_EncodeSignedData_Detached(byte[] signContainerName, int signKeyUsage,byte[] signerCertificate, int digestAlgorithms, byte[] data) throws SVSException;
	public abstract P7VerifyData saf_Pkcs7_DecodeSignedData_Detached(byte[] derP7SignedData, byte[] indata) throws SVSException;
	public abstract byte[] saf_SM2_EncodeSignedData_Detached(byte[] signContainerName, int signKeyUsage, byte[] signerCertificate, int digestAlgorithms, byte[] data) throws SVSException;
	public abstract P7VerifyData saf_SM2_DecodeSignedData_Detached(byte[] derSignedData, byte[] indata) throws SVSException;
	public abstract byte[] saf_GetCertificateInfo(byte[] certificate, int infoType) throws SVSException;
	/**
	 * Each UserCert in the list carries a status, a key usage, a container name and the
	 * certificate bytes.
	 */
	public abstract ArrayList<UserCert> saf_EnumCertificates() throws SVSException;
	/**
	 * The swi_ sign and verify methods work on a hash value the caller has already computed, not
	 * on raw input.
	 */
	public abstract byte[] swi_EccSignHashValue(byte[] containerName,int keyUsage,byte[] hashValue) throws SVSException;
	public abstract boolean swi_EccVerifyHashValue(int keyUsage, byte[] hashValue,byte[] publicKey, byte[] signedData)throws SVSException;
	public abstract byte[] swi_SM2_EncodeEnvelopedData(byte[] data , byte[] encCertificate,int symmAlgorithm) throws SVSException;
	public abstract byte[] swi_SM2_DecodeEnvelopedData(byte[] decContainerName , int decKeyUsage ,byte[] derEnvelopedData) throws SVSException;
}
