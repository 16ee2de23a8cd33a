/*
 * Mutable holder for the outcome of a PKCS#7 verify or decrypt. It keeps a verification flag, the
 * signer certificate in both DER and parsed form, the signature, three algorithm OIDs as strings,
 * and the plain and cipher bytes. Each setter stores the reference it is given and each getter
 * returns that same reference, so byte arrays are shared with the caller, not copied. Nothing
 * links the DER bytes to the parsed certificate, so a producer must set both if consumers read
 * both.
 */
package com.quatetix.pkcs7;

import java.security.cert.X509Certificate;

/**
 * PKCS#7验证/解密的结果
 */
public class PKCS7Result {
    /** 签名是否验证通过 */
    private boolean valid;
    /** 签名者证书(DER编码) */
    private byte[] certificate;
    /** 签名者证书 */
    private X509Certificate x509Certificate;
    /** 签名值 */
    private byte[] signature;
    /** 杂凑算法OID */
    private String digestAlgorithmOID;
    /** 签名算法OID */
    private String signatureAlgorithmOID;
    /** 加密算法OID */
    private String encryptAlgorithmOID;
    /** 原文 */
    private byte[] plain;
    /** 密文 */
    private byte[] cipher;

    /**
     * This stays false until setValid is called, so a result that was never filled in reads as not
     * verified.
     */
    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }

    public byte[] getCertificate() {
        return certificate;
    }

    /**
     * The array is stored as given, so later changes the caller makes to it show through
     * getCertificate.
     */
    public void setCertificate(byte[] certificate) {
        this.certificate = certificate;
    }

    public X509Certificate getX509Certificate() {
        return x509Certificate;
    }

    public void setX509Certificate(X509Certificate x509Certificate) {
        this.x509Certificate = x509Certificate;
    }

    public byte[] getSignature() {
        return signature;
    }

    public void setSignature(byte[] signature) {
        this.signature = signature;
    }

    public String getDigestAlgorithmOID() {
        return digestAlgorithmOID;
    }

    public void setDigestAlgorithmOID(String digestAlgorithmOID) {
        this.digestAlgorithmOID = digestAlgorithmOID;
    }

    public String getSignatureAlgorithmOID() {
        return signatureAlgorithmOID;
    }

    public void setSignatureAlgorithmOID(String signatureAlgorithmOID) {
        this.signatureAlgorithmOID = signatureAlgorithmOID;
    }

    public String getEncryptAlgorithmOID() {
        return encryptAlgorithmOID;
    }

    public void setEncryptAlgorithmOID(String encryptAlgorithmOID) {
        this.encryptAlgorithmOID = encryptAlgorithmOID;
    }

    public byte[] getPlain() {
        return plain;
    }

    public void setPlain(byte[] plain) {
        this.plain = plain;
    }

    public byte[] getCipher() {
        return cipher;
    }

    public void setCipher(byte[] cipher) {
        this.cipher = cipher;
    }
}
