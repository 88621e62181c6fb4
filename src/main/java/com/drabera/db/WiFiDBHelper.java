/*
 * Creates and opens a SQLite database holding one wifilist table of autoincrement id, ssid and
 * password text columns.
 */
package com.drabera.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class WiFiDBHelper extends SQLiteOpenHelper {
    public WiFiDBHelper(Context context) {
        super(context, "WiFiDBHelper3.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table wifilist(_id INTEGER PRIMARY KEY AUTOINCREMENT, ssid TEXT,password TEXT);");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version increase drops the table and recreates it empty, so stored rows are lost on
        // upgrade.
        if(oldVersion <newVersion) {
            db.execSQL("DROP TABLE IF EXISTS wifilist");
            onCreate(db);
        }
    }
}
