/*
 * Wraps a shared SVSCrypto engine with Base64-oriented digest, signing, envelope and verification
 * calls. These calls report SVSException failures through per-instance error fields instead of
 * throwing. An init overload must succeed first, because it loads the static Config and creates
 * the static crypto engine that every instance uses. Each operation clears longErrCode and
 * strErrMsg, then on failure copies the exception's code and message into them. Verify and decrypt
 * calls store the recovered plaintext and certificates in fields that getData, getCertInfo and
 * getRetEnccert read, so those getters reflect the latest call on that instance.
 */
package com.quatetix.svs;

import com.quatetix.customer.jsgx.SVSCrypto;
import com.quatetix.customer.jsgx.SVSFactory;
import com.quatetix.device2.bean.GlobalData;
import com.quatetix.device2.bean.SwError;
import com.quatetix.svs.bean.GenericCertificate;
import com.quatetix.svs.bean.P7VerifyData;
import com.quatetix.swsvs.util.ByteUtil;
import com.quatetix.swsvs.util.ConvertUtil;
import com.quatetix.swsvs.util.encoders.Base64;

import java.io.ByteArrayInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1InputStream;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.ASN1TaggedObject;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.DERTaggedObject;

public class DSign {
	/**
	 * Static, so all instances and both init overloads share one Config.
	 */
	private static Config config=null;
	/**
	 * Once true, later init calls return true without reloading anything, even for a different
	 * path.
	 */
	private static boolean IS_INITED = false;
	private long longErrCode = 0;
	private String strErrMsg = null;
	private GenericCertificate retcert = null;
	private GenericCertificate retEnccert=null;
	static SVSCrypto crypto= null;
	/**
	 * Zero from getDigestAlg means an unknown name, and every caller then substitutes SGD_SHA1.
	 */
	private int digestAlgID = 0;
	/**
	 * While zero, encryptEnvelop uses SGD_AES_ECB and createSignedEnvelop uses SGD_3DES_CBC.
	 */
	private int symmAlg =	 0;
	private String appID 		= null;
	/**
	 * Set to null at the start of each verify or decrypt call, so it stays null after a failure.
	 */
	private String plainData    ="";
	private String rndigestAlgID="";
	
	public GenericCertificate getRetEnccert() {
		return retEnccert;
	}

	public DSign(){
		config = Config.getInstance();
	}
	public DSign(String Configfile){
		config = Config.getInstance();
	}

	/**
	 * Returns false and leaves IS_INITED unset when loading or engine creation throws
	 * SVSException, so a later call can retry.
	 */
	public static boolean init(String filePath)
	{
		if (!IS_INITED)
		{
			try {
				if(config==null){
					config = Config.getInstance();
				}
				config.loadConfig(filePath,false);
				crypto = SVSFactory.getInstance();
			} catch (SVSException e) {
				System.out.println(e.getMessage());
				return false;
			}
			IS_INITED = true;
		}
		return IS_INITED;
	}

	 public static boolean init(String filePath, String svsConfigPath)
		{
			if (!IS_INITED)
			{
				try {
					if(config==null){
						config = Config.getInstance();
					}
					config.loadConfig(filePath,false);
					crypto = SVSFactory.getInstance(svsConfigPath);
				} catch (SVSException e) {
					System.out.println(e.getMessage());
					return false;
				}
				IS_INITED = true;
			}
			return IS_INITED;
		}
	 
	public long getErrorCode()
	{
		return longErrCode;
	}

	/**
	 * Matching ignores case: "SHA-1" or "SHA1RSA" give SGD_SHA1, "MD5" or "MD5RSA" give SGD_MD5,
	 * and anything else, such as "SHA256", gives 0. A null name throws NullPointerException, which
	 * callers do not catch.
	 */
	private int getDigestAlg(String digestAlg) {
		if (digestAlg.equalsIgnoreCase("SHA-1") || digestAlg.equalsIgnoreCase("SHA1RSA")) {
			return GlobalData.SGD_SHA1;
		} else if (digestAlg.equalsIgnoreCase("MD5") || digestAlg.equalsIgnoreCase("MD5RSA")) { 
			return GlobalData.SGD_MD5;
		} else {
			return 0;
		}
	}

	public String getErrorMessage()
	{
		return strErrMsg;
	}
	
	public long setAlgorithm(String strSignType, String strEncType)
	{
		return 0;
	}
	
	public String getData()
	{
		return this.plainData;
	}
	
	public Date getTsaTime()
	{
		return null;
	}
	
	public String getRndigestAlgID()
	{
		return this.rndigestAlgID;
	}
	
