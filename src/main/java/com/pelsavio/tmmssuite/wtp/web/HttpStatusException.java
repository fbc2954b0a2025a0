/*
 * Carries the HTTP status that made a request fail; HttpUtil uses -1 when no response arrived.
 */
package com.pelsavio.tmmssuite.wtp.web;

public class HttpStatusException extends Exception {
	private int statusCode = 0;

	public HttpStatusException(int statusCode) {
		this.statusCode = statusCode;
	}

	public int getStatusCode() {
		return statusCode;
	}
}
