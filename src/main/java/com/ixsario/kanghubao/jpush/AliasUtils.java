/*
 * Sets or deletes the device's JPush alias, giving each call a fresh number from a static counter;
 * calls not about the alias return before the counter moves.
 */
package com.ixsario.kanghubao.jpush;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

/**
 * 极光推送别名
 */
public class AliasUtils {
    public static final int ACTION_SET = 2;
    public static final int ACTION_DELETE = 3;

    private static int sequence;

    /**
     * @param action        2设置别名，3删除别名
     * @param isAliasAction 操作的是别名(本应用只用别名，不用标签)
     */
    public static void setJpush(Context context, int action, boolean isAliasAction, String alias) {
        if (!isAliasAction) {
            return;
        }
        // The counter moves before the action is checked, so a call with an action other than 2 or
        // 3 still uses up a number.
        sequence++;
        if (action == ACTION_SET) {
            JPushInterface.setAlias(context, sequence, alias);
        } else if (action == ACTION_DELETE) {
            JPushInterface.deleteAlias(context, sequence);
        }
    }
}
