/*
 * Custom chat message content registered with the Rong IM library under the RC:CustomMsg tag,
 * carrying headimg, name and content strings. It is built either from values or from a received
 * JSON string, and encode writes the same three keys back as UTF-8 JSON, so key names in the
 * parser and the encoder must stay in step. Sender user info and mention info travel through
 * base-class helpers.
 */
package com.ixsario.kanghubao.rong;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.common.RLog;
import io.rong.imlib.MessageTag;
import io.rong.imlib.model.MessageContent;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 融云消息
 */

@MessageTag(value = "RC:CustomMsg", flag = 3)
public class CustomMessage extends MessageContent implements Parcelable {
    private static final String TAG = "RONG";

    private String headimg;
    private String name;
    private String content;

    public CustomMessage(String headimg,String name,String content) {
        this.headimg = headimg;
        this.name = name;
        this.content = content;
    }

    public static CustomMessage obtain(String headimg,String name,String content) {
        return new CustomMessage(headimg,name,content);
    }

    /**
     * A null string is logged and leaves every field null; a JSON error is logged and keeps
     * whatever fields were read before it.
     */
    public CustomMessage(String jsonStr) {
        if (jsonStr == null) {
            RLog.e(TAG, "data is null ");
            return;
        }

        try {
            JSONObject jsonObj = new JSONObject(jsonStr);
            // The null fallback keeps an absent key as null rather than an empty string.
            headimg = jsonObj.optString("headimg", null);
            name = jsonObj.optString("name", null);
            content = jsonObj.optString("content", null);
            if (jsonObj.has("user"))
                setUserInfo(parseJsonToUserInfo(jsonObj.getJSONObject("user")));
            //解析mentionedInfo字段
            if (jsonObj.has("mentionedInfo"))
                setMentionedInfo(parseJsonToMentionInfo(jsonObj.getJSONObject("mentionedInfo")));
        } catch (JSONException e) {
            RLog.e(TAG, "JSONException " + e.getMessage());
        }
    }

    @Override
    public byte[] encode() {
        JSONObject jsonObj = new JSONObject();


        try {
            // putOpt skips null values, so unset fields are left out of the JSON instead of
            // written as null.
            jsonObj.putOpt("headimg", headimg);
            jsonObj.putOpt("name", name);
            jsonObj.putOpt("content", content);
            if (getJSONUserInfo() != null)
                jsonObj.putOpt("user", getJSONUserInfo());
            if (getJsonMentionInfo() != null)
                jsonObj.putOpt("mentionedInfo", getJsonMentionInfo());

        } catch (JSONException e) {
            RLog.e(TAG, "JSONException " + e.getMessage());
        }

        try {
            // UTF-8 is a charset every Java runtime must support, so the null branch is not
            // expected to run.
            return jsonObj.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {

    }
}
