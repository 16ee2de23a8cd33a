/*
 * Exposes signing, verification, digital-envelope, public/private-key and 3DES session-key
 * operations, mostly by checking arguments, decoding Base64, choosing an algorithm, and handing
 * off to SVSCmd or to methods inherited from CryptoImpl. The string-facing methods convert Base64
 * text to bytes before each call and back to Base64 text after it. They turn CryptoException into
 * SVSException, in most cases keeping the device errno. getAsymmAlg and getSignAlg are shared
 * selectors: the first tells RSA from SM2 by which sign-key lookup succeeds, and the second maps
 * an algorithm name to an asymmetric/hash ID pair. The chunked file methods stream FILE_BLOCK_SIZE
 * chunks, chain the IV from chunk to chunk and pad only the last chunk, while the _SmallFile
 * variants process the whole file in memory.
 */
package com.quatetix.customer.jsgx;

import com.quatetix.customer.all.CryptoImpl;
import com.quatetix.device2.bean.GlobalData;
import com.quatetix.device2.bean.SwError;
import com.quatetix.device2.crypto.CryptoException;
import com.quatetix.svs.SVSException;
import com.quatetix.svs.bean.P7VerifyData;
import com.quatetix.svs.cmd.SVSCmd;
import com.quatetix.swsvs.util.ByteUtil;
import com.quatetix.swsvs.util.encoders.Base64;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;

import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Sequence;

/**
 * @ClassName:SVSCrypto
 * @Description: 商用密码接口实现类
 */
public class SVSCrypto extends CryptoImpl {
    
    // 文件加密的块大小
    public static final int FILE_BLOCK_SIZE = 8192; // 最好是8的整数倍
    
    /**
     * Returns SGD_RSA if the label resolves as an RSA sign key, otherwise SGD_SM2 if it resolves
     * as an SM2 sign key, otherwise 0. The index returned by getIndexByLabel is discarded; only
     * whether the lookup throws SVSException matters, so RSA wins when both key types carry the
     * label. Callers treat 0 as "key not found".
     */
    public int getAsymmAlg(String keyLabel) {
        // rsa
        try {
            getIndexByLabel(GlobalData.KEY_TYPE_RSA_SIGN, keyLabel);
            return GlobalData.SGD_RSA;
        } catch (SVSException rsaEx) {
            // ecc
            try {
                getIndexByLabel(GlobalData.KEY_TYPE_SM2_SIGN, keyLabel);
                return GlobalData.SGD_SM2;
            } catch (SVSException sm2Ex) {
                return 0;
            }
        }
    }
    
    /**
     * 功能：采用PKCS#7格式对数据进行签名
     *
     * @param signContainerName 签名私钥的容器名
     * @param signKeyUsage 签名密钥用途
     * @param signerCertificate 签名者证书
     * @param digestAlgorithms 摘要算法
     * @param data 原始数据
     * @param digestFlag 原文数据类型（0：用户数据：1：证书）
     * @param attachFlag 是否包含原文标识（0：不包含：1：包含）
     * @param chainFlag 是否附加整个证书链标识（0：不包含：1：包含）
     * @return PKCS7格式的签名数据
     * @throws SVSException 参数错误或签名失败时抛出
     */
    public byte[] saf_Pkcs7_EncodeSignedData_Ex(byte[] signContainerName, int signKeyUsage, byte[] signerCertificate, int digestAlgorithms,
                                                byte[] data, int digestFlag, int attachFlag, int chainFlag) throws SVSException {
        // 参数检查
        if (signContainerName == null) {
            // Only null is rejected for the container name, certificate and data; an empty array
            // is passed on to the command unchanged.
            logger.warning("签名私钥的容器名为空");
            throw new SVSException("签名私钥的容器名为空", SwError.SWR_INVALID_PARAMETERS);
        }
        if (signerCertificate == null) {
            logger.warning("签名者证书为空");
            throw new SVSException("签名者证书为空", SwError.SWR_INVALID_PARAMETERS);
        }
        if (data == null) {
            logger.warning("原始数据为空");
            throw new SVSException("原始数据为空", SwError.SWR_INVALID_PARAMETERS);
        }
        // Each flag must be exactly 0 or 1, so for example attachFlag 2 is rejected here with
        // SWR_INVALID_PARAMETERS before any device call is made; signKeyUsage and digestAlgorithms
        // are forwarded without checks.
        if ((digestFlag != 0) && (digestFlag != 1)) {
            logger.warning("原文数据类型错误");
            throw new SVSException("原文数据类型错误", SwError.SWR_INVALID_PARAMETERS);
        }
        if ((attachFlag != 0) && (attachFlag != 1)) {
            logger.warning("是否包含原文标识错误");
            throw new SVSException("是否包含原文标识错误", SwError.SWR_INVALID_PARAMETERS);
        }
        if ((chainFlag != 0) && (chainFlag != 1)) {
            logger.warning("是否附加整个证书链标识错误");
            throw new SVSException("是否附加整个证书链标识错误", SwError.SWR_INVALID_PARAMETERS);
        }
        byte[] signValue = null;
        try {
            // The encoded PKCS#7 bytes are returned raw, not Base64. A CryptoException is
            // rewrapped with its errno so callers still see the device error code.
            signValue = SVSCmd.saf_Pkcs7_EncodeSignedData_Ex(signContainerName, signKeyUsage, signerCertificate, digestAlgorithms, data,
                    digestFlag, attachFlag, chainFlag);
        } catch (CryptoException cx) {
            logger.severe("编码PKCS7格式的签名数据失败: " + cx.getMessage());
            throw new SVSException("编码PKCS7格式的签名数据失败: " + cx.getMessage(), cx, cx.getErrno());
        }
        return signValue;
    }
    
    /**
     * 功能：验证PKCS#7格式的签名数据
     *
     * @param derP7SignedData PKCS#7格式的签名值
     * @param digestFlag 原文数据类型（0：用户数据：1：证书）
     * @param attachFlag 是否包含原文标识（0：不包含：1：包含）
     * @param greenPassFlag 证书验证绿色通道标识（3位，从低位到高位，第1位：0：不验证证书有效性；1：验证证书有效性。
     *            第2位：0：不验证证书用途；1：验证证书用途。第3位：0：不验证证书状态；1：验证证书状态）
     * @param data 原文数据
     * @return p7验签后的结果
     * @throws SVSException 参数错误或验证失败时抛出
     */
    public P7VerifyData saf_Pkcs7_DecodeSignedData_Ex(byte[] derP7SignedData, int digestFlag, int attachFlag, int greenPassFlag,
                                                      byte[] data) throws SVSException {
        // 参数检查
        if (derP7SignedData == null) {
            logger.warning("签名后的数据为空");
            throw new SVSException("签名后的数据为空", SwError.SWR_INVALID_PARAMETERS);
        }
        // These flag checks are the same 0/1 rules as in the encoder, applied before the
        // green-pass range check below.
        if ((digestFlag != 0) && (digestFlag != 1)) {
            logger.warning("原文数据类型错误");
            throw new SVSException("原文数据类型错误", SwError.SWR_INVALID_PARAMETERS);
        }
        if ((attachFlag != 0) && (attachFlag != 1)) {
            logger.warning("是否包含原文标识错误");
            throw new SVSException("是否包含原文标识错误", SwError.SWR_INVALID_PARAMETERS);
        }
        // 绿色通道标识只能使用低3位
        if ((greenPassFlag < 0) || (greenPassFlag > 7)) {
            // The range 0..7 covers exactly the three flag bits. For example 5 (binary 101) asks
            // for validity and status checks but not usage, while 8 or -1 are rejected here.
            logger.warning("证书验证绿色通道标识错误");
            throw new SVSException("证书验证绿色通道标识错误", SwError.SWR_INVALID_PARAMETERS);
        }
        P7VerifyData verifyResult = null;
        byte[] srcData = null;
        // Null and empty data are both replaced by the charset bytes of an empty string, so these
        // two cases reach the command in the same form.
        if ((data == null) || (data.length == 0)) {
            srcData = ByteUtil.getBytesByCharset("");
        } else {
            srcData = data;
        }
        try {
            // The returned P7VerifyData is not inspected here; only a CryptoException is turned
            // into an SVSException, and it keeps its errno.
            verifyResult = SVSCmd.saf_Pkcs7_DecodeSignedData_Ex(derP7SignedData, digestFlag, attachFlag, greenPassFlag, srcData);
        } catch (CryptoException cx) {
            logger.severe("解码PKCS7格式的签名数据失败: " + cx.getMessage());
            throw new SVSException("解码PKCS7格式的签名数据失败: " + cx.getMessage(), cx, cx.getErrno());
        }
        return verifyResult;
    }
    
