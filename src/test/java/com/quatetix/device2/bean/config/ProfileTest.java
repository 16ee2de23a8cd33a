/*
 * Checks how Profile parses swsds.ini content from a file and from a string array, including
 * defaults for absent keys, and checks the static getValue lookup. Each test gets a fresh
 * temporary folder through the per-test rule.
 */
package com.quatetix.device2.bean.config;

import com.quatetix.device2.bean.ConfigConst;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import static org.junit.Assert.*;

public class ProfileTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Sections [HSM1] and [HSM3] with no [HSM2] between them, the second without a port, a leading
     * ';' comment line, and an [Application] section read only through getValue.
     */
    private static final String[] LINES = {
            "; two devices, the second on the default port",
            "[HSM1]", "ip=127.0.0.1", "port=9001", "passwd=11111111",
            "[HSM3]", "ip=10.0.0.3", "passwd=22222222",
            "[ConnectionPool]", "poolsize=3", "signdigest=1",
            "[SSL]", "protocol=ssl", "trustKeystorePath=trust.jks",
            "[Application]", "appName=test"};

    @Test
    public void readsDevicesAndTakesDefaultsForAbsentKeys() throws Exception {
        File ini = folder.newFile("swsds.ini");
        Files.write(ini.toPath(), Arrays.asList(LINES), StandardCharsets.UTF_8);
        Profile profile = new Profile();
        profile.loadConfig(ini.getPath());

        // Two devices despite the gap in section numbers, kept in file order.
        assertEquals(2, profile.getHsmInfos().size());
        assertEquals(9001, profile.getHsmInfos().get(0).getPort());
        assertEquals("10.0.0.3", profile.getHsmInfos().get(1).getIp());
        assertEquals(ConfigConst.DEFAULT_CONN_PORT, profile.getHsmInfos().get(1).getPort());
        assertEquals("22222222", profile.getHsmInfos().get(1).getConnectPwd());
        assertEquals(3, profile.getPoolSize());
        assertEquals(ConfigConst.DEFAULT_CONNECT_TIMEOUT, profile.getConnectTimeout());
        assertEquals(ConfigConst.DEFAULT_SERVICE_TIMEOUT, profile.getServiceTimeout());
        // listenerInterval is absent from LINES and expected to be 0.
        assertEquals(0, profile.getListenerInterval());
        // getSigndigest is static, so it reflects the last Profile loaded; here it is 1 from the
        // ConnectionPool section.
        assertEquals(1, Profile.getSigndigest());
        assertEquals("ssl", profile.getProtocol());
        assertEquals("trust.jks", profile.getTrustKeystorePath());
        assertNull(profile.getKeystorePath());
        // getValue reads one key from a named section of a file and returns null for a key that is
        // absent.
        assertEquals("test", Profile.getValue(ini.getPath(), "Application", "appName"));
        assertNull(Profile.getValue(ini.getPath(), "Application", "signAlg"));
    }

    @Test
    public void parameterArrayReadsLikeTheFile() throws Exception {
        Profile profile = new Profile();
        // Spaces around '=' must be trimmed, and [HSM2] alone still yields one device.
        profile.loadConfigFromParas(new String[]{"[HSM2]", "ip = 127.0.0.2", "passwd=1", "[SSL]", "sslMode=1"});
        assertEquals(1, profile.getHsmInfos().size());
        assertEquals("127.0.0.2", profile.getHsmInfos().get(0).getIp());
        assertEquals(ConfigConst.DEFAULT_CONNECT_POOLSIZE, profile.getPoolSize());
        // An [SSL] section without protocol gives tcp; sslMode is still read.
        assertEquals("tcp", profile.getProtocol());
        assertEquals(1, profile.getSslMode());
        // These parameters have no signdigest key, so the static value is expected to be 0.
        assertEquals(0, Profile.getSigndigest());
    }

    @Test
    public void missingFile() throws Exception {
        String path = new File(folder.getRoot(), "absent.ini").getPath();
        // For a missing file getValue returns null, while loadConfig throws FileNotFoundException.
        assertNull(Profile.getValue(path, "Application", "appName"));
        try {
            new Profile().loadConfig(path);
            fail();
        } catch (FileNotFoundException expected) {
        }
    }
}
