/*
 * Carries an integer result code with four byte arrays; each array passes through
 * ByteUtil.getBytes both in the constructor and in its getter, so the object never hands out the
 * stored reference directly unless that helper returns its argument.
 */
package com.quatetix.device2.bean;

import com.quatetix.swsvs.util.ByteUtil;

public class EPCCResult
{
	private int resultCode;
	private byte[] data1;
	private byte[] data2;
	private byte[] data3;
	private byte[] data4;
	public EPCCResult(int result, byte[] data1, byte[] data2, byte[] data3,
			byte[] data4)
	{
		super();
		this.resultCode = result;
		this.data1 = ByteUtil.getBytes(data1);
		this.data2 = ByteUtil.getBytes(data2);
		this.data3 = ByteUtil.getBytes(data3);
		this.data4 = ByteUtil.getBytes(data4);
	}
	/**
	 * @return the resultCode
	 */
	public int getResultCode()
	{
		return resultCode;
	}
	/**
	 * @return the data1
	 */
	public byte[] getData1()
	{
		return ByteUtil.getBytes(data1);
	}
	/**
	 * @return the data2
	 */
	public byte[] getData2()
	{
		return ByteUtil.getBytes(data2);
	}
	/**
	 * @return the data3
	 */
	public byte[] getData3()
	{
		return ByteUtil.getBytes(data3);
	}
	/**
	 * @return the data4
	 */
	public byte[] getData4()
	{
		return ByteUtil.getBytes(data4);
	}
}
