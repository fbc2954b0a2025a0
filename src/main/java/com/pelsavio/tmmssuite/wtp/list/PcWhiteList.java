/*
 * Points the list at the PC whitelist URI as type 1 and loads its rows into the pattern store.
 */
package com.pelsavio.tmmssuite.wtp.list;

import android.content.Context;

import com.pelsavio.tmmssuite.wtp.provider.WtpProvider;

public class PcWhiteList extends UrlList {
	public PcWhiteList(Context context) {
		super(context);
		uri = WtpProvider.PC_WHITELIST_URI;
		// PC_WHITE
		listType = 1;
		refresh();
	}
}
