/*
 * Callback that receives an HSM's address and port with text describing its state.
 */
package com.quatetix.device2.socket;

public interface HSMStateListener {
    public void changeState(String ip ,int port,String info);
}
