/*
 * Exposes a signing-and-verification API for web applications on top of an SVSCrypto engine that
 * SVSFactory builds from a config path. Each instance holds one APPConfig, which supplies the key
 * label and the packed signing algorithm that almost every operation reads. The constructor fills
 * that config from the profile's Application section, and SOF_setWebAppName can later swap it for
 * one parsed per web app and cached in a static table shared by every instance. Signing methods
 * Base64-encode device output on the way out. Verification and certificate methods Base64-decode
 * their input on the way in and pick the RSA or SM2 device call from the asymmetric part of the
 * configured algorithm.
 */
package com.quatetix.web.sof;

import com.quatetix.device2.bean.GlobalData;
import com.quatetix.device2.bean.config.Profile;
import com.quatetix.svs.SVSCrypto;
import com.quatetix.svs.SVSException;
import com.quatetix.customer.jsgx.SVSFactory;
import com.quatetix.svs.util.ConfigPath;
import com.quatetix.swsvs.util.ByteUtil;
import com.quatetix.swsvs.util.encoders.Base64;
import com.quatetix.web.sof.bean.APPConfig;
import com.quatetix.web.sof.exception.SOFException;
import com.quatetix.web.sof.exception.impl.SOR_AppNotfoundException;
import com.quatetix.web.sof.exception.impl.SOR_CertEncodeException;
import com.quatetix.web.sof.exception.impl.SOR_InitException;
import com.quatetix.web.sof.exception.impl.SOR_MessageEncodeException;
import com.quatetix.web.sof.exception.impl.SOR_SignDataException;
import com.quatetix.web.sof.exception.impl.SOR_VerifySignDataException;
import com.quatetix.web.sof.exception.impl.SOR_XmlEncodeException;
import com.quatetix.web.sof.util.ConfigParser;

import java.io.IOException;
import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

public class SOFSVS {

    private static final Logger logger = GlobalData.log;

    // 证书属性
    public static final int SGD_CERT_VERSION = 0x00000001; // 证书版本
    public static final int SGD_CERT_SERIAL = 0x00000002; // 证书序列号
    public static final int SGD_CERT_ISSUER = 0x00000005; // 证书颁发者信息
    public static final int SGD_CERT_VALID_TIME = 0x00000006; // 证书有效期
    public static final int SGD_CERT_SUBJECT = 0x00000007; // 证书主题信息
    /**
     * For this type SOF_getCertInfo Base64-encodes the returned bytes instead of decoding them as
     * text, because the DER key is binary.
     */
    public static final int SGD_CERT_DER_PUBLIC_KEY = 0x00000008; // 证书公钥信息
    public static final int SGD_CERT_DER_EXTENSIONS = 0x00000009; // 证书扩展项信息

    public static final int SGD_EXT_AUTHORITYKEYIDENTIFIER_INFO = 0x00000011; // 颁发者密钥标识符
    public static final int SGD_EXT_SUBJECTKEYIDENTIFIER_INFO = 0x00000012;// 使用者密钥标识符
    public static final int SGD_EXT_KEYUSAGE_INFO = 0x00000013; // 密钥用法
    public static final int SGD_EXT_PRIVATEKEYUSAGEPERIOD_INFO = 0x00000014; // 私钥有效期
    public static final int SGD_EXT_CERTIFICATEPOLICIES_INFO = 0x00000015; // 证书策略
    public static final int SGD_EXT_POLICYMAPPINGS_INFO = 0x00000016; // 策略映射
    public static final int SGD_EXT_BASICCONSTRAINTS_INFO = 0x00000017; // 基本约束
    public static final int SGD_EXT_POLICYCONSTRAINTS_INFO = 0x00000018; // 策略约束
    public static final int SGD_EXT_EXTKEYUSAGE_INFO = 0x00000019; // 扩展密钥用法
    public static final int SGD_EXT_CRLDISTRIBUTIONPOINTS_INFO = 0x0000001a;// CRL分发点
    public static final int SGD_EXT_NETSCAPE_CERT_TYPE_INFO = 0x0000001b; // netscape
                                                                           // 属性
    public static final int SGD_EXT_SELFDEFINED_EXTENSION_INFO = 0x0000001c; // 自定义项

    public static final int SGD_CERT_ISSUER_CN = 0x00000021; // 证书颁发者信息CN
    public static final int SGD_CERT_ISSUER_O = 0x00000022; // 证书颁发者信息O
    public static final int SGD_CERT_ISSUER_OU = 0x00000023; // 证书颁发者信息OU

    public static final int SGD_CERT_SUBJECT_CN = 0x00000031; // 证书持有者信息CN
    public static final int SGD_CERT_SUBJECT_O = 0x00000032; // 证书持有者信息O
    public static final int SGD_CERT_SUBJECT_OU = 0x00000033; // 证书持有者信息OU
    public static final int SGD_CERT_SUBJECT_EMAIL = 0x00000034; // 证书持有者信息EMAIL

