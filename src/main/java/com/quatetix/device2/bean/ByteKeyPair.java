/*
 * Holds a public and a private key as byte arrays, passing each through ByteUtil.getBytes both
 * when stored and whenever a getter returns it.
 */
package com.quatetix.device2.bean;

import com.quatetix.swsvs.util.ByteUtil;

public class ByteKeyPair {
	private byte[] pubKeyData;
	private byte[] priKeyData;
	
	public byte[] getPubKeyData() {
		return ByteUtil.getBytes(pubKeyData);
	}


	public byte[] getPriKeyData() {
		return ByteUtil.getBytes(priKeyData);
	}



	public ByteKeyPair(byte[] pubKeyData, byte[] priKeyData) {
		this.pubKeyData = ByteUtil.getBytes(pubKeyData);
		this.priKeyData = ByteUtil.getBytes(priKeyData);
		
	}


}
