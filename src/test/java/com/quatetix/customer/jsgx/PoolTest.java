/*
 * Exercises the HSMPool behind SVSCrypto across StandIn devices that stop, come back, split their
 * replies or lose their sockets. connect builds the instance from parameters and subscribes to
 * pool state changes, which land in events as "port message" strings. await polls that list until
 * a given event appears or time runs out. Each test releases the instance afterwards, so the next
 * one builds its own.
 */
package com.quatetix.customer.jsgx;

import com.quatetix.device2.crypto.UnavailableException;
import com.quatetix.device2.socket.HSMPool;
import com.quatetix.device2.socket.HSMSession;
import com.quatetix.svs.SVSException;
import org.junit.After;
import org.junit.Test;
import standin.StandIn;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.*;

public class PoolTest extends StandInTestBase {
    /**
     * A CopyOnWriteArrayList lets listener callbacks add entries while await iterates the list
     * with contains.
     */
    private final List<String> events = new CopyOnWriteArrayList<String>();

    @After
    public void release() throws Exception {
        SVSFactory.releaseInstance();
    }

    private SVSCrypto connect(List<StandIn> hsms, String... extra) throws Exception {
        SVSCrypto crypto = SVSFactory.getInstanceFromParas(ini(PASSWORD, hsms, extra));
        HSMPool.getPool().addHSMStateListener((ip, port, info) -> events.add(port + " " + info));
        return crypto;
    }

    private void await(String event, long millis) throws InterruptedException {
        // Polls every 100 ms up to the deadline, then asserts once more so a timeout fails showing
        // the events seen; 1000 ms allows about ten polls.
        long end = System.currentTimeMillis() + millis;
        while (!events.contains(event) && System.currentTimeMillis() < end) {
            Thread.sleep(100);
        }
        assertTrue(event + " not in " + events, events.contains(event));
    }

    @Test
    public void requestsGoOnWhenADeviceStopsAndItIsRepairedWhenItComesBack() throws Exception {
        StandIn first = startDevice();
        StandIn second = startDevice();
        SVSCrypto crypto = connect(Arrays.asList(first, second));
        int port = second.getPort();
        second.close();
        // With the second device closed, every one of these calls must still succeed on the first.
        for (int i = 0; i < 6; i++) {
            assertEquals(16, crypto.saf_GenRandom(16).length);
        }
        await(port + " 连接断开", 1000);

        // A new StandIn takes the freed port, and the pool must report the connection restored
        // within 10 s. Once the first device closes, the last call has only the restored device
        // left.
        keep(new StandIn(port, PASSWORD).start());
        await(port + " 连接恢复", 10000);
        first.close();
        assertEquals(16, crypto.saf_GenRandom(16).length);
    }

    /** a loopback link to the device that hands its replies on a few bytes at a time, as a network may */
    private static ServerSocket splittingLink(StandIn device) throws IOException {
        ServerSocket link = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(() -> {
            try {
                while (true) {
                    Socket client = link.accept();
                    Socket server = new Socket(InetAddress.getLoopbackAddress(), device.getPort());
                    // Requests pass through in large pieces, but replies come back at most 5 bytes
                    // per write with 5 ms pauses, so the client must reassemble them.
                    pipe(client, server, 65536);
                    pipe(server, client, 5);
                }
            } catch (IOException closed) {
            }
        });
        // Daemon threads do not hold the JVM open; closing link makes accept throw and ends the
        // loop.
        accept.setDaemon(true);
        accept.start();
        return link;
    }

    private static void pipe(Socket from, Socket to, int piece) {
        Thread thread = new Thread(() -> {
            byte[] buf = new byte[piece];
            // Closing the target when the source ends or fails passes the end of stream on to the
            // other side.
            try (Socket target = to) {
                for (int n; (n = from.getInputStream().read(buf)) > 0; Thread.sleep(5)) {
                    target.getOutputStream().write(buf, 0, n);
                    target.getOutputStream().flush();
                }
            } catch (Exception closed) {
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    @Test
    public void aSplitReplyIsReadWholeAndAClosedConnectionIsOpenedAgain() throws Exception {
        try (ServerSocket link = splittingLink(startDevice())) {
            SVSCrypto crypto = SVSFactory.getInstanceFromParas(new String[]{"[HSM1]", "ip=127.0.0.1",
                    "port=" + link.getLocalPort(), "passwd=" + PASSWORD, "[ConnectionPool]", "poolsize=2", "serviceTimeout=10"});
            assertEquals(16, crypto.saf_GenRandom(16).length);
            HSMPool pool = HSMPool.getPool();
            // With poolsize=2 these two sessions are the whole pool. Closing their sockets before
            // release makes the next call need a fresh connection.
            HSMSession[] sessions = {pool.getSession(), pool.getSession()};
            for (HSMSession session : sessions) {
                session.getHsmSocket().close();
                pool.release(session);
            }
            assertEquals(16, crypto.saf_GenRandom(16).length);
        }
    }

    @Test
    public void aCallWithEveryDeviceDownSaysSo() throws Exception {
        StandIn device = startDevice();
        SVSCrypto crypto = connect(Arrays.asList(device));
        device.close();
        try {
            crypto.saf_GenRandom(16);
            fail("accepted");
        } catch (SVSException e) {
            // The failure surfaces as an SVSException whose cause is UnavailableException.
            assertTrue(e.getCause() instanceof UnavailableException);
        }
    }

    @Test(timeout = 120000)
    public void heartbeatMarksAStoppedDeviceDown() throws Exception {
        StandIn device = startDevice();
        // listenerInterval=1 sets the listener period. No request is made after closing, so the
        // disconnect event is awaited without any call through the pool.
        connect(Arrays.asList(device), "listenerInterval=1");
        device.close();
        await(device.getPort() + " 连接断开", 90000);
    }
}