    public static final String OID_UNIQUE = "1.2.156.1.8888.148";
    public static final String OID_COMMON = "1.2.156.1.8888.167";

    /**
     * Built once in the constructor and used by every operation, so an instance without a working
     * engine cannot be created.
     */
    private SVSCrypto crypto;

    // 已配置的web应用名称

    // 内存中对象中取
    private static final Hashtable<String, APPConfig> APP_SVS_MAP = new Hashtable<String, APPConfig>();

    /**
     * Current application settings for this instance. It may be the same object that sits in
     * APP_SVS_MAP, so the setter methods can change settings seen by other instances using that
     * app name.
     */
    private APPConfig appConfig;

    /**
     * The factory receives configPath before any null substitution, so null is passed through to
     * SVSFactory as is. Only the profile read below uses the path resolved by ConfigPath.
     */
    public SOFSVS(String configPath) throws SOR_InitException {
        try {
            crypto = SVSFactory.getInstance(configPath);
        } catch (SVSException e1) {
            logger.log(Level.SEVERE, e1.getMessage(), e1);
            throw new SOR_InitException(e1.getMessage(), e1);
        }

        // 初始化APPConfig
        appConfig = new APPConfig();
        if (configPath == null) {
            // Resolves a concrete file for Profile, which is read with an explicit path.
            configPath = ConfigPath.findCoinfigFilePath();
        }
        String section = "Application";
        String appName = Profile.getValue(configPath, section, "appName").trim();
        if (appName != null) {
            String signAlgStr = Profile.getValue(configPath, section, "signAlg").trim();
            String encAlgStr = Profile.getValue(configPath, section, "encAlg").trim();
            appConfig.setAppName(appName);
            // The key label used for device lookups is the application name itself.
            appConfig.setKeyLable(appName);
            // Algorithm values are read as hexadecimal text, so a profile entry of 10204 becomes
            // 0x10204 (66052), not decimal 10204. Text that is not hex throws
            // NumberFormatException out of the constructor, which is not wrapped as
            // SOR_InitException.
            appConfig.setSignKeyType(Integer.parseInt(signAlgStr, 16));
            appConfig.setEncKeyType(Integer.parseInt(encAlgStr, 16));
        }
    }

    public SOFSVS() throws SOR_InitException {
        this(null);
    }

    /*------------------------------------------- web应用规定的接口 ---------------------------------------------*/
    /**
     * web运行之初设置当前Web应用名，用于后续加密操作时缺省签名、解密<br>
     *
     * @param webAppName
     * @return true表示设置成功
     * @throws SOFException
     */
    public boolean SOF_setWebAppName(String webAppName) throws SOFException {
        boolean result = false;
        // APP_SVS_MAP is a Hashtable, so a null webAppName throws NullPointerException here before
        // any parsing.
        APPConfig config = APP_SVS_MAP.get(webAppName);
        if (config == null) {

            try {
                // Only a cache miss parses the configuration. Later calls with the same name reuse
                // the cached object, and a parse failure leaves appConfig and the cache unchanged.
                config = new ConfigParser(webAppName).getAppConfig();
                appConfig = config;
                // 将web应用对应的配置加入缓存
                APP_SVS_MAP.put(webAppName, config);
                result = true;
            } catch (ParserConfigurationException e) {
                logger.log(Level.SEVERE, e.getMessage(), e);
                throw new SOR_XmlEncodeException(e.getMessage(), e);
            } catch (SAXException e) {
                logger.log(Level.SEVERE, e.getMessage(), e);
                throw new SOR_XmlEncodeException(e.getMessage(), e);
            } catch (IOException e) {
                logger.log(Level.SEVERE, e.getMessage(), e);
                throw new SOR_InitException(e.getMessage(), e);
            }
        } else {
            appConfig = config;
            result = true;
        }
        return result;
    }

    /**
     * 设置根证书吊销列表
     *
     * @param ctlAltName
     *            证书吊销列表中的名字
     * @param ctlContent
     *            用base64编码的证书吊销列表
     * @return
     * @throws SOFException
     */
    public boolean SOF_setCertTrustList(String ctlAltName, String ctlContent)
            throws SOFException {
        return false;
    }

    /**
     * 获取根证书吊销列表名字集合
     *
     * @return
     * @throws SOFException
     */
    public String SOF_getCertTrustListAltNames() throws SOFException {
        return null;
    }

    /**
     * 获取根证书吊销列表的内容，根据根证书吊销列表名字,获取Base64编码的证书吊销列表
     *
     * @param ctlAltName
     *            证书吊销列表中的名字
     * @return
     * @throws SOFException
     */
    public String SOF_getCertTrustList(String ctlAltName) throws SOFException {
        return null;
    }

