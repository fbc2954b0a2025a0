/*
 * Runs check against a local HTTP server that WrsServer starts on the port of R.string.wrs_url and
 * answers from ratings.txt. A high-risk answer blocks with type 0 and is cached, so the block
 * still holds once the server stops. Safe answers are cached, while unrated and malformed answers
 * are neither cached nor blocked. A category that PC blocks gives type 1, and the HTTP proxy
 * system properties route the query. check and entry come from UrlCheckerTest, and rows from
 * UrlCacheTest.
 */
package com.pelsavio.tmmssuite.wtp.urlcheck;

import static com.pelsavio.tmmssuite.wtp.urlcheck.UrlCheckerTest.check;
import static com.pelsavio.tmmssuite.wtp.urlcheck.UrlCheckerTest.entry;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;

import com.pelsavio.tmmssuite.Singletons;
import com.pelsavio.tool.shellshockdetector.R;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Paths;

import wrs.WrsServer;

/**
 * The remote path, from UrlChecker through the native library stand-in to the reputation server
 * stand-in that R.string.wrs_url names.
 */
@RunWith(RobolectricTestRunner.class)
public class UrlRemoteCheckTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The port is taken from the configured URL, so the server listens where UrlChecker sends its
     * queries.
     */
    private final int port = Uri.parse(app.getString(R.string.wrs_url)).getPort();
    private HttpServer server;

    @Before
    public void startServer() throws Exception {
        // Each test starts with a new checker and an empty in-memory cache.
        Singletons.reset();
        server = WrsServer.start(Paths.get("stubs/wrs-server/ratings.txt"), port);
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void aHighRiskIsBlockedAndCachedForWhenTheServerIsGone() {
        assertTrue(check("http://risky.example/"));
        assertEquals(0, entry.blockedType);
        assertEquals(3, entry.risk);
        assertEquals(10, entry.score);
        // This first answer came from the server, and line rows shows it was written to the cache
        // table.
        assertFalse(entry.cacheHit);
        assertEquals(1, UrlCacheTest.rows(app, "risky.example/"));

        server.stop(0);
        // With the server stopped, only the cache can answer, and it gives the same verdict.
        assertTrue(check("http://risky.example/"));
        assertTrue(entry.cacheHit);
        assertEquals(0, entry.blockedType);
    }

    @Test
    public void safeUnratedAndMalformedAnswersBlockNothing() {
        // the path's own rating comes before the host's
        assertFalse(check("http://risky.example/safe"));
        // A score of 90 for the path means no block, yet the rating is still cached.
        assertEquals(90, entry.score);
        assertEquals(1, UrlCacheTest.rows(app, "risky.example/safe"));
        assertFalse(check("http://unrated.example/"));
        assertFalse(entry.ratingException);
        // An unrated URL leaves no row, so the next check asks the server again.
        assertEquals(0, UrlCacheTest.rows(app, "unrated.example/"));
        assertFalse(check("http://broken.example/"));
        // A malformed answer is not cached either.
        assertEquals(0, UrlCacheTest.rows(app, "broken.example/"));
    }

    @Test
    public void aCategoryThatPcBlocksGivesType1() {
        UrlCheckerTest.pcStatusOn(app);
        assertTrue(check("http://adult.example/"));
        assertEquals(1, entry.blockedType);
        // With the default PC level 1, category 2 is blocked, which gives blockedType 1.
        assertEquals(2, entry.type);
    }

    @Test
    public void theDeviceProxyCarriesTheQuery() throws Exception {
        // The first server is stopped, so the query can succeed only through the proxy on a port
        // the system picks.
        server.stop(0);
        HttpServer proxy = WrsServer.start(Paths.get("stubs/wrs-server/ratings.txt"), 0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(proxy.getAddress().getPort()));
        try {
            assertTrue(check("http://risky.example/"));
        } finally {
            // Clearing the properties in finally keeps the proxy setting from reaching later
            // tests.
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            proxy.stop(0);
        }
    }
}
