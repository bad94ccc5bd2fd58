/*
 * Receives WeChat callbacks for both sharing and login. The intent is passed to MyApplication.api
 * in onCreate and onNewIntent, which calls back onReq or onResp here. A successful auth response
 * while the isLoginWeiXin preference is set starts a two-step chain: the code is exchanged for a
 * token (tag 0), then the token and openid fetch the user profile (tag 1), and the raw JSON of
 * that profile is posted on the event bus. Every other outcome shows a toast and finishes.
 */
package com.ixsario.kanghubao.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.ixsario.kanghubao.command.MyApplication;
import com.ixsario.kanghubao.http.OkhttpUtils;
import com.ixsario.kanghubao.utils.SharedUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import org.json.JSONObject;
import org.simple.eventbus.EventBus;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler, OkhttpUtils.OkHttpListener {


    private OkhttpUtils okhttpUtils;
    private String strCode;

    private void handleIntent(Intent intent) {
        MyApplication.api.handleIntent(intent, this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent(getIntent());
        // getToken and getUserInfo create this client themselves if it is still null, which covers
        // a callback that arrives before this line runs.
        okhttpUtils = new OkhttpUtils(this, this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that getIntent returns the latest one rather than the
        // launch intent.
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    public void onReq(BaseReq bean) {
        // Requests that start from WeChat are not handled, so the activity simply closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                // Only an auth response during a pending WeChat login goes to the token exchange.
                // Any other successful response, such as a share, is reported as a successful
                // share.
                if (resp instanceof SendAuth.Resp && SharedUtils.getBooleanSharedPreferences(this, "isLoginWeiXin")) {
                    strCode = ((SendAuth.Resp) resp).code;
                    getToken(strCode);
                } else {
                    Toast.makeText(this, "分享成功！", Toast.LENGTH_SHORT).show();
                    finish();
                }
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                Toast.makeText(this, "取消分享！", Toast.LENGTH_SHORT).show();
                finish();
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
            default:
                Toast.makeText(this, "分享失败！", Toast.LENGTH_SHORT).show();
                finish();
                break;
        }
    }

    private void getToken(String strCode) {
        if (okhttpUtils == null)
            okhttpUtils = new OkhttpUtils(this, this);
        // Tag 0 marks the token response so that success() can route it.
        okhttpUtils.getAsync("https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WX_APP_ID&secret=YOUR_WX_APP_SECRET&code=" + strCode + "&grant_type=authorization_code", 0);
    }

    private void getUserInfo(String token, String openid) {
        if (okhttpUtils == null)
            okhttpUtils = new OkhttpUtils(this, this);
        okhttpUtils.getAsync("https://api.weixin.qq.com/sns/userinfo?access_token=" + token + "&openid=" + openid, 1);
    }

    @Override
    public void success(int tag, String str) {
        try {
            JSONObject jsonObject = new JSONObject(str);
            // A body whose success field is false is treated as an error and its message is shown.
            // Bodies without a success key carry on to the tag switch.
            if (jsonObject.has("success")) {
                boolean success = jsonObject.getBoolean("success");
                if (!success) {
                    Toast.makeText(this, jsonObject.getString("message"), Toast.LENGTH_SHORT).show();
                    finish();
                    return;
                }
            }
            switch (tag) {
                case 0:
                    // For the token response, its access_token and openid feed the profile
                    // request.
                    getUserInfo(jsonObject.getString("access_token"), jsonObject.getString("openid"));
                    break;
                case 1:
                    // For the profile response, the unparsed JSON string is posted under this tag
                    // for a subscriber to parse.
                    EventBus.getDefault().post(str, "SUBSCRIBERCONFIG_WX_LOGIN_USERENTITY");
                    finish();
                    break;
            }
        } catch (Exception e) {
            // Malformed JSON or a missing key lands here and also closes the activity.
            Toast.makeText(this, "微信授权出错咯", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    @Override
    public void error(int tag, String str) {
        try {
        Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {

        } finally {
            // In finally, so the activity closes even if showing the toast throws.
            finish();
        }
    }
}
