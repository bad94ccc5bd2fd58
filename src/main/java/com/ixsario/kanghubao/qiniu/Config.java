/*
 * Derives a cache directory path under external storage, computed once when the class loads.
 */
package com.ixsario.kanghubao.qiniu;

import android.os.Environment;

public class Config {

    public static final String SDCARD_DIR = Environment.getExternalStorageDirectory().getAbsolutePath();

    public static final String DEFAULT_CACHE_DIR = SDCARD_DIR + "/PLDroidPlayer";
}
