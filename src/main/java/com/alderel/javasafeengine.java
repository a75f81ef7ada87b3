/*
 * Wraps JCA and Spongy Castle calls into one helper for certificate-based cryptography: loading
 * keystores and taking keys and certificates from them, signing and verifying, hashing, random
 * bytes, symmetric and RSA encryption, reading X.509 fields and extensions, checking a certificate
 * against a PKCS#7 chain, and digital envelopes. Most public methods catch their exceptions,
 * report them through printErr and return null, false or -1, so callers must test results. The
 * file-streaming encrypt, decrypt and verifySign overloads throw instead. Sealing an envelope
 * chains random, a symmetric cipher, encryptByPublicKey and getMergeBytes, and opening splits the
 * input and reverses that with decryptByPrivateKey. Extension lookups go through getCertExtInfo,
 * which may fall back to a properties file and an HTTP service.
 */
package com.alderel;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.spongycastle.asn1.ASN1InputStream;
import org.spongycastle.asn1.ASN1Primitive;
import org.spongycastle.asn1.ASN1Sequence;
import org.spongycastle.asn1.DERObjectIdentifier;
import org.spongycastle.asn1.DEROctetString;
import org.spongycastle.asn1.DERPrintableString;
import org.spongycastle.asn1.DERTaggedObject;
import org.spongycastle.asn1.DERUTF8String;
import org.spongycastle.asn1.x500.RDN;
import org.spongycastle.asn1.x509.X509CertificateStructure;
import org.spongycastle.asn1.x509.X509Extension;
import org.spongycastle.asn1.x509.X509Extensions;
import org.spongycastle.util.encoders.Base64;

/**
 * Methods keep no keys, ciphers or streams between calls; each call builds its own KeyStore,
 * Signature, Cipher or MessageDigest. The streaming methods share the block field as their buffer
 * size.
 */
public class javasafeengine{
	// Base64 alphabet and its reverse lookup table
	private static char[] map1 = new char[64];
	private static byte[] map2 = new byte[128];
	static {
		int i = 0;
		for (char c = 'A'; c <= 'Z'; c++) map1[i++] = c;
		for (char c = 'a'; c <= 'z'; c++) map1[i++] = c;
		for (char c = '0'; c <= '9'; c++) map1[i++] = c;
		map1[i++] = '+';
		map1[i++] = '/';
		// Every entry starts at -1, which marks characters outside the alphabet. Each alphabet
		// character then maps back to its index: 'A' to 0, 'a' to 26, '0' to 52, '+' to 62 and '/'
		// to 63.
		for (int k = 0; k < map2.length; k++) map2[k] = -1;
		for (int k = 0; k < 64; k++) map2[map1[k]] = (byte) k;
	}

	private String local_url;
	/**
	 * Buffer size for the file-streaming methods: 1024*1024 = 1,048,576 bytes are read and fed to
	 * the Cipher or Signature per pass.
	 */
	private int block = 1024*1024;

	/**
	 * Writes msg to standard error, where a null msg prints as the word null. It then prints the
	 * stack trace if an exception is given, followed by a blank line on standard output. It does
	 * not throw, so every catch block can call it.
	 */
	private void printErr(String msg, Exception e)
	{
        String str = "";

        if (msg == null)
            str = null;
        else
            str = msg;
        System.err.println(str);
        if (e != null)
              e.printStackTrace();
        System.out.println();
    }

    /**
     * Creates a keystore of the given type and loads it from the stream with the PIN. PKCS12
     * always comes from the default provider; any other type is looked up in t_strProvider. Each
     * step reports its own failure and the method still returns. The result can be null when the
     * type or provider is unknown, or an unloaded store when the stream or PIN is bad.
     */
    public KeyStore getKeyStore(String t_strALG,String t_strProvider,InputStream t_isKeyStoreStream,String t_strPin)
    {
		KeyStore t_ksStore = null;

		try {
			 if (t_strALG.equals("PKCS12"))
			      t_ksStore = KeyStore.getInstance("PKCS12");
             else
				 t_ksStore = KeyStore.getInstance(t_strALG, t_strProvider);
		}
		catch(Exception e) {
		    e.printStackTrace();
			printErr("getKeyStore error:", e);
        }

		try {
            // load runs even when getInstance failed. The null store then throws here, is reported
            // as a load error, and the method returns null. A null PIN fails at toCharArray and
            // lands in the same catch.
            t_ksStore.load(t_isKeyStoreStream, t_strPin.toCharArray());
		}
		catch(Exception e) {
		    e.printStackTrace();
			printErr("getKeyStore load error:", e);
        }

        return t_ksStore;
	}

	public KeyStore getKeyStore(String t_strALG,String t_strProvider, String t_strKeyStoreFileName, String t_strPin)
	{
		KeyStore t_ksStore = null;

		try {
			if (t_strALG.equals("PKCS12"))
				  t_ksStore = KeyStore.getInstance("PKCS12");
			else
				 t_ksStore = KeyStore.getInstance(t_strALG, t_strProvider);
		}
		catch(Exception e) {
		    e.printStackTrace();
		    printErr("getKeyStore error:", e);
		}

		try {
			// A null, empty or NONE (any case) file name loads with a null stream, which
			// initializes an empty keystore instead of reading one. Otherwise try-with-resources
			// opens the file and closes it after the load.
			if (t_strKeyStoreFileName == null || t_strKeyStoreFileName.equalsIgnoreCase("") || t_strKeyStoreFileName.equalsIgnoreCase("NONE"))
				t_ksStore.load(null, t_strPin.toCharArray());
			else
				try (FileInputStream in = new FileInputStream(t_strKeyStoreFileName)) {
					t_ksStore.load(in, t_strPin.toCharArray());
				}

		}
		catch(Exception e) {
		    e.printStackTrace();
			printErr("getKeyStore load error:", e);
        }

        return t_ksStore;
	}

	/**
	 * Returns the store's aliases, or null when the store is null or was never loaded, because
	 * aliases() then throws and is caught.
	 */
	public Enumeration getAliasEnum(KeyStore t_ksStore)
	{
		Enumeration t_enumAlias = null;

         try {
			 t_enumAlias = t_ksStore.aliases();
         }
		 catch(Exception e) {
             printErr("getAliasEnum error:", e);
         }

        return t_enumAlias;
	}

	/**
	 * Trusted-certificate entries are read through getEntry. Any other entry type, such as a
	 * private-key entry, yields the certificate stored for the alias through getCertificate.
	 * Returns null if the entry check, both getEntry attempts or getCertificate fail.
	 */
	public Certificate getCertFromStore(KeyStore t_ksStore, String t_strAlias, String t_strPin)
    {

        Certificate t_certCert = null;
		boolean t_bIs = false;
		try {
			t_bIs = t_ksStore.isCertificateEntry(t_strAlias);
		}
		catch(Exception e) {
			printErr("getCertFromStore isCertificateEntry error:", e);
			return t_certCert;
		}
        if(t_bIs) {
			KeyStore.TrustedCertificateEntry entry = null;
			try{
				// getEntry is first tried without protection. If the store throws for that, the
				// PIN is supplied as a PasswordProtection on the second try.
				entry =(KeyStore.TrustedCertificateEntry) t_ksStore.getEntry(t_strAlias, null);
			} catch (Exception e) {
				try{
					entry =(KeyStore.TrustedCertificateEntry) t_ksStore.getEntry(t_strAlias, new KeyStore.PasswordProtection(t_strPin.toCharArray()));
				} catch (Exception e2) {
					printErr("getCertFromStore certificate entry error:", e2);
					return t_certCert;
           		}
		    }
            t_certCert = entry.getTrustedCertificate();
        }
		else {
			try {
                t_certCert = t_ksStore.getCertificate(t_strAlias);
            }
		    catch(Exception e) {
		        printErr("getCertFromStore error:", e);
			    t_certCert = null;
                }
		}
        return t_certCert;
    }