	/**
	 * Hashes the charset-encoded text and returns it as Base64, or null on SVSException; "md5rsa"
	 * selects MD5 and an unknown name falls back to SHA-1.
	 */
	public String digest(String plainText,String digestALG)
	{
	      String lreturnValue=null;
	      longErrCode  = 0;
	      strErrMsg    = null;
	      try {
	    	  digestAlgID = getDigestAlg(digestALG);
	    	  if (digestAlgID==0){
	    		  digestAlgID = GlobalData.SGD_SHA1;
	    	  }
	    	  byte[] hash = crypto.hashData_jit(ByteUtil.getBytesByCharset(plainText), digestAlgID);
	    	  lreturnValue = ByteUtil.getStringByCharset(Base64.encode(hash));
	      } catch (SVSException e) {
	    	  longErrCode = e.getErrno();
	    	  strErrMsg = e.getMessage();
	      }
	      return lreturnValue;
	}
	
	/**
	 * Signs with RSA and the configured digest under the identity that checkApplyIDorDN resolves,
	 * returning Base64, or an empty string on failure.
	 */
	public String simpleSign(String applyID,byte[] plainData)
	{
		   longErrCode  = 0;
		   strErrMsg    = null;
		   String strRtnValue="";
		   byte[] signedData = null;
		   try {
			   // Must precede the signing call, which reads the appID this sets; it throws when
			   // both applyID and the configured ID are empty.
			   checkApplyIDorDN(applyID);
			   digestAlgID = getDigestAlg(config.getDigestAlg());
			   if (digestAlgID==0){
				   digestAlgID = GlobalData.SGD_SHA1;
			   }
			   signedData = crypto.p1SignData(appID, digestAlgID, GlobalData.SGD_RSA, null, plainData);
			   strRtnValue = ByteUtil.getStringByCharset(Base64.encode(signedData));
		   } catch (SVSException e) {
			   longErrCode = e.getErrno();
			   strErrMsg = e.getMessage();
		   }
		   return strRtnValue;
	}



