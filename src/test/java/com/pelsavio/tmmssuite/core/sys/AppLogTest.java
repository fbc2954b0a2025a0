/*
 * Checks the log tag AppLog writes under each TagMode, read from Robolectric's captured log.
 */
package com.pelsavio.tmmssuite.core.sys;

import static org.junit.Assert.assertEquals;

import android.util.Log;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppLogTest {

    @After
    public void plainTag() {
        // The tag mode is static, so it is reset to keep later tests on the plain tag.
        AppLog.setTagMode(TagMode.AppName);
    }

    private static String lastTag() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        return logs.get(logs.size() - 1).tag;
    }

    @Test
    public void eachTagModeNamesTheCaller() {
        AppLog.info("plain");
        assertEquals("TMMS", lastTag());
        AppLog.setTagMode(TagMode.AppNameWithClass);
        AppLog.warning("class");
        // The class form appends the caller's simple class name; the method form adds the method
        // after a colon.
        assertEquals("TMMS-AppLogTest", lastTag());
        AppLog.setTagMode(TagMode.AppNameWithMethod);
        AppLog.exception("method", new Exception());
        assertEquals("TMMS-AppLogTest:eachTagModeNamesTheCaller", lastTag());
        // exception logs at ERROR level.
        assertEquals(Log.ERROR, ShadowLog.getLogs().get(ShadowLog.getLogs().size() - 1).type);
    }
}
