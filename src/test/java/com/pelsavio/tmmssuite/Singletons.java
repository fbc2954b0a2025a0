/*
 * Clears three static singletons so each test's getInstance builds them against that test's app;
 * run it between tests.
 */
package com.pelsavio.tmmssuite;

import com.pelsavio.tmmssuite.wtp.database.LegacyDbMigrator;
import com.pelsavio.tmmssuite.wtp.prefs.WtpPrefs;
import com.pelsavio.tmmssuite.wtp.urlcheck.UrlChecker;

import org.robolectric.util.ReflectionHelpers;

/**
 * Robolectric starts a new app for each test in one JVM, where these singletons would keep the
 * first test's app.
 */
public class Singletons {

    public static void reset() {
        ReflectionHelpers.setStaticField(UrlChecker.class, "instance", null);
        ReflectionHelpers.setStaticField(WtpPrefs.class, "instance", null);
        // This field is reachable directly; the other two need reflection.
        LegacyDbMigrator.instance = null;
    }
}
