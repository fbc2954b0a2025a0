/*
 * Configures a SQLite-backed content provider for the web-protection lists, URL cache and log by
 * storing settings into the SqliteProvider base through setValue. The settings cover the database
 * file, the base URI, the table creation SQL and names, the MIME-type matchers, and the delete,
 * update and query matchers with their commands. initActions is the entry point and runs these
 * steps in order. The three static arrays describe the same six tables in the same order.
 */
package com.pelsavio.tmmssuite.wtp.provider;

import android.content.UriMatcher;
import android.net.Uri;

import com.pelsavio.tmmssuite.core.base.BaseCommand;
import com.pelsavio.tmmssuite.core.sys.AppLog;
import com.pelsavio.tmmssuite.core.sys.provider.DeleteRowAction;
import com.pelsavio.tmmssuite.core.sys.provider.SqliteProvider;
import com.pelsavio.tmmssuite.core.sys.provider.UpdateCommand;

public class WtpProvider extends SqliteProvider {
    public static final Uri BASE_URI = Uri.parse("content://com.pelsavio.shellshock.wtp.provider");
    public static final Uri PC_BLACKLIST_URI = BASE_URI.buildUpon().appendPath("pcBlackList").build();
    public static final Uri WRS_BLACKLIST_URI = BASE_URI.buildUpon().appendPath("wrsBlackList").build();
    public static final Uri PC_WHITELIST_URI = BASE_URI.buildUpon().appendPath("pcWhiteList").build();
    public static final Uri WRS_WHITELIST_URI = BASE_URI.buildUpon().appendPath("wrsWhiteList").build();
    public static final Uri CACHE_URL_URI = BASE_URI.buildUpon().appendPath("cacheUrl").build();
    public static final Uri WTP_LOG_URI = BASE_URI.buildUpon().appendPath("wtpLog").build();
    
    /**
     * Each entry's array index is the matcher code initActions assigns to it, and it sits at the
     * same index as its table's statement in CREATE_TABLE_SQLS and its name in TABLE_NAMES.
     */
    public static String[] PATH_SEGMENTS = {"pcBlackList", "wrsBlackList", 
        "pcWhiteList", "wrsWhiteList", "cacheUrl", "wtpLog"};
    
    /**
     * IF NOT EXISTS lets these run on every open without failing on tables that already exist.
     * TMCacheUrl holds the columns UrlCache reads back, and its wtpException column is loaded into
     * UrlCacheEntry.wrsException.
     */
    public static String[] CREATE_TABLE_SQLS = {"CREATE TABLE IF NOT EXISTS TMpcBlackList ( _id INTEGER PRIMARY KEY, url TEXT NOT NULL, name TEXT )",
        "CREATE TABLE IF NOT EXISTS TMwrsBlackList ( _id INTEGER PRIMARY KEY, url TEXT NOT NULL, name TEXT )",
        "CREATE TABLE IF NOT EXISTS TMpcWhiteList ( _id INTEGER PRIMARY KEY, url TEXT NOT NULL, name TEXT )",
        "CREATE TABLE IF NOT EXISTS TMwrsWhiteList ( _id INTEGER PRIMARY KEY, url TEXT NOT NULL, name TEXT )",
        "CREATE TABLE IF NOT EXISTS TMCacheUrl ("
        + "_id INTEGER PRIMARY KEY," 
        + "name TEXT NOT NULL,"
        + "type INTEGER,"
        + "score INTEGER,"
        + "risk INTEGER,"
        + "blockedFlag BOOLEAN,"
        + "blockedType INTEGER,"
        + "pcException BOOLEAN,"
        + "wtpException BOOLEAN,"
        + "created INTEGER," 
        + "modified INTEGER" + ")",
        "CREATE TABLE IF NOT EXISTS TMwtpLog (_id INTEGER PRIMARY KEY, Type INTEGER NOT NULL, URL TEXT, Category_str TEXT, Category INTEGER, Level TEXT, DateCreated DATE DEFAULT CURRENT_TIMESTAMP )"};
    
    public static String[] TABLE_NAMES = {"TMpcBlackList", "TMwrsBlackList", 
                "TMpcWhiteList", "TMwrsWhiteList", "TMCacheUrl", "TMwtpLog"};   
    
    /**
     * Codes 0 and 1 are the positions of the directory and single-item MIME types in typeArray, so
     * they pair a bare table path with the dir type and a table/id path with the item type.
     */
    private void addUriMatchers(String authority) {        
       UriMatcher typeMatcher = new UriMatcher(UriMatcher.NO_MATCH);

        // record
        typeMatcher.addURI(authority, "*", 0);
        // specific record
        typeMatcher.addURI(authority, "*/#", 1);
        // A check/id path gets the same code as a plain id path, so it is typed as a single item
        // too.
        typeMatcher.addURI(authority, "*/check/#", 1);       
        
        String[] typeArray = new String[]{
            "vnd.android.cursor.dir/vnd.com.pelsavio.wtp.provider",
            "vnd.android.cursor.item/vnd.com.pelsavio.wtp.provider"
        };
        
        this.setValue(typeMatcherKey, typeMatcher);
        this.setValue(typeArrayKey, typeArray);
    }
    
    private void registerTables() {
        this.setValue(versionKey, 1);
        this.setValue(creationSqlsKey, CREATE_TABLE_SQLS);
        this.setValue(tableNamesKey, TABLE_NAMES);
    }
    
    
    /**
     * Builds one matcher that accepts only table/id paths and shares it among delete, update and
     * query. Each command array holds one command, at the position matching code 0.
     */
    private void registerCommands(String authority) {
    /* Collect commands for delete method */
        UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(authority, "*/#", 0);

        this.setValue(deleteUriMatcherKey, uriMatcher);
        this.setValue(deleteActionsKey, new BaseCommand[]{
            new DeleteRowAction()
        });

        /* Collect commands for update method */
        this.setValue(updateUriMatcherKey, uriMatcher);
        this.setValue(updateActionsKey, new BaseCommand[]{
            new UpdateCommand()
        });

        /* Matcher for query method */
        this.setValue(queryUriMatcherKey, uriMatcher);

    }
    
    @Override
    protected void initActions() {
        AppLog.info("Setup begin");
        
        this.setValue(dbPathKey, "wtp.db");

        Uri uri = BASE_URI;
        this.setValue(uriKey, uri);

        /* Map each path segment to its table index */
        UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // The authority taken from BASE_URI is reused by every matcher below, so changing BASE_URI
        // moves all routes together.
        String authority = uri.getAuthority();
        // Segment i gets code i; for example cacheUrl gets 4, which is also the index of
        // TMCacheUrl in TABLE_NAMES.
        for (int i = 0; i < PATH_SEGMENTS.length; i++) {
            uriMatcher.addURI(authority, PATH_SEGMENTS[i], i);
        }
        this.setValue(tableMatcherKey, uriMatcher);

        this.registerTables();

        this.addUriMatchers(authority);

        this.registerCommands(authority);

        AppLog.info("Setup done");
    }
}
