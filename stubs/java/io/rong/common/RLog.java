package io.rong.common;

import android.util.Log;

/**
 * Stand-in for the RongCloud IM SDK's logger (the SDK is not served by any registry).
 */
public class RLog {
    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
