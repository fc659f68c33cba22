/*
 * Static helpers over one private SharedPreferences file named by Constants.MyPREFERENCES. Each
 * call looks the file up again from the given Context and stores it in the shared static fields,
 * so no call depends on an earlier one. Writers use apply, which updates the in-memory values at
 * once and writes to disk in the background. Readers return the caller's default when the key is
 * absent. The fingerprint login stores userid and LoginOption through these methods.
 */
package com.app.e_wallet.utility;

import android.content.Context;
import android.content.SharedPreferences;

public class Pref {

    /**
     * Every method reassigns these before use, so they only hold the last lookup and carry nothing
     * between calls.
     */
    static SharedPreferences sharedpreferences;
    static SharedPreferences.Editor editor;

    /**
     * Stores a string exactly as setValue(Context, String, String) does, in the same file.
     */
    public static void setCategoryValue(Context context, String preVal, String val) {
        sharedpreferences = context.getSharedPreferences(Constants.MyPREFERENCES, Context.MODE_PRIVATE);
        editor = sharedpreferences.edit();
        editor.putString(preVal, val);
        editor.apply();
    }

    public static String getCategoryValue(Context context, String key, String value) {
        sharedpreferences = context.getSharedPreferences(Constants.MyPREFERENCES, Context.MODE_PRIVATE);
        return sharedpreferences.getString(key, value);
    }

    public static void setValue(Context context, String key, String value) {
        sharedpreferences = context.getSharedPreferences(Constants.MyPREFERENCES, Context.MODE_PRIVATE);
        editor = sharedpreferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * The int, long and boolean overloads store typed values; reading a key back with a getter of
     * a different type makes SharedPreferences throw ClassCastException.
     */
    public static void setValue(Context context, String key, int value) {
        sharedpreferences = context.getSharedPreferences(Constants.MyPREFERENCES, Context.MODE_PRIVATE);
        editor = sharedpreferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public static void setValue(Context context, String key, long value) {
        sharedpreferences = context.getSharedPreferences(Constants.MyPREFERENCES, Context.MODE_PRIVATE);
        editor = sharedpreferences.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public static void setValue(Context context, String key, boolean value) {
        sharedpreferences = context.getSharedPreferences(Constants.MyPREFERENCES, Context.MODE_PRIVATE);
        editor = sharedpreferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static void removeValue(Context context, String key) {
        sharedpreferences = context.getSharedPreferences(Constants.MyPREFERENCES, Context.MODE_PRIVATE);
        editor = sharedpreferences.edit();
        editor.remove(key);
        editor.apply();
    }

    /**
     * Returns the given default when key is absent; FingerprintHandler passes an empty string and
     * then checks the result for blank.
     */
    public static String getValue(Context context, String key, String value) {
        sharedpreferences = context.getSharedPreferences(Constants.MyPREFERENCES, Context.MODE_PRIVATE);
        return sharedpreferences.getString(key, value);
    }

    public static int getValue(Context context, String key, int value) {
        sharedpreferences = context.getSharedPreferences(Constants.MyPREFERENCES, Context.MODE_PRIVATE);
        return sharedpreferences.getInt(key, value);
    }

    public static long getValue(Context context, String key, long value) {
        sharedpreferences = context.getSharedPreferences(Constants.MyPREFERENCES, Context.MODE_PRIVATE);
        return sharedpreferences.getLong(key, value);
    }

    public static boolean getValue(Context context, String key, boolean value) {
        sharedpreferences = context.getSharedPreferences(Constants.MyPREFERENCES, Context.MODE_PRIVATE);
        return sharedpreferences.getBoolean(key, value);
    }

    /**
     * Removes every key in the file, including userid and LoginOption, so the next successful scan
     * goes through the server login again.
     */
    public static void clearAll(Context context) {
        sharedpreferences = context.getSharedPreferences(Constants.MyPREFERENCES, Context.MODE_PRIVATE);
        editor = sharedpreferences.edit();
        editor.clear();
        editor.apply();
    }
}
