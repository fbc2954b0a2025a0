/*
 * Detects the Kindle browser package and hands out its launch component and a content URI. The
 * check runs once per class load, and its outcome is kept in two static flags that every later
 * call reuses.
 */
package com.pelsavio.tmmssuite.wtp.web;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.pelsavio.tmmssuite.core.sys.AppLog;

public class KindleBrowser {
	private static boolean kindleInstalled = false;
	private static boolean browserChecked = false;
	
	public static boolean isKindleInstalled(Context context) {
		PackageManager pm = context.getPackageManager();
		if (!browserChecked) {
			try {
				// The Kindle browser is only looked for when the default browser is missing
				pm.getPackageInfo("com.android.browser",
						PackageManager.GET_SERVICES);
			}
			catch (PackageManager.NameNotFoundException e) {
				try {
					if ((pm.getPackageInfo("com.amazon.cloud9",
							PackageManager.GET_SERVICES)) != null) {
						kindleInstalled = true;
					}
				}
				catch (PackageManager.NameNotFoundException e1) {
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			finally{
				// The flag is set even after an unexpected exception, so a failed check is never
				// retried and the answer stays false.
				browserChecked = true;
			}
		}
		return kindleInstalled;
	}

	public static ComponentName getKindleComponent(Context context) {
		if (isKindleInstalled(context)) {
			Intent launchIntent = null;
			try {
				launchIntent = context.getPackageManager()
						.getLaunchIntentForPackage("com.amazon.cloud9");
			}
			catch (Exception e) {
				e.printStackTrace();
			}

			// A null intent, for instance when the package has no launcher activity, returns null
			// just as the not-installed case does.
			if (launchIntent != null) {
				AppLog.debug("Kindle browser component:" + launchIntent.getComponent());
				return launchIntent.getComponent();
			}
		}
		return null;
	}

	public static Uri getKindleContentUri(Context context) {
		if (isKindleInstalled(context)) {
			return Uri.parse("content://com.amazon.cloud9/pages");
		}
		return null;
	}
}
