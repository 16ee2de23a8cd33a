/*
 * Checks random byte generation through SVSCrypto and SOFSVS against one StandIn device started
 * for the class. Raw results must have the requested length and two draws must differ. The Base64
 * forms must decode to the requested count, and a length of zero is refused with an SVSException.
 */
package com.quatetix.customer.jsgx;

import com.quatetix.svs.SVSException;
import com.quatetix.web.sof.SOFSVS;
import org.bouncycastle.util.encoders.Base64;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.*;

public class RandomTest extends StandInTestBase {
    private static SVSCrypto crypto;
    private static String iniPath;

    @BeforeClass
    public static void connect() throws Exception {
        iniPath = ini(startDevice(), "[Application]", "appName=test", "signAlg=20101", "encAlg=20201");
        crypto = SVSFactory.getInstance(iniPath);
    }

    @Test
    public void generatesRandomBytes() throws Exception {
        byte[] first = crypto.saf_GenRandom(64);
        assertEquals(64, first.length);
        assertFalse(Arrays.equals(first, crypto.saf_GenRandom(64)));
        // getRandom returns Base64 text, so the length is checked after decoding, here for a small
        // and a much larger request.
        assertEquals(300, Base64.decode(crypto.getRandom(300)).length);
        assertEquals(10000, Base64.decode(crypto.getRandom(10000)).length);
        assertEquals(48, Base64.decode(new SOFSVS(iniPath).SOF_genRandom(48)).length);
    }

    @Test(expected = SVSException.class)
    public void nonPositiveLengthIsRefused() throws Exception {
        crypto.saf_GenRandom(0);
    }
}
