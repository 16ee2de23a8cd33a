/*
 * Shared base for the device tests: subclasses start StandIn devices through startDevice or keep,
 * turn them into an swsds.ini with ini, and connect through SVSFactory. Every started device goes
 * into one static list. The class-level stopDevices first releases the SVSFactory instance and
 * then closes each listed device, so devices live for one test class. The folder rule is also
 * class-wide, so files written by ini and write are shared by all tests of a subclass. The
 * remaining helpers build test material: RSA and SM2 key pairs, their conversion to the device's
 * private-key structures, self-signed certificates and altered byte copies.
 */
package com.quatetix.customer.jsgx;

import com.quatetix.device2.bean.RSArefPrivateKey;
import com.quatetix.device2.bean.SM2refPrivateKey;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.interfaces.ECPrivateKey;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.AfterClass;
import org.junit.ClassRule;
import org.junit.rules.TemporaryFolder;
import standin.StandIn;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.spec.ECGenParameterSpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Starts stand-in devices on free loopback ports and writes the swsds.ini that points at them.
 */
public abstract class StandInTestBase {
    /**
     * Used both as the password each device is built with in startDevice and as the passwd line of
     * ini(device); a device built with another password needs the three-argument ini instead.
     */
    protected static final String PASSWORD = "11111111";

    /**
     * A ClassRule, so one temporary folder serves every test of a class and is removed after it;
     * file names written here must therefore differ per device, which ini(device) gets by using
     * the port.
     */
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    /**
     * Every device passed to keep, held for stopDevices to close; static, so it collects across
     * all tests of one class.
     */
    private static final List<StandIn> devices = new ArrayList<StandIn>();

    /**
     * Functional form for fails, so a lambda may throw checked exceptions and return any value.
     */
    protected interface Call {
        Object run() throws Exception;
    }

    /** the call must throw */
    protected static void fails(Call call) {
        try {
            // Any Exception counts as the expected failure; an Error is not caught and propagates,
            // and a normal return falls through to the AssertionError below.
            call.run();
        } catch (Exception expected) {
            return;
        }
        throw new AssertionError("accepted");
    }

    protected static StandIn startDevice(String... labels) throws Exception {
        // The port is read later through getPort, so build the ini only after this returns.
        return keep(new StandIn(0, PASSWORD, labels).start());
    }

    /**
     * Registers a device built by hand, for instance with TLS, so stopDevices closes it; returns
     * the same object for chaining.
     */
    protected static StandIn keep(StandIn device) {
        devices.add(device);
        return device;
    }

    /** [HSMn] sections for the devices, then the extra lines */
    protected static String[] ini(String password, List<StandIn> hsms, String... extra) {
        List<String> lines = new ArrayList<String>();
        // Sections are numbered from 1 in list order: two devices give [HSM1] and [HSM2], each
        // with its ip, port and passwd lines.
        for (int i = 0; i < hsms.size(); i++) {
            lines.addAll(Arrays.asList("[HSM" + (i + 1) + "]", "ip=127.0.0.1", "port=" + hsms.get(i).getPort(),
                    "passwd=" + password));
        }
        // A fixed pool section follows the device sections and the extra lines come last, so a
        // caller can append whole sections such as [SSL].
        lines.addAll(Arrays.asList("[ConnectionPool]", "poolsize=2", "connectTimeout=2", "serviceTimeout=10"));
        lines.addAll(Arrays.asList(extra));
        return lines.toArray(new String[0]);
    }

    protected static String ini(StandIn device, String... extra) {
        // The port in the file name keeps one file per device in the class-wide folder: a device
        // on port 40123 writes swsds40123.ini. Returns the written file's path.
        return write(folder.getRoot(), "swsds" + device.getPort() + ".ini", ini(PASSWORD, Arrays.asList(device), extra));
    }

    protected static String write(File dir, String name, String... lines) {
        try {
            File file = new File(dir, name);
            // Each line is written in UTF-8 followed by the platform line separator; any failure
            // is rethrown unchecked, so callers need no throws clause.
            Files.write(file.toPath(), Arrays.asList(lines), StandardCharsets.UTF_8);
            return file.getPath();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** the same bytes with the last one (of a PKCS#7 structure: in its last field) changed */
    protected static byte[] changed(byte[] der) {
        // Cloned so the caller's array stays as it was; flipping the low bit turns a last byte
        // 0x30 into 0x31. An empty array throws ArrayIndexOutOfBoundsException.
        byte[] copy = der.clone();
        copy[copy.length - 1] ^= 1;
        return copy;
    }

    protected static KeyPair rsaPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        return generator.generateKeyPair();
    }

    protected static KeyPair sm2Pair() throws Exception {
        // The BouncyCastle instance is passed directly, so no provider has to be registered to get
        // the sm2p256v1 curve.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("EC", new BouncyCastleProvider());
        generator.initialize(new ECGenParameterSpec("sm2p256v1"));
        return generator.generateKeyPair();
    }

    /** the caller's own RSA private key in the device's structure */
    protected static RSArefPrivateKey rsaRef(KeyPair rsa) {
        // The cast requires a CRT private key. BigInteger.toByteArray is two's complement, so a
        // value with its top bit set gains a leading zero byte: a 2048-bit modulus becomes 257
        // bytes.
        RSAPrivateCrtKey k = (RSAPrivateCrtKey) rsa.getPrivate();
        return new RSArefPrivateKey(k.getModulus().toByteArray(), k.getPublicExponent().toByteArray(),
                k.getPrivateExponent().toByteArray(), k.getPrimeP().toByteArray(), k.getPrimeQ().toByteArray(),
                k.getPrimeExponentP().toByteArray(), k.getPrimeExponentQ().toByteArray(), k.getCrtCoefficient().toByteArray());
    }

    protected static SM2refPrivateKey sm2Ref(KeyPair sm2) {
        // Only the private scalar D is passed; toByteArray gives 33 bytes when its top bit is set
        // and fewer than 32 when it starts with zero bytes.
        return new SM2refPrivateKey(((ECPrivateKey) sm2.getPrivate()).getD().toByteArray());
    }

    /** a self-signed certificate for the caller's own key */
    protected static byte[] selfSigned(KeyPair pair, String algorithm) throws Exception {
        // Issuer and subject are the same name, the serial is 1, and validity runs from now for
        // 86400000 ms, one day; algorithm is a JCA signature name that must match the key type.
        X500Name name = new X500Name("CN=caller");
        return new JcaX509v3CertificateBuilder(name, BigInteger.ONE, new Date(), new Date(System.currentTimeMillis() + 86400000L),
                name, pair.getPublic()).build(new JcaContentSignerBuilder(algorithm).setProvider(new BouncyCastleProvider())
                .build(pair.getPrivate())).getEncoded();
    }

    @AfterClass
    public static void stopDevices() throws Exception {
        // Released first, while the devices still run; then each kept device is closed and the
        // list emptied for the next class.
        SVSFactory.releaseInstance();
        for (StandIn device : devices) {
            device.close();
        }
        devices.clear();
    }
}
