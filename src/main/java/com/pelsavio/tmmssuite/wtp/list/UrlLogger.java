/*
 * Writes one row per URL to the provider's log table, stamped with the current time in
 * milliseconds, and reports whether the insert finished without a RemoteException.
 */
package com.pelsavio.tmmssuite.wtp.list;

import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.os.RemoteException;

import com.pelsavio.tmmssuite.wtp.provider.WtpProvider;

import java.util.Date;

public class UrlLogger {
	private static ContentProviderClient acquireClient(Context context) {
		ContentProviderClient client = context.getContentResolver()
				.acquireContentProviderClient(WtpProvider.BASE_URI);
		if (client == null) {
			throw new NullPointerException("Can't instance client of WtpProvider");
		}
		return client;
	}

	public static boolean logUrl(Context context, int type, String url, int category, String level) {
		boolean result = false;
		// acquireClient throws NullPointerException when the provider can't be reached, so that
		// case propagates to the caller instead of returning false.
		ContentProviderClient client = acquireClient(context);
		if (client != null) {
			ContentValues values = new ContentValues();
			values.put("Type", type);
			values.put("URL", url);
			values.put("Category", category);
			values.put("Level", level);
			values.put("DateCreated", new Date().getTime());
			try {
				client.insert(WtpProvider.WTP_LOG_URI, values);
				result = true;
			}
			catch (RemoteException e) {
				e.printStackTrace();
			}
			finally {
				client.release();
			}
		}
		return result;
	}
}
