package com.quatetix.svs.bean;

/**
 * 服务器SM2密钥状态, 数据格式同RSAKeyStatus
 */
public class SM2KeyStatus extends RSAKeyStatus {
}
