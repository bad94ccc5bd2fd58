/*
 * Builds a WeChat webpage-share request from a URL, title, description and thumbnail, fills
 * defaults for any missing part, and sends it through the shared static MyApplication.api client.
 */
package com.ixsario.kanghubao.wxapi;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.ixsario.kanghubao.R;
import com.ixsario.kanghubao.command.MyApplication;
import com.ixsario.kanghubao.utils.StringUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

public class ShareUtils {


    private static String strContent = "老板很懒，没有提供分享的内容！";

    public static void wechatShare(int flag, Context context, String rawurl, String title, String content, Bitmap pic) {

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = rawurl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        // A null or empty title or content falls back to fixed text, so the message never goes out
        // with a blank title or description.
        msg.title = StringUtils.isEmpty(title) ? "康互宝" : title;
        msg.description = StringUtils.isEmpty(content) ? strContent : content;
        Bitmap thumb = null;
        if (pic != null) {
            thumb = pic;
        } else {
            // With no picture supplied, the app launcher icon is decoded and used as the
            // thumbnail.
            thumb = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
        }
        msg.setThumbImage(thumb);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds serves as this request's transaction id.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // A flag of 0 sends to a chat session, and any other value, such as 1, posts to the
        // timeline.
        req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        MyApplication.api.sendReq(req);
    }
}
