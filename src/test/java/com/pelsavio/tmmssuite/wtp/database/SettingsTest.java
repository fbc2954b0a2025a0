/*
 * Covers the configuration layer. ConfigStore returns the WRS defaults as plain strings, while the
 * PC defaults can be read only through getDecryptedString. PcWrsSettings turns the store's values
 * into typed levels and flags. ConfigCrypto is checked for a deterministic hex round trip and for
 * refusing bad input. WtpPrefs returns a value from the "wtppc_preference" SharedPreferences file
 * when one is stored and otherwise gives the settings default.
 */
package com.pelsavio.tmmssuite.wtp.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.pelsavio.tmmssuite.Singletons;
import com.pelsavio.tmmssuite.crypto.ConfigCrypto;
import com.pelsavio.tmmssuite.wtp.prefs.WtpPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Constructor;
import java.nio.file.Files;

import javax.crypto.BadPaddingException;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void configDefaultsKeepThePcKeysEncrypted() {
        ConfigStore store = (ConfigStore) ConfigStore.getInstance();
        assertEquals(1, store.getInt("wrslevel"));
        assertEquals("true", store.getString("wrsstatus"));
        // pcstatus has no plain value: getString gives null, and only getDecryptedString yields
        // "false".
        assertEquals(null, store.getString("pcstatus"));
        assertEquals("false", store.getDecryptedString("pcstatus"));
        assertEquals("1", store.getDecryptedString("pclevel"));
        // A key that is absent reads as -1 from getInt.
        assertEquals(-1, store.getInt("missing"));

        // The same defaults come back typed: "true" becomes enabled, "1" becomes level 1, and the
        // decrypted "false" for pcstatus becomes disabled.
        PcWrsSettings settings = PcWrsSettings.getInstance(store);
        assertEquals(1, settings.getWrsLevel());
        assertTrue(settings.isWrsEnabled());
        assertEquals(1, settings.getPcLevel());
        assertFalse(settings.isPcEnabled());
    }

    @Test
    public void aConfigFileThatFailsToLoadStillGetsTheDefaults() throws Exception {
        File file = File.createTempFile("wtp", ".conf");
        // The malformed unicode escape makes loading this file fail, and the test then shows that
        // the defaults are still filled in.
        Files.write(file.toPath(), "wrslevel=\\u00zz\n".getBytes("ISO-8859-1"));
        // The constructor that takes a path is not public, so reflection is used to point the
        // store at the temporary file.
        Constructor<ConfigStore> constructor = ConfigStore.class.getDeclaredConstructor(String.class);
        constructor.setAccessible(true);
        ConfigStore store = constructor.newInstance(file.getPath());
        assertEquals("true", store.getString("wrsstatus"));
    }

    @Test
    public void configCryptoIsDeterministicAndRefusesAWrongPassphraseOrDamagedText() throws Exception {
        String secret = ConfigCrypto.encrypt("key", "pclevel");
        // Equal passphrase and text always give equal output, so no random value enters the
        // encryption.
        assertEquals(secret, ConfigCrypto.encrypt("key", "pclevel"));
        assertNotEquals(secret, ConfigCrypto.encrypt("key", "pcstatus"));
        // The output is lowercase hex.
        assertTrue(secret.matches("[0-9a-f]+"));
        assertEquals("pclevel", ConfigCrypto.decrypt("key", secret));
        // A wrong passphrase, an odd-length string, and a string starting with non-hex characters
        // all surface as BadPaddingException, so callers need to catch only that type.
        assertThrows(BadPaddingException.class, () -> ConfigCrypto.decrypt("other key", secret));
        assertThrows(BadPaddingException.class, () -> ConfigCrypto.decrypt("key", secret.substring(1)));
        assertThrows(BadPaddingException.class, () -> ConfigCrypto.decrypt("key", "zz" + secret.substring(2)));
    }

    @Test
    public void wtpPrefsGiveTheStoredValueOrTheSettingsDefault() {
        // Dropping the cached singletons makes WtpPrefs build a new instance that sees the value
        // written next.
        Singletons.reset();
        RuntimeEnvironment.getApplication().getSharedPreferences("wtppc_preference", Context.MODE_PRIVATE)
                .edit().putInt("wrslevel", 3).commit();
        WtpPrefs prefs = WtpPrefs.getInstance();
        // The stored 3 wins; the other keys fall back to the same defaults ConfigStore gives:
        // wrsstatus true, pcstatus false, pclevel 1.
        assertEquals(3, prefs.get(WtpPrefs.WRS_LEVEL));
        assertEquals(true, prefs.get(WtpPrefs.WRS_STATUS));
        assertEquals(false, prefs.get(WtpPrefs.PC_STATUS));
        assertEquals(1, prefs.get(WtpPrefs.PC_LEVEL));
    }
}
