package com.quatetix.svs.cmd;

import com.quatetix.device2.Digest;
import com.quatetix.device2.bean.GlobalData;
import com.quatetix.device2.crypto.CryptoException;
import com.quatetix.device2.socket.NetCommunication;
import com.quatetix.device2.socket.bean.Request;
import com.quatetix.device2.socket.bean.Response;
import com.quatetix.svs.SVSException;
import com.quatetix.svs.bean.P7VerifyData;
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
    
    private static final Logger logger = GlobalData.log;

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
        Request request = new Request(268435476, param);
        NetCommunication net = new NetCommunication();
        Response response = net.socketCommunication(request);

        int result = response.getErrorCode();
        if (result != 0) {
            throw new CryptoException(response.getErrorInfo());
        }
        
        P7VerifyData verifyData = new P7VerifyData();
        verifyData.setResult(0);
        
        if (returnData) {
            byte[] data = response.getData();
            int offset = 0;
            //签名证书
            int signedCertLen = ConvertUtil.ByteToInt(getBytes(data, offset, 4));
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
        Request request = new Request(268435520, param);
        NetCommunication net = new NetCommunication();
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
        Request request = new Request(268435521, param);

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

        Request request = new Request(268435522, param);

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
        byte[] certChain = new byte[certLen + caCertLen];
        System.arraycopy(cert, 0, certChain, 0,certLen);
        System.arraycopy(caCert, 0, certChain, certLen,caCertLen);
        return certChain;
    }

    public static byte[] saf_GetCertFromLdap(byte[] ldapUrl,byte[] dn) throws CryptoException{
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


        Request request = new Request(268435988, param);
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

        Request request = new Request(268435522, param);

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
        Request request = new Request(268435510, param);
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
 
        Request request = new Request(268435456, param);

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
        Request request = new Request(268435509, param);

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
           
           ByteArrayOutputStream out = new ByteArrayOutputStream();
           String info = null;
           try {
               //证书
               out.write(Bytes.int2bytes(certData.length));
               out.write(certData);
               //信息类型
               out.write(Bytes.int2bytes(itemType));

               byte[] param = out.toByteArray();
               Request request = new Request(268435511, param);

               NetCommunication net = new NetCommunication();

               Response response = net.socketCommunication(request);

               byte[] buffer = getRespData(response);

               if(buffer == null){
                   throw new CryptoException("返回参数错误");
               }
               int reqLen = buffer.length;

               if(reqLen > 0){              
                   info = new String(buffer,"gb18030");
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
            Request request = new Request(268435512, param);

            NetCommunication net = new NetCommunication();

            Response response = net.socketCommunication(request);

            byte[] buffer = getRespData(response);
            
            if(buffer == null){
                throw new CryptoException("返回参数错误");
            }
            
            int reqLen = buffer.length;
            if(reqLen > 0){              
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
           
           ByteArrayOutputStream out = new ByteArrayOutputStream();
           String[] result = null;
           try {
               //证书
               out.write(Bytes.int2bytes(certData.length));
               out.write(certData);

               byte[] param = out.toByteArray();
               Request request = new Request(268435526, param);
               NetCommunication net = new NetCommunication();
               Response response = net.socketCommunication(request);

               byte[] buffer = getRespData(response);

               if(buffer == null){
                   throw new CryptoException("返回参数错误");
               }
               int resLen = buffer.length;
               int offset = 0;
               if(resLen > 0){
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

        Request request = new Request(268436264, param);

        NetCommunication net = new NetCommunication();
        Response response = net.socketCommunication(request);

        byte[] output = getRespData(response);

    
        return output;
    }
    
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

        Request request = new Request(268436272, param);

        NetCommunication net = new NetCommunication();
        Response response = net.socketCommunication(request);

        byte[] output = getRespData(response);

       

        return output;
    }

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

        Request request = new Request(268435508, param);

        NetCommunication net = new NetCommunication();
        Response response = net.socketCommunication(request);

        byte[] output = getRespData(response);

 
        return output;
    }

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

        Request request = new Request(268436265, param);

        NetCommunication net = new NetCommunication();
        Response response = net.socketCommunication(request);

        byte[] output = getRespData(response);

        return output;
    }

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

        Request request = new Request(268435523, param);

        NetCommunication net = new NetCommunication();
        Response response = net.socketCommunication(request);

        byte[] output = getRespData(response);

        return output;
    }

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

        Request request = new Request(268435524, param);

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

            Request request = new Request(268435456, param);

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

            Request request = new Request(268435477, param);

            NetCommunication net = new NetCommunication();

            Response response = net.socketCommunication(request);

            byte[] output = getRespData(response);

            return output;

        } catch (IOException e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
            throw new CryptoException(e.getMessage(), e);
        }
    }


}
