/*
 * Fetches a URL's rating from a remote service over HTTP. checkUrlRemote has TmmsJni split the URL
 * into host and path. queryRemote builds the request URL with TmmsJni, sends a GET through a
 * client from createHttpClient, reads the body with readResponseBody and hands it to
 * TmmsJni.parseResponse. On success, the rating fields TmmsJni exposes are copied into the
 * caller's entry. State is shared through static fields: TmmsJni's results, the current proxy
 * settings and a flag that gives the first lookup a longer timeout.
 */
package com.pelsavio.tmmssuite.wtp.urlcheck;

import com.pelsavio.tmmssuite.core.process.ProxySettings;
import com.pelsavio.tmmssuite.core.sys.AppLog;
import com.pelsavio.tmmssuite.wtp.urlcheck.jni.TmmsJni;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.params.ConnRoutePNames;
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

public class UrlRemoteChecker {
	/**
	 * True until the first lookup that reaches a remote query. That query gets a 10 second timeout
	 * and every later one gets 5.
	 */
	private static boolean useDefaultTimeout = true;
	/**
	 * These proxy fields are overwritten by loadProxySettings each time a client is created.
	 */
	private static String proxyHost = null;
    private static String proxyPort = null;
    private static String proxyUser = null;
    private static String proxyPassword = null;
	
	static {
		// Load failures are swallowed, so the class still loads even when the native library is
		// absent.
		try {			
			System.loadLibrary("tmms-jni");
		} catch (UnsatisfiedLinkError ule) {
			// ignored
		} catch (SecurityException se) {
			// ignored
		} catch (Exception e) {
			// ignored
		}
	}

	/**
	 * Returns the value of TmmsJni.parseResponse, or -1 when no request URL is built, the request
	 * fails, or the body is missing or not HTTP 200. A fresh client is built per call and its
	 * connection manager is shut down in finally, so no connection outlives the call.
	 */
	public static int queryRemote(String host, String path, String port, int timeout, String serverUrl) {
		int response = -1;

		HttpClient httpClient = UrlRemoteChecker.createHttpClient(timeout);

		String url = TmmsJni.getRequestURL(host, path, port, serverUrl);
		if (url != null) {
			HttpGet httpGet = new HttpGet(url.replaceFirst("(?<!:)//", "/"));
			// Asks the server to close the connection after replying, matching the per-call client
			// that is shut down below.
			httpGet.setHeader("Connection", "close");
			try {
				HttpResponse httpResponse = httpClient.execute(httpGet);
				String contents = UrlRemoteChecker.readResponseBody(httpResponse);
				if (contents != null) {
					response = TmmsJni.parseResponse(contents);
				}
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				// This also catches IOExceptions that readResponseBody rethrows through
				// sneakyThrow without declaring them.
				e.printStackTrace();
			} finally {
				httpClient.getConnectionManager().shutdown();
			}
		}
		return response;
	}

	/**
	 * Returns the charset parameter of the first Content-Type element, or null when there is no
	 * entity, header or parameter.
	 */
	private static String getCharset(final HttpEntity entity) {
        String charset = null;
        if (entity == null) {
        	AppLog.error("entity == null, so return charset");
        } else {
        	if (entity.getContentType() != null) {
                HeaderElement[] values = entity.getContentType().getElements();
                if (values.length > 0) {
                    NameValuePair param = values[0].getParameterByName("charset");
                    if (param != null) {
                        charset = param.getValue();
                    }
                }
            }
        }
        return charset;
    }
	
	 /**
	  * Returns the body text only for status 200 with an entity and a stream; otherwise it logs
	  * and returns null. Any exception, checked or not, is rethrown unchanged through sneakyThrow,
	  * so I/O errors reach the caller even though none is declared.
	  */
	 public static String readResponseBody(final HttpResponse response) {
	      try {
	        String content = null;
	        if (response == null) { 
	        	AppLog.error("response == null");
	        } else {
	        	int status = response.getStatusLine().getStatusCode();
	            if (status != HttpStatus.SC_OK) {
	            	AppLog.error("statusCode = " + status);
	            } else {
	            	HttpEntity entity = response.getEntity();
	                if (entity == null) {
	                	AppLog.error("entity == null");
	                } else {
	                	InputStream instream = entity.getContent();
	                    if (instream == null) {
	                    	AppLog.error("instream == null");
	                    } else {
	                        String charset = getCharset(entity);
	                        if(charset == null) {
	                        	// Falls back to HttpClient's default content charset when the
	                        	// response names none.
	                        	charset = HTTP.DEFAULT_CONTENT_CHARSET;
	                        }
	                        Reader reader = new InputStreamReader(instream, charset);
	                        
	                        StringBuilder buffer = new StringBuilder();
	                        try {
	                        	// Reads in 1024-char chunks, and the reader is closed in finally
	                        	// even if a read fails.
	                        	char[] tmp = new char[1024];
	                                int l;
	                                while ((l = reader.read(tmp)) != -1) {
	                                    buffer.append(tmp, 0, l);
	                                }
	                        } finally {
	                        	reader.close();
	                        }
	                        content = buffer.toString();
	                    }
	                }
	            }
	        }
	        return content;
	      } catch (Throwable t) {
	        throw sneakyThrow(t);
	      }
	    }
	
