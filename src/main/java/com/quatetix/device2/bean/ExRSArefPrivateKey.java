/*
 * Holds an RSA private key in a fixed-width layout: a bit count, then n, e and d in 512-byte
 * buffers and p, q, dp, dq and the CRT coefficient in 256-byte buffers. The component constructor
 * right-aligns each big-endian value into its zero-filled buffer, dropping one leading zero byte
 * in set cases, and derives the bit count from n alone. encode writes the fields in declaration
 * order and decode reads them back in that same order, so the two round-trip through a 2820-byte
 * array.
 */
package com.quatetix.device2.bean;

import com.quatetix.device2.bean.inf.IRSArefPrivateKey;
import com.quatetix.swsvs.util.ByteUtil;
import com.quatetix.swsvs.util.Bytes;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;

public class ExRSArefPrivateKey implements IRSArefPrivateKey
{
	/**
	 * Set from the length of n only, never from its value, so leading zero bytes inside n still
	 * count.
	 */
	private int bits; // 模长的比特位数
	private byte[] n = new byte[512]; // 模数

	private byte[] e = new byte[512]; // 公钥
	private byte[] d = new byte[512]; // 私钥

	/**
	 * The p1/p2 buffers hold the primes p and q, and q1/q2 hold the exponents dp and dq, as
	 * toString labels them.
	 */
	private byte[] p1 = new byte[256]; // p
	private byte[] p2 = new byte[256]; // q
	private byte[] q1 = new byte[256]; // d mod (p-1)
	private byte[] q2 = new byte[256]; // d mod (q-1)
	private byte[] coef = new byte[256]; // CRT系数 q^(-1) mod p
	/**
	 * Leaves every buffer zero-filled and bits at 0 until decode fills them.
	 */
	public ExRSArefPrivateKey()
	{

	}

	/**
	 * 构造函数
	 */
	public ExRSArefPrivateKey(final byte[] n, final byte[] e, final byte[] d, final byte[] p1, final byte[] p2,
			final byte[] q1, final byte[] q2, final byte[] coef)
	{
		
		// 模数
		if (n.length > 513)
		{
			throw new RuntimeException("n length[ " + n.length + " ]");
		} else if (n[0] == 0 && n.length % 64 == 1)
		{
			// A leading zero is dropped only when the length is one more than a multiple of 64,
			// e.g. a 257-byte n starting 0x00 gives bits 2048 and fills the last 256 bytes; a
			// 513-byte n with a non-zero first byte passes the size check but makes arraycopy
			// throw IndexOutOfBoundsException, and an empty n throws on n[0].
			this.bits = (n.length - 1) << 3;
			System.arraycopy(n, 1, this.n, 512 - (n.length - 1), n.length - 1);
		} else
		{
			// bits is length times eight, e.g. a 128-byte n gives 1024.
			this.bits = n.length << 3;
			System.arraycopy(n, 0, this.n, 512 - n.length, n.length);
		}
		// 公钥
		if (e.length > 513)
		{
			throw new RuntimeException("e length[ " + e.length + " ]");
		} else if (e[0] == 0 && e.length % 256 == 1)
		{
			// For e and d a zero byte is stripped only at lengths 257 and 513; a short e such as
			// the 3 bytes 01 00 01 lands in the last three bytes of the buffer.
			System.arraycopy(e, 1, this.e, 512 - (e.length - 1), e.length - 1);
		} else
		{
			System.arraycopy(e, 0, this.e, 512 - e.length, e.length);
		}
		// 私钥
		if (d.length > 513)
		{
			throw new RuntimeException("d length[ " + d.length + " ]");
		} else if (d[0] == 0 && d.length % 256 == 1)
		{
			System.arraycopy(d, 1, this.d, 512 - (d.length - 1), d.length - 1);
		} else
		{
			System.arraycopy(d, 0, this.d, 512 - d.length, d.length);
		}
		// p1
		if (p1.length > 257)
		{
			throw new RuntimeException("p1 length[ " + p1.length + " ]");
		} else if (p1[0] == 0 && p1.length % 128 == 1)
		{
			// The 256-byte fields strip a leading zero only at lengths 129 and 257; the same
			// pattern repeats for p2, q1, q2 and coef.
			System.arraycopy(p1, 1, this.p1, 256 - (p1.length - 1), p1.length - 1);
		} else
		{
			System.arraycopy(p1, 0, this.p1, 256 - p1.length, p1.length);
		}
		// p2
		if (p2.length > 257)
		{
			throw new RuntimeException("p2 length[ " + p2.length + " ]");
		} else if (p2[0] == 0 && p2.length % 128 == 1)
		{
			System.arraycopy(p2, 1, this.p2, 256 - (p2.length - 1), p2.length - 1);
		} else
		{
			System.arraycopy(p2, 0, this.p2, 256 - p2.length, p2.length);
		}
		// q1
		if (q1.length > 257)
		{
			throw new RuntimeException("q1 length[ " + q1.length + " ]");
		} else if (q1[0] == 0 && q1.length % 128 == 1)
		{
			System.arraycopy(q1, 1, this.q1, 256 - (q1.length - 1), q1.length - 1);
		} else
		{
			System.arraycopy(q1, 0, this.q1, 256 - q1.length, q1.length);
		}
		// q2
		if (q2.length > 257)
		{
			throw new RuntimeException("q2 length[ " + q2.length + " ]");
		} else if (q2[0] == 0 && q2.length % 128 == 1)
		{
			System.arraycopy(q2, 1, this.q2, 256 - (q2.length - 1), q2.length - 1);
		} else
		{
			System.arraycopy(q2, 0, this.q2, 256 - q2.length, q2.length);
		}
		// coef
		if (coef.length > 257)
		{
			throw new RuntimeException("coef length[ " + coef.length + " ]");
		} else if (coef[0] == 0 && coef.length % 128 == 1)
		{
			System.arraycopy(coef, 1, this.coef, 256 - (coef.length - 1), coef.length - 1);
		} else
		{
			System.arraycopy(coef, 0, this.coef, 256 - coef.length, coef.length);
		}
	}

