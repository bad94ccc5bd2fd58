package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the JPush Android SDK (not served by any registry): there is no push service here,
 * so the device's alias is only kept on the device, as the SDK keeps what it last sent.
 */
public class JPushInterface {
    private static final String STORE = "JPushInterface";

    public static void init(Context context) {
    }

    public static void setAlias(Context context, int sequence, String alias) {
        store(context).edit().putString("alias", alias).putInt("sequence", sequence).apply();
    }

    public static void deleteAlias(Context context, int sequence) {
        store(context).edit().remove("alias").putInt("sequence", sequence).apply();
    }

    private static SharedPreferences store(Context context) {
        return context.getSharedPreferences(STORE, Context.MODE_PRIVATE);
    }
}
