/*
 * Default configuration values: the INI file name, the limit on HSM count, the connection name,
 * the logging level, path, file size and file count, the port, the connect and service timeouts,
 * the pool size and two SSL switches. The log path is assembled with the platform separator, so on
 * Unix-like systems it reads /CryptoLog/swsds.log and begins with the separator on every platform.
 */
package com.quatetix.device2.bean;

import java.io.File;

public class ConfigConst
{
	/**
	 * 默认INI文件
	 */
  public static final String DEFAULT_INI_FILE = "swsds.ini";
  /**
   * 最大密码机数量
   */
  public static final int MAX_HSM_COUNT = 20;
  /**
   * 密码机连接名
   */
  public static final String DEFAULT_DEV_NAME = "CMD";
  /**
   * 日志级别
   */
  public static final int DEFAULT_LOG_LEVEL = 1;
  /**
   * 日志路径: swsds.log
   */
  public static final String DEFAULT_LOG_PATH = File.separatorChar + "CryptoLog" + File.separatorChar + "swsds.log";
  /**
   * 单个日志文件大小
   */
  public static final int DEFAULT_LOG_SIZE = 100;
  /**
   * 日志文件个数
   */
  public static final int DEFAULT_LOG_COUNT = 10;
  /**
   * 连接默认端口
   */
  public static final int DEFAULT_CONN_PORT = 8008;
  /**
   * 连接超时时间
   */
  public static final int DEFAULT_CONNECT_TIMEOUT = 10;
  /**
   *  服务超时时间
   */
  public static final int DEFAULT_SERVICE_TIMEOUT = 30;
  /**
   *  连接池大小
   */
  public static final int DEFAULT_CONNECT_POOLSIZE = 10;
  /**
   * 是否用SSL连接
   */
  public static final boolean DEFAULT_IS_SSL = false;
  /**
   * 是否支持SSL日志
   */
  public static final boolean DEFAULT_SSL_LOG = false;
}
