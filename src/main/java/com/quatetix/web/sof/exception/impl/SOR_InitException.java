/*
 * SOFException subtype whose single constructor takes both a message and the cause.
 */
package com.quatetix.web.sof.exception.impl;

import com.quatetix.web.sof.exception.SOFException;

/**
 * 初始化失败
 */
public class SOR_InitException extends SOFException {

    private static final long serialVersionUID = 1L;

    public SOR_InitException(String message, Throwable cause) {
        super(message, cause);
    }
}
