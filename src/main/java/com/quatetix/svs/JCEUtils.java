/*
 * Registers the SwxaJCE provider when absent and uses it for X.509 key extraction, SM3-with-ID
 * hashing and reading the signer certificate from CMS signed data. sm3ByCert extracts the key with
 * getPubkey and hands it to sm3ByKey, which hashes the key coordinates and a default user ID ahead
 * of the data. Methods taking byte arrays reject null or empty ones with IllegalArgumentException.
 * Provider failures become SVSException, except in getPubkey, which throws the JCE exceptions
 * directly.
 */
package com.quatetix.svs;

import com.quatetix.cms.CMSSignedData;
import com.quatetix.cms.SignerInformation;
import com.quatetix.device2.bean.GlobalData;
import com.quatetix.jce.provider.SwxaProvider;
import com.quatetix.swsvs.util.Bytes;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.NoSuchProviderException;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class JCEUtils {
    private static final String PROVIDER = "SwxaJCE";

	static {
		loadJCE();
	}

	public static void loadJCE(){
		// Repeat calls do nothing once a provider of that name exists; the system property is set
		// only alongside registration.
		if (Security.getProvider(PROVIDER) == null) {
			Security.addProvider(new SwxaProvider(null, null));
			System.setProperty("QUATETIX.SSL", "TRUE");
		}
	}

    public static byte[] getPubkey(byte[] cert) throws CertificateException, NoSuchProviderException {
        if(cert == null || cert.length == 0)
            throw new IllegalArgumentException("cert is null or length of cert length is 0");
        // Malformed certificate bytes raise CertificateException from the provider's X.509
        // factory.
        CertificateFactory cf = CertificateFactory.getInstance("x509", PROVIDER);
        Certificate certificate = cf.generateCertificate(new ByteArrayInputStream(cert));
        return certificate.getPublicKey().getEncoded();
    }

	public static byte[] sm3ByCert(byte[] data, byte[] cert) throws SVSException {
		if(data == null || data.length == 0)
			throw new IllegalArgumentException("data is null or length of data is 0");
		if(cert == null || cert.length == 0)
			throw new IllegalArgumentException("cert is null or cert of pubkey is 0");
		byte[] publicKey = null;
		try {
			publicKey = getPubkey(cert);
		} catch (CertificateException e){
            throw new SVSException(e);
        } catch (NoSuchProviderException e) {
            throw new SVSException(e);
        }
		return sm3ByKey(data, publicKey);
	}

	public static byte[] sm3ByKey(byte[] data, byte[] pubkey) throws SVSException {
		if(data == null || data.length == 0)
			throw new IllegalArgumentException("data is null or length of data is 0");
        if(pubkey == null || pubkey.length == 0)
            throw new IllegalArgumentException("pubkey is null or length of pubkey is 0");
        // The converted key must hold one leading byte followed by 32-byte x and y values, since
        // bytes 1 to 32 and 33 to 64 are read below.
        pubkey = CryptoImpl.d2i_sm2Pubkey(pubkey);
		// getBytes() uses the platform default charset.
		byte[] userID = GlobalData.DEFAULT_SM3_USER_ID.getBytes();
        MessageDigest messageDigest ;
		try {
            messageDigest = MessageDigest.getInstance("SM3WithId", PROVIDER);
        } catch (Exception e) {
		    throw new SVSException(e);
        }

		byte[] xBuf = Bytes.subbytes(pubkey, 1, 32);
		byte[] yBuf = Bytes.subbytes(pubkey, 33, 32);

		// The digest absorbs x, y and the user ID before the data; a 16-byte user ID, for example,
		// gives an 80-byte prefix.
		byte[] initData = new byte[32+32+userID.length];
		int offset = 0;

		System.arraycopy(xBuf, 0, initData, offset, xBuf.length);
		offset += xBuf.length;
		System.arraycopy(yBuf, 0, initData, offset, yBuf.length);
		offset += yBuf.length;
		System.arraycopy(userID, 0, initData, offset, userID.length);

		messageDigest.update(initData);
		messageDigest.update(data);
		return messageDigest.digest();
	}

	public static byte[] getCertFromSignedData(byte[] derSignedData) throws SVSException {
		if(derSignedData == null || derSignedData.length == 0)
			throw new IllegalArgumentException("derSignedData is null or length of derSignedData is 0");
		byte[] cert = null;
		X509Certificate x509Certificate;
		try {
			CMSSignedData s = new CMSSignedData(derSignedData);
			// Takes the first signer and the first certificate matching its identifier; when
			// either is missing, next() throws and, like every failure here, surfaces as
			// SVSException.
			SignerInformation signer = (SignerInformation) s.getSignerInfos().getSigners().iterator().next();

			x509Certificate = (X509Certificate) s.getCertificatesAndCRLs("Collection", PROVIDER).getCertificates(signer.getSID()).iterator().next();
			cert = x509Certificate.getEncoded();
		}catch (Exception e){
			throw new SVSException(e);
		}
		return cert;
	}

}
