/*
 * Stand-in for the Android host, which Robolectric plays here. It boots the app from the manifest
 * (through HostApplication), with the reputation server stand-in running and a history provider
 * stand-in for each browser, puts the URLs given after --blacklist on the WRS blacklist, visits
 * each URL given as BROWSER:URL (BROWSER stock, chrome or chrome-beta) and prints what the app did.
 *
 * Run: mvn -q test-compile exec:exec@start -Dstart.args="--blacklist http://blocked.example/ stock:http://risky.example/"
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.SearchManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.pelsavio.tmmssuite.wtp.list.WtpBlackList;
import com.pelsavio.tmmssuite.wtp.provider.WtpProvider;
import com.pelsavio.tool.shellshockdetector.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.nio.file.Paths;
import java.util.Map;

import browser.BrowserHistoryProvider;
import wrs.WrsServer;

@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class AppHost {

    private static final Map<String, String> BROWSERS = Map.of("stock", "browser",
            "chrome", "com.android.chrome.browser", "chrome-beta", "com.chrome.beta.browser");

    private static long lastVisit = 0;

    public static void main(String[] args) {
        System.setProperty("apphost.args", String.join(" ", args));
        Result result = JUnitCore.runClasses(AppHost.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Registers the browsers' history stand-ins and starts the reputation server stand-in on the
     * port of R.string.wrs_url.
     */
    public static HttpServer startHost(Context context) throws IOException {
        for (String authority : BROWSERS.values()) {
            Robolectric.setupContentProvider(BrowserHistoryProvider.class, authority);
        }
        return WrsServer.start(Paths.get("stubs/wrs-server/ratings.txt"),
                Uri.parse(context.getString(R.string.wrs_url)).getPort());
    }

    /**
     * Adds url to the browser's history, lets the app handle the change, and gives the intent
     * that the app started, or null.
     */
    public static Intent visit(Application app, String browser, String url) {
        ContentValues values = new ContentValues();
        values.put("url", url);
        lastVisit = Math.max(System.currentTimeMillis(), lastVisit + 1);
        values.put("date", lastVisit);
        app.getContentResolver().insert(Uri.parse("content://" + BROWSERS.get(browser) + "/bookmarks"), values);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    private static void print(Cursor cursor) {
        while (cursor.moveToNext()) {
            StringBuilder row = new StringBuilder(" ");
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                row.append(' ').append(cursor.getColumnName(i)).append('=').append(cursor.getString(i));
            }
            System.out.println(row);
        }
        cursor.close();
    }

    @Test
    public void run() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        for (String legacy : new String[] { "BlackList.db", "wrsException.db", "pcException.db", "wtp_url.db", "wtplog.db" }) {
            System.out.println("legacy " + legacy + (app.getDatabasePath(legacy).exists() ? " still there" : " migrated and deleted"));
        }
        for (String segment : WtpProvider.PATH_SEGMENTS) {
            Cursor rows = app.getContentResolver().query(Uri.withAppendedPath(WtpProvider.BASE_URI, segment), null, null, null, null);
            System.out.println(segment + ": " + rows.getCount() + " rows");
            rows.close();
        }
        HttpServer server = startHost(app);
        try {
            String[] args = System.getProperty("apphost.args", "").trim().split("\\s+");
            for (int i = 0; i < args.length; i++) {
                if (args[i].equals("--blacklist")) {
                    new WtpBlackList(app).addUrl(args[++i], "blacklisted by the host");
                } else if (args[i].contains(":")) {
                    String browser = args[i].substring(0, args[i].indexOf(':'));
                    String url = args[i].substring(browser.length() + 1);
                    Intent intent = visit(app, browser, url);
                    if (intent == null) {
                        System.out.println(url + " in " + browser + ": passed");
                        continue;
                    }
                    Cursor log = app.getContentResolver().query(WtpProvider.WTP_LOG_URI,
                            new String[] { "Type" }, null, null, "_id DESC");
                    log.moveToFirst();
                    String page = intent.getStringExtra(SearchManager.QUERY);
                    System.out.println(url + " in " + browser + ": blocked, block type " + log.getInt(0)
                            + ", " + intent.getAction() + " to " + intent.getComponent()
                            + " opens " + (page != null ? page : intent.getDataString()));
                    log.close();
                }
            }
        } finally {
            server.stop(0);
        }
        System.out.println("TMwtpLog:");
        print(app.getContentResolver().query(WtpProvider.WTP_LOG_URI, null, null, null, "_id"));
    }
}
