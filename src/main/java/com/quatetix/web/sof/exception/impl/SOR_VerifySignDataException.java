/*
 * SOFException subtype that is always built from a message and an underlying cause.
 */
package com.quatetix.web.sof.exception.impl;

import com.quatetix.web.sof.exception.SOFException;

/**
 * 验证签名失败
 */
public class SOR_VerifySignDataException extends SOFException {

    private static final long serialVersionUID = 1L;

    public SOR_VerifySignDataException(String message, Throwable cause) {
        super(message, cause);
    }
}
