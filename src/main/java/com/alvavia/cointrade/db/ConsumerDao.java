/*
 * Stores the signed-in user's profile in the consumer table of DBHelper's database and reads it
 * back. insertAndUpdateConsumerMessage saves a Consumer as a new row, first emptying the whole
 * table when a row with the same id already exists. getLastLoginConsumerMessage returns the row
 * with the highest _id. The other methods update the token or the auto-login flag by user id, or
 * delete every row. Each method opens a database from the helper and closes it before returning,
 * so no connection is held between calls.
 */
package com.alvavia.cointrade.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.alvavia.cointrade.bean.Consumer;

public class ConsumerDao {
    private DBHelper helper;
    /**
     * Overwritten by most calls and closed before each call returns, so it holds no open
     * connection between calls.
     */
    private SQLiteDatabase database;
    private String tableName = "consumer";

    public ConsumerDao(Context context) {
        helper = new DBHelper(context);
    }


    /**
     * 获得前一次登录的人的信息
     *
     * @return Consume对象
     */
    public Consumer getLastLoginConsumerMessage() {
        // Created before the query, so when the table is empty the caller gets a Consumer with
        // default field values rather than null.
        Consumer consumer = new Consumer();
        database = helper.getWritableDatabase();
        // _id autoincrements on insert, so ordering by it descending with limit 0,1 picks the most
        // recently saved row, not the largest user id.
        Cursor cursor = database.rawQuery("select * from consumer order by _id desc limit 0,1", null);
        //移到游标的下一行
        while (cursor.moveToNext()) {
            consumer.setId(cursor.getInt(cursor.getColumnIndex("id")));
            consumer.setNickName(cursor.getString(cursor.getColumnIndex("nickName")));
            consumer.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
            consumer.setUser_photo(cursor.getString(cursor.getColumnIndex("user_photo")));
            consumer.setToken(cursor.getString(cursor.getColumnIndex("token")));
            consumer.setLoginType(cursor.getInt(cursor.getColumnIndex("loginType")));
            consumer.setPush_alias(cursor.getString(cursor.getColumnIndex("push_alias")));
            consumer.setRealName(cursor.getString(cursor.getColumnIndex("realName")));
            consumer.setAge(cursor.getInt(cursor.getColumnIndex("age")));
            consumer.setSex(cursor.getInt(cursor.getColumnIndex("sex")));
            consumer.setIdentity_card(cursor.getString(cursor.getColumnIndex("identity_card")));
            consumer.setPassword(cursor.getString(cursor.getColumnIndex("password")));
            consumer.setLevel(cursor.getInt(cursor.getColumnIndex("level")));
            consumer.setNow_value(cursor.getInt(cursor.getColumnIndex("now_value")));
            consumer.setUpgrade_AllValue(cursor.getInt(cursor.getColumnIndex("upgrade_AllValue")));
            consumer.setInvite_code(cursor.getString(cursor.getColumnIndex("invite_code")));
            consumer.setCoinNum(cursor.getInt(cursor.getColumnIndex("coinNum")));
            consumer.setToday_coin(cursor.getInt(cursor.getColumnIndex("today_coin")));
            consumer.setCash_money(cursor.getDouble(cursor.getColumnIndex("cash_money")));
            consumer.setOpenid(cursor.getString(cursor.getColumnIndex("openid")));
        }
        cursor.close();
        database.close();
        return consumer;
    }


    /**
     * 插入或者更新登录人的全部信息
     */
    public void insertAndUpdateConsumerMessage(Consumer consumer) {
        if (consumer == null) {
            return;
        }
        // A matching id empties the whole table, not just that user's row, so after the save only
        // the new row remains. With a different id, earlier rows stay and the new row becomes the
        // latest by _id.
        if (hasSameUser(consumer.getId())) {//之前已经有了这个相同的用户?
            cleanAllMessage();
        }
        // hasSameUser and cleanAllMessage close their own handles, so a fresh database is opened
        // here for the insert.
        database = helper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("id", consumer.getId());
        cv.put("nickName", consumer.getNickName());
        cv.put("phone", consumer.getPhone());
        cv.put("user_photo", consumer.getUser_photo());
        cv.put("token", consumer.getToken());
        cv.put("realName", consumer.getRealName());
        cv.put("loginType", consumer.getLoginType());
        cv.put("age", consumer.getAge());
        cv.put("sex", consumer.getSex());
        cv.put("push_alias", consumer.getPush_alias());
        cv.put("password", consumer.getPassword());
        cv.put("level", consumer.getLevel());
        cv.put("now_value", consumer.getNow_value());
        cv.put("upgrade_AllValue", consumer.getUpgrade_AllValue());
        cv.put("invite_code", consumer.getInvite_code());
        cv.put("coinNum", consumer.getCoinNum());
        cv.put("today_coin", consumer.getToday_coin());
        cv.put("cash_money", consumer.getCash_money());
        cv.put("openid", consumer.getOpenid());
        // identity_card and needAutoLogin are not written here, so those columns start as null in
        // the new row.
        database.insert(tableName, null, cv);
        database.close();
    }


    /**
     * 更新 用户是否需要 自动登录
     */
    public int updateIsNeedLogin(int id, boolean needAutoLogin) {
        database = helper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        // ContentValues stores the boolean, which SQLite keeps as 1 or 0 in the needAutoLogin
        // integer column.
        cv.put("needAutoLogin", needAutoLogin);
        // Matches on the user id column, not _id, and returns the number of updated rows, which is
        // 0 when no row has that id.
        int num = database.update(tableName, cv, "id=?", new String[]{"" + id});
        database.close();
        return num;
    }


    /**
     * 查询 用户id是否存在 true存在
     */
    private boolean hasSameUser(int id) {
        database = helper.getReadableDatabase();
        // The int id is bound as a string, and the id column's integer affinity converts it so it
        // still matches numeric values.
        Cursor cursor = database.rawQuery("select * from consumer where id=?", new String[]{"" + id});
        // True when at least one row has this id.
        boolean result = cursor.moveToNext();
        cursor.close();
        database.close();
        return result;
    }


    /**
     * 清空 所有的用户的个人账号信息
     */
    public void cleanAllMessage() {
        SQLiteDatabase database = helper.getReadableDatabase();
        database.execSQL("delete from " + tableName);
        database.close();
    }

    public void updateTokenValue(Consumer consumer) {
        database = helper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("token", consumer.getToken());
        // Only the token column changes; the other fields of consumer are not written.
        database.update(tableName, cv, "id=?", new String[]{"" + consumer.getId()});
        database.close();
    }


}
