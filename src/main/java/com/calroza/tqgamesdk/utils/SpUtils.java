/*
 * Stores and reads single values in one private preferences file. It chooses the typed
 * SharedPreferences call from the runtime class of the value in put, or of the default in get. A
 * read must use a default of the same type the value was written with, or SharedPreferences throws
 * ClassCastException.
 */
package com.calroza.tqgamesdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences工具类，值的类型由传入的值（或默认值）的类型决定：String、Integer、Boolean、Float、Long
 */
public class SpUtils {
    private static final String FILE_NAME = "tq_game_sdk";

    public static void put(Context context, String key, Object object) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else {
            // Any other type, including null, is stored in string form, so null becomes the text
            // "null".
            editor.putString(key, String.valueOf(object));
        }
        // apply writes to disk in the background; the new value is visible to reads immediately.
        editor.apply();
    }

    public static Object get(Context context, String key, Object defaultObject) {
        SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
        if (defaultObject instanceof String) {
            return sp.getString(key, (String) defaultObject);
        } else if (defaultObject instanceof Integer) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if (defaultObject instanceof Float) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if (defaultObject instanceof Long) {
            return sp.getLong(key, (Long) defaultObject);
        }
        // A null or unrecognized default reads a string with a null fallback; for example, a
        // Double default returns the stored string form or null.
        return sp.getString(key, null);
    }
}
