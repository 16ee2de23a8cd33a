/*
 * Groups one socket per device and rotates requests across them through a cursor. The cursor is
 * not synchronized and relies on HSMPool lending each session to one thread at a time.
 */
package com.quatetix.device2.socket;

/**
 * 会话: 每台密码机一个连接, 同一时刻只由一个线程使用
 */
public class HSMSession {

    private final HSMSocket[] sockets;

    /**
     * 下一个使用的连接, 请求在各密码机间轮转
     */
    private int cursor = 0;

    public HSMSession(HSMSocket[] sockets) {
        this.sockets = sockets;
    }

    public int getSize() {
        return sockets.length;
    }

    /**
     * 从轮转位置起取第一个正常的连接, 都不正常时取轮转位置的连接
     */
    public HSMSocket getHsmSocket() {
        for (int i = 0; i < sockets.length; i++) {
            // With 3 sockets and cursor 2, the sockets are checked in the order 2, 0, 1, and the
            // first with status 0 is returned.
            HSMSocket socket = sockets[(cursor + i) % sockets.length];
            if (socket.getStatus() == 0) {
                return socket;
            }
        }
        return sockets[cursor % sockets.length];
    }

    /**
     * 依次取每个连接, 不论状态
     */
    public HSMSocket getEverySocket() {
        return sockets[cursor % sockets.length];
    }

    /**
     * 用完连接, 轮转位置移到它之后
     */
    public void releaseHsmSocket(HSMSocket socket) {
        for (int i = 0; i < sockets.length; i++) {
            if (sockets[i] == socket) {
                // Releasing the socket at index 2 of 3 wraps the cursor to 0. A socket not in the
                // array leaves the cursor unchanged.
                cursor = (i + 1) % sockets.length;
            }
        }
    }

    HSMSocket[] getSockets() {
        return sockets;
    }
}
