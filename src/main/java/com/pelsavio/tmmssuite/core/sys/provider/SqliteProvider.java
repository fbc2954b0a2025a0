/*
 * ContentProvider configured through a DataMap that subclasses fill in initActions. The map holds
 * the database path, version, cursor factory, table names with their matcher, MIME types, and a
 * matcher plus command array for each operation. Each query, insert, update or delete first looks
 * the URI up in the table matcher. A known table gets a direct SQLite call. Otherwise the matching
 * command runs with its inputs placed in the shared map under the param keys, and its output is
 * read back from a return key. All those keys are then removed. The entry methods are
 * synchronized, so only one call uses the shared map at a time.
 */
package com.pelsavio.tmmssuite.core.sys.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import com.pelsavio.tmmssuite.core.base.BaseCommand;
import com.pelsavio.tmmssuite.core.base.DataKey;
import com.pelsavio.tmmssuite.core.base.DataMap;

import java.util.HashMap;
import java.util.MissingResourceException;

public class SqliteProvider extends ContentProvider {

        /**
         * Must hold a non-empty path, or onCreate throws MissingResourceException.
         */
        public static DataKey dbPathKey = new DataKey("KeyDbPath");

        /**
         * 表的匹配验证器。
         */
        public static DataKey tableMatcherKey = new DataKey("KeyTableMatcher");

        /**
         * 数据表创建脚本。
         */
        public static DataKey creationSqlsKey = new DataKey(
                        "KeyCreationSqls");

        /**
         * 表名称。
         */
        public static DataKey tableNamesKey = new DataKey("KeyTableNames");

        /**
         * 模式。
         */
        public static DataKey dbModeKey = new DataKey("KeyDbMode",
                        Integer.valueOf(0));

        /**
         * 版本号。
         */
        public static DataKey versionKey = new DataKey("KeyVersion");

        /**
         * SQL 项寻器。
         */
        public static DataKey cursorFactoryKey = new DataKey(
                        "KeyCursorFactory");

        /**
         * URI 定义。
         */
        public static DataKey uriKey = new DataKey("KeyUri");
        /**
         * 类型验证器。
         */
        public static DataKey typeMatcherKey = new DataKey("KeyTypeMatcher");

        /**
         * 类型列表。
         */
        public static DataKey typeArrayKey = new DataKey("KeyTypeArray");

        /**
         * 提供者。
         */
        public static DataKey providerKey = new DataKey("KeyProvider");

        /**
         * 创建表行为。
         */
        public static DataKey tableHelperKey = new DataKey("KeyTableHelper");

        /**
         * The open database, handed to a command only for the length of one call.
         */
        public static DataKey databaseKey = new DataKey("KeyDatabase");

        public static DataKey oldVersionKey = new DataKey("KeyOldVersion");

        public static DataKey newVersionKey = new DataKey("KeyNewVersion");

        public static DataKey upgradeActionKey = new DataKey("KeyUpgradeAction");
        /**
         * Each operation has a matcher and a command array: the code the matcher returns is the
         * index of the command to run.
         */
        public static DataKey deleteUriMatcherKey = new DataKey(
                        "KeyDeleteUriMatcher");
        public static DataKey deleteActionsKey = new DataKey("KeyDeleteActions");
        public static DataKey updateUriMatcherKey = new DataKey(
                        "KeyUpdateUriMatcher");
        public static DataKey updateActionsKey = new DataKey("KeyUpdateActions");
        public static DataKey insertUriMatcherKey = new DataKey(
                        "KeyInsertUriMatcher");
        public static DataKey insertActionsKey = new DataKey("KeyInsertActions");
        public static DataKey queryUriMatcherKey = new DataKey(
                        "KeyQueryUriMatcher");
        public static DataKey queryActionsKey = new DataKey("KeyQueryActions");

        /**
         * Parameter keys shift meaning by operation. paramStringKey is the selection.
         * paramStringArrayKey is selectionArgs for delete and update but the projection for query.
         * For query, paramStringArray2Key carries selectionArgs and paramString2Key the sort
         * order.
         */
        public static DataKey paramUriKey = new DataKey("KeyParamUri");
        public static DataKey paramValuesKey = new DataKey(
                        "KeyParamContentValues");
        public static DataKey paramStringKey = new DataKey("KeyParamString");
        public static DataKey paramString2Key = new DataKey("KeyParamString2");
        public static DataKey paramString3Key = new DataKey("KeyParamString3");
        public static DataKey paramStringArrayKey = new DataKey(
                        "KeyParamStringArray");
        public static DataKey paramStringArray2Key = new DataKey(
                        "KeyParamStringArray2");

        /**
         * Commands write their result here: an Integer for delete and update, a Cursor for query,
         * a Uri for insert.
         */
        public static DataKey returnIntegerKey = new DataKey("KeyReturnInteger");
        public static DataKey returnCursorKey = new DataKey("KeyReturnCursor");
        public static DataKey returnUriKey = new DataKey("KeyReturnUri");