    /**
     * 功能：验证用户证书
     *
     * @param certificate Base64编码的用户证书
     * @return 验证结果
     * @throws SVSException 失败则抛出异常
     */
    public String VerifyCert(String certificate) throws SVSException {
        // Accepts DER or PEM text. The string is turned into bytes, and getRealCertDer either
        // passes DER through or strips the PEM header and footer and Base64-decodes the rest.
        if (certificate == null) {
            throw new SVSException("用户证书不能为空", SwError.SWR_INVALID_PARAMETERS);
        }
        byte[] cert = getRealCertDer(ByteUtil.getBytesByCharset(certificate));
        // The outcome of saf_VerifyCertificate is not read, so "200" comes back whenever that call
        // returns without throwing.
        saf_VerifyCertificate(cert);
        return "200";
    }
    
    /**
     * 功能：验证用户证书
     *
     * @param userCert 需验证的用户证书
     * @param greenPass 绿色通道标识（3位，从低位到高位，第1位：0：不验证证书有效性；1：验证证书有效性。
     *            第2位：0：不验证证书用途；1：验证证书用途。第3位：0：不验证证书状态；1：验证证书状态）
     * @return 验证结果
     * @throws SVSException 失败则抛出异常
     */
    public boolean saf_VerifyCertificate_Ex(byte[] userCert, int greenPass) throws SVSException {
        boolean result = false;
        if (userCert == null) {
            throw new SVSException("用户证书不能为空", SwError.SWR_INVALID_PARAMETERS);
        }
        try {
            // A false verdict from the command is returned to the caller, not thrown. Only
            // CryptoException becomes SVSException, and it carries its errno.
            result = SVSCmd.saf_VerifyCertificate_Ex(userCert, greenPass);
        } catch (CryptoException cx) {
            logger.severe("验证用户证书: " + cx.getMessage());
            throw new SVSException("验证用户证书: " + cx.getMessage(), cx, cx.getErrno());
        }
        return result;
    }
    
    /**
     * 证书过滤--判断应用名称是否在证书拓展域中
     *
     * @param userCert 需验证的用户证书
     * @param appName 应用名称
     * @return 过滤结果 true--存在；false--未存在
     * @throws SVSException 失败则抛出异常
     */
    public boolean checkCertByAppname(byte[] userCert, byte[] appName) throws SVSException {
        // Both arrays must be non-null. The match itself is done by SVSCmd.checkCertByAppname, and
        // its true/false is returned directly.
        boolean result = false;
        if (userCert == null) {
            throw new SVSException("用户证书不能为空", SwError.SWR_INVALID_PARAMETERS);
        }
        if (appName == null) {
            throw new SVSException("应用名称不能为空", SwError.SWR_INVALID_PARAMETERS);
        }
        try {
            result = SVSCmd.checkCertByAppname(userCert, appName);
        } catch (CryptoException cx) {
            logger.severe("证书过滤: " + cx.getMessage());
            throw new SVSException("证书过滤: " + cx.getMessage(), cx, cx.getErrno());
        }
        return result;
    }
    
    /**
     * 功能：获取密钥标签
     *
     * @param keyalg 密钥算法，取值 RSA、SM2
     * @return 密钥标签
     * @throws SVSException 参数错误或算法不支持时抛出
     */
    public ArrayList<String> GetKeyID(String keyalg) throws SVSException {
        // 参数检查
        if (keyalg == null) {
            logger.warning("密钥算法不能为空");
            throw new SVSException("密钥算法不能为空", SwError.SWR_INVALID_PARAMETERS);
        }
        String[] keyID = null;
        // The name is matched case-insensitively, so "rsa" and "Sm2" are accepted; any other name
        // fails with SDR_ALGNOTSUPPORT. The labels come from the key status of the chosen
        // algorithm.
        if (keyalg.equalsIgnoreCase("RSA")) {
            keyID = getRSAKeyStatus().getKeyLabel();
        } else if (keyalg.equalsIgnoreCase("SM2")) {
            keyID = getSM2KeyStatus().getKeyLabel();
        } else {
            logger.severe("不支持的算法 ");
            throw new SVSException("不支持的算法 ", SwError.SDR_ALGNOTSUPPORT);
        }
        ArrayList<String> list = new ArrayList<String>();
        // Empty label slots are dropped and the order is kept; for example labels {"a", "", "b"}
        // give the list [a, b].
        for (String keyLabel : keyID) {
            if(keyLabel.length() != 0) {//去除空元素
                list.add(keyLabel);
            }
        }
        return list;
    }
    
    /**
     * 获取密钥的证书
     *
     * @param keyid 密钥标签
     * @return 证书信息
     * @throws SVSException 失败则抛出异常
     */
    public String GetCertForKeyID(String keyid) throws SVSException {
        // 参数检查
        if (keyid == null) {
            logger.warning("密钥id不能为空");
            throw new SVSException("密钥id不能为空", SwError.SWR_INVALID_PARAMETERS);
        }
        // getAsymmAlg doubles as the existence check: 0 means neither the RSA nor the SM2 sign-key
        // store knows this label.
        int signAlg = getAsymmAlg(keyid);// 用于判断密钥是否存在
        if (signAlg == 0) {
            logger.warning("密钥不存在");
            throw new SVSException("密钥不存在", SwError.SDR_KEYNOTEXIST);
        }
        // The algorithm decides which sign-key store the certificate is read from. The certificate
        // bytes are returned as Base64 text.
        byte[] certByte = getCert(signAlg == GlobalData.SGD_RSA ? GlobalData.KEY_TYPE_RSA_SIGN : GlobalData.KEY_TYPE_SM2_SIGN, keyid);
        String cert = ByteUtil.getStringByCharset(Base64.encode(certByte));
        return cert;
    }
    
    /**
     * 功能：rsa签名时，需要使用私钥以及私钥的解密码来对摘要进行签名
     *
     * @param containerName 密码设备中密钥容器名
     * @param pwd 私钥解密码 密钥口令，若存放在密码机中可以直接传空
     * @param inData 二进制的原始签名数数据 原始数据经二进制编码，再用base64编码成字符串
     * @param algo 非对称密码签名算法类型
     * 摘要算法类型，"MD5"、"SHA1"、"SHA256"、"SHA384"、"SHA512"、"SM3"、"ECDSA-SM2-WITH-SM3"
     * @param dataType 原文数据类型（0：用户数据：1：证书）
     * @return 签名值 签名值经二进制编码，再用base64编码成字符串
     * @throws SVSException 返回pkcs#1格式的签名数据 信息
     */
    public String Sign_Pkcs1(String containerName, String pwd, String inData, String algo, String dataType) throws SVSException {
        // 参数检查
        if (containerName == null) {
            logger.warning("密钥标签不可为空");
            throw new SVSException("密钥标签不可为空", SwError.SWR_INVALID_PARAMETERS);
        }
        if (inData == null) {
            logger.warning("原文数据不可为空");
            throw new SVSException("原文数据不可为空", SwError.SWR_INVALID_PARAMETERS);
        }
        if (algo == null) {
            logger.warning("签名算法不可为空");
            throw new SVSException("签名算法不可为空", SwError.SWR_INVALID_PARAMETERS);
        }
        if (dataType == null) {
            logger.warning("数据类型不可为空");
            throw new SVSException("数据类型不可为空", SwError.SWR_INVALID_PARAMETERS);
        }
        
        // getSignAlg turns the digest name into {asymmetric algorithm, hash ID}. For example
        // "SHA256" gives RSA with SHA-256, and "SM3" gives SGD_SM2_1 with SM3. An unknown name
        // throws before any decoding happens.
        int[] signAlg = getSignAlg(algo);
        int asymmAlgorithm = signAlg[0];
        int hashAlgorithmID = signAlg[1];
        
        byte[] srcData = null;
        try {
            // inData is Base64 text. Input that fails to decode is reported as invalid parameters
            // rather than as the decoder's own exception.
            srcData = Base64.decode(inData);
        } catch (Exception e) {
            logger.warning("Base64解码待签名数据错误");
            throw new SVSException("Base64解码待签名数据错误", SwError.SWR_INVALID_PARAMETERS);
        }
        // p1SignData (inherited) signs the decoded bytes with the container's key, with null
        // passed as the fourth argument. The raw signature is then returned as Base64 text.
        byte[] pkcs1Data = p1SignData(containerName, hashAlgorithmID, asymmAlgorithm, null, srcData);
        String pkcs1 = null;
        try {
            pkcs1 = ByteUtil.getStringByCharset(Base64.encode(pkcs1Data));
        } catch (Exception e) {
            logger.severe("Base64编码失败");
            throw new SVSException("Base64编码失败", SwError.SWR_INVALID_PARAMETERS);
        }
        return pkcs1;
    }
    
