/*
 * Reconnects one failed socket on its own thread. The constructor reports the disconnect to
 * listeners. run then retries repair once a second until it succeeds, the pool is released, or the
 * thread is interrupted.
 */
package com.quatetix.device2.socket;

import com.quatetix.device2.bean.GlobalData;

import java.util.logging.Logger;

/**
 * 修复断开的连接: 反复重新登录, 直到成功或连接池释放
 */
public class RepairPool implements Runnable {

    /**
     * 两次重连的间隔, 毫秒
     */
    private static final int REPAIR_INTERVAL = 1000;

    private static RepairExceptionHandler exceptionHandler = new RepairExceptionHandler();

    private Logger logger = GlobalData.log;

    private final HSMSocket hsmSocket;

    private final HSMPool pool;

    public RepairPool(HSMSocket hsmSocket) {
        this.hsmSocket = hsmSocket;
        // Captures the pool that getPool returns at construction; the loop later checks only this
        // instance's released flag.
        this.pool = HSMPool.getPool();
        pool.changeState(hsmSocket, "连接断开");
    }

    @Override
    public void run() {
        Thread.currentThread().setUncaughtExceptionHandler(exceptionHandler);
        while (!pool.isReleased()) {
            try {
                // On success, run logs, notifies listeners and returns at once, which ends the
                // thread.
                hsmSocket.repair(Thread.currentThread().getId());
                logger.warning("RepairPool -- IP:( " + hsmSocket.getIp() + " ), connected again.");
                pool.changeState(hsmSocket, "连接恢复");
                return;
            } catch (HSMSocketException e) {
                logger.fine("RepairPool -- IP:( " + hsmSocket.getIp() + " ), " + e.getMessage());
            }
            try {
                Thread.sleep(REPAIR_INTERVAL);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
