/*
 * Points the list at the WRS whitelist URI as type 0 and loads its rows into the pattern store.
 */
package com.pelsavio.tmmssuite.wtp.list;

import android.content.Context;

import com.pelsavio.tmmssuite.wtp.provider.WtpProvider;

public class WtpWhiteList extends UrlList {
	public WtpWhiteList(Context context) {
		super(context);
		uri = WtpProvider.WRS_WHITELIST_URI;
		// WTP_WHITE
		listType = 0;
		refresh();
	}
}
