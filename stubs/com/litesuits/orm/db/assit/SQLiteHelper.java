/*
 * Replaces LiteOrm (com.litesuits.orm), which no registry serves: a small working ORM over
 * android.database.sqlite with the members the app calls (see LiteOrm). Opens the database file;
 * tables are made when an entity class is first used; an upgrade goes to the config's listener.
 */
package com.litesuits.orm.db.assit;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLiteHelper extends SQLiteOpenHelper {

    public interface OnUpdateListener {
        void onUpdate(SQLiteDatabase db, int oldVersion, int newVersion);
    }

    private final OnUpdateListener onUpdateListener;

    public SQLiteHelper(Context context, String name, int version, OnUpdateListener onUpdateListener) {
        super(context, name, null, version);
        this.onUpdateListener = onUpdateListener;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (onUpdateListener != null) {
            onUpdateListener.onUpdate(db, oldVersion, newVersion);
        }
    }
}
