/*
 * Moves data out of five old SQLite files into the newer stores: URL list classes, UrlRecordStore
 * records and the WtpProvider log. migrateAll checks each file and runs its migrator. Each
 * migrator opens the file and starts a transaction. It copies every row to the new store, deletes
 * that row and drops the table. It then commits, closes the database and deletes the file. The
 * single instance is built lazily and keeps the Context from the first getInstance call.
 */
package com.pelsavio.tmmssuite.wtp.database;

import java.io.File;

import android.content.ContentProviderClient;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.RemoteException;

import com.pelsavio.tmmssuite.core.sys.AppLog;
import com.pelsavio.tmmssuite.wtp.list.PcBlackList;
import com.pelsavio.tmmssuite.wtp.list.PcWhiteList;
import com.pelsavio.tmmssuite.wtp.list.UrlList;
import com.pelsavio.tmmssuite.wtp.list.UrlRecordStore;
import com.pelsavio.tmmssuite.wtp.list.WtpBlackList;
import com.pelsavio.tmmssuite.wtp.list.WtpWhiteList;
import com.pelsavio.tmmssuite.wtp.provider.WtpProvider;
import com.pelsavio.tmmssuite.wtp.urlcheck.UrlCacheEntry;

public class LegacyDbMigrator {
	private Context context = null;
	public static LegacyDbMigrator instance = null; 
	
	private LegacyDbMigrator(Context ctx) {
		this.context = ctx;
	}
	
	/**
	 * Returns null when context is null or rawQuery throws SQLException, and callers then skip
	 * their row loop.
	 */
	private Cursor queryTable(SQLiteDatabase db, String sql) {
		Cursor c = null;
		if (context != null) {
			try {
				c = db.rawQuery(sql, new String[0]);
			} catch (SQLException e) {
				AppLog.error("exception caught when rawQuery : " + e.getMessage());
				e.printStackTrace();
			}
		}
		return c;
	}
	
	
	public static LegacyDbMigrator getInstance(Context ctx) {
		if (instance == null)
			instance = new LegacyDbMigrator(ctx);
		return instance;
	}
	
	
	/**
	 * The _id is bound through execSQL's argument array rather than joined into the text.
	 */
	private String deleteRowSql(String table) {
		return "DELETE FROM " + table + " WHERE _id = ?";
	}
	
	/**
	 * Copies url and name from each row into newUrlList and deletes the row once it is added, then
	 * drops the table. It runs inside the caller's transaction, so the deletes and the drop stay
	 * only if the caller marks success.
	 */
	private void migrateTable(SQLiteDatabase db, String oldTabName, UrlList newUrlList) {
		Cursor c = null;
		int id = 0;
		String name, url;
		
		c = queryTable(db, "SELECT * FROM " + oldTabName);
		if (c != null) {
			// On an empty cursor, moveToFirst leaves it past the end, so isAfterLast is true and
			// the loop body never runs.
			c.moveToFirst();
			while (!c.isAfterLast()) {
				id = c.getInt(c.getColumnIndex("_id"));
				url = c.getString(c.getColumnIndex("url"));
				name = c.getString(c.getColumnIndex("name"));
				
				newUrlList.addUrl(url, name);
				
				//remove this row in old db
				db.execSQL(deleteRowSql(oldTabName), new Object[]{ id });
				
				c.moveToNext();
			}			
		}
		if (c != null) {
			try { c.close(); } catch (Exception e) { e.printStackTrace(); }
		}
		// IF EXISTS lets this run even when the query failed because the table was absent.
		db.execSQL("DROP TABLE IF EXISTS " + oldTabName);
	}
	
	/**
	 * listType 0 selects WtpWhiteList and any other value selects PcWhiteList. migrateAll passes 0
	 * for wrsException.db and 1 for pcException.db, and both files use the table exceptionList.
	 */
	private void migrateExceptionDb(String dbPath, int listType) {
		SQLiteDatabase db = null;
		
		try {
			db = openDatabase(dbPath);
		} catch (SQLiteException e) {
			return;
		}
		
		if (db != null) {
			db.beginTransaction();
			try {
				if (listType == 0)
					migrateTable(db, "exceptionList", new WtpWhiteList(context));
				else
					migrateTable(db, "exceptionList", new PcWhiteList(context));
				
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
				closeDatabase(db);
			}
		}
	    context.deleteDatabase(dbPath);
	}
	
	private boolean databaseExists(String path) {
        File dbFile = context.getDatabasePath(path);
        return dbFile.exists();
    }

