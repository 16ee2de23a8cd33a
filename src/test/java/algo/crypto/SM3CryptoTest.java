/*
 * Checks SM3Crypto against a fixed digest of "abc". It also checks that separate instances hashing
 * in two threads match a single-threaded result. Finally, it confirms that hashing with a public
 * key and user ID gives the value BouncyCastle's SM3withSM2 verifier accepts for a signature over
 * the raw message.
 */
package algo.crypto;

import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.jce.spec.ECParameterSpec;
import org.bouncycastle.jce.spec.ECPublicKeySpec;
import org.bouncycastle.util.encoders.Hex;
import org.junit.Test;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import static org.junit.Assert.*;

public class SM3CryptoTest {
	private final SM3Crypto sm3 = new SM3Crypto();

	@Test
	public void hashesTheStandardVector() throws Exception {
		assertEquals("66c7f0f462eeedd9d1f2d46bdc10e4e24167c4875cf2f7a2297da02b8f4ba8e0",
				Hex.toHexString(sm3.doSm3("abc".getBytes())));
	}

	@Test
	public void objectsInTwoThreadsHashApart() throws Exception {
		final byte[] data = new byte[4096];
		final byte[] expected = sm3.doSm3(data);
		// Each task builds its own SM3Crypto, so the test covers separate objects running
		// concurrently, not one object shared across threads.
		Callable<Boolean> job = () -> {
			SM3Crypto own = new SM3Crypto();
			for (int i = 0; i < 500; i++) {
				if (!Arrays.equals(expected, own.doSm3(data))) {
					return false;
				}
			}
			return true;
		};
		ExecutorService threads = Executors.newFixedThreadPool(2);
		try {
			// invokeAll waits for both tasks, and get rethrows any exception a task raised, which
			// fails the test.
			for (Future<Boolean> result : threads.invokeAll(Arrays.asList(job, job))) {
				assertTrue(result.get());
			}
		} finally {
			threads.shutdown();
		}
	}

	@Test
	public void hashWithIdAgreesWithSM3withSM2() throws Exception {
		SM2Crypto sm2 = new SM2Crypto();
		byte[] key = sm2.generateKeyPair();
		byte[] pub = Arrays.copyOfRange(key, 32, 96);
		byte[] data = "message to sign".getBytes();
		byte[] hash = sm3.doSm3WithID(pub, "1234567812345678".getBytes(), data);
		byte[] sig = sm2.sign(Arrays.copyOfRange(key, 0, 32), hash);

		X9ECParameters x9 = GMNamedCurves.getByName("sm2p256v1");
		// The public key is rebuilt as a BouncyCastle EC point from the 32-byte x half and 32-byte
		// y half of pub.
		ECParameterSpec spec = new ECParameterSpec(x9.getCurve(), x9.getG(), x9.getN());
		PublicKey publicKey = KeyFactory.getInstance("EC", new BouncyCastleProvider()).generatePublic(new ECPublicKeySpec(
				x9.getCurve().createPoint(new BigInteger(1, Arrays.copyOf(pub, 32)), new BigInteger(1, Arrays.copyOfRange(pub, 32, 64))), spec));
		Signature verifier = Signature.getInstance("SM3withSM2", new BouncyCastleProvider());
		verifier.initVerify(publicKey);
		// The verifier hashes the raw message itself with BouncyCastle's default user ID, the same
		// 16 bytes that were passed to doSm3WithID.
		verifier.update(data);
		// SM3withSM2 expects a DER SEQUENCE of r and s, so the raw 64-byte signature is split into
		// two unsigned 32-byte integers.
		byte[] der = new DERSequence(new ASN1Integer[]{new ASN1Integer(new BigInteger(1, Arrays.copyOf(sig, 32))),
				new ASN1Integer(new BigInteger(1, Arrays.copyOfRange(sig, 32, 64)))}).getEncoded();
		assertTrue(verifier.verify(der));
	}
}
