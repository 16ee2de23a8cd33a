/*
 * Wraps CMS generators and parsers into static one-call operations for PKCS#7 signed data
 * (attached or detached), enveloped data and signed-and-enveloped data, plus the matching verify
 * or decrypt steps. The generate paths resolve algorithm names through AlgorithmUtils, put the
 * supplied certificates into a "Collection" CertStore from the PROVIDER provider, and return
 * encoded bytes. The read paths parse the bytes, use only the first signer or recipient, and fill
 * a PKCS7Result. The convenience overloads only assemble a certificate list and delegate. Failures
 * caught from the JCA and CMS layers are rethrown as PKCS7Exception with the original cause, while
 * an unknown algorithm name escapes as an unchecked exception from AlgorithmUtils.
 */
package com.quatetix.pkcs7;

import com.quatetix.cms.CMSEnvelopedData;
import com.quatetix.cms.CMSEnvelopedDataGenerator;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSProcessable;
import org.bouncycastle.cms.CMSProcessableByteArray;
import com.quatetix.cms.CMSSignedAndEnvelopedData;
import com.quatetix.cms.CMSSignedAndEnvelopedDataGenerator;
import com.quatetix.cms.CMSSignedData;
import com.quatetix.cms.CMSSignedDataGenerator;
import com.quatetix.cms.RecipientInformation;
import com.quatetix.cms.SignerInformation;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.cert.CertStore;
import java.security.cert.CertStoreException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CollectionCertStoreParameters;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.NoSuchElementException;

/**
 * PKCS#7相关函数的类，提供的功能包括: 构造签名数据，构造数字信封，构造签名和数字信封，
 * 使用PKCS#7的方法进行加/解密及签名/验签操作
 * 
 * 
 */
public class PKCS7 {

    /**
     * Digest names accepted by the signing methods; each one is a key in AlgorithmUtils' digest
     * map, and any other string is rejected there.
     */
    public static final String DIGEST_SM3 = "SM3";
    public static final String DIGEST_SM3_WITH_KEY = "SM3WITHKEY";
    public static final String DIGEST_SM3_WITHOUT_KEY = "SM3WITHOUTKEY";
    public static final String DIGEST_SHA1 = "SHA1";
    public static final String DIGEST_SHA256 = "SHA256";
    /**
     * Symmetric cipher names accepted by the enveloping methods; 3DES and DESEDE are two spellings
     * that resolve to one OID.
     */
    public static final String ENCRYPT_SM1 = "SM1";
    public static final String ENCRYPT_SM4 = "SM4";
    public static final String ENCRYPT_3DES = "3DES";
    public static final String ENCRYPT_DESEDE = "DESEDE";
    public static final String ENCRYPT_AES128 = "AES128";
    public static final String ENCRYPT_AES192 = "AES192";
    public static final String ENCRYPT_AES256 = "AES256";
    /**
     * JCA provider name passed to each CertStore, generate, verify, certificate lookup and decrypt
     * call in this class; if no provider of this name is registered, CertStore.getInstance throws
     * NoSuchProviderException, which is rethrown as PKCS7Exception.
     */
    public static final String PROVIDER = "SwxaJCE";

    /**
     * 构造Data型的数字信封，即PKCS#7封装的原文+数字签名
     * 
     * @param signCert
     *            签名者证书
     * @param priKey
     *            签名者私钥
     * @param caCertificate
     *            CA证书
     * @param digest
     *            hash算法
     * @param message
     *            待签名原文
     * @return 返回数字信封
     * @exception PKCS7Exception
     *                构造功能或者底层杂凑/签名操作发生异常时抛出
     */
    public static byte[] genAttachedSignedData(X509Certificate signCert, PrivateKey priKey,
                                               X509Certificate caCertificate, String digest,
                                               byte[] message) throws PKCS7Exception {
        // The list order is signer certificate first, then the CA certificate; the list only feeds
        // the CertStore handed to the generator, and no chain check is done here.
        ArrayList<X509Certificate> certChain = new ArrayList<X509Certificate>();
        certChain.add(signCert);
        certChain.add(caCertificate);
        return genAttachedSignedData(signCert, priKey, certChain, digest, message);
    }

