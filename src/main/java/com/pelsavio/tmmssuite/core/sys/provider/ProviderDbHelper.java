/*
 * Opens the provider's SQLite database. It builds the schema from SQL statements and hands version
 * upgrades to a command; both come from the provider's shared keys store. onUpgrade puts the
 * database and both version numbers into that store only while the upgrade command's init, execute
 * and finish calls run.
 */
package com.pelsavio.tmmssuite.core.sys.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.pelsavio.tmmssuite.core.base.BaseCommand;

class ProviderDbHelper extends SQLiteOpenHelper {
    final SqliteProvider provider;

    public ProviderDbHelper(SqliteProvider provider, Context context, String name,
            SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.provider = provider;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Statements run in array order, so a table must be created before any statement that
        // refers to it.
        String[] sqls = (String[])provider.keys.get(SqliteProvider.creationSqlsKey);
        for (String sql : sqls) {
            db.execSQL(sql);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        BaseCommand action = (BaseCommand)provider.keys.get(SqliteProvider.upgradeActionKey);
        // Without an upgrade command, any version change fails here instead of opening the
        // database.
        if (action == null) {
            throw new UnsupportedOperationException("Upgrade database "+provider.keys.get(SqliteProvider.dbPathKey)+
                    " is unsupported");
        }

        // temp set some keys
        provider.keys.set(SqliteProvider.databaseKey, db);
        provider.keys.set(SqliteProvider.oldVersionKey, oldVersion);
        provider.keys.set(SqliteProvider.newVersionKey, newVersion);
        action.init(provider.keys);
        action.execute();
        action.finish();
        provider.keys.del(SqliteProvider.databaseKey);
        provider.keys.del(SqliteProvider.oldVersionKey);
        provider.keys.del(SqliteProvider.newVersionKey);
    }
}
