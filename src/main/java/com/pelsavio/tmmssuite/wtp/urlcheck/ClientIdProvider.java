package com.pelsavio.tmmssuite.wtp.urlcheck;

/**
 * Supplies the client id sent with each remote URL query. UrlChecker looks up an implementation in
 * ObjectRegistry under WtpKeys.serverUrlKey.
 */
public interface ClientIdProvider {
	String getClientId();
}
