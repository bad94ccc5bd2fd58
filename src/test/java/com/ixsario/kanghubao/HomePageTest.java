/*
 * Drives HomeActy through the JavaScript object its WebView exposes, its WebViewClient and
 * WebChromeClient, and its activity callbacks. The tests check what lands in shared preferences,
 * in started intents, toasts and dialogs, and in the javascript: URLs the page receives back. Each
 * test launches the home screen against the per-test AppServer set up by AppTest and then calls
 * the page's methods directly, as the page script would.
 */
package com.ixsario.kanghubao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebChromeClient;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.ixsario.kanghubao.js.JavaScriptClass;
import com.ixsario.kanghubao.ui.CaptureActivity;
import com.ixsario.kanghubao.ui.HomeActy;
import com.ixsario.kanghubao.utils.AppUtils;
import com.ixsario.kanghubao.utils.SharedUtils;
import com.hjq.permissions.XXPermissions;
import com.journeyapps.barcodescanner.BarcodeResult;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class HomePageTest extends AppTest {

    /**
     * Idles first so intents started from posted work are recorded, then checks the activity's
     * queue before the application's, since some intents are started from the application context.
     */
    private Intent nextStarted(HomeActy home) {
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(home).getNextStartedActivity();
        return intent != null ? intent : shadowOf(app).getNextStartedActivity();
    }

    /**
     * After the valid setUserInfo, a truncated object and a non-JSON pushUser leave uClientId,
     * USER_NAME and HEAD_IMAGE as ID, sName and sHeadImage set them; getClientId then overwrites
     * uClientId.
     */
    @Test
    public void userDataIsSavedAndMalformedJsonChangesNothing() {
        JavaScriptClass page = page(launch());
        page.pushUser("{\"name\":\"张三\",\"headimg\":\"http://img/1.png\"}");
        page.setUserInfo("{\"ID\":\"u1\",\"sName\":\"李四\",\"sHeadImage\":\"http://img/2.png\"}");
        page.setUserInfo("{\"ID\":\"u2\"");
        page.pushUser("not json");
        assertEquals("u1", SharedUtils.getStringSharedPreferences(app, "uClientId"));
        assertEquals("李四", SharedUtils.getStringSharedPreferences(app, "USER_NAME"));
        assertEquals("http://img/2.png", SharedUtils.getStringSharedPreferences(app, "HEAD_IMAGE"));
        page.getClientId("c9");
        assertEquals("c9", SharedUtils.getStringSharedPreferences(app, "uClientId"));
    }

    /**
     * Follows a scan end to end: scanQRCode starts CaptureActivity for a result, barcodeResult
     * returns the text under barCode, and the home screen hands it to the page through setQrCode.
     */
    @Test
    public void scannedCodeReachesThePage() {
        HomeActy home = launch();
        page(home).scanQRCode();
        shadowOf(Looper.getMainLooper()).idle();
        Intent scan = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());

        CaptureActivity capture = started(Robolectric.buildActivity(CaptureActivity.class, scan)).create().get();
        capture.barcodeResult(new BarcodeResult(new Result("KHB-42", null, null, BarcodeFormat.QR_CODE), null));
        assertTrue(capture.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        shadowOf(home).receiveResult(scan, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
        assertEquals("javascript:setQrCode(\"KHB-42\")", lastUrl(home));
        // Checks escaping: the double quote gains a backslash, the single quote is kept and %
        // becomes %25, so a'b"c%27 reaches the page as a'b\"c%2527.
        shadowOf(home).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("barCode", "a'b\"c%27"));
        assertEquals("javascript:setQrCode(\"a'b\\\"c%2527\")", lastUrl(home));
    }

    /**
     * telePhone opens the dialer. The WebViewClient handles tel: links itself, loads a link under
     * the built-in server address into the WebView, and sends any other host to the browser while
     * the WebView stays on its last page.
     */
    @Test
    public void phoneBrowserAndMapOpenTheirIntents() {
        HomeActy home = launch();
        page(home).telePhone("10086");
        Intent dial = nextStarted(home);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());

        assertTrue(shadowOf(webView(home)).getWebViewClient().shouldOverrideUrlLoading(webView(home), "tel:4008"));
        assertEquals("tel:4008", nextStarted(home).getDataString());
        shadowOf(webView(home)).getWebViewClient().shouldOverrideUrlLoading(webView(home), "http://staff.portal.example/a");
        assertEquals("http://staff.portal.example/a", lastUrl(home));
        assertTrue(shadowOf(webView(home)).getWebViewClient().shouldOverrideUrlLoading(webView(home), "http://example.org/b"));
        assertEquals("http://example.org/b", nextStarted(home).getDataString());
        assertEquals("http://staff.portal.example/a", lastUrl(home));

        page(home).jumpBrowser("http://example.org/x");
        Intent view = nextStarted(home);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://example.org/x", view.getDataString());

        // The JSON's latitude, longitude and address end up in a baidumap directions URI beginning
        // latlng:30.5,104.0 followed by the name.
        page(home).mapNavigation("{\"latitude\":\"30.5\",\"longitude\":\"104.0\",\"address\":\"天府广场\"}");
        String map = nextStarted(home).getDataString();
        assertTrue(map, map.startsWith("baidumap://map/direction?destination=latlng:30.5,104.0|name:天府广场"));
    }

    /**
     * setJPush stores the alias in the JPushInterface preferences file and under KMB_ALISA;
     * exitApp removes the first and resets the setting to an empty string.
     */
    @Test
    public void pushAliasIsSetThenDeletedOnLogout() {
        HomeActy home = launch();
        android.content.SharedPreferences push = app.getSharedPreferences("JPushInterface", Context.MODE_PRIVATE);
        page(home).setJPush("staff_7");
        assertEquals("staff_7", push.getString("alias", null));
        assertEquals("staff_7", SharedUtils.getStringSharedPreferences(app, "KMB_ALISA"));
        page(home).exitApp();
        assertNull(push.getString("alias", null));
        assertEquals("", SharedUtils.getStringSharedPreferences(app, "KMB_ALISA"));
    }

    /**
     * The first closeApp only shows 再点击一次退出 and the second finishes the activity.
     */
    @Test
    public void closeAppNeedsASecondCall() {
        HomeActy home = launch();
        page(home).closeApp();
        assertEquals("再点击一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        page(home).closeApp();
        assertTrue(home.isFinishing());
    }

    /**
     * getScrrenInfo toggles: the first call answers 1 and switches to landscape, the second
     * answers 0. getNavHight answers 0 in this setup, getVersion echoes the app's versionCode, and
     * getPhoneUnique gives the same 36-character UUID text on both calls.
     */
    @Test
    public void screenInfoAnswersThePageOncePerCall() {
        HomeActy home = launch();
        page(home).getScrrenInfo();
        assertEquals("javascript:getScrren(1)", lastUrl(home));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, home.getRequestedOrientation());
        page(home).getScrrenInfo();
        assertEquals("javascript:getScrren(0)", lastUrl(home));
        page(home).getNavHight();
        assertEquals("javascript:setStatusBarH(0)", lastUrl(home));
        page(home).getVersion();
        assertEquals("javascript:getVersion(" + AppUtils.getVersion(app) + ")", lastUrl(home));
        page(home).getPhoneUnique();
        String first = lastUrl(home);
        page(home).getPhoneUnique();
        assertEquals(first, lastUrl(home));
        assertTrue(first, first.matches("javascript:getPhoneUnique\\('[0-9a-f-]{36}'\\)"));
    }

    /**
     * Uses setup without waiting for the network. The back key asks the page to go back through
     * goback(); a new intent without the push extra leaves the WebView where it is, while one
     * carrying the JPush notification extra loads the url inside it.
     */
    @Test
    public void backKeyAndPushNotification() {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<HomeActy> controller = started(Robolectric.buildActivity(HomeActy.class, launcher)).setup();
        HomeActy home = controller.get();
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("javascript:goback()", lastUrl(home));
        controller.newIntent(new Intent());
        assertEquals("javascript:goback()", lastUrl(home));
        controller.newIntent(new Intent().putExtra("cn.jpush.android.NOTIFIACATION_ACTION_EXTRA", "{\"url\":\"http://staff.portal.example/notice/3\"}"));
        assertEquals("http://staff.portal.example/notice/3", lastUrl(home));
    }

    /**
     * onShowCustomView puts the video into a container attached to the window's decor view and
     * forces landscape; onHideCustomView calls the callback, detaches that container and restores
     * portrait. A later landscape configuration change sets FLAG_FULLSCREEN on the window.
     */
    @Test
    public void fullScreenVideoCoversTheWindowInLandscape() {
        HomeActy home = launch();
        WebChromeClient chrome = shadowOf(webView(home)).getWebChromeClient();
        View video = new View(home);
        final boolean[] hidden = {false};
        chrome.onShowCustomView(video, () -> hidden[0] = true);
        assertTrue(video.getParent().getParent() == home.getWindow().getDecorView());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, home.getRequestedOrientation());
        chrome.onHideCustomView();
        assertTrue(hidden[0]);
        assertNull(video.getParent().getParent());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, home.getRequestedOrientation());

        Configuration landscape = new Configuration(home.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        home.onConfigurationChanged(landscape);
        assertTrue((home.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
    }

    /**
     * Every permission is granted and a network fix is injected before launch, so the launch logs
     * exactly one baidu_location entry and shows no toast, in particular not the no-fix message.
     */
    @Test
    public void locationIsFixedOnceLocationIsGranted() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(30.66);
        fix.setLongitude(104.06);
        fix.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        shadowOf(manager).simulateLocation(fix);
        ShadowLog.clear();
        launch();
        assertEquals(1, ShadowLog.getLogsForTag("baidu_location").size());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /**
     * Without granted permissions a PermissionFragment is left asking. Answering it with location
     * granted and camera denied shows the no-fix toast and the permanent-denial toast and opens
     * the app's details page in system settings.
     */
    @Test
    public void noFixToastsAndDeniedForGoodOpensSettings() {
        HomeActy home = launch();
        Fragment asking = null;
        for (Fragment fragment : home.getFragmentManager().getFragments()) {
            // Keeps the last PermissionFragment found among the attached fragments.
            asking = fragment instanceof XXPermissions.PermissionFragment ? fragment : asking;
        }
        asking.onRequestPermissionsResult(1, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.showedToast("获取位置失败，请检查是否打开了定位和GPS权限"));
        assertTrue(ShadowToast.showedToast("被永久拒绝授权，请手动授予权限"));
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }
}
