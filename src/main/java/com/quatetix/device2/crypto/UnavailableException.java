/*
 * Signals that no device is reachable. Its constructors pass no error code, so getErrno returns 0.
 */
package com.quatetix.device2.crypto;

/**
 * 所有密码机都不可用
 */
public class UnavailableException extends CryptoException {

    private static final long serialVersionUID = 1L;

    public UnavailableException(String message) {
        super(message);
    }

    public UnavailableException(String message, Throwable cause) {
        super(message, cause);
    }
}
