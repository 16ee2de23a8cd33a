/*
 * Decodes the server's key-label table into an array in which the position is the key index.
 * SM2KeyStatus reuses this class unchanged, and getKeyLabel returns null until decode has run.
 */
package com.quatetix.svs.bean;

import com.quatetix.svs.SVSException;
import com.quatetix.swsvs.util.ByteUtil;
import com.quatetix.swsvs.util.Bytes;

/**
 * 服务器RSA密钥状态
 * 数据格式: int 密钥个数n | n个(int 标签长度 | 标签), 第i个对应密钥索引i, 空标签表示该索引未使用
 */
public class RSAKeyStatus {
    private String[] keyLabel;

    public void decode(byte[] data) throws SVSException {
        // Integers are read low byte first through Bytes. For example, count bytes 02 00 00 00
        // give n = 2, and each entry then follows as a 4-byte length and that many UTF-8 bytes.
        int n = Bytes.bytes2int(data, 0);
        int off = 4;
        keyLabel = new String[n];
        for (int i = 0; i < n; i++) {
            int len = Bytes.bytes2int(data, off);
            off += 4;
            // A label length that runs past the end of data makes subbytes throw, so the buffer
            // must hold every entry it declares.
            keyLabel[i] = ByteUtil.getStringByCharset(Bytes.subbytes(data, off, len));
            off += len;
        }
    }

    /**
     * @return 按密钥索引排列的密钥标签
     */
    public String[] getKeyLabel() {
        return keyLabel;
    }
}
