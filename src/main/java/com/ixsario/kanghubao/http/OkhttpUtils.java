/*
 * Sends HTTP requests on one shared OkHttpClient and hands each outcome to the OkHttpListener
 * given to the constructor, tagged with the caller's request code. postAsync and uploadImage build
 * their URL from server(), which prefers the SERVER_URL setting in shared preferences over the
 * built-in SERVER_URL constant, while getAsync uses its URL as given. All three go through
 * enqueue, whose callback runs on an OkHttp worker thread and passes the result to answer, which
 * posts it to the main looper so listeners can update views.
 */
package com.ixsario.kanghubao.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ixsario.kanghubao.utils.SharedUtils;
import com.ixsario.kanghubao.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 网络请求，结果按请求码在主线程回调给OkHttpListener
 */
public class OkhttpUtils {
    //服务器地址，设置项SERVER_URL可以改为其它地址
    public static final String SERVER_URL = "http://staff.portal.example";

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Static, so every instance shares its connections and dispatcher; the tests read this field
     * by reflection to wait until no call is running.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    private Context context;
    private OkHttpListener listener;
    /**
     * Bound to the main looper, so answer delivers on the UI thread whichever thread built this
     * object.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    public interface OkHttpListener {
        void success(int requestCode, String result);

        void error(int requestCode, String error);
    }

    public OkhttpUtils(Context context, OkHttpListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * An unset key reads as an empty string, which isEmpty treats like null, so without a saved
     * override requests go to the SERVER_URL constant.
     */
    private String server() {
        String url = SharedUtils.getStringSharedPreferences(context, "SERVER_URL");
        return StringUtils.isEmpty(url) ? SERVER_URL : url;
    }

    /**
     * 提交{"method":...,"data":...}到服务器接口
     */
    public void postAsync(String json, int requestCode) {
        enqueue(new Request.Builder().url(server() + "/api").post(RequestBody.create(JSON, json)).build(), requestCode);
    }

    public void getAsync(String url, int requestCode) {
        enqueue(new Request.Builder().url(url).build(), requestCode);
    }

    /**
     * 上传图片，返回{"state":"SUCCESS","filePath":...}
     */
    public void uploadImage(String path, int requestCode) {
        File file = new File(path);
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("image/*"), file))
                .build();
        enqueue(new Request.Builder().url(server() + "/upload").post(body).build(), requestCode);
    }

    private void enqueue(Request request, final int requestCode) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Connection failures and timeouts (15 s to connect, 30 s to read) end here, and
                // the listener gets a fixed message rather than the exception.
                answer(requestCode, false, "网络连接失败，请稍后再试");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read before the status check; on success the raw text goes to the
                // listener, on an HTTP error only the code does, so a 500 reply becomes
                // 服务器错误(500).
                String body = response.body().string();
                if (response.isSuccessful()) {
                    answer(requestCode, true, body);
                } else {
                    answer(requestCode, false, "服务器错误(" + response.code() + ")");
                }
            }
        });
    }

    /**
     * The parameters are final so the Runnable can capture them; the flag chooses between success
     * and error on the main thread.
     */
    private void answer(final int requestCode, final boolean success, final String result) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    listener.success(requestCode, result);
                } else {
                    listener.error(requestCode, result);
                }
            }
        });
    }
}
