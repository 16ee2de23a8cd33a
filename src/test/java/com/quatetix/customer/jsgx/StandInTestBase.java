package com.quatetix.customer.jsgx;

import org.junit.AfterClass;
import org.junit.ClassRule;
import org.junit.rules.TemporaryFolder;
import standin.StandIn;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Starts stand-in devices on free loopback ports and writes the swsds.ini that points at them.
 */
public abstract class StandInTestBase {
    protected static final String PASSWORD = "11111111";

    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    private static final List<StandIn> devices = new ArrayList<StandIn>();

    protected interface Call {
        Object run() throws Exception;
    }

    /** the call must throw */
    protected static void fails(Call call) {
        try {
            call.run();
        } catch (Exception expected) {
            return;
        }
        throw new AssertionError("accepted");
    }

    protected static StandIn startDevice(String... labels) throws Exception {
        return keep(new StandIn(0, PASSWORD, labels).start());
    }

    protected static StandIn keep(StandIn device) {
        devices.add(device);
        return device;
    }

    /** [HSMn] sections for the devices, then the extra lines */
    protected static String[] ini(String password, List<StandIn> hsms, String... extra) {
        List<String> lines = new ArrayList<String>();
        for (int i = 0; i < hsms.size(); i++) {
            lines.addAll(Arrays.asList("[HSM" + (i + 1) + "]", "ip=127.0.0.1", "port=" + hsms.get(i).getPort(),
                    "passwd=" + password));
        }
        lines.addAll(Arrays.asList("[ConnectionPool]", "poolsize=2", "connectTimeout=2", "serviceTimeout=10"));
        lines.addAll(Arrays.asList(extra));
        return lines.toArray(new String[0]);
    }

    protected static String ini(StandIn device, String... extra) {
        return write(folder.getRoot(), "swsds" + device.getPort() + ".ini", ini(PASSWORD, Arrays.asList(device), extra));
    }

    protected static String write(File dir, String name, String... lines) {
        try {
            File file = new File(dir, name);
            Files.write(file.toPath(), Arrays.asList(lines), StandardCharsets.UTF_8);
            return file.getPath();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @AfterClass
    public static void stopDevices() throws Exception {
        SVSFactory.releaseInstance();
        for (StandIn device : devices) {
            device.close();
        }
        devices.clear();
    }
}
