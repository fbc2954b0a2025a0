/*
 * Verifies that LegacyDbMigrator copies the rows of five legacy SQLite files into the tables
 * behind WtpProvider, loads the WRS blacklist into UrlPatternStore, and deletes every file it
 * migrated. HostApplication.leaveLegacyDatabases lays the files down first. The row helper reads
 * back each table's single expected row. A second migrateAll at the end shows that nothing is
 * copied twice.
 */
package com.pelsavio.tmmssuite.wtp.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;

import com.pelsavio.tmmssuite.wtp.provider.WtpProvider;
import com.pelsavio.tmmssuite.wtp.urlpattern.UrlPatternStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import host.HostApplication;

@RunWith(RobolectricTestRunner.class)
public class LegacyDbMigratorTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private String row(Uri uri, String... columns) {
        Cursor cursor = app.getContentResolver().query(uri, columns, null, null, null);
        assertEquals(1, cursor.getCount());
        cursor.moveToFirst();
        StringBuilder row = new StringBuilder();
        for (int i = 0; i < columns.length; i++) {
            row.append(i > 0 ? " " : "").append(cursor.getString(i));
        }
        cursor.close();
        return row.toString();
    }

    @Test
    public void migrateAllMovesEveryLegacyDatabaseIntoTheProviderAndDeletesIt() {
        HostApplication.leaveLegacyDatabases(app);
        // Clearing the static instance makes getInstance build a new migrator, so one left from an
        // earlier run cannot stand in for this migration.
        LegacyDbMigrator.instance = null;
        LegacyDbMigrator.getInstance(app).migrateAll();

        assertEquals("pc-black.example/* pc black", row(WtpProvider.PC_BLACKLIST_URI, "url", "name"));
        assertEquals("wrs-black.example/*", row(WtpProvider.WRS_BLACKLIST_URI, "url"));
        assertEquals("pc-white.example/*", row(WtpProvider.PC_WHITELIST_URI, "url"));
        assertEquals("wrs-white.example/*", row(WtpProvider.WRS_WHITELIST_URI, "url"));
        // Type 2 is the index under which WtpBlackList registers its patterns, so the migrated WRS
        // blacklist row now matches a path under its trailing wildcard.
        assertTrue(UrlPatternStore.getInstance().matchesType(2, "wrs-black.example/a"));
        // Boolean columns read back as 1 or 0, and the cached name keeps its trailing slash.
        assertEquals("cached.example/ 10 3 1 0 0 1", row(WtpProvider.CACHE_URL_URI,
                "name", "score", "risk", "blockedFlag", "blockedType", "pcException", "wtpException"));
        assertEquals("2 old.example/ Gambling -1 3 1400000000000", row(WtpProvider.WTP_LOG_URI,
                "Type", "URL", "Category_str", "Category", "Level", "DateCreated"));
        // Each legacy file must be gone, and its name is the failure message.
        for (String legacy : new String[] { "BlackList.db", "wrsException.db", "pcException.db", "wtp_url.db", "wtplog.db" }) {
            assertFalse(legacy, app.getDatabasePath(legacy).exists());
        }

        // nothing is left to move a second time
        LegacyDbMigrator.getInstance(app).migrateAll();
        // row asserts a count of exactly one, so a second run that copied anything would fail
        // here.
        assertEquals("wrs-black.example/*", row(WtpProvider.WRS_BLACKLIST_URI, "url"));
    }
}
