/*
 * Splits a device reply into a 4-byte little-endian return code and the remaining bytes as data.
 * Callers check isCorrect before using getData, and use getErrInfo for the SwError description.
 */
package com.quatetix.device2.bean;

import com.quatetix.swsvs.util.ByteUtil;

/**
 * 接口返回值数据结构，前4字节为调用结果(int)，后面data_size个字节为返回值
 *
 */
public class RetVal {

    /**
     * 返回给语言调用端的结构体的开头为int型的返回码<br>
     * 只有当返回码等于0的时候，才组装结构体，否则在结构体中直接存放返回值
     */
    private int nRetCode;

    /**
     * 根据返回码不同，填充不同的内容
     */
    private byte[] data;

    /**
     * retBytes must hold at least the 4 code bytes; exactly 4 leaves data empty.
     */
    public RetVal(byte[] retBytes) {
        this.nRetCode = bytes2int(retBytes);
        this.data = new byte[retBytes.length - 4];
        System.arraycopy(retBytes, 4, this.data, 0, this.data.length);
    }

    /**
     * 字节数组转int,低字节放在低地址
     *
     * @param bytes 字节数组
     * @return int 值
     */
    private static int bytes2int(byte[] bytes) {
        int num = 0;
        int temp;
        for (int i = 0; i < 4; i++) {
            temp = (0xff & bytes[i]);
            // Byte i is shifted by 8*i. For example, 08 00 00 01 gives 0x01000008, which is
            // SDR_KEYNOTEXIST.
            num = num + (temp << i * 8);
        }
        return num;
    }


    /**
     * 是否执行正确
     *
     * @return boolean 正确或者错误
     */
    public boolean isCorrect() {
        if (this.nRetCode == 0) {
            return true;
        }
        return false;
    }

    /**
     * 错误信息
     *
     * @return String 错误信息描述
     */
    public String getErrInfo() {
        return SwError.toErrorInfo(this.nRetCode);
    }

    /**
     * 获得操作结果数据
     *
     * @return byte[] 结果字节数组
     */
    public byte[] getData() {
        return ByteUtil.getBytes(this.data);
    }

    /**
     * 获取返回码
     *
     * @return int 返回码
     */
    public int getRetCode() {
        return this.nRetCode;
    }

}
