package com.lormevio.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Saved values (shared preferences), the current city, dates and screen sizes.
 */
public class DimenUtil {

    /** The city shown until the user picks one: 杭州. */
    static final String DEFAULT_CITY_ID = "330100";
    static final String DEFAULT_CITY_NAME = "杭州";

    private static SharedPreferences prefs(Context context) {
        // One private file for every saved value; renaming it leaves earlier saves unread.
        return context.getSharedPreferences("lormevio_funds", Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        return getString(context, key, "");
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        // apply writes to disk in the background, but a read right after already sees the value.
        prefs(context).edit().putString(key, value).apply();
    }

    /** Signed in means an access token is saved. */
    public static boolean isLoggedIn(Context context) {
        return !TextUtils.isEmpty(getString(context, "accessToken"));
    }

    /** The code of the current city, saved by the city picker under "CITY_ID". */
    public static String getCityId(Context context) {
        // The default is used only when nothing is saved under the key.
        return getString(context, "CITY_ID", DEFAULT_CITY_ID);
    }

    public static String getCityName(Context context) {
        return getString(context, "CITY_NAME", DEFAULT_CITY_NAME);
    }

    public static String getCurrentTime(String pattern) {
        // A new formatter per call, as SimpleDateFormat is not thread-safe; Locale.CHINA fixes
        // month names and digits.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date());
    }

    public static int dip2px(Context context, float dip) {
        // Adding 0.5 before the cast rounds to nearest for positive values, e.g. 3dp at density
        // 1.5 is 4.5 and gives 5.
        return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5F);
    }

    public static void showSoftInput(Context context, View view) {
        InputMethodManager manager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }
}