	 /**
	  * timeout is in seconds and is converted to milliseconds for both connect and read, so 10
	  * becomes 10000. Proxy settings are reloaded on every call, so a changed proxy applies to the
	  * next client.
	  */
	 public static HttpClient createHttpClient(int timeout) {    
            HttpParams params = new BasicHttpParams();

            // Set some global connection parameters
	    HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, HTTP.DEFAULT_CONTENT_CHARSET);
            HttpProtocolParams.setUseExpectContinue(params, true);
            HttpConnectionParams.setConnectionTimeout(params, timeout * 1000);
            HttpConnectionParams.setSoTimeout(params, timeout * 1000);
            HttpConnectionParams.setSocketBufferSize(params, 8192);
            HttpConnectionParams.setTcpNoDelay(params, true);

            // Register standard protocols.
            SchemeRegistry schemeRegistry = new SchemeRegistry();
            schemeRegistry.register(new Scheme("http",
                                    PlainSocketFactory.getSocketFactory(), 80));
            schemeRegistry.register(new Scheme("https",
                                    SSLSocketFactory.getSocketFactory(), 443));

            // Create an HttpClient with the ThreadSafeClientConnManager.
            // This connection manager must be used if more than one thread will
            // be using the HttpClient.
            
            ConnManagerParams.setMaxConnectionsPerRoute(params, new ConnPerRouteBean());
            ClientConnectionManager cm = new ThreadSafeClientConnManager(params, schemeRegistry);
            DefaultHttpClient httpClient = new DefaultHttpClient(cm, params);
            

            loadProxySettings();
            // Support HTTP proxy
            if (proxyHost != null && proxyPort != null) {
                // A non-numeric port makes parseInt throw NumberFormatException. A number outside
                // 1 to 65535, such as 0 or 70000, falls back to 80.
                int port = Integer.parseInt(proxyPort);
                if(port <= 0 || port > 65535) {
                    port = 80;
                }
                HttpHost proxy = new HttpHost(proxyHost, port);
                // Credentials are set only when both user name and password are present, scoped to
                // the proxy host and port.
                if(proxyUser != null && proxyPassword != null) {
                    UsernamePasswordCredentials creds = new UsernamePasswordCredentials(proxyUser, proxyPassword);
                    httpClient.getCredentialsProvider().setCredentials(new AuthScope(proxyHost, port), creds);
                }
                httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
            }

            return httpClient;
        }
	
	/**
	 * Copies the current proxy values into the static fields that createHttpClient reads; the log
	 * line leaves out the password.
	 */
	private static void loadProxySettings() {
            proxyHost = ProxySettings.getHost();
            proxyPort = ProxySettings.getPort();
            proxyUser = ProxySettings.getUsername();
            proxyPassword = ProxySettings.getPassword();
            AppLog.debug("Proxy: host =" + proxyHost + " port =" + proxyPort + " username =" + proxyUser);
        }

	/**
	 * Synchronized on the class, so one call's getURLInfo, query and reads of TmmsJni's static
	 * host, path and rating fields do not interleave with another call through this method. It
	 * returns true and fills type, score and risk only when the URL parses and the remote result
	 * is 0, and ratingException records that same outcome.
	 */
	public static synchronized boolean checkUrlRemote(String cacheUrl, String port, UrlCacheEntry entry, String serverUrl) {
            if (cacheUrl == null || cacheUrl.length() <= 0 || port == null 
                    || entry == null) {
                    return false;
            }
            boolean ret = true;
            // getURLInfo must return 0 and leave both host and path set. Otherwise no request is
            // made and entry's rating fields are left as they were.
            boolean parsed = (TmmsJni.getURLInfo(cacheUrl) == 0) && TmmsJni.host != null && TmmsJni.path != null;
            if (parsed) {
                // the first query gets a longer timeout
                int timeout = 5;
                if (useDefaultTimeout) {
                        timeout = 10;
                }

                int result = UrlRemoteChecker.queryRemote(TmmsJni.host, TmmsJni.path, port, timeout, serverUrl);

                if (useDefaultTimeout) useDefaultTimeout = false;
                if (result == 0) {
                    entry.type = TmmsJni.type;
                    entry.score = TmmsJni.score;
                    entry.risk = TmmsJni.risk;
                    entry.ratingException = true;
                } else {
                    entry.ratingException = false;
                    ret = false;
                }
            } else {
                entry.ratingException = false;
                ret = false;
            }

            return ret;
	}

	// rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// T is erased, so the cast is unchecked and the original Throwable is thrown as it is. The
		// RuntimeException return type only lets callers write throw sneakyThrow(t).
		throw (T) thrown;
	}
}