    /**
     * 创建XML签名
     *
     * @param keyid 私钥标签
     * @param pwd PIN码 密钥口令，若存放在密码机中可以直接传空或传null
     * @param data 原文 签名前的原文，原始数据经二进制编码，再用BASE64编码
     * @param algo 非对称密码签名算法类型 摘要算法类型，取值"MD5"、"SHA1"、"SHA256"、"SHA384"、"SHA512"、"SM3"、"ECDSA-SM2-WITH-SM3"
     * @return 创建XML签名 返回关键数据拼成的为签名数据，不是标准的xml格式字符串
     */
    public String Sign_XML(String keyid, String pwd, String data, String algo) throws SVSException {
        // 参数检查
        if (keyid == null) {
            // The argument checks in this method throw SVSException without an error code, unlike
            // the PKCS#7 and envelope methods.
            logger.warning("密钥标签不可为空");
            throw new SVSException("密钥标签不可为空");
        }
        if (data == null) {
            logger.warning("XML数据不可为空");
            throw new SVSException("XML数据不可为空");
        }
        if (algo == null) {
            logger.warning("签名算法不可为空");
            throw new SVSException("签名算法不可为空");
        }
        
        int[] signAlg = getSignAlg(algo);
        int asymmAlgorithm = signAlg[0];
        int hashAlgorithmID = signAlg[1];
        byte[] signedData = null;
        
        try {
            byte[] dataByte = Base64.decode(data);
            byte[] keyidByte = ByteUtil.getBytesByCharset(keyid);
            // Only the RSA branch reaches a signing call. It first fetches the RSA sign
            // certificate for keyid, then passes that certificate together with the key label,
            // algorithm IDs and decoded data to saf_SignDataXML.
            if (asymmAlgorithm == GlobalData.SGD_RSA) {
                // 根据密钥标签获取签名证书，进而获取xml签名所需的证书序列号
                byte[] cert = SVSCmd.getSignCert(GlobalData.KEY_TYPE_RSA_SIGN, keyidByte);
                signedData = SVSCmd.saf_SignDataXML(keyidByte, asymmAlgorithm, cert, hashAlgorithmID, dataByte);
            } else if (asymmAlgorithm == GlobalData.SGD_SM2_1) {
                // SM2未实现XML签名，签名值保持为空
            } else {
                logger.warning("非对称密码算法类型错误");
                throw new SVSException("非对称密码算法类型错误");
            }
        } catch (CryptoException cx) {
            logger.severe("创建XML签名失败: " + cx.getMessage());
            throw new SVSException("创建XML签名失败: " + cx.getMessage(), cx);
        }
        // The SM2 branch leaves signedData null, so every SM2 request ends at this check with an
        // exception.
        if (signedData == null) {
            logger.warning("签名值为空");
            throw new SVSException("签名值为空");
        }
        // The XML signature bytes produced by the device are returned as Base64 text, not as an
        // XML document.
        String xmlSignVal = ByteUtil.getStringByCharset(Base64.encode(signedData));
        return xmlSignVal;
    }
    
    /**
     * 验证XML签名
     *
     * @param xmlSignVal xml签名值 签名值二进制经过base64编码后得到的文本
     * @param algo 非对称密码算法类型 摘要算法类型，"MD5"、"SHA1"、"SHA256"、"SHA384"、"SHA512"、"SM3"、"ECDSA-SM2-WITH-SM3"
     * @return 验证结果 验证签名成功返回200，否则抛出异常
     * @throws SVSException 验证XML签名 验证签名成功返回200，否则返回错误
     */
    public String Verify_XML(String xmlSignVal, String algo) throws SVSException {
        // 参数检查
        if (xmlSignVal == null) {
            logger.warning("XML签名值不可为空");
            throw new SVSException("XML签名值不可为空");
        }
        if (algo == null) {
            logger.warning("签名算法不可为空");
            throw new SVSException("签名算法不可为空");
        }
        
        // algo only chooses the branch and the hash ID here. The decoded signature value is the
        // only data input the RSA call receives.
        int[] signAlg = getSignAlg(algo);
        int asymmAlgorithm = signAlg[0];
        int hashAlgorithmID = signAlg[1];
        
        boolean result = false;
        try {
            byte[] xmlSignValByte = Base64.decode(xmlSignVal);
            if (asymmAlgorithm == GlobalData.SGD_RSA) {
                // The data argument is the charset bytes of an empty string, so the result depends
                // on the hash ID and the decoded signature value passed alongside it.
                result = SVSCmd.saf_VerifySignedDataXML(hashAlgorithmID, ByteUtil.getBytesByCharset(""), xmlSignValByte);
            } else if (asymmAlgorithm == GlobalData.SGD_SM2_1) {
                // SM2未实现XML验签，结果保持为失败
            } else {
                logger.warning("非对称密码算法类型错误");
                throw new SVSException("非对称密码算法类型错误");
            }
        } catch (CryptoException cx) {
            logger.severe("验证XML签名失败: " + cx.getMessage());
            throw new SVSException("验证XML签名失败: " + cx.getMessage(), cx);
        }
        // A false result from either branch is turned into an exception, so "200" is the only
        // value ever returned. The SM2 branch always ends here.
        if (!result) {
            logger.severe("验证XML签名失败:");
            throw new SVSException("验证XML签名失败:");
        }
        return "200";
    }
    
    /**
     * 对数据进行数字信封解码后将明文数据返回
     *
     * @param decContainerName 解密密钥的密钥容器名称
     * @param pwd 解密容器私钥解密口令，若存放在密码机中可以直接传空值
     * @param derP7EnvelopedData 数字信封数据 二进制数数字信封数据经base64编码后得到的文本字符串
     * @return 解密结果 明文数据
     * @throws SVSException 二进制的内容再通过BASE64进行编码。
     */
    public String DecodeEnvelope(String decContainerName, String pwd, String derP7EnvelopedData) throws SVSException {
        // 参数检查
        if (decContainerName == null) {
            logger.warning("密钥容器名不可为空");
            throw new SVSException("密钥容器名不可为空", SwError.SWR_INVALID_PARAMETERS);
        }
        if (derP7EnvelopedData == null) {
            logger.warning("数字信封不可为空");
            throw new SVSException("数字信封不可为空", SwError.SWR_INVALID_PARAMETERS);
        }
        
        byte[] containerName = ByteUtil.getBytesByCharset(decContainerName);
        byte[] signEnvelope = Base64.decode(derP7EnvelopedData);
        String signAlg = null;
        ASN1InputStream asn1InputStream = null;
        try {
            // The top-level object is cast to ASN1Sequence before the instanceof test, so any
            // other type throws ClassCastException and lands in the catch below. An empty stream
            // yields null, fails the instanceof test, and likewise ends in that catch.
            asn1InputStream = new ASN1InputStream(signEnvelope);// 仅检查是否为DER编码的序列
            ASN1Sequence sequence = (ASN1Sequence) asn1InputStream.readObject();
            if (!(sequence instanceof ASN1Sequence)) {
                logger.severe("签名值格式错误 ");
                throw new SVSException("签名值格式错误", SwError.SWR_INVALID_PARAMETERS);
            } else {
                // The first element of the sequence must be an OID. Any other type fails this cast
                // and is reported as a DER parsing error.
                ASN1ObjectIdentifier objectIdentifier = (ASN1ObjectIdentifier) sequence.getObjectAt(0);// 第一个元素为对象标识符
                signAlg = objectIdentifier.toString();
            }
        } catch (Exception e) {
            logger.severe("签名值格式错误 ");
            // Every failure inside the try, including the SVSException thrown above, is replaced
            // by this "解析der数据错误" exception with SWR_INVALID_PARAMETERS.
            throw new SVSException("解析der数据错误", SwError.SWR_INVALID_PARAMETERS);
        }
        // The first element's OID string is compared with one fixed OID. A match decodes with
        // saf_SM2_DecodeEnvelopedData using SGD_SM2_3; any other OID goes to
        // saf_Pkcs7_DecodeEnvelopedData with RSA_USAGE_ENC. The plaintext goes back to the caller
        // as Base64.
        byte[] plain = "1.2.156.10197.6.1.4.2.3".equals(signAlg) ? saf_SM2_DecodeEnvelopedData(containerName, GlobalData.SGD_SM2_3, signEnvelope)
                : saf_Pkcs7_DecodeEnvelopedData(containerName, GlobalData.RSA_USAGE_ENC, signEnvelope);
        String plainText = ByteUtil.getStringByCharset(Base64.encode(plain));
        return plainText;
    }
    
