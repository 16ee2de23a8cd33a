/*
 * Uncaught-exception handler that ListenerTast installs on its own thread; it logs the throwable's
 * text at SEVERE, and the thread still ends.
 */
package com.quatetix.device2.socket;

import com.quatetix.device2.bean.GlobalData;

import java.util.logging.Logger;

/**
 * Exception Capture for Listener threads
 */
public class ListenerExceptionHandler implements Thread.UncaughtExceptionHandler {
    /**
     * log file
     */
    private Logger logger = GlobalData.log;

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        String msg = String.format("ListenerTask exception in thread. %s", e);
        logger.severe(msg);
    }
}
