/*
 * markBlocked sets blockedFlag and blockedType on an entry from its type, risk and exception
 * flags, using the WRS and PC settings in the "wtppc_preference" SharedPreferences file. verdict
 * writes those settings, resets the singletons so they are read again, and returns the resulting
 * blockedType.
 */
package com.pelsavio.tmmssuite.wtp.urlpattern;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.pelsavio.tmmssuite.Singletons;
import com.pelsavio.tmmssuite.wtp.urlcheck.UrlCacheEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UrlCheckResultHandlerTest {

    /** The blockedType that markBlocked gives a rating under the settings, -1 for none. */
    private static int verdict(boolean wrsOn, int wrsLevel, boolean pcOn, int pcLevel,
            int type, int risk, boolean wrsException, boolean pcException) {
        RuntimeEnvironment.getApplication().getSharedPreferences("wtppc_preference", Context.MODE_PRIVATE)
                .edit().putBoolean("wrsstatus", wrsOn).putInt("wrslevel", wrsLevel)
                .putBoolean("pcstatus", pcOn).putInt("pclevel", pcLevel).commit();
        Singletons.reset();
        UrlCacheEntry entry = new UrlCacheEntry();
        entry.type = type;
        entry.risk = risk;
        entry.wrsException = wrsException;
        entry.pcException = pcException;
        boolean blocked = new UrlCheckResultHandler().markBlocked(entry);
        // The returned verdict and the entry's blockedFlag must always agree.
        assertEquals(blocked, entry.blockedFlag);
        return entry.blockedType;
    }

    @Test
    public void wrsBlocksRisksFromFourLessTheLevel() {
        // WRS blocks when risk >= 4 - level: level 1 blocks only risk 3, level 2 blocks risk 2,
        // and level 3 blocks risk 1 but not 0.
        assertEquals(0, verdict(true, 1, false, 1, 0, 3, false, false));
        assertEquals(-1, verdict(true, 1, false, 1, 0, 2, false, false));
        assertEquals(0, verdict(true, 2, false, 1, 0, 2, false, false));
        assertEquals(0, verdict(true, 3, false, 1, 0, 1, false, false));
        assertEquals(-1, verdict(true, 3, false, 1, 0, 0, false, false));
        // With WRS off, or with wrsException set, even risk 3 passes.
        assertEquals(-1, verdict(false, 3, false, 1, 0, 3, false, false));
        assertEquals(-1, verdict(true, 3, false, 1, 0, 3, true, false));
    }

    @Test
    public void pcBlocksTheCategoriesOfItsLevel() {
        // PC level 1 blocks category 2 but not category 3, and level 2 adds category 3.
        assertEquals(1, verdict(false, 1, true, 1, 2, 0, false, false));
        assertEquals(-1, verdict(false, 1, true, 1, 3, 0, false, false));
        assertEquals(1, verdict(false, 1, true, 2, 3, 0, false, false));
        // Level 3 blocks category 8 but not 0 or 99.
        assertEquals(1, verdict(false, 1, true, 3, 8, 0, false, false));
        assertEquals(-1, verdict(false, 1, true, 3, 0, 0, false, false));
        assertEquals(-1, verdict(false, 1, true, 3, 99, 0, false, false));
        // With PC off, or with pcException set, category 2 passes.
        assertEquals(-1, verdict(false, 1, false, 3, 2, 0, false, false));
        assertEquals(-1, verdict(false, 1, true, 3, 2, 0, false, true));
        // a risk that WRS blocks comes first
        assertEquals(0, verdict(true, 1, true, 1, 2, 3, false, false));
    }
}
