/*
 * Reports whether the Samsung browser package is installed, querying the package manager on every
 * call; a missing package is caught and yields false.
 */
package com.pelsavio.tmmssuite.wtp.web;

import android.content.Context;
import android.content.pm.PackageManager;

public class SamsungBrowser {
	public static boolean isSamsungBrowserInstalled(Context context) {
		PackageManager pm = context.getPackageManager();
		try {
			if ((pm.getPackageInfo("com.sec.android.app.sbrowser",
					PackageManager.GET_SERVICES)) != null) {
				return true;
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
