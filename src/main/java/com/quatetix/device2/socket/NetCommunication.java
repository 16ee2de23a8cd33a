/*
 * Sends a request through the pool's session, trying sockets in turn until one answers. Sockets
 * with status 1 are skipped. A failed exchange gets one reconnect and resend in primaryService,
 * and a failed reconnect marks the socket 1 and starts a daemon RepairPool thread. Sync requests
 * are sent to every socket and fail on the first one that is down, while other requests stop at
 * the first success. When the last socket fails, the loop restarts if the session has shrunk, and
 * otherwise raises UnavailableException.
 */
package com.quatetix.device2.socket;

import com.quatetix.device2.bean.GlobalData;
import com.quatetix.device2.crypto.CryptoException;
import com.quatetix.device2.crypto.UnavailableException;
import com.quatetix.device2.socket.bean.Request;
import com.quatetix.device2.socket.bean.Response;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Network service class
 **/
public class NetCommunication {

    Logger logger = GlobalData.log;

    /**
     * Connection pool
     */
    private HSMPool pool = HSMPool.getPool();

    /**
     * communication function
     * @param request   data
     * @return Response return data
     * @throws CryptoException 
     * @throws UnavailableException 
     */
    public Response socketCommunication(Request request) throws CryptoException, UnavailableException {
        logger.fine("-> socketCommunication()...");
        logger.fine("=> request="+request.toString());

        Response response = null;

        /*
          When there is no blocked socket in the status of the configuration
           of the thread, the data is sent to the encryption machine.
           When an exception occurs on sending and receiving, it is believed
           that the socket connection has been lost and the polling status needs to be repaired.
         */
        HSMSession session = pool.getSession();
        int i, size = session.getSize();
        try {
            for (i = 0; i < size; i++) {
                // A socket is taken on each pass and released in the inner finally, even when the
                // pass continues or throws.
                HSMSocket hsmSocket = session.getHsmSocket();
                try {
                    if (hsmSocket.getStatus() != 0) {
                        // A sync request must reach every socket, so a single socket that is down
                        // fails it at once.
                        if (request.forSync()) {
                            throw new CryptoException("This is sync request, but hsm is not ok, so throw exception");
                        } else if (i == size - 1) {
                            // If the session shrank while it was being walked, the loop starts
                            // over on the smaller set; with size 3 and a new size of 2, i becomes
                            // -1 and the continue makes it 0.
                            int newSize = session.getSize();
                            if (newSize < size) {
                                size = newSize;
                                i = -1;
                                continue;
                            } else {
                                logger.severe("error: all Socket( in session ) can not connected failed!" +
                                              " session size=" + size);
                                throw new UnavailableException("all hsm can not connected ");
                            }
                        } else {
                            // Skips to the next socket; only the last index decides between
                            // starting over and failing.
                            continue;
                        }
                    }

                    try {
                        // The first attempt does not reconnect; primaryService retries once with a
                        // reconnect if the exchange fails.
                        response = primaryService(hsmSocket, request, false);
                    } catch (Exception e) {
                        // A failed reconnect takes the socket out of use and repairs it in the
                        // background while this request moves on.
                        if (e instanceof SocketRepairException) {
                            hsmSocket.setStatus(1);
                            logger.severe("info: new Thread.RepairPool(hsmSocket)).start()"+
                                ", ip="+hsmSocket.getIp()+" status="+hsmSocket.getStatus());
                            RepairPool rt = new RepairPool(hsmSocket);
                            Thread t1 = new Thread(rt);
                            t1.setDaemon(true);
                            t1.setName("RepairPool");
                            t1.start();
                        } else if (e instanceof CryptoException) {
                            // HSM error codes and task-number mismatches are returned to the
                            // caller and no other socket is tried.
                            throw (CryptoException) e;
                        }

                        if (request.forSync()) {
                            throw new CryptoException("This is sync request, " +
                                "but hsm is not ok, so throw exception", e);
                        } else if (i == size - 1) {
                            int newSize = session.getSize();
                            if (newSize < size) {
                                size = newSize;
                                i = -1;
                                continue;
                            } else {
                                logger.severe("error: all Socket( in session ) can not connected failed!..."+ 
                                    " session size=" + size);
                                throw new UnavailableException("all hsm can not connected ", e);
                            }
                        } else {
                            logger.severe("select another hsm,continue");
                            continue;
                        }
                    }

                    // After a sync request succeeds, the loop goes on so the same request reaches
                    // the next socket; the response returned is the one from the last socket.
                    if (request.forSync()) {
                        continue;
                    }
                    break;
                } catch(Exception e1){
                    // Any exception that is not a CryptoException, including those raised above,
                    // is wrapped in a new CryptoException.
                    if (e1 instanceof CryptoException) {
                        throw (CryptoException) e1;
                    }
                    e1.printStackTrace();
                    throw new CryptoException(e1);
                }finally {
                    session.releaseHsmSocket(hsmSocket);
                }
            }
        }finally{
            // The session goes back to the pool on every exit, including exceptions.
            this.pool.release(session);
        }

        logger.fine("<- socketCommunication() end");
        return response;
    }