    /**
     * 构造Data型的数字信封
     * 
     * @param signCert
     *            签名者证书
     * @param priKey
     *            签名者私钥
     * @param digest
     *            hash算法
     * @param message
     *            待签名原文
     * @return 返回数字信封
     * @exception PKCS7Exception
     *                构造功能或者底层杂凑/签名操作发生异常时抛出
     */
    public static byte[] genAttachedSignedData(X509Certificate signCert, PrivateKey priKey,
                                               String digest, byte[] message)
                                                                             throws PKCS7Exception {
        // With no CA certificate, only the signer's own certificate is added, which is still
        // enough for the verify methods to find it by signer identifier.
        ArrayList<X509Certificate> certChain = new ArrayList<X509Certificate>();
        certChain.add(signCert);
        return genAttachedSignedData(signCert, priKey, certChain, digest, message);
    }

    /**
     * 构造Data型的数字信封，即PKCS#7封装的原文+数字签名
     * 
     * @param signCert
     *            签名者证书
     * @param priKey
     *            签名者私钥
     * @param certChain
     *            CA证书链
     * @param digest
     *            hash算法
     * @param message
     *            待签名原文
     * @return 返回数字信封
     * @exception PKCS7Exception
     *                构造功能或者底层杂凑/签名操作发生异常时抛出
     */
    public static byte[] genAttachedSignedData(X509Certificate signCert, PrivateKey priKey,
                                               ArrayList<X509Certificate> certChain, String digest,
                                               byte[] message) throws PKCS7Exception {
        // encapsulate true asks the generator to embed the message, so verifyAttachedSignedData
        // can later read the plaintext back from the structure itself.
        return genSignedData(signCert, priKey, certChain, digest, message, true);
    }

    /**
     * 构造Detached型的数字信封，即PKCS#7封装的数字签名
     * 
     * @param signCert
     *            签名者证书
     * @param priKey
     *            签名者私钥
     * @param caCertificate
     *            CA证书
     * @param digest
     *            hash算法
     * @param message
     *            待签名原文
     * @return 返回数字信封
     * @exception PKCS7Exception
     *                构造功能或者底层杂凑/签名操作发生异常时抛出
     */
    public static byte[] genDetachedSignedData(X509Certificate signCert, PrivateKey priKey,
                                               X509Certificate caCertificate, String digest,
                                               byte[] message) throws PKCS7Exception {
        // Same chain assembly as the attached variant: signer certificate first, then the CA
        // certificate.
        ArrayList<X509Certificate> certChain = new ArrayList<X509Certificate>();
        certChain.add(signCert);
        certChain.add(caCertificate);
        return genDetachedSignedData(signCert, priKey, certChain, digest, message);
    }

    /**
     * 构造Detached型的数字信封，即PKCS#7封装的数字签名
     * 
     * @param signCert
     *            签名者证书
     * @param priKey
     *            签名者私钥
     * @param digest
     *            hash算法
     * @param message
     *            待签名原文
     * @return 返回数字信封
     * @exception PKCS7Exception
     *                构造功能或者底层杂凑/签名操作发生异常时抛出
     */
    public static byte[] genDetachedSignedData(X509Certificate signCert, PrivateKey priKey,
                                               String digest, byte[] message)
                                                                             throws PKCS7Exception {
        // Only the signer certificate goes into the store.
        ArrayList<X509Certificate> certChain = new ArrayList<X509Certificate>();
        certChain.add(signCert);
        return genDetachedSignedData(signCert, priKey, certChain, digest, message);
    }

