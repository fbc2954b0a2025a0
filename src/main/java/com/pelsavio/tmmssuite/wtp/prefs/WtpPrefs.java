/*
 * Holds one SharedPreferences-backed store for the web-protection on/off switches and levels, read
 * through four preference keys whose defaults come from PcWrsSettings when the class loads.
 * getInstance builds the store lazily from the application Context registered in ObjectRegistry,
 * so that Context must be registered before the first call.
 */
package com.pelsavio.tmmssuite.wtp.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.pelsavio.tmmssuite.core.app.AppKeys;
import com.pelsavio.tmmssuite.core.sys.ObjectRegistry;
import com.pelsavio.tmmssuite.core.sys.preference.BooleanPreferenceKey;
import com.pelsavio.tmmssuite.core.sys.preference.IntPreferenceKey;
import com.pelsavio.tmmssuite.core.sys.preference.PreferenceStore;
import com.pelsavio.tmmssuite.wtp.database.ConfigStore;
import com.pelsavio.tmmssuite.wtp.database.PcWrsSettings;

public class WtpPrefs extends PreferenceStore {

    private static WtpPrefs instance = null;
    /**
     * Declared before the keys so it is already set when their defaults are computed, because
     * static initializers run in source order.
     */
    private static PcWrsSettings settings = PcWrsSettings.getInstance(ConfigStore.getInstance());
    public static final BooleanPreferenceKey PC_STATUS = new BooleanPreferenceKey("pcstatus", settings.isPcEnabled());
    public static final IntPreferenceKey PC_LEVEL = new IntPreferenceKey("pclevel", settings.getPcLevel());
    public static final BooleanPreferenceKey WRS_STATUS = new BooleanPreferenceKey("wrsstatus", settings.isWrsEnabled());
    public static final IntPreferenceKey WRS_LEVEL = new IntPreferenceKey("wrslevel", settings.getWrsLevel());
    
    private WtpPrefs(SharedPreferences prefs) {
        super(prefs);
    }
    
    public static WtpPrefs getInstance() {
        if (instance == null) {
            // If no Context is registered, context is null and the next line throws
            // NullPointerException.
            Context context = (Context)ObjectRegistry.get(AppKeys.appContextKey);
            // MODE_PRIVATE keeps the wtppc_preference file readable by this app only.
            SharedPreferences sharedPreferences = context.getSharedPreferences("wtppc_preference", Context.MODE_PRIVATE);
            instance = new WtpPrefs(sharedPreferences);
        }
        return instance;
    }       
}
