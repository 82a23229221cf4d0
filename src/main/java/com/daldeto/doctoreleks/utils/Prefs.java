/*
 * Wraps one private SharedPreferences file, named by the preference_file string resource, with
 * typed getters and setters. A key is either a literal string or a resource id that is first
 * resolved to its string, so the int and String overloads read the same entry when that string
 * matches. Every setter writes synchronously with commit() and ignores its success flag.
 */
package com.daldeto.doctoreleks.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.daldeto.doctoreleks.AppApplication;
import com.daldeto.doctoreleks.R;

public class Prefs {

    /**
     * Missing keys read as "" here, as 0 for ints, false for booleans and -1 for longs.
     */
    public static String getStringProperty(int resId) {
        return getPrefs().getString(AppApplication.getAppResources().getString(resId), "");
    }

    public static String getStringProperty(String key) {
        return getPrefs().getString(key, "");
    }

    public static int getIntProperty(int resId) {
        return getPrefs().getInt(AppApplication.getAppResources().getString(resId), 0);
    }

    public static int getIntProperty(String key) {
        return getPrefs().getInt(key, 0);
    }

    /**
     * The second argument is the value returned when the key is absent.
     */
    public static int getIntProperty(int resId, int value) {
        return getPrefs().getInt(AppApplication.getAppResources().getString(resId), value);
    }

    public static int getIntProperty(String key, int value) {
        return getPrefs().getInt(key, value);
    }

    public static boolean getBooleanProperty(int resId) {
        return getPrefs().getBoolean(AppApplication.getAppResources().getString(resId), false);
    }

    public static long getLongProperty(int resId) {
        return getPrefs().getLong(AppApplication.getAppResources().getString(resId), -1);
    }

    public static void setStringProperty(int resId, String property) {
        getPrefs().edit().putString(AppApplication.getAppResources().getString(resId), property).commit();
    }

    public static void setStringProperty(String key, String property) {
        getPrefs().edit().putString(key, property).commit();
    }

    public static void setIntProperty(int resId, int property) {
        getPrefs().edit().putInt(AppApplication.getAppResources().getString(resId), property).commit();
    }

    public static void setIntProperty(String key, int property) {
        getPrefs().edit().putInt(key, property).commit();
    }

    public static void setBooleanProperty(int resId, boolean property) {
        getPrefs().edit().putBoolean(AppApplication.getAppResources().getString(resId), property).commit();
    }

    public static void setLongProperty(int resId, long property) {
        getPrefs().edit().putLong(AppApplication.getAppResources().getString(resId), property).commit();
    }

    /**
     * Removes only this one key; every other entry in the file is kept.
     */
    public static void clearPreferences(int prefId) {
        getPrefs().edit().remove(AppApplication.getAppResources().getString(prefId)).commit();
    }

    private static SharedPreferences getPrefs() {
        // Looked up on each call; Android caches the SharedPreferences instance per file name, so
        // the file is not reread each time.
        return AppApplication.getAppContext().getSharedPreferences(AppApplication.getAppResources().getString(R.string.preference_file), Context.MODE_PRIVATE);
    }

    /**
     * True only after setBooleanProperty has stored true under the key resolved from R.id.is_auth;
     * otherwise false by default.
     */
    public static boolean isAuthenticated() {
        return getBooleanProperty(R.id.is_auth);
    }
}
