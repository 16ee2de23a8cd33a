/*
 * Logs a byte array as uppercase hex at FINE level, and writes "null" for a null array.
 */
package com.quatetix.swsvs.util;

import com.quatetix.device2.bean.GlobalData;

public class PrintUtil {

    /**
     * 以十六进制记录调试日志
     */
    public static void printWithHex(byte[] b) {
        GlobalData.log.fine(b == null ? "null" : Bytes.bytes2hex(b));
    }
}
