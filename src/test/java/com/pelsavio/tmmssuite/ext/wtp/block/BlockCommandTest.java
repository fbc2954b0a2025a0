/*
 * Runs BlockCommand on a hand-built blocked entry and checks what it leaves behind: the started
 * intent, the files written and the log row. block builds the DataMap BlockCommand expects and
 * returns the activity it started; the two tests cover the stock browser path and the isChromeKey
 * path with external storage.
 */
package com.pelsavio.tmmssuite.ext.wtp.block;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;

import com.pelsavio.tmmssuite.core.base.DataMap;
import com.pelsavio.tmmssuite.wtp.WtpKeys;
import com.pelsavio.tmmssuite.wtp.provider.WtpProvider;
import com.pelsavio.tmmssuite.wtp.urlcheck.UrlCacheEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

import host.HostApplication;

@RunWith(RobolectricTestRunner.class)
public class BlockCommandTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private Intent block(String url, int blockedType, int type, boolean chrome) {
        UrlCacheEntry entry = new UrlCacheEntry();
        entry.blockedFlag = true;
        entry.blockedType = blockedType;
        entry.type = type;
        // Risk 3 is what the reason text and the logged Level are checked against.
        entry.risk = 3;
        DataMap map = new DataMap(new HashMap());
        map.set(WtpKeys.blockUrlKey, url);
        map.set(WtpKeys.urlEntryKey, entry);
        map.set(WtpKeys.isChromeKey, chrome);
        BlockCommand command = new BlockCommand();
        command.setup(map);
        // execute answers true on both paths.
        assertTrue(command.execute());
        return shadowOf(app).getNextStartedActivity();
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }

    @Test
    public void logsTheUrlWritesTheBlockPageAndOpensItInTheStockBrowser() throws Exception {
        // blockedType 0 with risk 3 selects the WRS risk page.
        Intent intent = block("http://bad.example/?q=<b>", 0, 0, false);
        assertEquals(Intent.ACTION_SEARCH, intent.getAction());
        File redirect = new File(app.getFilesDir(), "redirect.html");
        assertEquals("file://" + redirect, intent.getStringExtra(SearchManager.QUERY));
        for (String asset : new File("src/main/assets").list()) {
            // Every asset file is expected copied beside block.html.
            assertTrue(asset, new File(app.getFilesDir(), asset).exists());
        }
        String page = read(new File(app.getFilesDir(), "block.html"));
        // The URL's markup is escaped in the page.
        assertTrue(page, page.contains("bad.example/?q=&lt;b&gt;"));
        assertTrue(page, page.contains("This website is rated high risk."));

        Cursor log = app.getContentResolver().query(WtpProvider.WTP_LOG_URI, null, null, null, null);
        assertTrue(log.moveToFirst());
        assertEquals(0, log.getInt(log.getColumnIndex("Type")));
        // The logged URL has no scheme and keeps the raw characters; Type is the blockedType and
        // Level the risk as text.
        assertEquals("bad.example/?q=<b>", log.getString(log.getColumnIndex("URL")));
        assertEquals("3", log.getString(log.getColumnIndex("Level")));
        log.close();
    }

    @Test
    public void chromeGetsAViewIntentToItsPageOnExternalStorage() throws Exception {
        // Installs a package with that launcher so the intent can name its component.
        HostApplication.install(app, "com.android.chrome", "com.google.android.apps.chrome.Main");
        // With external storage mounted, the files are expected in .tmms_files there.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // blockedType 1 with type 3 selects the PC category page.
        Intent intent = block("https://kids.example/", 1, 3, true);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(new ComponentName("com.android.chrome", "com.google.android.apps.chrome.Main"), intent.getComponent());
        File dir = new File(Environment.getExternalStorageDirectory(), ".tmms_files");
        assertEquals("file://" + new File(dir, "redirect.html"), intent.getDataString());
        assertTrue(new File(dir, "banner_logo.png").exists());
        // Type 3 indexes the category array, whose entry here reads Gambling.
        assertTrue(read(new File(dir, "block.html")).contains("in the category Gambling"));
    }
}
