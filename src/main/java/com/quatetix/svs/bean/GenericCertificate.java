/*
 * Plain holder for one X509Certificate together with string forms of its subject, issuer, serial
 * number and validity start and end. Each string is set separately from the certificate object, so
 * nothing here keeps them consistent with it; whoever fills the object decides their format. The
 * accessors keep the underscored field names, so bean-style mapping sees properties such as
 * issuer_subject and ser_number.
 */
package com.quatetix.svs.bean;

import java.security.cert.X509Certificate;

/**
 * 证书信息
 */
public class GenericCertificate {
    /** 证书 */
    private X509Certificate cert;
    /** 主题 */
    private String subject;
    /** 颁发者 */
    private String issuer_subject;
    /** 序列号 */
    private String ser_number;
    /** 有效期起始 */
    private String start_time;
    /** 有效期截止 */
    private String end_time;

    public X509Certificate getCert() {
        return cert;
    }

    public void setCert(X509Certificate cert) {
        this.cert = cert;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getIssuer_subject() {
        return issuer_subject;
    }

    public void setIssuer_subject(String issuer_subject) {
        this.issuer_subject = issuer_subject;
    }

    public String getSer_number() {
        return ser_number;
    }

    public void setSer_number(String ser_number) {
        this.ser_number = ser_number;
    }

    public String getStart_time() {
        return start_time;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }
}
