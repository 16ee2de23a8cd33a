/*
 * Encrypts and decrypts with the SM4 block engine in ECB or CBC mode over 16-byte blocks, without
 * padding. Both directions first check the mode, a 16-byte key, and data whose length is a
 * multiple of 16. In CBC they also require a 16-byte IV. They then walk the input one block at a
 * time through processBlock, chaining through a private copy of the IV in CBC. The engine is
 * static and used by all instances.
 */
package algo.crypto;

import algo.sm2.util.encoders.Hex;
import algo.sm4.SM4;

import java.util.Arrays;

public class SM4Crypto {
	private static final SM4 engine = new SM4();
	/**
	 * Mode codes accepted by encrypt and decrypt; any other int is rejected.
	 */
	public static final int ECB = 0x01;
	public static final int CBC = 0x02;
	
	public byte[] encrypt(int mode, byte[] key, byte[] iv, byte[] plain) throws ParameterException {
		//0.参数检查
		//0.1 检查加密反馈是否支持
		if (mode != ECB && mode != CBC)
			throw new ParameterException("不支持的反馈("+mode+")");
		//0.2 检查密钥的长度
		if (key == null)
			throw new ParameterException("密钥参数为空");
		if (key.length != 16)
			throw new ParameterException("密钥长度("+key.length+")非法");
		//0.3 检查明文长度是否是分组长度整数倍
		if (plain == null)
			throw new ParameterException("明文参数为空");
		// An empty array passes this check and gives an empty result; a 20-byte input fails
		// because 20 % 16 is 4.
		if (plain.length%16 !=0)
			throw new ParameterException("明文长度("+plain.length+")不是分组长度整数倍");
		//0.4 检查分组加密的初始化向量参数
		if (mode != ECB) {
			if (iv == null)
				throw new ParameterException("初始化向量参数为空");
			if (iv.length != 16)
				throw new ParameterException("初始化向量长度("+iv.length+")非法");
		}
		//1.初始化加密过程的向量
		byte[] nextIV = null; //保存每次迭代的向量
		// Cloned so that chaining never writes into the caller's iv; in ECB the iv argument is
		// ignored and may be null.
		if (mode != ECB)
			nextIV = iv.clone();
		//2.初始化中间变量
		byte[] out = new byte[plain.length];
		// block is the copy target again on each pass, so CBC keeps a clone of each ciphertext
		// block as nextIV rather than the block reference. For a 32-byte input the loop runs at
		// offsets 0 and 16, and the first ciphertext block is XORed into the second plaintext
		// block.
		byte[] block = new byte[16];
		//3.开始加密循环
		for (int i=0;i<plain.length;i+=16) {
			//3.1 拷贝数据
			System.arraycopy(plain, i, block, 0, 16);
			//3.2 是否需要反馈
			if (mode == CBC)
				block = XOR(block, nextIV);
			//3.3 加密分组
			block = engine.processBlock(true, key, block);
			//3.4 保存反馈
			if (mode == CBC)
				nextIV = block.clone();
			//3.5 保存数据
			System.arraycopy(block, 0, out, i, 16);
		}
		return out;
	}
	
	/**
	 * XORs y into x in place and returns x, so the array passed as x changes; y must be at least
	 * as long as x.
	 */
	private byte[] XOR(byte[] x, byte[] y) {
		for (int i=0;i<x.length;i++) {
			x[i] ^= y[i];
		}
		return x;
	}
	
