/*
 * Wraps the process-wide default MMKV instance in a lazily created singleton with typed saveValue
 * and getter pairs. init must run once before getInstance, because the constructor calls
 * MMKV.defaultMMKV. Each saveValue overload returns MMKV's encode result. Each getter passes a
 * fixed default that is returned when the key is absent: "" for strings, zero for numbers, false
 * for booleans, and null for parcelables, string sets and bytes unless the caller supplies one.
 */
package com.alnoren.main.util;

import android.content.Context;
import android.os.Parcelable;
import android.util.Log;

import com.tencent.mmkv.MMKV;

import java.util.Set;

/**
 * 此类主要作用是数据的持久化，类似于SP存储一些需要持久化的数据
 */
public class DataSaveUtil {

    private static final String TAG = "MMKVUtil";
    private MMKV kv;

    private DataSaveUtil() {
        kv = MMKV.defaultMMKV();
    }

    /**
     * volatile, so the double-checked locking in getInstance hands other threads a fully
     * constructed instance.
     */
    private static volatile DataSaveUtil instance;

    /**
     * 初始化 MMKV，需在使用前调用
     */
    public static void init(Context context) {
        // MMKV.initialize returns the root directory that holds its files; it is only logged here.
        String root = MMKV.initialize(context);
        Log.d(TAG, "mmkv root: " + root);
    }

    /**
     * 获取单例，内部使用 MMKV 的全局默认实例
     */
    public static DataSaveUtil getInstance() {
        // The outer check skips the lock once the instance exists. The inner check stops two
        // threads that both saw null from creating two instances.
        if (instance == null) {
            synchronized (DataSaveUtil.class) {
                if (instance == null) instance = new DataSaveUtil();
            }
        }
        return instance;
    }

    /**
     * 删除数据：
     */
    // 删除全部键值
    public void clearAll() {
        kv.clearAll();
        clearMemoryCache();     // MMKV 的实现有一层内存缓存。当进程共享/加密字段发生变化的时候，需要调用 clearMemoryCache() 以同步。
    }

    // 清除内存缓存
    public void clearMemoryCache() {
        kv.clearMemoryCache();  // MMKV 的实现有一层内存缓存。当进程共享/加密字段发生变化的时候，需要调用 clearMemoryCache() 以同步。
    }

    // 删除指定键值（也可以删除多个）
    public void remove(String key) {
        kv.removeValueForKey(key);
    }

    /**
     * Removes every listed key in a single MMKV call.
     */
    public void remove(String[] keys) {
        kv.removeValuesForKeys(keys);
    }

    // 基础数据类型写入：MMKV使用一个key-value的方式存储数据
    // 支持的数据类型有 boolean、int、float、long、double、string，
    // 同时任何实现了 Parcelable 接口的类型、Set<String> 类型将同样获得原生支持。
    public boolean saveValue(String key, String value) {
        return kv.encode(key, value);
    }

    public String getString(String key) {
        // A missing key yields "" rather than null, so an absent key and a stored empty string
        // read the same.
        return kv.decodeString(key, "");
    }

    public boolean saveValue(String key, int value) {
        return kv.encode(key, value);
    }

    public int getInt(String key) {
        return kv.decodeInt(key, 0);
    }

    public boolean saveValue(String key, boolean value) {
        return kv.encode(key, value);
    }

    public boolean getBoolean(String key) {
        return kv.decodeBool(key, false);
    }

    public boolean saveValue(String key, double value) {
        return kv.encode(key, value);
    }

    public double getDouble(String key) {
        return kv.decodeDouble(key, 0D);
    }

    public boolean saveValue(String key, Parcelable value) {
        return kv.encode(key, value);
    }

    public <T extends Parcelable> T getParcelable(String key, Class<T> tClass, T defaultValue) {
        return kv.decodeParcelable(key, tClass, defaultValue);
    }

    /**
     * Same as the three-argument form with a null default, so a missing key gives null.
     */
    public <T extends Parcelable> T getParcelable(String key, Class<T> tClass) {
        return kv.decodeParcelable(key, tClass, null);
    }

    public boolean saveValue(String key, long value) {
        return kv.encode(key, value);
    }

    public long getLong(String key) {
        return kv.decodeLong(key, 0L);
    }

    public boolean saveValue(String key, float value) {
        return kv.encode(key, value);
    }

    /**
     * The float is decoded and then widened to double, so a stored 0.1F comes back as
     * 0.10000000149011612.
     */
    public double getFloat(String key) {
        return kv.decodeFloat(key, 0F);
    }

    public boolean saveValue(String key, Set<String> value) {
        return kv.encode(key, value);
    }

    /**
     * Unlike getString, an absent key returns null here.
     */
    public Set<String> getStringSet(String key) {
        return kv.decodeStringSet(key, null);
    }

    /**
     * cls chooses the Set implementation MMKV creates for the decoded result, for example
     * HashSet.class.
     */
    public Set<String> getStringSet(String key, Set<String> defaultValue, Class<? extends Set> cls) {
        return kv.decodeStringSet(key, defaultValue, cls);
    }

    public boolean saveValue(String key, byte[] value) {
        return kv.encode(key, value);
    }

    public byte[] getBytes(String key) {
        return kv.decodeBytes(key, null);
    }
}