    /**
     * 对数据进行数字信封加密
     *
     * @param signContainerName 签名所用密钥容器名
     * @param pwd 签名密钥容器口令 签名私钥的解密码，若存放在密码机中可以直接传空
     * @param encCertificate 加密数据使用的
     * @param data 要加密的数据 原始数据经二进制编码，再用base64编码成字符串
     * @param algo 摘要算法类型
     * @return 数字信封 二进制数数字信封数据经base64编码后得到的文本字符串
     * @throws SVSException 采用PKCS#7格式进行数字信封的封装
     */
    public String EncodeSignedAndEnvelope(String signContainerName, String pwd, String encCertificate, String data, String algo)
            throws SVSException {
        // 参数检查
        if (signContainerName == null) {
            logger.warning("密钥容器名不可为空");
            throw new SVSException("密钥容器名不可为空", SwError.SWR_INVALID_PARAMETERS);
        }
        if (encCertificate == null) {
            logger.warning("接收者不可为空");
            throw new SVSException("接收者不可为空", SwError.SWR_INVALID_PARAMETERS);
        }
        if (data == null) {
            logger.warning("数据不可为空");
            throw new SVSException("数据不可为空", SwError.SWR_INVALID_PARAMETERS);
        }
        if (algo == null) {
            logger.warning("摘要算法不可为空");
            throw new SVSException("摘要算法不可为空", SwError.SWR_INVALID_PARAMETERS);
        }
        
        // algo selects both the key type and the digest. For example "SM3" gives SGD_SM2_1 with
        // SM3, so the signer certificate comes from the SM2 sign-key store and the SM2 envelope
        // routine is used.
        int[] signAlg = getSignAlg(algo);
        int asymmAlgorithm = signAlg[0];
        int hashAlgorithmID = signAlg[1];
        
        // signContainerName is used in two forms: as charset bytes for the signing call, and as
        // label text to look up the signer certificate.
        byte[] containerName = ByteUtil.getBytesByCharset(signContainerName);
        byte[] srcData = Base64.decode(data);
        byte[] signerCertificate = getCert(asymmAlgorithm == GlobalData.SGD_RSA ? GlobalData.KEY_TYPE_RSA_SIGN : GlobalData.KEY_TYPE_SM2_SIGN, signContainerName);
        // Both branches pass SGD_SM4_CBC as the symmetric algorithm and the Base64-decoded
        // recipient certificate. The RSA branch signs with RSA_USAGE_SIGN key usage, and the SM2
        // branch with SGD_SM2_1.
        byte[] envelopByte = asymmAlgorithm == GlobalData.SGD_RSA
                ? saf_Pkcs7_EncodeData(containerName, GlobalData.RSA_USAGE_SIGN, signerCertificate, hashAlgorithmID, Base64.decode(encCertificate), GlobalData.SGD_SM4_CBC, srcData)
                : saf_SM2_EncodeSignedAndEnvelopedData(containerName, GlobalData.SGD_SM2_1, signerCertificate, hashAlgorithmID,
                        Base64.decode(encCertificate), GlobalData.SGD_SM4_CBC, srcData);
        String envelope = ByteUtil.getStringByCharset(Base64.encode(envelopByte));
        return envelope;
    }
    
    /**
     * 数字信封解码验签
     *
     * @param decContainerName 密钥标签 密钥容器名
     * @param pwd 私钥解密码 私钥解密码，若存放在密码机中可以直接传空或传null
     * @param signEnvelope b64编码的P7数字信封
     * @return 原文经BASE64编码后的字符串
     * @throws SVSException 参数错误或解析失败时抛出
     */
    public String DecodeSignedAndEnvelope(String decContainerName, String pwd, String signEnvelope) throws SVSException {
        // 参数检查
        if (decContainerName == null) {
            logger.warning("密钥容器名不可为空");
            throw new SVSException("密钥容器名不可为空", SwError.SWR_INVALID_PARAMETERS);
        }
        if (signEnvelope == null) {
            logger.warning("数字信封不可为空");
            throw new SVSException("数字信封不可为空", SwError.SWR_INVALID_PARAMETERS);
        }
        
        byte[] containerName = ByteUtil.getBytesByCharset(decContainerName);
        byte[] signEnvelopeByte = Base64.decode(signEnvelope);
        P7VerifyData p7Data = null;
        String signAlg = null;
        ASN1InputStream asn1InputStream = null;
        try {
            // This is the same DER probe as in DecodeEnvelope. A top-level object that is not a
            // sequence, or a first element that is not an OID, ends in the catch below with
            // SWR_INVALID_PARAMETERS.
            asn1InputStream = new ASN1InputStream(signEnvelopeByte);// 仅检查是否为DER编码的序列
            ASN1Sequence sequence = (ASN1Sequence) asn1InputStream.readObject();
            if (!(sequence instanceof ASN1Sequence)) {
                logger.severe("签名值格式错误 ");
                throw new SVSException("签名值格式错误", SwError.SWR_INVALID_PARAMETERS);
            } else {
                ASN1ObjectIdentifier objectIdentifier = (ASN1ObjectIdentifier) sequence.getObjectAt(0);// 第一个元素为对象标识符
                signAlg = objectIdentifier.toString();
            }
        } catch (Exception e) {
            logger.severe("解析der数据错误 ");
            throw new SVSException("解析der数据错误", SwError.SWR_INVALID_PARAMETERS);
        }
        // A different fixed OID from the one in DecodeEnvelope selects the SM2
        // signed-and-enveloped decoder; all other OIDs go to saf_Pkcs7_DecodeData. Only the
        // plaintext of the returned P7VerifyData is used, Base64-encoded; its other fields are not
        // read here.
        p7Data = "1.2.156.10197.6.1.4.2.4".equals(signAlg) ? saf_SM2_DecodeSignedAndEnvelopedData(containerName, GlobalData.SGD_SM2_3, signEnvelopeByte)
                : saf_Pkcs7_DecodeData(containerName, GlobalData.RSA_USAGE_ENC, signEnvelopeByte);
        
        String plain = ByteUtil.getStringByCharset(Base64.encode(p7Data.getPlaintext()));
        return plain;
    }
    
    /**
     * 使用公钥加密数据（包括使用公钥验证签名数据）
     *
     * @param keyLabel 密钥标签 密钥容器名
     * @param data 待签名或者加密的数据 根据不同类型的密码算法，经base64编码后的文本
     * @return 结果数据 根据不同类型的密码算法，产生的结果经base64编码后的文本
     * @throws SVSException 参数错误或密钥不存在时抛出
     */
    public String PubKeyEnc_KeyID(String keyLabel, String data) throws SVSException {
        // Empty strings are rejected here as well as null, which most other methods in this class
        // do not do.
        if (keyLabel == null || keyLabel.length() == 0) {
            logger.warning("密钥的容器名不可为空");
            throw new SVSException("密钥的容器名不可为空", SwError.SWR_INVALID_PARAMETERS);
        }
        if (data == null || data.length() == 0) {
            logger.warning("明文不可为空");
            throw new SVSException("明文不可为空", SwError.SWR_INVALID_PARAMETERS);
        }
        
        byte[] srcData = Base64.decode(data);
        byte[] cert = null;
        // The key's algorithm decides both which sign certificate is fetched and which public-key
        // routine receives that certificate together with the decoded data.
        int signAlg = getAsymmAlg(keyLabel);
        if (signAlg == 0) {
            logger.warning("密钥不存在");
            throw new SVSException("密钥不存在", SwError.SDR_KEYNOTEXIST);
        }
        
        cert = getCert(signAlg == GlobalData.SGD_RSA ? GlobalData.KEY_TYPE_RSA_SIGN : GlobalData.KEY_TYPE_SM2_SIGN, keyLabel);
        // RSA keys go to rsaEncryptData. Any other non-zero value, which from getAsymmAlg can only
        // be SGD_SM2, goes to sm2EncryptData.
        byte[] cipherByte = signAlg == GlobalData.SGD_RSA ? rsaEncryptData(cert, srcData) : sm2EncryptData(cert, srcData);
        String cipher = ByteUtil.getStringByCharset(Base64.encode(cipherByte));
        return cipher;
    }
    
    /**
     * 使用公钥解密数据
     *
     * @param keyLabel 密钥标签 密钥容器名
     * @param data 需要解密的密文 b64密文
     * @return 解密后的明文 按b64编码的明文
     * @throws SVSException 使用公钥解密数据 解密成功返回明文
     */
    public String PubKeyDec_KeyID(String keyLabel, String data) throws SVSException {
        // Delegates straight to PubKeyEnc_KeyID, so it performs the same certificate-based
        // operation with the same checks and the same Base64 output.
        return PubKeyEnc_KeyID(keyLabel, data);
    }
    
