/*
 * Runs one HTTP or HTTPS GET on its own thread and posts the outcome to an Android Handler as a
 * String. The message's what is the code given to the constructor. run sets 10-second connect and
 * read timeouts and gets a client from createHttpClient. It then turns the three outcomes into
 * message text: the body for status 200, "<status>;" for any other status, and "404;" for any
 * exception.
 */
package com.elmerex.video.hukouupload;

import android.os.Handler;
import android.os.Message;

import com.elmerex.video.Util;

import java.net.SocketException;
import java.net.UnknownHostException;
import java.security.KeyStore;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class HttpsGetThread extends Thread{
	private Handler handler;
	private String url;
	/**
	 * Sent back as Message.what so the receiving Handler can tell which request a result belongs
	 * to.
	 */
	private int what;
	
	public HttpsGetThread(Handler handler, String url, int what) {
		super();
		this.handler = handler;
		this.url = url;
		this.what = what;
	}
	
	public void run() {
		try {
			
			HttpParams mHttpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(mHttpParams, 10 * 1000);
			HttpConnectionParams.setSoTimeout(mHttpParams, 10 * 1000);
		    HttpClient httpClient = createHttpClient(mHttpParams);
			
			HttpGet httpGet = new HttpGet(url);
			httpGet.setParams(mHttpParams);
			
			HttpResponse response;
			try {
				response = httpClient.execute(httpGet);
			} catch (UnknownHostException e) {
				// Network failures are rethrown as plain exceptions so the outer catch turns them
				// into the same "404;" reply.
				throw new Exception("Unable to access "+e.getLocalizedMessage());
			} catch (SocketException e) {
				throw new Exception(e.getLocalizedMessage());
			}
			
			int sCode = response.getStatusLine().getStatusCode(); //状态码
			Util.Trace("sCode======get==========" + sCode);
			if (sCode == HttpStatus.SC_OK) {
				// A 200 reply carries the raw body with no status prefix, unlike HttpsPostThread,
				// which sends "200;" plus the body.
				String result = EntityUtils.toString(response.getEntity(), HTTP.UTF_8);
				Util.Trace("result===get====HttpStatus.SC_OK=========" + result);
				handler.sendMessage(Message.obtain(handler, what, result));
			}else{
				// For a non-200 reply only the code and a semicolon are sent, e.g. "500;".
				String result = sCode+";";
				Util.Trace("result===get====HttpStatus.ERROR====111=====" + result);
				handler.sendMessage(Message.obtain(handler, what, result));
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including a timeout or a malformed URL rejected by HttpGet, is reported
			// as "404;", so the receiver gets a status-like string rather than nothing.
			if (handler!=null) {
				Util.Trace("result===get====HttpStatus.ERROR====111=====" + (HttpStatus.SC_NOT_FOUND + ";"));
				handler.sendMessage(Message.obtain(handler, what, (HttpStatus.SC_NOT_FOUND + ";")));
			}
		}
		super.run();
	}
	
	
	public static HttpClient createHttpClient(HttpParams params)  
    {  
        HttpClient mHttpClient = null ;  
        try {  
            // An empty keystore, initialized by load(null, null), fills the constructor's
            // truststore argument. Certificate checks are done by the trust manager that
            // SSLSocketFactoryImp installs in its own context.
            KeyStore localKeyStore = KeyStore.getInstance(KeyStore.getDefaultType());  
            localKeyStore.load(null, null);  
  
            SSLSocketFactory mSSLSocketFactory = new SSLSocketFactoryImp(localKeyStore);  
            mSSLSocketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);  
  
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);  
            HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);  
            HttpProtocolParams.setUseExpectContinue(params, true);  
  
            SchemeRegistry registry = new SchemeRegistry();  
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));  
            registry.register(new Scheme("https", mSSLSocketFactory, 443));  
  
            ClientConnectionManager manager = new ThreadSafeClientConnManager(params, registry);  
            mHttpClient = new DefaultHttpClient(manager, params);  
  
        } catch (Exception e)   
        {  
            // If any setup step throws, a default client without the custom scheme registry is
            // returned, so the caller always gets a client.
            mHttpClient = new DefaultHttpClient(params);  
        }  
        return mHttpClient ;  
    }
}
