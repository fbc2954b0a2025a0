/*
 * Each of the four UrlList subclasses writes its URLs to its own provider table and registers them
 * as patterns in the shared UrlPatternStore under a type index: 0 for WtpWhiteList, 1 for
 * PcWhiteList, 2 for WtpBlackList and 3 for PcBlackList. The tests cover how addUrl turns a URL
 * into a pattern and rejects empty or duplicate URLs. They also cover matching that ignores case
 * and scheme and treats "*" as any run of characters. Finally, constructing a list reloads its
 * type from the stored rows.
 */
package com.pelsavio.tmmssuite.wtp.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;

import com.pelsavio.tmmssuite.wtp.provider.WtpProvider;
import com.pelsavio.tmmssuite.wtp.urlpattern.UrlPatternStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UrlListTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * One store serves all four lists, and the type index keeps their patterns apart.
     */
    private final UrlPatternStore store = UrlPatternStore.getInstance();

    @Test
    public void eachListStoresItsUrlsAndTheMatcherSeesThemUnderItsType() {
        // The position in this array is the type index each list registers under.
        UrlList[] lists = { new WtpWhiteList(app), new PcWhiteList(app), new WtpBlackList(app), new PcBlackList(app) };
        for (int type = 0; type < lists.length; type++) {
            assertTrue(lists[type].addUrl("http://list" + type + ".example/", null));
        }
        for (int type = 0; type < lists.length; type++) {
            for (int other = 0; other < lists.length; other++) {
                // Each host matches only under the type of the list it was added to.
                assertEquals(type == other, store.matchesType(type, "list" + other + ".example/"));
            }
        }
        Cursor rows = app.getContentResolver().query(WtpProvider.PC_BLACKLIST_URI, null, null, null, null);
        assertTrue(rows.moveToFirst());
        // The stored form keeps the scheme and gains a trailing "*", and a null name is stored as
        // an empty string.
        assertEquals("http://list3.example/*", rows.getString(rows.getColumnIndex("url")));
        assertEquals("", rows.getString(rows.getColumnIndex("name")));
        rows.close();
    }

    @Test
    public void addUrlRejectsEmptyAndDuplicateUrls() {
        WtpBlackList list = new WtpBlackList(app);
        assertFalse(list.addUrl("", "n"));
        assertFalse(list.addUrl(null, "n"));
        // This is the first add, so it succeeds, and the pattern keeps the query text as given.
        assertTrue(list.addUrl("Site.example/page?q=1", "n"));
        // stored URLs compare without case, and a query string gets no wildcard
        assertFalse(list.addUrl("site.example/PAGE?q=1", "n"));
        // With -1 the lookup finds the URL whatever its case; with 1 it does not.
        assertTrue(list.containsUrl(-1, "SITE.example/page?q=1"));
        assertFalse(list.containsUrl(1, "site.example/page?q=1"));
        // No "*" follows a query string, so "q=12" fails to match the pattern that ends at "q=1".
        assertFalse(store.matchesType(2, "site.example/page?q=12"));
    }

    @Test
    public void matchingIgnoresCaseAndSchemeAndTakesStarForAnyRun() {
        // The scheme and case in the pattern play no part in matching.
        new PcBlackList(app).addUrl("https://*.Casino.example/", "n");
        assertTrue(store.matchesType(3, "www.casino.example/"));
        assertTrue(store.matchesType(3, "http://play.CASINO.example/table/7"));
        // The leading "*." needs a label before ".casino.example/", and "casino.example.org/"
        // contains no such text.
        assertFalse(store.matchesType(3, "casino.example.org/"));
    }

    @Test
    public void aNewListReplacesItsPatternsWithTheStoredRows() {
        new WtpWhiteList(app).addUrl("kept.example/", "n");
        // This pattern goes straight into the store under type 0, with no table row behind it.
        store.addPattern(0, "unstored.example", 99);
        // Constructing a WtpWhiteList replaces type 0's patterns with the rows in its table, so
        // the unstored pattern is dropped.
        new WtpWhiteList(app);
        assertTrue(store.matchesType(0, "kept.example/x"));
        assertFalse(store.matchesType(0, "unstored.example"));
    }
}
