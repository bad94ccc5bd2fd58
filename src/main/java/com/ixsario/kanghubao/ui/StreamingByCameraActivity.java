/*
 * Runs a live broadcast: it publishes the camera to the push URL in the tuiLiu extra, joins the
 * RongIM chat room given by roomId, shows its text messages and viewer count, and lets the host
 * open the goods or coupon list, share the broadcast or end it. The MediaStreamingManager is
 * prepared in onCreate, resumed and paused with the activity, starts streaming when it reports
 * READY, and is destroyed in onDestroy. Chat messages arrive through onReceived, the viewer count
 * through an EventBus subscriber, and the goods and coupon lists through OkhttpUtils, routed back
 * to success by request code 1 or 2.
 */
package com.ixsario.kanghubao.ui;

import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixsario.kanghubao.R;
import com.ixsario.kanghubao.adapter.MsgAdapter;
import com.ixsario.kanghubao.http.OkhttpUtils;
import com.ixsario.kanghubao.model.CouponModel;
import com.ixsario.kanghubao.model.GoodModel;
import com.ixsario.kanghubao.model.MsgModel;
import com.ixsario.kanghubao.rong.RongUtils;
import com.ixsario.kanghubao.utils.SharedUtils;
import com.ixsario.kanghubao.utils.ToastUtil;
import com.ixsario.kanghubao.weigth.SpaceItemDecoration;
import com.ixsario.kanghubao.weigth.dialog.CouponDialog;
import com.ixsario.kanghubao.weigth.dialog.GoodsDialog;
import com.ixsario.kanghubao.weigth.dialog.ShareDialog;
import com.ixsario.kanghubao.wxapi.ShareUtils;
import com.qiniu.pili.droid.streaming.MediaStreamingManager;
import com.qiniu.pili.droid.streaming.StreamingProfile;
import com.qiniu.pili.droid.streaming.StreamingState;
import com.qiniu.pili.droid.streaming.StreamingStateChangedListener;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Message;
import io.rong.message.TextMessage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 直播：摄像头推流到tuiLiu，加入聊天室roomId，可上下架商品和优惠券、分享直播
 */
