/*
 * Static helpers for the provider's URL cache table: delete rows by name, run arbitrary queries,
 * and insert a UrlCacheEntry as a named row. Each helper opens its own provider client and
 * releases it before returning. A null context skips the provider call and yields 0 or null.
 */
package com.pelsavio.tmmssuite.wtp.list;

import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;

import com.pelsavio.tmmssuite.wtp.provider.WtpProvider;
import com.pelsavio.tmmssuite.wtp.urlcheck.UrlCacheEntry;

public class UrlRecordStore {
	private static ContentProviderClient acquireClient(Context context) {
		ContentProviderClient client = context.getContentResolver()
				.acquireContentProviderClient(WtpProvider.BASE_URI);
		if (client == null) {
			throw new NullPointerException("Can't instance client of WtpProvider");
		}
		return client;
	}

	public static int deleteByName(Context context, String name) {
		String where = null;
		String[] args = null;
		// A null name leaves the selection empty, so the delete is not restricted by name.
		if (name != null) {
			where = "name=?";
			args = new String[] { name };
		}
		int rows = 0;
		if (context != null) {
			ContentProviderClient client = acquireClient(context);
			try {
				rows = client.delete(WtpProvider.CACHE_URL_URI, where, args);
			}
			catch (RemoteException e) {
				e.printStackTrace();
			}
			finally {
				client.release();
			}
		}
		return rows;
	}

	public static Cursor queryRecords(Context context, Uri uri, String[] projection,
			String selection, String[] selectionArgs, String sortOrder) {
		Cursor cursor = null;
		if (context != null) {
			ContentProviderClient client = acquireClient(context);
			try {
				cursor = client.query(uri, projection, selection, selectionArgs, sortOrder);
			}
			catch (RemoteException e) {
				e.printStackTrace();
			}
			finally {
				client.release();
			}
		}
		// The caller owns the returned cursor and must close it; null means there was no context
		// or the remote call failed.
		return cursor;
	}

	public static Uri insertRecord(Context context, String name, UrlCacheEntry entry) {
		ContentValues values = new ContentValues();
		long now = System.currentTimeMillis();

		values.put("name", name);
		values.put("type", entry.type);
		values.put("score", entry.score);
		values.put("risk", entry.risk);
		values.put("blockedFlag", entry.blockedFlag);
		values.put("blockedType", entry.blockedType);
		values.put("pcException", entry.pcException);
		// The entry's wrsException field is stored in the wtpException column.
		values.put("wtpException", entry.wrsException);

		// Both timestamps come from one clock reading, so a new row starts with created equal to
		// modified.
		values.put("created", now);
		values.put("modified", now);

		Uri uri = null;
		if (context != null) {
			ContentProviderClient client = acquireClient(context);
			try {
				uri = client.insert(WtpProvider.CACHE_URL_URI, values);
				if (uri != null) {
					// Notifies content observers registered on the new row's URI so they can
					// refresh.
					context.getContentResolver().notifyChange(uri, null);
				}
			}
			catch (RemoteException e) {
				e.printStackTrace();
			}
			finally {
				client.release();
			}
		}
		return uri;
	}
}
