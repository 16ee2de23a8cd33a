/*
 * An RSA private key of at most 2048 bits, held in fixed-size, big-endian buffers padded on the
 * left with zeros. The component constructor right-aligns each value and derives bits from n. The
 * empty constructor leaves every buffer zero so that decode can fill it. encode and decode use the
 * same order (bits, n, e, d, p1, p2, q1, q2, coef) and the length sizeof returns.
 */
package com.quatetix.device2.bean;

import com.quatetix.device2.bean.inf.IRSArefPrivateKey;
import com.quatetix.swsvs.util.ByteUtil;
import com.quatetix.swsvs.util.Bytes;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;

public class RSArefPrivateKey implements IRSArefPrivateKey{
    private int    bits;    /* the modulus bit length */
    private byte[] n = new byte[2048/8];       /* modulus */
    private byte[] e = new byte[2048/8];       /* public exponent */
    private byte[] d = new byte[2048/8];       /* private exponent */
    private byte[] p1 = new byte[2048/16];      /* prime p, |p| = |q| = |modulus|/2 */
    private byte[] p2 = new byte[2048/16];      /* prime q, |p| = |q| = |modulus|/2 */
    private byte[] q1 = new byte[2048/16];      /* |d|=|modulus|/2 */
    private byte[] q2 = new byte[2048/16];      /* |d|=|modulus|/2 */
    private byte[] coef = new byte[2048/16];    /* (inverse of q) mod p; |coef|=|q| */

    public RSArefPrivateKey(byte[] n, byte[] e, byte[] d, byte[] p1, byte[] p2,byte[] q1, byte[] q2,byte[] coef){
    	// One byte beyond each buffer's size is allowed, so a value with a leading zero sign byte
    	// can be passed in.
    	if(n.length>2048/8+1)
    		throw new RuntimeException("n length["+" "+n.length+" ]");
    	// A leading zero is dropped only when length % 64 == 1. For example, a 257-byte n starting
    	// with 0 gives bits = 2048 and fills the buffer, while a 128-byte n gives bits = 1024 and
    	// is copied to offset 128. A 257-byte n with a nonzero first byte gets offset -1, and
    	// System.arraycopy throws; an empty n fails at n[0].
    	if((n[0]==0) && (n.length%(4096/64)==1)){
    		bits = (n.length - 1) << 3;
    		System.arraycopy(n, 1, this.n, 2048/8-(n.length-1), n.length - 1);
    	}
    	else{
    		bits = n.length << 3;
    		System.arraycopy(n, 0, this.n, 2048/8-n.length, n.length);
    	}
    	if(e.length>2048/8+1)
    		throw new RuntimeException("e length["+" "+e.length+" ]");
    	// For e and d the strip test uses 128, so only lengths 129 and 257 lose their zero. A
    	// shorter value that starts with zero keeps it, which leaves the numeric value unchanged.
    	if((e[0]==0) && (e.length%(4096/32)==1))
    		System.arraycopy(e, 1, this.e, 2048/8-(e.length-1), e.length-1);
    	else
    		System.arraycopy(e, 0, this.e, 2048/8-e.length, e.length);
    	if(d.length>2048/8+1)
    		throw new RuntimeException("d length["+" "+d.length+" ]");
    	if((d[0]==0) && (d.length%(4096/32)==1))
    		System.arraycopy(d, 1, this.d, 2048/8-(d.length-1), d.length-1);
    	else
    		System.arraycopy(d, 0, this.d, 2048/8-d.length, d.length);
    	// The half-size fields accept up to 129 bytes. A 129-byte value with a leading zero fills
    	// all 128 bytes, and a 64-byte value lands at offset 64.
    	if(p1.length>2048/16+1)
    		throw new RuntimeException("p1 length["+" "+p1.length+" ]");
    	if((p1[0]==0) && (p1.length%(4096/64)==1))
    		System.arraycopy(p1, 1, this.p1, 2048/16-(p1.length-1), p1.length-1);
    	else
    		System.arraycopy(p1, 0, this.p1, 2048/16-p1.length, p1.length);
    	if(p2.length>2048/16+1)
    		throw new RuntimeException("p2 length["+" "+p2.length+" ]");
    	if((p2[0]==0) && (p2.length%(4096/64)==1))
    		System.arraycopy(p2, 1, this.p2, 2048/16-(p2.length-1), p2.length-1);
    	else
    		System.arraycopy(p2, 0, this.p2, 2048/16-p2.length, p2.length);
    	if(q1.length>2048/16+1)
    		throw new RuntimeException("q1 length["+" "+q1.length+" ]");
    	if((q1[0]==0) && (q1.length%(4096/64)==1))
    		System.arraycopy(q1, 1, this.q1, 2048/16-(q1.length-1), q1.length-1);
    	else
    		System.arraycopy(q1, 0, this.q1, 2048/16-q1.length, q1.length);
    	if(q2.length>2048/16+1)
    		throw new RuntimeException("q2 length["+" "+q2.length+" ]");
    	if((q2[0]==0) && (q2.length%(4096/64)==1))
    		System.arraycopy(q2, 1, this.q2, 2048/16-(q2.length-1), q2.length-1);
    	else
    		System.arraycopy(q2, 0, this.q2, 2048/16-q2.length, q2.length);
    	if(coef.length>2048/16+1)
    		throw new RuntimeException("coef length["+" "+coef.length+" ]");
    	if((coef[0]==0) && (coef.length%(4096/64)==1))
    		System.arraycopy(coef, 1, this.coef, 2048/16-(coef.length-1), coef.length-1);
    	else
    		System.arraycopy(coef, 0, this.coef, 2048/16-coef.length, coef.length);
    }

