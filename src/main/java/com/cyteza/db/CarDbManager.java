/*
 * Wraps a CarDbHelper and one SQLite handle. It gives the DAO a write call that reports success as
 * a boolean and a raw query call that returns an open cursor.
 */
package com.cyteza.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * 数据库管理器
 */
public class CarDbManager {
    private CarDbHelper helper;
    private SQLiteDatabase db;

    public CarDbManager(Context context) {
        helper = new CarDbHelper(context);
        db = helper.getWritableDatabase();
    }

    /**
     * Any exception is printed and becomes false, so callers learn of a failure only through the
     * result.
     */
    public boolean execute(String sql, Object[] obj) {
        boolean result = false;
        try {
            db.execSQL(sql, obj);
            result = true;
        } catch (Exception e) {
            e.printStackTrace();

        }
        return result;
    }

    public Cursor query(String sql, String[] condition) {
        // Replaces the shared handle with the readable database before each query, so getDatabase
        // afterwards returns that handle.
        db = helper.getReadableDatabase();
        return db.rawQuery(sql, condition);
    }

    public SQLiteDatabase getDatabase() {
        return db;
    }
}
