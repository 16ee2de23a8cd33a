/*
 * Holds an RSA public key as a bit count plus the modulus and exponent right-aligned in 512-byte
 * zero-filled buffers. The two-array constructor applies the same length check and leading-zero
 * rule as the private-key class, and encode and decode use the layout bits, n, e, which is 1028
 * bytes.
 */
package com.quatetix.device2.bean;

import com.quatetix.device2.bean.inf.IRSArefPublicKey;
import com.quatetix.swsvs.util.ByteUtil;
import com.quatetix.swsvs.util.Bytes;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;

public class ExRSArefPublicKey implements IRSArefPublicKey {
	/**
	 * Public, so it can be changed directly; encode writes whatever value it holds.
	 */
	public int bits; // 模长的比特位数
	private byte[] n = new byte[512]; // 模数

	private byte[] e = new byte[512]; // 公钥

	public ExRSArefPublicKey() {

	}

	public ExRSArefPublicKey(final byte[] n, final byte[] e) {
		if (n.length > 513) {
			throw new RuntimeException("n length[ " + n.length + " ]");
		} else if (n[0] == 0 && n.length % 64 == 1) {
			// Leading zero stripped only for lengths 65, 129, ..., 513, e.g. 257 bytes starting
			// 0x00 gives bits 2048; otherwise bits is length times eight.
			this.bits = (n.length - 1) << 3;
			System.arraycopy(n, 1, this.n, 512 - (n.length - 1), n.length - 1);
		} else {
			this.bits = n.length << 3;
			System.arraycopy(n, 0, this.n, 512 - n.length, n.length);
		}
		// e strips a leading zero only at lengths 257 and 513; other lengths are copied whole to
		// the end of the buffer.
		if (e.length > 513)
			throw new RuntimeException("e length[ " + e.length + " ]");
		else if (e[0] == 0 && e.length % 256 == 1)
			System.arraycopy(e, 1, this.e, 512 - (e.length - 1), e.length - 1);
		else
			System.arraycopy(e, 0, this.e, 512 - e.length, e.length);
	}

	@Override
	public byte[] getN() {
		return ByteUtil.getBytes(n);
	}

	@Override
	public byte[] getE() {
		return ByteUtil.getBytes(e);
	}

	@Override
	public int getBits() {
		return bits;
	}

	@Override
	public byte[] encode() {
		final ByteArrayOutputStream buf = new ByteArrayOutputStream();
		try {
			buf.write(Bytes.int2bytes(bits));
			buf.write(n);
			buf.write(e);
		} catch (final Exception e) {

		}
		return buf.toByteArray();
	}

	@Override
	public void decode(final byte[] bytes) {
		int pos = 0;
		// Needs at least 1028 bytes, read as 4 bytes of bits followed by n and e.
		bits = Bytes.bytes2int(bytes);
		pos += 4;
		System.arraycopy(bytes,pos , n, 0,512);
		pos += n.length;
		System.arraycopy(bytes,pos , e, 0,512);
	}

	@Override
	public int size() {
		// 1028 equals 4 + 2 × 512, matching encode's output.
		return 1028;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public String toString() {
		final StringBuffer buf = new StringBuffer();
		final String nl = System.getProperty("line.separator");
		buf.append(nl);
		buf.append("bits: ").append(bits).append(nl);
		buf.append("   n: ").append(new BigInteger(1, n).toString(16)).append(nl);
		buf.append("   e: ").append(new BigInteger(1, e).toString(16)).append(nl);
		return buf.toString();
	}

}
