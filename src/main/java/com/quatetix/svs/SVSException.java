/*
 * Checked exception for the signature-verification API that can carry a numeric error code. The
 * constructors without an errno leave it at 0, so getErrno returns 0 when no code was supplied.
 */
package com.quatetix.svs;

/**
 * 签名验证服务器接口异常, errno为错误码
 */
public class SVSException extends Exception {

    private static final long serialVersionUID = 1L;

    private int errno;

    public SVSException(String message) {
        super(message);
    }

    public SVSException(String message, int errno) {
        super(message);
        this.errno = errno;
    }

    public SVSException(Throwable cause) {
        super(cause);
    }

    public SVSException(String message, Throwable cause) {
        super(message, cause);
    }

    public SVSException(String message, Throwable cause, int errno) {
        super(message, cause);
        this.errno = errno;
    }

    public int getErrno() {
        return errno;
    }
}
