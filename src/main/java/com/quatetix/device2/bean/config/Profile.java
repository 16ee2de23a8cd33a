/*
 * Loads swsds.ini-style settings from a file or from an array of lines. read and parse only build
 * a map of sections. load then applies ConfigConst defaults, copies the values into fields read
 * through getters, and may configure the shared GlobalData logger. signdigest is static, so it is
 * shared by every Profile and by getSigndigest callers, and the latest load wins.
 */
package com.quatetix.device2.bean.config;

import com.quatetix.device2.bean.ConfigConst;
import com.quatetix.device2.bean.GlobalData;
import com.quatetix.device2.socket.bean.HSMInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.FileHandler;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

/**
 * 读取INI配置文件(swsds.ini)
 * [HSM1]..[HSM20] 密码机: ip, port, passwd
 * [ConnectionPool] poolsize, connectTimeout, serviceTimeout(秒), listenerInterval(分钟, 0不检测), signdigest
 * [SSL] protocol(tcp/ssl), sslMode, sslAlgorithm, keystorePath, keystorePassword, trustKeystorePath,
 *       includeCipherSuiteFilter, excludeCipherSuiteFilter
 * [Logger] logLevel, logPath, logSize(MB), logCount
 * 缺省值取自ConfigConst
 */
public class Profile {

    /**
     * This is the same Logger object that initLog configures, so its level and handler changes
     * affect every user of GlobalData.log.
     */
    private static Logger logger = GlobalData.log;

    /**
     * 0: 由密码机计算摘要; 其他: 本地计算摘要
     */
    private static int signdigest = 0;

    /**
     * load fills this list in section-number order and never clears it, so loading twice into one
     * Profile appends the devices again.
     */
    private List<HSMInfo> hsmInfos = new ArrayList<HSMInfo>();
    private int poolSize;
    private int connectTimeout;
    private int serviceTimeout;
    private int listenerInterval;
    private String protocol;
    private int sslMode;
    private int sslAlgorithm;
    private String keystorePath;
    private String keystorePassword;
    private String trustKeystorePath;
    private String includeCipherSuiteFilter;
    private String excludeCipherSuiteFilter;

    /**
     * 从配置文件加载
     *
     * @param path 配置文件路径
     * @throws IOException 读文件失败
     */
    public void loadConfig(String path) throws IOException {
        // The file is read fully and closed before any setting is applied, so a missing file
        // throws here before any field changes.
        load(read(path));
    }

    /**
     * 从配置数组加载, 每个元素为配置文件的一行
     *
     * @param paras 配置数组
     * @throws IOException 日志文件创建失败
     */
    public void loadConfigFromParas(String[] paras) throws IOException {
        // No file is read here; the only IOException source is creating the log handler in
        // initLog.
        load(parse(Arrays.asList(paras)));
    }

    /**
     * 读取配置文件中的一项
     *
     * @return 配置值, 文件或配置项不存在时为null
     */
    public static String getValue(String path, String section, String key) {
        // Each call rereads and reparses the whole file, so the result reflects edits made since
        // loadConfig.
        try {
            Map<String, String> values = read(path).get(section);
            return values == null ? null : values.get(key);
        } catch (IOException e) {
            logger.warning("读取配置文件失败: " + path + ", " + e.getMessage());
            return null;
        }
    }

    public static int getSigndigest() {
        return signdigest;
    }

