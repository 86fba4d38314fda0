/*
 * Lists every watchlist name straight from the table, using its own helper and connection, and
 * appends "+ New" as the last entry. Unlike Favourite, it does not filter on watch_type, so rows
 * of any type are listed.
 */
package com.Cyritix.Area.nzx.domain;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.Cyritix.Area.nzx.MyApplication;
import com.Cyritix.Area.nzx.db.MySQLiteHelper;

import java.util.ArrayList;
import java.util.List;

public class Watchlist {
    private static MySQLiteHelper dbHelper;

    public static List<String> getRecords()
    {
        List<String> result=new ArrayList<String>();
        dbHelper = new MySQLiteHelper(MyApplication.getContext());
        SQLiteDatabase db=dbHelper.getWritableDatabase();
        Cursor c=db.rawQuery("select name from watchlist", null);
        while(c.moveToNext()){
            result.add(c.getString(0));
        }
        c.close();
        // Added after the names, so it is always the final entry.
        result.add("+ New") ;
        db.close();
        return result;
    }

}
