/*
 * Reads bytes as a non-negative BigInteger, so a single byte 0xFF gives 255, not -1.
 */
package com.quatetix.swsvs.util;

import java.math.BigInteger;

public class BigIntegerUitl {

    /**
     * 无符号大端字节数组转正整数
     */
    public static BigInteger toPositiveInteger(byte[] b) {
        return new BigInteger(1, b);
    }
}