    /**
     * 使用私钥加密数据（包括使用私钥签名数据）
     *
     * @param keyLabel 密钥标签 密钥容器名
     * @param pwd 私钥解密码 私钥解密码，若存放在密码机中可以直接传空或传null
     * @param data 待签名或者加密的数据 根据不同类型的密码算法，经base64编码后的文本
     * @return 结果数据 根据不同类型的密码算法，产生的结果经base64编码后的文本
     * @throws SVSException 使用私钥加密数据，非对称算法加密
     */
    public String PriKeyEnc_KeyID(String keyLabel, String pwd, String data) throws SVSException {
        // Delegates to PriKeyDec_KeyID with pwd forwarded, so the same private-key operation and
        // checks apply.
        return PriKeyDec_KeyID(keyLabel, pwd, data);
    }
    
    /**
     * 使用私钥解密数据
     *
     * @param keyLabel 密钥标签 密钥容器名
     * @param pwd 私钥解密码
     * @param data 需要解密的密文 b64编码的密文
     * @return 解密后的明文 b64编码的明文
     * @throws SVSException 使用私钥解密数据 解密成功返回解密后的明文(Base64格式的字符串)。
     */
    public String PriKeyDec_KeyID(String keyLabel, String pwd, String data) throws SVSException {
        // 参数检查
        if (keyLabel == null || keyLabel.length() == 0) {
            logger.warning("密钥的容器名不可为空");
            throw new SVSException("密钥的容器名不可为空", SwError.SWR_INVALID_PARAMETERS);
        }
        if (data == null || data.length() == 0) {
            logger.warning("密文不可为空");
            throw new SVSException("密文不可为空", SwError.SWR_INVALID_PARAMETERS);
        }
        
        // 参数转换
        byte[] keyLabelByte = null;
        byte[] dataByte = null;
        try {
            // Both conversions share one try, so a failure in either one is reported as a Base64
            // decoding error.
            keyLabelByte = ByteUtil.getBytesByCharset(keyLabel);
            dataByte = Base64.decode(data);
        } catch (Exception e) {
            logger.severe("数据做Base64解码失败");
            throw new SVSException("数据做Base64解码失败", SwError.SWR_INVALID_PARAMETERS);
        }
        // 判断密钥
        int asymmAlg = getAsymmAlg(keyLabel);
        // getAsymmAlg returns only SGD_RSA, SGD_SM2 or 0. After this check the else branch below
        // therefore handles RSA.
        if (asymmAlg == 0) {
            logger.severe("通过密钥标签获取密钥算法失败");
            logger.warning("密钥不存在");
            throw new SVSException("密钥不存在", SwError.SDR_KEYNOTEXIST);
        }
        String plainText = null;
        try {
            byte[] plainTextByte = null;
            // SM2 keys are used with SGD_SM2_1 as key usage and RSA keys with SGD_RSA_SIGN, which
            // matches the sign-key stores that getAsymmAlg searched.
            if (asymmAlg == GlobalData.SGD_SM2) {
                int keyUsage = GlobalData.SGD_SM2_1;
                plainTextByte = sm2DecryptData(keyLabelByte, keyUsage, dataByte);
            } else {
                int keyUsage = GlobalData.SGD_RSA_SIGN;
                plainTextByte = rsaDecryptData(keyLabelByte, keyUsage, dataByte);
            }
            plainText = ByteUtil.getStringByCharset(Base64.encode(plainTextByte));
        } catch (SVSException sx) {
            logger.severe("私钥运算失败");
            // The rethrow keeps the inner errno but replaces the inner message with a generic one.
            throw new SVSException("私钥运算失败", sx.getErrno());
        }
        return plainText;
    }
    
    /**
     * 功能：使用对称密钥加密数据
     *
     * @param symmKey Base64编码的对称密钥
     * @param mode 对称算法运算模式，支持ECB_Mode、CBC_Mode
     * @param IV 初始向量 二进制的初始化向量经base64编码后得到的文本字符串
     * @param data 待加密的数据明文 二进制的待加密的数据明文经base64编码后得到的文本字符串
     * @return 加密后的密文 Base64 密文
     * @throws SVSException 参数错误或加密失败时抛出
     */
    public String encryptWithSessionKey(String symmKey, String mode, String IV, String data) throws SVSException {
        // 检查参数
        if (symmKey == null) {
            logger.warning("对称密钥不可为空");
            throw new SVSException("对称密钥不可为空", SwError.SWR_INVALID_PARAMETERS);
        }
        if (mode == null) {
            logger.warning("运算模式不可为空");
            throw new SVSException("运算模式不可为空", SwError.SWR_INVALID_PARAMETERS);
        }
        if (data == null) {
            logger.warning("数据明文不可为空");
            throw new SVSException("数据明文不可为空", SwError.SWR_INVALID_PARAMETERS);
        }
        /*
            Base64解码，做参数转换
         */
        byte[] symmKeyByte = null;
        byte[] IVByte = null;
        byte[] plain = null;
        try {
            // The IV is optional: null or empty leaves IVByte null, and that null is passed to
            // symmEncrypt. The key and data must both decode, or the method fails with
            // SWR_INVALID_PARAMETERS.
            symmKeyByte = Base64.decode(symmKey);
            if (IV != null && IV.length() != 0) {
                IVByte = Base64.decode(IV);
            }
            plain = Base64.decode(data);
        } catch (Exception e) {
            logger.severe("Base64解码失败");
            throw new SVSException("Base64解码失败", SwError.SWR_INVALID_PARAMETERS);
        }
        /*
            加密算法模式
         */
        int algID = 0;
        // Mode names are matched case-insensitively and both map to 3DES; for example "cbc_mode"
        // gives SGD_3DES_CBC. Any other name fails with SDR_ALGMODNOTSUPPORT.
        if (mode.equalsIgnoreCase("ECB_Mode")) {
            algID = GlobalData.SGD_3DES_ECB;
        } else if (mode.equalsIgnoreCase("CBC_Mode")) {
            algID = GlobalData.SGD_3DES_CBC;
        } else {
            logger.warning("不支持的算法模式");
            throw new SVSException("不支持的算法模式", SwError.SDR_ALGMODNOTSUPPORT);
        }
        
        // The whole plaintext goes through symmEncrypt in one call, and no padding is added by
        // this method, unlike the chunked file variant.
        byte[] cipherByte = symmEncrypt(symmKeyByte, algID, IVByte, plain);
        String cipher = null;
        try {
            cipher = ByteUtil.getStringByCharset(Base64.encode(cipherByte));
        } catch (Exception e) {
            logger.severe("Base64编码失败");
            throw new SVSException("Base64编码失败", SwError.SWR_INVALID_PARAMETERS);
        }
        return cipher;
    }
    
    /**
     * 功能：使用对称密钥解密数据
     *
     * @param symmKey Base64编码的对称密钥
     * @param mode 对称算法运算模式，支持ECB_Mode、CBC_Mode
     * @param IV 初始向量 Base64 初始向量
     * @param encData 待解密的数据密文 Base64 密文
     * @return 解密后的明文 Base64 明文
     * @throws SVSException 参数错误或解密失败时抛出
     */
    public String decryptWithSessionKey(String symmKey, String mode, String IV, String encData) throws SVSException {
        // 检查参数
        if (symmKey == null) {
            logger.warning("对称密钥不可为空");
            throw new SVSException("对称密钥不可为空", SwError.SWR_INVALID_PARAMETERS);
        }
        if (mode == null) {
            logger.warning("运算模式不可为空");
            throw new SVSException("运算模式不可为空", SwError.SWR_INVALID_PARAMETERS);
        }
        if (encData == null) {
            logger.warning("数据密文不可为空");
            throw new SVSException("数据密文不可为空", SwError.SWR_INVALID_PARAMETERS);
        }
        /*
            Base64解码，做参数转换
         */
        byte[] symmKeyByte = null;
        byte[] IVByte = null;
        byte[] cipherByte = null;
        try {
            // This mirrors the string encryptor, with the same optional IV and the same mode
            // mapping.
            symmKeyByte = Base64.decode(symmKey);
            if (IV != null && IV.length() != 0) {
                IVByte = Base64.decode(IV);
            }
            cipherByte = Base64.decode(encData);
        } catch (Exception e) {
            logger.severe("Base64解码失败");
            throw new SVSException("Base64解码失败", SwError.SWR_INVALID_PARAMETERS);
        }
        /*
            算法模式
         */
        int algID = 0;
        if (mode.equalsIgnoreCase("ECB_Mode")) {
            algID = GlobalData.SGD_3DES_ECB;
        } else if (mode.equalsIgnoreCase("CBC_Mode")) {
            algID = GlobalData.SGD_3DES_CBC;
        } else {
            logger.warning("不支持的算法模式");
            throw new SVSException("不支持的算法模式", SwError.SDR_ALGMODNOTSUPPORT);
        }
        // symmDecrypt replaces symmEncrypt here, and no padding is removed by this method; the
        // result is returned as Base64 text.
        byte[] plainByte = symmDecrypt(symmKeyByte, algID, IVByte, cipherByte);
        String plain = null;
        try {
            plain = ByteUtil.getStringByCharset(Base64.encode(plainByte));
        } catch (Exception e) {
            logger.severe("Base64编码失败");
            throw new SVSException("Base64编码失败", SwError.SWR_INVALID_PARAMETERS);
        }
        return plain;
    }
    
