/*
 * UrlCache keeps URL ratings in memory and in the provider's cache table. addUrl stores a row
 * whose name is the URL, with ":port" appended when the port flag is "true". A new UrlCache loads
 * those rows and drops any older than three days. checkUrl copies a stored rating into the
 * caller's entry. When more than 100 entries are added, the oldest one and its row are removed.
 * UrlRecordStore is the insert and delete helper for the same table.
 */
package com.pelsavio.tmmssuite.wtp.urlcheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.pelsavio.tmmssuite.wtp.list.UrlRecordStore;
import com.pelsavio.tmmssuite.wtp.provider.WtpProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UrlCacheTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The blocked and exception flags are set here so the tests can see which fields a cache hit
     * copies back into the entry.
     */
    private static UrlCacheEntry rated(int risk) {
        UrlCacheEntry entry = new UrlCacheEntry();
        entry.risk = risk;
        entry.score = 20;
        entry.blockedFlag = true;
        entry.blockedType = 0;
        entry.wrsException = true;
        return entry;
    }

    /**
     * Counts the cache rows whose name equals name exactly; it is package-level so other tests in
     * this package reuse it.
     */
    static int rows(Context context, String name) {
        Cursor cursor = context.getContentResolver().query(WtpProvider.CACHE_URL_URI, null, "name = ?", new String[] { name }, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    @Test
    public void aRatingIsKeptInTheTableAndLoadedByTheNextCache() {
        assertTrue(new UrlCache().addUrl("a.example/x", "8080", "true", rated(3)));
        // The port flag "true" makes the stored name "a.example/x:8080".
        assertEquals(1, rows(app, "a.example/x:8080"));

        UrlCache loaded = new UrlCache();
        UrlCacheEntry entry = new UrlCacheEntry();
        // With the flag "false" the key is just "a.example/x", which was never stored, so this is
        // a miss.
        assertFalse(loaded.checkUrl("a.example/x", "8080", "false", entry));
        assertTrue(loaded.checkUrl("a.example/x", "8080", "true", entry));
        assertTrue(entry.cacheHit);
        assertEquals(3, entry.risk);
        assertEquals(20, entry.score);
        assertEquals(0, entry.blockedType);
        // the exception flags stay the caller's
        assertFalse(entry.wrsException);
    }

    @Test
    public void rowsOlderThanThreeDaysAreDroppedOnLoad() {
        UrlRecordStore.insertRecord(app, "old.example/", rated(3));
        ContentValues values = new ContentValues();
        // 4 * 24 * 3600 * 1000 = 345,600,000 ms, or four days, computed as a long. The update has
        // no selection, so it ages every row, but only old.example/ exists yet.
        values.put("created", System.currentTimeMillis() - 4L * 24 * 3600 * 1000);
        app.getContentResolver().update(WtpProvider.CACHE_URL_URI, values, null, null);
        // Inserted after the update, so this row keeps a fresh creation time.
        UrlRecordStore.insertRecord(app, "new.example/", rated(1));

        UrlCache cache = new UrlCache();
        assertFalse(cache.checkUrl("old.example/", "80", "false", new UrlCacheEntry()));
        assertTrue(cache.checkUrl("new.example/", "80", "false", new UrlCacheEntry()));
        // The load also deletes the aged row from the table, not just from memory.
        assertEquals(0, rows(app, "old.example/"));
    }

    @Test
    public void deletingWithNoNameClearsEveryRecord() {
        UrlRecordStore.insertRecord(app, "a.example/", rated(1));
        UrlRecordStore.insertRecord(app, "b.example/", rated(1));
        // A null name deletes every row and returns the count, here 2.
        assertEquals(2, UrlRecordStore.deleteByName(app, null));
    }

    @Test
    public void aFullCacheEvictsTheOldestEntry() {
        UrlCache cache = new UrlCache();
        // That makes 101 adds: the first entry is evicted and the second kept, so the cache holds
        // 100.
        for (int i = 0; i <= 100; i++) {
            assertTrue(cache.addUrl("site" + i + ".example/", "80", "false", rated(1)));
        }
        assertFalse(cache.checkUrl("site0.example/", "80", "false", new UrlCacheEntry()));
        assertTrue(cache.checkUrl("site1.example/", "80", "false", new UrlCacheEntry()));
        // Eviction also removes the row, while the newest entry's row stays.
        assertEquals(0, rows(app, "site0.example/"));
        assertEquals(1, rows(app, "site100.example/"));
    }
}
