/*
 * Shows a centered loading dialog that the user cannot close by touching outside it, and counts
 * show and dismiss calls so that overlapping callers share one window. createDialog builds a new
 * instance from the loading layout, keeps it in a static field and returns it. show raises the
 * count and opens the window only when it is hidden. dismiss lowers the count and closes the
 * window only at zero or below, and allDismiss clears the count before closing.
 */
package com.ixsario.kanghubao.weigth;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ProgressBar;

import com.ixsario.kanghubao.R;

public class LoadingDialog extends Dialog {
    private Context context;
    static Animation operatingAnim;
    static ProgressBar image;

    private LoadingDialog(Context context) {
        super(context);
        this.context = context;
    }

    private LoadingDialog(Context context, int theme) {
        super(context, theme);
    }

    protected LoadingDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    private static LoadingDialog progressDialog = null;

    public static LoadingDialog createDialog(Context context) {
        progressDialog = new LoadingDialog(context, R.style.ProgressDialogStyle);
        progressDialog.setCanceledOnTouchOutside(false);
        View view = LayoutInflater.from(context).inflate(R.layout.loading_layout, null, false);

        image = view.findViewById(R.id.loadingImageView);

        progressDialog.setContentView(view);
        progressDialog.setCancelable(true);
        progressDialog.getWindow().getAttributes().gravity = Gravity.CENTER;

        return progressDialog;
    }

    public LoadingDialog setTitle(String strTitle) {
        return progressDialog;
    }

    // Number of pending show() calls; the dialog closes once all are dismissed
    int showCount;

    @Override
    public void show() {
        Log.e("TAG", showCount + "fff");
        showCount++;
        // The count rises before this check, which is what makes nesting work: two show() calls
        // give a count of 2 but open only one window.
        if (isShowing()) return;
        super.show();
        // Setting this again after super.show() keeps outside touches from closing the dialog each
        // time it opens.
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void dismiss() {
        Log.e("TAG", showCount + "ggg");
        --showCount;
        // Example: after two show() calls, the first dismiss leaves the count at 1 and returns
        // early; the second brings it to 0 and closes the window.
        if (showCount > 0) return;
        super.dismiss();
    }

    public void allDismiss() {
        // Zeroing the count first makes the following dismiss reach the close path, whatever shows
        // are still outstanding.
        showCount = 0;
        dismiss();
    }
}
