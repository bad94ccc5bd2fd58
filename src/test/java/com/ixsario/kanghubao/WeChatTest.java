/*
 * Tests WeChat sign-in, sharing, image saving and payment without the WeChat app: requests the app
 * sends are captured in sent after recordWeChat(), and WeChat's replies go straight to the entry
 * activities' onResp. weChatAnswers() builds WXEntryActivity and swaps its okhttpUtils field for a
 * SignInServer by reflection, so the token and user-info requests are recorded and the test
 * answers them through success() with the matching request code. The pay test registers this class
 * on the EventBus tag the pay entry posts to and unregisters it at the end.
 */
package com.ixsario.kanghubao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;

import com.ixsario.kanghubao.http.OkhttpUtils;
import com.ixsario.kanghubao.model.WxPayModel;
import com.ixsario.kanghubao.ui.HomeActy;
import com.ixsario.kanghubao.utils.SharedUtils;
import com.ixsario.kanghubao.wxapi.WXEntryActivity;
import com.ixsario.kanghubao.wxapi.WXPay;
import com.ixsario.kanghubao.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/** The WeChat app is absent: the real SDK's answers stand, and WeChat's replies are handed in. */
public class WeChatTest extends AppTest {
    /** Stands in for WeChat's sign-in server: keeps the URLs asked; the test hands the replies. */
    private static class SignInServer extends OkhttpUtils {
        /**
         * URLs in request order: index 0 is the token request, index 1 the user-info request.
         */
        final List<String> asked = new ArrayList<>();

        SignInServer(WXEntryActivity activity) {
            super(activity, activity);
        }

        /**
         * Records the URL instead of fetching it, so nothing goes to the network and the test
         * calls success() itself.
         */
        @Override
        public void getAsync(String url, int requestCode) {
            asked.add(url);
        }
    }

    /**
     * The array is an out parameter that hands the caller the SignInServer made for this activity;
     * it is put into the field after create() and before onResp, so the reply's requests reach it.
     */
    private WXEntryActivity weChatAnswers(BaseResp resp, SignInServer[] server) throws Exception {
        WXEntryActivity entry = started(Robolectric.buildActivity(WXEntryActivity.class)).create().get();
        server[0] = new SignInServer(entry);
        Field field = WXEntryActivity.class.getDeclaredField("okhttpUtils");
        field.setAccessible(true);
        field.set(entry, server[0]);
        entry.onResp(resp);
        return entry;
    }

