/*
 * Serializes a command and its optional parameter bytes into a request packet with a 12-byte
 * header. Each instance takes the next value of a process-wide counter as its task serial number;
 * RespHeader reads a field with the same meaning.
 */
package com.quatetix.device2.socket.bean;

import com.quatetix.swsvs.util.Bytes;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 请求包: int 总长度 | int 请求序列号 | int 命令码 | 参数
 */
public class Request {

    /**
     * 所有请求共用的序列号
     */
    private static final AtomicInteger TASK_SN = new AtomicInteger();

    private int command;

    private int nTaskSN;

    private byte[] param;

    /**
     * 同步请求发送到会话中的每台密码机, 仅在客户端使用
     */
    private boolean forSync = false;

    public Request(int command) {
        this(command, null);
    }

    public Request(int command, byte[] param) {
        this.command = command;
        this.param = param;
        // Numbers start at 1 and, since the counter is an AtomicInteger, wrap to negative after
        // Integer.MAX_VALUE. A later setParam does not change the number.
        this.nTaskSN = TASK_SN.incrementAndGet();
    }

    protected void setParam(byte[] param) {
        this.param = param;
    }

    public int getnTaskSN() {
        return nTaskSN;
    }

    public boolean forSync() {
        return forSync;
    }

    public void setForSync(boolean forSync) {
        this.forSync = forSync;
    }

    public byte[] encode() {
        // A null parameter sends a bare 12-byte header; an 8-byte parameter gives a length field
        // of 20.
        int len = param == null ? 0 : param.length;
        byte[] buf = new byte[12 + len];
        System.arraycopy(Bytes.int2bytes(12 + len), 0, buf, 0, 4);
        System.arraycopy(Bytes.int2bytes(nTaskSN), 0, buf, 4, 4);
        System.arraycopy(Bytes.int2bytes(command), 0, buf, 8, 4);
        if (len > 0) {
            System.arraycopy(param, 0, buf, 12, len);
        }
        return buf;
    }

    @Override
    public String toString() {
        return String.format("[command=0x%08X,taskSN=%d,paramLen=%d]", command, nTaskSN, param == null ? 0 : param.length);
    }
}
