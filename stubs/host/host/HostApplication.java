/*
 * Stand-in for what the Android host holds before it starts the app, which Robolectric can't
 * give: the stock browser and Chrome installed, and the legacy databases that an earlier version
 * of the app left in its database folder. Then the app starts as the manifest's Application.
 */
package host;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;

import com.pelsavio.tmmssuite.Singletons;
import com.pelsavio.tool.shellshockdetector.DetectorApplication;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowPackageManager;

public class HostApplication extends DetectorApplication {

    public static void install(Context context, String packageName, String launcher) {
        ShadowPackageManager packages = Shadows.shadowOf(context.getPackageManager());
        ComponentName component = new ComponentName(packageName, launcher);
        packages.addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(component, filter);
    }

    private static void leave(Context context, String name, String... sqls) {
        SQLiteDatabase db = context.openOrCreateDatabase(name, Context.MODE_PRIVATE, null);
        for (String sql : sqls) {
            db.execSQL(sql);
        }
        db.close();
    }

    /**
     * One row in each legacy table, in the legacy schemas that LegacyDbMigrator reads.
     */
    public static void leaveLegacyDatabases(Context context) {
        String list = " (_id INTEGER PRIMARY KEY, url TEXT, name TEXT)";
        leave(context, "BlackList.db", "CREATE TABLE pcBlackList" + list, "CREATE TABLE wrsBlackList" + list,
                "INSERT INTO pcBlackList (url, name) VALUES ('pc-black.example/', 'pc black')",
                "INSERT INTO wrsBlackList (url, name) VALUES ('wrs-black.example/', 'wrs black')");
        leave(context, "wrsException.db", "CREATE TABLE exceptionList" + list,
                "INSERT INTO exceptionList (url, name) VALUES ('wrs-white.example/', 'wrs white')");
        leave(context, "pcException.db", "CREATE TABLE exceptionList" + list,
                "INSERT INTO exceptionList (url, name) VALUES ('pc-white.example/', 'pc white')");
        leave(context, "wtp_url.db", "CREATE TABLE url (_id INTEGER PRIMARY KEY, name TEXT, type INTEGER,"
                + " score INTEGER, risk INTEGER, blockedFlag INTEGER, blockedType INTEGER,"
                + " pcException INTEGER, wtpException INTEGER)",
                "INSERT INTO url (name, type, score, risk, blockedFlag, blockedType, pcException,"
                + " wtpException) VALUES ('cached.example/', 0, 10, 3, 1, 0, 0, 1)");
        leave(context, "wtplog.db", "CREATE TABLE TMWtpLog (_id INTEGER PRIMARY KEY, Type INTEGER, URL TEXT,"
                + " Category TEXT, Level TEXT, DateCreated INTEGER)",
                "INSERT INTO TMWtpLog (Type, URL, Category, Level, DateCreated)"
                + " VALUES (2, 'old.example/', 'Gambling', '3', 1400000000000)");
    }

    @Override
    public void onCreate() {
        install(this, "com.android.browser", "com.android.browser.BrowserActivity");
        install(this, "com.android.chrome", "com.google.android.apps.chrome.Main");
        leaveLegacyDatabases(this);
        // a new process: no singleton is bound to an app of an earlier run in this JVM
        Singletons.reset();
        super.onCreate();
    }
}
