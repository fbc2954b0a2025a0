/*
 * Runs HTTP requests through one DefaultHttpClient that is built when the class loads and shared
 * by all callers. execute sends a request and returns the body as a string only for status 200;
 * any other outcome becomes an HttpStatusException carrying the code. The client pools connections
 * through a thread-safe manager, so concurrent callers can share it.
 */
package com.pelsavio.tmmssuite.wtp.web;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRoute;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

public class HttpUtil {
	public static DefaultHttpClient client = null;
	
	private static String readStream(InputStream in) throws IOException {
		 // Reads the body in 512-char chunks and decodes it as UTF-8, regardless of any charset
		 // the response declares.
		 StringBuilder sb = new StringBuilder(1024);
		 char[] buffer = new char[512];
		 int count = 0;

		 BufferedReader reader = null;
		 try {
		  reader = new BufferedReader(new InputStreamReader(in, "UTF-8"), buffer.length);
		  while ((count = reader.read(buffer)) != -1) {
			  sb.append(buffer, 0, count);
		  }
		 }finally {
			 // Closing the reader closes the entity stream, which also releases the connection
			 // back to the manager.
			 if (reader != null) {
				 try{
					 reader.close();
				 }catch(IOException e) {
					 e.printStackTrace();
				 }
			 }
		 }
		 return sb.toString();
	}

	public static String execute(HttpUriRequest req)
			throws HttpStatusException, IOException {
		HttpResponse res = client.execute(req);

		if (res == null) {
			throw new HttpStatusException(-1);
		}
		
		int statusCode = res.getStatusLine().getStatusCode();
		HttpEntity entity = res.getEntity();
		if (statusCode != HttpStatus.SC_OK) {
			// Consuming the body hands the pooled connection back.
			if (entity != null) {
				entity.consumeContent();
			}
			throw new HttpStatusException(statusCode);
		}

		// A 200 response without a body still fails, with code 200 in the exception.
		if (entity == null) {
			throw new HttpStatusException(statusCode);
		}
		return readStream(entity.getContent());
	}

	private static void initClient() {
		HttpParams params = new BasicHttpParams();
		HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
		// ISO-8859-1 is the default charset for request content. Expect: 100-continue is off, so
		// bodies are sent without waiting for an interim reply.
		HttpProtocolParams.setContentCharset(params, HTTP.ISO_8859_1);
		HttpProtocolParams.setUseExpectContinue(params, false);

		// Connecting and reading each time out after 10 seconds.
		HttpConnectionParams.setConnectionTimeout(params, 10 * 1000);
		HttpConnectionParams.setSoTimeout(params, 10 * 1000);
		HttpConnectionParams.setSocketBufferSize(params, 8192);
		HttpConnectionParams.setTcpNoDelay(params, true);

		SchemeRegistry sr = new SchemeRegistry();
		sr.register(new Scheme("http", PlainSocketFactory.getSocketFactory(),
				80));

		X509HostnameVerifier verifier = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;
		SSLSocketFactory sslFactory = SSLSocketFactory.getSocketFactory();
		sslFactory.setHostnameVerifier(verifier);
		sr.register(new Scheme("https", sslFactory, 443));

		// At most 10 pooled connections per host route; an eleventh concurrent request to the same
		// route waits until one frees up.
		ConnPerRoute connPerRoute = new ConnPerRouteBean(10);
		ConnManagerParams.setMaxConnectionsPerRoute(params, connPerRoute);

		ClientConnectionManager manager = new ThreadSafeClientConnManager(
				params, sr);

		HttpUtil.client = new DefaultHttpClient(manager, params);
	}
	
	static {
		// Builds the client on class load, so execute can use it without any setup call.
		initClient();
	 }
}
