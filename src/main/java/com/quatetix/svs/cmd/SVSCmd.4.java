package com.quatetix.svs.cmd;

import com.quatetix.device2.bean.GlobalData;
import com.quatetix.device2.crypto.CryptoException;
import com.quatetix.device2.socket.NetCommunication;
import com.quatetix.device2.socket.bean.Request;
import com.quatetix.device2.socket.bean.Response;
import com.quatetix.svs.bean.P7DigestedData;
import com.quatetix.svs.bean.P7VerifyData;
import com.quatetix.swsvs.util.Bytes;
import com.quatetix.swsvs.util.ConvertUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SVSCmd {
    private static final Logger logger = GlobalData.log;
    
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
		byte[] output=null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			out.write(Bytes.int2bytes(data.length));
			out.write(data);
			out.write(Bytes.int2bytes(encCertificate.length));
			out.write(encCertificate);
			out.write(Bytes.int2bytes(symmAlgorithm));
			
			byte[] param = out.toByteArray();
			Request request = new Request(268436486, param);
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
		byte[] output=null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			out.write(Bytes.int2bytes(decContainerName.length));
			out.write(decContainerName);
			out.write(Bytes.int2bytes(decKeyUsage));
			out.write(Bytes.int2bytes(derP7EnvelopedData.length));
			out.write(derP7EnvelopedData);
			
			byte[] param = out.toByteArray();
			Request request = new Request(268436487, param);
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
		byte[] output=null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			out.write(Bytes.int2bytes(digestAlgorithm));
			out.write(Bytes.int2bytes(data.length));
			out.write(data);
			
			byte[] param = out.toByteArray();
			Request request = new Request(268436488, param);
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
		Request request = new Request(268436489, param);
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
	 * @param sigestAlgorithms
	 * @param encCertificate
	 * @param symmAlgorithm
	 * @param data
	 * @throws CryptoException
	 */
	public static byte[] saf_SM2_EncodeSignedAndEnvelopedData(byte[] signContainerName, int signKeyUsage, byte[] signerCertificate,
			int sigestAlgorithms, byte[] encCertificate, int symmAlgorithm, byte[] data) throws CryptoException
	{
		byte[] output=null;
		
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			
			out.write(Bytes.int2bytes(signContainerName.length));
			out.write(signContainerName);
			
			out.write(Bytes.int2bytes(signKeyUsage));
			out.write(Bytes.int2bytes(signerCertificate.length));
			out.write(signerCertificate);
			
			out.write(Bytes.int2bytes(sigestAlgorithms));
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
		Request request = new Request(268436496, param);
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
		Request request = new Request(268436497, param);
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
		Request request = new Request(268436498, param);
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
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			out.write(Bytes.int2bytes(derSignedData.length));
			out.write(derSignedData);
		} catch (Exception e) {
			
			logger.log(Level.SEVERE, e.getMessage(), e);
			throw new CryptoException(e.getMessage(), e);
		}
		
		byte[] param = out.toByteArray();
		Request request = new Request(268436499, param);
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
	 * @retrun p7数据
	 */
	public static byte[] saf_SM2_EncodeEnvelopedData(byte[] data, byte[] encCertificate, int symmAlgorithm) throws CryptoException
	{
		byte[] output=null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			out.write(Bytes.int2bytes(data.length));
			out.write(data);
			out.write(Bytes.int2bytes(encCertificate.length));
			out.write(encCertificate);
			out.write(Bytes.int2bytes(symmAlgorithm));
			
			byte[] param = out.toByteArray();
			Request request = new Request(268436500, param);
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
		byte[] output=null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			out.write(Bytes.int2bytes(decContainerName.length));
			out.write(decContainerName);
			out.write(Bytes.int2bytes(decKeyUsage));
			out.write(Bytes.int2bytes(derEnvelopedData.length));
			out.write(derEnvelopedData);
			
			byte[] param = out.toByteArray();
			Request request = new Request(268436501, param);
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
	 * @retrun p7数据
	 */
	public static byte[] swi_SM2_EncodeEnvelopedData(byte[] data, byte[] encCertificate, int symmAlgorithm) throws CryptoException
	{
		byte[] output=null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			out.write(Bytes.int2bytes(data.length));
			out.write(data);
			out.write(Bytes.int2bytes(encCertificate.length));
			out.write(encCertificate);
			out.write(Bytes.int2bytes(symmAlgorithm));
			
			byte[] param = out.toByteArray();
			Request request = new Request(268436504, param);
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
		byte[] output=null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			out.write(Bytes.int2bytes(decContainerName.length));
			out.write(decContainerName);
			out.write(Bytes.int2bytes(decKeyUsage));
			out.write(Bytes.int2bytes(derEnvelopedData.length));
			out.write(derEnvelopedData);
			
			byte[] param = out.toByteArray();
			Request request = new Request(268436505, param);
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
        Request request = new Request(268435569, param);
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
	    Request request = new Request(268435570, param);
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
        Request request = new Request(268435573, param);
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
	    Request request = new Request(268435572, param);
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
        Request request = new Request(268436248, param);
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
        Request request = new Request(268436256, param);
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
        Request request = new Request(268436258, param);
        NetCommunication net = new NetCommunication();
		Response response = net.socketCommunication(request);
		int result=response.getErrorCode();
		if (result != 0) {
			throw new CryptoException(response.getErrorInfo());
		}
		
		byte[] output = getRespData(response);
		return output;
	}

}
