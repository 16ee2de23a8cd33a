/*
 * Implements SM2 key generation, encryption, decryption, signing and verification over one
 * prime-field curve and base point, both built once in the static initializer and shared by every
 * call. Scalars and coordinates travel as fixed-width 32-byte big-endian strings: a private key is
 * d, a public key is X||Y, and generateKeyPair returns d||X||Y. Encryption combines a random k
 * with the public point, stretches the shared point through the SM3-based KDF into a keystream
 * XORed with the message, and appends an SM3 tag over x2||M||y2, giving C1(64)||C2||C3(32).
 * decrypt rebuilds the same shared point from the private scalar and returns the message only if
 * the tag matches. sign and verify work on a caller-supplied 32-byte hash and a 64-byte r||s.
 */
package algo.sm2;

import algo.crypto.SM2Crypto;
import algo.sm2.math.ec.ECCurve;
import algo.sm2.math.ec.ECPoint;
import org.bouncycastle.util.BigIntegers;
import algo.sm2.util.ByteUtil;
import algo.sm3.SM3;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Arrays;

/**
 * SM2椭圆曲线公钥密码算法
 */
public class SM2 extends SM2Crypto {

    // 椭圆曲线公钥密码算法推荐曲线参数
    public static final BigInteger p = new BigInteger
            ("FFFFFFFEFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF00000000FFFFFFFFFFFFFFFF", 16);
    /**
     * These constants feed the curve built from p, a and b; n bounds every random scalar, and (Gx,
     * Gy) becomes the base point G.
     */
    public static final BigInteger a = new BigInteger
            ("FFFFFFFEFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFF00000000FFFFFFFFFFFFFFFC", 16);
    public static final BigInteger b = new BigInteger
            ("28E9FA9E9D9F5E344D5A9E4BCF6509A7F39789F515AB8F92DDBCBD414D940E93", 16);
    public static final BigInteger n = new BigInteger
            ("FFFFFFFEFFFFFFFFFFFFFFFFFFFFFFFF7203DF6B21C6052B53BBF40939D54123", 16);
    public static final BigInteger Gx = new BigInteger
            ("32C4AE2C1F1981195F9904466A39C9948FE30BBFF2660BE1715A4589334C74C7", 16);
    public static final BigInteger Gy = new BigInteger
            ("BC3736A2F4F6779C59BDCEE36B692153D0A9877CC62A474002DF32E52139F0A0", 16);

    public static final BigInteger ZERO = BigInteger.valueOf(0);
    public static final BigInteger ONE = BigInteger.valueOf(1);

    private static ECPoint G = null;
    private static ECCurve sm2Curve = null;

    static {
        // Runs once at class load, so every instance shares the same curve and G.
        sm2Curve = new ECCurve.Fp(p, a, b);
        G = sm2Curve.createPoint(Gx, Gy, false);
    }

    public ECPoint createPoint(BigInteger x, BigInteger y, boolean withCompression) {
        return sm2Curve.createPoint(x, y, withCompression);
    }

    public ECPoint decodePoint(byte[] encoded) {
        // A 64-byte input is read as raw X||Y without a prefix byte; any other length goes to the
        // curve's own decoder.
        if (encoded.length == 64) {
            byte[] bX = new byte[32], bY = new byte[32];

            System.arraycopy(encoded, 0, bX, 0, 32);
            System.arraycopy(encoded, 32, bY, 0, 32);


            BigInteger x = new BigInteger(1, bX);
            BigInteger y = new BigInteger(1, bY);

            return this.createPoint(x, y, false);
        }
        return sm2Curve.decodePoint(encoded);
    }

