/*
 * Keeps up to 100 URL rating results in memory and mirrors them row for row in the provider's
 * cacheUrl table through UrlRecordStore. The constructor loads rows younger than three days and
 * deletes older ones. addUrl writes a result to both the map and the table, evicting the
 * earliest-inserted key once the map is full, and checkUrl copies a stored result into the
 * caller's entry. Keys are the URL with ":port" appended when portOnUrl is the string "true", and
 * both public methods build them the same way.
 */
package com.pelsavio.tmmssuite.wtp.urlcheck;

import android.content.Context;
import android.database.Cursor;

import com.pelsavio.tmmssuite.core.app.AppKeys;
import com.pelsavio.tmmssuite.core.sys.AppLog;
import com.pelsavio.tmmssuite.core.sys.ObjectRegistry;
import com.pelsavio.tmmssuite.wtp.list.UrlRecordStore;
import com.pelsavio.tmmssuite.wtp.provider.WtpProvider;

import java.util.Iterator;
import java.util.LinkedHashMap;

public class UrlCache {
	/**
	 * Cap on the map size; putEntry ignores entries beyond it and addUrl evicts to stay under it.
	 */
	protected int MAX_SIZE = 100;
	/**
	 * A LinkedHashMap built without access order keeps insertion order, so lookups do not reorder
	 * keys and the first key is always the one inserted longest ago.
	 */
	protected LinkedHashMap cache = null;
        private Cursor cursor = null;
	
	public UrlCache() {
		cache = new LinkedHashMap(MAX_SIZE);
                loadFromDatabase();
	}
	
        /**
         * Does nothing when no application Context is registered, which leaves the cache empty.
         * Rows beyond MAX_SIZE are skipped in memory by putEntry but stay in the table.
         */
        private void loadFromDatabase() {
            Context context = (Context)ObjectRegistry.get(AppKeys.appContextKey);
            if (context == null) {
                return;
            }
            cursor = UrlRecordStore.queryRecords(context, 
                    WtpProvider.CACHE_URL_URI, 
                    null, 
                    null,
                    null,
                    null                    
                    );
            if (cursor != null) {
                cursor.moveToFirst();
                while(!cursor.isAfterLast()) {                    
                    UrlCacheEntry entry = new UrlCacheEntry();
                    entry.type = cursor.getInt(cursor.getColumnIndex("type"));
                    entry.score = cursor.getInt(cursor.getColumnIndex("score"));
                    entry.risk = cursor.getInt(cursor.getColumnIndex("risk"));
                    entry.blockedFlag = (cursor.getInt(cursor.getColumnIndex("blockedFlag")) == 1);
                    entry.blockedType = cursor.getInt(cursor.getColumnIndex("blockedType"));
                    entry.pcException = (cursor.getInt(cursor.getColumnIndex("pcException")) == 1);
                    entry.wrsException = (cursor.getInt(cursor.getColumnIndex("wtpException")) == 1);

                    String name = cursor.getString(cursor.getColumnIndex("name"));
                    // created holds epoch milliseconds as text; a null or non-numeric value makes
                    // Long.parseLong throw NumberFormatException out of the constructor.
                    long created = Long.parseLong(cursor.getString(cursor.getColumnIndex("created")));
                    long expired = System.currentTimeMillis() - created;
                    // entries older than three days are dropped
                    if (expired > 3 * 24 * 3600 * 1000) {
                        // Expired rows are deleted from the table while the cursor is still being
                        // walked, and they never enter the map.
                        UrlRecordStore.deleteByName(context, name);
                    } else {
                        
                        putEntry(name, entry);
                    }
                    cursor.moveToNext();
                }
            }
            try {
                    if (cursor != null && !cursor.isClosed())
                            cursor.close();
            } catch (Exception e) {
                    e.printStackTrace();
            }
            
        }
        
