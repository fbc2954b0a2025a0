/*
 * Static wrapper over android.util.Log with the base tag "TMMS" and an enabled switch. The tag
 * mode decides whether the tag is just the base, the base plus the caller's simple class name, or
 * the base plus class and method. The caller is found by walking the current thread's stack. Every
 * log method builds the tag on each call.
 */
package com.pelsavio.tmmssuite.core.sys;

import android.util.Log;

public class AppLog {

	private static TagMode tagMode = TagMode.AppName;
	private static boolean enabled = true; 
	private static String tag = "TMMS";

	
	private static String buildTag() {
		switch (tagMode) {
		case AppNameWithClass:
			StackTraceElement[] stacks = Thread.currentThread()
					.getStackTrace();
			// With fewer than four frames no caller is looked for, and the plain tag is used.
			if ((stacks != null) && (stacks.length >= 4)) {
				String[] cm = findCaller(stacks);
				return tag + "-" + cm[0];
			}
			break;
		case AppNameWithMethod:
			stacks = Thread.currentThread().getStackTrace();
			if ((stacks != null) && (stacks.length >= 4)) {
				String[] cm = findCaller(stacks);
				return tag + "-" + cm[0] + ":" + cm[1];
			}
			break;
		case AppName:
		default:
			break;
		}

		return tag;
	}

	public static void setTagMode(TagMode mode) {
		tagMode = mode;
	}

	public static void info(String msg) {
		if (enabled) {
			Log.i(buildTag(), msg);
		}
	}

	public static void exception(String msg, Throwable t) {

		if (enabled) {
			Log.e(buildTag(), msg, t);
		}
	}

	/**
	 * Skips frames until the first AppLog frame, then takes the first frame after it that is not
	 * AppLog, which is the code that called into the logger. Example: class a.b.Foo, method run →
	 * {"Foo", "run"}, giving the tag "TMMS-Foo:run". If no such frame exists, both parts stay
	 * "Unknown".
	 */
	private static String[] findCaller(StackTraceElement[] stacks) {

		String[] result = new String[] { "Unknown", "Unknown" };

		boolean found = false;
		for (StackTraceElement s : stacks) {

			String className = s.getClassName();

			if (!found) {

				// now search the target class
				if (className.equals(AppLog.class.getName())) {
					found = true;
				}

			} else { // found
				if (!className.equals(AppLog.class.getName())) {

					// The dot is escaped because split takes a regular expression.
					String[] clazz = className.split("\\.");
					result[0] = clazz[clazz.length - 1];
					result[1] = s.getMethodName();

					break;
				}
			}
		}

		return result;
	}

	public static void error(String msg) {

		if (enabled) {
			Log.e(buildTag(), msg);
		}
	}

	public static void debug(String str) {
		if (enabled) {
			Log.d(buildTag(), str);
		}
	}

	public static void warning(String str) {
		
		if (enabled) {
			Log.w(buildTag(), str);
		}
	}

}
