/*
 * Builds block.html as one string. Each public method picks an icon and a localized reason and
 * passes them to createPage, which inserts the title, the escaped URL and reason, a body class for
 * the layout and an optional banner. Reasons that name a level or category take it from a string
 * array by index.
 */
package com.pelsavio.tmmssuite.ext.wtp.resource;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.pelsavio.tool.shellshockdetector.R;

/**
 * The HTML of block.html: the blocked URL and why it was blocked. It is written beside the
 * block.css and images that BlockCommand copies from the assets.
 */
public class BlockPages {

	private static String createPage(Context context, String url, String icon, String reason,
			int orientation, boolean showBanner) {
		// Title, URL and reason go through htmlEncode, so markup in a URL shows as text, e.g.
		// ?q=<b> becomes ?q=&lt;b&gt;; the icon is one of this class's fixed names and goes in as
		// is.
		String title = TextUtils.htmlEncode(context.getString(R.string.block_title));
		return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width\">"
				+ "<title>" + title + "</title><link rel=\"stylesheet\" href=\"block.css\"></head>\n"
				+ "<body class=\""
				+ (orientation == Configuration.ORIENTATION_LANDSCAPE ? "landscape" : "portrait")
				+ "\">\n"
				+ (showBanner ? "<div class=\"banner\"><img src=\"banner_logo.png\" alt=\"\"></div>\n" : "")
				+ "<div class=\"content\"><img class=\"icon\" src=\"" + icon + "\" alt=\"\">"
				+ "<h1>" + title + "</h1><img class=\"separator\" src=\"separator.png\" alt=\"\">\n"
				+ "<p class=\"url\">" + TextUtils.htmlEncode(url) + "</p>\n"
				+ "<p class=\"reason\">" + TextUtils.htmlEncode(reason) + "</p></div>\n"
				+ "</body></html>\n";
	}

	private static String arrayItem(Context context, int arrayId, int index) {
		String[] items = context.getResources().getStringArray(arrayId);
		// An index outside the array gives the number itself as text, e.g. index 7 in a 4-item
		// array gives "7", so a bad value shows instead of throwing.
		return index >= 0 && index < items.length ? items[index] : String.valueOf(index);
	}

	/**
	 * A URL that the reputation server rates risky; risk runs from 0 none to 3 high.
	 */
	public static String createWrsRiskPage(Context context, String url, int type, int risk,
			int orientation, String packageCodePath, boolean showBanner) {
		// risk indexes R.array.risk_levels directly, so 3 picks its fourth entry.
		return createPage(context, url, "block_wtp.png", context.getString(
				R.string.block_reason_wrs_risk, arrayItem(context, R.array.risk_levels, risk)),
				orientation, showBanner);
	}

	/**
	 * A URL whose category parental controls block.
	 */
	public static String createPcCategoryPage(Context context, String url, int type,
			int orientation, String packageCodePath, boolean showBanner) {
		return createPage(context, url, "block_pc.png", context.getString(
				R.string.block_reason_pc_category, arrayItem(context, R.array.pc_categories, type)),
				orientation, showBanner);
	}

	/**
	 * A URL on the user's WRS blacklist.
	 */
	public static String createWrsPage(Context context, String url, String packageCodePath,
			boolean showBanner) {
		// Always laid out as portrait, whatever the device orientation.
		return createPage(context, url, "block_wtp.png",
				context.getString(R.string.block_reason_wrs_list),
				Configuration.ORIENTATION_PORTRAIT, showBanner);
	}

	/**
	 * A URL on the user's parental controls blacklist.
	 */
	public static String createPcPage(Context context, String url, String packageCodePath,
			boolean showBanner) {
		return createPage(context, url, "block_pc.png",
				context.getString(R.string.block_reason_pc_list),
				Configuration.ORIENTATION_PORTRAIT, showBanner);
	}
}