    /**
     * 密钥生成
     */
    @Override
    public byte[] generateKeyPair() {
        BigInteger d = null;
        // d is drawn from n.bitLength() random bits and redrawn until 1 <= d < n, so it is a valid
        // nonzero scalar.
        int nBitLength = n.bitLength();

        do {
            d = new BigInteger(nBitLength, new SecureRandom());
        } while (d.equals(ZERO) || (d.compareTo(n) >= 0));

        ECPoint Q = G.multiply(d);

        byte[] key = new byte[32 + 32 + 32];

        // asUnsignedByteArray drops leading zero bytes, so each value is copied right-aligned into
        // its 32-byte slot; for example, a 31-byte X lands at offset 33, leaving byte 32 zero.
        byte[] bD = BigIntegers.asUnsignedByteArray(d);
        byte[] bX = BigIntegers.asUnsignedByteArray(Q.getX().toBigInteger());
        byte[] bY = BigIntegers.asUnsignedByteArray(Q.getY().toBigInteger());

        System.arraycopy(bD, 0, key, 32 - bD.length, bD.length);
        System.arraycopy(bX, 0, key, 64 - bX.length, bX.length);
        System.arraycopy(bY, 0, key, 96 - bY.length, bY.length);

        return key;
    }

    /**
     * 加密
     *
     * @param bPubKey  加密公钥
     * @param bMessage 加密明文
     */
    @Override
    public byte[] encrypt(byte[] bPubKey, byte[] bMessage) {
        BigInteger k = null; //产生随机数k, k∈[1,n-1]
        byte[] t = null;
        byte[] x2 = null;
        byte[] y2 = null;
        ECPoint C = null;
        do {
            int nBitLength = n.bitLength();
            do {
                k = new BigInteger(nBitLength, new SecureRandom());
            } while (k.compareTo(ONE) < 0 || (k.compareTo(n) >= 0));

            C = G.multiply(k); //计算曲线点C1=[k]G=(x1, y1)

            // The recipient point is decoded and checked against the curve equation before any
            // multiplication.
            ECPoint Pb = decodePoint(bPubKey);
            if (!isOnCurve(Pb.getX().toBigInteger(), Pb.getY().toBigInteger())) {
                throw new RuntimeException("公钥不在曲线上");
            }
            BigInteger h = ((ECCurve.Fp) sm2Curve).getQ().divide(n);
            ECPoint s0 = Pb.multiply(h);//[h]Pb
            if (s0.equals(ZERO)) {
                throw new RuntimeException("计算椭圆曲线点S=[h]Pb结果为0");
            }

            //计算曲线点(x2, y2)=[k]Pb, 即PB公钥的曲线点
            ECPoint point = Pb.multiply(k);

            x2 = BigIntegers.asUnsignedByteArray(point.getX().toBigInteger());
            y2 = BigIntegers.asUnsignedByteArray(point.getY().toBigInteger());
            byte[] buf = new byte[64];
            System.arraycopy(x2, 0, buf, 32 - x2.length, x2.length);
            System.arraycopy(y2, 0, buf, 64 - y2.length, y2.length);
            // KDF rounds its length up to whole 32-byte blocks, so a 10-byte message gets a
            // 32-byte t and XOR uses only its first 10 bytes. The t.length > 0 guard keeps an
            // empty message from reaching new BigInteger on an empty array, which throws; a
            // nonzero t ends the loop, and a zero t redraws k.
            t = KDF(buf, bMessage.length);//t=KDF(x2||y2, klen), 合并x2 y2,拼接后进入KDF函数
            //若t为全0比特串, 则返回A1
        } while (t.length > 0 && new BigInteger(t).equals(ZERO));//不为0,才继续


        //C2 = M xor t
        byte[] C2 = XOR(bMessage, t);

        //初始化数组input长度
        byte[] input = new byte[(32 + 32) + bMessage.length];
        // The hash input has a 32-byte x2 slot, then M, then y2 right-aligned at the end; for a
        // 10-byte message it is 74 bytes: x2 at 0..31, M at 32..41, y2 at 42..73.
        System.arraycopy(x2, 0, input, 32 - x2.length, x2.length);

        System.arraycopy(bMessage, 0, input, 32, bMessage.length);//设置M

        System.arraycopy(y2, 0, input, input.length - y2.length, y2.length);
        //设置y2

        // 计算C3 = Hash(x2 || M|| y2).
        byte[] C3 = hash(input);

        //-----将C1  C2  C3拼接.C1由两部分,64个字节
        byte[] bX = BigIntegers.asUnsignedByteArray(C.getX().toBigInteger());
        byte[] bY = BigIntegers.asUnsignedByteArray(C.getY().toBigInteger());
        // Output is C1 then C2 then C3; with a 10-byte message, len is 106, with C1 at 0..63, C2
        // at 64..73 and C3 at 74..105.
        int len = 32 + 32 + bMessage.length + 32;
        byte[] out = new byte[len];

        System.arraycopy(bX, 0, out, 32 - bX.length, bX.length);

        System.arraycopy(bY, 0, out, 64 - bY.length, bY.length);
        System.arraycopy(C2, 0, out, 64, C2.length);
        System.arraycopy(C3, 0, out, len - C3.length, C3.length);

        return out;
    }

