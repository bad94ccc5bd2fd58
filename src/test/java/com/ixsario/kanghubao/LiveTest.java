/*
 * Drives the live-streaming flow under Robolectric: the home page object starts a live, and the
 * test builds the streaming screen from the intent HomeActy fired. From there it checks room
 * membership, the message list, the viewer count, the goods and coupon sheets, custom message
 * encoding and WeChat sharing. startLive() stores the launched home screen in the home field, so a
 * test can later check the URL closing the live makes it load. Network replies are awaited with
 * waitNetwork() and posted work with idle() before any assertion reads the views.
 */
package com.ixsario.kanghubao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixsario.kanghubao.rong.CustomMessage;
import com.ixsario.kanghubao.ui.HomeActy;
import com.ixsario.kanghubao.ui.StreamingByCameraActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import io.rong.imlib.ChatRoomServer;
import io.rong.message.TextMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LiveTest extends AppTest {
    private HomeActy home;

    /** The page starts a live; the screen opens as Android opens it. */
    private StreamingByCameraActivity startLive() {
        home = launch();
        page(home).pushLive("{\"uLiveId\":\"L1\",\"sPushUrl\":\"rtmp://push.example/live/s1\",\"Token\":\"anchor\",\"sStreamId\":\"room1\",\"sLiveName\":\"健康讲堂\"}");
        // The live screen is not started by Robolectric on its own; the intent HomeActy recorded
        // is read back, its push URL extra checked, and then reused to build the screen.
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals("rtmp://push.example/live/s1", intent.getStringExtra("tuiLiu"));
        // setup() runs the screen through create, start and resume; the idle() after it runs work
        // posted to the main looper, so the room join and viewer count are in place when callers
        // assert.
        StreamingByCameraActivity live = started(Robolectric.buildActivity(StreamingByCameraActivity.class, intent)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return live;
    }

    /**
     * Casts the view to TextView, so id must name a TextView on that screen or the test fails with
     * a ClassCastException.
     */
    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void liveStreamsJoinsTheRoomAndListsMessages() throws Exception {
        StreamingByCameraActivity live = startLive();
        assertEquals("健康讲堂", text(live, R.id.tvLiveName));
        assertEquals("直播中", text(live, R.id.tvState));
        // The pushed JSON's sStreamId is the room and its Token the member id the anchor joins
        // under, giving one viewer.
        assertTrue(ChatRoomServer.isMember("room1", "anchor"));
        assertEquals("1人观看", text(live, R.id.tvCount));

        // A second member joins and sends two messages: iType 0 is listed as name then content,
        // iType 1 with the system prefix, and the count rises from 1 to 2.
        ChatRoomServer.join("room1", "viewer");
        ChatRoomServer.send("room1", "viewer", TextMessage.obtain("{\"iType\":0,\"headimg\":\"\",\"name\":\"小明\",\"content\":\"你好\"}"));
        ChatRoomServer.send("room1", "viewer", TextMessage.obtain("{\"iType\":1,\"content\":\"小红进入直播间\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView messages = (RecyclerView) live.findViewById(R.id.rvMsg);
        // Measuring and laying out the RecyclerView gives it bound child rows, so getChildAt can
        // read them; without a layout pass it has no children.
        messages.measure(0, 0);
        messages.layout(0, 0, 1000, 1000);
        assertEquals(2, messages.getAdapter().getItemCount());
        assertEquals("小明：你好", ((TextView) messages.getChildAt(0).findViewById(R.id.tvMsgContent)).getText().toString());
        assertEquals("系统消息：小红进入直播间", ((TextView) messages.getChildAt(1).findViewById(R.id.tvMsgContent)).getText().toString());
        assertEquals("2人观看", text(live, R.id.tvCount));

        // Closing must finish the screen, show the not-live state, leave the room and make the
        // home page refresh its list through a javascript: URL.
        live.findViewById(R.id.tvClose).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(live.isFinishing());
        assertEquals("未开播", text(live, R.id.tvState));
        assertFalse(ChatRoomServer.isMember("room1", "anchor"));
        assertEquals("javascript:freshenList()", lastUrl(home));
    }

    /** Opens the sheet from its button and taps the first row's action. */
    private TextView sheetAction(StreamingByCameraActivity live, int button, int action) {
        live.findViewById(button).performClick();
        // Waits for the list request the button sent, so the latest dialog is the sheet with its
        // rows loaded.
        waitNetwork();
        Dialog sheet = ShadowDialog.getLatestDialog();
        ListView list = (ListView) sheet.findViewById(R.id.lvGoods);
        TextView row = (TextView) list.getAdapter().getView(0, null, list).findViewById(action);
        row.performClick();
        waitNetwork();
        return (TextView) list.getAdapter().getView(0, null, list).findViewById(action);
    }

    @Test
    public void goodsAndCouponsAreFlippedByTheServer() throws Exception {
        // Only goods under L1, the live startLive() pushes, should be listed; the L2 good checks
        // that filtering by live id, so the count reads one item.
        server.addGood("L1", new JSONObject("{\"ID\":\"g1\",\"sName\":\"体检套餐\",\"uLiveSvcId\":\"s1\",\"dPrice\":199,\"iState\":0}"));
        server.addGood("L2", new JSONObject("{\"ID\":\"g2\",\"sName\":\"别场商品\",\"uLiveSvcId\":\"s2\",\"iState\":0}"));
        // Each item carries its current iState; after the click and the server's answer the test
        // expects the good (state 0) to show 下架 and the coupon (state 1) to show 上架.
        server.addCoupon("L1", new JSONObject("{\"ID\":\"c1\",\"sName\":\"新人券\",\"iValue\":50,\"iRequire\":200,\"iState\":1,\"iEffectDays\":30}"));
        StreamingByCameraActivity live = startLive();
        TextView good = sheetAction(live, R.id.tvGoods, R.id.tvAction);
        assertEquals("共1件商品服务", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvGoodsNum)).getText().toString());
        assertEquals("下架", good.getText().toString());
        TextView coupon = sheetAction(live, R.id.tvCoupon, R.id.btnLeft);
        assertEquals("上架", coupon.getText().toString());
    }

    @Test
    public void goodsTheServerCannotFindToastItsMessage() throws Exception {
        // This good has no uLiveSvcId, so the server cannot find its service: its message is
        // toasted and the row keeps the 上架 label a state-0 good starts with.
        server.addGood("L1", new JSONObject("{\"ID\":\"g3\",\"sName\":\"无服务号\",\"iState\":0}"));
        TextView good = sheetAction(startLive(), R.id.tvGoods, R.id.tvAction);
        assertEquals("商品服务不存在", ShadowToast.getTextOfLatestToast());
        assertEquals("上架", good.getText().toString());
    }

    @Test
    public void customMessageKeepsHeadImageNameAndContent() throws Exception {
        // Encodes to UTF-8 JSON, decodes through the String constructor and re-encodes; equal
        // bytes show the three fields survive the round trip unchanged.
        byte[] sent = CustomMessage.obtain("http://img/1.png", "小明", "你好").encode();
        JSONObject json = new JSONObject(new String(sent, "UTF-8"));
        assertEquals("http://img/1.png 小明 你好", json.getString("headimg") + " " + json.getString("name") + " " + json.getString("content"));
        assertArrayEquals(sent, new CustomMessage(new String(sent, "UTF-8")).encode());
    }

    @Test
    public void shareSendsTheLiveToWeChat() {
        StreamingByCameraActivity live = startLive();
        recordWeChat();
        live.findViewById(R.id.tvShare).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        // Picking the friends row must close the sheet and send one request to the chat scene,
        // titled with the live name and carrying a non-empty thumbnail.
        sheet.findViewById(R.id.tvFriends).performClick();
        assertFalse(sheet.isShowing());
        SendMessageToWX.Req req = (SendMessageToWX.Req) sent.get(0);
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals("健康讲堂", req.message.title);
        assertTrue(req.message.thumbData.length > 0);
    }
}
