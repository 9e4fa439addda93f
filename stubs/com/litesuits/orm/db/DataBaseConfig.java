/*
 * Replaces LiteOrm (com.litesuits.orm), which no registry serves: a small working ORM over
 * android.database.sqlite with the members the app calls (see LiteOrm). Which database file to
 * open (a name in the app's database folder, or a full path), its version and upgrade listener.
 */
package com.litesuits.orm.db;

import android.content.Context;

import com.litesuits.orm.db.assit.SQLiteHelper;

public class DataBaseConfig {

    public static final String DEFAULT_DB_NAME = "liteorm.db";

    public Context context;
    public String dbName = DEFAULT_DB_NAME;
    public int dbVersion = 1;
    public SQLiteHelper.OnUpdateListener onUpdateListener;

    public DataBaseConfig(Context context, String dbName) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (dbName != null && !dbName.isEmpty()) {
            this.dbName = dbName;
        }
    }
}
