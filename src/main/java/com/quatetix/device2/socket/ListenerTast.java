/*
 * Background loop that wakes every sleepTime minutes and probes each usable socket in the pool's
 * session with a one-byte random-number request. A socket whose probe fails is marked 1 and handed
 * to a new daemon RepairPool thread. Each socket and the session are returned to the pool after
 * every pass, even when a probe throws.
 */
package com.quatetix.device2.socket;

import com.quatetix.device2.bean.GBCMDConst_SWC;
import com.quatetix.device2.bean.GlobalData;
import com.quatetix.device2.socket.bean.Request;
import com.quatetix.device2.socket.bean.Response;
import com.quatetix.swsvs.util.Bytes;

import java.util.logging.Logger;

/**
 * Poll and repair connection pool
 * Take out each socket from the connection pool and send a probe request to the hsm.
 * Then check the return value. If the operation fails, the socket connection is lost.
 **/
public class ListenerTast implements Runnable {

    /**
     * log file
     */
    private Logger logger = GlobalData.log;

    /**
     * Polling time interval
     */
    private int sleepTime = 0;

    /**
     * ListenerTast's structure function
     * @param sleepTime sleepTime
     */
    public ListenerTast(int sleepTime) {
        // The interval is in minutes; run multiplies it by 60000 to get milliseconds.
        this.sleepTime = sleepTime;
    }

    /**
     * Capture listener's exception threads
     */
    private static ListenerExceptionHandler exceptionHandler = new ListenerExceptionHandler();

    /**
     * Polling task thread
     */
    @Override
    public void run() {
        // The log line includes the thread id so that several listener threads can be told apart.
        logger.warning("ListenerTast starting..." + Thread.currentThread().getId());
        //Set exception handling functions in listener threads
        Thread.currentThread().setUncaughtExceptionHandler(exceptionHandler);
        HSMPool pool = HSMPool.getPool();
        int i;
        while (true) {
            try {
                // With sleepTime 5 the thread waits 300000 ms; an interrupt only ends the wait
                // early, and the probe pass still runs.
                Thread.sleep(sleepTime * 60000);                                       //running each sleepTime minutes
            } catch (InterruptedException e) {
                logger.warning("ListenerTast error,sleepTime is " + sleepTime +
                               "," + e.getMessage());
                e.printStackTrace();
            }
            // A session is taken for each pass and released in the outer finally.
            HSMSession session = pool.getSession();
            int size = session.getSize();
            try {
                for (i = 0; i < size; i++) {
                    // Called size times, once per slot; a null slot is skipped but is still
                    // released in the finally.
                    HSMSocket hsmSocket = session.getEverySocket();
                    if (hsmSocket == null) {
                        continue;
                    }
                    try {
                        // Only sockets marked 0 are probed; sockets marked 1 are left to repair
                        // threads that are already running.
                        if (hsmSocket.getStatus() == 0) {

                            try {
                                // The probe asks the HSM to generate random data with a payload of
                                // int2bytes(1), which is cheap enough to serve as a health check.
                                Request request =
                                    new Request(GBCMDConst_SWC.SWC_GEN_RANDOM, Bytes.int2bytes(1));
                                Response response =
                                    hsmSocket.sendAndReceive(request.encode());
                                if (response.getErrorCode() != 0) {
                                    logger.fine(hsmSocket + " sendAndReceive return: " +
                                                response.getErrorInfo());
                                    throw new HSMSocketException(hsmSocket +
                                                                 " return( " +
                                                                 response.getErrorInfo() +
                                                                 " )");
                                }
                            } catch (HSMSocketException e) {
                                logger.severe("Listener -- IP:( " +
                                              hsmSocket.getIp() +
                                              " ),cant connect.");
                                // Marking the socket 1 before the repair thread starts keeps
                                // NetCommunication from choosing it in the meantime.
                                hsmSocket.setStatus(1);
                                RepairPool rt = new RepairPool(hsmSocket);
                                Thread t1 = new Thread(rt);
                                t1.setDaemon(true);
                                t1.setName("ListenerTast RepairPool");
                                t1.start();
                            }
                        }
                    } finally {
                        // Every socket taken from the session is released, whether it was probed,
                        // skipped or failed.
                        session.releaseHsmSocket(hsmSocket);
                    }
                }
            } finally {
                pool.release(session);
            }
        }
    }

}
