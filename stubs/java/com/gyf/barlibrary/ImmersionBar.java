package com.gyf.barlibrary;

import android.app.Activity;

/**
 * Stand-in for barlibrary 2.x's ImmersionBar (not served by any registry): hands each call on to
 * its successor, com.gyf.immersionbar 3.x, which releases itself when the activity is destroyed.
 */
public class ImmersionBar {
    private final com.gyf.immersionbar.ImmersionBar bar;

    private ImmersionBar(Activity activity) {
        bar = com.gyf.immersionbar.ImmersionBar.with(activity);
    }

    public static ImmersionBar with(Activity activity) {
        return new ImmersionBar(activity);
    }

    public ImmersionBar statusBarColor(int statusBarColor) {
        bar.statusBarColor(statusBarColor);
        return this;
    }

    public ImmersionBar keyboardEnable(boolean enable) {
        bar.keyboardEnable(enable);
        return this;
    }

    public void init() {
        bar.init();
    }

    public void destroy() {
    }
}
