/*
 * Decodes the fixed response header from the first 12 bytes of a buffer: total length, task serial
 * and error code. The buffer must hold at least 12 bytes.
 */
package com.quatetix.device2.socket.bean;

import com.quatetix.swsvs.util.Bytes;

/**
 * 响应包头: int 总长度(含包头) | int 请求序列号 | int 错误码
 */
public class RespHeader {

    private int totalLength;

    private int taskSN;

    private int errorCode;

    public RespHeader(byte[] buf) {
        this.totalLength = Bytes.bytes2int(buf, 0);
        this.taskSN = Bytes.bytes2int(buf, 4);
        this.errorCode = Bytes.bytes2int(buf, 8);
    }

    public int getTotalLength() {
        return totalLength;
    }

    public int getTaskSN() {
        return taskSN;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * @return 包头长度
     */
    public int size() {
        // Constant 12, matching the three four-byte fields read in the constructor.
        return 12;
    }
}
