/*
 * SOFException subtype whose only constructor takes a message together with the underlying cause.
 */
package com.quatetix.web.sof.exception.impl;

import com.quatetix.web.sof.exception.SOFException;

/**
 * 证书编码错误
 */
public class SOR_CertEncodeException extends SOFException {

    private static final long serialVersionUID = 1L;

    public SOR_CertEncodeException(String message, Throwable cause) {
        super(message, cause);
    }
}
