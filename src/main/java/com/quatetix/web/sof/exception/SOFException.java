/*
 * Checked base exception that every SOR_ exception extends, so callers can catch them all with a
 * single handler.
 */
package com.quatetix.web.sof.exception;

/**
 * SOF接口异常
 */
public class SOFException extends Exception {

    private static final long serialVersionUID = 1L;

    public SOFException(String message) {
        super(message);
    }

    public SOFException(String message, Throwable cause) {
        super(message, cause);
    }
}
