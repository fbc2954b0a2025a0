/*
 * Nothing here caches the URL; the implementation answers each call.
 */
package com.pelsavio.tmmssuite.wtp.urlcheck;

/**
 * Supplies the reputation server URL that each remote URL query goes to. UrlChecker looks up an
 * implementation in ObjectRegistry under WtpKeys.serverUrlKey.
 */
public interface ServerUrlProvider {
	String getServerUrl();
}