    /**
     * Overwrites fileName in the working directory; IO errors are only printed, and finally closes
     * the stream even after a failed write.
     */
    private static void writeToFile(String fileName, byte[]data){
        FileOutputStream out= null;
        try {
            out = new FileOutputStream(fileName);
            out.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if(out != null){
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

	/**
	 * Gets a detached signature from crypto, then parses and re-encodes it so its first signer
	 * carries an extra [1]-tagged object, returned as Base64. Returns an empty string when crypto
	 * yields nothing or an IOException reaches the outer catch, and null when the root cannot be
	 * read or no signer is found. Intermediate encodings are written to files along the way.
	 */
	public String detachSign(String applayID,byte[] plainData)
	{
		   longErrCode  = 0;
		   strErrMsg    = null;
		   String strRtnValue="";
		   byte[] SignedData = null;
		   try {
			   digestAlgID = getDigestAlg(config.getDigestAlg());
			   if (digestAlgID==0){
				   digestAlgID = GlobalData.SGD_SHA1;
			   }
			   SignedData = crypto.detachedSign_jit(plainData,applayID,digestAlgID);
			   if(SignedData != null && SignedData.length > 0) {
			   // 1 : build the extra tagged content
               
               ASN1EncodableVector all = new ASN1EncodableVector();
               // Builds SEQUENCE { fixed OID, SET { OCTET STRING of the fixed digit string's bytes
               // } }, which becomes tagcontent and is later given to the signer.
               all.add(new ASN1ObjectIdentifier("1.3.6.1.4.1.32610.1.19.1"));
               
               ASN1EncodableVector setVector = new ASN1EncodableVector();
               setVector.add(new DEROctetString(ByteUtil.getBytesByCharset("12345678901234567890")));
               DERSet set = new DERSet(setVector);
               
               all.add(set);
               
               DERSequence contentinfo = new DERSequence(all);
               
               ASN1EncodableVector  tagVector = new  ASN1EncodableVector();
               tagVector.add(contentinfo);
               // A DERTaggedObject built from just a tag number is explicit, so [1] wraps the
               // whole SEQUENCE instead of replacing its tag.
               DERTaggedObject tagcontent = new DERTaggedObject(1, contentinfo);
                
               ASN1EncodableVector as =new ASN1EncodableVector();
               as.add(tagcontent);
               
               DERSequence allll = new DERSequence(as);
               
        	       try {
            		    DSign.writeToFile("allll", allll.getEncoded());
				} catch (IOException e1) {
					e1.printStackTrace();
				}
               
               
               
               //2 read the signed data
            System.out.println("the length of SignedData :" + SignedData.length);
    		ByteArrayInputStream bIn=new ByteArrayInputStream(SignedData);
    		System.out.println("the Length of bIn :" + bIn.available());
    		ASN1InputStream aIn= new ASN1InputStream(bIn);
    		try {
				System.out.println("the length of aIn :" +aIn.available());
			} catch (IOException e1) {
				e1.printStackTrace();
			}
    		ASN1Sequence seq = null;
    		try {
				// Expects a ContentInfo SEQUENCE { content type OID, [0] SignedData }; an
				// IOException leaves seq null, while a non-sequence root throws ClassCastException
				// out of the method.
				seq = (ASN1Sequence)aIn.readObject();
			} catch (IOException e) {
				e.printStackTrace();
			}
    		
    		if(seq==null)
    			return null;
    		
    		ASN1Encodable obg0 = seq.getObjectAt(0);
    		ASN1Encodable obg1 = seq.getObjectAt(1);
    			
    		// Unwraps the [0] tag to reach the SignedData SEQUENCE; obg0 is reused unchanged as
    		// the new root's content type.
    		ASN1Encodable Obg10 = ((ASN1TaggedObject) obg1).getObject();      
    				
    		if(Obg10 == null){
    			return null;
    		}
    		
    	       try {
    		    DSign.writeToFile("Obg10", Obg10.toASN1Primitive().getEncoded());
			    } catch (IOException e) {
				e.printStackTrace();
			}
    		
    		//3, get signerInfo info 
    		ASN1Encodable Obg104 = ((ASN1Sequence)Obg10).getObjectAt(4);
    		
    		
    		// In the PKCS#7 SignedData order (version, digestAlgorithms, contentInfo, optional [0]
    		// certificates, optional [1] crls, signerInfos), index 4 is signerInfos only when
    		// certificates are present and crls are absent; otherwise this cast fails.
    		ASN1Set asn104 = (ASN1Set)Obg104;
           
    		// Only the first SignerInfo is kept; other signers are dropped.
    		ASN1Encodable Obg1040 = asn104.getObjectAt(0);
    		
    		if(Obg1040 != null){
    			
     		       try {
    		    	    DSign.writeToFile("Obg1040", Obg1040.toASN1Primitive().getEncoded());
    		    } catch (IOException e) {
    			e.printStackTrace();
    		}

    			ASN1Sequence seq1040 = (ASN1Sequence)Obg1040;
    			
    			ASN1EncodableVector  new1040 = new  ASN1EncodableVector();
    			// Copies elements 0 to 4, which for a SignerInfo without signed attributes are
    			// version, signer identifier, digest algorithm, signature algorithm and signature.
    			// Anything from index 5 on is dropped, and tagcontent takes the trailing
    			// unsigned-attributes position.
    			new1040.add(seq1040.getObjectAt(0));
    			new1040.add(seq1040.getObjectAt(1));
    			new1040.add(seq1040.getObjectAt(2));
    			new1040.add(seq1040.getObjectAt(3));
    			new1040.add(seq1040.getObjectAt(4));
    			// add the tagged content
    			new1040.add(tagcontent);
    			
    			
    			ASN1Sequence new1040seq = new DERSequence(new1040);
    			
    		       try {
    		    	    DSign.writeToFile("new1040seq", new1040seq.getEncoded());
    		    } catch (IOException e) {
    			e.printStackTrace();
    		}
    			
    			
    			//construct new set
    			ASN1EncodableVector new104 = new ASN1EncodableVector();
    			new104.add(new1040seq);
    			ASN1Set new104set = new DERSet(new104);
    			
    		       try {
    		    	    DSign.writeToFile("new104set", new104set.getEncoded());
    		    } catch (IOException e) {
    			e.printStackTrace();
    		}

    			
    			//now construct new tagged object
    			ASN1Sequence seq10 = (ASN1Sequence)Obg10;
    			ASN1EncodableVector new10 = new  ASN1EncodableVector();
    			// Keeps the first four SignedData fields and puts the one-member set at index 4,
    			// dropping any later element.
    			new10.add(seq10.getObjectAt(0));
    			new10.add(seq10.getObjectAt(1));
    			new10.add(seq10.getObjectAt(2));
    			new10.add(seq10.getObjectAt(3));
    			new10.add(new104set);
    			
    			ASN1Sequence new10seq = new DERSequence(new10);
    			
    		       try {
    		    	    DSign.writeToFile("new10seq", new10seq.getEncoded());
    		    } catch (IOException e) {
    			e.printStackTrace();
    		}

    			
    			 DERTaggedObject new1tag = new DERTaggedObject(0, new10seq);
    			
    			 
    			//construct root 
    			 ASN1EncodableVector newRoot = new ASN1EncodableVector();
    			 newRoot.add(obg0);
    			 newRoot.add(new1tag);
    			 
    			 ASN1Sequence  newRootseq = new DERSequence(newRoot);
    			 
   	       try {
   		    	    DSign.writeToFile("newRootseq", newRootseq.getEncoded());
	    } catch (IOException e) {
		e.printStackTrace();
	}
    			 
                strRtnValue = ByteUtil.getStringByCharset(Base64.encode(newRootseq.getEncoded()));
    			return strRtnValue;
    		}
    		else{
    			return null;
    		}
			   }

		   } catch (SVSException e) {
		       longErrCode = e.getErrno();
		       strErrMsg = e.getMessage();
		   } catch (IOException e) {
			e.printStackTrace();
		   }
		   
		   return strRtnValue;
	}

	/**
	 * Reads the certificate stored by the latest verifyAttachedSign or verifySignedEnvelop: 0
	 * subject, 1 issuer, 2 serial number, 5 validity start, 6 validity end. Only type "VS", in any
	 * case, is served; other types, no stored certificate, a non-blank OID or an unlisted info
	 * type give an empty string.
	 */
	public String getCertInfo(String strCertType,int intInfoType,String strOID)
	{
		if(strCertType.equalsIgnoreCase("VS"))
		{
			if(retcert==null)return "";
			if(strOID!=null&&strOID.trim().length()!=0)return "";
			switch(intInfoType)
			{
				case 0:return retcert.getSubject();
				case 1:return retcert.getIssuer_subject();
				case 2:return retcert.getSer_number();
				case 3:return "1";
				case 4:return "test@test.cn";				
				case 5:return retcert.getStart_time();				
				case 6:return retcert.getEnd_time();				
				default: return "";				
			}			
		}
		return "";
	}
	/**
	 * Uses the same digest selection as detachSign, but returns crypto's output unchanged as
	 * Base64, and null rather than an empty string when nothing is produced or an SVSException
	 * occurs.
	 */
	public String attachSign(String applayID,byte[] plainData)
	{
		   longErrCode  = 0;
		   strErrMsg    = null;
		   String strRtnValue=null;
		   byte[] SignedData = null;
		   try {
			   digestAlgID = getDigestAlg(config.getDigestAlg());
			   if (digestAlgID==0){
				   digestAlgID = GlobalData.SGD_SHA1;
			   }
			   SignedData = crypto.attachedSign_jit(plainData,applayID,digestAlgID);
			   if(SignedData != null && SignedData.length > 0) {
				   strRtnValue = ByteUtil.getStringByCharset(Base64.encode(SignedData));
			   }
		   } catch (SVSException e) {
			   longErrCode =e.getErrno();
			   strErrMsg=e.getMessage();
		   }
		   return strRtnValue;
	}
	
	/**
	 * Base64-decodes and verifies the data, then stores the signer certificate and plaintext for
	 * getCertInfo and getData. Returns 0 on success, otherwise the code also saved in longErrCode:
	 * the SVSException's code, or SDR_UNKNOWERR for any other exception.
	 */
	public long verifyAttachedSign(byte[] signedData)
	{
		   longErrCode  = 0;
		   strErrMsg     = null;
		   long lRtnValue = 0;
		   try
		   {   
			   retcert = null;
			   plainData = null;
			   byte[] derSignedData = Base64.decode(signedData);
			   P7VerifyData verify = crypto.attachedVerify_jit(derSignedData);
			   retcert = verify.getSignCertInfo();
			   plainData = ByteUtil.getStringByCharset(verify.getPlaintext());
			
		   } catch (SVSException e) {
			   longErrCode  =e.getErrno();
			   strErrMsg     =e.getMessage();
			   lRtnValue = longErrCode;
		   } catch (Exception e) {
			   longErrCode  = SwError.SDR_UNKNOWERR;
			   strErrMsg = e.getMessage();
			   lRtnValue = longErrCode;
		   }

		   return lRtnValue;
	}
	
	/**
	 * Envelopes bOrgData for the certificate alias and returns Base64, or null when nothing is
	 * produced or an SVSException occurs.
	 */
	public String encryptEnvelop(String strCertAlias, byte[] bOrgData)
	{
		   longErrCode	 = 0;
		   strErrMsg 	 = null;
		   String b64envelopData = null;
		   String serverResponseXml = null;
		   try {
			  int symmAlg = this.symmAlg;
			  if(symmAlg == 0){
				  symmAlg = GlobalData.SGD_AES_ECB;
			  }
			  byte[] envelopData = crypto.encryptEnvelop(bOrgData, strCertAlias,symmAlg);
			  if(envelopData != null && envelopData.length > 0) {
				  b64envelopData = ByteUtil.getStringByCharset(Base64.encode(envelopData));
			  }
		   } catch (SVSException e) {
			   longErrCode =e.getErrno();
			   strErrMsg=e.getMessage();
		   }
		   return b64envelopData;

	}
	
	/**
	 * Returns 0 or the saved error code as verifyAttachedSign does, storing the encryption
	 * certificate and plaintext; retcert is left untouched, so getCertInfo still reflects an
	 * earlier verification.
	 */
	public long decryptEnvelop(byte[] bEnvelop)
	{
		   longErrCode  = 0;
		   strErrMsg     = null;
		   long lRtnValue = 0;
		   try
		   {   
			   retEnccert = null;
			   plainData  = null;
			   byte[] derEnvelop = Base64.decode(bEnvelop);
			   P7VerifyData decrypt = crypto.decryptEnvelop(derEnvelop);
			   retEnccert = decrypt.getEncCertInfo();
			   plainData = ConvertUtil.ByteToString(decrypt.getPlaintext());
			
		   } catch (SVSException e) {
			   longErrCode  =e.getErrno();
			   strErrMsg     =e.getMessage();
			   lRtnValue = longErrCode;
		   } catch (Exception e) {
			   longErrCode  = SwError.SDR_UNKNOWERR;
			   strErrMsg = e.getMessage();
			   lRtnValue = longErrCode;
		   }

		   return lRtnValue;
	}
	
	/**
	 * Handles exactly one list element, which must be a byte[]. Any other list size returns null
	 * before the error fields are reset, so they keep the previous call's values.
	 */
	public String createSignedEnvelop(String strSignCertAlias, String strEncCertAlias, ArrayList alOrgData)
	{
		   if(alOrgData.size() != 1)
			   return null;
		   longErrCode	 = 0;
		   strErrMsg 	 = null;
		   String b64envelopData = null;		   
		   digestAlgID = getDigestAlg(config.getDigestAlg());
		   try {
			   int symmAlg = this.symmAlg;
			   if(symmAlg == 0){
				   symmAlg = GlobalData.SGD_3DES_CBC;
			   }
			   if(digestAlgID == 0){
				   digestAlgID = GlobalData.SGD_SHA1;
			   }
			   byte[] envelopData=crypto.encodeSignedEnvelop((byte[])alOrgData.get(0), strSignCertAlias, strEncCertAlias, digestAlgID, symmAlg);
			   if(envelopData != null && envelopData.length > 0){
			   b64envelopData = ByteUtil.getStringByCharset(Base64.encode(envelopData));

			   }
		   } catch (SVSException e) {
			   longErrCode =e.getErrno();
			   strErrMsg=e.getMessage();
		   }

		   return b64envelopData;

	}
	
	/**
	 * Decrypts and verifies a Base64 signed envelope, storing both certificates and the plaintext;
	 * returns 0 or the saved error code like the other verify calls.
	 */
	public long verifySignedEnvelop(byte[] bEnvelop)
	{
		   longErrCode  = 0;
		   strErrMsg    = null;
		   long lRtnValue = 0;
		   try
		   {   
			   // retEnccert is not cleared here, so after a failure getRetEnccert still returns
			   // the value from an earlier call.
			   retcert 		= null;
			   plainData 	= null;
			   byte[] derEnvelop = Base64.decode(bEnvelop);
			   P7VerifyData decrypt = crypto.decodeSignedEnvelop(derEnvelop);
			   retcert = decrypt.getSignCertInfo();
			   retEnccert = decrypt.getEncCertInfo();
			   plainData = ConvertUtil.ByteToString(decrypt.getPlaintext());
			
		   } catch (SVSException e) {
			   longErrCode  = e.getErrno();
			   strErrMsg    = e.getMessage();
			   lRtnValue = longErrCode;
		   } catch (Exception e) {
			   longErrCode  = SwError.SDR_UNKNOWERR;
			   strErrMsg = e.getMessage();
			   lRtnValue = longErrCode;
		   }

		   return lRtnValue;
	}
	
	/**
	 * A null or empty applyID falls back to the configured app ID, and SVSException is thrown when
	 * that is empty too.
	 */
	private void checkApplyIDorDN(String applyID) throws SVSException
	{
		if (applyID == null || applyID.length() == 0)
		{
			appID = config.getAppID();
			if (appID == null || appID.length() == 0)
				throw new SVSException("参数不合法，应用ID或签名证书DN为空！");
		}
		else 
		{
			appID = applyID;
		}
		
	}
	private static void main(){
		
	}
}
