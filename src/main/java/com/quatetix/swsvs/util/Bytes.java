package com.quatetix.swsvs.util;

/**
 * 字节数组工具类, 整数为4字节, 低字节放在低地址
 */
public class Bytes {

    /**
     * int转4字节数组
     *
     * @param num 整数
     * @return byte[] 4字节
     */
    public static byte[] int2bytes(int num) {
        byte[] b = new byte[4];
        for (int i = 0; i < 4; i++) {
            // Little-endian order: 0x12345678 becomes 78 56 34 12.
            b[i] = (byte) (num >>> (i * 8));
        }
        return b;
    }

    /**
     * 读取字节数组开头的int
     */
    public static int bytes2int(byte[] b) {
        return bytes2int(b, 0);
    }

    /**
     * 读取字节数组off处的int
     */
    public static int bytes2int(byte[] b, int off) {
        int num = 0;
        for (int i = 0; i < 4; i++) {
            // & 0xff stops sign extension. Without it a byte 0x80 would set every higher bit.
            num |= (b[off + i] & 0xff) << (i * 8);
        }
        return num;
    }

    /**
     * 取子数组
     *
     * @param src 源数组
     * @param off 起始位置
     * @param len 长度
     * @return byte[] 拷贝
     */
    public static byte[] subbytes(byte[] src, int off, int len) {
        // Out-of-range off or len throws from arraycopy. A negative len fails on allocation.
        byte[] b = new byte[len];
        System.arraycopy(src, off, b, 0, len);
        return b;
    }

    /**
     * 十六进制字符串
     */
    public static String bytes2hex(byte[] b) {
        StringBuilder sb = new StringBuilder(b.length * 2);
        for (byte v : b) {
            // Two uppercase hex digits per byte, so {0x0A} gives "0A".
            sb.append(String.format("%02X", v & 0xff));
        }
        return sb.toString();
    }
}