    /**
     * A fixed code, CODE1, lets the token URL be checked for it.
     */
    private static SendAuth.Resp auth(int errCode) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = "CODE1";
        return resp;
    }

    @Test
    public void loginGoesFromCodeToTokenToUserInfoToThePage() throws Exception {
        HomeActy home = launch();
        recordWeChat();
        // loginAPP(1) sends nothing to WeChat; only 0 starts authorisation, with a toast and a
        // userinfo-scope request.
        page(home).loginAPP(1);
        assertTrue(sent.isEmpty());
        page(home).loginAPP(0);
        assertEquals("微信授权中，请稍后...", ShadowToast.getTextOfLatestToast());
        assertEquals("snsapi_userinfo", ((SendAuth.Req) sent.get(0)).scope);

        SignInServer[] server = new SignInServer[1];
        WXEntryActivity entry = weChatAnswers(auth(BaseResp.ErrCode.ERR_OK), server);
        assertTrue(server[0].asked.get(0), server[0].asked.get(0).contains("access_token?appid=YOUR_WX_APP_ID&secret=YOUR_WX_APP_SECRET&code=CODE1&"));
        // Request code 0 is the token reply, whose access_token and openid build the user-info
        // URL; request code 1's reply goes to loginCallback as a JS string, so
        // {"nickname":"O'Neil"} arrives with each double quote escaped as \" and the apostrophe
        // kept, and the entry screen then finishes.
        entry.success(0, "{\"access_token\":\"T1\",\"openid\":\"O1\"}");
        assertTrue(server[0].asked.get(1).endsWith("/sns/userinfo?access_token=T1&openid=O1"));
        entry.success(1, "{\"nickname\":\"O'Neil\"}");
        assertEquals("javascript:loginCallback(0,\"{\\\"nickname\\\":\\\"O'Neil\\\"}\")", lastUrl(home));
        assertTrue(entry.isFinishing());
    }

    @Test
    public void weChatAnswersThatEndTheLogin() throws Exception {
        SignInServer[] server = new SignInServer[1];
        // A cancelled reply and a denied one each toast their own text.
        weChatAnswers(auth(BaseResp.ErrCode.ERR_USER_CANCEL), server);
        assertEquals("取消分享！", ShadowToast.getTextOfLatestToast());
        weChatAnswers(auth(BaseResp.ErrCode.ERR_AUTH_DENIED), server);
        assertEquals("分享失败！", ShadowToast.getTextOfLatestToast());
        // With isLoginWeiXin set, a token reply with success false toasts its message, and a reply
        // that is not JSON toasts a generic error.
        SharedUtils.saveBooleanSharedPreferences(app, "isLoginWeiXin", true);
        weChatAnswers(auth(BaseResp.ErrCode.ERR_OK), server).success(0, "{\"success\":false,\"message\":\"code已失效\"}");
        assertEquals("code已失效", ShadowToast.getTextOfLatestToast());
        weChatAnswers(auth(BaseResp.ErrCode.ERR_OK), server).success(0, "<html>");
        assertEquals("微信授权出错咯", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsAWebPageAndItsAnswerToastsAfterALogin() throws Exception {
        HomeActy home = launch();
        recordWeChat();
        String image = image("share.png");
        // shareAction runs on its own thread, as a page call would, while the test idles the main
        // looper every 10 ms until that thread ends, so any work the share posts to the main
        // thread can run.
        Thread pageThread = new Thread(() -> page(home).shareAction("{\"type\":1,\"imageurl\":\"" + image + "\",\"linkurl\":\"http://staff.portal.example/live/9\",\"title\":\"\",\"content\":\"\"}"));
        pageThread.start();
        while (pageThread.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            pageThread.join(10);
        }
        SendMessageToWX.Req req = (SendMessageToWX.Req) sent.get(0);
        // Type 1 goes to the timeline scene; the empty title and content are replaced by the app
        // name and a default description.
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals("康互宝", req.message.title);
        assertEquals("老板很懒，没有提供分享的内容！", req.message.description);
        assertTrue(req.message.thumbData.length > 0);

        // With the login flag set, a successful share reply toasts the share success text.
        SharedUtils.saveBooleanSharedPreferences(app, "isLoginWeiXin", true);
        SendMessageToWX.Resp shared = new SendMessageToWX.Resp();
        shared.errCode = BaseResp.ErrCode.ERR_OK;
        weChatAnswers(shared, new SignInServer[1]);
        assertEquals("分享成功！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void saveImageStoresIt() throws Exception {
        HomeActy home = launch();
        String url = image("save.png");
        // The first save writes one file under the app's external Pictures directory; the
        // directory is then swapped for a plain file so the second save fails.
        assertEquals("保存成功了", save(home, url));
        File pictures = app.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        assertEquals(1, pictures.listFiles().length);
        pictures.listFiles()[0].delete();
        pictures.delete();
        pictures.createNewFile(); // a place that can't take the image, even for root
        assertEquals("保存失败了", save(home, url));
    }

    /** A PNG on the server stand-in; returns its URL. */
    private String image(String name) throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8 by 8 bitmap compressed to PNG is a real image, so it can be decoded after download
        // and its thumbnail is non-empty.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        Files.write(new File(server.uploadDir(), name).toPath(), png.toByteArray());
        return server.url() + "/files/" + name;
    }

    private static String save(HomeActy home, String url) throws Exception {
        // Clearing toasts lets the loop wait for the one this save makes: it idles and sleeps 10
        // ms up to 500 times, about 5 s, and returns null if none came.
        ShadowToast.reset();
        page(home).saveImage(url);
        for (int i = 0; i < 500 && ShadowToast.getTextOfLatestToast() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Set by the subscriber below; null means nothing was posted.
     */
    private Boolean payResult;

    @Subscriber(tag = "SUBSCRIBERCONFIG_PAY_RESULT")
    void payResult(Boolean paid) {
        payResult = paid;
    }

    @Test
    public void payNeedsWeChatAndItsAnswerIsPosted() {
        recordWeChat();
        WxPayModel model = new WxPayModel();
        model.prepayid = "wx201";
        // Neither a null model nor a model sent without a supported WeChat API sends a request;
        // after supportApi is set the third call sends a PayReq with the model's prepayid.
        new WXPay().myWxPay(app, null);
        new WXPay().myWxPay(app, model);
        assertEquals("您的微信版本过低或未安装微信客户端", ShadowToast.getTextOfLatestToast());
        assertTrue(sent.isEmpty());
        supportApi = 570425345;
        new WXPay().myWxPay(app, model);
        assertEquals("wx201", ((PayReq) sent.get(0)).prepayId);

        EventBus.getDefault().register(this);
        // errCode 0 must post true and -1 must post false through the pay entry activity.
        for (int errCode : new int[]{0, -1}) {
            PayResp resp = new PayResp();
            resp.errCode = errCode;
            started(Robolectric.buildActivity(WXPayEntryActivity.class)).create().get().onResp(resp);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(errCode == 0, payResult);
        }
        // A SendAuth reply is not a pay reply, so nothing is posted and payResult stays null;
        // unregistering only after idle() keeps the subscriber listening while any post could
        // still arrive.
        payResult = null;
        started(Robolectric.buildActivity(WXPayEntryActivity.class)).create().get().onResp(auth(0));
        shadowOf(Looper.getMainLooper()).idle();
        EventBus.getDefault().unregister(this);
        assertEquals(null, payResult);
    }
}
