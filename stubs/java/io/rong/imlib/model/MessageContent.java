package io.rong.imlib.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the RongCloud IM SDK (not served by any registry): the body of a message, with the
 * sender and mention that every message type may carry, encoded as the SDK's JSON.
 */
public abstract class MessageContent {
    private UserInfo userInfo;
    private MentionedInfo mentionedInfo;

    public abstract byte[] encode();

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public void setMentionedInfo(MentionedInfo mentionedInfo) {
        this.mentionedInfo = mentionedInfo;
    }

    public UserInfo parseJsonToUserInfo(JSONObject json) {
        return new UserInfo(json.optString("id"), json.optString("name"), json.optString("portrait"));
    }

    public MentionedInfo parseJsonToMentionInfo(JSONObject json) {
        return new MentionedInfo(json.optInt("type"), json.optString("mentionedContent"));
    }

    public JSONObject getJSONUserInfo() {
        if (userInfo == null) {
            return null;
        }
        try {
            return new JSONObject().put("id", userInfo.userId).put("name", userInfo.name).put("portrait", userInfo.portraitUri);
        } catch (JSONException e) {
            return null;
        }
    }

    public JSONObject getJsonMentionInfo() {
        if (mentionedInfo == null) {
            return null;
        }
        try {
            return new JSONObject().put("type", mentionedInfo.type).put("mentionedContent", mentionedInfo.mentionedContent);
        } catch (JSONException e) {
            return null;
        }
    }
}