	/**
	 * Parses one X.509 certificate, DER or PEM, with the default factory. Returns null on any
	 * failure, including a null array, which makes the ByteArrayInputStream constructor throw.
	 */
	public Certificate getCertFromBuffer(byte[] t_Cert)
    {
        Certificate t_certCert = null;
        CertificateFactory t_certCertFactory;

        try {
            t_certCertFactory = CertificateFactory.getInstance("X.509");
        }
        catch(Exception e){
            printErr("getCertFromBuffer getInstance error:", e);
            return t_certCert;
        }

        ByteArrayInputStream t_bis;
		try {
	        t_bis = new ByteArrayInputStream(t_Cert);
		}
		catch(Exception e){
		    printErr("getCertFromBuffer create ByteArrayInputStream error:", e);
	        return t_certCert;
	    }

        try {
                t_certCert = t_certCertFactory.generateCertificate(t_bis);
        }
        catch(Exception e){
            printErr("getCertFromBuffer generate certificate error:", e);
        }

        return t_certCert;
    }

	/**
	 * Returns whatever key the alias holds, recovered with the PIN. It is null if the alias is
	 * missing, the PIN is wrong, or the PIN is null and fails at toCharArray.
	 */
	public Key getPrivateKeyFromStore(KeyStore t_ksStore, String t_strAlias, String t_strPin)
    {
        Key t_Key = null;

        try{
			t_Key = t_ksStore.getKey(t_strAlias, t_strPin.toCharArray());
        }
        catch(Exception e){
            printErr("getPrivateKeyFromStore error:", e);
        }

        return t_Key;
    }

	/**
	 * For an absent alias, getCertificate returns null, the chained getPublicKey throws, and the
	 * result is null.
	 */
	public Key getPublicKeyFromStore(KeyStore t_ksStore, String t_strAlias)
    {
        PublicKey t_Key = null;

		try {
			t_Key = t_ksStore.getCertificate(t_strAlias).getPublicKey();
        }
        catch(Exception e){
            printErr("getPublicKeyFromStore error:", e);
        }

        return t_Key;
    }

    /**
     * Signs the whole input in one update, using the first installed provider that offers
     * t_strALG. initSign, update and sign are each guarded, and the first failing step makes the
     * method return null.
     */
    public byte[] sign(byte[] t_Indata, PrivateKey t_key, String t_strALG, String t_strProvider)
    {
        byte[] t_Sign = null, t_Outdata = (byte[])null;
        Signature  t_signer = null;
        try {

			t_signer = Signature.getInstance(t_strALG);
		} catch(Exception e) {
		    printErr("sign getInstance error:", e);
		}

		// getInstance throws rather than returning null, so this branch runs only after that
		// failure has already been reported.
		if(t_signer == null) {
            System.out.println("no signature found in sign.");
        } else {
             try {
                     t_signer.initSign(t_key);
             } catch(Exception e) {
                 printErr("sign initSign error:", e);
                 return t_Sign;
             }
	         try {
				 t_signer.update(t_Indata);
             } catch(Exception e) {
				 printErr("sign update error:", e);
                 return t_Sign;
			 }
             try {
				 t_Outdata = t_signer.sign();
			 }
			 catch(Exception e) {
                 printErr("sign sign error:", e);
			 }

		     t_Sign = t_Outdata;
        }

        return t_Sign;
    }
    
    public byte[] sign(byte[] t_Indata, String randomALG, String t_strALG, String t_strProvider)
    {
        byte[] t_Sign = null, t_Outdata = (byte[])null;
        Signature  t_signer = null;
        try {

			t_signer = Signature.getInstance(t_strALG);
		} catch(Exception e) {
		    printErr("sign getInstance error:", e);
		}

		if(t_signer == null) {
            System.out.println("no signature found in sign.");
        } else {
             try {
             		SecureRandom secureRandom = SecureRandom.getInstance(randomALG,t_strProvider);

					String algorithm="RSA";
					KeyPairGenerator keyPairGenerator = KeyPairGenerator.getInstance(algorithm , t_strProvider);
					keyPairGenerator.initialize(1024, secureRandom);

                     t_signer.initSign(keyPairGenerator.genKeyPair().getPrivate());
             } catch(Exception e) {
	             printErr("sign initSign error:", e);
	             return t_Sign;
	         }
             
	         // From here the flow matches the PrivateKey overload: one update with the whole
	         // input, then sign, returning null if either step throws.
	         try {
				 t_signer.update(t_Indata);
             } catch(Exception e) {
				 printErr("sign update error:", e);
                 return t_Sign;
			 }
             try {
				 t_Outdata = t_signer.sign();
			 }
			 catch(Exception e) {
                 printErr("sign sign error:", e);
			 }

		     t_Sign = t_Outdata;
        }

        return t_Sign;
    }

    /**
     * Looks up the private key by alias and PIN and delegates to the PrivateKey overload. A
     * missing key returns null before any Signature is created. The cast requires the alias to
     * hold a private key.
     */
    public byte[] sign(byte[] t_Indata, KeyStore t_ksStore, String t_strAlias, String t_strPin, String t_strALG, String t_strProvider )
    {
        byte[] t_Sign = null;
        PrivateKey t_Key;

        t_Key = (PrivateKey)getPrivateKeyFromStore(t_ksStore, t_strAlias, t_strPin);
        if (t_Key == null) {
            printErr("sign get private key from store error:", null);
		    return null;
        }

        t_Sign = sign(t_Indata, t_Key, t_strALG, t_strProvider);

        return t_Sign;
    }

	/**
	 * Returns true only when verify succeeds. False covers both a signature that does not match
	 * and any failure to create, initialize or feed the Signature, so false alone does not tell
	 * which happened.
	 */
	public boolean verifySign(byte[] t_Indata, byte[] t_bSign, String t_strALG, Certificate t_certCert,String t_strProvider)
    {
        Signature t_signer = null;
        boolean result = false;

		try{
	        t_signer = Signature.getInstance(t_strALG);
        } 
        catch(Exception e){
	        printErr("verifySign getInstance error:", e);
	        return result;
        }
		try{
            t_signer.initVerify(t_certCert);  
        }
		catch(Exception e){
				printErr("verifySign initVerify error:", e);
				return result;
		}

		try {
			 t_signer.update(t_Indata);
		} 
		catch(Exception e){
			 printErr("verifySign update error:", e);
			 return result;
		}

		try{
			result = t_signer.verify(t_bSign);
	    }
        catch(Exception e){
	        printErr("verifySign verify error:", e);
        }		
        return result;
    }

