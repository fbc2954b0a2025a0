/*
 * Registers a WrsUrlProvider under the WTP server URL key in the shared ObjectRegistry, then runs
 * the legacy database migrations with the Context that the registry must already hold under the
 * app context key.
 */
package com.pelsavio.tmmssuite.ext.wtp.block;

import android.content.Context;

import com.pelsavio.tmmssuite.core.app.AppKeys;
import com.pelsavio.tmmssuite.core.base.BaseCommand;
import com.pelsavio.tmmssuite.core.sys.ObjectRegistry;
import com.pelsavio.tmmssuite.ext.wtp.WrsUrlProvider;
import com.pelsavio.tmmssuite.wtp.WtpKeys;
import com.pelsavio.tmmssuite.wtp.database.LegacyDbMigrator;

public class WtpInitCommand extends BaseCommand {

    @Override
    public boolean execute() {
        // add wrs url provider for wtp
        ObjectRegistry.set(WtpKeys.serverUrlKey, new WrsUrlProvider());
        // run db migration here
        LegacyDbMigrator.getInstance(
                (Context)ObjectRegistry.get(AppKeys.appContextKey)).migrateAll();
        // Returns true every time; a failing migration can only show up as a thrown exception.
        return true;
    }

}