    /**
     * 功能：使用对称密钥分块加密文件
     *
     * @param symmKey Base64编码的对称密钥
     * @param mode 对称算法运算模式，支持ECB_Mode、CBC_Mode
     * @param IV 初始向量 二进制的初始化向量经base64编码后得到的文本字符串，为空时使用全0
     * @param inFileName 待加密的数据明文文件名，例如：/temp/ptx.dat
     * @param outFileName 加密后的密文文件名，例如：/temp/ctx.dat 路径不存在，自行创建
     * @return 加密成功返回200
     * @throws SVSException 将inFileName文件数据加密并输出到outFileName中。
     */
    public String encryptWithSessionKey(String symmKey, String mode, String IV, String inFileName, String outFileName) throws SVSException {
        // 检查参数
        if (symmKey == null) {
            logger.warning("对称密钥不可为空");
            throw new SVSException("对称密钥不可为空", SwError.SWR_INVALID_PARAMETERS);
        }
        if (mode == null) {
            logger.warning("运算模式不可为空");
            throw new SVSException("运算模式不可为空", SwError.SWR_INVALID_PARAMETERS);
        }
        if (inFileName == null) {
            logger.warning("数据明文文件名不可为空");
            throw new SVSException("数据明文文件名不可为空", SwError.SWR_INVALID_PARAMETERS);
        }
        if (outFileName == null) {
            logger.warning("数据密文文件名不可为空");
            throw new SVSException("数据密文文件名不可为空", SwError.SWR_INVALID_PARAMETERS);
        }
        /*
            Base64解码，做参数转换
         */
        byte[] symmKeyByte = null;
        byte[] IVByte = null;
        try {
            symmKeyByte = Base64.decode(symmKey);
            if (IV != null && IV.length() != 0) {
                IVByte = Base64.decode(IV);
            } else {//默认为全0
                // Without an IV, an all-zero 8-byte IV starts the chain. The same value must be
                // used by the file decryptor for the first chunk to decrypt.
                IVByte = new byte[8];
                Arrays.fill(IVByte, (byte) 0);
            }
        } catch (Exception e) {
            logger.severe("Base64解码失败");
            throw new SVSException("Base64解码失败", SwError.SWR_INVALID_PARAMETERS);
        }
        /*
            加密算法模式
         */
        int algID = 0;
        if (mode.equalsIgnoreCase("ECB_Mode")) {
            algID = GlobalData.SGD_3DES_ECB;
        } else if (mode.equalsIgnoreCase("CBC_Mode")) {
            algID = GlobalData.SGD_3DES_CBC;
        } else {
            logger.warning("不支持的算法模式");
            throw new SVSException("不支持的算法模式", SwError.SDR_ALGMODNOTSUPPORT);
        }
        
        // The input must exist before any output is created.
        File inFile = new File(inFileName);
        if (!inFile.exists()) {
            logger.warning("数据明文文件不存在");
            throw new SVSException("数据明文文件不存在", SwError.SDR_FILENOEXIST);
        }
        File outFile = null;// 目标文件
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        try {
            // Missing parent folders are created. createNewFile keeps an existing output file, and
            // FileOutputStream then truncates it when opened below.
            outFile = new File(outFileName);
            File fileParent = outFile.getParentFile(); // 得到父文件夹
            if (fileParent != null && !fileParent.exists()) {
                fileParent.mkdirs();// 创建父文件夹
            }
            outFile.createNewFile();// 创建文件
        } catch (Exception e) {
            logger.warning("创建数据密文文件失败");
            throw new SVSException("创建数据密文文件失败", SwError.SDR_FILENOEXIST);
        }
        try {
            bis = new BufferedInputStream(new FileInputStream(inFile), SVSCrypto.FILE_BLOCK_SIZE);// 8k块长度
            bos = new BufferedOutputStream(new FileOutputStream(outFile));
            // plainFileLen counts the bytes not yet read, so it reaches 0 exactly on the read that
            // returns the file's last bytes; that is how the final chunk is recognised. An empty
            // file never enters the loop and leaves an empty output.
            long plainFileLen = inFile.length();
            byte[] plainBlock = new byte[SVSCrypto.FILE_BLOCK_SIZE];
            int len = 0;
            while ((len = bis.read(plainBlock)) != -1) {
                // A short read gets its own array of exactly len bytes, so sdf_Encrypt never sees
                // leftover bytes from the previous chunk.
                if (len != SVSCrypto.FILE_BLOCK_SIZE) {
                    byte[] tmp = plainBlock;
                    plainBlock = new byte[len];
                    System.arraycopy(tmp, 0, plainBlock, 0, len);
                }
                plainFileLen -= len;
                if (plainFileLen == 0) {// 最后一块，手工填充到8字节整数倍
                    // The padding adds 8 - (len % 8) bytes, each holding that count. A 13-byte
                    // tail gets three 0x03 bytes to make 16, and a 16-byte tail gets eight 0x08
                    // bytes to make 24, so the last byte always gives the pad length. Because
                    // FILE_BLOCK_SIZE is a multiple of 8, every earlier chunk is already aligned.
                    int plainBlockLen = plainBlock.length;
                    byte[] tmp = plainBlock;
                    int moreLen = plainBlockLen % 8;
                    plainBlock = new byte[plainBlockLen + 8 - moreLen];
                    byte[] padding = new byte[8 - moreLen];
                    Arrays.fill(padding, (byte) (8 - moreLen));
                    System.arraycopy(tmp, 0, plainBlock, 0, plainBlockLen);
                    System.arraycopy(padding, 0, plainBlock, plainBlockLen, 8 - moreLen);
                }
                // Each chunk is encrypted in its own sdf_Encrypt call, using the IV carried over
                // from the previous chunk.
                byte[] cipherByte = sdf_Encrypt(symmKeyByte, algID, IVByte, plainBlock);
                bos.write(cipherByte);
                
                // Replacing IVByte links the separate calls into one chain. The chunked decryptor
                // rebuilds the same IV sequence from the ciphertext it reads, so both sides must
                // split the data at the same chunk boundaries.
                IVByte = new byte[8];
                System.arraycopy(cipherByte, cipherByte.length - 8, IVByte, 0, 8);// 以本块密文末8字节作为下一块的IV
            }
            bos.flush();
        } catch (SVSException e) {
            // An SVSException from sdf_Encrypt passes through unchanged. Other failures, such as
            // I/O errors, become SDR_UNKNOWERR.
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            logger.warning("文件对称加密失败：" + e.getMessage());
            throw new SVSException("文件对称加密失败：" + e.getMessage(), SwError.SDR_UNKNOWERR);
        } finally {
            // The streams are closed in finally even on failure. A partly written output file
            // stays on disk.
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return "200";
    }
    
    /**
     * 功能：将inFileName文件数据一次性读入后加密并输出到outFileName中
     *
     * @param symmKey Base64编码的对称密钥
     * @param mode 对称算法运算模式，支持ECB_Mode、CBC_Mode
     * @param IV 初始向量 二进制的初始化向量经base64编码后得到的文本字符串
     * @param inFileName 待加密的数据明文文件名，例如：/temp/ptx.dat
     * @param outFileName 加密后的密文文件名，例如：/temp/ctx.dat 路径不存在，自行创建
     * @return 加密成功返回200
     * @throws SVSException 将inFileName文件数据加密并输出到outFileName中。
     */
    public String encryptWithSessionKey_SmallFile(String symmKey, String mode, String IV, String inFileName, String outFileName)
            throws SVSException {
        // 检查参数
        if (symmKey == null) {
            // Argument and decoding failures in this method throw SVSException without an error
            // code.
            logger.warning("对称密钥不可为空");
            throw new SVSException("对称密钥不可为空");
        }
        if (mode == null) {
            logger.warning("运算模式不可为空");
            throw new SVSException("运算模式不可为空");
        }
        if (inFileName == null) {
            logger.warning("数据明文文件名不可为空");
            throw new SVSException("数据明文文件名不可为空");
        }
        if (outFileName == null) {
            logger.warning("数据密文文件名不可为空");
            throw new SVSException("数据密文文件名不可为空");
        }
        /*
            Base64解码，做参数转换
         */
        byte[] symmKeyByte = null;
        byte[] IVByte = null;
        try {
            symmKeyByte = Base64.decode(symmKey);
            if (IV != null && IV.length() != 0) {
                IVByte = Base64.decode(IV);
            }
        } catch (Exception e) {
            logger.severe("Base64解码失败");
            throw new SVSException("Base64解码失败");
        }
        /*
            加密算法模式
         */
        int algID = 0;
        if (mode.equalsIgnoreCase("ECB_Mode")) {
            algID = GlobalData.SGD_3DES_ECB;
        } else if (mode.equalsIgnoreCase("CBC_Mode")) {
            algID = GlobalData.SGD_3DES_CBC;
        } else {
            logger.warning("错误的运算模式");
            throw new SVSException("错误的运算模式");
        }
        
        // readFile loads the whole input into memory, and writeFile replaces the output in a
        // single write. IV and padding handling are left entirely to symmEncrypt, and a missing IV
        // stays null.
        byte[] plain = readFile(inFileName);
        byte[] cipher = symmEncrypt(symmKeyByte, algID, IVByte, plain);
        writeFile(outFileName, cipher);
        return "200";
    }
    
    /**
     * 功能：使用对称密钥分块解密文件
     *
     * @param symmKey Base64编码的对称密钥
     * @param mode 对称算法运算模式，支持ECB_Mode、CBC_Mode
     * @param IV 初始向量 Base64 初始向量，为空时使用全0
     * @param inFileName 待解密的数据密文文件名，例如：/temp/ctx.dat
     * @param outFileName 解密的后明文输出的文件名，例如：/temp/ptx.dat 路径不存在，自行创建
     * @return 解密成功返回200
     * @throws SVSException 将inFileName文件数据解密密文后并输出到outFileName中。
     */
    public String decryptWithSessionKey(String symmKey, String mode, String IV, String inFileName, String outFileName) throws SVSException {
        // 检查参数
        if (symmKey == null) {
            logger.warning("对称密钥不可为空");
            throw new SVSException("对称密钥不可为空", SwError.SWR_INVALID_PARAMETERS);
        }
        if (mode == null) {
            logger.warning("运算模式不可为空");
            throw new SVSException("运算模式不可为空", SwError.SWR_INVALID_PARAMETERS);
        }
        if (inFileName == null) {
            logger.warning("数据密文文件名不可为空");
            throw new SVSException("数据密文文件名不可为空", SwError.SWR_INVALID_PARAMETERS);
        }
        if (outFileName == null) {
            logger.warning("数据明文文件名不可为空");
            throw new SVSException("数据明文文件名不可为空", SwError.SWR_INVALID_PARAMETERS);
        }
        /*
            Base64解码，做参数转换
         */
        byte[] symmKeyByte = null;
        byte[] IVByte = null;
        try {
            symmKeyByte = Base64.decode(symmKey);
            if (IV != null && IV.length() != 0) {
                IVByte = Base64.decode(IV);
            } else {// 默认为全0
                // This is the same all-zero 8-byte default that the chunked encryptor uses for its
                // first chunk.
                IVByte = new byte[8];
                Arrays.fill(IVByte, (byte) 0);
            }
        } catch (Exception e) {
            logger.severe("Base64解码失败");
            throw new SVSException("Base64解码失败", SwError.SWR_INVALID_PARAMETERS);
        }
        /*
            算法模式
         */
        int algID = 0;
        if (mode.equalsIgnoreCase("ECB_Mode")) {
            algID = GlobalData.SGD_3DES_ECB;
        } else if (mode.equalsIgnoreCase("CBC_Mode")) {
            algID = GlobalData.SGD_3DES_CBC;
        } else {
            logger.warning("不支持的算法模式");
            throw new SVSException("不支持的算法模式", SwError.SDR_ALGMODNOTSUPPORT);
        }
        
        File inFile = new File(inFileName);
        if (!inFile.exists()) {
            logger.warning("数据密文文件不存在");
            throw new SVSException("数据密文文件不存在", SwError.SDR_FILENOEXIST);
        }
        File outFile = null;// 目标文件
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        try {
            outFile = new File(outFileName);
            File fileParent = outFile.getParentFile(); // 得到父文件夹
            if (fileParent != null && !fileParent.exists()) {
                fileParent.mkdirs();// 创建父文件夹
            }
            outFile.createNewFile();// 创建文件
        } catch (Exception e) {
            logger.warning("创建数据明文文件失败");
            throw new SVSException("创建数据明文文件失败", SwError.SDR_FILENOEXIST);
        }
        try {
            bis = new BufferedInputStream(new FileInputStream(inFile), SVSCrypto.FILE_BLOCK_SIZE);// 8k块长度
            bos = new BufferedOutputStream(new FileOutputStream(outFile));
            // FileLen counts the bytes not yet read; it drops to 0 on the read that returns the
            // last ciphertext chunk.
            long FileLen = inFile.length();
            byte[] fileBlock = new byte[SVSCrypto.FILE_BLOCK_SIZE];
            int len = 0;
            while ((len = bis.read(fileBlock)) != -1) {
                // A short read is copied into an exact-length array, so no stale bytes from the
                // previous chunk are decrypted.
                if (len != SVSCrypto.FILE_BLOCK_SIZE) {
                    byte[] tmp = fileBlock;
                    fileBlock = new byte[len];
                    System.arraycopy(tmp, 0, fileBlock, 0, len);
                }
                
                // Each ciphertext chunk is decrypted with the IV taken from the previous chunk's
                // ciphertext, or with the starting IV for the first chunk.
                byte[] plainByte = sdf_Decrypt(symmKeyByte, algID, IVByte, fileBlock);
                FileLen -= len;
                if (FileLen == 0) {// 最后一块，去除填充
                    // The final chunk's last byte gives the pad length written by the encryptor.
                    // For example a trailing 0x03 drops 3 bytes, so a 16-byte block yields 13
                    // bytes of plaintext.
                    byte[] tmp = plainByte;
                    int plainPaddingLen = tmp.length;
                    byte paddingLen = tmp[plainPaddingLen - 1];
                    int plainLen = plainPaddingLen - paddingLen;
                    plainByte = new byte[plainLen];
                    System.arraycopy(tmp, 0, plainByte, 0, plainLen);
                }
                bos.write(plainByte);
                
                IVByte = new byte[8];// 以本块密文末8字节作为下一块的IV
                // The copy goes into a fresh array before the next read reuses fileBlock, so the
                // next IV is not overwritten by incoming data.
                System.arraycopy(fileBlock, fileBlock.length - 8, IVByte, 0, 8);
            }
            bos.flush();
        } catch (SVSException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            logger.severe("文件对称解密失败：" + e.getMessage());
            throw new SVSException("文件对称解密失败：" + e.getMessage(), SwError.SDR_UNKNOWERR);
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return "200";
    }
    
    /**
     * 功能：将inFileName文件数据一次性读入后解密并输出到outFileName中
     *
     * @param symmKey Base64编码的对称密钥
     * @param mode 对称算法运算模式，支持ECB_Mode、CBC_Mode
     * @param IV 初始向量 Base64 初始向量
     * @param inFileName 待解密的数据密文文件名，例如：/temp/ctx.dat
     * @param outFileName 解密的后明文输出的文件名，例如：/temp/ptx.dat 路径不存在，自行创建
     * @return 解密成功返回200
     * @throws SVSException 将inFileName文件数据解密后并输出到outFileName中
     */
    public String decryptWithSessionKey_SmallFile(String symmKey, String mode, String IV, String inFileName, String outFileName)
            throws SVSException {
        // 检查参数
        if (symmKey == null) {
            logger.warning("对称密钥不可为空");
            throw new SVSException("对称密钥不可为空");
        }
        if (mode == null) {
            logger.warning("运算模式不可为空");
            throw new SVSException("运算模式不可为空");
        }
        if (inFileName == null) {
            logger.warning("数据密文文件名不可为空");
            throw new SVSException("数据密文文件名不可为空");
        }
        if (outFileName == null) {
            logger.warning("数据明文文件名不可为空");
            throw new SVSException("数据明文文件名不可为空");
        }
        /*
            Base64解码，做参数转换
         */
        byte[] symmKeyByte = null;
        byte[] IVByte = null;
        try {
            symmKeyByte = Base64.decode(symmKey);
            if (IV != null && IV.length() != 0) {
                IVByte = Base64.decode(IV);
            }
        } catch (Exception e) {
            logger.severe("Base64解码失败");
            throw new SVSException("Base64解码失败");
        }
        /*
            算法模式
         */
        int algID = 0;
        if (mode.equalsIgnoreCase("ECB_Mode")) {
            algID = GlobalData.SGD_3DES_ECB;
        } else if (mode.equalsIgnoreCase("CBC_Mode")) {
            algID = GlobalData.SGD_3DES_CBC;
        } else {
            logger.warning("错误的运算模式");
            throw new SVSException("错误的运算模式");
        }
        
        // The whole file is decrypted in one symmDecrypt call. No padding is stripped by this
        // method, so whatever symmDecrypt returns is written out.
        byte[] cipher = readFile(inFileName);
        byte[] plain = symmDecrypt(symmKeyByte, algID, IVByte, cipher);
        writeFile(outFileName, plain);
        return "200";
    }
    
    /**
     * 验证摘要签名：SM2、RSA
     *
     * @param hashAlgorithmID 摘要算法ID
     * @param hashValue 摘要值
     * @param publicKey 签名者的公钥
     * @param signedData 加密后的摘要值（签名值）
     * @param asymmAlgorithm 非对称算法
     */
    private boolean verifyP1Signature(int hashAlgorithmID, byte[] hashValue, byte[] publicKey, byte[] signedData, int asymmAlgorithm)
            throws SVSException {
        // RSA goes to rsaVerifyHashValue with the hash ID. SGD_SM2_1 goes to sm2VerifyHashValue
        // with signature type 1, and hashAlgorithmID is not passed. A false result is returned,
        // not thrown, and CryptoException is wrapped without an errno.
        boolean result = false;// 默认为无效
        try {
            if (asymmAlgorithm == GlobalData.SGD_RSA) {
                result = SVSCmd.rsaVerifyHashValue(hashAlgorithmID, hashValue, publicKey, signedData);
            } else if (asymmAlgorithm == GlobalData.SGD_SM2_1) {
                int signatureType = 1;
                result = SVSCmd.sm2VerifyHashValue(signatureType, hashValue, publicKey, signedData);
            } else {
                logger.severe("不支持的算法 ");
                throw new SVSException("不支持的算法 ", SwError.SDR_ALGNOTSUPPORT);
            }
            return result;
        } catch (CryptoException ex) {
            logger.severe("摘要验证签名运算失败: " + ex.getMessage());
            throw new SVSException("摘要验证签名运算失败: " + ex.getMessage(), ex);
        }
    }
    
    /**
     * 支持的证书格式：der\pem
     *
     * @param data 证书内容
     * @return 剥离pem后的证书内容
     */
    private static byte[] getRealCertDer(byte[] data) throws SVSException {
        String header = SVSCmd.BEGIN_CERT;
        String footer = SVSCmd.END_CERT;
        byte[] der = null;
        // A leading 0x30 byte is taken as a DER SEQUENCE and returned untouched. Anything else is
        // read as text, stripped of the PEM header and footer, and Base64-decoded. Reading data[0]
        // requires a non-empty array.
        if (data[0] == 0x30) {//DER编码的SEQUENCE标记
            der = data;
        } else {//按PEM处理
            String content = ByteUtil.getStringByCharset(data);
            content = clipBase64(content, header, footer);
            try {
                der = Base64.decode(content);
            } catch (Exception e) {
                throw new SVSException("解码base64失败", SwError.SWR_INVALID_PARAMETERS);
            }
        }
        return der;
    }
    
    /**
     * 剥离P7签名或证书的PEM格式
     *
     * @param content 待剥离的字符串
     * @param header 头部
     * @param footer 尾部
     * @return String
     */
    private static String clipBase64(String content, String header, String footer) throws SVSException {
        // 找出头部
        boolean hasPemTag = false;
        // The header counts only at the very start of the string. Without it the content is
        // returned unchanged, even if a footer is present.
        if (content.startsWith(header)) {
            content = content.substring(header.length(), content.length());
            hasPemTag = true;
        }
        // 仅在存在头部时剥离尾部
        if (hasPemTag) {
            int headerLen = header.length();
            byte[] data = ByteUtil.getBytesByCharset(content);
            int contentLen = data.length;
            int posEnd = 0;
            // The scan runs backwards for the last '-' (0x2d), taken as the final character of the
            // footer. With body "ABCD" and a footer of length F, the last '-' is at index 3 + F,
            // and the cut keeps "ABCD". A newline after the footer does not change this. Positions
            // at or below header.length are not searched, so a body that short ends in the
            // exception below.
            for (int i = contentLen - 1; i > headerLen; i--) {
                if (data[i] == 0x2d) {//从后向前查找最后一个'-'
                    posEnd = i;
                    break;
                }
            }
            if (posEnd > 0) {
                content = content.substring(0, posEnd + 1 - footer.length());
            } else {
                throw new SVSException("非法的pem文件尾", SwError.SWR_INVALID_PARAMETERS);
            }
        }
        return content;
    }
    
    /**
     * 获取摘要算法ID和秘钥算法
     */
    private static int[] getSignAlg(String algo) throws SVSException {
        // "SM3" and "ECDSA-SM2-WITH-SM3" both map to {SGD_SM2_1, SGD_SM3}, and the other five
        // names select RSA with the matching hash. Names are matched case-insensitively, and every
        // caller checks algo for null first.
        int asymmAlgorithm = 0;
        int hashAlgorithmID = 0;
        if (algo.equalsIgnoreCase("MD5")) {
            asymmAlgorithm = GlobalData.SGD_RSA;
            hashAlgorithmID = GlobalData.SGD_MD5;
        } else if (algo.equalsIgnoreCase("SHA1")) {
            asymmAlgorithm = GlobalData.SGD_RSA;
            hashAlgorithmID = GlobalData.SGD_SHA1;
        } else if (algo.equalsIgnoreCase("SHA256")) {
            asymmAlgorithm = GlobalData.SGD_RSA;
            hashAlgorithmID = GlobalData.SGD_SHA256;
        } else if (algo.equalsIgnoreCase("SHA384")) {
            asymmAlgorithm = GlobalData.SGD_RSA;
            hashAlgorithmID = GlobalData.SGD_SHA384;
        } else if (algo.equalsIgnoreCase("SHA512")) {
            asymmAlgorithm = GlobalData.SGD_RSA;
            hashAlgorithmID = GlobalData.SGD_SHA512;
        } else if (algo.equalsIgnoreCase("SM3")) {
            asymmAlgorithm = GlobalData.SGD_SM2_1;
            hashAlgorithmID = GlobalData.SGD_SM3;
        } else if (algo.equalsIgnoreCase("ECDSA-SM2-WITH-SM3")) {
            asymmAlgorithm = GlobalData.SGD_SM2_1;
            hashAlgorithmID = GlobalData.SGD_SM3;
        } else {
            logger.severe("不支持的算法 ");
            throw new SVSException("不支持的算法 ", SwError.SDR_ALGNOTSUPPORT);
        }
        // Index 0 holds the asymmetric algorithm and index 1 the hash ID, which is the order every
        // caller unpacks.
        int[] signAlg = new int[2];
        signAlg[0] = asymmAlgorithm;
        signAlg[1] = hashAlgorithmID;
        return signAlg;
    }
    
    /**
     * 读取文件
     *
     * @param fileName 文件名
     * @return 文件内容
     * @throws SVSException 文件名为空、文件不存在或读取失败时抛出
     */
    public static byte[] readFile(String fileName) throws SVSException {
        // The file is read in 1 KB pieces into a memory buffer, so the whole file must fit in
        // memory; an empty file gives an empty array. An IOException is replaced by a message-only
        // SVSException.
        if (fileName == null || fileName.length() == 0) {
            throw new SVSException("文件名不能为空");
        }
        File file = new File(fileName);
        if (!file.exists()) {
            throw new SVSException("文件不存在");
        }
        
        byte[] data = null;
        BufferedInputStream bis = null;
        ByteArrayOutputStream baos = null;
        try {
            bis = new BufferedInputStream(new FileInputStream(file));
            baos = new ByteArrayOutputStream();
            byte[] tmp = new byte[1024];
            int len = 0;
            while ((len = bis.read(tmp)) != -1) {
                baos.write(tmp, 0, len);
            }
            data = baos.toByteArray();
        } catch (IOException e) {
            throw new SVSException("读文件异常");
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return data;
    }
    
    /**
     * Creates missing parent folders and the file, then writes data in one go, truncating any
     * existing content. data is checked only after createNewFile, so a null array leaves behind a
     * newly created empty file before the exception.
     */
    public static void writeFile(String fileName, byte[] data) throws SVSException {
        if (fileName == null || fileName.length() == 0) {
            throw new SVSException("文件名不能为空");
        }
        File file = null;
        try {
            file = new File(fileName);
            File fileParent = file.getParentFile(); // 得到父文件夹
            if (fileParent != null && !fileParent.exists()) {
                fileParent.mkdirs();// 创建父文件夹
            }
            file.createNewFile();// 创建文件
        } catch (Exception e) {
            throw new SVSException("创建文件失败");
        }
        
        if (data == null) {
            throw new SVSException("数据不能为空");
        }
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        try {
            fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);
            bos.write(data);
            bos.flush();
        } catch (IOException e) {
            throw new SVSException("写文件异常");
        } finally {
            // The FileOutputStream is closed before the BufferedOutputStream. The data was already
            // flushed above, so no buffered bytes remain to be lost.
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
}