	/**
	 * Copies only the rating and block fields. The exception flags and checkLists on dst keep
	 * whatever the caller set, which matters because UrlChecker fills the exception flags before
	 * it consults the cache.
	 */
	private void copyResult(UrlCacheEntry dst, UrlCacheEntry src) {		
		dst.type = src.type;
		dst.score = src.score;
		dst.risk = src.risk;
		dst.blockedFlag = src.blockedFlag;
		dst.blockedType = src.blockedType;		
		// returned from the cache
		dst.cacheHit = true;
	}
	
	/**
	 * Used only while loading. It silently drops null keys, null entries and anything past
	 * MAX_SIZE instead of evicting.
	 */
	private void putEntry(String cacheUrl, UrlCacheEntry entry) {
		if(cacheUrl != null && entry != null) {
			if(cache.size() < MAX_SIZE) {
				cache.put(cacheUrl, entry);
			}
		}
	}
        
        /**
         * Removes the first key in iteration order, the oldest insertion, from both the map and
         * the table. It returns false when there is no Context, the map is empty or the first key
         * is null or empty, and addUrl then gives up without storing.
         */
        private synchronized boolean evictOne() {
            Context context = (Context)ObjectRegistry.get(AppKeys.appContextKey);
            if (context == null) {
                return false;
            }
            Iterator it = this.cache.keySet().iterator();            
            if (it.hasNext()) {
                String key = (String)it.next();
                if (key != null && key.length() > 0) {
                    UrlCacheEntry entry = (UrlCacheEntry) cache.remove(key);
                    if (entry != null) {
                        UrlRecordStore.deleteByName(context, key);                      
                        return true;
                    }
                }                                
            }
            return false;
        }	
	
	/**
	 * Returns false for a missing Context, any null argument or a failed eviction. Example:
	 * cacheUrl "example.com/a", port "8080" and portOnUrl "true" give the key
	 * "example.com/a:8080".
	 */
	public synchronized boolean addUrl(String cacheUrl, String port, String portOnUrl, UrlCacheEntry entry) {
            Context context = (Context)ObjectRegistry.get(AppKeys.appContextKey);
            if (context == null) {            
                return false;
            }

            if (cacheUrl == null || port == null || portOnUrl == null || entry == null) {
                return false;
            }
            if(portOnUrl.contentEquals("true")) {
                cacheUrl += ":" + port;
            }
		
            AppLog.info("In addUrl, cacheUrl = " + cacheUrl);
	
            // An existing key is removed and its row deleted first, so the fresh row replaces the
            // old one and the re-insert below moves the key to the newest position.
            if (this.cache.containsKey(cacheUrl)) {
                UrlCacheEntry pre = (UrlCacheEntry) this.cache.remove(cacheUrl);                
                if(pre == null) {
                    return false;
                } else {                    
                    UrlRecordStore.deleteByName(context, cacheUrl);
                }
            } else
            {
                if (cache.size() >= MAX_SIZE) { // need to evict oldest record
                    if (!evictOne()) {
                        return false;
                    }
                }
            }
            UrlRecordStore.insertRecord(context, cacheUrl, entry);
            // The key was either just removed or was absent, so put returns null and both paths
            // report true.
            Object prev = this.cache.put(cacheUrl, entry);
            return prev == null;
	}
	
	/**
	 * Does not touch the database. A hit copies the stored result into entry and returns true; a
	 * miss leaves entry unchanged and returns false.
	 */
	public synchronized boolean checkUrl(String cacheUrl, String port, String portOnUrl, UrlCacheEntry entry) {
		boolean ret = false;
		if (cacheUrl == null || port == null || portOnUrl == null || entry == null) {
			return ret;
		}
		
		if(portOnUrl.contentEquals("true")) {
			cacheUrl += ":" + port;
		}
		
		AppLog.info("In checkUrl, cacheUrl = " + cacheUrl);
		AppLog.info("Cache Item count : " + this.cache.size());
		
		UrlCacheEntry preEntry = (UrlCacheEntry) this.cache.get(cacheUrl);
		if (preEntry != null) {
			copyResult(entry, preEntry);
			ret = true;
		}
				
		return ret;
	}
}
