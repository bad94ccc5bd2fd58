/*
 * Reads the app's own versionCode and derives a device identifier from build properties.
 */
package com.ixsario.kanghubao.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.UUID;

public class AppUtils {

    /**
     * 获取版本号(versionCode)
     */
    public static int getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // A package that cannot be found yields 0.
            return 0;
        }
    }

    /**
     * 由设备信息生成的唯一标识，同一台设备每次相同
     */
    public static String getUniquePseudoID() {
        // Seven Build fields are joined and hashed into the UUID's high bits and the fingerprint's
        // hash fills the low bits, so the result depends only on these values and repeats on the
        // same device build.
        String device = Build.BOARD + Build.BRAND + Build.DEVICE + Build.HARDWARE + Build.MANUFACTURER
                + Build.MODEL + Build.PRODUCT;
        return new UUID(device.hashCode(), Build.FINGERPRINT.hashCode()).toString();
    }
}