    /**
     * 根据根证书吊销列表名字删除证书吊销列表
     *
     * @param ctlAltName
     * @return
     * @throws SOFException
     */
    public boolean SOF_delCertTrustList(String ctlAltName) throws SOFException {
        return false;
    }

    /**
     * 返回使用默认配置的加密组件实例（appName未使用）<br>
     *
     * @return SOFSVS 该类的实例
     * @throws SOFException
     */
    public static SOFSVS SOF_getInstance(String appName) throws SOFException {
        // appName is ignored. Each call builds a fresh instance from the default configuration,
        // and any init failure is reported as SOR_AppNotfoundException without the original cause
        // attached.
        SOFSVS sofsvs = null;
        try {
            sofsvs = new SOFSVS();
        } catch (SOR_InitException e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
            throw new SOR_AppNotfoundException("没有找的该应用");
        }
        return sofsvs;
    }

    /**
     * 设置默认签名方式<br>
     *
     * @param signMethod
     *            签名算法标识
     */
    public void SOF_setSignMethod(long signMethod) {
        // The long is narrowed to int, keeping only the low 32 bits. For example, 0x100000201L is
        // stored as 0x201. The value should pack an asymmetric part and a digest byte as
        // getAsymmAndDigestAlg expects.
        appConfig.setSignKeyType((int) signMethod);
    }

    /**
     * 得到缺省签名算法
     *
     * @return
     */
    public long SOF_getSignMethod() {
        return appConfig.getSignKeyType();
    }

    /**
     * 设置加密算法
     *
     * @param encryptMethod
     */
    public void SOF_setEncryptMethod(long encryptMethod) {
        // Narrowed to int like the sign method. The encryption type is stored and returned but is
        // not read by any other method here.
        appConfig.setEncKeyType((int) encryptMethod);
    }

    /**
     * 得到加密方式
     *
     * @return
     */
    public long SOF_getEncryptMethod() {
        return appConfig.getEncKeyType();
    }

    /**
     *
     *获取应用中缺省签名算法对应的签名证书（Base64编码）
     *
     * @return(Base64编码的证书)
     * @throws SOFException
     */
    public String SOF_getServerCertificate() throws SOFException {
        // The digest byte is not used here, but the call still rejects an SM2 setting with a
        // non-SM3 digest before any device access.
        int[] alg = getAsymmAndDigestAlg(appConfig.getSignKeyType());
        int keyType = 0;
        // SGD_RSA为RSA算法，否则为SM2
        if (alg[0] == GlobalData.SGD_RSA) {
            keyType = GlobalData.KEY_TYPE_RSA_SIGN;
        } else {
            keyType = GlobalData.KEY_TYPE_SM2_SIGN;
        }
        byte[] cert = null;
        try {
            // Device failures are wrapped without logging, while encoding failures below are
            // logged first.
            cert = crypto.getCert(keyType, appConfig.getKeyLable());
        } catch (SVSException e) {
            throw new SOR_CertEncodeException(e.getMessage(), e);
        }
        try {
            return ByteUtil.getStringByCharset(Base64.encode(cert));
        } catch (SVSException e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
            throw new SOR_CertEncodeException(e.getMessage(), e);
        }
    }

    /**
     * 获取应用中指定证书用法的证书（Base64编码）
     *
     * @param certUsage
     *            证书用法 1证书签名证书 2证书加密证书
     * @return(Base64编码的证书)
     * @throws SOFException
     */
    public String SOF_getServerCertificateByUsage(short certUsage)
            throws SOFException {
        // The family (RSA or SM2) comes from the configured signing algorithm even when the
        // encryption certificate is requested.
        int[] alg = getAsymmAndDigestAlg(appConfig.getSignKeyType());
        int keyType = 0;
        if (alg[0] == GlobalData.SGD_RSA) {
            // Only usage 1 selects the signing certificate. Every other value, including 0 or 3,
            // selects the encryption certificate of the same algorithm family.
            if (certUsage == 0x1) {
                keyType = GlobalData.KEY_TYPE_RSA_SIGN;
            } else {
                keyType = GlobalData.KEY_TYPE_RSA_ENC;
            }
        } else {
            if (certUsage == 0x1) {
                keyType = GlobalData.KEY_TYPE_SM2_SIGN;
            } else {
                keyType = GlobalData.KEY_TYPE_SM2_ENC;
            }
        }
        byte[] cert = null;
        try {
            cert = crypto.getCert(keyType, appConfig.getKeyLable());
        } catch (SVSException e) {
            throw new SOR_CertEncodeException(e.getMessage(), e);
        }
        try {
            return ByteUtil.getStringByCharset(Base64.encode(cert));
        } catch (SVSException e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
            throw new SOR_CertEncodeException(e.getMessage(), e);
        }
    }

