/*
 * Keeps one provider-backed URL list in step with the shared UrlPatternStore. A subclass sets uri
 * and listType, then calls refresh, which reads every row and replaces that type's patterns.
 * addUrl rejects a case-insensitive duplicate, inserts the row and adds the new pattern under its
 * row id. listType is 0 and 2 for the WTP white and black lists, and 1 and 3 for the PC ones. Each
 * provider call acquires its own client and releases it in finally.
 */
package com.pelsavio.tmmssuite.wtp.list;

import android.content.ContentProviderClient;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.os.RemoteException;

import com.pelsavio.tmmssuite.core.sys.AppLog;
import com.pelsavio.tmmssuite.wtp.provider.WtpProvider;
import com.pelsavio.tmmssuite.wtp.urlpattern.UrlPatternStore;

import java.util.ArrayList;
import java.util.List;

public abstract class UrlList {

	protected UrlPatternStore patternStore;

	protected Uri uri;
	protected int listType;

	private Context context;

	/**
	 * Leaves uri null and listType 0, so subclasses must assign both before calling refresh,
	 * because loadEntries queries uri.
	 */
	public UrlList(Context context) {
		patternStore = UrlPatternStore.getInstance();
		uri = null;
		listType = 0;
		this.context = context;
	}

	// If no query string and end with '/', append "*" to enable the wildcard
	private String appendWildcard(String url) {
		if (!url.contains("?")) {
			if (url.endsWith("/")) {
				url += "*";
			}
		}
		return url;
	}

	private ContentProviderClient acquireClient() {
		ContentProviderClient client = context.getContentResolver()
				.acquireContentProviderClient(WtpProvider.BASE_URI);
		// Throws rather than returning null, so every caller can release the client without a null
		// check.
		if (client == null) {
			throw new NullPointerException("Can't instance client of WtpProvider");
		}
		return client;
	}

	protected void refresh() {
		loadEntries();
	}

	/**
	 * Returns true when some row matches url, ignoring case. When id is not -1, it compares the
	 * first column of each matching row, as a string, against id and counts only the rows that
	 * differ. A RemoteException yields false.
	 */
	public boolean containsUrl(int id, String url) {
		if (url == null || context == null)
			return false;

		boolean result = false;

		Cursor cursor = null;
		ContentProviderClient client = acquireClient();
		try {
			String where = "url = ? COLLATE NOCASE";
			cursor = client.query(uri, null, where, new String[] { url }, null);
		}
		catch (RemoteException e) {
			e.printStackTrace();
			return result;
		}
		finally {
			client.release();
		}

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				// If id is not -1, the row with that id does not count
				if (id != -1) {
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						String itemId = cursor.getString(0);
						if (!itemId.equals(String.valueOf(id))) {
							result = true;
						}
						cursor.moveToNext();
					}
				}
				else {
					result = true;
				}
			}
			cursor.close();
		}

		return result;
	}

	public boolean addUrl(String url, String name) {
		if (url == null || url.length() == 0 || context == null) {
			return false;
		}
		if (name == null)
			name = "";

		url = appendWildcard(url);
		if (containsUrl(-1, url))
			return false;

		ContentProviderClient client = acquireClient();
		ContentValues values = new ContentValues();
		values.put("url", url);
		values.put("name", name);

		try {
			Uri row = null;
			try {
				row = client.insert(uri, values);
			}
			catch (RemoteException e) {
				AppLog.error("Access " + uri + " failed");
				e.printStackTrace();
				return false;
			}
			// The pattern id is parsed from the returned row URI, so ".../7" gives 7 and the store
			// entry matches the provider row.
			if (row != null) {
				try {
					long id = ContentUris.parseId(row);
					patternStore.addPattern(listType, url, id);
				}
				catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Logging
			switch (listType) {
				case 0: {
					AppLog.debug("WTP_WHITE add");
					break;
				}
				case 1: {
					AppLog.debug("PC_WHITE add");
					break;
				}
				case 2: {
					AppLog.debug("WTP_BLACK add");
					break;
				}
				case 3: {
					AppLog.debug("PC_BLACK add");
					break;
				}
			}
			return true;
		}
		catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
		finally {
			client.release();
		}
	}

	protected void loadEntries() {
		ContentProviderClient client = acquireClient();

		Cursor cursor = null;
		try {
			cursor = client.query(uri, null, null, null, null);
		}
		catch (RemoteException e) {
			e.printStackTrace();
			return;
		}
		finally {
			client.release();
		}

		List<String> list = new ArrayList<String>();
		List<Integer> ids = new ArrayList<Integer>();
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				while (!cursor.isAfterLast()) {
					int index = cursor.getColumnIndex("url");
					String url = cursor.getString(index);
					list.add(url);

					int idIndex = cursor.getColumnIndex("_id");
					int itemId = cursor.getInt(idIndex);
					ids.add(itemId);
					cursor.moveToNext();
				}
			}
			cursor.close();
		}

		// This runs even when the cursor is null or empty, and then the type's patterns become an
		// empty list; the url and id lists stay index-aligned.
		patternStore.setPatterns(listType, list, ids);
	}
}
