/*
 * Wraps one shared SM2 engine with argument checks for key generation, signing, verification,
 * encryption and decryption. Each checking method rejects null or wrongly sized inputs with
 * ParameterException before delegating, so the engine only sees 32-byte private keys, 64-byte
 * public keys, 32-byte hashes, 64-byte signatures and ciphertexts of at least 96 bytes. The main
 * method exercises the generate, sign and verify path in a loop.
 */
package algo.crypto;

import algo.sm2.SM2;

/** SM2算法类 */
public class SM2Crypto {
	/**
	 * Static, so every SM2Crypto instance calls this same engine object.
	 */
	private static final SM2 engine = new SM2();
	
	/**
	 * 生成32+64字节的密钥对(prikey+pubkey)
	 */
	public byte[] generateKeyPair() {
		return engine.generateKeyPair();
	}
	
	/**
	 * 签名
	 * @param prikey 32字节的私钥
	 * @param hash 32字节的HASH数据
	 * @return 签名值
	 */
	public byte[] sign(byte[] prikey, byte[] hash) throws ParameterException {
		if (prikey == null)
			throw new ParameterException("私钥参数[null]");
		if (prikey.length != 32)
			throw new ParameterException("私钥长度[ "+prikey.length+" ]");
		if (hash == null)
			throw new ParameterException("哈希参数[null]");
		if (hash.length != 32)
			throw new ParameterException("哈希长度[ "+hash.length+" ]");
		return engine.sign(prikey, hash);
	}
	
	/**
	 * 验证签名
	 * @param pubkey 64字节的公钥数据
	 * @param hash 32字节的HASH数据
	 * @param sig 64字节的签名值
	 */
	public boolean verify(byte[] pubkey, byte[] hash, byte[] sig) throws ParameterException{
		if (pubkey == null)
			throw new ParameterException("公钥参数[null]");
		if (pubkey.length != 64)
			throw new ParameterException("公钥长度[ "+pubkey.length+" ]");
		if (hash == null)
			throw new ParameterException("哈希参数[null]");
		if (hash.length != 32)
			throw new ParameterException("哈希长度[ "+hash.length+" ]");
		if (sig == null)
			throw new ParameterException("签名值参数[null]");
		if (sig.length != 64)
			throw new ParameterException("签名值长度[ "+sig.length+" ]");
		return engine.verify(pubkey, hash, sig);
	}
	
	/**
	 * 加密
	 * @param pubkey 64字节的公钥
	 * @param plain 明文数据
	 * @return 密文值
	 */
	public byte[] encrypt(byte[] pubkey, byte[] plain) throws ParameterException {
		if (pubkey == null)
			throw new ParameterException("公钥参数[null]");
		if (pubkey.length != 64)
			throw new ParameterException("公钥长度[ "+pubkey.length+" ]");
		if (plain == null)
			throw new ParameterException("明文参数[null]");
		return engine.encrypt(pubkey, plain);
	}
	
	/**
	 * 解密
	 * @param prikey 32字节的私钥
	 * @param cipher 长度不小于96字节的密文值
	 * @return 明文数据
	 */
	public byte[] decrypt(byte[] prikey, byte[] cipher) throws ParameterException {
		if (prikey == null)
			throw new ParameterException("私钥参数[null]");
		if (prikey.length != 32)
			throw new ParameterException("私钥长度[ "+prikey.length+" ]");
		if (cipher == null)
			throw new ParameterException("密文参数[null]");
		// Only a lower bound is enforced, so any length from 96 bytes up is passed through to the
		// engine.
		if (cipher.length < 96)
			throw new ParameterException("密文长度[ "+cipher.length+" ]");
		return engine.decrypt(prikey, cipher);
	}
	
	public static void main(String[] args) throws ParameterException {
		boolean rt = true;
		SM2Crypto crypto = new SM2Crypto();
		// Keeps generating fresh key pairs and signing until one verification returns false,
		// printing each result; it does not stop while every check succeeds.
		while(rt) {
			byte[] key = crypto.generateKeyPair();
			byte[] pri = new byte[32];
			// The generated array is split into the private key at offsets 0 to 31 and the 64-byte
			// public key at 32 to 95, which is copied in two 32-byte halves.
			System.arraycopy(key, 0, pri, 0, 32);
			byte[] pub = new byte[64];
			System.arraycopy(key, 32, pub, 0, 32);
			System.arraycopy(key, 64, pub, 32, 32);
			// These 32 ASCII bytes are passed as the hash, which meets the 32-byte length rule in
			// sign and verify.
			byte[] data = "12345678901234567890123456789022".getBytes();
			byte[] signed = crypto.sign(pri, data);
			rt = crypto.verify(pub, data, signed);
			System.out.println(rt);
		}
	}
}