    /**
     * 生成随机数
     *
     * @param randLen
     *            随机数长度
     * @return (Base64编码的随机数)
     * @throws SOFException
     */
    public String SOF_genRandom(int randLen) throws SOFException {
        String rand = null;
        try {
            // randLen is passed straight to the device, which decides how invalid lengths are
            // handled. A length of n yields 4*ceil(n/3) Base64 characters, so 16 bytes give 24
            // characters.
            byte[] randByte = crypto.saf_GenRandom(randLen);
            // The encoded bytes are turned into a String with the platform default charset, unlike
            // the ByteUtil charset used by the other methods.
            rand = new String(Base64.encode(randByte));
            return rand;
        } catch (SVSException e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
            throw new SOFException(e.getMessage(), e);
        }
    }

    /**
     * 获取证书中的信息
     *
     * @param base64EncodeCert
     *            证书
     * @param type
     *            证书信息类型
     * @return
     * @throws SOFException
     */
    public String SOF_getCertInfo(String base64EncodeCert, int type)
            throws SOFException {
        logger.log(Level.SEVERE, "SOF_getCertInfo() : base64EncodeCert="
                + base64EncodeCert + " ; type=" + type);
        String value = null;
        byte[] certContent = null;
        if (base64EncodeCert == null)
            throw new NullPointerException();
        try {
            // Any decoding problem, including a runtime one, is rethrown as
            // SOR_CertEncodeException, while a null certificate gets a plain NullPointerException
            // above.
            certContent = Base64.decode(ByteUtil
                    .getBytesByCharset(base64EncodeCert));
        } catch (Exception e) {
            throw new SOR_CertEncodeException(e.getMessage(), e);
        }
        try {
            // type is forwarded unchecked to the device, and device errors produce a null return
            // instead of an exception, so callers must treat null as "no value".
            byte[] info = crypto.saf_GetCertificateInfo(certContent, type);
            if (type == SGD_CERT_DER_PUBLIC_KEY) {
                value = new String(Base64.encode(info));
            } else {
                value = ByteUtil.getStringByCharset(info);
            }
        } catch (SVSException e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
            value = null;
        }
        logger.log(Level.SEVERE, "SOF_getCertInfo(): type=" + type + ";value="
                + value);
        return value;
    }

    /**
     * 通过OID获取证书信息
     *
     * @param base64EncodeCert
     *            证书
     * @param oid
     *            证书oid
     * @return
     * @throws SOFException
     */
    public String SOF_getCertInfoByOid(String base64EncodeCert, String oid)
            throws SOFException {
        logger.log(Level.SEVERE,
                "SOF_getCertInfoByOid() : base64EncodeCert=" + base64EncodeCert
                        + " ; oid=" + oid);
        String value = null;
        byte[] certContent = null;
        if (base64EncodeCert == null)
            throw new NullPointerException();
        try {
            certContent = Base64.decode(ByteUtil
                    .getBytesByCharset(base64EncodeCert));
        } catch (Exception e) {
            throw new SOR_CertEncodeException(e.getMessage(), e);
        }
        try {
            // This call requires crypto to be the com.quatetix.customer.all implementation. If the
            // factory returns any other SVSCrypto, the cast throws ClassCastException, which is
            // not caught here.
            value = ((com.quatetix.customer.all.SVSCrypto) crypto).getCertInfoByOID(certContent, oid);
        } catch (SVSException e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
            // As in SOF_getCertInfo, lookup failures (for example an OID absent from the
            // certificate, if the device reports it as an SVSException) yield null rather than an
            // exception.
            value = null;
        }
        logger.log(Level.SEVERE, "value=" + value);
        return value;
    }

    /**
     * 验证证书
     *
     * @param base64EncodeCert
     *            证书
     * @return -6 证书不能解析，-5 证书不合法，0：验证通过 -1：证书已到期 -2：证书被吊销 -3：证书身份验证失败
     * @throws SOFException
     */
    public int SOF_validateCert(String base64EncodeCert) throws SOFException {
        logger.log(Level.SEVERE, "SOF_validateCert() : base64EncodeCert="
                + base64EncodeCert);
        boolean result = false;
        byte[] certContent = null;
        // Null or undecodable input returns -6 instead of throwing, unlike the other certificate
        // methods.
        if (base64EncodeCert == null)
            return -6;
        try {
            certContent = Base64.decode(ByteUtil
                    .getBytesByCharset(base64EncodeCert));
        } catch (Exception e) {
            return -6;
        }
        try {
            result = crypto.saf_VerifyCertificate(certContent);
        } catch (SVSException e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
            // 将设备错误码映射为接口返回值
            int errorCode = e.getErrno();
            // Specific device errno values are translated into this method's return codes:
            // 16779529 to -1, 16779785 to -5, 16779786 to -2, 16779799 to -3. Any other errno
            // becomes -6.
            if (errorCode == 16779529) {
                return -1;
            } else if (errorCode == 16779785) {
                return -5;
            } else if (errorCode == 16779786) {
                return -2;
            } else if (errorCode == 16779799) {
                return -3;
            } else {
                return -6;
            }
        }
        logger.log(Level.SEVERE, "SOF_validateCert() : result=" + result);
        // A verification that completes without an exception but returns false is reported as -5.
        return result ? 0 : -5;
    }