    /**
     * 构造Detached型的数字信封，即PKCS#7封装的数字签名
     * 
     * @param signCert
     *            签名者证书
     * @param priKey
     *            签名者私钥
     * @param certChain
     *            CA证书链
     * @param digest
     *            hash算法
     * @param message
     *            待签名原文
     * @return 返回数字信封
     * @exception PKCS7Exception
     *                构造功能或者底层杂凑/签名操作发生异常时抛出
     */
    public static byte[] genDetachedSignedData(X509Certificate signCert, PrivateKey priKey,
                                               ArrayList<X509Certificate> certChain,
                                               String digest, byte[] message)
                                                                             throws PKCS7Exception {
        // encapsulate false leaves the message out of the output, so whoever verifies it must
        // supply the same bytes to verifyDetachedSignedData.
        return genSignedData(signCert, priKey, certChain, digest, message, false);
    }

    /**
     * 函数实现由指定的证书、私钥以及杂凑算法，原文，构造数字信封，
     * 该函数构造的数字信封是SignedData型
     * 
     * 
     * @param signCert
     *            签名者证书
     * @param priKey
     *            签名者私钥
     * @param certChain
     *            ca证书链
     * @param digest
     *            杂凑算法
     * @param message
     *            原文
     * @param encapsulate
     *            是否将原文封装进签名数据（原文在编码中是否存在）
     * @return 返回数字信封
     * @exception PKCS7Exception
     *                构造功能或者底层杂凑/签名操作发生异常时抛出
     */
    private static byte[] genSignedData(X509Certificate signCert, PrivateKey priKey,
                                        ArrayList<X509Certificate> certChain, String digest,
                                        byte[] message, boolean encapsulate)
                                                                            throws PKCS7Exception {
        // Resolved first, so an unsupported name such as "MD5" throws from AlgorithmUtils before
        // any CertStore or generator is created; that exception is unchecked and is not wrapped in
        // PKCS7Exception.
        String digestOID = AlgorithmUtils.getDigestOID(digest);
        CertStore certs;

        // The same content object is handed to generate in both modes; the encapsulate flag alone
        // decides whether it also appears in the encoding.
        CMSProcessable content = new CMSProcessableByteArray(message);

        try {
            // The "Collection" type builds an in-memory store from the list; getInstance names
            // PROVIDER explicitly, so the store comes from that provider rather than from the JCA
            // default search order.
            certs = CertStore.getInstance("Collection",
                new CollectionCertStoreParameters(certChain), PROVIDER);
        } catch (InvalidAlgorithmParameterException | NoSuchAlgorithmException | NoSuchProviderException e) {
            throw new PKCS7Exception("Fail to construct CertStore", e);
        }

        CMSSignedDataGenerator gen = new CMSSignedDataGenerator();

        // Exactly one signer is added, which matches the verify methods reading only the first
        // SignerInformation.
        gen.addSigner(priKey, signCert, digestOID);
        try {
            gen.addCertificatesAndCRLs(certs);
        } catch (CertStoreException | CMSException e) {
            throw new PKCS7Exception("Fail to add certificates", e);
        }

        CMSSignedData data;
        try {
            // encapsulate is passed through unchanged: true gives attached output, false gives
            // detached output.
            data = gen.generate(content, encapsulate, PROVIDER);
        } catch (NoSuchAlgorithmException | NoSuchProviderException | CMSException e) {
            throw new PKCS7Exception("Fail to generate CMSSigendData", e);
        }

        try {
            // The whole ContentInfo is DER-encoded, content type included, which is the form that
            // the CMSSignedData(byte[]) constructor in verifyAttachedSignedData parses back.
            return data.getContentInfo().getDEREncoded();
        } catch (IOException e) {
            throw new PKCS7Exception("Fail to encode signedData", e);
        }
    }

