/*
 * Supplies the WRS server URL from the app's string resources, using the application context held
 * in the object registry.
 */
package com.pelsavio.tmmssuite.ext.wtp;

import android.content.Context;

import com.pelsavio.tmmssuite.core.app.AppKeys;
import com.pelsavio.tmmssuite.core.sys.ObjectRegistry;
import com.pelsavio.tmmssuite.wtp.urlcheck.ServerUrlProvider;
import com.pelsavio.tool.shellshockdetector.R;

public class WrsUrlProvider implements ServerUrlProvider {

    @Override
    public String getServerUrl() {
        Context context = (Context)ObjectRegistry.get(AppKeys.appContextKey);
        if (context != null) {
            return context.getString(R.string.wrs_url);
        }
        // Until the context is registered there is no URL to give.
        return null;
    }

}
