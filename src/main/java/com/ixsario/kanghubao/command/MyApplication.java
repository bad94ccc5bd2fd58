/*
 * Initializes the process-wide SDKs once when the app process starts and keeps a static registry
 * of activities. onCreate stores the application context, creates the WeChat API object in the
 * static api field and registers it, then starts JPush and RongIM and registers CustomMessage as a
 * RongIM message type. addActivity and AppExit share activityList: AppExit finishes every
 * registered activity that is not already finishing and then empties the list.
 */
package com.ixsario.kanghubao.command;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.ixsario.kanghubao.rong.CustomMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

import cn.jpush.android.api.JPushInterface;
import io.rong.imlib.RongIMClient;

public class MyApplication extends Application {
    public static final String WX_APP_ID = "YOUR_WX_APP_ID";

    public static Context applicationContext;
    public static IWXAPI api;

    private static List<Activity> activityList = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();
        applicationContext = this;
        //微信
        api = WXAPIFactory.createWXAPI(this, WX_APP_ID, true);
        api.registerApp(WX_APP_ID);
        //极光推送
        JPushInterface.init(this);
        //融云
        RongIMClient.init(this);
        RongIMClient.registerMessageType(CustomMessage.class);
    }

    /**
     * 添加Activity到容器中
     */
    public static void addActivity(Activity activity) {
        activityList.add(activity);
    }

    /**
     * 结束所有Activity
     */
    public static void AppExit() {
        for (Activity activity : activityList) {
            // Activities already finishing are skipped so finish is not called on them a second
            // time.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activityList.clear();
    }
}
