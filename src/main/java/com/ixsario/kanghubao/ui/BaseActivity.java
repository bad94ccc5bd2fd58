/*
 * Base screen that hosts a WebView and bridges it to native features. onCreate inflates the
 * layout, then registers with the application's activity list and EventBus, starts the immersive
 * status bar and configures the WebView with JavaScript, a JavaScriptClass bridge and custom
 * clients; subclasses load pages into myWebView. Link clicks go to the dialer, the system browser
 * for foreign hosts, or the same WebView. Page fullscreen video is placed in a black overlay on
 * the decor view with forced landscape, and removed on hide. It also carries loading-dialog,
 * double-tap exit and back-key helpers.
 */
package com.ixsario.kanghubao.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ixsario.kanghubao.R;
import com.ixsario.kanghubao.command.MyApplication;
import com.ixsario.kanghubao.http.OkhttpUtils;
import com.ixsario.kanghubao.js.JavaScriptClass;
import com.ixsario.kanghubao.utils.Utils;
import com.ixsario.kanghubao.weigth.LoadingDialog;
import com.gyf.barlibrary.ImmersionBar;

import org.simple.eventbus.EventBus;

@SuppressLint("SetJavaScriptEnabled")
public class BaseActivity extends AppCompatActivity {
    //首页地址，只有本站页面在WebView中打开
    protected static final String HOME_URL = "http://staff.portal.example";
    /**
     * Created on the first showLoading call and reused afterwards.
     */
    private LoadingDialog loadingDialog;
    /**
     * Millisecond time of the last exit hint; starting at 0 makes the first exitApp call show the
     * hint.
     */
    protected long exitTime;
    protected String strUrl;

    protected WebView myWebView;
    /**
     * Not set here; subclasses create it, as HomeActy does in its onCreate.
     */
    protected OkhttpUtils okhttpUtils;

    protected void showToast(String msg) {
        Toast.makeText(BaseActivity.this, msg, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.wv_base);
        // Must follow setContentView, because initView looks the WebView up by id.
        initView();
    }

    //手机旋转时的回调
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        //准备要切换的视图
        switch (newConfig.orientation) {
            // Each orientation clears one of FULLSCREEN and FORCE_NOT_FULLSCREEN and sets the
            // other; other orientation values leave the window flags unchanged.
            case Configuration.ORIENTATION_LANDSCAPE://切换到横屏
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                break;
            case Configuration.ORIENTATION_PORTRAIT://切换到竖屏
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The WebView is stopped, stripped of JavaScript and clients, then destroyed. Any
        // exception is swallowed, so a failure in an early step also skips the EventBus and
        // ImmersionBar cleanup after it.
        try {
            myWebView.stopLoading();
            myWebView.getSettings().setJavaScriptEnabled(false);
            myWebView.setWebChromeClient(null);
            myWebView.setWebViewClient(null);
            myWebView.destroy();

            //取消注册
            EventBus.getDefault().unregister(this);
            //必须调用该方法，防止内存泄漏
            ImmersionBar.with(this).destroy();
        }catch (Exception ex){

        }
    }

    private void initView() {
        // The EventBus registration here is matched by the unregister in onDestroy.
        MyApplication.addActivity(this);
        EventBus.getDefault().register(this);
        //初始化沉浸式
        ImmersionBar.with(this)
                .statusBarColor(R.color.top)
                .keyboardEnable(true)
                .init();
        myWebView = findViewById(R.id.wv_base);
        initWebView();
    }

    private void initWebView() {
        getWindow().setFormat(PixelFormat.TRANSLUCENT);

        myWebView.getSettings().setJavaScriptEnabled(true);

        myWebView.getSettings().setSavePassword(false);

        myWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        myWebView.getSettings().setAllowFileAccess(true);

        myWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        myWebView.getSettings().setSupportZoom(false);
        myWebView.getSettings().setBuiltInZoomControls(false);
        myWebView.getSettings().setUseWideViewPort(true); //将图片调整到适合webview的大小

        myWebView.getSettings().setSupportMultipleWindows(true);
        myWebView.getSettings().setAppCacheEnabled(true);
        myWebView.getSettings().setGeolocationEnabled(true);

        myWebView.getSettings().setAppCacheMaxSize(Long.MAX_VALUE);
        myWebView.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);

        myWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        myWebView.getSettings().setDomStorageEnabled(true);
        myWebView.getSettings().setBlockNetworkImage(false);

