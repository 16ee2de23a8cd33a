/*
 * Checks SVSCrypto's symmetric operations against one device started for the whole class: raw
 * block encryption by algorithm ID, padded encryption, and session-key encryption of Base64
 * strings and of files. connect builds the instance before any test and release drops it after;
 * the device itself is closed by the base class.
 */
package com.quatetix.customer.jsgx;

import org.bouncycastle.util.encoders.Hex;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Random;

import static org.junit.Assert.*;

public class SymmetricTest extends StandInTestBase {
    /**
     * 17 bytes, one more than a 16-byte block, so raw block calls must reject it and padded calls
     * must yield two blocks, 32 bytes.
     */
    private static final byte[] DATA = "seventeen bytes..".getBytes();
    /**
     * Shared by both tests; set by connect.
     */
    private static SVSCrypto crypto;

    private static String b64(byte[] data) {
        return Base64.getEncoder().encodeToString(data);
    }

    @BeforeClass
    public static void connect() throws Exception {
        // startDevice with no labels, then its one-device ini file, then the factory instance from
        // that file's path.
        crypto = SVSFactory.getInstance(ini(startDevice()));
    }

    @AfterClass
    public static void release() throws Exception {
        SVSFactory.releaseInstance();
    }

    @Test
    public void sm4EcbAndCbcWithTheCallersKey() throws Exception {
        // The same 16 bytes serve as key and plaintext in a known-answer check against a fixed
        // ciphertext under ID 0x401.
        byte[] vector = Hex.decode("0123456789abcdeffedcba9876543210");
        byte[] iv = new byte[16];
        assertArrayEquals(Hex.decode("681edf34d206965e86b3e94f536e4246"), crypto.sdf_Encrypt(vector, 0x401, iv, vector));
        // Two identical zero blocks: under 0x402 the two cipher blocks must differ, showing each
        // block depends on the one before.
        byte[] twoBlocks = new byte[32];
        byte[] cbc = crypto.sdf_Encrypt(vector, 0x402, vector, twoBlocks);
        assertFalse(java.util.Arrays.equals(java.util.Arrays.copyOf(cbc, 16), java.util.Arrays.copyOfRange(cbc, 16, 32)));
        assertArrayEquals(twoBlocks, crypto.sdf_Decrypt(vector, 0x402, vector, cbc));
        // Raw calls accept only whole blocks, and DATA is 17 bytes; an ID other than the two
        // tested here must be refused.
        fails(() -> crypto.sdf_Encrypt(vector, 0x401, iv, DATA));
        fails(() -> crypto.sdf_Encrypt(vector, 0x101, iv, vector));

        // With a null IV both IDs must pad 17 bytes to 32 and decrypt back to the original.
        for (int alg : new int[]{0x401, 0x402}) {
            byte[] cipher = crypto.symmEncrypt(vector, alg, null, DATA);
            assertEquals(32, cipher.length);
            assertArrayEquals(DATA, crypto.symmDecrypt(vector, alg, null, cipher));
        }
    }

    @Test
    public void sessionKeysOnStringsAndFiles() throws Exception {
        // The key is 24 bytes and the IV 8, both passed Base64-encoded like the data and the
        // ciphertext.
        String key = b64(Hex.decode("0123456789abcdeffedcba98765432100011223344556677"));
        String iv = b64(Hex.decode("1122334455667788"));
        for (String mode : new String[]{"ECB_Mode", "CBC_Mode"}) {
            String cipher = crypto.encryptWithSessionKey(key, mode, iv, b64(DATA));
            assertEquals(b64(DATA), crypto.decryptWithSessionKey(key, mode, iv, cipher));
        }
        // A mode name not used above, CFB_Mode, must be refused.
        fails(() -> crypto.encryptWithSessionKey(key, "CFB_Mode", iv, b64(DATA)));

        // Two full file blocks plus 100 bytes, so the file paths must handle a partial last block;
        // seed 3 gives the same content on every run.
        byte[] content = new byte[SVSCrypto.FILE_BLOCK_SIZE * 2 + 100];
        new Random(3).nextBytes(content);
        File plain = folder.newFile();
        Files.write(plain.toPath(), content);
        // The streamed variant and the _SmallFile variant both run on the same plain file, each
        // writing its own cipher and back files; success is reported as the string 200.
        for (boolean small : new boolean[]{false, true}) {
            File cipher = new File(folder.getRoot(), "cipher" + small);
            File back = new File(folder.getRoot(), "back" + small);
            if (small) {
                assertEquals("200", crypto.encryptWithSessionKey_SmallFile(key, "CBC_Mode", iv, plain.getPath(), cipher.getPath()));
                assertEquals("200", crypto.decryptWithSessionKey_SmallFile(key, "CBC_Mode", iv, cipher.getPath(), back.getPath()));
            } else {
                assertEquals("200", crypto.encryptWithSessionKey(key, "CBC_Mode", iv, plain.getPath(), cipher.getPath()));
                assertEquals("200", crypto.decryptWithSessionKey(key, "CBC_Mode", iv, cipher.getPath(), back.getPath()));
            }
            // Both variants must add exactly 4 bytes to the file, whatever the block split.
            assertEquals(content.length + 4, cipher.length());
            assertArrayEquals(content, Files.readAllBytes(back.toPath()));
        }
    }
}
