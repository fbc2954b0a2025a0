package com.pelsavio.tmmssuite.ext.wtp;

import android.content.Context;

import com.pelsavio.tmmssuite.core.app.AppKeys;
import com.pelsavio.tmmssuite.core.sys.ObjectRegistry;
import com.pelsavio.tmmssuite.wtp.urlcheck.ClientIdProvider;
import com.pelsavio.tool.shellshockdetector.R;

public class WrsUrlProvider implements ClientIdProvider {

    @Override
    public String getClientId() {
        Context context = (Context)ObjectRegistry.get(AppKeys.appContextKey);
        if (context != null) {
            return context.getString(R.string.wrs_url);
        }
        return null;
    }

}
