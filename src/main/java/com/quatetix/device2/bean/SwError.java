/*
 * Defines return codes as offsets from two bases and turns any code into readable text.
 * toErrorInfo formats the code as eight uppercase hex digits. It looks that string up in the
 * com.quatetix.device2.bean.errorCode resource bundle for Locale.CHINA, and appends the bracketed
 * code to any message it finds.
 */
package com.quatetix.device2.bean;

import java.util.Locale;
import java.util.ResourceBundle;

/**
 * 错误码描述类，包含了错误码常量定义和错误中文描述的获取方法
 */
public class SwError {

    /**
     * 成功
     */
    public static final int SDR_OK = 0;
    /**
     * QuatetixSDF规范定义错误的基础
     */
    public static final int SDR_BASE = 0x01000000;
    /**
     * 未知错误
     */
    public static final int SDR_UNKNOWERR = SDR_BASE + 0x00000001;

    /**
     * 硬件密钥未存在
     */
    public static final int SDR_KEYNOTEXIST = SDR_BASE + 0x00000008;
    /**
     * 硬件密钥算法标识不支持
     */
    public static final int SDR_ALGNOTSUPPORT = SDR_BASE + 0x00000009;
    /**
     * 硬件密钥算法模式不支持
     */
    public static final int SDR_ALGMODNOTSUPPORT = SDR_BASE + 0x0000000A;

    /**
     * 文件不存在
     */
    public static final int SDR_FILENOEXIST = SDR_BASE + 0x00000012;

    public static final int SWR_BASE = 0x01010000;
    /**
     * 非法包或者包过长
     */
    public static final int SWR_INVALID_PACKAGE = SWR_BASE + 0x00000005;
    /**
     * Has the same value as SWR_INVALID_PACKAGE (0x01010005), so both map to one bundle entry.
     */
    public static final int SWR_INVALID_PARAMETERS = SWR_BASE + 0x00000005;

    /**
     * 根据错误码返回错误信息。
     *
     * @param nRetCode 错误码
     * @return 错误信息
     */
    public static final String toErrorInfo(int nRetCode) {
        // For example, SDR_FILENOEXIST becomes the key "0x01000012".
        String errorCode = String.format("0x%08X", Integer.valueOf(nRetCode));
        String message;
        try {
            String basename = "com.quatetix.device2.bean" + ".errorCode";
            Locale cn = Locale.CHINA;
            ResourceBundle myResourceBundle_CN = ResourceBundle.getBundle(basename, cn);
            message = myResourceBundle_CN.getString(errorCode).trim();
        } catch (Exception e) {
            message = errorCode;
        }
        String info = "[ " + errorCode + " ]";
        // If the message is found as M, the result is "M[ 0x01000012 ]". A missing or blank
        // message gives just "[ 0x01000012 ]".
        if (message.length() != 0 && !message.equals(errorCode)) {
            info = message + info;
        }
        return info;
    }

    /**
     * 错误码转16进制字符串
     *
     * @param n 错误码
     * @return String 16进制字符串
     */
    private static final String toHexString(int n) {
        // Integer.toHexString gives lowercase digits without padding. For example, 31 becomes
        // "1f", which the loop pads to "0x0000001f".
        String code = Integer.toHexString(n);
        for (int i = code.length(); i < 8; i++) {
            code = "0" + code;
        }
        return "0x" + code;
    }

}
