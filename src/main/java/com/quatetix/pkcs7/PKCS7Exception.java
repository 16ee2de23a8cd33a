package com.quatetix.pkcs7;

/**
 * PKCS7相关函数的异常类
 * 
 * 
 */
public class PKCS7Exception extends Exception {

    /**
     * A fixed serialVersionUID keeps serialized instances compatible while the class fields stay
     * the same.
     */
    private static final long serialVersionUID = 9011188520595262081L;

    public PKCS7Exception() {
        super();
    }

    /**
     * @param msg
     *            异常的具体信息
     * @param cause
     *            异常的原因
     */
    public PKCS7Exception(java.lang.String msg, Throwable cause) {
        // Keeps the underlying provider or CMS exception as the cause.
        super(msg, cause);
    }

    /**
     * @param msg
     *            异常的具体信息
     */
    public PKCS7Exception(java.lang.String msg) {
        super(msg);
    }

    /**
     * @param cause
     *            异常的原因
     */
    public PKCS7Exception(Throwable cause) {
        super(cause);
    }
}
