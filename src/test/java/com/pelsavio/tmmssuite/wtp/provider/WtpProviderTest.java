/*
 * Exercises WtpProvider through ContentResolver on the PC whitelist table. It checks the table URI
 * with selections, the row URIs returned by insert, a cursor that is still readable after a later
 * insert, and the MIME types that getType reports. insert adds a row named "n", and urls reads
 * back the url column in sorted order.
 */
package com.pelsavio.tmmssuite.wtp.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WtpProviderTest {

    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /**
     * Returns the row URI the provider builds for the new row, which the row-URI test later
     * updates and deletes through.
     */
    private Uri insert(String url) {
        ContentValues values = new ContentValues();
        values.put("url", url);
        values.put("name", "n");
        return resolver.insert(WtpProvider.PC_WHITELIST_URI, values);
    }

    /**
     * Joins the url column, sorted by url, with single spaces. For example, rows b.example/ and
     * c.example/ give "b.example/ c.example/", and an empty table gives "".
     */
    private String urls() {
        Cursor cursor = resolver.query(WtpProvider.PC_WHITELIST_URI, new String[] { "url" }, null, null, "url");
        StringBuilder urls = new StringBuilder();
        while (cursor.moveToNext()) {
            urls.append(cursor.getString(0)).append(' ');
        }
        cursor.close();
        return urls.toString().trim();
    }

    @Test
    public void tableUrisInsertQueryUpdateAndDelete() {
        insert("a.example/");
        insert("b.example/");
        ContentValues values = new ContentValues();
        values.put("url", "c.example/");
        // Only the row that matches the selection changes, so a.example/ becomes c.example/ and
        // sorts after b.example/.
        assertEquals(1, resolver.update(WtpProvider.PC_WHITELIST_URI, values, "url = ?", new String[] { "a.example/" }));
        assertEquals("b.example/ c.example/", urls());
        assertEquals(1, resolver.delete(WtpProvider.PC_WHITELIST_URI, "url = ?", new String[] { "b.example/" }));
        assertEquals("c.example/", urls());
    }

    @Test
    public void rowUrisUpdateAndDeleteThroughTheirCommands() {
        Uri first = insert("a.example/");
        Uri second = insert("b.example/");
        ContentValues values = new ContentValues();
        values.put("url", "z.example/");
        // Row URIs carry no selection; the row is chosen by the id inside the URI.
        assertEquals(1, resolver.update(second, values, null, null));
        assertEquals(1, resolver.delete(first, null, null));
        assertEquals("z.example/", urls());
        // DeleteRowAction reports 0 for an id with no row
        assertEquals(0, resolver.delete(first, null, null));
    }

    @Test
    public void aCursorStaysReadableWhileTheProviderWrites() throws Exception {
        insert("a.example/");
        // A client held for BASE_URI keeps the provider bound while the cursor stays open across
        // the next write.
        ContentProviderClient client = resolver.acquireContentProviderClient(WtpProvider.BASE_URI);
        Cursor cursor = client.query(WtpProvider.PC_WHITELIST_URI, new String[] { "url" }, null, null, null);
        insert("b.example/");
        // The cursor opened before the insert still reads and reports two rows, so the provider's
        // write did not invalidate it.
        assertEquals(2, cursor.getCount());
        cursor.close();
        client.release();
    }

    @Test
    public void getTypeTellsDirFromItemAndRejectsOthers() {
        // A table URI gives the dir type.
        assertEquals("vnd.android.cursor.dir/vnd.com.pelsavio.wtp.provider", resolver.getType(WtpProvider.WTP_LOG_URI));
        // A path of two extra segments, such as "check/3", gives the item type.
        assertEquals("vnd.android.cursor.item/vnd.com.pelsavio.wtp.provider",
                resolver.getType(Uri.withAppendedPath(WtpProvider.CACHE_URL_URI, "check/3")));
        // Three extra segments match no URI pattern and raise IllegalArgumentException.
        assertThrows(IllegalArgumentException.class,
                () -> resolver.getType(Uri.withAppendedPath(WtpProvider.CACHE_URL_URI, "a/b/c")));
    }
}
