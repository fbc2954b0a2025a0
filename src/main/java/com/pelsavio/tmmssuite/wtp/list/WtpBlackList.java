/*
 * Points the list at the WRS blacklist URI as type 2 and loads its rows into the pattern store.
 */
package com.pelsavio.tmmssuite.wtp.list;

import android.content.Context;

import com.pelsavio.tmmssuite.wtp.provider.WtpProvider;

public class WtpBlackList extends UrlList {
	public WtpBlackList(Context context) {
		super(context);
		uri = WtpProvider.WRS_BLACKLIST_URI;
		// WTP_BLACK
		listType = 2;
		refresh();
	}
}
