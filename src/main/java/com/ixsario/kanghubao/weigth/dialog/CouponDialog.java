/*
 * Shows a bottom sheet that lists coupons and lets the user toggle each one through a server
 * request. The constructor hands the shared coupon list to the adapter and creates an OkhttpUtils
 * client with this object as its listener. builder() must run before show() or setCancelable(),
 * because builder() creates the dialog. A tap reaches couponClick, which posts an AlterLiveCoupon
 * request; success() then flips that coupon's iState between 0 and 1 and refreshes the list, and
 * failures are shown as a toast.
 */
package com.ixsario.kanghubao.weigth.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsario.kanghubao.R;
import com.ixsario.kanghubao.adapter.CouponAdapter;
import com.ixsario.kanghubao.http.OkhttpUtils;
import com.ixsario.kanghubao.model.CouponModel;
import com.ixsario.kanghubao.utils.ToastUtil;

import java.util.List;

import org.json.JSONObject;

public class CouponDialog implements OkhttpUtils.OkHttpListener, CouponAdapter.OnClickCouponListener {
    private Dialog dialog;
    private Display display;
    private LinearLayout lLayout_bg;
    private TextView tvGoodsNum;
    private ListView lvGoods;
    private Activity context;
    private List<CouponModel> couponModels;
    private CouponAdapter adapter;
    private OkhttpUtils okhttpUtils;

    /**
     * The adapter gets this same list object, so changes made in success() appear after
     * notifyDataSetChanged.
     */
    public CouponDialog(Activity context, List<CouponModel> couponModels) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
        this.couponModels = couponModels;
        okhttpUtils = new OkhttpUtils(context, this);
        adapter = new CouponAdapter(context, context, this, couponModels);
    }

    public CouponDialog builder() {
        // 获取Dialog布局
        View view = LayoutInflater.from(context).inflate(
                R.layout.dialog_goods, null);

        // 获取自定义Dialog布局中的控件
        lLayout_bg = view.findViewById(R.id.lLayout_bg);
        tvGoodsNum = view.findViewById(R.id.tvGoodsNum);
        lvGoods = view.findViewById(R.id.lvGoods);

        // 定义Dialog布局和参数
        dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.setContentView(view);
        // After this, the panel is sized to the full display width and 40% of the display height,
        // for example 768 px on a screen 1920 px tall.
        dialog.setCancelable(true);

        // 调整dialog背景大小
        lLayout_bg.setLayoutParams(new FrameLayout.LayoutParams(
                display.getWidth(), (int) (display.getHeight() * 0.4)));

        lvGoods.setAdapter(adapter);
        tvGoodsNum.setText("共" + couponModels.size() + "种优惠券");
        return this;
    }

    /**
     * dialog is null until builder() runs, so this throws if it is called earlier.
     */
    public CouponDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    /**
     * Does nothing before builder() or while the dialog is already showing, so repeated calls
     * never stack windows.
     */
    public void show() {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * The last tapped position; it is sent as the request code, so each reply toggles the row that
     * was tapped for it.
     */
    private int item;

    @Override
    public void couponClick(int item, CouponModel couponModel) {
        this.item = item;
        alterLiveCoupon(couponModel.ID);
    }

    private void alterLiveCoupon(String uLiveCouponId) {
        try {
            // The body has the form {"data":{"uLiveCouponId":id},"method":"AlterLiveCoupon"}. Any
            // exception while building or posting it is swallowed, so the user sees no request and
            // no message.
            JSONObject json = new JSONObject();
            JSONObject data = new JSONObject();
            data.put("uLiveCouponId", uLiveCouponId);
            json.put("data", data);
            json.put("method", "AlterLiveCoupon");
            // The tapped row is the request code; success() applies the reply to that row.
            okhttpUtils.postAsync(json.toString(), item);
        } catch (Exception e) {

        }
    }

    @Override
    public void success(int requestCode, String data) {
        try {
            JSONObject json = new JSONObject(data);
            // A reply that is not JSON, or that lacks a boolean success field, throws here and is
            // dropped without any message.
            boolean success = json.getBoolean("success");
            if (!success) {
                ToastUtil.showShortToast(context, json.getString("message"));

            } else {
                // Any iState other than 0 becomes 0: a value of 0 turns into 1, while 1 or 2 turns
                // into 0.
                couponModels.get(requestCode).iState = (couponModels.get(requestCode).iState == 0) ? 1 : 0;
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void error(int requestCode, String message) {
        // Transport failures show the message OkhttpUtils passes in and leave the list unchanged.
        ToastUtil.showShortToast(context, message);
    }
}
