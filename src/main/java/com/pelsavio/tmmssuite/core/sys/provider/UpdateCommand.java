/*
 * Updates one row, addressed by a table/id URI, through the provider's writable database, and
 * reports whether any row changed.
 */
package com.pelsavio.tmmssuite.core.sys.provider;

import android.content.ContentValues;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.pelsavio.tmmssuite.core.base.BaseCommand;

import java.util.List;

public class UpdateCommand extends BaseCommand {
    private String idColumn = "_id";

    @Override
    public boolean execute() {
        Uri uri = (Uri)get(SqliteProvider.paramUriKey);
        List<String> paths = uri.getPathSegments();
        String table = paths.get(0);
        // For a path like items/5, table is items and id is 5; a non-numeric second segment throws
        // NumberFormatException.
        int id = Integer.parseInt(paths.get(1));
        SqliteProvider provider = (SqliteProvider)get(SqliteProvider.providerKey);
        // The id is dropped from the URI so that it matches the table pattern, which lets the
        // provider map it to a table name.
        uri = uri.buildUpon().path(table).build();
        String tableName = provider.getTableName(provider.matchUri(uri));
        int updateCount = 0;
        if (tableName != null) {
            updateCount = ((SQLiteOpenHelper)get(SqliteProvider.tableHelperKey))
            .getWritableDatabase().update(tableName, (ContentValues)get(SqliteProvider.paramValuesKey),
                    idColumn+" = ?", new String[] {String.valueOf(id)});
            set(SqliteProvider.returnIntegerKey, updateCount);
        }
        return updateCount != 0;
    }

}