    /**
     * communication function
     * @param hsmSocket  hsmSocket
     * @param request    request data
     * @param repair     if has repair
     * @throws CryptoException
     * @return Response
     * @throws HSMSocketException when a socket exception occurs, packaged as an HSMSocket exception
     */
    private Response primaryService(HSMSocket hsmSocket, Request request, boolean repair)
        throws CryptoException, SocketRepairException, HSMSocketException {

        logger.fine("-> primaryService()...");
        logger.info("=> hsmSocket="+hsmSocket);
        logger.fine("=> repair="+repair);

        /*
          When repair is requested, reconnect the socket first.
          If the repair fails, throw an exception indicating that the connection is lost.
         */
        if (repair) {
            try {
                // Both branches repair the same way, so sync and non-sync requests reconnect
                // alike.
                if (!request.forSync()) {
                    hsmSocket.repair(Thread.currentThread().getId());
                }else{
                    hsmSocket.repair(Thread.currentThread().getId());
                }
                logger.log(Level.WARNING, " repair socket: " + Thread.currentThread().getName() +
                                          Thread.currentThread().getId());
            } catch (HSMSocketException ex) {
                logger.log(Level.SEVERE, hsmSocket + " repair socket failed: ", ex);
                throw new SocketRepairException(hsmSocket + "repair socket failed:" + ex.getMessage(), ex);
            }
        }

        /*
          sending and receiving
         */
        Response response = null;
        try {
            response = hsmSocket.sendAndReceive(request.encode());
        } catch (HSMSocketException ex) {
            // A failure on the first attempt leads to one retry with a reconnect; a failure on the
            // second is reported as HSMSocketException.
            if (repair == false) {
                logger.log(Level.WARNING, hsmSocket + " first sendAndReceive failded: " + Thread.currentThread().getName() +
                                          Thread.currentThread().getId(), ex);
                return primaryService(hsmSocket, request, true);
            } else {
                logger.log(Level.SEVERE, hsmSocket + " second sendAndReceive failded: " + Thread.currentThread().getName() +
                                         Thread.currentThread().getId(), ex);
                throw new HSMSocketException(hsmSocket + " sendAndReceive failded", ex);
            }
        }
        
        /*
          process return data
         */
        if (response.getErrorCode() != 0) {
            // A non-zero HSM error code is reported with its code and is never retried, because
            // the connection itself worked.
            logger.severe(hsmSocket + " sendAndReceive return: " + response.getErrorInfo());
            throw new CryptoException(hsmSocket + " return( " + response.getErrorInfo() + " )",response.getErrorCode());
        }

        /*
          请求序列号必须与服务器返回的请求序列号一致
         */
        if (response.getTaskSN() != request.getnTaskSN()) {
            // The reply's task number must match the request's, or the reply belongs to some other
            // request; the first mismatch reconnects and resends, and the second gives up.
            if (repair == false) {
                logger.warning(hsmSocket + " first sendAndReceive response.getTaskSN() [" +
                                           response.getTaskSN() + "] != request.getnTaskSN() [ " +
                                           request.getnTaskSN() + "] ");
                return primaryService(hsmSocket, request, true);
            } else {
                logger.severe(hsmSocket + " second sendAndReceive response.getTaskSN() [" +
                                          response.getTaskSN() + "] != request.getnTaskSN() [ " +
                                          request.getnTaskSN() + "] ");
                throw new CryptoException(hsmSocket + " task not equal");
            }
        }
        logger.fine("<- primaryService() end");
        return response;
    }
}
