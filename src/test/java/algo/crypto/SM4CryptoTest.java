/*
 * Checks SM4Crypto three ways: a known-answer vector in ECB mode, a two-block CBC round trip, and
 * the rejection of an unknown mode number and of ciphertext that is not a whole number of blocks.
 */
package algo.crypto;

import org.bouncycastle.util.encoders.Hex;
import org.junit.Test;

import static org.junit.Assert.*;

public class SM4CryptoTest {
	private final SM4Crypto crypto = new SM4Crypto();
	private final byte[] key = Hex.decode("0123456789abcdeffedcba9876543210");

	@Test
	public void ecbGivesTheStandardVector() throws Exception {
		// The key bytes also serve as the plaintext, one 16-byte block, so the expected output is
		// one block of hex.
		assertEquals("681edf34d206965e86b3e94f536e4246", Hex.toHexString(crypto.encrypt(SM4Crypto.ECB, key, null, key)));
	}

	@Test
	public void cbcRoundTrips() throws Exception {
		byte[] iv = Hex.decode("000102030405060708090a0b0c0d0e0f");
		// Exactly 32 ASCII bytes, so two whole blocks and no partial one.
		byte[] plain = "thirty-two bytes of plain text!!".getBytes();
		byte[] cipher = crypto.encrypt(SM4Crypto.CBC, key, iv, plain);
		assertFalse(Hex.toHexString(cipher, 0, 16).equals(Hex.toHexString(cipher, 16, 16)));
		assertArrayEquals(plain, crypto.decrypt(SM4Crypto.CBC, key, iv, cipher));
	}

	@Test
	public void badModeAndLengthAreRejected() {
		try {
			crypto.encrypt(3, key, null, key);
			fail();
		} catch (ParameterException expected) {
		}
		try {
			// Fifteen bytes is one short of a block, which decryption must refuse.
			crypto.decrypt(SM4Crypto.ECB, key, null, new byte[15]);
			fail();
		} catch (ParameterException expected) {
		}
	}
}
