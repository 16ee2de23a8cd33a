/*
 * Checked exception that wraps the cause of a failed socket repair, with a message.
 */
package com.quatetix.device2.socket;

/** 
 * socket repair failed
 **/
public class SocketRepairException extends Exception {

    private static final long serialVersionUID = 1L;

    public SocketRepairException(String message, Throwable cause){
        super(message,cause);
    }
}
