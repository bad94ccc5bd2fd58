/*
 * Shows a bottom sheet with two share targets and passes the user's choice to the caller's
 * ShareOnClickListener. builder() inflates the layout, creates the dialog and wires both buttons.
 * show(), dismiss() and setCancelable() all act on that dialog, so builder() has to run first.
 * Each tap sends a target code to the listener and then closes the sheet.
 */
package com.ixsario.kanghubao.weigth.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixsario.kanghubao.R;

public class ShareDialog {

    private Dialog dialog;

    private TextView tvMoments;
    private TextView tvFriends;
    private LinearLayout lLayout_bg;
    private Display display;
    private Activity context;
    private ShareOnClickListener listener;

    public ShareDialog(Activity context, ShareOnClickListener listener) {
        this.context = context;
        this.listener = listener;

        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }

    public ShareDialog builder() {
        // 获取Dialog布局
        View view = LayoutInflater.from(context).inflate(
                R.layout.dialog_share, null);

        // 获取自定义Dialog布局中的控件
        lLayout_bg = view.findViewById(R.id.lLayout_bg);

        tvFriends = view.findViewById(R.id.tvFriends);
        tvMoments = view.findViewById(R.id.tvMoments);

        // 定义Dialog布局和参数
        dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.setContentView(view);
        // After this, the panel spans the full display width, and its height wraps its content.
        dialog.setCancelable(true);

        // 调整dialog背景大小
        lLayout_bg.setLayoutParams(new FrameLayout.LayoutParams(
                display.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT));

        // The friends button sends code 0 and the moments button sends 1. The listener runs before
        // dismiss(), so it is called while the sheet is still open.
        tvFriends.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.wechatShare(0);
                dismiss();
            }
        });

        tvMoments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.wechatShare(1);
                dismiss();
            }
        });
        return this;
    }

    /**
     * dialog is null until builder() runs, so calling this earlier throws.
     */
    public ShareDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    /**
     * Does nothing when the dialog is null or already hidden, so calling it before builder() or
     * twice has no effect.
     */
    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public void show() {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * shareTo is 0 for the friends button and 1 for the moments button, as sent from builder().
     */
    public interface ShareOnClickListener {
        void wechatShare(int shareTo);
    }
}
