package com.quatetix.svs.cmd;

import com.quatetix.device2.bean.GlobalData;
import com.quatetix.device2.crypto.CryptoException;
import com.quatetix.device2.socket.NetCommunication;
import com.quatetix.device2.socket.bean.Request;
import com.quatetix.device2.socket.bean.Response;
import com.quatetix.svs.DecryptData;
import com.quatetix.svs.bean.GenericCertificate;
import com.quatetix.svs.bean.P7VerifyData;
import com.quatetix.swsvs.util.Bytes;
import com.quatetix.swsvs.util.ConvertUtil;
import com.quatetix.swsvs.util.PrintUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SVSCmd {

	private static final Logger logger = GlobalData.log;// 获取日志对象

	/**
	 * 判断证书是否在设备中
	 * 
	 * @param dn
	 * @return 设备返回的结果码
	 * @throws CryptoException
	 */
	public static Integer IsCertExist(byte[] dn) throws CryptoException {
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
		Request request = new Request(268435545, param);
		Response response = net.socketCommunication(request);

		if (response.getErrorCode() != 0) {
			throw new CryptoException(response.getErrorInfo() + "["
					+ response.getErrorCode() + "]");
		}

		byte[] pnp = response.getData();
		System.out.println("IsCertExist返回结果:"
				+ ConvertUtil.ByteToInt(Bytes.subbytes(pnp, 0, 4)));

		return ConvertUtil.ByteToInt(Bytes.subbytes(pnp, 0, 4));

	}
	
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
		Request request = new Request(268435552, param);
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
		Request request = new Request(268435551, param);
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
		Request request = new Request(268435553, param);
		Response response = net.socketCommunication(request);

		if (response.getErrorCode() != 0) {
			throw new CryptoException(response.getErrorInfo() + "["
					+ response.getErrorCode() + "]");
		}
		byte[] output = response.getData();
		
		//读result
		
		int res = ConvertUtil.ByteToInt(Bytes.subbytes(output, 0, 4));
		System.out.println("验证结果res:" + res);
		
		int offset = (int) 4; // 计算偏移量
		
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
	
	
	public static byte[] hashData_jit(byte[] data, int degistAlg) throws CryptoException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int stepFlag = 1;
		try {
			out.write(Bytes.int2bytes(stepFlag));
			out.write(Bytes.int2bytes(degistAlg));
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
		Request request = new Request(268435553, param);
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
	
	
	
	public static byte[] Pboc_EncryptData(byte[] encAlias, byte[] signAlias, int Version, byte[] OrgCode, byte[] ServerInfo, byte[] Time, byte[] SrcData) throws CryptoException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int stepFlag = 1;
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

		Request request = new Request(268437505, param);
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
		Request request = new Request(268437506, param);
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
        byte[] param;
        param = out.toByteArray();
        Request request = new Request(1048577,param); 	        
		NetCommunication net = new NetCommunication();
	    Response response = net.socketCommunication(request);
	    int result=response.getErrorCode();
	    if(result != 0)
	    	 throw new CryptoException(response.getErrorInfo()); 
	    byte[] output = getRespData(response);    
	    return output;
	    
	}
	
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
        byte[] param;
        param = out.toByteArray();
        Request request = new Request(1048578,param); 	        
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
		boolean result = false;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
	    try {  	  
	    out.write(Bytes.int2bytes(userCert.length));
	    out.write(userCert);	 
	    out.write(Bytes.int2bytes(greenPass));	       				    
        byte[] param;
        param = out.toByteArray();
        Request request = new Request(268437027,param); 	        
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
		boolean result = false;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
	    try {  	  
	    out.write(Bytes.int2bytes(userCert.length));
	    out.write(userCert);	 
	    out.write(Bytes.int2bytes(appName.length));
	    out.write(appName);	       				    
        byte[] param;
        param = out.toByteArray();
        Request request = new Request(268437028,param); 	        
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
	    Request request = new Request(268437025,param); 	        
	    NetCommunication net = new NetCommunication();
	    Response response = net.socketCommunication(request);		
	   	byte[] output = getRespData(response); 
	   
	   return output;   

	}
	public static P7VerifyData saf_Pkcs7_DecodeSignedData_Ex(byte[] derP7SignedData, int digestFlag, int attachFlag,int greenPassFlag, byte[] srcdata) throws CryptoException 
	{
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
	 	byte[] param;
		param = out.toByteArray(); 	
        Request request = new Request(268437026,param); 	        
	    NetCommunication net = new NetCommunication();	
	    Response response = net.socketCommunication(request);		
    	int result=response.getErrorCode();
	    if(result != 0)
	    	 throw new CryptoException(response.getErrorInfo());
 
        P7VerifyData verifyData = new P7VerifyData(); 
	    verifyData.setResult(result);
           	    
	    int offset = 0;		
	    byte[] data =  response.getData();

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
	    Request request = new Request(268436502,param); 	        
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
		Request request = new Request(268436504,param);
		NetCommunication net = new NetCommunication();
		Response response = net.socketCommunication(request);
		int result = response.getErrorCode();
		if (result != 0) {
			throw new CryptoException(response.getErrorInfo());
		}

		return true;
	}				
}
