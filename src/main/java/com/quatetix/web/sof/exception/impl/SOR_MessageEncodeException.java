/*
 * SOFException subtype that carries a message and the exception that triggered it.
 */
package com.quatetix.web.sof.exception.impl;

import com.quatetix.web.sof.exception.SOFException;

/**
 * 消息编码错误
 */
public class SOR_MessageEncodeException extends SOFException {

    private static final long serialVersionUID = 1L;

    public SOR_MessageEncodeException(String message, Throwable cause) {
        super(message, cause);
    }
}