    private static Map<String, Map<String, String>> read(String path) throws IOException {
        List<String> lines = new ArrayList<String>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
        } finally {
            reader.close();
        }
        return parse(lines);
    }

    /**
     * 解析INI: [节], 键=值, 以;或#开头的行为注释
     */
    private static Map<String, Map<String, String>> parse(List<String> lines) {
        Map<String, Map<String, String>> sections = new HashMap<String, Map<String, String>>();
        Map<String, String> current = null;
        for (String line : lines) {
            line = line.trim();
            if (line.length() == 0 || line.startsWith(";") || line.startsWith("#")) {
                continue;
            }
            // A repeated section header replaces the earlier map for that name, so only the keys
            // after the last occurrence survive.
            if (line.startsWith("[") && line.endsWith("]")) {
                current = new HashMap<String, String>();
                sections.put(line.substring(1, line.length() - 1).trim(), current);
            } else if (current != null && line.indexOf('=') > 0) {
                int i = line.indexOf('=');
                current.put(line.substring(0, i).trim(), line.substring(i + 1).trim());
            }
        }
        return sections;
    }

    private void load(Map<String, Map<String, String>> sections) throws IOException {
        // Sections HSM1 through MAX_HSM_COUNT are probed in order and gaps are skipped. For
        // example, HSM1 and HSM3 alone give two entries, at list positions 0 and 1.
        for (int i = 1; i <= ConfigConst.MAX_HSM_COUNT; i++) {
            Map<String, String> hsm = sections.get("HSM" + i);
            if (hsm != null) {
                HSMInfo info = new HSMInfo();
                // A missing ip or passwd key leaves that field null; only port gets a default.
                info.setIp(hsm.get("ip"));
                info.setPort(getInt(hsm, "port", ConfigConst.DEFAULT_CONN_PORT));
                info.setConnectPwd(hsm.get("passwd"));
                hsmInfos.add(info);
            }
        }
        // An absent section becomes an empty map, so every lookup below falls back to its default
        // instead of failing on null.
        Map<String, String> pool = section(sections, "ConnectionPool");
        poolSize = getInt(pool, "poolsize", ConfigConst.DEFAULT_CONNECT_POOLSIZE);
        connectTimeout = getInt(pool, "connectTimeout", ConfigConst.DEFAULT_CONNECT_TIMEOUT);
        serviceTimeout = getInt(pool, "serviceTimeout", ConfigConst.DEFAULT_SERVICE_TIMEOUT);
        listenerInterval = getInt(pool, "listenerInterval", 0);
        signdigest = getInt(pool, "signdigest", 0);

        Map<String, String> ssl = section(sections, "SSL");
        // Only an absent key uses the default; a protocol key with an empty value yields an empty
        // string.
        protocol = ssl.containsKey("protocol") ? ssl.get("protocol") : (ConfigConst.DEFAULT_IS_SSL ? "ssl" : "tcp");
        sslMode = getInt(ssl, "sslMode", 0);
        sslAlgorithm = getInt(ssl, "sslAlgorithm", 0);
        keystorePath = ssl.get("keystorePath");
        keystorePassword = ssl.get("keystorePassword");
        trustKeystorePath = ssl.get("trustKeystorePath");
        includeCipherSuiteFilter = ssl.get("includeCipherSuiteFilter");
        excludeCipherSuiteFilter = ssl.get("excludeCipherSuiteFilter");

        // Without a Logger section, the logger's level and handlers are left as they are.
        if (sections.containsKey("Logger")) {
            initLog(sections.get("Logger"));
        }
    }

    /**
     * 设置日志级别(0关闭, 1错误, 2警告, 3信息, 4调试)和日志文件
     */
    private void initLog(Map<String, String> log) throws IOException {
        Level[] levels = {Level.OFF, Level.SEVERE, Level.WARNING, Level.INFO, Level.FINE};
        int level = getInt(log, "logLevel", ConfigConst.DEFAULT_LOG_LEVEL);
        // Out-of-range levels are clamped rather than rejected: 7 maps to index 4, which is FINE,
        // and -1 maps to OFF.
        logger.setLevel(levels[Math.max(0, Math.min(level, levels.length - 1))]);
        // A handler is added only when the logger has none. The first loaded logPath, size and
        // count therefore stay in effect, and later loads change only the level.
        if (logger.getHandlers().length == 0) {
            String logPath = log.containsKey("logPath") ? log.get("logPath")
                    : System.getProperty("user.dir") + ConfigConst.DEFAULT_LOG_PATH;
            File parent = new File(logPath).getAbsoluteFile().getParentFile();
            if (!parent.exists() && !parent.mkdirs()) {
                throw new IOException("创建日志目录失败: " + parent);
            }
            // logSize is in megabytes and is multiplied in int arithmetic, so 10 gives 10485760
            // bytes, while 2048 or more wraps past Integer.MAX_VALUE. The final true makes
            // FileHandler append to existing files.
            FileHandler handler = new FileHandler(logPath, getInt(log, "logSize", ConfigConst.DEFAULT_LOG_SIZE) * 1024 * 1024,
                    getInt(log, "logCount", ConfigConst.DEFAULT_LOG_COUNT), true);
            handler.setFormatter(new SimpleFormatter());
            logger.addHandler(handler);
        }
    }

    private static Map<String, String> section(Map<String, Map<String, String>> sections, String name) {
        Map<String, String> values = sections.get(name);
        return values == null ? new HashMap<String, String>() : values;
    }

    private static int getInt(Map<String, String> values, String key, int def) {
        String value = values.get(key);
        // An empty value counts as missing. Any other text must be a plain integer, or
        // Integer.parseInt throws NumberFormatException, which escapes load unchecked.
        return value == null || value.length() == 0 ? def : Integer.parseInt(value);
    }

    public List<HSMInfo> getHsmInfos() {
        return hsmInfos;
    }

    public int getPoolSize() {
        return poolSize;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getServiceTimeout() {
        return serviceTimeout;
    }

    public int getListenerInterval() {
        return listenerInterval;
    }

    public String getProtocol() {
        return protocol;
    }

    public int getSslMode() {
        return sslMode;
    }

    public int getSslAlgorithm() {
        return sslAlgorithm;
    }

    public String getKeystorePath() {
        return keystorePath;
    }

    public String getKeystorePassword() {
        return keystorePassword;
    }

    public String getTrustKeystorePath() {
        return trustKeystorePath;
    }

    public String getIncludeCipherSuiteFilter() {
        return includeCipherSuiteFilter;
    }

    public String getExcludeCipherSuiteFilter() {
        return excludeCipherSuiteFilter;
    }
}