    /**
     * 函数实现验证Data型数字信封
     * 
     * 
     * @param signedData
     *            待验证的数字信封
     * @param extendResult
     *            验证结果中是否含有扩展信息，此处验证结果包括：签名的证书（验证成功的必要前提），签名值， 签名原文，
     *            签名中使用的杂凑，签名算法的标识符，证书（验证成功的必要前提
     * @return 验证的结果
     * @exception PKCS7Exception
     *                验证功能异常以及底层验签函数发生异常时抛出
     */
    public static PKCS7Result verifyAttachedSignedData(byte[] signedData, boolean extendResult)
                                                                                                throws PKCS7Exception {
        CMSSignedData s;
        X509Certificate x509Certificate = null;
        boolean valid;
        SignerInformation signer = null;
        PKCS7Result pkcs7Result = new PKCS7Result();

        try {
            // Parsing with only the encoded bytes means the signed content must come from inside
            // the structure, as produced by the attached generators.
            s = new CMSSignedData(signedData);
        } catch (CMSException e) {
            throw new PKCS7Exception("Fail to decode CMSSignedData", e);
        }

        try {
            // Only the first signer is examined, so for a structure with several signers the
            // result reports that one alone; any failure here, including NoSuchElementException on
            // an empty signer set, is wrapped.
            signer = (SignerInformation)s.getSignerInfos().getSigners().iterator().next();
        } catch (Exception e) {
            throw new PKCS7Exception("Fail to get signer", e);
        }

        try {
            // The verifying certificate must be embedded in the structure; it is matched by the
            // signer identifier and the first match is taken, and when nothing matches,
            // NoSuchElementException is wrapped as PKCS7Exception.
            x509Certificate = (X509Certificate)s.getCertificatesAndCRLs("Collection", PROVIDER)
                .getCertificates(signer.getSID()).iterator().next();
        } catch (CertStoreException | NoSuchAlgorithmException | NoSuchProviderException
                 | CMSException | NoSuchElementException e) {
            throw new PKCS7Exception("Fail to  get certificate", e);
        }

        try {
            // Only the certificate's public key is used here; a signature that does not match
            // returns false and the method still completes normally instead of throwing.
            valid = signer.verify(x509Certificate.getPublicKey(), PROVIDER);
        } catch (NoSuchAlgorithmException | NoSuchProviderException | CMSException e) {
            throw new PKCS7Exception("Fail to verify signature", e);
        }

        pkcs7Result.setValid(valid);

        // The extended fields are filled whether or not the signature verified, so callers must
        // read valid before trusting the other fields.
        if (extendResult) {
            byte[] certData;
            try {
                certData = x509Certificate.getEncoded();
            } catch (CertificateEncodingException e) {
                throw new PKCS7Exception("Fail to encode certificate", e);
            }
            pkcs7Result.setCertificate(certData);
            pkcs7Result.setX509Certificate(x509Certificate);
            pkcs7Result.setSignature(signer.getSignature());
            pkcs7Result.setDigestAlgorithmOID(signer.getDigestAlgOID());
            pkcs7Result.setSignatureAlgorithmOID(signer.getEncryptionAlgOID());
            // The plaintext is taken from the content carried inside the parsed structure, not
            // from any caller input.
            pkcs7Result.setPlain((byte[])s.getSignedContent().getContent());
        }
        return pkcs7Result;
    }

