/*
 * Turns a server-issued payment model into a WeChat PayReq and sends it through MyApplication.api,
 * but only after checking that the installed WeChat supports payment; otherwise it shows a toast.
 * A null model returns without doing anything.
 */
package com.ixsario.kanghubao.wxapi;

import android.content.Context;

import com.ixsario.kanghubao.command.MyApplication;
import com.ixsario.kanghubao.model.WxPayModel;
import com.ixsario.kanghubao.utils.ToastUtil;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelpay.PayReq;

public class WXPay {

    public void myWxPay(Context context, WxPayModel wxPayModel) {
        if (null == wxPayModel) {
            return;
        }
        if (isWxPay()) {
            PayReq request = new PayReq();
            request.appId = wxPayModel.appid;
            request.partnerId = wxPayModel.partnerid;
            request.prepayId = wxPayModel.prepayid;
            request.nonceStr = wxPayModel.noncestr;
            request.timeStamp = wxPayModel.timestamp;
            // The package value is a fixed constant. The signature is taken from the model as is,
            // not computed on the device.
            request.packageValue = "Sign=WXPay";
            request.sign = wxPayModel.paySign;
            request.extData = "app data";

            MyApplication.api.sendReq(request);
        } else {
            ToastUtil.showShortToast(context, "您的微信版本过低或未安装微信客户端");
        }
    }

    /**
     * 判断微信是否支持支付
     */
    private boolean isWxPay() {
        // Compares the API level that WeChat reports as supported with the SDK's minimum level for
        // payments.
        if (MyApplication.api.getWXAppSupportAPI() >= Build.PAY_SUPPORTED_SDK_INT) {
            return true;
        }
        return false;
    }
}
