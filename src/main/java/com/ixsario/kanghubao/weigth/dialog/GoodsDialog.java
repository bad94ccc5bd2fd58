/*
 * Shows a bottom sheet that lists goods and services and lets the user toggle each one on the
 * server. The constructor shares the goods list with the adapter and creates an OkhttpUtils client
 * that reports back to this object. builder() creates and lays out the dialog, so it must come
 * before show() or setCancelable(). A tap calls goodsAction, which posts an AlterLiveSvc request;
 * a successful reply flips that item's iState between 0 and 1 and refreshes the list, and errors
 * appear as toasts.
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
import com.ixsario.kanghubao.adapter.GoodsAdapter;
import com.ixsario.kanghubao.http.OkhttpUtils;
import com.ixsario.kanghubao.model.GoodModel;
import com.ixsario.kanghubao.utils.ToastUtil;

import java.util.List;

import org.json.JSONObject;

public class GoodsDialog implements GoodsAdapter.GoodsOnClickListener, OkhttpUtils.OkHttpListener {
    private Dialog dialog;
    private Display display;
    private LinearLayout lLayout_bg;
    private TextView tvGoodsNum;
    private ListView lvGoods;
    private Activity context;
    private GoodsAdapter adapter;
    private OkhttpUtils okhttpUtils;
    private List<GoodModel> goods;

    public GoodsDialog(Activity context,  List<GoodModel> goods) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
        this.goods = goods;
        // The adapter and this class hold the same list, so toggles made in success() are what the
        // list redraws.
        adapter = new GoodsAdapter(context, context, this, goods);
        okhttpUtils = new OkhttpUtils(context, this);
    }

    public GoodsDialog builder() {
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
        // After this, the panel takes the full display width and half of the display height, for
        // example 960 px on a screen 1920 px tall.
        dialog.setCancelable(true);

        // 调整dialog背景大小
        lLayout_bg.setLayoutParams(new FrameLayout.LayoutParams(
                display.getWidth(), (int) (display.getHeight() * 0.5)));

        lvGoods.setAdapter(adapter);

        // The count text reads the list size once, at build time.
        tvGoodsNum.setText("共" + goods.size() + "件商品服务");
        return this;
    }

    /**
     * Throws if it is called before builder(), since dialog is still null then.
     */
    public GoodsDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    /**
     * Ignores the call before builder() or while the dialog is already visible, so only one window
     * opens.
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
    public void goodsAction(int item, GoodModel goodModel) {
        this.item = item;
        alterLiveSvc(goodModel.uLiveSvcId);
    }

    private void alterLiveSvc(String uLiveSvcId) {
        try {
            // The body has the form {"data":{"uLiveSvcId":id},"method":"AlterLiveSvc"}. Exceptions
            // are caught and dropped, so a failure here sends nothing and shows nothing.
            JSONObject json = new JSONObject();
            JSONObject data = new JSONObject();
            data.put("uLiveSvcId", uLiveSvcId);

            json.put("data", data);
            json.put("method", "AlterLiveSvc");
            // The tapped row is the request code; success() toggles goods.get(requestCode).
            okhttpUtils.postAsync(json.toString(), item);
        } catch (Exception e) {

        }
    }

    @Override
    public void success(int requestCode, String data) {
        try {
            JSONObject json = new JSONObject(data);
            // A reply that is malformed, or that lacks a boolean success field, throws and is
            // silently ignored.
            boolean success = json.getBoolean("success");
            if (!success) {
                ToastUtil.showShortToast(context, json.getString("message"));
            } else {
                // A value of 0 becomes 1 and any other value becomes 0, so an iState of 2 ends up
                // as 0.
                goods.get(requestCode).iState = (goods.get(requestCode).iState == 0) ? 1 : 0;
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void error(int requestCode, String message) {
        // Network or server errors only show a toast and never change iState.
        ToastUtil.showShortToast(context, message);
    }
}
