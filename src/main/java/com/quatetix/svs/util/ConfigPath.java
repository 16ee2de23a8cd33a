/*
 * Locates the INI configuration file named by ConfigConst.DEFAULT_INI_FILE.
 */
package com.quatetix.svs.util;

import com.quatetix.device2.bean.ConfigConst;

import java.io.File;
import java.net.URL;

public class ConfigPath {

    /**
     * 查找配置文件swsds.ini: 先找当前工作目录, 再找类路径
     *
     * @return 配置文件路径, 没找到为null
     */
    public static String findCoinfigFilePath() {
        File file = new File(ConfigConst.DEFAULT_INI_FILE);
        if (file.isFile()) {
            return file.getAbsolutePath();
        }
        URL url = ConfigPath.class.getClassLoader().getResource(ConfigConst.DEFAULT_INI_FILE);
        // Only a file-protocol URL can be turned into a File. A resource inside a jar uses another
        // protocol and yields null, as does any failure while converting the URI.
        if (url != null && "file".equals(url.getProtocol())) {
            try {
                return new File(url.toURI()).getAbsolutePath();
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }
}
