/*
 * Starts system intents for a browser view, the phone dialer and Baidu Maps driving directions.
 */
package com.ixsario.kanghubao.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class Utils {

    /**
     * 用浏览器打开链接
     */
    public static void openLiuLanQi(Context context, String url) {
        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * 拨打电话
     */
    public static void call(Context context, String phone) {
        // Prefixes tel:, so 10086 becomes tel:10086, and opens the dialer without placing the
        // call.
        callPhoneWebView(context, "tel:" + phone);
    }

    /**
     * 网页中的电话链接(tel:)
     */
    public static void callPhoneWebView(Context context, String url) {
        // The URL must already carry its tel: scheme, as links taken from web pages do.
        context.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
    }

    /**
     * 百度地图导航到该点
     */
    public static void openBaiDuMap(Context context, String latitude, String longitude, String address) {
        // Coordinates and name are joined into the URI as given, so 30.5 and 104.0 give
        // destination=latlng:30.5,104.0|name: followed by the address, read as bd09ll coordinates
        // for driving.
        Uri uri = Uri.parse("baidumap://map/direction?destination=latlng:" + latitude + "," + longitude
                + "|name:" + address + "&coord_type=bd09ll&mode=driving");
        context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
}