        private Uri baseUri;

        /**
         * Created in onCreate; shared by every call and by the commands, which receive it through
         * setup.
         */
        DataMap keys;

        private SQLiteOpenHelper sqliteHelper;

        /**
         * 通过 URI 转换找到对应的行为。
         * 
         * @param uri
         * @param matcherKey
         * @param actionsKey
         * @return
         */
        private BaseCommand findAction(Uri uri, DataKey matcherKey,
                        DataKey actionsKey) {

                // Returns null when no matcher is set, when the URI does not match, or when the
                // code falls outside the array. Example: code 2 with three commands → actions[2].
                BaseCommand result = null;

                UriMatcher matcher = (UriMatcher) keys.get(matcherKey);

                if (matcher != null) {

                        int idx = matcher.match(uri);
                        if (idx >= 0) {

                                BaseCommand[] actions = (BaseCommand[]) keys
                                                .get(actionsKey);
                                if ((actions != null) && (actions.length > idx)) {
                                        result = actions[idx];
                                }
                        }
                }

                return result;
        }

        /**
         * 子类可以预设各种行为。
         */
        protected void initActions() {
        }

        /**
         * 转换 URI 。
         * 
         * @param uri
         * @return
         */
        public int matchUri(Uri uri) {
                // The table matcher must be set; its code is used as the index into the table
                // names.
                UriMatcher matcher = (UriMatcher) keys.get(tableMatcherKey);
                return matcher.match(uri);
        }

        /**
         * 找出表的真名称。
         * 
         * @param tableId
         * @return
         */
        public String getTableName(int tableId) {

                // A negative or out-of-range id gives null, which sends the caller down the
                // command path. Example: names {"a","b"} → id 1 gives "b", id 2 gives null.
                String tableName = null;

                if (tableId >= 0) {
                        String[] names = (String[]) keys.get(tableNamesKey);
                        if (tableId < names.length) {
                                tableName = names[tableId];
                        }
                }

                return tableName;
        }

        /**
         * Lets code outside the provider add or replace entries in the shared map.
         */
        public void setValue(DataKey key, Object value) {
                keys.set(key, value);
        }

        /**
         * Backs the map with a HashMap; subclasses may return another.
         */
        protected DataMap createDataMap() {
                return new DataMap(new HashMap());
        }

        @Override
        public synchronized int delete(Uri uri, String selection,
                        String[] selectionArgs) {

                int result = 0;
                String tableName = getTableName(matchUri(uri));

                // The database is opened before the path is chosen. It stays open for cursors that
                // earlier queries returned; the helper keeps one database for every call.
                SQLiteDatabase db = sqliteHelper.getWritableDatabase();

                // A known table goes straight to SQLite with the caller's selection and arguments.
                if (tableName != null) {
                        result = db.delete(tableName, selection, selectionArgs);
                } else {

                        BaseCommand action = findAction(uri, deleteUriMatcherKey,
                                        deleteActionsKey);

                        if (action != null) {
                                // The inputs are stored before setup, so the command finds them in
                                // the map it receives.
                                keys.set(databaseKey, db);
                                keys.set(paramUriKey, uri);
                                keys.set(paramStringKey, selection);
                                keys.set(paramStringArrayKey, selectionArgs);

                                // The command gets the map, then run and execute are called in
                                // that order; their return values are not used here.
                                action.setup(keys);
                                action.run();
                                action.execute();

                                // The command must have stored an Integer under returnIntegerKey,
                                // since a missing value cannot be unboxed.
                                result = ((Integer) keys
                                                .get(returnIntegerKey)).intValue();

                                // Removing the per-call keys stops one call's inputs or outputs
                                // from being read by the next.
                                keys.del(databaseKey);
                                keys.del(paramUriKey);
                                keys.del(paramStringKey);
                                keys.del(paramStringArrayKey);
                                keys.del(returnIntegerKey);
                        }
                }

                return result;
        }