        // setMixedContentMode exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            myWebView.getSettings().setMixedContentMode(WebSettings.LOAD_NORMAL); //允许http与https混用
        }

        //添加js
        String orgUA = myWebView.getSettings().getUserAgentString();
        // The marker is appended with no separator, so it appears at the end of the user agent of
        // every request this WebView makes.
        myWebView.getSettings().setUserAgentString(orgUA + "EHECDANDROID");
        // Page script reaches the JavaScriptClass methods through the global name WebViewIxsario.
        myWebView.addJavascriptInterface(new JavaScriptClass(this), "WebViewIxsario");
        myWebView.setWebChromeClient(new MyWebChromeClient());
        myWebView.setWebViewClient(new WebViewClient()  {
            //加载前回调
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            //加载后回调
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            // Returns true on every branch, so the WebView never navigates by itself.
            // startsWith("http") also matches https, and a URL whose host parses to null never
            // equals the home host, so it goes to the browser; schemes other than tel and http
            // load in this WebView.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //电话链接交给拨号处理，外站网页交给浏览器，其余在当前页面加载
                if(url.startsWith("tel:")){
                    Utils.callPhoneWebView(BaseActivity.this,url);
                }else if(url.startsWith("http") && !Uri.parse(HOME_URL).getHost().equals(Uri.parse(url).getHost())){
                    Utils.openLiuLanQi(BaseActivity.this,url);
                }else{
                    myWebView.loadUrl(url);
                }
                return true;
            }


            //处理网络请求错误
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
    }

    /**
     * The dialog is shown once whatever count is: later calls find it already showing.
     */
    protected void showLoading(int count) {
        for (int i = 0; i < count; i++) {
            showLoading();
        }
    }

    protected void showLoading() {
        // Resolves to showLoading(String), not the varargs form, because Java prefers a
        // non-varargs match.
        showLoading("");
    }

    protected void showLoading(String... text) {
        // Each argument just triggers showLoading(String), so any non-empty argument list shows
        // the dialog once and an empty one does nothing.
        for (String s : text) {
            showLoading(s);
        }
    }

    /**
     * The text is not displayed; the dialog is only shown when hidden and can be closed by
     * touching outside it.
     */
    public void showLoading(String text) {
        if (this.loadingDialog == null) {
            this.loadingDialog = LoadingDialog.createDialog(this);
        }
        if (!this.loadingDialog.isShowing()) {
            this.loadingDialog.setCanceledOnTouchOutside(true);
            this.loadingDialog.show();
        }
    }

    /**
     * Does nothing when the dialog was never created or is already hidden.
     */
    public void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    protected void exitApp() {
        // Example: with exitTime 0, a tap at 10000 ms shows the hint and stores 10000; a tap at
        // 11200 (1200 ms later) exits; one at 11600 would show the hint again.
        if ((System.currentTimeMillis() - this.exitTime) > 1500) {
            Toast.makeText(this, "再点击一次退出", Toast.LENGTH_SHORT).show();
            this.exitTime = System.currentTimeMillis();
        } else {
            finish();
            MyApplication.AppExit();
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first down event of a back press is handled, leaving the decision to the page's
        // goback(); auto-repeats fall through to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
            myWebView.loadUrl("javascript:goback()");  //非强制退出
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 定制Video播放布局
     */
    protected static final FrameLayout.LayoutParams COVER_SCREEN_PARAMS =
            new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
    /**
     * Non-null exactly while page video is fullscreen; showCustomView and hideCustomView use it as
     * their guard.
     */
    private View customView;
    private FrameLayout fullscreenContainer;
    private WebChromeClient.CustomViewCallback customViewCallback;

    /**
     * A second request while one view is shown is refused at once through its callback. Otherwise
     * the view goes into a black FullscreenHolder laid over the whole decor view, the status bar
     * is hidden, and the callback is kept for hideCustomView.
     */
    private void showCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }
        FrameLayout decor = (FrameLayout) getWindow().getDecorView();
        fullscreenContainer = new FullscreenHolder(BaseActivity.this);
        fullscreenContainer.addView(view, COVER_SCREEN_PARAMS);
        decor.addView(fullscreenContainer, COVER_SCREEN_PARAMS);
        customView = view;
        setStatusBarVisibility(false);
        customViewCallback = callback;
    }

    /**
     * 全屏容器
     */
    static class FullscreenHolder extends FrameLayout {
        public FullscreenHolder(Context ctx) {
            super(ctx);
            setBackgroundColor(ctx.getResources().getColor(android.R.color.black));
        }

        @Override
        public boolean onTouchEvent(MotionEvent evt) {
            // Consumes touches the video view leaves unhandled, so they do not reach the views
            // beneath the overlay.
            return true;
        }
    }

    /**
     * Undoes showCustomView: status bar back, overlay removed, state cleared, and the WebView told
     * the custom view is gone.
     */
    private void hideCustomView() {
        if (customView == null) {
            return;
        }
        setStatusBarVisibility(true);
        FrameLayout decor = (FrameLayout) getWindow().getDecorView();
        decor.removeView(fullscreenContainer);
        fullscreenContainer = null;
        customView = null;
        customViewCallback.onCustomViewHidden();
        myWebView.setVisibility(View.VISIBLE);
    }

    private void setStatusBarVisibility(boolean visible) {//隐藏顶部状态栏
        // FLAG_FULLSCREEN is the mask, so only that bit changes: 0 clears it, the flag sets it.
        int flag = visible ? 0 : WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setFlags(flag,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    private class MyWebChromeClient extends WebChromeClient {
        private View mCustomView;
        private WebChromeClient.CustomViewCallback mCustomViewCallback;

        @Override
        public View getVideoLoadingProgressView() {
            // An empty full-size frame replaces the WebView's default video loading view.
            FrameLayout frameLayout = new FrameLayout(BaseActivity.this);
            frameLayout.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            return frameLayout;
        }

        //视频播放相关的方法

        @Override
        public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
            // Fullscreen video forces landscape; hiding returns to portrait regardless of the
            // orientation used before.
            super.onShowCustomView(view, callback);
            showCustomView(view, callback);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
            hideCustomView();
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

    }
}