    /**
     * 解密
     *
     * @param bPriKey 解密密钥
     * @param bCipher 密文
     */
    @Override
    public byte[] decrypt(byte[] bPriKey, byte[] bCipher) {
        // The ciphertext must be at least 96 bytes; a shorter one makes len - 96 negative and the
        // array allocation throws. C2's length is whatever lies between C1 and the trailing
        // 32-byte C3.
        int len = bCipher.length;
        byte[] bX = new byte[32];
        byte[] bY = new byte[32];
        byte[] bM = new byte[32];
        byte[] bC = new byte[len - 96];

        System.arraycopy(bCipher, 0, bX, 0, 32);
        System.arraycopy(bCipher, 32, bY, 0, 32);
        System.arraycopy(bCipher, len - 32, bM, 0, 32);
        System.arraycopy(bCipher, 64, bC, 0, bC.length);

        BigInteger c1x = new BigInteger(1, bX);
        BigInteger c1y = new BigInteger(1, bY);
        // C1 is rejected before it is used, so an off-curve point never reaches the scalar
        // multiplication.
        if (!isOnCurve(c1x, c1y)) {
            throw new RuntimeException("C1不在曲线上");
        }
        ECPoint C1 = createPoint(c1x, c1y, false);

        //计算[dB]C1=(x2, y2)
        BigInteger dB = new BigInteger(1, bPriKey);

        // The private key is read as an unsigned big-endian number of any length.
        ECPoint point = C1.multiply(dB);

        //计算t=KDF(x2||y2, klen)
        byte[] x2 = BigIntegers.asUnsignedByteArray(point.getX().toBigInteger());
        byte[] y2 = BigIntegers.asUnsignedByteArray(point.getY().toBigInteger());
        byte[] buf = new byte[64];
        System.arraycopy(x2, 0, buf, 32 - x2.length, x2.length);
        System.arraycopy(y2, 0, buf, 64 - y2.length, y2.length);

        byte[] C2 = bC;

        /**
         * 若t为全0比特串，则报错退出
         */
        byte[] t = KDF(buf, C2.length);
        // Unlike encrypt, a zero keystream cannot be retried here, because the shared point is
        // fixed by the ciphertext.
        if (t.length > 0 && new BigInteger(t).equals(ZERO)) {
            throw new RuntimeException("计算t=KDF(x2||y2, klen)结果为0");
        }

        //计算M=C2 xor t
        byte[] M = XOR(C2, t);

        // The hash input is rebuilt in exactly the layout encrypt used, or the tags could not
        // match.
        byte[] input = new byte[(32 + 32) + M.length];
        System.arraycopy(x2, 0, input, 32 - x2.length, x2.length);
        System.arraycopy(M, 0, input, 32, M.length);
        System.arraycopy(y2, 0, input, input.length - y2.length, y2.length);

        byte[] u = hash(input);
        byte[] C3 = bM;

        // The plaintext is returned only after the recomputed tag equals the received C3; a wrong
        // key or altered ciphertext ends in the exception below.
        if (Arrays.equals(u, C3)) {
            return M;
        }
        throw new RuntimeException("哈希结果不一致");
    }

