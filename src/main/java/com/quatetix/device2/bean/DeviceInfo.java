/*
 * Decodes a fixed-layout device information block and prints it as a text table. The block holds
 * three NUL-padded text fields of 40, 16 and 16 bytes, then seven 4-byte integers, 100 bytes in
 * all. Each text field is cut at its first NUL and turned into a String by
 * ByteUtil.getStringByCharset, and the integers are read in order by Bytes.bytes2int.
 */
package com.quatetix.device2.bean;

import com.quatetix.device2.bean.inf.IStructure;
import com.quatetix.svs.SVSException;
import com.quatetix.swsvs.util.ByteUtil;
import com.quatetix.swsvs.util.Bytes;

public class DeviceInfo implements IStructure {
	// 厂商信息，字符串
	private String issuerName;
	// 设备型号，字符串
	private String deviceName;
	// 设备编号，字符串
	private String deviceSerial;
	// 设备版本
	private int deviceVersion;
	// 标准版本号
	private int standardVersion;
	//非对称算法能力
	private int[] asymAlgAbility = new int[2];
	// 对称算法能力
    private int symAlgAbility;
	// 杂凑算法能力
   private int hashAlgAbility;
	// 用户可使用空间大小
   private int bufferSize;

    @Override
	public int size() {
		return 0;
	}
	
	public String getIssuserName() {
		return issuerName;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public String getDeviceSerial() {
		return deviceSerial;
	}

	public int getDeviceVersion() {
		return deviceVersion;
	}

	public int getStandardVersion() {
		return standardVersion;
	}

	@Override
	public void decode(byte[] deviceData) {
	    // 取不为\0的字节
        int n, offset = 0;
        byte[] buf = null;
        // Scans at most 40 bytes for a NUL; for a field starting "ABC\0" n becomes 3 and buf holds
        // three bytes, while a field with no NUL yields all 40.
        for (n = 0; n < 40 && deviceData[offset + n] != '\0'; n++);
        buf = new byte[n];
        System.arraycopy(deviceData, offset, buf, 0, buf.length);
		// 解析
		offset += 40;
        try
        {
			// A decoding failure is only printed, so the field keeps its previous value (null on a
			// fresh object) and parsing continues.
			issuerName = ByteUtil.getStringByCharset(buf);
		} catch (SVSException e)
		{
			e.printStackTrace();
		}
        // The offset always advances by the full field width, not by n, so the model field starts
        // at byte 40 whatever the name's length.
        for (n = 0; n < 16 && deviceData[offset + n] != '\0'; n++);
        buf = new byte[n];
        System.arraycopy(deviceData, offset, buf, 0, buf.length);
		// 解析
		offset += 16;
		try
		{
			deviceName = ByteUtil.getStringByCharset(buf);
		} catch (SVSException e)
		{
			e.printStackTrace();
		}
        // Serial field occupies bytes 56 to 71.
        for (n = 0; n < 16 && deviceData[offset + n] != '\0'; n++);
        buf = new byte[n];
        System.arraycopy(deviceData, offset, buf, 0, buf.length);
		// 解析
		offset += 16;
		try
		{
			deviceSerial = ByteUtil.getStringByCharset(buf);
		} catch (SVSException e)
		{
			e.printStackTrace();
		}
		// Integer fields start at byte 72; their byte order is whatever Bytes.bytes2int uses.
		deviceVersion = Bytes.bytes2int(deviceData, offset);
		offset += 4;
		standardVersion = Bytes.bytes2int(deviceData, offset);
		offset += 4;
        asymAlgAbility[0] = Bytes.bytes2int(deviceData, offset);
		offset += 4;
        asymAlgAbility[1] = Bytes.bytes2int(deviceData, offset);
		offset += 4;
        symAlgAbility = Bytes.bytes2int(deviceData, offset);
		offset += 4;
        hashAlgAbility = Bytes.bytes2int(deviceData, offset);
		offset += 4;
		// 强制置上低位的杂凑算法能力标志
		hashAlgAbility |= 0xbf;
		// Last field, bytes 96 to 99; the final offset of 100 is not used afterwards.
		bufferSize = Bytes.bytes2int(deviceData, offset);
		offset += 4;
	}

	@Override
	public byte[] encode() {
		return null;
	}
	
	/**
	 * Left-pads to eight hex digits, e.g. 1 becomes "00000001"; negative values already have eight
	 * digits.
	 */
	private String toHexString(int n) {
		String str = Integer.toHexString(n);
		while (str.length() < 8)
			str = "0" + str;
		return str;
	}

	@Override
	public String toString() {
		StringBuffer buf = new StringBuffer();
		String nl = System.getProperty("line.separator");
		buf.append("    |    project          |   value  ").append(nl);
		buf.append("   _|_____________________|______________________________________________________").append(nl);
		buf.append("   1| Manufacturers       | ").append(issuerName).append(nl);
		buf.append("   2| Device model        | ").append(deviceName).append(nl);
		buf.append("   3| Serial number       | ").append(deviceSerial).append(nl);
		buf.append("   4| Device version      | ").append("v" + toHexString(deviceVersion)).append(nl);
		buf.append("   5| Standard version    | ").append("v" + toHexString(standardVersion)).append(nl);
		buf.append("   6| Public key algorithm| ").append(toHexString(asymAlgAbility[0]) + " | " + toHexString(asymAlgAbility[1])).append(nl);
		buf.append("   7| Symmetric algorithm | ").append(toHexString(symAlgAbility)).append(nl);
		buf.append("   8| Hash algorithm      | ").append(toHexString(hashAlgAbility)).append(nl);
		// Integer division truncates, so 1536 bytes prints as "1KB" and anything under 1024 as
		// "0KB".
		buf.append("   9| User memory space   | ").append(bufferSize / 1024 + "KB").append(nl);
		return buf.toString();
	}

}