    /**
     * Parses the certificate bytes with getCertFromBuffer and delegates to the Certificate
     * overload. Unparseable bytes give false.
     */
    public boolean verifySign(byte[] t_Indata, byte[] t_bSign, String t_strALG, byte[] t_bCert,String t_strProvider)
    {
        boolean t_bRet = false;
        Certificate t_certCert;

        t_certCert = getCertFromBuffer(t_bCert);
        if (t_certCert == null) {
            printErr("verifySign getCertFromBuffer error:", null);
		    return t_bRet;
			}

        t_bRet = verifySign(t_Indata, t_bSign, t_strALG, t_certCert,t_strProvider);

        return t_bRet;
			}

	// Strips the DER tag and length header and returns the content bytes
	private byte[] getExtContent(byte[] extbyte){
		byte[] value;
		int len = 0;

        // The second byte is the DER length octet. Below 128 it is the length itself and content
        // starts at offset 2; otherwise its low seven bits count the length bytes that follow. For
        // example, 04 81 C8 gives lenBytes = 129 - 128 = 1, len = 0xC8 = 200, content from offset
        // 3; 04 82 01 00 gives len = 256 from offset 4. A null or too-short array throws, and the
        // callers catch it.
        int intSpecial = extbyte[1] & 0xff;

        int intDataBeginPos = 0;

        if (intSpecial < 128)

        {

            len = intSpecial;

            intDataBeginPos = 2;

        }

        else

        {

            int lenBytes = intSpecial - 128;

            for (int k = 0; k < lenBytes; k++)

                len = (len << 8) + (extbyte[k + 2] & 0xff);

            intDataBeginPos = lenBytes + 2;

        }

        value = new byte[len];

        // Copies exactly len bytes; if the array holds fewer, the copy throws
        // ArrayIndexOutOfBoundsException.
        for(int k=0; k<len; k++)

            value[k] = extbyte[k+intDataBeginPos];

        return value;

        }

    /**
     * Reads one fixed extension, removes its OCTET STRING header, and parses the content as a
     * SEQUENCE of nested extensions. The requested OID is then looked up in that inner set and its
     * raw octets are returned. Each step returns null on failure, so a certificate lacking the
     * outer extension or the inner OID gives null.
     */
    private byte[] getAlderelCertInfo(String type, X509Certificate cert){
		byte[] ret = null,extvalue;
		ByteArrayInputStream t_bis = null;
		ASN1InputStream asn1 = null;
		X509Extensions exts = null;
		DERObjectIdentifier t_oid = null;
		X509Extension ext = null;

		try{
			extvalue = cert.getExtensionValue("1.2.156.1.8888");
		}
		catch(Exception e){
			printErr("getAlderelCertInfo getExtensionvalue error:", e);
			return ret;
		}

		try{
			byte[] t_bEx = getExtContent(extvalue);
			t_bis = new ByteArrayInputStream(t_bEx);
		}
		catch(Exception e){
			printErr("getAlderelCertInfo ByteArrayInputStream error:", e);
			return ret;
		}

		try{
			asn1 = new ASN1InputStream(t_bis);
		}
		catch(Exception e){
			printErr("getAlderelCertInfo create ASN1InputStream error:", e);
			return ret;
		}

		ASN1Sequence tmpSeq = null;
		try{
				// The cast requires the unwrapped content to be a SEQUENCE; anything else throws
				// ClassCastException and gives null.
				tmpSeq = (ASN1Sequence)asn1.readObject();
		}
		catch(Exception e){
			printErr("getAlderelCertInfo readObject error:", e);
			return ret;
		}

		try{
			exts = new X509Extensions(tmpSeq);
		}
		catch(Exception e){
			printErr("getAlderelCertInfo create X509Extension error:", e);
			return ret;
		}

		try{
			t_oid = new DERObjectIdentifier(type);
        	}
		catch(Exception e){
		   	printErr("getAlderelCertInfo create DERObjectIdentifier error:", e);
		   	return ret;
        	}

		try{
			ext = exts.getExtension(t_oid);
		}
		catch(Exception e){
			printErr("getAlderelCertInfo getExtension error:", e);
			return ret;
		}

		try {
			ret = ext.getValue().getOctets();
		}
		catch(Exception ce){
			ret = null;
			printErr("getAlderelCertInfo getOctets error:", ce);
		}

		return ret;
	}

	/**
	 * OIDs under the private prefix go to getAlderelCertInfo. Any other OID returns its extension
	 * content with only the outer DER header removed, without decoding the inner value as
	 * getCAGCertInfo does.
	 */
	private byte[] getCertExtInfo1(String type, X509Certificate cert){
		byte[] ret = null,extvalue;

		if(type.startsWith("1.2.156.1.8888"))
			ret = getAlderelCertInfo(type,cert);
		else
		{
			try{
				extvalue = cert.getExtensionValue(type);
			}
			catch(Exception e){
				printErr("getCertExtInfo getExtensionvalue error:", e);
				return ret;
			}
			
			try{
				byte[] t_bEx = getExtContent(extvalue);
				ret = t_bEx;
			}
			catch(Exception e){
				printErr("getCertExtInfo getExtContent error:", e);
				return ret;
			}
		}


		return ret;
	}


	public String getCertExtInfo(String type, X509Certificate cert){
		byte[] ret = null;
		String retstr = null;
		
		//根据传入的type判断是否是私有扩展
		if(type.startsWith("1.2.156.1.8888"))
		{//此处解析私有扩展
			ret = getAlderelCertInfo(type,cert);
		}
		else
		{//此处解析标准扩展域
			ret = getCAGCertInfo(type,cert);
		}

		//证书中未解析到信息时
		if(ret == null)
		{
			//读取扩展 1.2.156.112570.11.206 的标志
			byte[] flag = getCAGCertInfo("1.2.156.112570.11.206",cert);
			// The fallback applies only when the flag extension decodes to exactly the string 1.
			// Under it, one private OID is answered from a standard extension, one standard OID is
			// reported as absent, and every other type is looked up online if a URL is configured.
			// Without the flag, only that same standard OID gets a second chance, from the private
			// extension paired with it.
			if(flag != null && "1".equals(new String(flag)))
			{
				if("1.2.156.1.8888.148".equals(type))
				{
					ret = getCAGCertInfo("1.2.156.10260.4.1.4",cert);
				}
				else if("1.2.156.10260.4.1.5".equals(type))
				{
					return null;
				}
				else
				{
					String pathURL = null;
					// Reads cagURL from a properties file on the classpath. A missing file makes
					// load throw on the null stream, and a missing key leaves pathURL null. All
					// exceptions here are swallowed, so in both cases the online lookup is
					// skipped.
					try (InputStream in = getClass().getClassLoader().getResourceAsStream("alderel.properties")) {
						Properties p = new Properties();
						p.load(in);
						pathURL = p.getProperty("cagURL");
					}catch(Exception e){
					}
					if(pathURL != null && !"".equals(pathURL))
					{
						ret = getCertInfoOnLine(type,cert,pathURL);
					}
				}
			}
			else if("1.2.156.10260.4.1.5".equals(type))
			{
				ret = getAlderelCertInfo("1.2.156.1.8888.148",cert);
			}
		}
		// The bytes become a String in the platform default charset.
		if(ret != null)
			retstr = new String(ret);

		return retstr;
	}

