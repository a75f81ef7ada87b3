/*
 * Sends form posts and multipart photo uploads to one HTTPS service and reports results to
 * HukouuploadObserver.handler. Each request method builds a list of name/value pairs and hands it,
 * with a path under baseUrl, to a new HttpsPostThread, so it returns before any reply arrives.
 * startUpload runs postMultipartUpload on a background thread. That method opens one connection
 * per material entry through getConnection, writes the multipart body, and reads the reply through
 * getResponse. Upload results and failures, the latter as "404;", reach the handler as message
 * 107.
 */
package com.elmerex.video.hukouupload;

import android.os.Message;

import com.elmerex.video.Util;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Shini {

	/**
	 * Every request URL in this class is this base plus a path such as "/jk/getToken" or
	 * "/jk/upload".
	 */
	static String baseUrl = "https://api.hukou.example:8888/com.hr.index"; // 正式地址

	// multipart 分隔符
	static String boundary = "---------------------------7db372eb000e2";

	public static void requestToken(String id) {
		// The digest returned by HMAC.hmacMd5Hex for the fixed tel value is sent alongside it as
		// EncryptTel.
		String md5 = HMAC.hmacMd5Hex("13800000000", "YOUR_SECRET_KEY");
		Util.Trace("encrypt=======md5=========" + md5);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		NameValuePair pamare1 = new BasicNameValuePair("tel", "13800000000");
		NameValuePair pamare2 = new BasicNameValuePair("EncryptTel", md5);
		params.add(pamare1);
		params.add(pamare2);
		// Each request method passes the handler, the full URL, its pairs, 200 and its own
		// trailing number, from 101 here to 106 in requestHouseholdData.
		new HttpsPostThread(HukouuploadObserver.handler, baseUrl + "/jk/getToken", params, 200,
				101).start();
	}

	public static void requestPcss(String token) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		NameValuePair tokenParam = new BasicNameValuePair("token", token);
		params.add(tokenParam);
		new HttpsPostThread(HukouuploadObserver.handler, baseUrl + "/jk/getPcss", params, 200,
				102).start();
	}

	public static void requestDeclareCategory(String token) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		NameValuePair tokenParam = new BasicNameValuePair("token", token);
		params.add(tokenParam);
		new HttpsPostThread(HukouuploadObserver.handler, baseUrl + "/jk/getDeclareCategory", params, 200,
				103).start();
	}

	public static void submitMaterial(String categoryid, String token, String name, String phoneNO) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		NameValuePair pamareCategoryid = new BasicNameValuePair("categoryId", categoryid);
		NameValuePair tokenParam = new BasicNameValuePair("token", token);
		NameValuePair nameParam = new BasicNameValuePair("name", name);
		NameValuePair phoneNOParam = new BasicNameValuePair("phoneNO", phoneNO);
		params.add(pamareCategoryid);
		params.add(tokenParam);
		params.add(nameParam);
		params.add(phoneNOParam);
		new HttpsPostThread(HukouuploadObserver.handler, baseUrl + "/jk/getMaterial", params, 200,
				104).start();
	}

	public static void requestDeclareStatus(String token, String name, String phoneNO) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		NameValuePair nameParam = new BasicNameValuePair("name", name);
		NameValuePair phoneNOParam = new BasicNameValuePair("phoneNO", phoneNO);
		NameValuePair tokenParam = new BasicNameValuePair("token", token);
		params.add(nameParam);
		params.add(phoneNOParam);
		params.add(tokenParam);
		new HttpsPostThread(HukouuploadObserver.handler, baseUrl + "/jk/declareStatus", params, 200,
				105).start();
	}

	public static void requestHouseholdData(String token, String idCard) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		NameValuePair idcardParam = new BasicNameValuePair("idcard", idCard);
		NameValuePair tokenParam = new BasicNameValuePair("token", token);
		params.add(idcardParam);
		params.add(tokenParam);
		new HttpsPostThread(HukouuploadObserver.handler, baseUrl + "/jk/getSetDownHouseholdData", params, 200,
				106).start();
	}

	static Map formFields = new HashMap();

	static Map materialFiles = new HashMap();

	@SuppressWarnings("deprecation")
	public static void startUpload(Map formFields, Map materialFiles)
			throws IOException, KeyManagementException, NoSuchAlgorithmException, NoSuchProviderException {
		Shini.formFields = formFields;
		Shini.materialFiles = materialFiles;
		// Network work runs on a new thread, so the caller is not blocked. Only an IOException
		// reaches the handler, as message 107 "404;"; the three security exceptions are only
		// traced.
		new Thread(new Runnable() {
			public void run() {
				Util.Trace("==Thread=upload ===run===");
				try {
					Shini.postMultipartUpload(baseUrl + "/jk/upload", formFields, materialFiles); // this call's own maps
				} catch (KeyManagementException e) {
					Util.Trace("==KeyManagementException====");
				} catch (NoSuchAlgorithmException e) {
					Util.Trace("==NoSuchAlgorithmException===");
				} catch (NoSuchProviderException e) {
					Util.Trace("==NoSuchProviderException===");
				} catch (IOException e) {
					Util.Trace("==IOException===");
					e.printStackTrace();
					HukouuploadObserver.handler.sendMessage(Message.obtain(HukouuploadObserver.handler, 107, "404;"));
				}
			}
		}).start();
	}

	static void postMultipartUpload(String url, Map formFields, Map fileFields)
			throws IOException, KeyManagementException, NoSuchAlgorithmException, NoSuchProviderException {
		// A part is written only for a non-null value. Keys and values are cast to String, so a
		// value of another type throws ClassCastException before any connection opens.
		Set fieldSet = formFields.entrySet();
		Iterator fieldIt = fieldSet.iterator();
		StringBuffer content = new StringBuffer();
		while (fieldIt.hasNext()) {
			Entry formEntry = (Entry) fieldIt.next();
			String name = (String) formEntry.getKey();
			String value = (String) formEntry.getValue();
			if (value != null) {
				content.append("\r\n").append("--").append(boundary);
				content.append("\r\n").append("Content-Disposition: form-data; name=\"" + name + "\"\r\n");
				content.append("\r\n").append(value);
			}
		}

		// Counts material entries so the last one can be flagged. With an empty fileFields map the
		// loop never runs, so no request is sent and no message is posted.
		int index = 0;
		Set fileSet = fileFields.entrySet();
		Iterator fileIt = fileSet.iterator();
		while (fileIt.hasNext()) {
			index = index + 1;
			Entry fileEntry = (Entry) fileIt.next();
			String name = (String) fileEntry.getKey();

			// Each material entry gets its own request body. The body begins with a copy of all
			// form parts, then adds clmc holding the entry key, and then flag.
			StringBuffer materialPost = new StringBuffer();
			materialPost.append(content);
			materialPost.append("\r\n").append("--").append(boundary);
			materialPost.append("\r\n").append("Content-Disposition: form-data; name=\"clmc\"\r\n");
			materialPost.append("\r\n").append(name);
			materialPost.append("\r\n").append("--").append(boundary);
			materialPost.append("\r\n").append("Content-Disposition: form-data; name=\"flag\"\r\n");
			// 标识是否是最后一个材料
			if (index == fileFields.size()) {
				materialPost.append("\r\n").append("1");
			} else {
				materialPost.append("\r\n").append("0");
			}

			OutputStream output = null;
			HttpsURLConnection connection = null;
			try {
				// If getConnection returned null, getOutputStream throws NullPointerException,
				// which is caught here. Earlier entries have already been sent, and returning
				// skips every later one.
				connection = getConnection(url);
				output = connection.getOutputStream();
			} catch (Exception e) {
				Util.Trace("=writeMaterial=getConnection=Exception =");
				HukouuploadObserver.handler.sendMessage(Message.obtain(HukouuploadObserver.handler, 107, "404;"));
				return;
			}
			try {
				output.write(materialPost.toString().getBytes());
				// The entry value must be a List<String> of file paths. Each file becomes a
				// "photo" part labelled image/jpeg whatever its real format, and its bytes are
				// streamed in 1024-byte chunks.
				List<String> fileList = (List<String>) fileEntry.getValue();
				for (String filepath : fileList) {
					Util.Trace("=path=material =" + filepath);
					File file = new File(filepath);
					String filename = file.getName();
					String contentType = "image/jpeg";
					StringBuffer strBuf = new StringBuffer();
					strBuf.append("\r\n").append("--").append(boundary);
					strBuf.append("\r\n").append(
							"Content-Disposition: form-data; name=\"photo\"; filename=\"" + filename + "\"");
					strBuf.append("\r\n").append("Content-Type:" + contentType + "\r\n\r\n");
					output.write(strBuf.toString().getBytes());
					try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
						int bytes = 0;
						byte[] bufferOut = new byte[1024];
						while ((bytes = in.read(bufferOut)) != -1) {
							output.write(bufferOut, 0, bytes);
						}
					}
				}
				// The closing boundary ends the body. Closing output before getResponse completes
				// the request so the server can answer.
				byte[] endData = ("\r\n--" + boundary + "--\r\n").getBytes();
				output.write(endData);
				output.close();
				String resultFinal = getResponse(connection, output);
				Util.Trace("==resultFinal===" + resultFinal);
				// One 107 message is posted per material entry, so n entries yield up to n
				// results.
				Message msg = Message.obtain(HukouuploadObserver.handler, 107, resultFinal);
				HukouuploadObserver.handler.sendMessage(msg);
			} catch (IOException ioe) {
				// Rethrowing ends the loop and hands the error to startUpload's thread, which
				// posts "404;". The finally block still closes the stream and disconnects.
				throw ioe;
			} finally {
				if (output != null)
					try {
						output.close();
					} catch (IOException ioex) {
						ioex.printStackTrace();
					}
				connection.disconnect(); // also when writing failed
			}
		}
	}

	private static HttpsURLConnection getConnection(String url) {
		HttpsURLConnection uRLConnection = null;
		try {
			URL uploadURL = new URL(url);
			uRLConnection = (HttpsURLConnection) uploadURL.openConnection();
			Util.Trace("getConnection======111==========");
			Util.Trace("getConnection======222==========");
			// No key managers are given, and a null trust-manager array makes init fall back to
			// the installed default trust managers. The context only adds a fresh SecureRandom.
			SSLContext ctx = SSLContext.getInstance("SSL");
			Util.Trace("getConnection======333==========");
			ctx.init(new KeyManager[0], (TrustManager[]) null, new SecureRandom());
			Util.Trace("getConnection======444==========");

			SSLSocketFactory ssf = ctx.getSocketFactory();
			((HttpsURLConnection) uRLConnection).setSSLSocketFactory(ssf);
			Util.Trace("getConnection======555==========");

			((HttpsURLConnection) uRLConnection).setDoOutput(true);// 允许输出流
			Util.Trace("getConnection======666==========");
			((HttpsURLConnection) uRLConnection).setDoInput(true);// 允许输入流
			Util.Trace("getConnection======777==========");
			((HttpsURLConnection) uRLConnection).setUseCaches(false);// 不允许使用缓存
			Util.Trace("getConnection======888==========");
			((HttpsURLConnection) uRLConnection).setRequestProperty("Connection", "Keep-Alive");// 使用Keep-Alive
			Util.Trace("getConnection======999==========");
			((HttpsURLConnection) uRLConnection).setRequestProperty("Content-Type",
					"multipart/form-data; boundary=" + boundary);
			Util.Trace("getConnection======1000==========");
		} catch (Exception ex) {
			Util.Trace("getConnection======Exception==========");
			ex.printStackTrace();
		}
		return uRLConnection;
	}

	private static String getResponse(HttpsURLConnection connection, OutputStream output) {
		InputStream is = null;
		InputStreamReader isr = null;
		BufferedReader rd = null;
		StringBuffer buffer = new StringBuffer();
		try {
			is = connection.getInputStream();
			isr = new InputStreamReader(is, "UTF-8");
			rd = new BufferedReader(isr);
			String lines;
			// Lines are joined without separators, so a reply "ok\n1" becomes "ok1".
			while ((lines = rd.readLine()) != null) {
				buffer.append(lines);
			}
		} catch (Exception ex) {
			Util.Trace("getResponse======Exception==========");
			buffer = new StringBuffer("404;"); // an error status or a failed read is no upload result
		} finally {
			// The reader, the stream reader and the input stream are closed in turn, and each
			// failure is only printed. The connection is then disconnected, so it cannot be reused
			// after this call.
			if (rd != null) {
				try {
					rd.close();
				} catch (IOException ioex) {
					ioex.printStackTrace();
				}
			}
			if (isr != null) {
				try {
					isr.close();
				} catch (IOException ioex) {
					ioex.printStackTrace();
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException ioex) {
					ioex.printStackTrace();
				}
			}
			if (connection != null) {
				connection.disconnect();
			}
		}
		Util.Trace("getResponse======buffer.toString()==========" + buffer.toString());

		return buffer.toString();
	}
}