        @Override
        public synchronized String getType(Uri uri) {

                // The type matcher and type array are parallel: the code for a URI is the index of
                // its MIME type.
                UriMatcher matcher = (UriMatcher) keys.get(typeMatcherKey);

                int key = matcher.match(uri);
                if (key >= 0) {
                        String[] array = (String[]) keys.get(typeArrayKey);
                        if (array != null && array.length > key) {
                                return array[key];
                        }
                }

                // A URI with no type, or one whose code is past the end of the array, is rejected.
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        @Override
        public synchronized Uri insert(Uri uri, ContentValues values) {

                Uri result = null;
                String tableName = getTableName(matchUri(uri));

                SQLiteDatabase db = sqliteHelper.getWritableDatabase();

                // The new row id is appended to the request URI. Example: …/items with row 5 gives
                // …/items/5; since SQLiteDatabase.insert returns -1 on failure, the URI then ends
                // in /-1.
                if (tableName != null) {
                        result = Uri.withAppendedPath(uri,
                                        String.valueOf(db.insert(tableName,
                                                        null, values)));

                } else {

                        BaseCommand action = findAction(uri, insertUriMatcherKey,
                                        insertActionsKey);

                        if (action != null) {

                                keys.set(databaseKey, db);
                                keys.set(paramUriKey, uri);
                                keys.set(paramValuesKey, values);

                                action.setup(keys);
                                action.run();
                                action.execute();

                                // Null unless the command stored a Uri under returnUriKey.
                                result = (Uri) keys.get(returnUriKey);

                                keys.del(databaseKey);
                                keys.del(paramUriKey);
                                keys.del(paramValuesKey);
                                keys.del(returnUriKey);
                        }
                }

                return result;
        }

        @Override
        public synchronized boolean onCreate() {

                // The map must exist before initActions, which fills it. The keys read below are
                // therefore only known after subclasses have run.
                keys = createDataMap();
                initActions();

                Context context = getContext();

                String dbPath = (String) keys.get(dbPathKey);
                if (dbPath == null || dbPath.length() == 0) {
                        throw new MissingResourceException("Found empty resource",
                                        getClass().getSimpleName(),
                                        dbPathKey.toString());
                }

                SQLiteDatabase.CursorFactory factory = (SQLiteDatabase.CursorFactory) keys
                                .get(cursorFactoryKey);

                // versionKey must hold an Integer, since a missing value cannot be unboxed.
                int version = (Integer) keys.get(versionKey);
                // The helper also receives this provider.
                sqliteHelper = new ProviderDbHelper(this, context, dbPath,
                                factory, version);

                /**
                 * 以下对象可以被子行为调用。
                 */
                keys.set(tableHelperKey, sqliteHelper);
                // Published so that commands such as DeleteRowAction can reach the helper and the
                // table lookup.
                keys.set(providerKey, this);
                this.baseUri = (Uri) keys.get(uriKey);

                return true;
        }

        @Override
        public synchronized Cursor query(Uri uri, String[] projection,
                        String selection, String[] selectionArgs, String sortOrder) {

                Cursor result = null;

                String tableName = getTableName(matchUri(uri));

                // A readable database is enough for queries; any returned cursor reads from it.
                SQLiteDatabase sqlDb = sqliteHelper.getReadableDatabase();

                if (tableName != null) {

                        result = sqlDb.query(tableName, projection, selection,
                                        selectionArgs, null, null, sortOrder);

                } else {
                        BaseCommand action = findAction(uri, queryUriMatcherKey,
                                        queryActionsKey);

                        if (action != null) {
                                keys.set(databaseKey, sqlDb);
                                keys.set(paramUriKey, uri);
                                // For queries the projection goes under paramStringArrayKey and
                                // selectionArgs under paramStringArray2Key, unlike in delete and
                                // update.
                                keys.set(paramStringArrayKey, projection);
                                keys.set(paramStringKey, selection);
                                keys.set(paramStringArray2Key, selectionArgs);
                                keys.set(paramString2Key, sortOrder);

                                action.setup(keys);
                                action.run();
                                action.execute();

                                // Null unless the command stored a Cursor under returnCursorKey.
                                result = (Cursor) keys.get(returnCursorKey);

                                keys.del(databaseKey);
                                keys.del(paramUriKey);
                                keys.del(paramStringArrayKey);
                                keys.del(paramStringKey);
                                keys.del(paramStringArray2Key);
                                keys.del(paramString2Key);
                                keys.del(returnCursorKey);

                        }
                }

                return result;
        }

        @Override
        public synchronized int update(Uri uri, ContentValues values,
                        String selection, String[] selectionArgs) {

                int result = 0;

                String tableName = getTableName(matchUri(uri));

                // Opened for writing and left open, as in delete.
                SQLiteDatabase sqlDb = sqliteHelper.getWritableDatabase();

                if (tableName != null) {
                        // Returns the number of rows SQLite changed for a known table.
                        result = sqlDb.update(tableName, values, selection,
                                        selectionArgs);
                } else {

                        BaseCommand action = findAction(uri, updateUriMatcherKey,
                                        updateActionsKey);

                        if (action != null) {
                                keys.set(databaseKey, sqlDb);
                                keys.set(paramUriKey, uri);
                                keys.set(paramValuesKey, values);
                                keys.set(paramStringKey, selection);
                                keys.set(paramStringArrayKey, selectionArgs);

                                action.setup(keys);
                                action.run();
                                action.execute();

                                // As in delete, the command must have stored an Integer under
                                // returnIntegerKey.
                                result = ((Integer) keys
                                                .get(returnIntegerKey)).intValue();

                                keys.del(databaseKey);
                                keys.del(paramUriKey);
                                keys.del(paramValuesKey);
                                keys.del(paramStringKey);
                                keys.del(paramStringArrayKey);
                                keys.del(returnIntegerKey);
                        }
                }

                return result;
        }
}
