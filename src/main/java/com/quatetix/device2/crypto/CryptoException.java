/*
 * Checked exception for cryptographic failures that carries an optional device error code.
 */
package com.quatetix.device2.crypto;

/**
 * 密码运算异常, errno为密码机返回的错误码
 */
public class CryptoException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * errno stays 0 unless it is given explicitly or copied from a CryptoException cause. The
     * message-and-cause constructor does not copy it.
     */
    private int errno;

    public CryptoException(String message) {
        super(message);
    }

    public CryptoException(String message, int errno) {
        super(message);
        this.errno = errno;
    }

    public CryptoException(Throwable cause) {
        super(cause);
        if (cause instanceof CryptoException) {
            this.errno = ((CryptoException) cause).getErrno();
        }
    }

    public CryptoException(String message, Throwable cause) {
        super(message, cause);
    }

    public int getErrno() {
        return errno;
    }
}
