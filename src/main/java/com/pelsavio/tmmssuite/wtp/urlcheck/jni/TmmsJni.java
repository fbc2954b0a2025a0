/*
 * Bridges Java to native URL-reputation code. The static native methods do the work, and the cb_
 * methods take the results they report and store them in static fields. Callers then read those
 * fields through the getters. All callers share one set of fields, so each read shows only the
 * most recent callback or setter.
 */
package com.pelsavio.tmmssuite.wtp.urlcheck.jni;

public class TmmsJni {

	public static String host = null;
	public static String path = null;
	// variable for tmmsGetReputationResult
	public static int type = -1;
	public static int score = -1;
	public static int risk = -1;

	// static for NativeMethod
	public static void cb_tmmsGetHostPath(String host, String path) {
		TmmsJni.host = host;
		TmmsJni.path = path;
	}

	/**
	 * Replaces all three reputation fields at once.
	 */
	public static void cb_tmmsGetReputationResult(int type, int score, int risk) {
		TmmsJni.type = type;
		TmmsJni.score = score;
		TmmsJni.risk = risk;
	}

	public native static int getURLInfo(String url);

	public native static String getRequestURL(String host,
			String path, String port, String serverUrl);

	public native static int parseResponse(String data);

	public static String getHost() {
		return host;
	}

	public static void setHost(String host) {
		TmmsJni.host = host;
	}

	public static void setPath(String path) {
		TmmsJni.path = path;
	}

	public static String getPath() {
		return path;
	}

	public static int getType() {
		return type;
	}

	public static void setType(int type) {
		TmmsJni.type = type;
	}

	public static int getScore() {
		return score;
	}

	public static void setScore(int score) {
		TmmsJni.score = score;
	}

	public static int getRisk() {
		return risk;
	}

	public static void setRisk(int risk) {
		TmmsJni.risk = risk;
	}

}
