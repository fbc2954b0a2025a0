/*
 * Points the list at the PC blacklist URI as type 3 and loads its rows into the pattern store.
 */
package com.pelsavio.tmmssuite.wtp.list;

import android.content.Context;

import com.pelsavio.tmmssuite.wtp.provider.WtpProvider;

public class PcBlackList extends UrlList {
	public PcBlackList(Context context) {
		super(context);
		uri = WtpProvider.PC_BLACKLIST_URI;
		// PC_BLACK
		listType = 3;
		refresh();
	}
}
