/*
 * Stores ad settings in a private SharedPreferences file named "ad_prefs". The file is looked up
 * again from MainApplication.getAppContext() on every call, so the application context must exist
 * before any method runs. String getters return "" when nothing is stored; the ads test clears
 * key1 and polls until it is no longer empty to see a sync finish.
 */
package com.galvonia.chrtismasgifanim.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.galvonia.chrtismasgifanim.MainApplication;

/**
 * The stored ad arrays (key1 to key5, keyOther, keyOther1, "" until set), the ad start time
 * (timer, 0 until set) and the ad seconds limits, in the app's SharedPreferences.
 */
public class Prefs {
    private static SharedPreferences prefs() {
        return MainApplication.getAppContext().getSharedPreferences("ad_prefs", Context.MODE_PRIVATE);
    }

    private static String get(String key) {
        return prefs().getString(key, "");
    }

    private static void set(String key, String value) {
        // commit() writes synchronously, unlike apply(), so the value is stored before the setter
        // returns and the next read sees it.
        prefs().edit().putString(key, value).commit();
    }

    public static String getKey1() {
        return get("key1");
    }

    public static void setKey1(String value) {
        set("key1", value);
    }

    public static String getKey2() {
        return get("key2");
    }

    public static void setKey2(String value) {
        set("key2", value);
    }

    public static String getKey3() {
        return get("key3");
    }

    public static void setKey3(String value) {
        set("key3", value);
    }

    public static String getKey4() {
        return get("key4");
    }

    public static void setKey4(String value) {
        set("key4", value);
    }

    public static void setKey5(String value) {
        set("key5", value);
    }

    public static void setKeyOther(String value) {
        set("keyOther", value);
    }

    public static void setKeyOther1(String value) {
        set("keyOther1", value);
    }

    /**
     * 0 means no ad start time was recorded. The ads test sets it to the current time minus 3000
     * ms, expecting a later report with an elapsed time of at least 3000.
     */
    public static long getTimer() {
        return prefs().getLong("timer", 0);
    }

    public static void setTimer(long value) {
        prefs().edit().putLong("timer", value).commit();
    }

    public static void setMinSecond(int value) {
        prefs().edit().putInt("minSecond", value).commit();
    }

    public static void setMaxSecond(int value) {
        prefs().edit().putInt("maxSecond", value).commit();
    }
}
