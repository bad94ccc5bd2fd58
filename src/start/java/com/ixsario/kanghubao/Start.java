package com.ixsario.kanghubao;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.TextView;

import com.ixsario.kanghubao.ui.HomeActy;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start under Robolectric (its host here): MyApplication, then the launcher HomeActy,
 * with the server stand-in on 127.0.0.1. Prints what the home screen shows.
 * Run: mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false [-Dversion=N -Dcompel=true]
 */
public class Start extends AppTest {

    @Test
    public void start() throws Exception {
        server.putVersion(2, 2, Integer.getInteger("version", 1), Boolean.getBoolean("compel"), "http://staff.portal.example/kanghubao.apk");
        HomeActy home = launch();
        System.out.println("应用: " + app.getClass().getName());
        System.out.println("首页: " + home.getClass().getName() + " 已启动");
        System.out.println("WebView 加载: " + shadowOf(webView(home)).getLastLoadedUrl());
        System.out.println("JS 对象 WebViewIxsario: " + (page(home) != null ? "已注入" : "没有"));
        System.out.println("User-Agent: " + webView(home).getSettings().getUserAgentString());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            TextView msg = (TextView) dialog.findViewById(R.id.txt_msg);
            System.out.println("对话框: " + (msg != null ? msg.getText().toString().trim() : dialog));
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("提示: " + ShadowToast.getTextOfLatestToast());
        }
    }
}
