/*
 * Wraps the Baidu location SDK to take a single high-accuracy fix and log the city it reports. The
 * constructor registers the inner listener, sets every client option and then builds a
 * notification, using NotificationUtils and its channel on Android 8 and later and a plain builder
 * otherwise. startLocation begins the request, and the listener receives the result and stops the
 * client after a successful fix.
 */
package com.ixsario.kanghubao.map;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.ixsario.kanghubao.R;
import com.ixsario.kanghubao.command.MyApplication;
import com.ixsario.kanghubao.ui.HomeActy;
import com.ixsario.kanghubao.utils.ToastUtil;

import org.json.JSONObject;

public class BaiDuLocation {
    private LocationClient mClient;
    private MyLocationListener myLocationListener = new MyLocationListener();
    private Activity mContext;
    private NotificationUtils mNotificationUtils;
    private Notification notification;

    public BaiDuLocation(Activity context) {
        this.mContext = context;
        mClient = new LocationClient(context);
        // The listener is registered before the options are set and before start is called, so it
        // is in place when the first result arrives.
        mClient.registerLocationListener(myLocationListener);
        LocationClientOption option = new LocationClientOption();
        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);//设置定位模式 高精度
        option.setCoorType("bd09ll");//返回的定位结果是百度经纬度
        option.setScanSpan(0);//设置发起请求时间间隔 0为单次定位
        option.setIsNeedAddress(true);//返回的定位结果包含地址信息
        option.setIsNeedLocationDescribe(true);//返回的定位结果包含地址描述
        option.setNeedDeviceDirect(false);//是否返回手机机头方向
        option.setLocationNotify(false);//设置是否当GPS有效时按照1S/1次频率输出GPS结果
        option.setIgnoreKillProcess(true);//定位SDK内部是一个service，并放到了独立进程
        option.setIsNeedLocationDescribe(true);// 获取位置描述信息
        option.setIsNeedLocationPoiList(true);// 是否获取POI（兴趣点）数据
        option.SetIgnoreCacheException(false);//是否收集CRASH信息，默认收集
        option.setOpenGps(true);//是否开启GPS
        option.setIsNeedAltitude(false);//是否获取海拔高度
        mClient.setLocOption(option);
        // NotificationChannel only exists from API 26, so NotificationUtils, which creates one on
        // construction, is only built on this branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mNotificationUtils = new NotificationUtils(mContext);
            Notification.Builder builder = mNotificationUtils.getAndroidChannelNotification(
                    "适配android 8限制后台定位功能", "正在后台定位");
            notification = builder.build();
        } else {
            Notification.Builder builder = new Notification.Builder(mContext);
            Intent nfIntent = new Intent(mContext, HomeActy.class);
            // Tapping the notification opens HomeActy; with request code 0 and no flags, a later
            // call with an equal Intent reuses this PendingIntent.
            builder.setContentIntent(PendingIntent.getActivity(mContext, 0, nfIntent, 0))
                    .setContentTitle("适配android 8限制后台定位功能")
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentText("正在后台定位")
                    .setWhen(System.currentTimeMillis());
            notification = builder.build();
        }
        // Applies to the notification from either branch.
        notification.defaults = Notification.DEFAULT_SOUND; //设置为默认的声音
    }

    public void startLocation() {
        if (null != mClient) {
            mClient.start();//开始定位
        }
    }

    class MyLocationListener extends BDAbstractLocationListener {
        @Override
        public void onReceiveLocation(BDLocation location) {
            try {
                // A null result shows a long toast through the application context rather than
                // mContext, then returns without stopping the client.
                if (location == null) {
                    ToastUtil.showLongToast(MyApplication.applicationContext, "获取位置失败，请检查是否打开了定位和GPS权限");
                    return;
                } else {
                    // Only the city is collected, and the JSON is written to the log rather than
                    // returned anywhere.
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("city", location.getCity());
                    Log.d("baidu_location", "定位信息--------------------------------------------》" + jsonObject.toString());
                    // Stopping here, together with the zero scan span, makes one successful fix
                    // end the session.
                    mClient.stop();//定位成功  结束定位
                }
            } catch (Exception e) {

            }
        }
    }
}
