/*
 * SOFException subtype whose one constructor takes a message and the cause.
 */
package com.quatetix.web.sof.exception.impl;

import com.quatetix.web.sof.exception.SOFException;

/**
 * XML编码错误
 */
public class SOR_XmlEncodeException extends SOFException {

    private static final long serialVersionUID = 1L;

    public SOR_XmlEncodeException(String message, Throwable cause) {
        super(message, cause);
    }
}
