/*
 * Describes one certificate held on the server: an int status, the key usage, the key container
 * name and the certificate bytes. All four are set one by one through setters, and
 * SVSCrypto.saf_EnumCertificates returns a list of these.
 */
package com.quatetix.svs.bean;

/**
 * 服务器上的用户证书
 */
public class UserCert {
    /** 状态, 1为不可用 */
    private int status;
    /** 密钥用途 */
    private int keyUsage;
    /** 容器名 */
    private String containerName;
    /** 证书 */
    private byte[] certificate;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getKeyUsage() {
        return keyUsage;
    }

    public void setKeyUsage(int keyUsage) {
        this.keyUsage = keyUsage;
    }

    public String getContainerName() {
        return containerName;
    }

    public void setContainerName(String containerName) {
        this.containerName = containerName;
    }

    public byte[] getCertificate() {
        return certificate;
    }

    public void setCertificate(byte[] certificate) {
        this.certificate = certificate;
    }
}
