/*
 * Keeps one client connection to an HSM and exchanges length-prefixed request and response frames
 * over plain TCP or TLS. login opens the socket through createSocket, retries a failed connect
 * once, sends the login frame through sendAndReceive, and sets status to 0 only when the HSM
 * accepts it. sendAndReceive repairs the link first when it finds the socket closed or bytes
 * already waiting. It then writes one frame and reads a 12-byte header and the body that header
 * announces. Pool threads read and set the volatile status field: 0 means usable and 1 means the
 * socket is waiting for repair.
 */
package com.quatetix.device2.socket;

import com.quatetix.device2.bean.GBCMDConst_SWC;
import com.quatetix.device2.bean.GlobalData;
import com.quatetix.device2.bean.config.Profile;
import com.quatetix.device2.crypto.CryptoException;
import com.quatetix.device2.socket.bean.HSMInfo;
import com.quatetix.device2.socket.bean.ReqLogin;
import com.quatetix.device2.socket.bean.RespHeader;
import com.quatetix.device2.socket.bean.Response;
import com.quatetix.swsvs.util.Bytes;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * This class realizes the operation functions of the host's socket
 **/
public class HSMSocket implements HandshakeCompletedListener {

    /**
     * log file
     */
    private Logger logger = GlobalData.log;

    /**
     * mac ip address
     */
    private String ip;

    /**
     * mac port number
     */
    private int port;

    /**
     * Connection service password
     */
    private String passwd;

    /**
     * Connection timeout
     */
    private int connectTimeout;

    /**
     * Enterprise Service Request Response Timeout Time
     */
    private int serviceTimeout;

    /**
     * SOCKET Connection Status
     * 0 represents normal connection, 1 represents disconnection
     */
    private volatile int status = 1;

    /**
     * TCP communication of SOCKET
     */
    private Socket socket;

    /**
     * Request frames are written here; login replaces this stream and close sets it to null.
     */
    private OutputStream out;

    /**
     * Replies are read from this stream; sendAndReceive also checks it for bytes left over before
     * it sends.
     */
    private InputStream in;

    /**
     * Chooses TLS in createSocket; only the Profile constructor can set it to true.
     */
    private boolean ssl = false;
    /**
     * TLS mode; in mode 1 the keystore password is decrypted before use
     */
    private int sslMode = 0;
    /**
     * 认证算法, 仅支持 0
     */
    private int sslAlgorithm = 0;
    
    /**
     * The only protocol enabled on TLS sockets, and the protocol name passed to TLSManagers.
     */
    private String protocol = "TLSv1.2";
    
    /**
     *
     * when client auth Keystore
     */
    private String keyStore = null;
    /**
     * Stored as configured; createSocket decrypts it with ReqLogin.decPasswd only in sslMode 1 and
     * otherwise passes null to TLSManagers.
     */
    private String keyStorePassword = null;
    private String keyStoreType = "pkcs12";
    /**
     * trust's keystore
     */
    private String trustKeyStore = null;
    private String trustKeyStorePassword = null;
    private String trustKeyStoreType = "jks";
    /**
     * Regular expression; a supported cipher suite is kept only when its whole name matches.
     */
    private String includeCipherSuiteFilter = null;
    /**
     * Regular expression that removes fully matching suites from whatever the include filter left.
     */
    private String excludeCipherSuiteFilter = null;

    public void setIndexOfSession(int indexOfSession) {
        this.indexOfSession = indexOfSession;
    }

    public String getIp() {
        return ip;
    }

    public int getStatus() {
        return status;
    }

    /**
     * ListenerTast and NetCommunication set 1 here to hand the socket to a repair thread.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public Logger getLogger() {
        return logger;
    }

    public int getPort() {
        return port;
    }

    public String getPasswd() {
        return passwd;
    }

    public int getServiceTimeout() {
        return serviceTimeout;
    }

    public Socket getSocket() {
        return socket;
    }

    public OutputStream getOut() {
        return out;
    }

    public InputStream getIn() {
        return in;
    }

    public boolean isSsl() {
        return ssl;
    }

    public String getProtocol() {
        return protocol;
    }

    public String getKeyStore() {
        return keyStore;
    }

    public String getKeyStorePassword() {
        return keyStorePassword;
    }

    public String getKeyStoreType() {
        return keyStoreType;
    }

    public String getTrustKeyStore() {
        return trustKeyStore;
    }

    public String getTrustKeyStorePassword() {
        return trustKeyStorePassword;
    }

    public String getTrustKeyStoreType() {
        return trustKeyStoreType;
    }

    /**
     * Socket number in the session
     */
    private int indexOfSession = 0;

