/*
 * Runs the app under HostApplication, whose start migrates the legacy databases. AppHost.startHost
 * brings up the server the checks query. AppHost.visit sends a visit through a named browser and
 * returns the redirect intent, or null when nothing is blocked. Visits are blocked both by the WRS
 * blacklist and by a server rating. Afterwards the log table holds one row per block, in order.
 */
package com.pelsavio.tool.shellshockdetector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;

import com.pelsavio.tmmssuite.wtp.list.WtpBlackList;
import com.pelsavio.tmmssuite.wtp.provider.WtpProvider;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import host.AppHost;
import host.HostApplication;

/**
 * The app's start as the host runs it: legacy databases migrated, and visited URLs checked and
 * blocked in the browser they came from.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class DetectorApplicationTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theStartMigratesAndBlocksVisitsInEachBrowser() throws Exception {
        // The legacy files are already gone before startHost, so the migration ran during the
        // application's start.
        assertFalse(app.getDatabasePath("BlackList.db").exists());
        assertFalse(app.getDatabasePath("wtplog.db").exists());
        HttpServer server = AppHost.startHost(app);
        try {
            new WtpBlackList(app).addUrl("http://blocked.example/", "n");
            Intent intent = AppHost.visit(app, "stock", "http://blocked.example/");
            assertEquals(Intent.ACTION_SEARCH, intent.getAction());
            assertEquals(new ComponentName("com.android.browser", "com.android.browser.BrowserActivity"), intent.getComponent());
            // For the stock browser, the block is a search intent aimed at its activity whose
            // query is the redirect page.
            assertTrue(intent.getStringExtra(SearchManager.QUERY).endsWith("/redirect.html"));
            assertEquals(Intent.ACTION_SEARCH, AppHost.visit(app, "stock", "http://risky.example/").getAction());
            // A URL that is neither listed nor risky gives no intent.
            assertNull(AppHost.visit(app, "stock", "http://safe.example/"));

            intent = AppHost.visit(app, "chrome", "http://risky.example/");
            // For "chrome", the block is a view intent with the redirect page as its data.
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals("com.android.chrome", intent.getComponent().getPackageName());
            assertTrue(intent.getDataString().endsWith("/redirect.html"));
            assertEquals(Intent.ACTION_VIEW, AppHost.visit(app, "chrome", "http://blocked.example/").getAction());
            assertNull(AppHost.visit(app, "chrome", "http://safe.example/"));
        } finally {
            server.stop(0);
        }

        // Sorting by _id reads the rows in the order they were written.
        Cursor log = app.getContentResolver().query(WtpProvider.WTP_LOG_URI, new String[] { "Type", "URL" }, null, null, "_id");
        StringBuilder rows = new StringBuilder();
        while (log.moveToNext()) {
            rows.append(log.getInt(0)).append(' ').append(log.getString(1)).append(", ");
        }
        log.close();
        // the first row comes from the legacy wtplog.db
        assertEquals("2 old.example/, 2 blocked.example/, 0 risky.example/, 0 risky.example/, 2 blocked.example/, ", rows.toString());
    }
}
