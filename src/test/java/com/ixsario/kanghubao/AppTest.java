/*
 * Base for Robolectric tests that run the app against an AppServer started for each test. Before
 * each test the server gets version data built around the app's own versionCode, and its URL is
 * saved as the SERVER_URL setting that OkhttpUtils prefers. launch starts the launcher activity
 * the way Android does and uses waitNetwork to let its requests finish; controllers registered
 * through started are destroyed after each test when the server is stopped. The remaining helpers
 * reach into the home screen's WebView and the JavaScript object it exposes.
 */
package com.ixsario.kanghubao;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.ixsario.kanghubao.command.MyApplication;
import com.ixsario.kanghubao.http.OkhttpUtils;
import com.ixsario.kanghubao.js.JavaScriptClass;
import com.ixsario.kanghubao.ui.HomeActy;
import com.ixsario.kanghubao.utils.AppUtils;
import com.ixsario.kanghubao.utils.SharedUtils;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import appserver.AppServer;
import okhttp3.OkHttpClient;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The app as it starts, with the server stand-in on 127.0.0.1 behind the SERVER_URL setting. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Application app;
    protected AppServer server;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new AppServer();
        server.putVersion(2, 2, AppUtils.getVersion(app), false, "http://staff.portal.example/kanghubao.apk");
        // Has to be saved before any activity is launched, since OkhttpUtils reads the setting on
        // every request.
        SharedUtils.saveStringSharedPreferences(app, "SERVER_URL", server.url());
    }

    /**
     * Each controller passed to started, destroyed in stopServer.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @After
    public void stopServer() {
        server.stop();
        for (ActivityController<?> controller : started) {
            controller.destroy(); // EventBus outlives each test's activities
        }
    }

    /**
     * Requests seen by the recording proxy, in the order sent; supportApi is what
     * getWXAppSupportAPI answers, 0 until a test sets it.
     */
    protected final List<BaseReq> sent = new ArrayList<>();
    protected int supportApi;

    /** The real IWXAPI, recording what it sends; WeChat's version is the test's to set. */
    protected void recordWeChat() {
        // Wraps the api created in MyApplication.onCreate: sendReq calls are recorded and still
        // forwarded, getWXAppSupportAPI answers supportApi without asking the real object, and
        // every other call passes through. It has to run before the code under test reads
        // MyApplication.api.
        final IWXAPI real = MyApplication.api;
        MyApplication.api = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class<?>[]{IWXAPI.class}, (proxy, method, args) -> {
            if (method.getName().equals("sendReq")) {
                sent.add((BaseReq) args[0]);
            }
            return method.getName().equals("getWXAppSupportAPI") ? supportApi : method.invoke(real, args);
        });
    }

    /** Starts the launcher as Android does and waits for its first requests. */
    protected HomeActy launch() {
        // The launcher intent from the package manager, so HomeActy gets the same intent as when
        // started from the home screen.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup takes the activity through create, start, resume and visible before the network
        // wait begins.
        HomeActy home = started(Robolectric.buildActivity(HomeActy.class, launcher)).setup().get();
        waitNetwork();
        return home;
    }

    protected <T extends Activity> ActivityController<T> started(ActivityController<T> controller) {
        started.add(controller);
        return controller;
    }

    /** Runs the main looper until every request is answered and its answer delivered. */
    public static void waitNetwork() {
        try {
            // The client is private and static, so it is read by reflection to watch its
            // dispatcher.
            java.lang.reflect.Field field = OkhttpUtils.class.getDeclaredField("client");
            field.setAccessible(true);
            OkHttpClient client = (OkHttpClient) field.get(null);
            long end = System.currentTimeMillis() + 10000;
            // Idles the main looper and sleeps 10 ms per turn until no call is running and the
            // looper is idle, or 10 seconds pass; the final idle delivers answers posted during
            // the last turn. A call still running at the deadline is left undelivered without
            // failing the test.
            do {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            } while ((client.dispatcher().runningCallsCount() > 0 || !shadowOf(Looper.getMainLooper()).isIdle())
                    && System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        } catch (Exception e) {
            // Reflection errors become assertion errors, so the test fails at this point.
            throw new AssertionError(e);
        }
    }

    public static WebView webView(Activity activity) {
        return (WebView) activity.findViewById(R.id.wv_base);
    }

    public static String lastUrl(Activity activity) {
        // Idles first so that javascript: URLs posted to the main thread have been loaded.
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(webView(activity)).getLastLoadedUrl();
    }

    /** The object the page calls as WebViewIxsario. */
    public static JavaScriptClass page(Activity activity) {
        return (JavaScriptClass) shadowOf(webView(activity)).getJavascriptInterface("WebViewIxsario");
    }
}
