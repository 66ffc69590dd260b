/*
 * Process-wide store of strings and longs in the private preferences file "simplesdk". All callers
 * share one instance, created by the first getInstance. A value passed to saveString or saveLong
 * is not visible to getString or getLong until asyncCommit has applied the shared editor.
 */
package com.zenlalia.simplesdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Values kept in SharedPreferences. save* calls gather in one editor until asyncCommit writes them
 * together.
 */
public class DataManager {

    private static final String PREFS_NAME = "simplesdk";
    private static DataManager instance;

    private final SharedPreferences preferences;
    private final SharedPreferences.Editor editor;

    private DataManager(Context context) {
        // Taking the application context keeps the singleton from holding on to whatever Activity
        // was passed in.
        preferences = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    /**
     * Once the instance exists, the context of later calls is ignored.
     */
    public static synchronized DataManager getInstance(Context context) {
        if (instance == null) {
            instance = new DataManager(context);
        }
        return instance;
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    public void saveString(String key, String value) {
        editor.putString(key, value);
    }

    public void saveLong(String key, long value) {
        editor.putLong(key, value);
    }

    public void asyncCommit() {
        editor.apply();
    }
}