	/**
	 * On a failed open, the file is deleted and the exception is rethrown, so each caller returns
	 * without migrating.
	 */
	private SQLiteDatabase openDatabase(String dbName) throws SQLiteException {
		SQLiteDatabase db = null;
		
		try {
			db = context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null);
		} catch (SQLiteException e) {
			context.deleteDatabase(dbName);
			AppLog.error("open database: BlackList.db error, delete it and return");
			throw e;
		}
		return db;
	}

	/**
	 * Each TMWtpLog row is inserted through WtpProvider. The old text category goes to
	 * Category_str and Category is set to -1.
	 */
	private void migrateLogDb() {
		SQLiteDatabase db = null;
		ContentProviderClient providerClient = null;
		ContentValues values;
		Cursor c = null;
		int id, type;
		String url, category, level;
		long dateCreated;
		
		try {
			db = openDatabase("wtplog.db");
		} catch (SQLiteException e) {
			return;
		}
		
		if (db != null) {
			db.beginTransaction();
			try {
				c = queryTable(db, "SELECT * FROM TMWtpLog");
				if (c != null) {
					c.moveToFirst();
					while (!c.isAfterLast()) {
						id = c.getInt(c.getColumnIndex("_id"));
					    type = c.getInt(c.getColumnIndex("Type"));
					    url = c.getString(c.getColumnIndex("URL"));
					    category = c.getString(c.getColumnIndex("Category"));
					    level = c.getString(c.getColumnIndex("Level"));
					    dateCreated = c.getLong(c.getColumnIndex("DateCreated"));
					    
					    // A provider client is acquired and released for each row. The row is
					    // deleted after the insert attempt, even when insert threw
					    // RemoteException.
					    providerClient = acquireProviderClient(context);
					    if (providerClient != null) {
					    	values = new ContentValues();
					    	values.put("Type", type);
					    	values.put("URL", url);
					    	values.put("Category_str", category);
					    	values.put("Category", -1);
					    	values.put("Level", level);
					    	values.put("DateCreated", dateCreated);
					    	
					    	try {
								providerClient.insert(WtpProvider.WTP_LOG_URI, values);
							} catch (RemoteException e) {
								e.printStackTrace();
							} finally {
								providerClient.release();
							}
					    }
					    
					    //now delete this entry
					    db.execSQL(deleteRowSql("TMWtpLog"), new Object[]{ id });
					    c.moveToNext();
					}
				}
				// The cursor is closed before DROP TABLE. The check in finally closes it only on
				// an exception path where it is still open.
				if (c != null) {
					try { c.close(); } catch (Exception e) { e.printStackTrace(); }
				}
				db.execSQL("DROP TABLE IF EXISTS TMWtpLog");
				db.setTransactionSuccessful();
			} finally {
				if (c != null && !c.isClosed()) {
					c.close();
				}
				db.endTransaction();
				closeDatabase(db);
			}
		}
		context.deleteDatabase("wtplog.db");
	}
	
	/**
	 * Throws NullPointerException when the client cannot be acquired. Inside migrateLogDb this
	 * ends the loop before success is marked, so the transaction rolls back.
	 */
	private static ContentProviderClient acquireProviderClient(Context ctx) {
		ContentProviderClient providerClient = ctx.getContentResolver().acquireContentProviderClient(WtpProvider.BASE_URI);
		if(providerClient == null){
			throw new NullPointerException("Can't instance client of WtpProvider");
		}else {
			return providerClient;
		}
	}

	/**
	 * Both tables move in one transaction: pcBlackList to PcBlackList and wrsBlackList to
	 * WtpBlackList. A failure in either rolls back the deletes in both.
	 */
	private void migrateBlackListDb() {
		SQLiteDatabase db = null;
		
		try {
			db = openDatabase("BlackList.db");
		} catch (SQLiteException e) {
			return;
		}
		
		if (db != null) {
			db.beginTransaction();
			try {
				migrateTable(db, "pcBlackList", new PcBlackList(context));
				migrateTable(db, "wrsBlackList", new WtpBlackList(context));
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
				closeDatabase(db);
			}
		}
		context.deleteDatabase("BlackList.db");
	}
	
	private void migrateUrlDb() {
		SQLiteDatabase db = null;
		Cursor c = null;
		UrlCacheEntry ce;
		
		try {
			db = openDatabase("wtp_url.db");
		} catch (SQLiteException e) {
			return;
		}

		if (db != null) {
			db.beginTransaction();
			try {
				c = queryTable(db, "SELECT * FROM url");
				// One entry object is reused for every row. Each field is reassigned before
				// insertRecord, so no value carries over from an earlier row.
				ce = new UrlCacheEntry();
				int id;
				String name;
				if (c != null) {
					c.moveToFirst();
					while (!c.isAfterLast()) {
						ce.type = c.getInt(c.getColumnIndex("type"));
						ce.score = c.getInt(c.getColumnIndex("score"));
						ce.risk = c.getInt(c.getColumnIndex("risk"));
						// Flags are stored as integers: 1 gives true and any other value gives
						// false. The wtpException column feeds wrsException.
						ce.blockedFlag = (c.getInt(c.getColumnIndex("blockedFlag")) == 1);
						ce.blockedType = c.getInt(c.getColumnIndex("blockedType"));
						ce.pcException = (c.getInt(c.getColumnIndex("pcException")) == 1);
						ce.wrsException = (c.getInt(c.getColumnIndex("wtpException")) == 1);
						id = c.getInt(c.getColumnIndex("_id"));
						name = c.getString(c.getColumnIndex("name"));
						AppLog.debug("addUrl: " + name);
						UrlRecordStore.insertRecord(context, name, ce);
						
						db.execSQL(deleteRowSql("url"), new Object[]{ id });
						c.moveToNext();
					}
				}
				if (c != null) {
					try { c.close(); } catch (Exception e) { e.printStackTrace(); }
				}
				db.execSQL("DROP TABLE IF EXISTS url");
				db.setTransactionSuccessful();
			} finally {
				if (c != null && !c.isClosed()) {
					c.close();
				}
				db.endTransaction();
				closeDatabase(db);
			}
		}
		context.deleteDatabase("wtp_url.db");
	}
	
	/**
	 * Files are deleted after a successful migration, so a later call finds none of them and does
	 * nothing.
	 */
	public void migrateAll() {
		if (databaseExists("BlackList.db"))
			migrateBlackListDb();
		
		if (databaseExists("wrsException.db"))
			migrateExceptionDb("wrsException.db", 0);
		
		if (databaseExists("pcException.db"))
			migrateExceptionDb("pcException.db", 1);
		
		if (databaseExists("wtp_url.db"))
			migrateUrlDb();
		
		if (databaseExists("wtplog.db"))
			migrateLogDb();
	}
	
	public void closeDatabase(SQLiteDatabase db) {
		if (db != null)
			db.close();
	}
}