public class StreamingByCameraActivity extends AppCompatActivity implements View.OnClickListener,
        StreamingStateChangedListener, RongIMClient.OnReceiveMessageListener, OkhttpUtils.OkHttpListener {

    private MediaStreamingManager streamingManager;
    private OkhttpUtils okhttpUtils;
    /**
     * Room joined in onCreate and left when the host closes; it is also passed along when room
     * info is refreshed after each message.
     */
    private String roomId;
    private String sLiveName;

    private TextView tvState;
    private TextView tvCount;
    private RecyclerView rvMsg;
    /**
     * Backs msgAdapter; entries are only ever appended, never removed here.
     */
    private List<MsgModel> msgList = new ArrayList<>();
    private MsgAdapter msgAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_streaming);
        roomId = getIntent().getStringExtra("roomId");
        sLiveName = getIntent().getStringExtra("sLiveName");

        ((TextView) findViewById(R.id.tvLiveName)).setText(sLiveName);
        tvState = findViewById(R.id.tvState);
        tvCount = findViewById(R.id.tvCount);
        rvMsg = findViewById(R.id.rvMsg);
        rvMsg.setLayoutManager(new LinearLayoutManager(this));
        rvMsg.addItemDecoration(new SpaceItemDecoration(10));
        msgAdapter = new MsgAdapter(this, msgList);
        rvMsg.setAdapter(msgAdapter);
        // All four buttons share onClick, which branches on the view id.
        for (int id : new int[]{R.id.tvGoods, R.id.tvCoupon, R.id.tvShare, R.id.tvClose}) {
            findViewById(id).setOnClickListener(this);
        }

        //推流
        streamingManager = new MediaStreamingManager(this, (SurfaceView) findViewById(R.id.cameraPreview));
        streamingManager.setStreamingStateListener(this);
        try {
            // A bad or missing push URL only shows a toast; onCreate carries on and still joins
            // the chat room.
            streamingManager.prepare(new StreamingProfile().setPublishUrl(getIntent().getStringExtra("tuiLiu")));
        } catch (Exception e) {
            ToastUtil.showShortToast(this, "推流地址有误");
        }

        //聊天室
        EventBus.getDefault().register(this);
        RongIMClient.setOnReceiveMessageListener(this);
        RongUtils.connect(getIntent().getStringExtra("token"), roomId);

        okhttpUtils = new OkhttpUtils(this, this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        streamingManager.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        streamingManager.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        streamingManager.destroy();
        // The RongIM receive listener is process-wide, so it is cleared here to stop messages
        // reaching a destroyed activity.
        RongIMClient.setOnReceiveMessageListener(null);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onStateChanged(StreamingState state, Object extra) {
        // Every state other than STREAMING, including READY and error states, shows 未开播.
        tvState.setText(state == StreamingState.STREAMING ? "直播中" : "未开播");
        // Streaming starts by itself once prepare has completed and the manager reports READY;
        // nothing else in this class calls startStreaming.
        if (state == StreamingState.READY) {
            streamingManager.startStreaming();
        }
    }

    @Subscriber(tag = "SUBSCRIBERCONFIG_RONG_CHATROOM_COUNT")
    public void chatRoomCount(Integer count) {
        // A count of 12 shows as 12人观看.
        tvCount.setText(count + "人观看");
    }

    @Override
    public boolean onReceived(Message message, int left) {
        // Only text messages are listed, each appended and scrolled into view; the fifth message,
        // for example, is inserted at index 4.
        if (message.getContent() instanceof TextMessage) {
            msgList.add(new MsgModel(((TextMessage) message.getContent()).getContent()));
            msgAdapter.notifyItemInserted(msgList.size() - 1);
            rvMsg.scrollToPosition(msgList.size() - 1);
        }
        // Any message, text or not, triggers a room-info request, which keeps the viewer count
        // current.
        RongUtils.getChatRoomInfo(roomId, 0);
        return true;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tvGoods) {
            // Request codes 1 for goods and 2 for coupons are what success uses to choose which
            // dialog to open.
            getLiveList("GetLiveSvcList", 1);
        } else if (id == R.id.tvCoupon) {
            getLiveList("GetLiveCouponList", 2);
        } else if (id == R.id.tvShare) {
            new ShareDialog(this, new ShareDialog.ShareOnClickListener() {
                @Override
                public void wechatShare(int shareTo) {
                    // Passes the SERVER_URL constant and the live name to ShareUtils, with the
                    // last two arguments null.
                    ShareUtils.wechatShare(shareTo, StreamingByCameraActivity.this, OkhttpUtils.SERVER_URL, sLiveName, null, null);
                }
            }).builder().show();
        } else if (id == R.id.tvClose) {
            // Closing stops the stream, leaves the room and posts a refresh event so list
            // subscribers reload before the activity finishes; the manager itself is released
            // later in onDestroy.
            streamingManager.stopStreaming();
            RongUtils.quitChatRoom(roomId);
            EventBus.getDefault().post(new Object(), "SUBSCRIBERCONFIG_FRESHEN_LIST");
            finish();
        }
    }

    /**
     * 获取本场直播的商品(1)或优惠券(2)
     */
    private void getLiveList(String method, int requestCode) {
        // Builds {"data":{"uLiveId":...},"method":...} from the saved uLiveId, the shape postAsync
        // sends to /api; if building it throws, no request is sent and nothing is shown.
        try {
            JSONObject data = new JSONObject();
            data.put("uLiveId", SharedUtils.getStringSharedPreferences(this, "uLiveId"));
            JSONObject json = new JSONObject();
            json.put("data", data);
            json.put("method", method);
            okhttpUtils.postAsync(json.toString(), requestCode);
        } catch (Exception e) {
        }
    }

    @Override
    public void success(int requestCode, String result) {
        // A reply whose success flag is false shows its message; otherwise the data array is
        // converted and shown in the dialog matching the request code. A reply that fails to parse
        // throws here and is dropped without any message.
        try {
            JSONObject json = new JSONObject(result);
            if (!json.getBoolean("success")) {
                ToastUtil.showShortToast(this, json.getString("message"));
            } else if (requestCode == 1) {
                new GoodsDialog(this, toModels(json.getJSONArray("data"), GoodModel.class)).builder().show();
            } else if (requestCode == 2) {
                new CouponDialog(this, toModels(json.getJSONArray("data"), CouponModel.class)).builder().show();
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void error(int requestCode, String error) {
        // Connection failures and HTTP errors both arrive as ready-made text from OkhttpUtils.
        ToastUtil.showShortToast(this, error);
    }

    /**
     * JSON数组按公有字段名转成model
     */
    private static <T> List<T> toModels(JSONArray array, Class<T> type) throws Exception {
        // Each array element becomes a new instance made through the no-argument constructor, and
        // each public field is filled from the key of the same name. String fields use getString,
        // so a number 5 becomes "5"; other fields take the raw JSON value, which must already
        // match the field type or set throws. Keys without a field are ignored and fields without
        // a key keep their defaults.
        List<T> models = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject json = array.getJSONObject(i);
            T model = type.newInstance();
            for (Field field : type.getFields()) {
                if (json.has(field.getName())) {
                    field.set(model, field.getType() == String.class ? json.getString(field.getName()) : json.get(field.getName()));
                }
            }
            models.add(model);
        }
        return models;
    }
}