    /**
     * 函数实现验证分离型数字信封
     * 
     * 
     * @param signedData
     *            待验证的数字信封
     * @param plain
     *            指定数字信封的原文
     * @param certificate
     *            指定数字信封用来验证签名的证书，可以为null，若为null则在函数内部
     *            从数字信封中选定签名证书用来验证签名
     * @param extendResult
     *            验证结果中是否含有扩展信息，此处验证结果包括：签名的证书（验证成功的必要前提）， 签名值， 签名原文，
     *            签名中使用的杂凑，签名算法的标识符，证书（验证成功的必要前提
     * @return 验证的结果
     * @exception PKCS7Exception
     *                异常失败原因 1:原文为null、从指定数字信封中解析证书失败；2：底层验签动作发生异常 ；
     */
    public static PKCS7Result verifyDetachedSignedData(byte[] signedData, byte[] plain,
                                                       X509Certificate certificate,
                                                       boolean extendResult) throws PKCS7Exception {
        CMSSignedData s;
        boolean valid;
        SignerInformation signer = null;
        PKCS7Result pkcs7Result = new PKCS7Result();
        try {
            // The caller's plain bytes are attached as the external content, because detached
            // output carries no message of its own to check the signature against.
            s = new CMSSignedData(new CMSProcessableByteArray(plain), signedData);
        } catch (CMSException e) {
            throw new PKCS7Exception("Fail to decode CMSSignedData", e);
        }

        try {
            signer = (SignerInformation)s.getSignerInfos().getSigners().iterator().next();
        } catch (Exception e) {
            throw new PKCS7Exception("Fail to get signer", e);
        }

        if (plain == null) {
            throw new PKCS7Exception("Plain data can not be null");
        }
        // A caller-supplied certificate is used as given and skips the lookup by signer
        // identifier, which also allows verification when the structure carries no certificates.
        if (certificate == null) {
            try {
                certificate = (X509Certificate)s.getCertificatesAndCRLs("Collection", PROVIDER)
                    .getCertificates(signer.getSID()).iterator().next();
            } catch (CertStoreException | NoSuchAlgorithmException | NoSuchProviderException
                     | CMSException | NoSuchElementException e) {
                throw new PKCS7Exception("Fail to  get certificate", e);
            }
        }

        try {
            signer.setCheckDigest(true);
            // As in the attached case, a mismatch yields valid false, while provider or CMS errors
            // raise PKCS7Exception.
            valid = signer.verify(certificate.getPublicKey(), PROVIDER);
        } catch (NoSuchAlgorithmException | NoSuchProviderException | CMSException e) {
            throw new PKCS7Exception("Fail to verify signature", e);
        }

        // The extended fields are again filled regardless of the outcome.
        pkcs7Result.setValid(valid);
        if (extendResult) {
            byte[] certData;
            try {
                certData = certificate.getEncoded();
            } catch (CertificateEncodingException e) {
                throw new PKCS7Exception("Fail to encode certificate", e);
            }
            pkcs7Result.setCertificate(certData);
            pkcs7Result.setX509Certificate(certificate);
            pkcs7Result.setSignature(signer.getSignature());
            pkcs7Result.setDigestAlgorithmOID(signer.getDigestAlgOID());
            pkcs7Result.setSignatureAlgorithmOID(signer.getEncryptionAlgOID());
            // plain here echoes the caller's argument, since the detached structure holds no
            // content of its own.
            pkcs7Result.setPlain(plain);
        }

        return pkcs7Result;
    }

    /**
     * 函数实现由指定的加密算法、待加密数据，接收者的公钥加密证书，构造数字信封 该函数实现产生的是非对称加密的加密数字信封
     * 
     * @param recipientCert
     *            接收者的加密证书
     * @param encAlg
     *            数据加密使用的算法标识
     * @param message
     *            待加密的数据
     * @return 返回数字信封
     * @exception PKCS7Exception
     *                构造功能或者底层加密操作发生异常时抛出
     */
    public static byte[] genEnvelopedData(X509Certificate recipientCert, String encAlg,
                                          byte[] message) throws PKCS7Exception {
        // Resolved before anything is built; an unknown name throws the unchecked
        // RuntimeCryptoException from AlgorithmUtils.
        String algorithm = AlgorithmUtils.getEncryptOID(encAlg);
        CMSEnvelopedData data;

        CMSProcessable content = new CMSProcessableByteArray(message);

        CMSEnvelopedDataGenerator generator = new CMSEnvelopedDataGenerator();
        // A single key-transport recipient is added, which fits decEnvelopedData reading only the
        // first recipient.
        generator.addKeyTransRecipient(recipientCert);
        try {
            // The cipher is chosen by the OID resolved above, for example the AES256 name selects
            // the AES-256-CBC identifier.
            data = generator.generate(content, algorithm, PROVIDER);
        } catch (NoSuchAlgorithmException | NoSuchProviderException | CMSException e) {
            throw new PKCS7Exception("Fail to generate CMSEncelopedData", e);
        }

        try {
            // The output is the DER-encoded ContentInfo, the form that the
            // CMSEnvelopedData(byte[]) constructor in decEnvelopedData accepts.
            return data.getContentInfo().getDEREncoded();
        } catch (IOException e) {
            throw new PKCS7Exception("Fail to encode envelopedData", e);
        }

    }