	@Override
	public int getBits()
	{
		return bits;
	}

	@Override
	public byte[] getN()
	{
		return ByteUtil.getBytes(n);
	}

	@Override
	public byte[] getE()
	{
		return ByteUtil.getBytes(e);
	}

	@Override
	public byte[] getD()
	{
		return ByteUtil.getBytes(d);
	}

	@Override
	public byte[] getPrime1()
	{
		return ByteUtil.getBytes(p1);
	}

	@Override
	public byte[] getPrime2()
	{
		return ByteUtil.getBytes(p2);
	}

	@Override
	public byte[] getDPrime1()
	{
		return ByteUtil.getBytes(q1);
	}

	@Override
	public byte[] getDPrime2()
	{
		return ByteUtil.getBytes(q2);
	}

	@Override
	public byte[] getCoef()
	{
		return ByteUtil.getBytes(coef);
	}

	@Override
	public byte[] encode()
	{
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		try
		{
			// Layout written here must match decode: 4 bytes of bits, then n, e, d, p, q, dp, dq,
			// coef at full buffer width.
			buf.write(Bytes.int2bytes(bits));
			buf.write(n);
			buf.write(e);
			buf.write(d);
			buf.write(p1);
			buf.write(p2);
			buf.write(q1);
			buf.write(q2);
			buf.write(coef);
		} catch (final IOException e)
		{
			e.printStackTrace();
		}
		return buf.toByteArray();
	}

	@Override
	public void decode(final byte[] bytes) {
		int pos = 0;
		// Requires at least 2820 bytes; copying into the existing buffers keeps their fixed
		// widths, and a shorter array makes arraycopy throw.
		bits = Bytes.bytes2int(bytes);
		pos += 4;
		System.arraycopy(bytes,pos , n, 0,512);
		
		pos += n.length;
		System.arraycopy(bytes,pos , e, 0,512);

		pos += e.length;
		System.arraycopy(bytes, pos, d, 0,512);

		pos += d.length;
		System.arraycopy(bytes, pos, p1, 0, 256);

		pos += p1.length;
		System.arraycopy(bytes, pos, p2, 0,256);
		pos += p2.length;
		System.arraycopy(bytes, pos, q1, 0, 256);
		pos += q1.length;
		System.arraycopy(bytes, pos, q2, 0, 256);
		pos += q2.length;
		System.arraycopy(bytes, pos, coef, 0, 256);
	}

	@Override
	public int size() {
		// 2820 equals 4 + 3 × 512 + 5 × 256, the length encode produces.
		return 2820;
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
		// BigInteger with signum 1 reads each buffer as unsigned big-endian, so padding zeros
		// vanish and an all-zero buffer prints as "0".
		buf.append("   n: ").append(new BigInteger(1, n).toString(16)).append(nl);
		buf.append("   e: ").append(new BigInteger(1, e).toString(16)).append(nl);
		buf.append("   d: ").append(new BigInteger(1, d).toString(16)).append(nl);
		buf.append("   p: ").append(new BigInteger(1, p1).toString(16)).append(nl);
		buf.append("   q: ").append(new BigInteger(1, p2).toString(16)).append(nl);
		buf.append("  dp: ").append(new BigInteger(1, q1).toString(16)).append(nl);
		buf.append("  dq: ").append(new BigInteger(1, q2).toString(16)).append(nl);
		buf.append("coef: ").append(new BigInteger(1, coef).toString(16)).append(nl);
		return buf.toString();
	}
}
