/*
 * SOFException subtype whose only constructor takes a message and a cause.
 */
package com.quatetix.web.sof.exception.impl;

import com.quatetix.web.sof.exception.SOFException;

/**
 * 签名失败
 */
public class SOR_SignDataException extends SOFException {

    private static final long serialVersionUID = 1L;

    public SOR_SignDataException(String message, Throwable cause) {
        super(message, cause);
    }
}
