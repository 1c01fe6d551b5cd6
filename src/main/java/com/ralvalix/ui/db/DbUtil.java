/*
 * Opens the private yyrh.db database, makes sure the user table exists, runs one caller-supplied
 * SQL statement, then closes the database even if that statement throws.
 */
package com.ralvalix.ui.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DbUtil {
    private static final String DB_NAME = "yyrh.db";
    private static final String SCHEMA = "create table if not exists user(name text, pwd text, time text)";

    public static void execSql(Context context, String sql) {
        SQLiteDatabase db = context.openOrCreateDatabase(DB_NAME, Context.MODE_PRIVATE, null);
        try {
            db.execSQL(SCHEMA);
            db.execSQL(sql);
        } finally {
            db.close();
        }
    }
}
