/*
 * Demo that gets the crypto instance from SVSFactory and prints 16 random bytes in hex. It then
 * fetches the certificate for label "test" with key type 19 and prints its subject, issuer and hex
 * serial. The instance is released in finally, even when a call fails.
 */
package example;

import com.quatetix.customer.jsgx.SVSCrypto;
import com.quatetix.customer.jsgx.SVSFactory;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.util.encoders.Hex;

/**
 * README的示例: 用随附的swsds.ini连接签名验证服务器, 取随机数和密钥"test"的SM2签名证书
 */
public class Example {
    public static void main(String[] args) throws Exception {
        SVSCrypto crypto = SVSFactory.getInstance();
        try {
            System.out.println("random: " + Hex.toHexString(crypto.saf_GenRandom(16)));
            Certificate cert = Certificate.getInstance(crypto.getCert(19, "test"));
            System.out.println("SM2 sign certificate of \"test\": subject " + cert.getSubject()
                    + ", issuer " + cert.getIssuer() + ", serial " + cert.getSerialNumber().getValue().toString(16));
        } finally {
            SVSFactory.releaseInstance();
        }
    }
}
