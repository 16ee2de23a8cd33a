package com.quatetix.customer.jsgx;

import com.quatetix.device2.socket.HSMPool;
import org.junit.After;
import org.junit.Test;
import standin.StandIn;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.*;

public class PoolTest extends StandInTestBase {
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
        for (int i = 0; i < 6; i++) {
            assertEquals(16, crypto.saf_GenRandom(16).length);
        }
        await(port + " 连接断开", 1000);

        keep(new StandIn(port, PASSWORD).start());
        await(port + " 连接恢复", 10000);
        first.close();
        assertEquals(16, crypto.saf_GenRandom(16).length);
    }

    @Test(timeout = 120000)
    public void heartbeatMarksAStoppedDeviceDown() throws Exception {
        StandIn device = startDevice();
        connect(Arrays.asList(device), "listenerInterval=1");
        device.close();
        await(device.getPort() + " 连接断开", 90000);
    }
}