    /**
     * 函数实现解数字信封的功能
     * 
     * @param envelopedData
     *            数字信封
     * @param priKey
     *            解密方的私钥
     * @param extendResult
     *            未使用，结果中总含有原文、密文和加密算法OID
     * @return 解密的结果数据
     * @exception PKCS7Exception
     *                解析数字信封异常或者底层解密动作发生异常
     */
    public static PKCS7Result decEnvelopedData(byte[] envelopedData, PrivateKey priKey,
                                               boolean extendResult) throws PKCS7Exception {
        RecipientInformation recipient;
        CMSEnvelopedData ep = null;
        byte[] data;

        try {
            ep = new CMSEnvelopedData(envelopedData);
        } catch (CMSException e) {
            throw new PKCS7Exception("Fail to parse envelopedData", e);
        }

        // Only the first recipient is tried, so priKey must belong to that recipient; an envelope
        // with no recipients makes next() throw NoSuchElementException, which is not caught here.
        recipient = (RecipientInformation)ep.getRecipientInfos().getRecipients().iterator().next();
        PKCS7Result pkcs7Result = new PKCS7Result();

        try {
            // The result holds the decrypted plaintext, the cipher OID and the raw ciphertext, all
            // filled whatever extendResult is.
            data = recipient.getContent(priKey, PROVIDER);
            pkcs7Result.setPlain(data);
            pkcs7Result.setEncryptAlgorithmOID(ep.getEncryptionAlgOID());
            // The ciphertext is the raw octet string from the EncryptedContentInfo, still
            // encrypted.
            pkcs7Result.setCipher(ep.getEncryptedContentInfo().getEncryptedContent().getOctets());
        } catch (NoSuchProviderException | CMSException e) {
            throw new PKCS7Exception("Fail to get content", e);
        }
        return pkcs7Result;
    }

    /**
     * 函数实现由指定的证书、私钥以及加密算法，原文，构造signedAndEnvelopedData型的数字信封
     * 
     * 
     * @param senderCertificate
     *            签名者证书
     * @param priKey
     *            签名者私钥
     * @param receiverCertificate
     *            接收方证书
     * @param encAlg
     *            加密算法
     * @param digestAlg
     *            杂凑算法
     * @param message
     *            原文
     * @return 返回数字信封
     * @exception PKCS7Exception
     *                构造功能或者底层杂凑/签名操作发生异常时抛出
     */
    public static byte[] genSignedAndEnvelopedData(X509Certificate senderCertificate,
                                                   PrivateKey priKey,
                                                   X509Certificate receiverCertificate,
                                                   String encAlg, String digestAlg, byte[] message)
                                                                                                   throws PKCS7Exception {
        // Only the sender's certificate goes into the store.
        ArrayList<X509Certificate> certChain = new ArrayList<X509Certificate>();
        certChain.add(senderCertificate);
        return genSignedAndEnvelopedData(senderCertificate, priKey, certChain, receiverCertificate,
            encAlg, digestAlg, message);
    }

