/*
 * start registers one observer per browser history URI. On a change the observer looks up the
 * newest URL in its own provider, asks UrlChecker about it, and for a blocked URL passes the URL,
 * its entry and the source browser flags to BlockCommand in a fresh DataMap. Each start call
 * registers again, so it runs once.
 */
package com.pelsavio.tmmssuite.wtp.web;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.pelsavio.tmmssuite.core.base.DataMap;
import com.pelsavio.tmmssuite.ext.wtp.block.BlockCommand;
import com.pelsavio.tmmssuite.wtp.WtpKeys;
import com.pelsavio.tmmssuite.wtp.urlcheck.UrlCacheEntry;
import com.pelsavio.tmmssuite.wtp.urlcheck.UrlChecker;

import java.util.HashMap;

/**
 * Watches the browsers' history providers. On a change it checks the newest visited URL, and a
 * blocked one gets its block page through BlockCommand.
 */
public class BrowserHistoryCheck extends ContentObserver {

	/**
	 * The stock browser's launcher component, or the Kindle browser's where that one is installed.
	 */
	public static ComponentName browserComponent = null;

	private static final Uri BROWSER_URI = Uri.parse("content://browser/bookmarks");
	private static final Uri CHROME_URI = Uri.parse("content://com.android.chrome.browser/bookmarks");
	private static final Uri CHROME_BETA_URI = Uri.parse("content://com.chrome.beta.browser/bookmarks");
	private static final Uri SAMSUNG_URI = Uri.parse("content://com.sec.android.app.sbrowser.browser/bookmarks");

	private final Context context;
	private final Uri historyUri;

	private BrowserHistoryCheck(Context context, Uri historyUri) {
		// The main looper's handler makes onChange, and its query, run on the main thread.
		super(new Handler(Looper.getMainLooper()));
		this.context = context;
		this.historyUri = historyUri;
	}

	private static void watch(Context context, Uri historyUri) {
		context.getContentResolver().registerContentObserver(historyUri, true,
				new BrowserHistoryCheck(context, historyUri));
	}

	public static void start(Context context) {
		// KindleBrowser.getKindleComponent's result wins; the stock browser's launch component is
		// used only when that is null, and browserComponent stays null when neither exists.
		browserComponent = KindleBrowser.getKindleComponent(context);
		if (browserComponent == null) {
			Intent launch = context.getPackageManager().getLaunchIntentForPackage("com.android.browser");
			browserComponent = launch != null ? launch.getComponent() : null;
		}

		watch(context, BROWSER_URI);
		watch(context, CHROME_URI);
		watch(context, CHROME_BETA_URI);
		// SAMSUNG_URI and kindleUri are watched only when their checks succeed; the other three
		// URIs are always registered.
		if (SamsungBrowser.isSamsungBrowserInstalled(context)) {
			watch(context, SAMSUNG_URI);
		}
		Uri kindleUri = KindleBrowser.getKindleContentUri(context);
		if (kindleUri != null) {
			watch(context, kindleUri);
		}
	}

	private String newestUrl() {
		String url = null;
		Cursor cursor = context.getContentResolver().query(historyUri, new String[] { "url" },
				null, null, "date DESC");
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				url = cursor.getString(0);
			}
			cursor.close();
		}
		return url;
	}

	@Override
	public void onChange(boolean selfChange) {
		String url = newestUrl();
		if (url == null) {
			return;
		}
		String[] parts = UrlChecker.splitUrl(url);
		UrlCacheEntry entry = new UrlCacheEntry();
		// splitUrl's four parts go to checkUrl in order; true sends the URL on to the block page.
		if (UrlChecker.getInstance().checkUrl(parts[0], parts[1], parts[2], entry, parts[3])) {
			DataMap map = new DataMap(new HashMap());
			map.set(WtpKeys.blockUrlKey, url);
			map.set(WtpKeys.urlEntryKey, entry);
			// Identity checks work because each observer holds the very static URI it was
			// registered with; the kindleUri observer leaves all three flags false.
			map.set(WtpKeys.isChromeKey, historyUri == CHROME_URI || historyUri == CHROME_BETA_URI);
			map.set(WtpKeys.isChromeBetaKey, historyUri == CHROME_BETA_URI);
			map.set(WtpKeys.isSamsungS4Key, historyUri == SAMSUNG_URI);
			BlockCommand command = new BlockCommand();
			// setup binds the map before execute reads it.
			command.setup(map);
			command.execute();
		}
	}
}
