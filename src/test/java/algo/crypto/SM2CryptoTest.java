/*
 * Exercises SM2Crypto with a sign, verify, encrypt and decrypt round trip on one generated key
 * pair, and checks that wrong-length inputs are rejected with ParameterException.
 */
package algo.crypto;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.*;

public class SM2CryptoTest {
	private final SM2Crypto crypto = new SM2Crypto();

	@Test
	public void signsVerifiesEncryptsAndDecrypts() throws Exception {
		byte[] key = crypto.generateKeyPair();
		// The generated key is split into bytes 0-31 as the private key and bytes 32-95 as the
		// public key.
		byte[] pri = Arrays.copyOfRange(key, 0, 32);
		byte[] pub = Arrays.copyOfRange(key, 32, 96);
		byte[] hash = "12345678901234567890123456789022".getBytes();
		byte[] sig = crypto.sign(pri, hash);
		assertTrue(crypto.verify(pub, hash, sig));
		hash[0] ^= 1;
		assertFalse(crypto.verify(pub, hash, sig));

		byte[] plain = "SM2 encryption".getBytes();
		byte[] cipher = crypto.encrypt(pub, plain);
		// The ciphertext must be exactly 96 bytes longer than the plaintext; for this 14-byte
		// message, 14 + 96 = 110.
		assertEquals(96 + plain.length, cipher.length);
		assertArrayEquals(plain, crypto.decrypt(pri, cipher));
	}

	@Test
	public void wrongLengthsAreRejected() {
		byte[] key = crypto.generateKeyPair();
		try {
			crypto.sign(new byte[31], new byte[32]);
			fail();
		} catch (ParameterException expected) {
		}
		try {
			crypto.verify(Arrays.copyOfRange(key, 32, 96), new byte[20], new byte[64]);
			fail();
		} catch (ParameterException expected) {
		}
	}
}
