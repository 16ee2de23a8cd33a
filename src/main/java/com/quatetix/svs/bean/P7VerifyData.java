/*
 * Carries what a PKCS#7 or SM2 decode returns. It holds an int result code, the signer certificate
 * bytes, the hash algorithm as an int code, the plain and cipher text, and parsed info for the
 * signing and encryption certificates. A new instance starts with result 0, which already means
 * success, so a producer that fails must set a nonzero code explicitly.
 */
package com.quatetix.svs.bean;

/**
 * PKCS#7解码/验证结果
 */
public class P7VerifyData {
    /** 验证结果, 0为成功 */
    private int result;
    /** 签名者证书 */
    private byte[] signerCert;
    /** 摘要算法 */
    private int algHash;
    /** 原文 */
    private byte[] plaintext;
    /** 密文 */
    private byte[] ciphertext;
    /** 签名证书信息 */
    private GenericCertificate signCertInfo;
    /** 加密证书信息 */
    private GenericCertificate encCertInfo;

    public int getResult() {
        return result;
    }

    /**
     * Callers test this code against 0, unlike PKCS7Result, which reports a boolean through
     * isValid.
     */
    public void setResult(int result) {
        this.result = result;
    }

    public byte[] getSignerCert() {
        return signerCert;
    }

    public void setSignerCert(byte[] signerCert) {
        this.signerCert = signerCert;
    }

    public int getAlgHash() {
        return algHash;
    }

    public void setAlgHash(int algHash) {
        this.algHash = algHash;
    }

    public byte[] getPlaintext() {
        return plaintext;
    }

    public void setPlaintext(byte[] plaintext) {
        this.plaintext = plaintext;
    }

    public byte[] getCiphertext() {
        return ciphertext;
    }

    public void setCiphertext(byte[] ciphertext) {
        this.ciphertext = ciphertext;
    }

    public GenericCertificate getSignCertInfo() {
        return signCertInfo;
    }

    public void setSignCertInfo(GenericCertificate signCertInfo) {
        this.signCertInfo = signCertInfo;
    }

    public GenericCertificate getEncCertInfo() {
        return encCertInfo;
    }

    public void setEncCertInfo(GenericCertificate encCertInfo) {
        this.encCertInfo = encCertInfo;
    }
}
