package com.pelsavio.tmmssuite.ext.wtp.block;

import android.content.Context;

import com.pelsavio.tmmssuite.core.app.AppKeys;
import com.pelsavio.tmmssuite.core.base.BaseCommand;
import com.pelsavio.tmmssuite.core.sys.Global;
import com.pelsavio.tmmssuite.ext.wtp.WrsUrlProvider;
import com.pelsavio.tmmssuite.wtp.WtpKeys;
import com.pelsavio.tmmssuite.wtp.database.LegacyDbMigrator;

public class WtpInitCommand extends BaseCommand {

    @Override
    public boolean execute() {
        // add wrs url provider for wtp
        Global.set(WtpKeys.serverUrlKey, new WrsUrlProvider());
        // run db migration here
        LegacyDbMigrator.getInstance(
                (Context)Global.get(AppKeys.contextKey)).migrateAll();
        return true;
    }

}