	/**
	 * getExtensionValue returns the value wrapped in an OCTET STRING, so the first step unwraps
	 * it. A PrintableString yields its text. A tagged object yields its tag 0 or 2
	 * PrintableString, or its tag 1 UTF8String. Any other type or tag number returns the inner DER
	 * bytes unchanged. Exceptions are swallowed and the last value assigned is returned, so a
	 * missing extension gives null.
	 */
	private byte[] getCAGCertInfo(String type,X509Certificate cert){
		byte[] extvalue = null;

		try{
			extvalue = cert.getExtensionValue(type);
			extvalue = ((DEROctetString)DEROctetString.getInstance(extvalue)).getOctets();
			// Only these exact class names are decoded. Any other class, including other string or
			// tagged-object types, falls through and keeps the raw inner bytes.
			String tmpAbs = ASN1Primitive.fromByteArray(extvalue).getClass().getName();
			if("org.spongycastle.asn1.DERPrintableString".equals(tmpAbs))
				extvalue = ((DERPrintableString)DERPrintableString.getInstance(extvalue)).getString().getBytes();
			else if("org.spongycastle.asn1.DERTaggedObject".equals(tmpAbs))
			{
				DERTaggedObject tagObj = (DERTaggedObject)DERTaggedObject.getInstance(extvalue);
				switch(tagObj.getTagNo())
				{
					case 0:
						extvalue = ((DERPrintableString)tagObj.getObject()).getString().getBytes();
						break;
					case 1:
						extvalue = ((DERUTF8String)tagObj.getObject()).getString().getBytes();
						break;
					case 2:
						extvalue = ((DERPrintableString)tagObj.getObject()).getString().getBytes();
						break;
				}
			}
			}catch(Exception e){}
		return extvalue;
	}

	/**
	 * Needs one extension as the lookup key; without it no request is made and null is returned.
	 * The request posts a UTF-8 form field smsg holding JSON with gextval, the text of that
	 * extension, and extoid, the wanted OID. The reply must be a JSON array whose first object
	 * carries extval; its bytes become the result.
	 */
	private byte[] getCertInfoOnLine(String type,X509Certificate cert,String pathURL){
		byte[] ret = null;
		byte[] extvalue = null;

		InputStream in = null;

		extvalue = getCAGCertInfo("1.2.156.112570.11.205",cert);
		if(extvalue != null)
		{
			HttpClient httpclient = new DefaultHttpClient();
			JSONObject toJSON = new JSONObject();   
			try {  
				toJSON.put("gextval", new String(extvalue));  
				toJSON.put("extoid", type);  
			} catch (JSONException e) {  
				e.printStackTrace();  
			} 
			String content = toJSON.toString();

			List<org.apache.http.NameValuePair> pairs = new ArrayList<org.apache.http.NameValuePair>();   
			pairs.add(new BasicNameValuePair("smsg", content));  
			
			ByteArrayOutputStream myout = null;
			try{
				HttpPost pst = new HttpPost(pathURL);
				org.apache.http.HttpEntity reqEntity = new UrlEncodedFormEntity(pairs, "UTF-8");
				pst.setEntity(reqEntity);
				org.apache.http.HttpResponse response = httpclient.execute(pst);
				in = response.getEntity().getContent();

				myout = new ByteArrayOutputStream(); 
				int i = -1;  
				// Copies the response one byte at a time until end of stream, holding the whole
				// body in memory before parsing.
				while ((i = in.read()) != -1) {  
					myout.write(i);   
				}  
				ret = myout.toByteArray();
				JSONArray jsonelements = new JSONArray(new String(ret));
				if(jsonelements != null && jsonelements.length() > 0)
					ret = jsonelements.getJSONObject(0).getString("extval").getBytes();
				else
					ret = null;
			}
			catch(Exception e) {}
			finally
			{
				// Both streams are closed here whatever happened, each in its own try, so one
				// failing close does not skip the other.
				if(myout!=null)
				{
					try
					{
						myout.close(); 
					}
					catch(IOException e){}
				}
				if(in!=null)
				{
					try
					{
						in.close();
					}
					catch(IOException e){}
				}
			}
		}

		return ret;
	}

	/**
	 * Unparseable bytes give a null certificate. Every extension read then fails inside its own
	 * catch, and the result is null.
	 */
	public String getCertExtInfo(String type, byte[] cert){
		X509Certificate x509cert = (X509Certificate)getCertFromBuffer(cert);
		return getCertExtInfo(type, x509cert);
    	}

	/**
	 * One-shot hash of the whole input with the first provider offering t_strALG. An unknown
	 * algorithm returns null before any hashing.
	 */
	public byte[] digest(byte[] t_Indata, String t_strALG, String t_strProvider)
    {
		MessageDigest t_messageDigest = null;
		byte[] t_digestValue = (byte[])null;

		try{
			t_messageDigest  = MessageDigest.getInstance(t_strALG);
		}
		catch(Exception e){
			printErr("digest getInstance error:", e);
			return t_digestValue;
		}

		try {
			t_digestValue = t_messageDigest.digest(t_Indata);
		 }
		catch(Exception e) {
	        printErr("digest error:", e);
		 }

        return t_digestValue;
    }

	/**
	 * Draws t_iLen bytes through generateSeed on the named SecureRandom algorithm. An unknown
	 * algorithm or a negative length gives null.
	 */
	public byte[] random(int t_iLen, String t_strALG, String t_strProvider)
    {
        byte[] t_RandomValue = (byte[])null;
        SecureRandom t_secureRandom=null;

        try {
             t_secureRandom = SecureRandom.getInstance(t_strALG);
        }
        catch(Exception e) {
			printErr("randm getInstance error:", e);
			return null;
		}

        try {
	        t_RandomValue = t_secureRandom.generateSeed(t_iLen);
	    }
	    catch(Exception e) {
	        printErr("random generateSeed error:", e);
	    }

       return t_RandomValue;
    }

	/**
	 * Symmetric one-shot encryption with a key built directly from the raw bytes. The bare
	 * algorithm name leaves mode and padding to the provider default, and no IV is passed. decrypt
	 * with the same key and name reverses it.
	 */
	public byte[] encrypt(byte[] t_Indata, byte[] t_KeyValue, String t_strALG, String t_strProvider)
    {
        SecretKeySpec t_skeyKey = null;
        Cipher t_cipherCipher = null;
        byte[] t_EnData = (byte[])null;

        try {
            t_skeyKey = new SecretKeySpec(t_KeyValue, t_strALG);
        }
        catch(Exception e) {
	        printErr("encrypt create SecretKeySpec error:", e);
            return t_EnData;
        }

        try {
	        t_cipherCipher = Cipher.getInstance(t_strALG);
        }
        catch(Exception e){
            printErr("encrypt cipher getInstance error:", e);
            return t_EnData;
		}
        //iMode: 加密或解密 EncryptMode=1;  DecryptMode=2
		try {
		    t_cipherCipher.init(1,t_skeyKey);
		}
		catch(Exception e){
		    printErr("encrypt cipher init error:", e);
            return t_EnData;
		}
		try{
		    t_EnData = t_cipherCipher.doFinal(t_Indata);
		}
		catch(Exception e){
			printErr("encrypt cipher doFinal error:", e);
		}

        return t_EnData;
    }