    /**
     * HSMSocket's structure function
     * @param ip          IP address
     * @param passwd      Connection service password
     * @param port        IP port number
     * @param connectTimeout   Connection timeout       Unit s
     * @param serviceTimeout  Enterprise Service Request Response Timeout Time    Unit s
     */
    public HSMSocket(String ip, String passwd, int port, int connectTimeout, int serviceTimeout) {
        // Plain TCP with session index 1; the TLS fields keep their defaults, and nothing connects
        // until login.
        this.ip = ip;
        this.passwd = passwd;
        this.port = port;
        this.connectTimeout = connectTimeout;
        this.serviceTimeout = serviceTimeout;

        this.ssl = false;
        this.indexOfSession = 1;
    }

    /**
     * HSMSocket's structure function
     * @param conf        Profile
     * @param hsmInfo    HSMInfo
     * @param indexOfSession
     */
    public HSMSocket(Profile conf,HSMInfo hsmInfo, int indexOfSession) {
        // Values are only copied from the HSM entry and the profile; no connection is made here.
        this.ip = hsmInfo.getIp();
        this.passwd = hsmInfo.getConnectPwd();
        // A null, empty or all-blank password is rejected at construction, before any login can
        // run.
        if (passwd == null || passwd.trim().length() == 0) {
            throw new RuntimeException("HSM password cannot be null");
        }
        this.port = hsmInfo.getPort();
        this.connectTimeout = conf.getConnectTimeout();
        this.serviceTimeout = conf.getServiceTimeout();
        // TLS is used only when the profile protocol is exactly "ssl", compared case-sensitively.
        this.ssl = conf.getProtocol().equals("ssl");
        this.sslMode = conf.getSslMode();
        this.sslAlgorithm = conf.getSslAlgorithm();
        this.keyStore = conf.getKeystorePath();
        this.keyStorePassword = conf.getKeystorePassword();

        this.trustKeyStore = conf.getTrustKeystorePath();

        this.includeCipherSuiteFilter = conf.getIncludeCipherSuiteFilter();
        this.excludeCipherSuiteFilter = conf.getExcludeCipherSuiteFilter();

        this.indexOfSession = indexOfSession;
    }

    public int getIndexOfSession() {
        return indexOfSession;
    }

    /**
     * Repair socket
     * @param threadid      threadid
     * @throws HSMSocketException  When a socket exception occurs, packaged as an HSMSocket exception
     */
    public void repair(long threadid) throws HSMSocketException {
        // Drops the current connection and logs in again; if login fails, the socket stays closed
        // and the caller gets the exception.
        logger.info("-> repair()...");

        this.close();
        this.login();

        logger.info("<- repair() end");
    }