    public RSArefPrivateKey(){}

    public  int getBits()
    {
      return bits;
    }

    public  byte[] getN()
    {
      return ByteUtil.getBytes(n);
    }

    public  byte[] getE()
    {
      return ByteUtil.getBytes(e);
    }

    public  byte[] getD()
    {
      return ByteUtil.getBytes(d);
    }

    public  byte[] getPrime1()
    {
      return ByteUtil.getBytes(p1);
    }

    public  byte[] getPrime2()
    {
      return ByteUtil.getBytes(p2);
    }

    /**
     * This returns q1, which toString labels dp; getDPrime2 returns q2, labelled dq.
     */
    public  byte[] getDPrime1()
    {
      return ByteUtil.getBytes(q1);
    }

    public  byte[] getDPrime2()
    {
      return ByteUtil.getBytes(q2);
    }

    public  byte[] getCoef()
    {
      return ByteUtil.getBytes(coef);
    }

    public  void decode(byte[] bytes){
      // This needs at least sizeof() = 1412 bytes, and the buffers start at position 4. A shorter
      // array makes System.arraycopy throw, and any extra bytes are ignored. bits is taken as
      // stored and not checked against n.
      bits  = Bytes.bytes2int(bytes);
      int pos = 4;
      System.arraycopy(bytes, pos, n, 0, n.length);pos+=n.length;
      System.arraycopy(bytes, pos, e, 0, e.length);pos+=e.length;
      System.arraycopy(bytes, pos, d, 0, d.length);pos+=d.length;
      System.arraycopy(bytes, pos, p1, 0, p1.length);pos+=p1.length;
      System.arraycopy(bytes, pos, p2, 0, p2.length);pos+=p2.length;
      System.arraycopy(bytes, pos, q1, 0, q1.length);pos+=q1.length;
      System.arraycopy(bytes, pos, q2, 0, q2.length);pos+=q2.length;
      System.arraycopy(bytes, pos, coef, 0, coef.length);
    }

    public  String toString()
    {
      StringBuffer buf = new StringBuffer();
      String nl = System.getProperty("line.separator");
      buf.append(nl);
      buf.append("bits: ").append(bits).append(nl);
      // BigInteger(1, ...) reads each buffer as unsigned, so the padding zeros do not appear in
      // the hex.
      buf.append("   n: ").append((new BigInteger(1, n)).toString(16)).append(nl);
      buf.append("   e: ").append((new BigInteger(1, e)).toString(16)).append(nl);
      buf.append("   d: ").append((new BigInteger(1, d)).toString(16)).append(nl);
      buf.append("   p: ").append((new BigInteger(1, p1)).toString(16)).append(nl);
      buf.append("   q: ").append((new BigInteger(1, p2)).toString(16)).append(nl);
      buf.append("  dp: ").append((new BigInteger(1, q1)).toString(16)).append(nl);
      buf.append("  dq: ").append((new BigInteger(1, q2)).toString(16)).append(nl);
      buf.append("coef: ").append((new BigInteger(1, coef)).toString(16)).append(nl);
      return buf.toString();
    }

    public  byte[] encode(){
      ByteArrayOutputStream buf = new ByteArrayOutputStream();
      try{
    	  // Bytes.int2bytes must produce the 4 bytes that decode skips and sizeof counts. The
    	  // buffers are written whole, padding included.
    	  buf.write(Bytes.int2bytes(bits));

        buf.write(n);

        buf.write(e);
        buf.write(d);
        buf.write(p1);
        buf.write(p2);
        buf.write(q1);
        buf.write(q2);
        buf.write(coef);

      }
      catch(IOException e){
        // ByteArrayOutputStream inherits write(byte[]) from OutputStream, which declares
        // IOException, so this catch is required. Inside the catch, e names the exception, not the
        // exponent field.
        e.printStackTrace();
      }
      return buf.toByteArray();
    }

    public  int size(){
      return sizeof();
    }

    public static int sizeof(){
      // 4 + 256 * 3 + 128 * 5 = 1412 bytes, the same whatever the value of bits.
      return 4+2048/8*3+2048/16*5;
    }

}