	/**
	 * Mirror of encrypt in decrypt mode. A wrong key or damaged ciphertext typically shows up as a
	 * padding error in doFinal and gives null.
	 */
	public byte[] decrypt(byte[] t_Indata, byte[] t_KeyValue, String t_strALG, String t_strProvider)
    {
        SecretKeySpec t_skeyKey = null;
        Cipher t_cipherCipher = null;
        byte[] t_EnData = (byte[])null;

        try {
            t_skeyKey = new SecretKeySpec(t_KeyValue, t_strALG);
        }
        catch(Exception e) {
	        printErr("decrypt create SecretKeySpec error:", e);
            return t_EnData;
        }

        try {
	        t_cipherCipher = Cipher.getInstance(t_strALG);
   		}
		catch(Exception e) {
            printErr("decrypt cipher getInstance error:", e);
			return t_EnData;
		}

   		try {
            t_cipherCipher.init(2, t_skeyKey);
   		}
 	    catch(Exception e) {
            printErr("decrypt cipher init error:", e);
  			return t_EnData;
   	 	}
	    try {
            t_EnData = t_cipherCipher.doFinal(t_Indata);
	    }
	    catch(Exception e) {
	        printErr("decrypt cipher doFinal error:", e);
	    }

		return t_EnData;
    }

    private String initLocalURL(String t_LocalURL){

		return t_LocalURL;
    }


    /**
     * Tries the list from its last element toward the first, checking whether each element's
     * public key verifies the user certificate's signature; the first success returns 1. A null or
     * empty list, no verifying element, or a user certificate outside its validity period gives
     * -1. With three elements the order tried is index 2, then 1, then 0.
     */
    private int verifyCertChain(List t_Elements,X509Certificate t_UserCert) {
        int t_iRet = -1;
        int t_iElementSum = (t_Elements == null) ? 0 : t_Elements.size();
        if(t_iElementSum>0){
		 	t_iRet  = 1;
			int tempno = 0;
			// 从链的末尾开始依次尝试
			while(t_iElementSum>0){
				tempno++;
				t_iRet = -1;
				try {
					t_UserCert.checkValidity();
				} catch (Exception e) {
					return t_iRet;
				}
				X509Certificate tempca = (X509Certificate)t_Elements.get(t_iElementSum-1);
				t_iElementSum--;
				System.out.println(tempno+":"+tempca.getSubjectDN());
				//验证用户证书证书链
				try {
					t_UserCert.verify(tempca.getPublicKey());
					System.out.println("succ"+tempno);
					t_iRet = 1;
					
				} catch (Exception e) {
					System.out.println("err"+tempno);
					// Moves on while untried elements remain; a failure on the last element sets
					// -1 and falls through to the break.
					if((tempno != t_Elements.size()))
						continue;
					else
					{
						t_iRet = -1;
					}
				}
				break;
		 	}
		}
		return t_iRet;
	}
	public void SetVerifyTimeout(int  t_iTimeout)
	{
		m_verifyTimeout = t_iTimeout;
	}
	/**
	 * Starts at 5000; within this class only SetVerifyTimeout changes it.
	 */
	private int  m_verifyTimeout = 5000;

    /**
     * Decodes cert as a PKCS#7 certificate path and checks the user certificate against it,
     * returning 1 on success and -1 otherwise. Bytes that do not decode leave a null list, which
     * verifyCertChain turns into -1.
     */
    public int verifyCert(X509Certificate t_UserCert, byte[] cert, int cert_type){
	 	int t_iRets = -1; //return value       
	 	List t_Elements = null;

		try {
			ByteArrayInputStream t_bis = new ByteArrayInputStream(cert);
			CertificateFactory t_cf = CertificateFactory.getInstance("X.509");
			t_Elements = t_cf.generateCertPath(t_bis, "PKCS7").getCertificates();
		}catch(Exception e){
			t_Elements = null;
		}

		t_iRets = verifyUserCert(t_UserCert, t_Elements, cert_type);

		return t_iRets;	
	}

	/**
	 * Rejects a certificate that is expired or not yet valid at the current time with -1, before
	 * looking at the chain.
	 */
	private int verifyUserCert(X509Certificate t_UserCert, List t_Elements, int cert_type) {
	 	int t_iRets = -1; //return value
	 	// 验证用户证书有效期
		 try {
			 t_UserCert.checkValidity();
		 }
		catch(Exception e) {
	         	return t_iRets;
		}
		t_iRets = verifyCertChain(t_Elements,t_UserCert);
    	return t_iRets;
    }

    /**
     * Decodes the DER certificate and returns one field chosen by type. 1 is the version, 2 the
     * serial in hex, 3 the signature algorithm OID, 4 to 10 issuer country, organization, unit,
     * state, common name, locality and e-mail. 11 and 12 are the validity start and end, 13 to 19
     * the same subject names, 20 the subject key bits in Base64, 21 the subject telephone. Any
     * other type gives an empty string. Malformed input throws to the caller.
     */
    public String getCertDetail(int type,byte[] cert) throws IOException {
		X509CertificateStructure cs = null;
		InputStream in = null;
		ASN1Primitive obj = null;
		ASN1InputStream asn1 = null;

		String val = "";

		in = new ByteArrayInputStream(cert);
		asn1 = new ASN1InputStream(in);

		obj = asn1.readObject();
		

		cs = X509CertificateStructure.getInstance(obj);

		if(type==1){
			val = Integer.toString(cs.getVersion());
		}else if(type==2){
			// BigInteger.toString(16) gives lowercase hex without leading zeros: serial 255
			// becomes ff.
			val = cs.getSerialNumber().getValue().toString(16);
		}else if(type==3){
			val = cs.getSignatureAlgorithm().getAlgorithm().getId();
		}
		else if(type==4)
		{
			val = getValueFromRDN(cs.getIssuer().getRDNs(X509CertificateStructure.countryName));
		}
		else if(type==5)
		{
			val = getValueFromRDN(cs.getIssuer().getRDNs(X509CertificateStructure.organization));
		}
		else if(type==6)
		{
			val = getValueFromRDN(cs.getIssuer().getRDNs(X509CertificateStructure.organizationalUnitName));
		}
		else if(type==7)
		{
			val = getValueFromRDN(cs.getIssuer().getRDNs(X509CertificateStructure.stateOrProvinceName));
		}
		else if(type==8)
		{
			val = getValueFromRDN(cs.getIssuer().getRDNs(X509CertificateStructure.commonName));
		}
		else if(type==9)
		{
			val = getValueFromRDN(cs.getIssuer().getRDNs(X509CertificateStructure.localityName));
		}
		else if(type==10)
		{
			val = getValueFromRDN(cs.getIssuer().getRDNs(X509CertificateStructure.pkcs_9_at_emailAddress));
		}
		else if(type==11)
		{
			val = cs.getStartDate().getTime();
		}
		else if(type==12)
		{
			val = cs.getEndDate().getTime();
		}
		else if(type==13)
		{
			val = getValueFromRDN(cs.getSubject().getRDNs(X509CertificateStructure.countryName));
		}
		else if(type==14)
		{
			val = getValueFromRDN(cs.getSubject().getRDNs(X509CertificateStructure.organization));
		}
		else if(type==15)
		{
			val = getValueFromRDN(cs.getSubject().getRDNs(X509CertificateStructure.organizationalUnitName));
		}
		else if(type==16)
		{
			val = getValueFromRDN(cs.getSubject().getRDNs(X509CertificateStructure.stateOrProvinceName));
		}
		else if(type==17)
		{
			val = getValueFromRDN(cs.getSubject().getRDNs(X509CertificateStructure.commonName));
		}
		else if(type==18)
		{
			val = getValueFromRDN(cs.getSubject().getRDNs(X509CertificateStructure.localityName));
		}
		else if(type==19)
		{
			val = getValueFromRDN(cs.getSubject().getRDNs(X509CertificateStructure.pkcs_9_at_emailAddress));
		}
		else if(type==20)
		{
			byte[] tempbyte = null;
			// These are the BIT STRING contents, the encoded key without its algorithm identifier;
			// for RSA that is the DER of modulus and exponent.
			tempbyte = cs.getSubjectPublicKeyInfo().getPublicKeyData().getBytes();
			val = new String(Base64.encode(tempbyte));
		}
		else if(type==21)
		{
			val = getValueFromRDN(cs.getSubject().getRDNs(X509CertificateStructure.id_at_telephoneNumber));
		}

		return val;
	}
	/**
	 * Joins the first attribute value of each RDN with commas and no trailing comma: two unit RDNs
	 * A and B give A,B. A null or empty array gives an empty string.
	 */
	private String getValueFromRDN(RDN[] rdn){
		StringBuffer temp = new StringBuffer("");

		if(rdn != null)
		{
					int len = rdn.length;
					int tempi = 0;
					for(RDN rr : rdn){
						tempi++;
						if(tempi==len)
							temp.append(rr.getFirst().getValue().toString());
						else
							temp.append(rr.getFirst().getValue().toString()).append(",");
					}
		}
		return temp.toString();
	}