    /**
     * 应用私钥签名数据，使用应用配置的签名算法
     *
     * @param inData
     *            原始消息
     * @return(Base64编码的数字签名值)
     * @throws SOFException
     */
    public String SOF_signData(byte[] inData) throws SOFException {
        String signData = null;
        if (inData == null)
            throw new NullPointerException();
        logger.log(Level.SEVERE, "SOF_signData() : inDataLen=" + inData.length);
        // Called before the try block, so an invalid SM2 configuration surfaces as SOFException,
        // not SOR_SignDataException.
        int[] alg = getAsymmAndDigestAlg(appConfig.getSignKeyType());
        try {
            byte[] signed = null;
            // The key label's bytes act as the device container name. Charset conversion failures
            // are inside the try and become SOR_SignDataException too.
            byte[] containerName = ByteUtil.getBytesByCharset(appConfig
                    .getKeyLable());
            if (alg[0] == GlobalData.SGD_RSA) {
                // RSA signing passes the configured digest byte. For signAlg 0x10204, the device
                // gets digest 0x04.
                signed = crypto.saf_RsaSign(containerName, alg[1], inData);
            } else {
                // SM2 always uses SGD_SM2_1. The digest byte has already been forced to SGD_SM3 by
                // getAsymmAndDigestAlg.
                signed = crypto.saf_EccSign(containerName,
                        GlobalData.SGD_SM2_1, inData);
            }
            signData = ByteUtil.getStringByCharset(Base64.encode(signed));
        } catch (SVSException e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
            throw new SOR_SignDataException(e.getMessage(), e);
        }
        logger.log(Level.SEVERE, "SOF_signData() : signData=" + signData);
        return signData;
    }

    /**
     * 验证数字签名
     *
     * @param base64EncodeCert
     *            Base64编码的证书
     * @param inData
     *            原始消息
     * @param signValue
     *            原始消息的签名值base64编码
     * @return true ：验证通过false ：验证不通过
     * @throws SOFException
     */
    public boolean SOF_verifySignedData(String base64EncodeCert, String inData,
            String signValue) throws SOFException {
        boolean result = false;
        if (base64EncodeCert == null || inData == null || signValue == null)
            throw new NullPointerException();
        // inData.length() is a character count, which can differ from the byte length actually
        // verified after charset conversion.
        logger.log(Level.SEVERE, "SOF_verifySignedData() : base64EncodeCert="
                + base64EncodeCert + ";inDataLen=" + inData.length()
                + ";signValue=" + signValue);
        byte[] certData = null;
        byte[] signData = null;
        try {
            certData = Base64.decode(ByteUtil
                    .getBytesByCharset(base64EncodeCert));
        } catch (Exception e1) {
            // A bad certificate encoding and a bad signature encoding raise different exception
            // types, so callers can tell which input was malformed.
            throw new SOR_CertEncodeException(e1.getMessage(), e1);
        }
        try {
            signData = Base64
                    .decode(ByteUtil.getBytesByCharset(signValue));
        } catch (Exception e1) {
            throw new SOR_VerifySignDataException(e1.getMessage(), e1);
        }
        // The algorithm comes from this instance's configuration, not from the supplied
        // certificate. A certificate of the other family is still sent to the configured
        // verification call.
        int[] alg = getAsymmAndDigestAlg(appConfig.getSignKeyType());
        try {
            if (alg[0] == GlobalData.SGD_RSA) {
                // inData is converted with the ByteUtil charset, so a signature verifies only if
                // the signer signed those exact bytes.
                result = crypto.saf_VerifySignByCert(alg[1], certData,
                        ByteUtil.getBytesByCharset(inData), signData);
            } else {
                result = crypto.saf_EccVerifySignByCert(
                        GlobalData.SGD_SM2_1, certData,
                        ByteUtil.getBytesByCharset(inData), signData);
            }
        } catch (SVSException e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
            // Every device error, including one caused by a bad certificate, reads as a plain
            // verification failure.
            result = false;
        }
        logger.log(Level.SEVERE, "SOF_verifySignedData() : result=" + result);
        return result;
    }

