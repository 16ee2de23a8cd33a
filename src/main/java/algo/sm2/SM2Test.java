/*
 * Checks one fixed SM2 signature: it joins two 32-byte coordinates into a 64-byte public key,
 * hashes a fixed 10-byte message with SM3, and verifies the 64-byte r||s against that hash. It
 * prints the result and the hash in hex.
 */
package algo.sm2;

import algo.sm2.util.encoders.Hex;
import algo.sm3.SM3;

public class SM2Test {

    public static void main(String[] args) {
        byte[] x={-49, -7, -67, 126, -108, 104, 77, -18, 27, -72, -1, 89, 60, 62, -126, 7, -64, 113, 86, 3, 60, -3, -11, 124, 103, -24, -99, 31, 81, -98, -92, -93};
        byte[] y={-23, 22, -97, -82, 9, 18, 11, -108, -86, 33, 36, 38, -70, 20, -21, 15, 92, 71, 81, -72, -93, 64, -88, 49, 66, -85, 88, 36, 14, 121, -79, 81};
        byte[] plain=new byte[]{4, 1, 0, 0, 0, 0, 0, 0, 0, 0};
        byte[] sign = new byte[]{14, -24, -50, 31, 63, 124, -21, -50, 22, -23, 18, -107, 44, -125, 47, -20, -96, 30, -62, 52, -39, -24, -95, -36, -120, 65, 0, -78, 84, -58, 3, -26, 109, 112, -90, -89, 10, 14, 8, -80, 71, 13, -69, -112, -94, 126, 25, -128, -83, 51, -8, 71, -43, -75, 60, -121, -29, 119, 16, -77, -123, 69, -12, 45};

        SM2 sm2=new SM2();
        // X fills bytes 0..31 and Y fills 32..63, the raw layout that verify expects.
        byte[] pPubKey=new byte[64];
        System.arraycopy(x,0,pPubKey,0,x.length);
        System.arraycopy(y,0,pPubKey,x.length,y.length);
        SM3 sm3=new SM3();
        sm3.update(plain,0,plain.length);
        byte[] hash=new byte[32];
        sm3.doFinal(hash,0);
        // The SM3 digest is always 32 bytes, which matches verify's required hash length.
        boolean rt =sm2.verify(pPubKey,hash,sign);
        System.out.println(rt);
        System.out.println(Hex.encode(hash));
    }
}
