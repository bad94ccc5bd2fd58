/*
 * Stores and reads string and boolean settings in one private preferences file shared by the whole
 * app, such as the SERVER_URL override that OkhttpUtils reads.
 */
package com.ixsario.kanghubao.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedUtils {
    private static final String NAME = "kanghubao";

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static void saveStringSharedPreferences(Context context, String key, String value) {
        // apply writes to disk in the background, while the new value is visible to later reads
        // right away.
        preferences(context).edit().putString(key, value).apply();
    }

    public static String getStringSharedPreferences(Context context, String key) {
        // A missing key reads as an empty string, which callers test with StringUtils.isEmpty.
        return preferences(context).getString(key, "");
    }

    public static void saveBooleanSharedPreferences(Context context, String key, boolean value) {
        preferences(context).edit().putBoolean(key, value).apply();
    }

    public static boolean getBooleanSharedPreferences(Context context, String key) {
        // A missing key reads as false.
        return preferences(context).getBoolean(key, false);
    }
}
