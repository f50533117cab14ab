/*
 * Opens the app's SQLite database at version 1 and creates its two tables on first open. The
 * consumer table holds the user profile, and the jsonMessage table holds JSON text keyed by
 * fromApi.
 */
package com.alvavia.cointrade.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
    public static final String DB_Name = "CommentAD";
    public static final int DB_CODE = 1;

    public DBHelper(Context context) {
        super(context, DB_Name, null, DB_CODE);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // _id records insertion order and is separate from the user id column; most numeric fields
        // are declared as text.
        db.execSQL("create table consumer(_id integer primary key autoincrement,id integer,nickName text,token text,phone text,user_photo text,realName text,identity_card text,loginType text,push_alias text,age text,sex text,level text,now_value text,upgrade_AllValue text,password text,invite_code text,coinNum text,today_coin text,cash_money text,openid text)");
        // ConsumerDao.updateIsNeedLogin stores the auto-login flag here.
        db.execSQL("alter table consumer add column needAutoLogin integer");
        // fromApi carries no unique constraint, so JsonMessageDao's update-then-insert is what
        // keeps one row per key.
        db.execSQL("create table jsonMessage(_id integer primary key autoincrement,fromApi text,jsonStr text)");
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    @Override
    public synchronized void close() {
        super.close();
    }


}
