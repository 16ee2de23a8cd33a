/*
 * Plain holder for one device's address, port and connection password, filled by Profile.load.
 * Fields left unset stay null or 0.
 */
package com.quatetix.device2.socket.bean;

/**
 * 密码机连接信息
 */
public class HSMInfo {
    /** IP地址 */
    private String ip;
    /** 端口 */
    private int port;
    /** 连接口令 */
    private String connectPwd;

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getConnectPwd() {
        return connectPwd;
    }

    public void setConnectPwd(String connectPwd) {
        this.connectPwd = connectPwd;
    }
}