    /**
     * 函数实现由指定的证书、私钥以及加密算法，原文，构造signedAndEnvelopedData型的数字信封
     * 
     * 
     * @param senderCertificate
     *            签名者证书
     * @param priKey
     *            签名者私钥
     * @param caCertificate
     *            ca证书
     * @param receiverCertificate
     *            接收方证书
     * @param encAlg
     *            加密算法
     * @param digestAlg
     *            杂凑算法
     * @param message
     *            原文
     * @return 返回数字信封
     * @exception PKCS7Exception
     *                构造功能或者底层杂凑/签名操作发生异常时抛出
     */
    public static byte[] genSignedAndEnvelopedData(X509Certificate senderCertificate,
                                                   PrivateKey priKey,
                                                   X509Certificate caCertificate,
                                                   X509Certificate receiverCertificate,
                                                   String encAlg, String digestAlg, byte[] message)
                                                                                                   throws PKCS7Exception {
        ArrayList<X509Certificate> certChain = new ArrayList<X509Certificate>();
        certChain.add(senderCertificate);
        // Order is sender certificate, then CA certificate, as in the signed-data overloads.
        certChain.add(caCertificate);
        return genSignedAndEnvelopedData(senderCertificate, priKey, certChain, receiverCertificate,
            encAlg, digestAlg, message);
    }

    /**
     * 函数实现由指定的证书、私钥以及加密算法，原文，构造signedAndEnvelopedData型的数字信封
     * 
     * 
     * @param senderCertificate
     *            签名者证书
     * @param priKey
     *            签名者私钥
     * @param certChain
     *            ca证书链
     * @param receiverCertificate
     *            接收方证书
     * @param encAlg
     *            加密算法
     * @param digestAlg
     *            杂凑算法
     * @param message
     *            原文
     * @return 返回数字信封
     * @exception PKCS7Exception
     *                构造功能或者底层杂凑/签名操作发生异常时抛出
     */
    public static byte[] genSignedAndEnvelopedData(X509Certificate senderCertificate,
                                                   PrivateKey priKey,
                                                   ArrayList<X509Certificate> certChain,
                                                   X509Certificate receiverCertificate,
                                                   String encAlg, String digestAlg, byte[] message)
                                                                                                   throws PKCS7Exception {
        CertStore certs;
        CMSProcessable content;
        CMSSignedAndEnvelopedDataGenerator generator;
        byte[] data;
        // Both names are resolved up front; an unknown cipher throws RuntimeCryptoException and an
        // unknown digest throws RuntimeException, so neither becomes a PKCS7Exception.
        String encAlgorithmOid = AlgorithmUtils.getEncryptOID(encAlg);
        String digestAlgorithmOid = AlgorithmUtils.getDigestOID(digestAlg);

        try {
            certs = CertStore.getInstance("Collection",
                new CollectionCertStoreParameters(certChain), PROVIDER);
        } catch (InvalidAlgorithmParameterException | NoSuchAlgorithmException | NoSuchProviderException e) {
            throw new PKCS7Exception("Fail to construct CertStore", e);
        }

        content = new CMSProcessableByteArray(message);
        generator = new CMSSignedAndEnvelopedDataGenerator();
        // One signer and one recipient are registered, which matches decSignedAndEnvelopedData
        // reading only the first of each.
        generator.addSigner(priKey, senderCertificate, digestAlgorithmOid);
        generator.addKeyTransRecipient(receiverCertificate);
        try {
            generator.addCertificatesAndCRLs(certs);
        } catch (CertStoreException | CMSException e) {
            throw new PKCS7Exception("Fail to add certificate", e);
        }

        try {
            // Unlike the other generate methods, the bytes from generate are returned as produced,
            // with no getContentInfo().getDEREncoded() step.
            data = generator.generate(content, encAlgorithmOid, PROVIDER);
        } catch (NoSuchAlgorithmException | NoSuchProviderException | CMSException e) {
            throw new PKCS7Exception("Fail to generate signedAndEnvelopedData", e);
        }
        return data;
    }

