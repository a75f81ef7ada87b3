/*
 * Supplies TLS sockets to Apache HttpClient from its own SSLContext, whose only trust manager
 * defers every certificate check to DefaultTrustManager.systemTrustManager(). The host name
 * verifier, which the caller sets on this factory, is applied to each layered socket after it is
 * created.
 */
package com.elmerex.video.hukouupload;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class SSLSocketFactoryImp extends SSLSocketFactory {
	/**
	 * This field is initialized after super(truststore) returns, so it is ready before the
	 * constructor body calls init.
	 */
	final SSLContext sslContext = SSLContext.getInstance("TLS");

	public SSLSocketFactoryImp(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
		super(truststore);

		// certificate checks are left to the platform's default trust manager
		TrustManager tm = new X509TrustManager() {
			@Override
			public void checkClientTrusted(X509Certificate[] chain,
					String authType) throws CertificateException {
				DefaultTrustManager.systemTrustManager().checkClientTrusted(chain, authType);
			}

			@Override
			public void checkServerTrusted(X509Certificate[] chain,
					String authType) throws CertificateException {
				DefaultTrustManager.systemTrustManager().checkServerTrusted(chain, authType);
			}

			@Override
			public X509Certificate[] getAcceptedIssuers() {
				return null;
			}
		};

		// Null key managers mean no client certificate is offered, and null randomness lets the
		// platform choose its default source.
		sslContext.init(null, new TrustManager[] {tm}, null);
	}

	@Override
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException
	{
		SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
		// verify throws an IOException on a mismatch, so a socket whose certificate does not match
		// host never reaches the caller.
		getHostnameVerifier().verify(host, sslSocket);
		return sslSocket;
	}

	@Override
	public Socket createSocket() throws IOException
	{
		return sslContext.getSocketFactory().createSocket();
	}
}