    /**
     * 用户私钥签名文件
     *
     * @param inFile
     *            原始文件
     * @return(Base64编码的数字签名值)
     * @throws SOFException
     */
    public String SOF_SignFile(String inFile) throws SOFException {
        return null;
    }

    /**
     * 验证文件数字签名
     *
     * @param base64EncodeCert
     *            Base64编码的证书
     * @param inFile
     *            原始消息文件绝对路径
     * @param signValue
     *            原始消息的签名值base64编码
     * @return true ：验证通过 false ：验证不通过
     * @throws SOFException
     */
    public boolean SOF_verifySignedFile(String base64EncodeCert, String inFile,
            String signValue) throws SOFException {
        boolean result = false;
        return result;
    }

    /**
     * 加密数据
     *
     * @param cert
     *            Base64编码的证书
     * @param inData
     *            原始消息
     * @return(Base64编码的加密结果)
     * @throws SOFException
     */
    public String SOF_encryptData(String cert, byte[] inData)
            throws SOFException {
        return null;
    }

    /**
     *
     *解密数据
     *
     * @param containerName
     *            解密私钥所在容器名
     * @param cipherText
     *            Base64编码过的密文
     * @return(解密后的结果)
     * @throws SOFException
     */
    public byte[] SOF_decryptData(String containerName, String cipherText)
            throws SOFException {
        return null;
    }

    /**
     * 加密文件
     *
     * @param cert
     *            Base64编码的证书
     * @param inFile
     *            原始消息文件绝对路径
     * @param outFile
     *            加密消息文件绝对路径
     * @return ：true/false
     * @throws SOFException
     */
    public boolean SOF_encryptFile(String cert, String inFile, String outFile)
            throws SOFException {
        return true;
    }

    /**
     * 解密文件
     *
     * @param containerName
     *            解密私钥所在容器名
     * @param inFile
     *            加密消息文件绝对路径
     * @param outFile
     *            解密消息文件绝对路径

     * @return ：true/false
     * @throws SOFException
     */
    public boolean SOF_decryptFile(String containerName, String inFile,
            String outFile) throws SOFException {
        return true;
    }

    /*-------------------------------------------P7 SignedMeesage相关接口---------------------------------------------*/
    /**
     * 对消息进行数字签名，使用用户签名私钥签名
     *
     * @param inData
     *            源消息
     * @return(Base64编码的符合PKCS#7规范的签名结果)
     * @throws SOFException
     */
    public String SOF_signMessage(byte[] inData) throws SOFException {
        logger.log(Level.SEVERE, "SOF_signMessage() : inDataLen="
                + inData.length);
        if (inData == null)
            throw new NullPointerException();
        // The container name is converted to bytes for the signing call and back to a string for
        // getCert, so both calls must resolve the same label through the same charset.
        byte[] signContainerName = null;
        try {
            signContainerName = ByteUtil.getBytesByCharset(appConfig
                    .getKeyLable());
        } catch (SVSException e1) {
            logger.log(Level.SEVERE, e1.getMessage(), e1);
            throw new SOR_MessageEncodeException(e1.getMessage(), e1);
        }
        int[] alg = getAsymmAndDigestAlg(appConfig.getSignKeyType());
        String signedDataB64 = null;
        try {
            byte[] signedData = null;
            if (alg[0] == GlobalData.SGD_RSA) {
                // The signer certificate is fetched from the device under the same label as the
                // signing key, so key and certificate always come from one container.
                byte[] signerCertificate = crypto
                        .getCert(GlobalData.KEY_TYPE_RSA_SIGN,
                                ByteUtil.getStringByCharset(signContainerName));
                // For RSA the configured digest byte is passed as alg[1] along with the fixed
                // RSA_USAGE_SIGN usage.
                signedData = crypto.saf_Pkcs7_EncodeSignedData(
                        signContainerName, GlobalData.RSA_USAGE_SIGN, signerCertificate, alg[1], inData);
            } else {
                byte[] signerCertificate = crypto.getCert(
                        GlobalData.KEY_TYPE_SM2_SIGN,
                        ByteUtil.getStringByCharset(signContainerName));
                // For SM2 the digest argument is alg[1], which getAsymmAndDigestAlg has already
                // required to equal SGD_SM3.
                signedData = crypto.saf_SM2_EncodeSignedData(
                        signContainerName, GlobalData.SGD_SM2_1,
                        signerCertificate, alg[1], inData);
            }
            // The whole signed structure, with the content embedded, is returned as Base64 text.
            signedDataB64 = ByteUtil.getStringByCharset(Base64
                    .encode(signedData));
        } catch (SVSException e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
            throw new SOR_MessageEncodeException(e.getMessage(), e);
        }
        logger.log(Level.SEVERE, "SOF_signMessage() : signedDataB64="
                + new String(signedDataB64));
        return signedDataB64;
    }

