/*
 * Checks the three ways SVSFactory connects: from a configuration string, from a parameter array,
 * and from swsds.ini found in the working directory, the last also used by SOFSVS and DSign.
 * release() drops the cached instance after every test so each starts unconnected.
 */
package com.quatetix.customer.jsgx;

import com.quatetix.svs.DSign;
import com.quatetix.svs.SVSException;
import com.quatetix.web.sof.SOFSVS;
import org.junit.After;
import org.junit.Test;
import standin.StandIn;

import java.io.File;
import java.util.Arrays;

import static org.junit.Assert.*;

public class ConnectTest extends StandInTestBase {

    @After
    public void release() throws Exception {
        SVSFactory.releaseInstance();
    }

    @Test
    public void connectsFromConfigFileAndFromParameterArray() throws Exception {
        StandIn device = startDevice();
        SVSCrypto crypto = SVSFactory.getInstance(ini(device));
        assertEquals(16, crypto.saf_GenRandom(16).length);
        // A second getInstance returns the same cached object until releaseInstance is called.
        assertSame(crypto, SVSFactory.getInstance(ini(device)));
        SVSFactory.releaseInstance();

        crypto = SVSFactory.getInstanceFromParas(ini(PASSWORD, Arrays.asList(device)));
        assertEquals(8, crypto.saf_GenRandom(8).length);
    }

    @Test
    public void wrongDevicePasswordFails() throws Exception {
        StandIn device = startDevice();
        try {
            SVSFactory.getInstanceFromParas(ini("wrong", Arrays.asList(device)));
            fail();
        } catch (SVSException expected) {
        }
        // A failed connection leaves nothing cached, so a correct configuration connects
        // afterwards.
        assertEquals(4, SVSFactory.getInstance(ini(device)).saf_GenRandom(4).length);
    }

    /** getInstance(), SOFSVS() and DSign.init(path) find swsds.ini in the working directory. */
    @Test
    public void defaultConfigurationIsFoundInTheWorkingDirectory() throws Exception {
        StandIn device = startDevice();
        // The file is written into the working directory itself, so the finally block must delete
        // it.
        File ini = new File(write(new File("."), "swsds.ini", ini(PASSWORD, Arrays.asList(device),
                "[Application]", "appName=test", "signAlg=20101", "encAlg=20201", "[DSign]", "digestAlg=SHA1", "appID=test")));
        try {
            assertEquals(32, SVSFactory.getInstance().saf_GenRandom(32).length);
            // Eighteen random bytes in Base64 give 24 characters, since 18 / 3 * 4 = 24.
            assertEquals(24, SOFSVS.SOF_getInstance("any").SOF_genRandom(18).length());
            // The two-path form returns false when the first path does not exist, even though the
            // second is valid.
            assertFalse(DSign.init(new File(folder.getRoot(), "absent.ini").getPath(), ini.getPath()));
            assertTrue(DSign.init(ini.getPath()));
        } finally {
            assertTrue(ini.delete());
        }
    }
}
