/*
 * Thin aliases over Bytes and UTF-8 conversion. Unlike ByteUtil, a bad charset name here throws an
 * unchecked exception from Charset.forName instead of SVSException.
 */
package com.quatetix.swsvs.util;

import com.quatetix.device2.bean.GlobalData;

import java.nio.charset.Charset;

/**
 * 服务器数据转换, 字节序与Bytes一致
 */
public class ConvertUtil {

    /**
     * This reads only the first four bytes, low byte first.
     */
    public static int ByteToInt(byte[] b) {
        return Bytes.bytes2int(b);
    }

    public static byte[] IntToByte(int num) {
        return Bytes.int2bytes(num);
    }

    public static String ByteToString(byte[] b) {
        return new String(b, Charset.forName(GlobalData.CHARSET_UTF_8));
    }

    public static byte[] StringToByte(String s) {
        return s.getBytes(Charset.forName(GlobalData.CHARSET_UTF_8));
    }
}
