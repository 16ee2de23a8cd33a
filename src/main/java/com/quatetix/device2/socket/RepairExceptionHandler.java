/*
 * Uncaught-exception handler meant for repair threads; it writes the throwable's text with a
 * RepairPool prefix to the shared log at SEVERE.
 */
package com.quatetix.device2.socket;

import com.quatetix.device2.bean.GlobalData;

import java.util.logging.Logger;

/**
 * 修复线程的异常捕获
 */
public class RepairExceptionHandler implements Thread.UncaughtExceptionHandler {
    /**
     * 日志文件
     */
    private Logger logger = GlobalData.log;

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        String msg = String.format("RepairPool exception in thread. %s", e);
        logger.severe(msg);
    }
}
