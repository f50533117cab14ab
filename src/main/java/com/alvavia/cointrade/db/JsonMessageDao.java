/*
 * Keeps one JSON string per fromApi key in the jsonMessage table. insertAndUpdateJsonMessage first
 * tries an update on that key and inserts only when the update does not report exactly one row.
 * getJsonStrBasisFrom reads the value back. Each call opens the database from DBHelper and closes
 * it before returning.
 */
package com.alvavia.cointrade.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class JsonMessageDao {
    private DBHelper helper;
    private SQLiteDatabase database;
    private String tableName = "jsonMessage";

    public JsonMessageDao(Context context) {
        helper = new DBHelper(context);
    }

    /**
     * 查询 fromApi下的 jsonstr值
     */
    public String getJsonStrBasisFrom(String fromApi) {
        database = helper.getWritableDatabase();
        Cursor cursor = database.rawQuery("select * from jsonMessage where fromApi=?", new String[]{fromApi});
        String jsonStr = null;
        // Only the first matching row is read because the break ends the loop; null is returned
        // when no row matches.
        while (cursor.moveToNext()) {
            jsonStr = cursor.getString(cursor.getColumnIndex("jsonStr"));
            break;
        }
        cursor.close();
        database.close();
        return jsonStr;
    }

    /**
     * 插入 json信息
     */
    public void insertAndUpdateJsonMessage(String fromApi, String jsonStr) {
        if (fromApi == null || jsonStr == null) {
            return;
        }
        // For example, a key saved once before gives 1 and returns here, while an unknown key
        // gives 0 and falls through to the insert.
        if (checkAndUpdateJsonMessage(fromApi, jsonStr) == 1) {//如果更新成功 则返回
            return;
        }
        // checkAndUpdateJsonMessage closed its handle, so a new one is opened here.
        database = helper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("fromApi", fromApi);
        cv.put("jsonStr", jsonStr);
        database.insert(tableName, null, cv);
        database.close();
    }


    /**
     * 删除 fromApi 对应的 json信息
     */
    public void deleteJsonMessage(String fromApi) {
        if (fromApi == null)
            return;
        SQLiteDatabase database = helper.getReadableDatabase();
        // Removes every row that has this key.
        database.delete(tableName, "fromApi=?", new String[]{fromApi});
        database.close();
    }

    /**
     * 更新jsonstr的值  updateResult
     * 更新成功 ---- 1
     */
    private int checkAndUpdateJsonMessage(String fromApi, String jsonStr) {
        database = helper.getReadableDatabase();
        ContentValues values = new ContentValues();
        values.put("jsonStr", jsonStr);
        // Returns the number of rows whose fromApi matched, which is 0 for a key not yet stored.
        int updateResult = database.update(
                tableName,                              //更新的表名----jsonMessage(_id integer primary key autoincrement,fromApi text,jsonStr text)
                values,                                 //需要更新的键值对 jsonstr(jsonStr [String])
                "fromApi = ?",                    //更新要满足的筛选的值
                new String[]{fromApi});                        //筛选的值
        database.close();
        return updateResult;
    }

    /**
     * 清空 jsonMessage 表的值
     */
    public void cleanAllMessage() {
        SQLiteDatabase database = helper.getReadableDatabase();
        // Removes the rows for every key; the consumer table is left untouched.
        database.execSQL("delete from " + tableName);
        database.close();
    }

}