    /**
     * 判断点(x, y)是否满足曲线方程 y^2 = x^3 + ax + b (mod p)
     */
    private static boolean isOnCurve(BigInteger x, BigInteger y) {
        // Coordinates outside [0, p) are rejected before the equation is evaluated.
        if (x.signum() < 0 || x.compareTo(p) >= 0 || y.signum() < 0 || y.compareTo(p) >= 0) {
            return false;
        }
        BigInteger lhs = y.multiply(y).mod(p);
        // ((x*x + a)*x + b) expands to x^3 + ax + b, computed with one final reduction.
        BigInteger rhs = x.multiply(x).add(a).multiply(x).add(b).mod(p);
        return lhs.equals(rhs);
    }

    /**
     * 用SM3对消息做哈希
     */
    private byte[] hash(byte[] input) {
        // A fresh SM3 per call means no digest state is shared between calls; the result is always
        // 32 bytes.
        SM3 digest = new SM3();
        digest.update(input, 0, input.length);
        byte[] sm3 = new byte[32];
        digest.doFinal(sm3, 0);
        return sm3;
    }

    private byte[] XOR(byte[] x, byte[] y) {
        // The result is as long as x, so y must be at least that long; the KDF output used here is
        // rounded up, so it always is.
        byte[] z = new byte[x.length];
        for (int i = 0; i < z.length; i++) {
            z[i] = (byte) (x[i] ^ y[i]);
        }
        return z;
    }

    /**
     * 密钥派生函数
     *
     * @param Z
     * @param klen
     */
    private byte[] KDF(byte[] Z, int klen) {
        //klen为要获得的密钥数据字节长度
        int blockSize = 32;
        //如果klen不为32的整数倍,还需要一个多余的分组
        int outLen = (klen % blockSize == 0) ? klen : (klen / blockSize + 1) * blockSize;

        // For example, klen 40 gives 40 % 32 = 8, so outLen is 64 (two blocks); klen 0 gives an
        // empty result.
        byte[] out = new byte[outLen];//out为输出数据串

        int ct = 1;
        //ct为计数器
        SM3 sm3 = null;
        byte[] hash = null;
        byte[] buf = null;
        int outOffset = 0;

        for (int i = 0; i < outLen / blockSize; i++) {
            sm3 = new SM3();

            // Each block is SM3(Z || counter), with the counter starting at 1 and encoded by
            // ByteUtil.int2bytes.
            buf = byteArrayCat(Z, int2bytes(ct));

            sm3.update(buf, 0, buf.length);
            hash = new byte[32];
            sm3.doFinal(hash, 0);

            System.arraycopy(hash, 0, out, outOffset, hash.length);

            outOffset += hash.length;
            ct++;
        }
        return out;
    }

    private byte[] byteArrayCat(byte[] x, byte[] y) {
        byte[] out = new byte[x.length + y.length];
        System.arraycopy(x, 0, out, 0, x.length);
        System.arraycopy(y, 0, out, x.length, y.length);
        return out;
    }

    private byte[] int2bytes(int num) {
        return ByteUtil.int2bytes(num);
    }