    /**
     * 函数实现SignedAndEnvelopedData型的数字信封的解密操作
     * 
     * 
     * @param seData
     *            待解密的数字信封
     * @param priKey
     *            解密方私钥
     * @param extendResult
     *            未使用
     * @return 返回SE的解密结果，包括签名的验证结果；签名验证通过时还包括：
     *         原文、密文、签名值、签名证书、签名中使用的杂凑、加密算法oid、签名算法oid；
     * @exception PKCS7Exception
     *                解析、验签或者底层解密操作发生异常时抛出
     */
    public static PKCS7Result decSignedAndEnvelopedData(byte[] seData, PrivateKey priKey,
                                                        boolean extendResult)
                                                                             throws PKCS7Exception {
        CMSSignedAndEnvelopedData sData;
        SignerInformation signer;
        X509Certificate senderCertificate;
        boolean valid;
        byte[] recData;
        byte[] certData;

        try {
            // Parsing alone needs no key; the private key is first used in the next step.
            sData = new CMSSignedAndEnvelopedData(seData);
        } catch (CMSException e) {
            throw new PKCS7Exception("Fail to parse signedAndEnvelopedData", e);
        }
        try {
            // Reading the signer infos already takes priKey, so this call, not the later
            // getContent, is the first point where the receiver's key is used; only the first
            // signer is kept.
            signer = (SignerInformation)sData.getSignerInfos(priKey).getSigners().iterator().next();
        } catch (NoSuchProviderException | CMSException e) {
            throw new PKCS7Exception("Fail to get signer", e);
        }

        try {
            // The sender certificate must be embedded in the structure and is found by signer
            // identifier, as in verifyAttachedSignedData.
            senderCertificate = (X509Certificate)sData.getCertificatesAndCRLs("Collection", PROVIDER)
                .getCertificates(signer.getSID()).iterator().next();
        } catch (CertStoreException | NoSuchAlgorithmException | NoSuchProviderException
                 | CMSException | NoSuchElementException e) {
            throw new PKCS7Exception("Fail to  get certificate", e);
        }

        try {
            // Only the public key of the embedded certificate is used; a mismatch yields false
            // without throwing.
            valid = signer.verify(senderCertificate.getPublicKey(), PROVIDER);
        } catch (NoSuchAlgorithmException | NoSuchProviderException | CMSException e) {
            throw new PKCS7Exception("Fail to verify signature", e);
        }

        PKCS7Result pkcs7Result = new PKCS7Result();
        pkcs7Result.setValid(valid);
        // Decryption, certificate encoding and every extended field happen only when the signature
        // verifies; for an invalid signature the result carries valid false and nothing else,
        // whatever extendResult is.
        if (valid) {
            // Only the first recipient is used, so priKey must match that recipient for getContent
            // to return the plaintext.
            RecipientInformation recipient = (RecipientInformation)sData.getRecipientInfos()
                .getRecipients().iterator().next();
            try {
                recData = recipient.getContent(priKey, PROVIDER);
            } catch (NoSuchProviderException | CMSException e) {
                throw new PKCS7Exception("Fail to generate signedAndEnvelopedData", e);
            }

            try {
                certData = senderCertificate.getEncoded();
            } catch (CertificateEncodingException e) {
                throw new PKCS7Exception("Fail to encode certificate", e);
            }
            pkcs7Result.setCertificate(certData);
            pkcs7Result.setX509Certificate(senderCertificate);
            pkcs7Result.setPlain(recData);
            pkcs7Result.setSignature(signer.getSignature());
            // The ciphertext is read directly from the parsed structure's EncryptedContentInfo,
            // alongside the decrypted plaintext stored above.
            pkcs7Result.setCipher(sData.getEncryptedContentInfo().getEncryptedContent().getOctets());
            pkcs7Result.setDigestAlgorithmOID(signer.getDigestAlgOID());
            pkcs7Result.setEncryptAlgorithmOID(sData.getEncryptionAlgOID());
            pkcs7Result.setSignatureAlgorithmOID(signer.getEncryptionAlgOID());
        }
        return pkcs7Result;
    }

}
