/*
 * Exposes a bridge object that web pages in a WebView call through @JavascriptInterface methods,
 * mostly with a JSON string argument, and turns each call into native work on the held Activity. A
 * call either writes values to shared preferences through SharedUtils, starts a native screen or
 * helper directly, or posts a tagged EventBus event that a subscriber handles. setJPush and
 * exitApp share the "KMB_ALISA" preference, so the alias stored by the first is the one the second
 * deletes. closeApp relies on exitTime, so the app only ends after two calls close together.
 */
package com.ixsario.kanghubao.js;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.ixsario.kanghubao.command.MyApplication;
import com.ixsario.kanghubao.jpush.AliasUtils;
import com.ixsario.kanghubao.ui.StreamingByCameraActivity;
import com.ixsario.kanghubao.utils.FileUtils;
import com.ixsario.kanghubao.utils.SharedUtils;
import com.ixsario.kanghubao.utils.ToastUtil;
import com.ixsario.kanghubao.utils.Utils;
import com.ixsario.kanghubao.wxapi.ShareUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.json.JSONObject;
import org.simple.eventbus.EventBus;

public class JavaScriptClass {
    /**
     * Activity used as the Context for preferences, toasts, Glide and intents; finishApp also
     * finishes it.
     */
    public Activity activity;
    /**
     * Time in milliseconds of the last prompting call in finishApp; it starts at 0, so the first
     * call always shows the prompt.
     */
    public long exitTime;
    /**
     * Holds the Glide request made by the latest shareAction call, replaced on each share along
     * with the bitmap below.
     */
    private FutureTarget<Bitmap> futureTarget;
    private Bitmap bitmap;

    public JavaScriptClass(Activity activity) {
        this.activity = activity;
    }

    /**
     * 开直播
     */
    @JavascriptInterface
    public void pushLive(final String config) {
        // A malformed JSON string or any missing key stops the rest of the method, and the page is
        // not told.
        try {
            JSONObject jsonObject = new JSONObject(config);
            // Saved before the other keys are read, so if a later key is missing the live ID is
            // still stored but no screen opens.
            SharedUtils.saveStringSharedPreferences(activity, "uLiveId", jsonObject.getString("uLiveId"));

            String rtmpServer = jsonObject.getString("sPushUrl");
            String rtmpToken = jsonObject.getString("Token");
            String roomId = jsonObject.getString("sStreamId");
            String sLiveName = jsonObject.getString("sLiveName");

            // Extra keys differ from the JSON names; for example sPushUrl is sent as tuiLiu and
            // Token as token.
            activity.startActivity(new Intent(activity, StreamingByCameraActivity.class)
                    .putExtra("tuiLiu", rtmpServer)
                    .putExtra("token", rtmpToken)
                    .putExtra("roomId", roomId)
                    .putExtra("sLiveName", sLiveName));
        } catch (Exception e) {

        }
    }


    /**
     * 保存用户名和头像
     */
    @JavascriptInterface
    public void pushUser(final String config) {
        try {
            JSONObject jsonObject = new JSONObject(config);
            // Writes the same USER_NAME and HEAD_IMAGE keys as setUserInfo, but reads them from
            // the JSON fields name and headimg.
            SharedUtils.saveStringSharedPreferences(activity, "USER_NAME", jsonObject.getString("name"));
            SharedUtils.saveStringSharedPreferences(activity, "HEAD_IMAGE", jsonObject.getString("headimg"));
        } catch (Exception p) {

        }
    }