    /**
     * 签名生成算法
     */
    @Override
    public byte[] sign(byte[] bPriKey, byte[] bHash) {
        // The key and the hash must each be exactly 32 bytes; anything else throws before any
        // computation.
        if (bPriKey == null) {
            throw new RuntimeException("Private key is null");
        } else if (bPriKey.length != 32) {
            throw new RuntimeException("Private Key length: " + 8 * bPriKey.length + "bits");
        }

        if (bHash == null) {
            throw new RuntimeException("Hash is null");
        } else if (bHash.length != 32) {
            throw new RuntimeException("Hash length: " + 8 * bHash.length + "bits");
        }

        BigInteger e = new BigInteger(1, bHash);

        BigInteger r = null;
        BigInteger s = null;

        do {
            BigInteger k = null;

            // r = (e + x1) mod n, where x1 is the x-coordinate of [k]G; k is redrawn whenever r is
            // 0 or r + k equals n.
            do {
                int nBitLength = n.bitLength();
                do {
                    k = new BigInteger(nBitLength, new SecureRandom());
                } while (k.equals(ZERO));

                ECPoint p = G.multiply(k);
                BigInteger x = p.getX().toBigInteger();
                r = e.add(x).mod(n);
            } while (r.equals(ZERO) || r.add(k).equals(n));

            BigInteger d = new BigInteger(1, bPriKey);

            // s = (1 + d)^-1 * (k - r*d) mod n; modInverse throws ArithmeticException if 1 + d
            // shares a factor with n, and mod keeps s nonnegative even when k - r*d is negative.
            BigInteger d1 = ONE.add(d).modInverse(n);
            s = d1.multiply(k.subtract(r.multiply(d))).mod(n);

        } while (s.equals(ZERO));


        // r and s are left-padded to 32 bytes each, giving a fixed 64-byte r||s.
        byte[] bR = BigIntegers.asUnsignedByteArray(r);
        byte[] bS = BigIntegers.asUnsignedByteArray(s);
        byte[] signature = new byte[64];

        System.arraycopy(bR, 0, signature, 32 - bR.length, bR.length);
        System.arraycopy(bS, 0, signature, 64 - bS.length, bS.length);

        return signature;
    }

    /**
     * 签名验证算法
     */
    @Override
    public boolean verify(byte[] bPubKey, byte[] bHash, byte[] bSignature) {
        // The public key must be exactly 64 bytes of X||Y; the signature is not length-checked,
        // and only its first 64 bytes are read, so a shorter one throws during the copy.
        if (bPubKey == null) {
            throw new RuntimeException("Public key is null");
        } else if (bPubKey.length != 64) {
            throw new RuntimeException("Public Key length: " + 8 * bPubKey.length + "bits");
        }

        if (bHash == null) {
            throw new RuntimeException("Hash is null");
        } else if (bHash.length != 32) {
            throw new RuntimeException("Invalid Hash length: " + 8 * bHash.length + "bits");
        }

        BigInteger e = new BigInteger(1, bHash);

        byte[] bR = new byte[32];
        byte[] bS = new byte[32];
        System.arraycopy(bSignature, 0, bR, 0, 32);
        System.arraycopy(bSignature, 32, bS, 0, 32);
        BigInteger r = new BigInteger(1, bR);
        BigInteger s = new BigInteger(1, bS);

        byte[] bX = new byte[32];
        byte[] bY = new byte[32];
        System.arraycopy(bPubKey, 0, bX, 0, 32);
        System.arraycopy(bPubKey, 32, bY, 0, 32);
        BigInteger x = new BigInteger(1, bX);
        BigInteger y = new BigInteger(1, bY);

        // An off-curve key throws, while an out-of-range r or s returns false.
        if (!isOnCurve(x, y)) {
            throw new RuntimeException("Public key is not on curve");
        }

        if (r.compareTo(ONE) < 0 || r.compareTo(n) >= 0) {
            return false;
        }

        if (s.compareTo(ONE) < 0 || s.compareTo(n) >= 0) {
            return false;
        }

        // With t = (r + s) mod n, [s]G + [t]P equals [k]G for a genuine signature, so (e + x) mod
        // n reproduces r.
        BigInteger t = r.add(s).mod(n);
        if (t.equals(ZERO)) {
            return false;
        }

        ECPoint P = createPoint(x, y, false);
        ECPoint T = G.multiply(s).add(P.multiply(t));
        BigInteger R = e.add(T.getX().toBigInteger()).mod(n);
        return R.equals(r);
    }
}
