/*
 * Builds a log tag: the prefix TMMS- then the class's simple name.
 */
package com.pelsavio.tmmssuite.util;

public class LogUtil {

	public static String makeTag(Class clazz) {
		return "TMMS-" + clazz.getSimpleName();
	}
}