	/**
	 * Returns whole days left until notAfter, counted from now and truncated. For example, 36
	 * hours left is 129,600,000 ms / 86,400,000 = 1. An expired certificate gives 0 and one not
	 * yet valid gives -1, so 0 also appears when less than a day remains.
	 */
	public int getValidDays(X509Certificate cert){
		int ret=0;
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		Date current_date = new Date();
		formatter.format(current_date);

		Date notAfter = cert.getNotAfter();
		Date notbefore = cert.getNotBefore();

		if(current_date.after(notAfter)){
		    printErr("This certificate is expired.", null);
		    ret=0;
		}
		else{
		    if(current_date.before(notbefore)){
		        printErr("This certificate hasn't become effective.", null);
		        ret=-1;
            	}
            	else{
			long nnn = current_date.getTime();
                	long pre_days = notAfter.getTime()-nnn;
                	pre_days = pre_days/(24*60*60*1000);
                	ret=(int)pre_days;
		    	}
		}
		return ret;
	}
	/**
	 * Unparseable bytes give a null certificate, and the overload above then throws
	 * NullPointerException.
	 */
	public int getValidDays(byte[] cert){
		X509Certificate x509cert = (X509Certificate)getCertFromBuffer(cert);
		return getValidDays(x509cert);
	}
	/**
	 * Two provider names force fixed RSA PKCS#1 transformation strings in place of t_strALG; any
	 * other name keeps t_strALG. The Cipher still comes from the first installed provider
	 * supporting that string. A null provider name throws at equals and gives null. With PKCS#1
	 * padding, a 1024-bit key accepts at most 128 - 11 = 117 input bytes; longer input fails in
	 * doFinal.
	 */
	public byte[] encryptByPublicKey(PublicKey pk,byte[] daEncrypted, String t_strALG, String t_strProvider)
    {
        Cipher t_cipherCipher = null;
        byte[] t_EnData = (byte[])null;

        try {
	        if(t_strProvider.equals("SwxaJCE"))t_strALG="RSA/ECB/PKCS1Padding";
	        else if(t_strProvider.equals("FishermanJCE"))t_strALG="RSA/2/PKCS1PADDING";
	        t_cipherCipher = Cipher.getInstance(t_strALG);
        }
        catch(Exception e){
        	printErr("encryptByPublicKey cipher getInstance error:", e);
        		return t_EnData;
		}
        //iMode: 加密或解密 EncryptMode=1;  DecryptMode=2
		try {
		    t_cipherCipher.init(Cipher.ENCRYPT_MODE, pk);
		}
		catch(Exception e){
		   	printErr("encryptByPublicKey cipher init error:", e);
            	return t_EnData;
		}

		t_cipherCipher.getOutputSize(daEncrypted.length);
		try{
			t_EnData = t_cipherCipher.doFinal(daEncrypted);
		}
		catch(Exception e){
		  	printErr("encryptByPublicKey cipher encrypt error:", e);
		}

        	return t_EnData;

	}
	/**
	 * Private-key counterpart of encryptByPublicKey. t_strALG is used as given for every provider,
	 * so it must name padding that matches the one used to encrypt.
	 */
	public byte[] decryptByPrivateKey(PrivateKey pk,byte[] daDecrypt, String t_strALG, String t_strProvider){

        Cipher t_cipherCipher = null;
        byte[] t_DeData = (byte[])null;
		try {
	        t_cipherCipher = Cipher.getInstance(t_strALG);
        }
        catch(Exception e){
        	printErr("decryptByPrivateKey cipher getInstance error:", e);
        		return t_DeData;
		}
		try {
		    t_cipherCipher.init(Cipher.DECRYPT_MODE, pk);

		}
		catch(Exception e){
		   	printErr("decryptByPrivateKey cipher init error:", e);
            	return t_DeData;
		}
		try{
		    t_DeData = t_cipherCipher.doFinal(daDecrypt);
		}
		catch(Exception e){
		  	printErr("decryptByPrivateKey cipher decrypt error:", e);
		}

        	return t_DeData;

	}
	/*
	 * mode: 加密和解密标志.加密:1, 解密:2
	 * contents:加密时为明文, 解密时为数字信封
	 * cert: 接收者证书
	 * signPri: 解密时使用的私钥
	 * 返回: 加密:数字信封(公钥加密的对称密钥+对称密文), 解密:明文
	 */
	public byte[] envelope(int mode, byte[] contents, Certificate cert, PrivateKey signPri, String asyncAlg, String ran_provider,String asyncProv,String runamlALG,String encryptionALG){
		byte[] temp = (byte[])null;
		// Symmetric key length in bytes: 16 by default, 8 when encryptionALG is exactly DES, 24
		// when it contains TripleDES.
		int t_value=16;

		// Sealing: a fresh random key encrypts the contents, and the recipient certificate's
		// public key wraps that key. Any failure, such as a null from random or from
		// encryptByPublicKey, is caught and leaves the result null.
		if(mode==1){
			try{
				if(encryptionALG.equals("DES")) // the same names as the cipher chosen below
					t_value=8;
				else if(encryptionALG.indexOf("TripleDES")>=0)t_value=24;
				byte[] rannum = random(t_value, runamlALG, ran_provider);

 				Sdbi T_encryption=new Sdbi();
 				byte[] en = null;
 				// DES and exactly TripleDES use the JCE cipher, TripleDES under its JCE name
 				// DESede; every other name goes to Sdbi with the random key.
 				if(encryptionALG.equals("DES"))	
 					en = encrypt(contents, rannum,encryptionALG, asyncProv);
				else if(encryptionALG.equals("TripleDES"))
					en = encrypt(contents, rannum,"DESede", asyncProv);
 				else
 					en = (byte[])T_encryption.SDBIEncryptData(contents,rannum);
 				
 				// The wrapped key goes first in the output, so opening can split the input at the
 				// RSA block size.
 				byte[] encKey = encryptByPublicKey(cert.getPublicKey(),rannum,asyncAlg,asyncProv);
 				temp = new byte[en.length+encKey.length];
	 			temp = getMergeBytes(encKey,en);
		
			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
		// Opening: the envelope must begin with one RSA block as long as the modulus in bytes. The
		// certificate's public key is read only to find where that block ends; signPri must be the
		// matching private key.
		if(mode==2){
			PublicKey pk = cert.getPublicKey();

			byte[] encodedKey = pk.getEncoded();    
			// 得到公钥字符串    
			X509EncodedKeySpec x509 = new X509EncodedKeySpec(encodedKey);    
			// 重新恢复公钥     
			KeyFactory keyFactory;
			int dataLen = 0;

			try {   
				int t_ikeyLen=0;   
				keyFactory = KeyFactory.getInstance("RSA");   
				RSAPublicKey t_k = (RSAPublicKey)keyFactory.generatePublic(x509);    
				t_ikeyLen = t_k.getModulus().bitLength();    
				// Adding 7 before dividing by 8 rounds up to whole bytes: 1024 bits give 128 and
				// 2048 bits give 256.
				dataLen = (t_ikeyLen + 7) / 8;
			} catch (Exception e) {   
				// When the key cannot be read as RSA, the block size is taken from the encoded key
				// length: 162 to 199 bytes give 128, 270 to 400 give 256, and anything else gives
				// 512.
				if(encodedKey.length >= 162 && encodedKey.length < 200){
					dataLen = 128;
				}else if(encodedKey.length >= 270 && encodedKey.length <= 400){
					dataLen = 256;
				}else{
					dataLen = 512;
				}    
			}

			byte[] oldkey = new byte[dataLen];
			// Contents shorter than dataLen make newlen negative, so the array allocation throws.
			// Opening has no catch around it, so that exception reaches the caller.
			int totallen=contents.length,newlen = totallen-dataLen;
			byte[] dataBu = new byte[newlen];

			for(int i=0;i<dataLen;i++){
				oldkey[i]=contents[i];
			}
			for(int i=dataLen;i<totallen;i++){
				dataBu[i-dataLen]=contents[i];
			}

			// The unwrapped bytes become the symmetric key. The symmetric algorithm is then picked
			// from encryptionALG, with DESede for any name containing TripleDES.
			byte[] decryRan=decryptByPrivateKey(signPri,oldkey,asyncAlg,asyncProv);
			if(encryptionALG.equals("DES"))
				temp=decrypt(dataBu,decryRan,encryptionALG,asyncProv);
			else if(encryptionALG.indexOf("TripleDES")>=0)
				temp=decrypt(dataBu,decryRan,"DESede",asyncProv);
			else{
				Sdbi T_encryption=new Sdbi();
				temp = (byte[])T_encryption.SDBIDecryptData(dataBu,decryRan);
			}
		}
		return temp;
	}
	/*
	 * mode: 加密和解密标志.加密:1, 解密:2
	 * contents:加密时为明文, 解密时为数字信封
	 * keyStore/t_strAlias/t_strPin: 取证书和私钥的密钥库
	 * 返回: 加密:数字信封(公钥加密的对称密钥+对称密文), 解密:明文
	 */
	public byte[] envelope(int mode, byte[] contents,KeyStore keyStore, String t_strAlias, String t_strPin, String asyncAlg, String ran_provider,String asyncProv){
		byte[] temp = (byte[])null;
		// Sealing always uses a 16-byte SHA1PRNG key, Sdbi, and the public key of the certificate
		// stored under the alias. The output layout matches the certificate overload.
		if(mode==1){
			try{
				byte[] rannum = random(16, "SHA1PRNG", ran_provider);

 				Sdbi T_encryption=new Sdbi();
 				byte[] en = (byte[])T_encryption.SDBIEncryptData(contents,rannum);

 				// If getCertFromStore returns null, getPublicKey throws and the catch leaves the
 				// result null.
 				byte[] encKey = encryptByPublicKey(getCertFromStore(keyStore,t_strAlias,t_strPin).getPublicKey(),rannum,asyncAlg,asyncProv);
 				temp = new byte[en.length+encKey.length];
	 			temp = getMergeBytes(encKey,en);

			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
		if(mode==2){
			// A missing alias makes getCertFromStore return null, so getPublicKey throws, and
			// opening lets that exception reach the caller.
			PublicKey pk = getCertFromStore(keyStore,t_strAlias,t_strPin).getPublicKey();

			byte[] encodedKey = pk.getEncoded();    
				// 得到公钥字符串    
			X509EncodedKeySpec x509 = new X509EncodedKeySpec(encodedKey);    
				// 重新恢复公钥     
			KeyFactory keyFactory;
			int dataLen = 0;

				try {   
					int t_ikeyLen=0;   
					keyFactory = KeyFactory.getInstance("RSA");   
					RSAPublicKey t_k = (RSAPublicKey)keyFactory.generatePublic(x509);    
					t_ikeyLen = t_k.getModulus().bitLength();    
					dataLen = (t_ikeyLen + 7) / 8;
				} catch (Exception e) {   
					if(encodedKey.length >= 162 && encodedKey.length < 200){
						dataLen = 128;
					}else if(encodedKey.length >= 270 && encodedKey.length <= 400){
						dataLen = 256;
					}else{
						dataLen = 512;
					}    
				}

			byte[] oldkey = new byte[dataLen];
			int totallen=contents.length,newlen = totallen-dataLen;
			byte[] dataBu = new byte[newlen];

			for(int i=0;i<dataLen;i++){
				oldkey[i]=contents[i];
			}
			for(int i=dataLen;i<totallen;i++){
				dataBu[i-dataLen]=contents[i];
			}
			// The private key for the same alias and PIN unwraps the leading block; the rest goes
			// to Sdbi with the recovered key.
			PrivateKey pri = (PrivateKey)getPrivateKeyFromStore(keyStore,t_strAlias,t_strPin);
			byte[] decryRan=decryptByPrivateKey(pri,oldkey,asyncAlg,asyncProv);
			Sdbi T_encryption=new Sdbi();
 				temp = (byte[])T_encryption.SDBIDecryptData(dataBu,decryRan);
		}

		return temp;
	}
	/*
	 * mode: 加密和解密标志.加密:1, 解密:2
	 * contents:加密时为明文, 解密时为数字信封
	 * cert: 接收者证书
	 * signPri: 解密时使用的私钥
	 * 返回: 加密:数字信封(公钥加密的对称密钥+对称密文), 解密:明文
	 */
	public byte[] envelope(int mode, byte[] contents, Certificate cert, PrivateKey signPri, String asyncAlg, String ran_provider,String asyncProv){
		byte[] temp = (byte[])null;
		if(mode==1){
			try{
				// The random algorithm name follows the provider: two provider names select their
				// own generator names, and every other name keeps SHA1PRNG. The key is always 16
				// bytes and always goes to Sdbi.
				String runamlALG="SHA1PRNG";
				if(asyncProv.equals("SwxaJCE"))runamlALG="RND";
					else if(asyncProv.equals("FishermanJCE"))runamlALG="TrueRandom";
				byte[] rannum = random(16, runamlALG, ran_provider);

 				Sdbi T_encryption=new Sdbi();
 				byte[] en = (byte[])T_encryption.SDBIEncryptData(contents,rannum);

 				byte[] encKey = encryptByPublicKey(cert.getPublicKey(),rannum,asyncAlg,asyncProv);
 				temp = new byte[en.length+encKey.length];
	 			temp = getMergeBytes(encKey,en);

			}
			catch(Exception e){
				e.printStackTrace();
			}
		}
		// Same block sizing and splitting as the other overloads. signPri unwraps the 16-byte key
		// and Sdbi decrypts the rest.
		if(mode==2){
			PublicKey pk = cert.getPublicKey();

			byte[] encodedKey = pk.getEncoded();    
			// 得到公钥字符串    
			X509EncodedKeySpec x509 = new X509EncodedKeySpec(encodedKey);    
			// 重新恢复公钥     
			KeyFactory keyFactory;
			int dataLen = 0;

			try {   
				int t_ikeyLen=0;   
				keyFactory = KeyFactory.getInstance("RSA");   
				RSAPublicKey t_k = (RSAPublicKey)keyFactory.generatePublic(x509);    
				t_ikeyLen = t_k.getModulus().bitLength();    
				dataLen = (t_ikeyLen + 7) / 8;
			} catch (Exception e) {   
				if(encodedKey.length >= 162 && encodedKey.length < 200){
					dataLen = 128;
				}else if(encodedKey.length >= 270 && encodedKey.length <= 400){
					dataLen = 256;
				}else{
					dataLen = 512;
				}    
			}

			byte[] oldkey = new byte[dataLen];
			int totallen=contents.length,newlen = totallen-dataLen;
			byte[] dataBu = new byte[newlen];

			for(int i=0;i<dataLen;i++){
				oldkey[i]=contents[i];
			}
			for(int i=dataLen;i<totallen;i++){
				dataBu[i-dataLen]=contents[i];
			}

			byte[] decryRan=decryptByPrivateKey(signPri,oldkey,asyncAlg,asyncProv);
			Sdbi T_encryption=new Sdbi();
 			temp = (byte[])T_encryption.SDBIDecryptData(dataBu,decryRan);
		}

		return temp;
	}
	/**
	 * Returns a new array holding bytes1 followed by bytes2; {1,2} and {3} give {1,2,3}. Neither
	 * input may be null.
	 */
	public static byte[] getMergeBytes(byte[] bytes1,byte[] bytes2){
	     int length1 = bytes1.length,length2 = bytes2.length,length = length1 + length2;
	     byte[] bytes = new byte[length];  
	     for(int i = 0;i < length1;i++){ 
	         bytes[i] = bytes1[i]; 
	     }   
	     for(int i=0;i < length2;i++){  
	         bytes[length1+i] = bytes2[i];
	     }
	     return bytes; 
	} 
	//利用对称算法进行大文件加密

	public void encrypt(String infile, String outfile, byte[] key, String alg_sm4, String t_strProvider) throws IOException, InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException{
		// Streams infile through the cipher in block-sized reads, so the whole file is never held
		// in memory, and writes each update result as it arrives. The output file is deleted and
		// recreated first. On any exception it is deleted again and the exception is rethrown.
		File f = new File(outfile);

		RandomAccessFile fout=null;
		BufferedInputStream bis=null;
		try{
			if (f.exists())
	        {
	            f.delete();
	        }
	        f.createNewFile();
			SecretKeySpec skeyKey = new SecretKeySpec(key, alg_sm4);
			Cipher t_cipherCipher = null;

			// Unlike the byte-array encrypt, the provider is named here, so a provider that is not
			// installed fails with NoSuchProviderException.
			t_cipherCipher = Cipher.getInstance(alg_sm4, t_strProvider);
			t_cipherCipher.init(Cipher.ENCRYPT_MODE,skeyKey);

			fout=new RandomAccessFile(outfile,"rw");
			FileInputStream fin = new FileInputStream(infile);

			bis = new BufferedInputStream(fin);
			byte[] tmpbuf_or = new byte[block];

			for(int num = 0; ((num = bis.read(tmpbuf_or))!=-1);) {
	            fout.write(t_cipherCipher.update(tmpbuf_or, 0, num));
	        }
	        // doFinal emits whatever the cipher still buffers, including any padding the
	        // transformation adds.
	        fout.write(t_cipherCipher.doFinal());
		 }
		catch(Exception e){
			f.delete();
			throw e;
		}
		finally{
			// fout is closed before bis, each close guarded separately; closing bis also closes
			// the FileInputStream it wraps.
			if(fout!=null)
			{
				try{
					fout.close();
				}
				catch(IOException io1)
				{
					io1.printStackTrace();
				}
			}
			if(bis!=null)
			{
				try{
					bis.close();
				}
				catch(IOException io)
				{
					;
				}
			}
		}
		
	}

	//利用对称算法进行大文件解密
	public void decrypt(String infile, String outfile, byte[] key, String alg_sm4,String t_strProvider) throws IOException, InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException{
		// Mirror of the file encrypt: the same delete-and-recreate of the output, the same block
		// loop with update and doFinal, and the same delete-then-rethrow on failure. A wrong key
		// or truncated input typically fails only at doFinal, after most output is written, and
		// the catch then removes that output.
		BufferedOutputStream bos=null;
		RandomAccessFile fin=null;
		File f = new File(outfile);
        try
        {
          if (f.exists())
          {
            f.delete();
          } 
          f.createNewFile();
				SecretKeySpec skeyKey = new SecretKeySpec(key, alg_sm4);
				Cipher t_cipherCipher = null;

				t_cipherCipher = Cipher.getInstance(alg_sm4, t_strProvider);
				t_cipherCipher.init(Cipher.DECRYPT_MODE,skeyKey);

				fin=new RandomAccessFile(infile,"r");
				bos=new BufferedOutputStream(new FileOutputStream(outfile));
				byte[] tmpbuf_or = new byte[block];

				for(int num = 0; ((num = fin.read(tmpbuf_or))!=-1);) {
		            bos.write(t_cipherCipher.update(tmpbuf_or, 0, num));
		        }
		        bos.write(t_cipherCipher.doFinal());

			}
			catch(Exception e){
				f.delete();
				throw e;
			}
			finally{
				if(fin!=null)fin.close();
				if(bos!=null)bos.close();
			}
	}
	/**
	 * Streaming counterpart of verifySign: the file goes to the Signature in block-sized chunks
	 * and verify runs once at the end. Nothing is caught here, so an unknown algorithm, an
	 * unusable certificate or an unreadable file throws to the caller.
	 */
	public boolean verifySign(String infile, byte[] t_bSign, String t_strALG, Certificate t_certCert,String t_strProvider)throws IOException, InvalidKeyException, NoSuchAlgorithmException, SignatureException{
		boolean result = false;

        // The provider is looked up by name among the installed providers. A name that is not
        // installed gives null, and getInstance rejects a null provider with an exception.
        Signature t_signer = Signature.getInstance(t_strALG, Security.getProvider(t_strProvider));

        t_signer.initVerify(t_certCert);

        byte[] tmpbuf_or = new byte[block];
    			BufferedInputStream bis=null;
    			FileInputStream fin=null;
    			try{
		    		fin = new FileInputStream(infile);
		
		    		bis = new BufferedInputStream(fin);
		
		    		for(int num = 0; ((num = bis.read(tmpbuf_or))!=-1);) {
		        			t_signer.update(tmpbuf_or, 0, num);
		    		}
			}
			finally{
				// Closing bis closes fin too; the second close on the already closed
				// FileInputStream has no further effect.
				if(bis!=null)bis.close();
				if(fin!=null)fin.close();
			}
		result = t_signer.verify(t_bSign);

		return result;
	}
}
