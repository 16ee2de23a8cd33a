/*
 * Keeps one process-wide pool of sessions to the configured devices. initialize opens poolSize
 * sessions, each holding one socket per device. Callers borrow a session with getSession and must
 * hand it back with release. A socket whose login fails stays in its session and gets its own
 * RepairPool thread, and a ListenerTast thread runs when listenerInterval is positive. releasePool
 * sets the released flag, which repair threads poll, and clears the singleton so that getPool
 * builds a fresh instance.
 */
package com.quatetix.device2.socket;

import com.quatetix.device2.bean.GlobalData;
import com.quatetix.device2.bean.config.Profile;
import com.quatetix.device2.crypto.CryptoException;
import com.quatetix.device2.socket.bean.HSMInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Logger;

/**
 * 密码机连接池: poolsize个会话, 每个会话中每台密码机一个连接
 */
public class HSMPool {

    private static Logger logger = GlobalData.log;

    private static HSMPool pool = null;

    /**
     * Holds idle sessions only; a borrowed session is absent until release puts it back.
     */
    private BlockingQueue<HSMSession> sessions;

    /**
     * Every session created, which close uses to reach sockets whether or not they are borrowed.
     */
    private final List<HSMSession> allSessions = new ArrayList<HSMSession>();

    private final List<HSMStateListener> listeners = new CopyOnWriteArrayList<HSMStateListener>();

    private Thread listenerThread;

    /**
     * Volatile because RepairPool threads read it through isReleased without holding the pool's
     * lock.
     */
    private volatile boolean released = false;

    public static synchronized HSMPool getPool() {
        if (pool == null) {
            pool = new HSMPool();
        }
        return pool;
    }

    /**
     * 建立连接并登录; 登录失败的连接由RepairPool线程修复, 全部失败时抛出异常
     *
     * @param profile 配置
     * @throws CryptoException 没有配置密码机或所有连接都登录失败
     */
    public synchronized void initialize(Profile profile) throws CryptoException {
        List<HSMInfo> hsmInfos = profile.getHsmInfos();
        if (hsmInfos.isEmpty()) {
            throw new CryptoException("没有配置密码机");
        }
        // The capacity equals poolSize, and exactly that many sessions are added. A poolsize of 0
        // makes ArrayBlockingQueue throw IllegalArgumentException.
        sessions = new ArrayBlockingQueue<HSMSession>(profile.getPoolSize());
        List<HSMSocket> failed = new ArrayList<HSMSocket>();
        HSMSocketException lastError = null;
        for (int i = 0; i < profile.getPoolSize(); i++) {
            HSMSocket[] sockets = new HSMSocket[hsmInfos.size()];
            for (int j = 0; j < sockets.length; j++) {
                // Socket j always talks to the j-th configured device, so the socket index matches
                // the position in hsmInfos.
                sockets[j] = new HSMSocket(profile, hsmInfos.get(j), j);
                try {
                    sockets[j].login();
                } catch (HSMSocketException e) {
                    logger.severe("HSM login failed: " + sockets[j] + ", " + e.getMessage());
                    failed.add(sockets[j]);
                    lastError = e;
                }
            }
            HSMSession session = new HSMSession(sockets);
            allSessions.add(session);
            sessions.add(session);
        }
        // Only total failure aborts. With poolSize 2 and 3 devices, 6 logins are tried, and 5
        // failures still leave a usable pool with 5 repair threads.
        if (failed.size() == profile.getPoolSize() * hsmInfos.size()) {
            releasePool();
            throw new CryptoException("所有密码机连接失败: " + lastError.getMessage(), lastError);
        }
        for (HSMSocket socket : failed) {
            Thread t = new Thread(new RepairPool(socket));
            t.setDaemon(true);
            t.setName("RepairPool");
            t.start();
        }
        if (profile.getListenerInterval() > 0) {
            listenerThread = new Thread(new ListenerTast(profile.getListenerInterval()));
            listenerThread.setDaemon(true);
            listenerThread.setName("ListenerTast");
            listenerThread.start();
        }
    }

    /**
     * 取一个会话, 没有空闲会话时等待
     */
    public HSMSession getSession() {
        if (released || sessions == null) {
            throw new IllegalStateException("连接池未初始化或已释放");
        }
        try {
            // Blocks with no timeout until another thread releases a session.
            return sessions.take();
        } catch (InterruptedException e) {
            // Restores the interrupt flag before converting to an unchecked exception, so callers
            // further up the stack can still see it.
            Thread.currentThread().interrupt();
            throw new IllegalStateException("等待会话被中断", e);
        }
    }

    public void release(HSMSession session) {
        // offer never blocks; if the queue is already full, the session is not queued again.
        sessions.offer(session);
    }

    /**
     * 注册连接状态监听者
     */
    public void addHSMStateListener(HSMStateListener listener) {
        listeners.add(listener);
    }

    void changeState(HSMSocket socket, String info) {
        for (HSMStateListener listener : listeners) {
            listener.changeState(socket.getIp(), socket.getPort(), info);
        }
    }

    boolean isReleased() {
        return released;
    }

    private void close() {
        // Set before the sockets are closed, so repair loops exit at their next check.
        released = true;
        if (listenerThread != null) {
            listenerThread.interrupt();
        }
        for (HSMSession session : allSessions) {
            for (HSMSocket socket : session.getSockets()) {
                socket.close();
            }
        }
    }

    /**
     * 释放连接池: 停止检测和修复线程, 关闭所有连接
     */
    public static synchronized void releasePool() {
        if (pool != null) {
            pool.close();
            pool = null;
        }
    }
}
