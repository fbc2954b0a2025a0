/*
 * Checks that AppPrefs, once given the application context, reads its defaults from the
 * "share_preference" SharedPreferences file and writes values back to it, and that the scan record
 * start time is set on its first read and then kept.
 */
package com.pelsavio.tmmssuite.prefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppPrefsTest {

    @Test
    public void storesInTheSharedPreferencesWithTheirDefaults() {
        Context context = RuntimeEnvironment.getApplication();
        // init receives the application context before any getter is called.
        AppPrefs.init(context);
        assertEquals("0", AppPrefs.getPrivacyCount());
        assertTrue(AppPrefs.isHelpImproveTmms());
        assertFalse(AppPrefs.isEulaAccepted());

        AppPrefs.setEulaAccepted(true);
        AppPrefs.setPrivacyCount("4");
        AppPrefs.setLastThreatStatus(2);
        assertTrue(AppPrefs.isEulaAccepted());
        assertEquals("4", AppPrefs.getPrivacyCount());
        // Reading the file directly shows that setLastThreatStatus writes an int under
        // "last_threat_status" in "share_preference".
        assertEquals(2, context.getSharedPreferences("share_preference", Context.MODE_PRIVATE)
                .getInt("last_threat_status", 0));

        long start = AppPrefs.getScanRecordStartTime();
        assertTrue(start > 0);
        // The second read returns the same value, so the start time is stored on its first read
        // and not recomputed on each call.
        assertEquals(start, AppPrefs.getScanRecordStartTime());
    }
}
