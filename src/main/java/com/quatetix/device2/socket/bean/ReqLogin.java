/*
 * Builds the login request, whose parameter block is a four-byte length followed by the password
 * bytes. It also offers a helper that Base64-decodes a stored password into a UTF-8 string.
 */
package com.quatetix.device2.socket.bean;

import com.quatetix.device2.bean.GBCMDConst_SWC;
import com.quatetix.device2.bean.SwError;
import com.quatetix.device2.crypto.CryptoException;
import com.quatetix.swsvs.util.Bytes;
import com.quatetix.swsvs.util.encoders.Base64;

import java.nio.charset.StandardCharsets;

/**
 * 登录请求, 每个连接的第一个请求, 参数: int 口令长度 | 口令
 */
public class ReqLogin extends Request {

    public ReqLogin() {
        super(GBCMDConst_SWC.SWC_LOG_IN);
    }

    public void setConnectPwd(byte[] pwd) throws CryptoException {
        if (pwd == null || pwd.length == 0) {
            throw new CryptoException("连接口令为空", SwError.SWR_INVALID_PARAMETERS);
        }
        // A 6-byte password gives a 10-byte parameter, and Request.encode then sends 22 bytes in
        // total.
        byte[] param = new byte[4 + pwd.length];
        System.arraycopy(Bytes.int2bytes(pwd.length), 0, param, 0, 4);
        System.arraycopy(pwd, 0, param, 4, pwd.length);
        setParam(param);
    }

    /**
     * 解密配置文件中的密钥库口令(TLS模式1), 口令以Base64编码保存
     *
     * @param passwd 编码后的口令
     * @return 口令明文
     */
    public static String decPasswd(String passwd) {
        return new String(Base64.decode(passwd), StandardCharsets.UTF_8);
    }
}