    /**
     * 验证签名消息的合法性
     *
     * @param signedMessage
     *            符合PKCS#7规范的签名消息
     * @return true：验证通过 false：验证失败
     * @throws SOFException
     */
    public boolean SOF_verifySignedMessage(String signedMessage)
            throws SOFException {
        logger.log(Level.SEVERE, "SOF_verifySignedMessage() : signedMessage="
                + signedMessage + "");
        if (signedMessage == null)
            throw new NullPointerException();
        byte[] derP7SignedData = null;
        try {
            derP7SignedData = Base64.decode(ByteUtil
                    .getBytesByCharset(signedMessage));
        } catch (Exception e) {
            throw new SOR_MessageEncodeException(e.getMessage(), e);
        }
        // RSA or SM2 decoding is chosen by this instance's configuration, not by inspecting the
        // message, so a message of the other family fails to decode and returns false.
        int[] alg = getAsymmAndDigestAlg(appConfig.getSignKeyType());
        try {
            if (alg[0] == GlobalData.SGD_RSA) {
                // Only success matters: the decoded result is discarded, and true means the device
                // call returned without throwing.
                crypto.saf_Pkcs7_DecodeSignedData(derP7SignedData);
            } else {
                crypto.saf_SM2_DecodeSignedData(derP7SignedData);
            }
            return true;
        } catch (SVSException e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
            // Device errors become false, but a malformed Base64 input throws
            // SOR_MessageEncodeException above.
            return false;
        }
    }

    /**
     * 取出签名消息种的信息
     *
     * @param signedMessage
     *            符合PKCS#7规范的签名消息
     * @param type
     *            对应接口SOF_getCertInfo的type值
     * @return
     * @throws SOFException
     */
    public byte[] SOF_getInfoFromSignedMessage(String signedMessage, short type)
            throws SOFException {
        return null;
    }

    /**
     * 对消息分离方式签名
     *
     * @param inData
     *            原消息数据
     * @return(Base64编码的符合PKCS#7规范的签名结果)
     * @throws SOFException
     */
    public String SOF_signMessageDetach(byte[] inData) throws SOFException {
        // Mirrors SOF_signMessage, except that the result carries only the signature, so the
        // original data must be supplied again to verify it.
        logger.log(Level.SEVERE, "SOF_signMessageDetach() : inDataLen="
                + inData.length + "");
        if (inData == null)
            throw new NullPointerException();
        byte[] signContainerName = null;
        try {
            signContainerName = ByteUtil.getBytesByCharset(appConfig
                    .getKeyLable());
        } catch (SVSException e1) {
            logger.log(Level.SEVERE, e1.getMessage(), e1);
            throw new SOR_MessageEncodeException(e1.getMessage(), e1);
        }
        int[] alg = getAsymmAndDigestAlg(appConfig.getSignKeyType());
        String signedDataB64 = null;
        try {
            byte[] signedData = null;
            if (alg[0] == GlobalData.SGD_RSA) {
                byte[] signerCertificate = crypto
                        .getCert(GlobalData.KEY_TYPE_RSA_SIGN,
                                ByteUtil.getStringByCharset(signContainerName));
                // Same certificate and algorithm choices as the attached form. Only the detached
                // device call differs.
                signedData = crypto.saf_Pkcs7_EncodeSignedData_Detached(
                        signContainerName, GlobalData.RSA_USAGE_SIGN, signerCertificate, alg[1], inData);
            } else {
                byte[] signerCertificate = crypto.getCert(
                        GlobalData.KEY_TYPE_SM2_SIGN,
                        ByteUtil.getStringByCharset(signContainerName));
                signedData = crypto.saf_SM2_EncodeSignedData_Detached(
                        signContainerName, GlobalData.SGD_SM2_1,
                        signerCertificate, alg[1], inData);
            }
            signedDataB64 = ByteUtil.getStringByCharset(Base64
                    .encode(signedData));
        } catch (SVSException e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
            throw new SOR_MessageEncodeException(e.getMessage(), e);
        }
        logger.log(Level.SEVERE, "SOF_signMessageDetach() : signedDataB64="
                + signedDataB64);
        return signedDataB64;
    }

    /**
     * 对消息分离方式签名
     *
     * @param inData
     *            原消息数据
     * @return(Base64编码的符合PKCS#7规范的签名结果)
     * @throws SOFException
     */
    public String SOF_signedMessageDetach(byte[] inData) throws SOFException {
        // Alternate name that delegates unchanged to SOF_signMessageDetach.
        return SOF_signMessageDetach(inData);
    }