    /**
     * This function is to send data and initiate request according to the communication protocol frame format.
     * @param command             Memory data to be sent
     * @return Response           return value
     * @throws HSMSocketException  When a socket exception occurs, packaged as an HSMSocket exception
     */
    public Response sendAndReceive(byte[] command) throws HSMSocketException {
        logger.info("-> sendAndReceive()...");

        // Bytes that arrive before a request is sent would be read as the start of this reply, so
        // their presence forces a reconnect.
        boolean doRepair = false;
        // in may be null after close; any failure of available() is ignored and leaves doRepair
        // false.
        try{
            int available=in.available();
            if(available>0){
                doRepair =true;
            }
        }catch(Exception e){
            //
        }
        
        if(logger.isLoggable(Level.FINE)){
            logger.fine("=> doRepair="+doRepair);
            logger.fine("=> socket.isClosed()="+socket.isClosed());
            logger.fine("=> socket.isConnected()="+socket.isConnected());
        }
        
        // Repair calls login, which sends its own login frame back through this method.
        if(doRepair|| socket == null || socket.isClosed() || !socket.isConnected()){
            this.repair(Thread.currentThread().getId());
        }

        //write to socket
        try{
            out.write(command);
            out.flush();
        }catch(Exception e){
            if(logger.isLoggable(Level.SEVERE)){
                logger.log(Level.SEVERE,"Write command to out error",e);
            }
            throw new HSMSocketException("Send command failed[ " + e.getMessage()+" ]",e);
        }
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        RespHeader header = null;
        int iLeftLen;
        int retLen = 0;
        try {   
            // A single read may return fewer bytes than asked, so the 12-byte header is read in a
            // loop. For example, reads of 5 and then 7 fill it, while the stream ending after 5
            // leaves retLen at 5 and fails.
            byte[] buf = new byte[12];
            int n = 0;
            while (retLen < buf.length && (n = in.read(buf, retLen, buf.length - retLen)) > 0) {
                retLen += n;
            }
            if (buf.length !=retLen ) {
                throw new HSMSocketException("Read return header error,retLen="+retLen);
            }             
            outStream.write(buf);
            // The header bytes were already copied to outStream, so Response receives the whole
            // frame.
            header = new RespHeader(buf);
            // The body length is the total minus the header size; a total of 40 with a 12-byte
            // header leaves 28.
            iLeftLen=header.getTotalLength()-header.size();
            
            //every read 50K
            int size = (iLeftLen > GBCMDConst_SWC.MAX_BUFFER_SIZE) ? GBCMDConst_SWC.MAX_BUFFER_SIZE : iLeftLen;
            // The buffer is never larger than the remaining body or MAX_BUFFER_SIZE; an empty body
            // gives a zero-length buffer and skips the loop.
            buf = new byte[size];
            while (iLeftLen > 0) {
                // Each read may return less than the buffer holds; the loop subtracts what arrived
                // until nothing remains, and end of stream (-1) aborts.
                retLen = in.read(buf, 0, buf.length);
                if (retLen == -1) {
                    throw new HSMSocketException("Read response error");
                }
                outStream.write(buf, 0, retLen);
                iLeftLen = iLeftLen - retLen;
            }
        } catch (Exception e) {
            // The header errors thrown above are wrapped again here, as is a read that blocks past
            // the service timeout.
            throw new HSMSocketException("Read return response failed[ " + e.getMessage()+" ]",e);
        }     
        
        byte[] outBuffer = outStream.toByteArray();
   
        if(logger.isLoggable(Level.FINE))
            logger.fine("=> response="+Bytes.bytes2hex(outBuffer));
        logger.info("<- sendAndReceive() end");

        // The frame passed on holds the header followed by the body.
        return new Response(outBuffer);
    }

