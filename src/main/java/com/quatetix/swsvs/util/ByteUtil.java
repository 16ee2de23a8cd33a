/*
 * Copies byte arrays and converts between strings and bytes using the charset name in GlobalData.
 * An unsupported-charset error is turned into an SVSException.
 */
package com.quatetix.swsvs.util;

import com.quatetix.device2.bean.GlobalData;
import com.quatetix.svs.SVSException;

import java.io.UnsupportedEncodingException;

public class ByteUtil {

    /**
     * 数组拷贝, null返回null
     */
    public static byte[] getBytes(byte[] b) {
        // For a byte array, clone is a full copy, so the caller can change the result without
        // touching the input.
        return b == null ? null : b.clone();
    }

    public static byte[] getBytesByCharset(String s) throws SVSException {
        try {
            // A null string fails here with NullPointerException, not with SVSException.
            return s.getBytes(GlobalData.CHARSET_UTF_8);
        } catch (UnsupportedEncodingException e) {
            throw new SVSException("字符集不支持: " + GlobalData.CHARSET_UTF_8, e);
        }
    }

    public static String getStringByCharset(byte[] b) throws SVSException {
        try {
            return new String(b, GlobalData.CHARSET_UTF_8);
        } catch (UnsupportedEncodingException e) {
            throw new SVSException("字符集不支持: " + GlobalData.CHARSET_UTF_8, e);
        }
    }
}