    /**
     * 保存用户基本信息
     */
    @JavascriptInterface
    public void setUserInfo(final String data) {
        try {
            JSONObject jsonObject = new JSONObject(data);
            // Keys are written one at a time, so a missing sName leaves uClientId updated while
            // the name and image keep their older values.
            SharedUtils.saveStringSharedPreferences(activity, "uClientId", jsonObject.getString("ID"));
            SharedUtils.saveStringSharedPreferences(activity, "USER_NAME", jsonObject.getString("sName"));
            SharedUtils.saveStringSharedPreferences(activity, "HEAD_IMAGE", jsonObject.getString("sHeadImage"));
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    /**
     * 打开扫码
     */
    @JavascriptInterface
    public void scanQRCode() {
        // The empty Object carries no data; subscribers match on the tag string alone.
        EventBus.getDefault().post(new Object(), "SUBSCRIBERCONFIG_SCANQRCODE");
    }

    /**
     * 保存clientId
     */
    @JavascriptInterface
    public void getClientId(String clientId) {
        // Writes the same uClientId key that setUserInfo fills from the ID field.
        SharedUtils.saveStringSharedPreferences(activity, "uClientId", clientId);
    }

    /**
     * 上传图片
     */
    @JavascriptInterface
    public void uploadImage(String url) {
        // Unlike the other posts, the URL itself is the event payload.
        EventBus.getDefault().post(url, "SUBSCRIBERCONFIG_UPLOAD_IMG");
    }

    /**
     * 打电话
     */
    @JavascriptInterface
    public void telePhone(String phone) {
        Utils.call(activity, phone);
    }

    /**
     * 退出登录
     */
    @JavascriptInterface
    public void exitApp() {
        EventBus.getDefault().post(0, "SUBSCRIBERCONFIG_LOGIN_OUT");
        // Reads the stored alias before the next step clears it; swapping the two steps would ask
        // JPush to delete an empty alias.
        AliasUtils.setJpush(activity, AliasUtils.ACTION_DELETE, true, SharedUtils.getStringSharedPreferences(activity, "KMB_ALISA"));
        SharedUtils.saveStringSharedPreferences(activity, "KMB_ALISA", "");

    }

    /**
     * 打开浏览器
     */
    @JavascriptInterface
    public void jumpBrowser(String arg) {
        Utils.openLiuLanQi(activity, arg);
    }

    /**
     * 微信登录
     */
    @JavascriptInterface
    public void loginAPP(int way) {
        // Only way 0 starts WeChat authorization; any other value does nothing.
        if (way == 0) {
            // The flag is stored and the toast shown before the request is sent.
            SharedUtils.saveBooleanSharedPreferences(activity, "isLoginWeiXin", true);
            Toast.makeText(activity, "微信授权中，请稍后...", Toast.LENGTH_SHORT).show();
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk_demo_test";
            MyApplication.api.sendReq(req);
        }
    }

    /**
     * 分享
     */
    @JavascriptInterface
    public void shareAction(String arg) {
        try {
            JSONObject jsonObject = new JSONObject(arg);
            // Types 0 and 1 run the same steps and differ only in the first argument passed to
            // ShareUtils.wechatShare; any other type shares nothing.
            int shareWay = jsonObject.getInt("type");
            switch (shareWay) {
                case 0: {
                    futureTarget = Glide.with(activity)
                            .asBitmap()
                            .load(jsonObject.getString("imageurl"))
                            .submit();
                    // get() blocks the calling thread until Glide finishes loading, which is
                    // possible here because bridge methods run on the WebView's JavaScript thread,
                    // not the UI thread; a failed load throws and ends in the catch below.
                    bitmap = futureTarget.get();
                    ShareUtils.wechatShare(0, activity, jsonObject.getString("linkurl"), jsonObject.getString("title"), jsonObject.getString("content"), bitmap);
                    break;
                }
                case 1: {
                    futureTarget = Glide.with(activity)
                            .asBitmap()
                            .load(jsonObject.getString("imageurl"))
                            .submit();
                    bitmap = futureTarget.get();
                    ShareUtils.wechatShare(1, activity, jsonObject.getString("linkurl"), jsonObject.getString("title"), jsonObject.getString("content"), bitmap);
                    break;
                }
            }
        } catch (Exception e) {

        }

    }

    /**
     * 退出程序
     */
    @JavascriptInterface
    public void closeApp() {
        finishApp();
    }


    /**
     * 保存图片
     */
    @JavascriptInterface
    public void saveImage(String url) {
        try {
            // The load is asynchronous: the catch only covers errors while starting the request,
            // and the result toast comes later from onResourceReady.
            Glide.with(activity)
                    .asBitmap()
                    .load(url)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            // The current time in milliseconds becomes the file name, so saves at
                            // least a millisecond apart get distinct names.
                            boolean isSave = FileUtils.saveBitmap(activity, resource, System.currentTimeMillis() + "");
                            ToastUtil.showShortToast(activity, isSave ? "保存成功了" : "保存失败了");
                        }
                    });
        } catch (Exception e) {
            ToastUtil.showShortToast(activity, "保存失败了"
            );
        }
    }

    /**
     * 极光别名推送
     */
    @JavascriptInterface
    public void setJPush(String alias) {
        // Stores the alias after registering it, so exitApp can later read and delete the same
        // alias.
        AliasUtils.setJpush(activity, AliasUtils.ACTION_SET, true, alias);
        SharedUtils.saveStringSharedPreferences(activity, "KMB_ALISA", alias);
    }

    /**
     * 获取屏幕信息
     */
    @JavascriptInterface
    public void getScrrenInfo() {
        EventBus.getDefault().post(new Object(), "SUBSCRIBERCONFIG_PORTRAIT");
    }

    /**
     * 获取状态栏高度
     */
    @JavascriptInterface
    public void getNavHight() {
        // Like the other tag-only posts, this returns nothing to the page; any answer has to come
        // from the subscriber.
        EventBus.getDefault().post(new Object(), "SUBSCRIBERCONFIG_GETNAVHIGHT");

    }

    /**
     * 获取版本
     */
    @JavascriptInterface
    public void getVersion() {
        EventBus.getDefault().post(new Object(), "SUBSCRIBERCONFIG_GET_VERSIONNAME");
    }


    /**
     * 地图导航
     */
    @JavascriptInterface
    public void mapNavigation(String ini) {
        try {
            JSONObject jsonObject = new JSONObject(ini);
            // Latitude and longitude are passed on as the JSON strings, without parsing them into
            // numbers.
            Utils.openBaiDuMap(activity, jsonObject.getString("latitude"), jsonObject.getString("longitude"), jsonObject.getString("address"));
        } catch (Exception e) {
        }
    }


    /**
     * Posts a tag-only event; the method itself returns nothing to the page.
     */
    @JavascriptInterface
    public void getPhoneUnique() {
        //获取设备序列号
        EventBus.getDefault().post(new Object(), "SUBSCRIBERCONFIG_PHONE_UNIQUE");
    }

    /**
     * 退出程序
     */
    public void finishApp() {
        // Two calls within 1500 ms end the app: with exitTime at 10000, a call at 11200 (gap 1200)
        // exits, while a call at 12000 (gap 2000) shows the prompt again and resets exitTime to
        // 12000.
        if ((System.currentTimeMillis() - exitTime) > 1500) {
            Toast.makeText(activity, "再点击一次退出", Toast.LENGTH_SHORT).show();
            exitTime = System.currentTimeMillis();
        } else {
            // MyApplication.AppExit runs first, then the current Activity is finished as well.
            MyApplication.AppExit();
            activity.finish();
        }
    }


}
