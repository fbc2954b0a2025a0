/*
 * UrlChecker consults the four URL lists before any remote lookup and records its verdict in a
 * UrlCacheEntry. splitUrl gives four parts: the lowercase key without scheme or port, the port,
 * "true" or "false" for whether a port was written, and the host-and-path text in its original
 * case. check passes these parts to checkUrl and leaves the result in the static entry.
 * UrlRemoteCheckTest reuses both.
 */
package com.pelsavio.tmmssuite.wtp.urlcheck;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.pelsavio.tmmssuite.Singletons;
import com.pelsavio.tmmssuite.wtp.list.PcBlackList;
import com.pelsavio.tmmssuite.wtp.list.PcWhiteList;
import com.pelsavio.tmmssuite.wtp.list.WtpBlackList;
import com.pelsavio.tmmssuite.wtp.list.WtpWhiteList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UrlCheckerTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshChecker() {
        // Dropping cached singletons makes each test build UrlChecker and its settings from the
        // current preferences.
        Singletons.reset();
    }

    /** Checks url as the app does; the entry is left in entry. */
    static UrlCacheEntry entry;

    /**
     * A fresh entry is made for every call, so no field carries over from an earlier check.
     */
    static boolean check(String url) {
        String[] parts = UrlChecker.splitUrl(url);
        entry = new UrlCacheEntry();
        return UrlChecker.getInstance().checkUrl(parts[0], parts[1], parts[2], entry, parts[3]);
    }

    /**
     * Writes pcstatus true and resets the singletons, so the next check rebuilds its settings and
     * sees PC on.
     */
    static void pcStatusOn(Context context) {
        context.getSharedPreferences("wtppc_preference", Context.MODE_PRIVATE).edit()
                .putBoolean("pcstatus", true).commit();
        Singletons.reset();
    }

    @Test
    public void splitUrlGivesKeyPortAndWhetherThePortWasGiven() {
        // With https and no port, the port is "443" and the flag is "false"; the key is lowercased
        // and keeps the query, while the last part keeps "A".
        assertArrayEquals(new String[] { "a.example/x?q=1", "443", "false", "A.example/x?q=1" },
                UrlChecker.splitUrl("https://A.example/x?q=1"));
        // With ":8080" the port is "8080" and the flag is "true"; the key ends at "/x", while the
        // last part keeps the host, port and "?q".
        assertArrayEquals(new String[] { "a.example/x", "8080", "true", "a.example:8080/x?q" },
                UrlChecker.splitUrl("http://a.example:8080/x?q"));
    }

    @Test
    public void theWrsBlacklistBlocksWithType2() {
        new WtpBlackList(app).addUrl("http://bad.example/", "n");
        // A WRS blacklist hit returns true and sets blockedType 2.
        assertTrue(check("http://bad.example/page"));
        assertEquals(2, entry.blockedType);
        assertTrue(entry.blockedFlag);
    }

    @Test
    public void thePcBlacklistBlocksWithType3OnlyWhilePcStatusIsOn() {
        new PcBlackList(app).addUrl("kids.example/", "n");
        new WtpBlackList(app).addUrl("kids.example/", "n");
        assertTrue(check("http://kids.example/"));
        // With pcstatus off, only the WRS blacklist entry counts, giving type 2.
        assertEquals(2, entry.blockedType);
        pcStatusOn(app);
        assertTrue(check("http://kids.example/"));
        // Once PC is on, the PC blacklist hit decides instead, giving type 3.
        assertEquals(3, entry.blockedType);
    }

    @Test
    public void anExceptionListLiftsItsOwnBlacklist() {
        new WtpBlackList(app).addUrl("both.example/", "n");
        new WtpWhiteList(app).addUrl("both.example/", "n");
        // not on the PC white list: no list decides, and no server answers here
        assertFalse(check("http://both.example/"));
        assertTrue(entry.wrsException);
        assertFalse(entry.blockedFlag);

        new PcWhiteList(app).addUrl("both.example/", "n");
        assertFalse(check("http://both.example/"));
        // With the URL on both white lists, both exception flags are set and the check still
        // returns false.
        assertTrue(entry.pcException);
    }
}
