/*
 * Key-value storage for the page, kept in the SQLite database jsb.sqlite as rows of a data table
 * whose key column is the primary key. The constructor opens the database once through the inner
 * open helper, which creates the table on first use. If opening fails, initialized stays false and
 * database stays null, so each later call fails inside its own try block and only logs. getData
 * hands the whole table to the page as URL-encoded JSON, the other methods read or change one key,
 * and destroy closes the database.
 */
package com.telsaro.base.plugins;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.telsaro.base.BaseAppActivity;
import com.telsaro.base.Utils;

import java.util.HashMap;
import java.util.Map;

public class LocalStoragePlugin extends AndroidWebViewPlugin {

    private static final String TAG = LocalStoragePlugin.class.getSimpleName();
    private final String databaseName = "jsb.sqlite";
    private final String tableName = "data";
    private final int databaseVersion = 1;
    private DBOpenHelper databaseOpenHelper = null;

    private SQLiteDatabase database = null;
    private boolean initialized = false;

    public LocalStoragePlugin(WebView webView, BaseAppActivity activity) {
        super(webView, activity);
        try {
            databaseOpenHelper = new DBOpenHelper();
            // getWritableDatabase creates the file and runs onCreate when the database does not
            // exist yet.
            database = databaseOpenHelper.getWritableDatabase();
            initialized = true;
        } catch (SQLException ex) {
            Log.d(TAG, "initialize error", ex);
        }
    }

    /**
     * After this the database is not reopened, so later calls on the plugin fail and only log.
     */
    public void destroy() {
        if (database != null) {
            database.close();
        }
    }

    @JavascriptInterface
    public String getData() {
        Log.d(TAG, "getData start");
        Map<String, String> data = new HashMap<>();
        try {
            String sql = "select key, value from " + tableName;
            // An empty table gives an empty map, which is still converted and returned.
            Cursor cursor = database.rawQuery(sql, new String[]{});
            while (cursor.moveToNext()) {
                String key = cursor.getString(cursor.getColumnIndex("key"));
                String value = cursor.getString(cursor.getColumnIndex("value"));
                data.put(key, value);
            }
            cursor.close();
        } catch (Exception e) {
            Log.e(TAG, "getData", e);
        }

        Log.d(TAG, "getData finish entries - " + data.size());

        String raw = Utils.convertMapToJson(data).toString();
        // The JSON goes through encode, with spaces as %20, so the page has to URL-decode the
        // result before parsing it.
        return encode(raw);
    }

    @JavascriptInterface
    public boolean isInitialized() {
        return initialized;
    }

    @JavascriptInterface
    public void setItem(String key, String value) {
        try {
            // Because key is the primary key, REPLACE deletes any row with the same key before
            // inserting, so setting a key twice keeps only the latest value.
            String sql = "replace into " + tableName + " (key,value) values (?,?)";

            database.execSQL(sql, new Object[]{key, value});
        } catch (Exception e) {
            Log.e(TAG, "setItem", e);
        }
    }

    @JavascriptInterface
    public String getItem(String key) {
        // value stays null when the key is absent or the query fails, and that null is what the
        // page receives.
        String value = null;
        try {
            String sql = "select value from " + tableName + " where key=?";
            Cursor cursor = database.rawQuery(sql, new String[]{key});
            while (cursor.moveToNext()) {
                // The primary key allows at most one row per key; this guard keeps the first value
                // if more rows come back.
                if (value != null) {
                    Log.e(TAG, "The key contains more than one value.");
                    break;
                }
                value = cursor.getString(cursor.getColumnIndex("value"));
            }
            cursor.close();
        } catch (Exception e) {
            Log.e(TAG, "getItem", e);
        }
        return value;
    }

    @JavascriptInterface
    public void removeItem(String key) {
        try {
            String sql = "delete from " + tableName + " where key=?";
            // Deleting a key that is not stored changes nothing and raises no error.
            database.execSQL(sql, new Object[]{key});
        } catch (Exception e) {
            Log.e(TAG, "removeItem", e);
        }
    }

    @JavascriptInterface
    public void clear() {
        try {
            String sql = "delete from " + tableName;
            database.execSQL(sql);
        } catch (Exception e) {
            Log.e(TAG, "clear", e);
        }
    }

    private class DBOpenHelper extends SQLiteOpenHelper {
        /**
         * The helper uses the outer activity as its context and the fixed database name and
         * version 1.
         */
        DBOpenHelper() {
            super(activity, databaseName,
                    null, databaseVersion);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.d(TAG, "onCreate");
            db.execSQL("CREATE TABLE IF NOT EXISTS " + tableName
                    + "(key TEXT PRIMARY KEY,value TEXT);");
        }

        /**
         * This only logs; the existing table and its rows are left as they are.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db,
                              int oldVersion,
                              int newVersion) {
            Log.w(TAG, "Upgrading database from version "
                    + oldVersion + " to "
                    + newVersion + ", which will destroy all old data");
        }
    }
}
