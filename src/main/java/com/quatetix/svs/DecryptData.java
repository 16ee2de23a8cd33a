/*
 * Carries one message's data, signature and envelope bytes with its header fields. The byte arrays
 * pass through ByteUtil.getBytes on the way in and out, and the signature and envelope are
 * returned as Base64 text.
 */
package com.quatetix.svs;

import com.quatetix.swsvs.util.ByteUtil;
import com.quatetix.swsvs.util.encoders.Base64;

public class DecryptData {
    private byte[] Data;//原文
    private byte[] Sign;//签名值
    private byte[] Envelop;//信封值
    private String OrgCode;//商户号
    private String ServerInfo;
    private String Time;//时间
    private int result;
    private int Version;//版本号

    /**
     * Parameter order differs from the fields: the envelope comes before the signature.
     */
    public DecryptData(int Version,String OrgCode,String ServerInfo,String Time,byte[] Data,byte[] Env,byte[] Sign){
        this.Data = ByteUtil.getBytes(Data);
        this.OrgCode = OrgCode;
        this.ServerInfo = ServerInfo;
        this.Time = Time;
        this.Version = Version;
        this.Sign = ByteUtil.getBytes(Sign);
        this.Envelop = ByteUtil.getBytes(Env);
    }

    /**
     * Returns null, after printing the stack trace, when encoding throws SVSException; getSignData
     * behaves the same way.
     */
    public String getEnvelop() {
        try {
            return ByteUtil.getStringByCharset(Base64.encode(this.Envelop));
        } catch (SVSException e) {
            e.printStackTrace();
            return null;
        }
    }

    public String getSignData() {
        try {
            return ByteUtil.getStringByCharset(Base64.encode(this.Sign));
        } catch (SVSException e) {
            e.printStackTrace();
            return null;
        }
    }

    public byte[] getData() {
        return ByteUtil.getBytes(this.Data);
    }

    public void SetData(byte[] data) {
        this.Data = ByteUtil.getBytes(data);
    }

    /**
     * Byte fields are left out, so the output never shows data, signature or envelope contents.
     */
    @Override
    public String toString() {
        return "DecryptData{" +
                "result=" + result +
                ", Version=" + Version +
                ", OrgCode='" + OrgCode + '\'' +
                ", ServerInfo='" + ServerInfo + '\'' +
                ", Time='" + Time + '\'' +
                '}';
    }
}
