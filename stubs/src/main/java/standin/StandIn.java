/*
 * Stand-in SVS device (not the device): only what lets the SDK run on a machine without one. A TCP server on
 * 127.0.0.1 speaking the SDK's frames (little-endian ints):
 *   request  int totalLength | int taskSN | int command   | param
 *   reply    int totalLength | int taskSN | int errorCode | data
 * The first request on each connection must be the login (0x00010001, param int length | password).
 * Optionally TLS, with a server key it makes; it writes the trust store (JKS, its CA) for the client to trust.
 * Nothing else is written to disk: keys, certificates and stores live in memory.
 *
 * Run: java standin.StandIn [port] [password] [-labels test,rsa1:RSA,sm2a:SM2] [-tls trustStoreFile] [-clientAuth]
 */
package standin;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

public class StandIn implements Closeable {
    static final int LOGIN = 0x00010001;

    private final int port;
    private final String password;
    private final String[] labels;
    private String trustStorePath;
    private boolean clientAuth;

    private Device device;
    private ServerSocket server;
    private final Set<Socket> connections = ConcurrentHashMap.newKeySet();

    /**
     * @param port     0 for a free port
     * @param password the password the SDK logs in with
     * @param labels   key labels, see Device
     */
    public StandIn(int port, String password, String... labels) {
        this.port = port;
        this.password = password;
        this.labels = labels.length == 0 ? new String[]{"test"} : labels;
    }

    /**
     * Serve TLS instead of plain TCP, writing the trust store (JKS, password "changeit") the client is to trust.
     *
     * @param clientAuth ask the client for its certificate (any is accepted)
     */
    public StandIn tls(String trustStorePath, boolean clientAuth) {
        this.trustStorePath = trustStorePath;
        this.clientAuth = clientAuth;
        return this;
    }

    /** Makes the keys, opens the port and serves in daemon threads until close(). */
    public StandIn start() throws Exception {
        device = new Device(password, labels);
        server = trustStorePath == null ? new ServerSocket() : tlsServer();
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        Thread acceptor = new Thread(this::accept, "StandIn-" + getPort());
        acceptor.setDaemon(true);
        acceptor.start();
        return this;
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** Closes the port and every connection, as a device that goes away. */
    @Override
    public void close() {
        try {
            server.close();
        } catch (IOException ignored) {
        }
        for (Socket socket : connections) {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    private ServerSocket tlsServer() throws Exception {
        KeyPair pair = Pki.rsa(2048);
        X509Certificate cert = Pki.issue("O=StandIn,CN=localhost", pair.getPublic(), device.rsaCa, device.rsaCaPair,
                org.bouncycastle.asn1.x509.KeyUsage.digitalSignature | org.bouncycastle.asn1.x509.KeyUsage.keyEncipherment);
        char[] secret = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(null, null);
        keys.setKeyEntry("server", pair.getPrivate(), secret, new Certificate[]{cert, device.rsaCa});
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, secret);

        KeyStore trust = KeyStore.getInstance("JKS");
        trust.load(null, null);
        trust.setCertificateEntry("standin-ca", device.rsaCa);
        try (OutputStream out = new FileOutputStream(trustStorePath)) {
            trust.store(out, secret);
        }

        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), new TrustManager[]{new AnyClient()}, null);
        SSLServerSocket socket = (SSLServerSocket) context.getServerSocketFactory().createServerSocket();
        socket.setNeedClientAuth(clientAuth);
        return socket;
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket socket = server.accept();
                connections.add(socket);
                Thread thread = new Thread(() -> serve(socket), "StandIn-conn");
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            boolean loggedIn = false;
            while (true) {
                byte[] head = new byte[4];
                in.readFully(head);
                int total = Wire.le(head, 0);
                if (total < 12) {
                    return;
                }
                byte[] rest = new byte[total - 4];
                in.readFully(rest);
                int taskSN = Wire.le(rest, 0);
                int command = Wire.le(rest, 4);
                byte[] param = Arrays.copyOfRange(rest, 8, rest.length);
                int code = 0;
                byte[] data = new byte[0];
                try {
                    if (command == LOGIN) {
                        if (!password.equals(new Wire.Reader(param).str())) {
                            throw new DeviceException(DeviceException.LOGIN_FAILED, "wrong password");
                        }
                        loggedIn = true;
                    } else if (!loggedIn) {
                        throw new DeviceException(DeviceException.LOGIN_FAILED, "not logged in");
                    } else {
                        data = device.handle(command, param);
                    }
                } catch (DeviceException e) {
                    code = e.code;
                } catch (Exception e) {
                    code = DeviceException.UNKNOWN;
                }
                out.write(Wire.join(12 + data.length, taskSN, code, data));
                out.flush();
            }
        } catch (EOFException e) {
            // the client went away
        } catch (IOException e) {
            // closed
        } finally {
            connections.remove(socket);
        }
    }

    /** The stand-in asks for a client certificate but, having no client CA, accepts any. */
    private static final class AnyClient implements X509TrustManager {
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }

    public static void main(String[] args) throws Exception {
        int port = 8008;
        String password = "11111111";
        String[] labels = {"test"};
        String trustStore = null;
        boolean clientAuth = false;
        int positional = 0;
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("-labels")) {
                labels = args[++i].split(",");
            } else if (args[i].equals("-tls")) {
                trustStore = args[++i];
            } else if (args[i].equals("-clientAuth")) {
                clientAuth = true;
            } else if (positional++ == 0) {
                port = Integer.parseInt(args[i]);
            } else {
                password = args[i];
            }
        }
        StandIn standIn = new StandIn(port, password, labels);
        if (trustStore != null) {
            standIn.tls(trustStore, clientAuth);
        }
        standIn.start();
        System.out.println("StandIn SVS device on 127.0.0.1:" + standIn.getPort() + (trustStore == null ? " (tcp)"
                : " (tls, trust store " + trustStore + ")") + ", labels " + String.join(",", labels));
        Thread.currentThread().join();
    }
}
