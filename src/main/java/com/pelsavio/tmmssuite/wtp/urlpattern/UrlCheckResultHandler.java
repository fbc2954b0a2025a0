/*
 * Sets an entry's blockedFlag and blockedType from its risk and category and the four WtpPrefs
 * settings, and returns the flag.
 */
package com.pelsavio.tmmssuite.wtp.urlpattern;

import com.pelsavio.tmmssuite.wtp.prefs.WtpPrefs;
import com.pelsavio.tmmssuite.wtp.urlcheck.UrlCacheEntry;

/**
 * Decides from a rating whether a URL is blocked, by the WRS and PC settings in WtpPrefs.
 */
public class UrlCheckResultHandler {

	/**
	 * The lowest PC_LEVEL that blocks each category type; 0 where no level blocks it. The names
	 * are R.array.pc_categories.
	 */
	private static final int[] CATEGORY_LEVELS = { 0, 1, 1, 2, 2, 2, 3, 3, 3 };

	private static boolean isCategoryBlocked(int type, int pcLevel) {
		// Type 0 and any type outside 1 to 8 are never blocked. E.g. type 3 needs PC_LEVEL 2 or
		// more; at level 1 it passes.
		return type > 0 && type < CATEGORY_LEVELS.length && CATEGORY_LEVELS[type] <= pcLevel;
	}

	/**
	 * WRS blocks a risk (0 none to 3 high) of at least 4 - WRS_LEVEL, giving blockedType 0; PC
	 * blocks a category that PC_LEVEL blocks, giving blockedType 1. Each applies only while its
	 * status is on and the entry is no exception of its own.
	 */
	public boolean markBlocked(UrlCacheEntry entry) {
		WtpPrefs prefs = WtpPrefs.getInstance();
		entry.blockedFlag = true;
		// WRS is tried first, so an entry both rules block gets type 0. E.g. WRS_LEVEL 2 gives
		// threshold 2, blocking risks 2 and 3; risk 0 never blocks.
		if ((Boolean) prefs.get(WtpPrefs.WRS_STATUS) && !entry.wrsException
				&& entry.risk > 0 && entry.risk >= 4 - (Integer) prefs.get(WtpPrefs.WRS_LEVEL)) {
			entry.blockedType = 0;
		} else if ((Boolean) prefs.get(WtpPrefs.PC_STATUS) && !entry.pcException
				&& isCategoryBlocked(entry.type, (Integer) prefs.get(WtpPrefs.PC_LEVEL))) {
			entry.blockedType = 1;
		} else {
			entry.blockedFlag = false;
			entry.blockedType = -1;
		}
		return entry.blockedFlag;
	}
}
