/*
 * Runs the start-up steps in order when the process starts.
 */
package com.pelsavio.tool.shellshockdetector;

import android.app.Application;

import com.pelsavio.tmmssuite.core.app.AppKeys;
import com.pelsavio.tmmssuite.core.sys.ObjectRegistry;
import com.pelsavio.tmmssuite.ext.wtp.block.WtpInitCommand;
import com.pelsavio.tmmssuite.prefs.AppPrefs;
import com.pelsavio.tmmssuite.wtp.list.PcBlackList;
import com.pelsavio.tmmssuite.wtp.list.PcWhiteList;
import com.pelsavio.tmmssuite.wtp.list.WtpBlackList;
import com.pelsavio.tmmssuite.wtp.list.WtpWhiteList;
import com.pelsavio.tmmssuite.wtp.web.BrowserHistoryCheck;

/**
 * The app's start: registers the app context, migrates the legacy databases, loads the stored
 * URL lists and watches the browsers.
 */
public class DetectorApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		// Registered first, so later steps that look up appContextKey find it.
		ObjectRegistry.set(AppKeys.appContextKey, this);
		AppPrefs.init(this);
		// Runs on the main thread inside onCreate, before any observer exists.
		new WtpInitCommand().execute();
		// each list loads its stored URLs into the pattern store that UrlChecker matches
		new WtpWhiteList(this);
		new PcWhiteList(this);
		new WtpBlackList(this);
		new PcBlackList(this);
		// Started last, so the first history change is matched against patterns already loaded.
		BrowserHistoryCheck.start(this);
	}
}
