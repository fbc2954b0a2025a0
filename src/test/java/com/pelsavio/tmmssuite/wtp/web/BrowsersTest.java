/*
 * KindleBrowser caches whether its browser is installed in the static fields browserChecked and
 * kindleInstalled, so the @Before method clears them and calls to it start a new lookup.
 * HostApplication.install registers a package and activity for the lookups to find. SamsungBrowser
 * is detected by its package alone.
 */
package com.pelsavio.tmmssuite.wtp.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import host.HostApplication;

@RunWith(RobolectricTestRunner.class)
public class BrowsersTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void forgetTheKindleLookup() {
        // Clearing both cached fields makes the next call look up the packages again.
        ReflectionHelpers.setStaticField(KindleBrowser.class, "browserChecked", false);
        ReflectionHelpers.setStaticField(KindleBrowser.class, "kindleInstalled", false);
    }

    @Test
    public void kindleIsUsedOnlyWithoutTheStockBrowserAndLookedUpOnce() {
        HostApplication.install(app, "com.amazon.cloud9", "com.amazon.cloud9.BrowserActivity");
        assertEquals(new ComponentName("com.amazon.cloud9", "com.amazon.cloud9.BrowserActivity"),
                KindleBrowser.getKindleComponent(app));
        assertEquals(Uri.parse("content://com.amazon.cloud9/pages"), KindleBrowser.getKindleContentUri(app));

        HostApplication.install(app, "com.android.browser", "com.android.browser.BrowserActivity");
        // The stock browser is now installed, but the cached answer is still returned.
        assertTrue(KindleBrowser.isKindleInstalled(app));
        forgetTheKindleLookup();
        // After the cache is cleared, the lookup sees the stock browser and reports false, and no
        // content URI is given.
        assertFalse(KindleBrowser.isKindleInstalled(app));
        assertNull(KindleBrowser.getKindleContentUri(app));
    }

    @Test
    public void samsungIsFoundByItsPackage() {
        // Before install the package is absent; after it, the lookup finds it.
        assertFalse(SamsungBrowser.isSamsungBrowserInstalled(app));
        HostApplication.install(app, "com.sec.android.app.sbrowser", "com.sec.android.app.sbrowser.SBrowserMainActivity");
        assertTrue(SamsungBrowser.isSamsungBrowserInstalled(app));
    }
}