    /**
     * soket login
     * @throws HSMSocketException  When a socket exception occurs, packaged as an HSMSocket exception
     */
    public void login() throws HSMSocketException {
        logger.info("-> login()...");

        logger.fine("=> ip="+ip);
        logger.fine("=> port="+port);
        logger.fine("=> status="+status);
        logger.fine("=> connectTimeout="+connectTimeout);
        logger.fine("=> serviceTimeout="+serviceTimeout);
        
        ReqLogin reqLogin = new ReqLogin();
        try {
            reqLogin.setConnectPwd(passwd.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new HSMSocketException("passwd get UTF-8 bytes error,",e);
        } catch (CryptoException e) {
            throw new HSMSocketException("passwd get UTF-8 bytes error,",e);
        }
        
        Response response = null;

        // Password conversion and encoding finish before any socket is opened.
        byte[] sendBuffer = reqLogin.encode();

        /*
          Connect the environment socket, when connecting the first time, if there is an exception, 
          try to connect again. If the re-connection fails, an exception indicating 
          that the connection has failed is thrown.
         */
        try {
            // createSocket reports errors as HSMSocketException, not IOException, so a TLS setup
            // failure skips the retry below and propagates.
            socket = createSocket();
            socket.setReceiveBufferSize(GBCMDConst_SWC.MAX_BUFFER_SIZE);
            socket.setSendBufferSize(GBCMDConst_SWC.MAX_BUFFER_SIZE);
            socket.setTcpNoDelay(true);
            // Timeouts are configured in seconds; a connectTimeout of 5 gives a 5000 ms connect
            // limit, and serviceTimeout bounds each blocking read in the same way.
            socket.connect( new InetSocketAddress(ip,port), this.connectTimeout * 1000);
            socket.setSoTimeout(this.serviceTimeout * 1000);
            socket.setKeepAlive(true);
            in = socket.getInputStream();
            out = socket.getOutputStream();
        } catch (IOException e) {
            // Clears any partly opened streams and socket before the single retry.
            close();
            if(logger.isLoggable(Level.FINER)){
                logger.log(Level.FINER, "The first connection to hsm failed, try again...",e);
            }
            // The retry opens everything in local variables, so the fields are replaced only after
            // all steps succeed; it uses 16 KB buffers and a fixed one-second connect limit.
            Socket newsocket = null;
            InputStream newin = null;
            OutputStream newout = null;
            try {
                newsocket = createSocket();
                newsocket.setReceiveBufferSize(16 * 1024);
                newsocket.setSendBufferSize(16 * 1024);
                newsocket.setTcpNoDelay(true);
                newsocket.connect( new InetSocketAddress(ip,port), 1000); // 超时时间设置为1S
                newsocket.setSoTimeout(this.serviceTimeout * 1000);
                newsocket.setKeepAlive(true);
                newin = newsocket.getInputStream();
                newout = newsocket.getOutputStream();
            } catch (IOException e1) {
                // Releases whatever the failed retry opened and ignores close errors, so the
                // connect failure is the one reported.
                try {
                    if (newin != null) {
                        newin.close();
                        newin = null;
                    }
                    if (newout != null) {
                        newout.close();
                        newout = null;
                    }
                    if (newsocket != null) {
                        newsocket.close();
                        newsocket = null;
                    }
                } catch (Exception e2) {
                }
                throw new HSMSocketException("Try to connect to hsm failed again", e1);
            }
            socket = newsocket;
            in = newin;
            out = newout;
        }
        
        try {
            // Any send or read failure of the login frame closes the connection before it is
            // reported.
            response = sendAndReceive(sendBuffer);
        } catch (HSMSocketException e) {
            this.close();
            throw new HSMSocketException("Send login request failed", e);
        }

        // A non-zero error code means the HSM refused the login, so the connection is closed and
        // status is left as it was.
        if (response.getErrorCode() != 0) {
            this.close();
            throw new HSMSocketException("Socket[" + this + "] return [" + response.getErrorInfo() + "]");
        }

        status = 0; // After successful login, set the status to 0 to indicate the success of the socket connection.
        logger.info("<- login() end");
    }

    /**
     * 关闭socket
     */
    public void close() {
        // Closes in, out and socket in that order and nulls each one; the first exception skips
        // the remaining steps and is swallowed, and status is never changed here.
        logger.info("-> close()...");
        
        try {
            if (in != null) {
                in.close();
                in = null;
            }
            if (out != null) {
                out.close();
                out = null;
            }
            if (socket != null) {
                socket.close();
                socket = null;
            }
        } catch (Exception e) {
        }
        
        logger.info("<- close() end");
    }

    /**
     * create an clear or tls Socket
     * @throws HSMSocketException

     * @return Socket
     */
    private Socket createSocket() throws HSMSocketException {
        // Returns an unconnected socket; login applies its options and connects it.
        Socket socket = null;
        if(this.ssl){
            try {
                // Only authentication algorithm 0 is accepted; other values fail before any TLS
                // object is built.
                if( sslAlgorithm != 0 ){
                    throw new HSMSocketException("不支持的认证算法 :sslAlgorithm="+sslAlgorithm);
                }
                String keyStorePasswordDec = null;
                if( this.sslMode == 1 ){
                    keyStorePasswordDec = ReqLogin.decPasswd(this.keyStorePassword);
                }
                SSLContext context = TLSManagers.getSSLContext(
                        sslMode,
                        protocol,
                        this.keyStoreType, this.keyStore, keyStorePasswordDec,
                        this.trustKeyStoreType, this.trustKeyStore,
                        this.trustKeyStorePassword);

                SSLSocketFactory factory = context.getSocketFactory();
                // The socket comes from the configured context and is not yet connected.
                SSLSocket sslSocket = (SSLSocket) factory.createSocket();

                //enable protocol
                sslSocket.setEnabledProtocols(new String[]{this.protocol});

                //enable cipherSuite
                ArrayList<String> enableCipherSuiteList = new ArrayList<String>();
                // Starts from every supported suite; the include filter keeps full regex matches,
                // then the exclude filter removes matches from that result. For example, include
                // ".*GCM.*" with exclude ".*SHA384" keeps the GCM suites that do not end in
                // SHA384.
                String[] cipherSuites = sslSocket.getSupportedCipherSuites();
                if (includeCipherSuiteFilter != null && !includeCipherSuiteFilter.equals("")) {
                    for (String cipherSuite : cipherSuites) {
                        if (isMatch(includeCipherSuiteFilter, cipherSuite)) {
                            enableCipherSuiteList.add(cipherSuite);
                        }
                    }
                    // The narrowed array is the input to the exclude step.
                    cipherSuites = enableCipherSuiteList.toArray(new String[0]);
                }

                if (excludeCipherSuiteFilter != null && !excludeCipherSuiteFilter.equals("")) {
                    // The list is rebuilt from the narrowed array, so include results that match
                    // the exclude filter drop out.
                    enableCipherSuiteList.clear();
                    for (String cipherSuite : cipherSuites) {
                        if (!isMatch(excludeCipherSuiteFilter, cipherSuite)) {
                            enableCipherSuiteList.add(cipherSuite);
                        }
                    }
                }

                // An empty list, from no filters or from filters that match nothing, leaves the
                // socket's default enabled suites in place.
                if (!enableCipherSuiteList.isEmpty()) {
                    sslSocket.setEnabledCipherSuites(enableCipherSuiteList.toArray(new String[0]));
                }
                socket = sslSocket;
            } catch (Exception e) {
                // Every setup error is wrapped here, including the unsupported-algorithm exception
                // raised above.
                throw new HSMSocketException("Create SSLSocket error :" + e.getMessage(), e);
            }
        }else{
            socket = new Socket();
        }

        return socket;
    }

    private boolean isMatch(String pattern, String cipherSuite) {
        // Pattern.matches compiles the expression on each call and needs the whole suite name to
        // match.
        return Pattern.matches(pattern, cipherSuite);
    }

    /**
     * Logs the negotiated protocol and cipher suite and the first certificate on each side at
     * INFO; an unverified peer is logged at SEVERE instead.
     */
    @Override
    public void handshakeCompleted(HandshakeCompletedEvent hce) {
        //处理握手完成
        if (logger.isLoggable(Level.INFO)) {
            try {
                logger.info("Use SSL protocol is " + hce.getSession().getProtocol());
                logger.info("Use SSL cipher suite is " + hce.getSession().getCipherSuite());

                X509Certificate serverCert = (X509Certificate) hce.getPeerCertificates()[0];
                logger.info("Server certificate issuer is " + serverCert.getIssuerDN());
                logger.info("Server certificate subject is " + serverCert.getSubjectDN());

                X509Certificate clientCert = (X509Certificate) hce.getLocalCertificates()[0];
                logger.info("Client certificate issuer is " + clientCert.getIssuerDN());
                logger.info("Client certificate subject is " + clientCert.getSubjectDN());
            } catch (SSLPeerUnverifiedException ex) {
                if (logger.isLoggable(Level.SEVERE)) {
                    logger.severe("Get Server certifiacte error: " + ex.getMessage());
                }
            }
        }
    }

    public void checkState(){
    }

    @Override
    public String toString(){
        // Before a socket exists, the HSM address and port are shown; after that, the socket's own
        // description is used, which appears in error messages.
        if(this.socket == null ){
            return "[IP="+this.ip+",Port="+this.port+"]";
        }
        return this.socket.toString();
    }
}