	public byte[] decrypt(int mode, byte[] key, byte[] iv, byte[] plain) throws ParameterException {
		//0.参数检查
		//0.1 检查反馈是否支持
		if (mode != ECB && mode != CBC)
			throw new ParameterException("不支持的反馈("+mode+")");
		//0.2 检查密钥的长度
		if (key == null)
			throw new ParameterException("密钥参数为空");
		if (key.length != 16)
			throw new ParameterException("密钥长度("+key.length+")非法");
		//0.3 检查密文长度是否是分组长度整数倍
		if (plain == null)
			throw new ParameterException("密文参数为空");
		if (plain.length%16 !=0)
			throw new ParameterException("密文长度("+plain.length+")不是分组长度整数倍");
		//0.4 检查分组解密的初始化向量参数
		if (mode != ECB) {
			if (iv == null)
				throw new ParameterException("初始化向量参数为空");
			if (iv.length != 16)
				throw new ParameterException("初始化向量长度("+iv.length+")非法");
		}
		//1.初始化解密过程的向量
		byte[] nextIV = null; //保存每次迭代的向量
		if (mode != ECB)
			nextIV = iv.clone();
		//2.初始化中间变量
		byte[] out = new byte[plain.length];
		byte[] block = new byte[16];
		//3.开始解密循环
		for (int i=0;i<plain.length;i+=16) {
			//3.1 拷贝数据
			System.arraycopy(plain, i, block, 0, 16);
			//3.2 解密分组
			block = engine.processBlock(false, key, block);
			//3.3 是否需要反馈
			if (mode == CBC) {
				// The decrypted block is XORed with the previous ciphertext block before nextIV is
				// overwritten with the current block from the input; swapping these two steps
				// would XOR with the wrong block.
				block = XOR(block, nextIV);
				System.arraycopy(plain, i, nextIV, 0, 16);
			}
			//3.4 保存数据
			System.arraycopy(block, 0, out, i, 16);
		}
		return out;
	}
	
	/**
	 * Encrypts a 32-byte input in ECB mode with a fixed key and compares only the first 16 output
	 * bytes with standata. It appends a success or mismatch report to the buffer, with hex dumps
	 * on a mismatch, and prints the buffer at the end.
	 */
	public static void main(String[] args) {
		StringBuffer buffer = new StringBuffer();
		byte[] key = new byte[16];
		byte[] indata = new byte[32];
		byte[] standata = new byte[16];
		key[0] = 0x01; key[1] = 0x23; key[2] = 0x45; key[3] = 0x67; key[4] = (byte)0x89; key[5] = (byte)0xAB; key[6] = (byte)0xCD; key[7] = (byte)0xEF;
		key[8] = (byte)0xFE; key[9] = (byte)0xDC; key[10] = (byte)0xBA; key[11] = (byte)0x98; key[12] = 0x76; key[13] = 0x54; key[14] = 0x32; key[15] = 0x10;
		indata[0] = 0x01; indata[1] = 0x23; indata[2] = 0x45; indata[3] = 0x67; indata[4] = (byte)0x89; indata[5] = (byte)0xAB; indata[6] = (byte)0xCD; indata[7] = (byte)0xEF;
		indata[8] = (byte)0xFE; indata[9] = (byte)0xDC; indata[10] = (byte)0xBA; indata[11] = (byte)0x98; indata[12] = 0x76; indata[13] = 0x54; indata[14] = 0x32; indata[15] = 0x10;
		indata[16] = 0x10; indata[17] = 0x10; indata[18] = 0x10; indata[19] = 0x10; indata[20] = 0x10; indata[21] = 0x10; indata[22] = 0x10; indata[23] = 0x10;
		indata[24] = 0x10; indata[25] = 0x10; indata[26] = 0x10; indata[27] = 0x10; indata[28] = 0x10; indata[29] = 0x10; indata[30] = 0x10; indata[31] = 0x10;
		standata[0] = 0x68; standata[1] = 0x1E; standata[2] = (byte)0xDF; standata[3] = 0x34; standata[4] = (byte)0xD2; standata[5] = 0x06; standata[6] = (byte)0x96; standata[7] = 0x5E;
		standata[8] = (byte)0x86; standata[9] = (byte)0xB3; standata[10] = (byte)0xE9; standata[11] = 0x4F; standata[12] = 0x53; standata[13] = 0x6E; standata[14] = 0x42; standata[15] = 0x46;
		buffer.append("\n");
		byte[] encData = null;
		SM4Crypto crypto = new SM4Crypto();
		try {
			encData = crypto.encrypt(ECB, key, null, indata);
		} catch(Exception e) {
			buffer.append("sms4EncryptECB error:"+e.getMessage());
			buffer.append("\n");
			System.out.println(buffer.toString());
			return;
		}
		buffer.append("sms4EncryptECB success\n");
		if (Arrays.equals(standata, Arrays.copyOf(encData, 16))) {
			buffer.append("加密标准数据一致");
			buffer.append("\n");
		} else {
			buffer.append("加密标准数据不一致");
			buffer.append("\n");
			buffer.append("enc:\n");
			buffer.append(Hex.encode(encData));
			buffer.append("\n");
			buffer.append("standata:\n");
			buffer.append(Hex.encode(standata));
		}
		System.out.println(buffer.toString());
	}
}
