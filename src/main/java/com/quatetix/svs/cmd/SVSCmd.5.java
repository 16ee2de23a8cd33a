package com.quatetix.svs.cmd;

import com.quatetix.device2.bean.GlobalData;
import com.quatetix.device2.crypto.CryptoException;
import com.quatetix.device2.socket.NetCommunication;
import com.quatetix.device2.socket.bean.Request;
import com.quatetix.device2.socket.bean.Response;
import com.quatetix.svs.SVSException;
import com.quatetix.svs.bean.P7VerifyData;
import com.quatetix.svs.bean.UserCert;
import com.quatetix.svs.bean.UserCertStatus;
import com.quatetix.swsvs.util.ByteUtil;
import com.quatetix.swsvs.util.Bytes;
import com.quatetix.swsvs.util.ConvertUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * 系统相关的指令对象类
 * 
 */
public class SVSCmd {

    private static final Logger logger  = GlobalData.log;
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
        Request request = new Request(268436259, param);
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
        Request request = new Request(268436262, param);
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
        Request request = new Request(268436263, param);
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
        Request request = new Request(268436273, param);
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
        Request request = new Request(268435529, param);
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
        Request request = new Request(268435530, param);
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
        Request request = new Request(268435531, param);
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
        Request request = new Request(268435532, param);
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
        Request request = new Request(268436502, param);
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
        Request request = new Request(268436503, param);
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
        Request request = new Request(268436260, param);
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
        Request request = new Request(268436246, param);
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
     ByteArrayOutputStream out = new ByteArrayOutputStream();
     try {
           out.write(Bytes.int2bytes(cert.length));
           out.write(cert);
         } catch (Exception e) {
           logger.log(Level.SEVERE, e.getMessage(), e);
           throw new CryptoException(e.getMessage(), e);
       }
     byte[] param = out.toByteArray();
     Request request = new Request(268435974, param);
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
     Request request = new Request(268435975, null);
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
     ByteArrayOutputStream out = new ByteArrayOutputStream();
     try {
         out.write(Bytes.int2bytes(Index));  
     } catch (Exception e) {
         logger.log(Level.SEVERE, e.getMessage(), e);
         throw new CryptoException(e.getMessage(), e);
     }
     byte[] param = out.toByteArray();
     Request request = new Request(268435976, param);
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
       ByteArrayOutputStream out = new ByteArrayOutputStream();
       try {
           out.write(Bytes.int2bytes(Index));  
       } catch (Exception e) {
           logger.log(Level.SEVERE, e.getMessage(), e);
           throw new CryptoException(e.getMessage(), e);
       }
       byte[] param = out.toByteArray();
       Request request = new Request(268435977, param);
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
       ByteArrayOutputStream out = new ByteArrayOutputStream();
       try {
           out.write(Bytes.int2bytes(crl.length));
           out.write(crl);
       } catch (Exception e) {
           logger.log(Level.SEVERE, e.getMessage(), e);
           throw new CryptoException(e.getMessage(), e);
       }
       byte[] param = out.toByteArray();
       Request request = new Request(268435984, param);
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
       Request request = new Request(268435990, param);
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
       Request request = new Request(268435991, param);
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
       ByteArrayOutputStream out = new ByteArrayOutputStream();
       try {
            out.write(Bytes.int2bytes(certificate.length));
            out.write(certificate);
        } catch (Exception e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
            throw new CryptoException(e.getMessage(), e);
        }
       byte[] param = out.toByteArray();
       Request request = new Request(301989889, param);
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
        ArrayList<UserCert> status = new ArrayList<UserCert>();
        Request request = new Request(268437761, null);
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
            Request request = new Request(268435992, param);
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
            case 17:
                cert.setKeyUsage(1);
                break;
            case 18:
                cert.setKeyUsage(2);
                break;
            case 19:
                cert.setKeyUsage(131584);
                break;
            case 20:
                cert.setKeyUsage(133120);
                break;
            default:
                break;
            }
            
            userCerts.add(cert);
        }
        return userCerts;
    }
}
