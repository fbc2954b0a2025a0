/*
 * Stand-in for a browser's history provider, since no browser runs here: rows of url and date
 * (epoch milliseconds) in an in-memory database. An insert notifies the observers of its URI, as
 * a browser's provider does when a page is visited. Register one per browser authority with
 * Robolectric.setupContentProvider(BrowserHistoryProvider.class, authority).
 */
package browser;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class BrowserHistoryProvider extends ContentProvider {

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE history (_id INTEGER PRIMARY KEY, url TEXT, date INTEGER)");
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        return db.query("history", projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri row = ContentUris.withAppendedId(uri, db.insert("history", null, values));
        getContext().getContentResolver().notifyChange(uri, null);
        return row;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Update and delete change nothing and return 0 in this stub, unlike a browser's own
        // provider, which changes the matching history rows.
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
