/*
 * Delete command for URIs whose path is table/id. It turns the first segment back into a
 * table-only URI and looks up the table name through the provider's table matcher. It then deletes
 * the row whose _id equals the second segment, which is parsed as an int. It stores the row count
 * under returnIntegerKey and returns true when that count is not zero.
 */
package com.pelsavio.tmmssuite.core.sys.provider;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.pelsavio.tmmssuite.core.base.BaseCommand;

import java.util.List;

public class DeleteRowAction extends BaseCommand {

        private String idColumn = "_id";

        @Override
        public boolean run() {

                boolean result = false;

                Uri uri = (Uri) get(SqliteProvider.paramUriKey);
                List<String> pathSegments = uri.getPathSegments();

                String tableSegment = pathSegments.get(0);
                // Requires at least two path segments, the second numeric. Example: path items/7
                // gives table segment "items" and id 7.
                int id = Integer.parseInt(pathSegments.get(1));

                SqliteProvider provider = (SqliteProvider) get(SqliteProvider.providerKey);

                // A URI whose path is only the table segment is what the table matcher recognises;
                // an unknown table gives null and nothing is deleted.
                String tableName = provider.getTableName(provider
                                .matchUri(uri.buildUpon().path(tableSegment).build()));
                if (tableName != null) {
                        // The provider's onCreate put this helper into the shared map.
                        SQLiteOpenHelper helper = (SQLiteOpenHelper) get(SqliteProvider.tableHelperKey);
                        SQLiteDatabase db = helper.getWritableDatabase();

                        int rows = db.delete(tableName, idColumn
                                        + " = ?", new String[] { String.valueOf(id) });

                        result = rows != 0;

                        set(SqliteProvider.returnIntegerKey, Integer.valueOf(rows));
                }

                return result;
        }
}