    /**
     * 验证签名消息的合法性
     *
     * @param inData
     *            原消息数据
     * @param signedMessage
     *            Base64编码的p7签名数据
     * @return(true/false)
     * @throws SOFException
     */
    public boolean SOF_verifySignedMessageDetach(byte[] inData,
            String signedMessage) throws SOFException {
        // Both inputs are checked before logging here, unlike the signing methods.
        if (inData == null || signedMessage == null)
            throw new NullPointerException();
        logger.log(Level.SEVERE,
                "SOF_verifySignedMessageDetach() : inDataLen=" + inData.length
                        + ";signedMessage=" + signedMessage + "");
        byte[] derP7SignedData = null;
        try {
            derP7SignedData = Base64.decode(ByteUtil
                    .getBytesByCharset(signedMessage));
        } catch (Exception e) {
            throw new SOR_MessageEncodeException(e.getMessage(), e);
        }
        // The algorithm family is taken from the configuration, so the signer must have used the
        // same family as this instance.
        int[] alg = getAsymmAndDigestAlg(appConfig.getSignKeyType());
        try {
            if (alg[0] == GlobalData.SGD_RSA) {
                // The original data is supplied separately because a detached signature does not
                // contain it.
                crypto.saf_Pkcs7_DecodeSignedData_Detached(derP7SignedData,
                        inData);
            } else {
                crypto.saf_SM2_DecodeSignedData_Detached(derP7SignedData,
                        inData);
            }
            // A result of true means only that the device's detached decode did not throw.
            return true;
        } catch (SVSException e) {
            logger.log(Level.SEVERE, e.getMessage(), e);
            return false;
        }
    }

    /*------------------------------------------------- signedData相关接口 ---------------------------------------------*/
    /**
     * Xml数字签名
     *
     * @param inData
     *            原XML消息
     * @return
     * @throws SOFException
     */
    public String SOF_signDataXML(String inData) throws SOFException {
        return null;
    }

    /**
     * Xml签名验证
     *
     * @param xmlSignedData
     *            符合XMLDSig规范的包含签名数据的XML文档
     * @return true：验证通过 false：验证不通过
     * @throws SOFException
     */
    public boolean SOF_verifySignedDataXML(String xmlSignedData)
            throws SOFException {
        boolean result = false;
        return result;
    }

    /**
     * 取出Xml签名中的信息
     *
     * @param xmlSignedData
     *            符合XMLDSig规范的包含签名数据的XML文档
     * @param type
     *            类型
     * @return
     * @throws SOFException
     */
    public String SOF_getXMLSignatureInfo(String xmlSignedData, short type)
            throws SOFException {
        return null;
    }

    /*------------------------------------------------- 时间戳请求(TimeStampRequest)相关接口 ---------------------------------------------*/
    /**
     * 构建时间戳请求包
     *
     * @param inData
     *            原始数据
     * @return(Base64编码的请求包)
     * @throws SOFException
     */
    public String SOF_createIimeStampRequest(byte[] inData) throws SOFException {
        return null;
    }

    /**
     * 构建时间戳响应包
     *
     * @param timeStampRequest
     *            请求包
     * @return(Base64编码的响应包)
     * @throws SOFException
     */
    public String SOF_createIimeStampResponse(String timeStampRequest)
            throws SOFException {
        return null;
    }

    /**
     * 校验时间戳
     *
     * @param inData
     *            原始数据
     * @param tsResponseData
     *            时间戳响应包
     * @return
     * @throws SOFException
     */
    public boolean SOF_verifyTimeStamp(String inData, String tsResponseData)
            throws SOFException {
        return false;
    }

    /**
     * 取出时间戳种的信息
     *
     * @param tsResponseData
     *            时间戳响应包
     * @param type
     *            类型
     * @return
     * @throws SOFException
     */
    public String SOF_getTimeStampInfo(String tsResponseData, short type)
            throws SOFException {
        return null;
    }

    /**
     * 获取最后的错误码
     *
     * @return
     */
    public long SOF_GetLastError() {
        return 0;
    }

    /**
     * Splits a packed algorithm value into {asymmetric part, digest part}. For example, 0x10204
     * gives alg[0] = 0x10200 and alg[1] = 0x04. Every signing, verifying and certificate method
     * calls this first, so a bad configuration fails before any device work.
     */
    private int[] getAsymmAndDigestAlg(int signAlg) throws SOFException {
        int[] alg = new int[2];
        // The mask keeps bits 8 through 31, so the asymmetric part always has a zero low byte.
        alg[0] = signAlg & 0xffffff00; // 非对称算法
        alg[1] = signAlg & 0xff; // 摘要算法
        // SM2算法只允许摘要算法标识为1
        if (alg[0] == GlobalData.SGD_SM2_1 && alg[1] != GlobalData.SGD_SM3) {
            throw new SOFException("SM2签名算法错误");
        }
        return alg;
    }

}
