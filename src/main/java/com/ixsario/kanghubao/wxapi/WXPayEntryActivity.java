/*
 * Receives WeChat payment results and relays each one as a boolean on the event bus under
 * SUBSCRIBERCONFIG_PAY_RESULT: true only for success, and false for a cancel or any other error
 * code. On creation it replaces the shared MyApplication.api with a new client built for this
 * activity, then hands it the launching intent. Later intents go through that same client.
 */
package com.ixsario.kanghubao.wxapi;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.ixsario.kanghubao.command.MyApplication;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.simple.eventbus.EventBus;

public class WXPayEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView();
    }

    private void initView() {
        //微信
        MyApplication.api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        MyApplication.api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        MyApplication.api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp resp) {

        try {
            // Only payment responses are handled. Other types neither post anything nor close the
            // activity.
            if(resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
                switch (resp.errCode) {
                    case BaseResp.ErrCode.ERR_OK:
                        EventBus.getDefault().post(true, "SUBSCRIBERCONFIG_PAY_RESULT");
                        finish();
                        break;
                    case BaseResp.ErrCode.ERR_USER_CANCEL:
                        EventBus.getDefault().post(false, "SUBSCRIBERCONFIG_PAY_RESULT");
                        finish();
                        break;
                    default:
                        EventBus.getDefault().post(false, "SUBSCRIBERCONFIG_PAY_RESULT");
                        finish();
                }
            }
        } catch (Exception e) {
            // If posting the result throws, the activity still closes.
            finish();
        }
    }
}
