/*
 * Validates X.509 certificate chains by handing every check to the platform's default trust
 * manager, which is looked up again on each call rather than cached. systemTrustManager is also
 * used directly by the trust manager inside SSLSocketFactoryImp.
 */
package com.elmerex.video.hukouupload;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class DefaultTrustManager implements X509TrustManager{

	@Override  
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
		systemTrustManager().checkClientTrusted(chain, authType);
    }  
  
    @Override  
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {  
		systemTrustManager().checkServerTrusted(chain, authType);
    }  
  
    @Override  
    public X509Certificate[] getAcceptedIssuers() {  
        return null;  
    }  

	// the platform's trust manager, backed by the system CA store
	static X509TrustManager systemTrustManager() throws CertificateException {
		try {
			// Initializing with a null KeyStore makes the factory use the default trust store, and
			// the first X509TrustManager it offers is returned.
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			factory.init((KeyStore) null);
			for (TrustManager manager : factory.getTrustManagers()) {
				if (manager instanceof X509TrustManager) {
					return (X509TrustManager) manager;
				}
			}
		} catch (GeneralSecurityException e) {
			// Wrapping lookup failures as CertificateException lets the check methods report them
			// without widening their throws clauses.
			throw new CertificateException(e);
		}
		throw new CertificateException("no X509TrustManager available");
	}
	
}
