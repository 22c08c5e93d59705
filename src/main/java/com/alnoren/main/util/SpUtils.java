/*
 * Stores booleans, strings and ints in the private SharedPreferences file "config_nft" through a
 * lazily created singleton. The SharedPreferences object is static and shared. Before each use,
 * every method reloads it from the saved context if it is null. Writes use commit, which writes
 * synchronously on the calling thread; its boolean result is discarded. Reads return the caller's
 * default when a key is absent.
 */
package com.alnoren.main.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * @ClassName SpUtils
 * @Description SharedPreference工具类
 */
public class SpUtils {

    private static SharedPreferences sp;
    private static final String SP_NAME = "config_nft";
    /**
     * Kept so that each method can fetch the preferences again if the static field is null.
     */
    private Context context;
    private static SpUtils spUtils;

    private SpUtils(Context context) {
        this.context = context;
        if (sp == null) {
            // 仅自己可读
            sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }
    }

    /**
     * The context matters only on the first call; later calls return the existing instance
     * whatever context they pass.
     */
    public static SpUtils getInstance(Context context) {
        if (spUtils == null) {
            spUtils = new SpUtils(context);
        }
        return spUtils;
    }

    public void saveBoolean(String key, boolean bool) {
        if (sp == null) {
            sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }
        sp.edit().putBoolean(key, bool).commit();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        if (sp == null) {
            sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }
        // Returns defaultValue when the key is absent; a key stored under a different type makes
        // SharedPreferences throw ClassCastException.
        return sp.getBoolean(key, defaultValue);
    }

    public void saveString(String key, String value) {
        if (sp == null) {
            sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }
        sp.edit().putString(key, value).commit();
    }

    public void remove(String key) {
        if (sp == null) {
            sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }
        // Removing a key that is not present leaves the file unchanged.
        sp.edit().remove(key).commit();
    }

    public String getString(String key, String defaultValue) {
        if (sp == null) {
            sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }
        return sp.getString(key, defaultValue);
    }


    public void saveInt(String key, int value) {
        if (sp == null) {
            sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }
        sp.edit().putInt(key, value).commit();
    }

    public int getInt(String key, int defaultValue) {
        if (sp == null) {
            sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        }
        return sp.getInt(key, defaultValue);
    }
}
