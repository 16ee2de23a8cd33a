/*
 * Builds an APPConfig from an XML file named after the web app. It prefers a file in the working
 * directory and falls back to the classpath. The file is parsed into a DOM, and each setting is
 * taken as the trimmed text of the first element with that tag.
 */
package com.quatetix.web.sof.util;

import com.quatetix.web.sof.bean.APPConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * 读取web应用的配置文件: 应用名.xml, 先找当前工作目录, 再找类路径
 * <pre>
 * &lt;application&gt;
 *   &lt;appName&gt;test&lt;/appName&gt;    密钥标签
 *   &lt;signAlg&gt;20101&lt;/signAlg&gt;   签名算法(十六进制)
 *   &lt;encAlg&gt;20201&lt;/encAlg&gt;     加密算法(十六进制)
 * &lt;/application&gt;
 * </pre>
 */
public class ConfigParser {

    private final String webAppName;

    public ConfigParser(String webAppName) {
        this.webAppName = webAppName;
    }

    public APPConfig getAppConfig() throws ParserConfigurationException, SAXException, IOException {
        String fileName = webAppName + ".xml";
        // getResourceAsStream returns null when nothing is found, and the check below turns that
        // into a FileNotFoundException.
        InputStream in = new File(fileName).isFile() ? new FileInputStream(fileName)
                : ConfigParser.class.getClassLoader().getResourceAsStream(fileName);
        if (in == null) {
            throw new FileNotFoundException("web应用配置文件没找到: " + fileName);
        }
        Document doc;
        try {
            doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in);
        } finally {
            // The stream is closed in finally, so it is released even when parsing throws.
            in.close();
        }
        APPConfig config = new APPConfig();
        String appName = text(doc, "appName");
        config.setAppName(appName);
        config.setKeyLable(appName);
        // Values are read as hex, so 20101 in the file becomes 0x20101 = 131329. A value that is
        // not hex throws NumberFormatException.
        config.setSignKeyType(Integer.parseInt(text(doc, "signAlg"), 16));
        config.setEncKeyType(Integer.parseInt(text(doc, "encAlg"), 16));
        return config;
    }

    private static String text(Document doc, String tag) throws SAXException {
        if (doc.getElementsByTagName(tag).getLength() == 0) {
            throw new SAXException("缺少配置项: " + tag);
        }
        // If a tag repeats, only its first occurrence counts. An empty element yields "", which
        // parseInt then rejects.
        return doc.getElementsByTagName(tag).item(0).getTextContent().trim();
    }
}
