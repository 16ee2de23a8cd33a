/*
 * Checked exception for connect, TLS setup, send and receive failures on an HSM socket, with the
 * four usual message and cause constructors.
 */
package com.quatetix.device2.socket;

/** 
 * socket exception type
 **/
public class HSMSocketException extends Exception {

    private static final long serialVersionUID = 1L;

    public HSMSocketException(){
        super();
    }
    
    public HSMSocketException(String message){
        super(message);
    }
    
    public HSMSocketException(Throwable cause){
        super(cause);
    }
    
    public HSMSocketException(String message, Throwable cause){
        super(message,cause);
    }
    
}
