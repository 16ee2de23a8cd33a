/*
 * SOFException subtype built from a message alone, so its cause is always null.
 */
package com.quatetix.web.sof.exception.impl;

import com.quatetix.web.sof.exception.SOFException;

/**
 * 应用未找到
 */
public class SOR_AppNotfoundException extends SOFException {

    private static final long serialVersionUID = 1L;

    public SOR_AppNotfoundException(String message) {
        super(message);
    }
}
