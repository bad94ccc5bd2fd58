/*
 * Main screen: loads HOME_URL into the inherited WebView and answers page requests that arrive as
 * EventBus events with SUBSCRIBERCONFIG_* tags, replying by running page functions through
 * javascript: URLs. At start it requests storage, camera, audio and location permissions and asks
 * the server for the latest version, offering an update when the installed one is lower. Image
 * upload is a chain: an upload event opens the picker, onActivityResult keeps the picked list, and
 * each server success drops the head and uploads the next cropped file, joining returned paths in
 * strImg until the list empties and getImageURL receives them. QR scans and push intents also feed
 * the page.
 */
package com.ixsario.kanghubao.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import com.ixsario.kanghubao.R;
import com.ixsario.kanghubao.command.MyApplication;
import com.ixsario.kanghubao.http.OkhttpUtils;
import com.ixsario.kanghubao.map.BaiDuLocation;
import com.ixsario.kanghubao.utils.AppUtils;
import com.ixsario.kanghubao.utils.StringUtils;
import com.ixsario.kanghubao.utils.ToastUtil;
import com.ixsario.kanghubao.utils.Utils;
import com.ixsario.kanghubao.weigth.AlertDialog;
import com.ixsario.kanghubao.weigth.GlideEngine;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.ToastUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class HomeActy extends BaseActivity implements OkhttpUtils.OkHttpListener {

    /**
     * Compared with PictureConfig.CHOOSE_REQUEST in the same onActivityResult, so the two codes
     * must differ.
     */
    private static final int REQUEST_SCAN = 0x0000;

    /**
     * Value from the upload request, handed back unchanged as getImageURL's second argument.
     */
    private int type;
    private int count;

    /**
     * Comma-joined server paths of the current batch; cleared at each upload request.
     */
    private String strImg;

    /**
     * Picked images still to upload; element 0 is the one in flight.
     */
    private List<LocalMedia> selectList = new ArrayList<>();

    /**
     * Created at most once, on the first grant that includes fine location.
     */
    private BaiDuLocation baiDuLocation;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //注册
        EventBus.getDefault().register(this);

        // myWebView is set during super.onCreate, so loading must come after it.
        myWebView.loadUrl(HOME_URL);

        getPermissions();

        // Must exist before getAppVersion and any upload; this activity receives both replies
        // through success and error.
        okhttpUtils = new OkhttpUtils(this, this);
        getAppVersion();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            //推送通知携带的附加数据
            String cmdMessage = intent.getStringExtra("cn.jpush.android.NOTIFIACATION_ACTION_EXTRA");
            // A missing extra, bad JSON or an absent url key throws and is ignored, leaving the
            // current page as it is.
            JSONObject jsonObject = new JSONObject(cmdMessage);
            if (!StringUtils.isEmpty(jsonObject.getString("url"))) {
                myWebView.loadUrl(jsonObject.getString("url"));
            }
        } catch (Exception ex) {

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    private void getPermissions() {
        // Requests all six at once; the callbacks run again on each later request, such as the one
        // from uploadImg.
        XXPermissions.with(this)
                .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .permission(Manifest.permission.READ_EXTERNAL_STORAGE)
                .permission(Manifest.permission.CAMERA)
                .permission(Manifest.permission.RECORD_AUDIO)
                .permission(Manifest.permission.ACCESS_COARSE_LOCATION)
                .permission(Manifest.permission.ACCESS_FINE_LOCATION)
                .request(new OnPermission() {
                    @Override
                    public void hasPermission(List<String> granted, boolean isAll) {
                        //有定位权限后定位一次
                        if (baiDuLocation == null && granted.contains(Manifest.permission.ACCESS_FINE_LOCATION)) {
                            // hasPermission may report a partial grant, so only fine location is
                            // checked before location starts.
                            baiDuLocation = new BaiDuLocation(HomeActy.this);
                            baiDuLocation.startLocation();
                        }
                    }

                    @Override
                    public void noPermission(List<String> denied, boolean quick) {
                        // A denial that is not permanent is ignored without a message.
                        if (quick) {
                            ToastUtil.showLongToast(MyApplication.applicationContext, "被永久拒绝授权，请手动授予权限");
                            //如果是被永久拒绝就跳转到应用权限系统设置页面
                            XXPermissions.startPermissionActivity(MyApplication.applicationContext);
                        }
                    }
                });
    }

    @Subscriber(tag = "SUBSCRIBERCONFIG_SCANQRCODE")
    public void scanQRCode(Object event) {
        // The scanned text returns to onActivityResult under REQUEST_SCAN.
        startActivityForResult(new Intent(HomeActy.this, CaptureActivity.class), REQUEST_SCAN);
    }

    /**
     * app可以通过该Tag来接收该事件
     *
     * @param user
     */
    @Subscriber(tag = "SUBSCRIBERCONFIG_WX_LOGIN_USERENTITY")
    void bindWx(String user) {
        try {
            // quote makes a double-quoted, escaped JS literal; % then becomes %25 because
            // javascript: URLs are percent-decoded before they run. Example: a%b becomes "a%25b"
            // in the URL and reaches loginCallback as "a%b". Errors are ignored.
            myWebView.loadUrl("javascript:loginCallback(0," + JSONObject.quote(user).replace("%", "%25") + ")");
        } catch (Exception ex) {

        }
    }

    @Subscriber(tag = "SUBSCRIBERCONFIG_UPLOAD_IMG")
    public void uploadImg(String strJson) {
        // Needs integer keys type and count; a missing key or bad JSON throws before the picker
        // opens, dropping the request. Permissions are re-requested, but the picker does not wait
        // for the answer.
        try {
            // Cleared so paths from an earlier batch are not joined into this one.
            strImg = "";
            getPermissions();
            JSONObject obj = new JSONObject(strJson);
            type = obj.getInt("type");
            count = obj.getInt("count");
            openPicture(count);
        } catch (Exception ex) {

        }
    }

    @Subscriber(tag = "SUBSCRIBERCONFIG_FRESHEN_LIST")
    public void freshenList(Object user) {
        myWebView.loadUrl("javascript:freshenList()");
    }

    @Subscriber(tag = "SUBSCRIBERCONFIG_GET_VERSIONNAME")
    public void getVersion(Object user) {
        // The version is inserted unquoted, so the page receives a number.
        myWebView.loadUrl("javascript:getVersion(" + AppUtils.getVersion(this) + ")");
    }

    @Subscriber(tag = "SUBSCRIBERCONFIG_PORTRAIT")
    public void portrait(Object user) {
        // Only an explicit landscape request switches to portrait; any other value, including
        // unspecified, switches to landscape. getScrren receives 0 for portrait and 1 for
        // landscape.
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            myWebView.loadUrl("javascript:getScrren(0)");
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            myWebView.loadUrl("javascript:getScrren(1)");
        }
    }

    /**
     * 获取状态栏高度
     *
     * @param user
     */
    @Subscriber(tag = "SUBSCRIBERCONFIG_GETNAVHIGHT")
    public void getNavHight(Object user) {
        // Always reports 0 to the page.
        myWebView.loadUrl("javascript:setStatusBarH(0)");
    }

    @Subscriber(tag = "SUBSCRIBERCONFIG_PHONE_UNIQUE")
    public void getPhoneUnique(Object user) {
        myWebView.loadUrl("javascript:getPhoneUnique('" + AppUtils.getUniquePseudoID() + "')");
    }

    /**
     * 打开图库选择
     *
     * @param count
     */
    private void openPicture(int count) {
        // Up to count images are picked; the result comes back to onActivityResult with
        // PictureConfig.CHOOSE_REQUEST.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .loadImageEngine(GlideEngine.createGlideEngine())
                .theme(R.style.picture_default_style)
                .maxSelectNum(count) //最大图片选择数量 int
                .hideBottomControls(true) //是否显示uCrop工具栏，默认不显示
                .enableCrop(true)
                .freeStyleCropEnabled(true) //裁剪框是否可拖拽
                .withAspectRatio(0, 0) //裁剪比例 如16:9 3:2 3:4 1:1 可自定义
                .showCropFrame(true) //是否显示裁剪矩形边框 圆形裁剪时建议设为false
                .showCropGrid(true) //是否显示裁剪矩形网格 圆形裁剪时建议设为false
                .scaleEnabled(true) //裁剪是否可放大缩小图片
                .isDragFrame(true)
                .isCamera(true) //是否显示拍照按钮
                .minimumCompressSize(100)//b图片大于100kb才压缩 int
                .forResult(PictureConfig.CHOOSE_REQUEST);//结果回调 int
    }

    /**
     * 加载图片
     *
     * @param strPath
     */
    private void loadImg(String strPath) {
        try {
            // The reply comes back to success or error with type 0, which continue or end the
            // chain.
            showLoading();
            okhttpUtils.uploadImage(strPath, 0);
        } catch (Exception ex) {
        }
    }

    /**
     * 获取版本号
     */
    private void getAppVersion() {
        try {
            // Sends {"data":{"iType":2,"iPortType":2},"method":"GetAppVersion"}; the reply arrives
            // in success with type 1.
            JSONObject jsonObject = new JSONObject();
            JSONObject obj = new JSONObject();
            obj.put("iType", 2);
            obj.put("iPortType", 2);
            jsonObject.put("data", obj);
            jsonObject.put("method", "GetAppVersion");
            okhttpUtils.postAsync(jsonObject.toString(), 1);
        } catch (Exception ex) {
        }
    }


    @Override
    public void success(int type, String result) {
        // Type 0 is an image upload reply, type 1 the version check. The dialog is dismissed
        // first; any parse or key error is swallowed.
        try {
            dismissLoading();
            JSONObject object = new JSONObject(result);
            if (type == 0) {
                if (object.getString("state").equals("SUCCESS")) {
                    // Example: uploads returning a.jpg then b.jpg leave strImg as "a.jpg,b.jpg".
                    strImg = StringUtils.isEmpty(strImg) ? object.getString("filePath") : strImg + "," + object.getString("filePath");
                    // Drops the finished head, then uploads the next or, with none left, passes
                    // all paths and the field this.type (the parameter type shadows it) to
                    // getImageURL. Three picks mean three uploads and one getImageURL call.
                    if (selectList != null && selectList.size() > 0)
                        selectList.remove(0);
                    if (selectList != null && selectList.size() > 0)
                        loadImg(selectList.get(0).getCutPath());
                    else {
                        String url = "javascript:getImageURL('" + strImg + "'," + this.type + ")";
                        myWebView.loadUrl(url);
                    }
                } else {
                    // A failed state stops the chain: remaining picks are not uploaded and
                    // getImageURL is not called.
                    ToastUtils.s(this, "图片上传失败了");
                }
            } else if (type == 1) {
                // Needs success, then data.Version, data.Compel and data.Url; a missing key throws
                // and no dialog appears.
                boolean success = object.getBoolean("success");
                if (success) {
                    int iVersion = object.getJSONObject("data").getInt("Version");
                    boolean compel = object.getJSONObject("data").getBoolean("Compel");
                    String strUrl = object.getJSONObject("data").getString("Url");
                    // Example: installed 3, server 5, Compel true gives a non-cancelable dialog
                    // whose single button opens Url and exits; Compel false gives a cancelable one
                    // with a do-nothing dismiss button.
                    if (AppUtils.getVersion(this) < iVersion) {
                        if (compel) {
                            new AlertDialog(this).builder().setMsg("\n发现新版本，请立即更新！\n")
                                    .setCancelable(false)
                                    .setPositiveButton("立即更新", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            Utils.openLiuLanQi(HomeActy.this, strUrl);
                                            MyApplication.AppExit();
                                            HomeActy.this.finish();
                                        }
                                    }).show();
                        } else {
                            new AlertDialog(this).builder().setMsg("\n发现新版本，请立即更新！\n")
                                    .setCancelable(true)
                                    .setNegativeButton("暂不更新", new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {

                                        }
                                    }).setPositiveButton("立即更新", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Utils.openLiuLanQi(HomeActy.this, strUrl);
                                }
                            }).show();
                        }
                    }
                }
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public void error(int type, String error) {
        // Image errors show a fixed message and others the error text; the upload chain stops with
        // selectList left as it was.
        dismissLoading();
        if (type == 0) {
            ToastUtil.showShortToast(this, "图片上传失败");
        } else {
            ToastUtil.showShortToast(this, error);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored for both requests. A new pick replaces
        // selectList whole, dropping any leftovers, and uploading starts from the first cropped
        // path.
        if (resultCode == RESULT_OK && requestCode == REQUEST_SCAN) {
            String codeValue = data.getStringExtra("barCode");
            //扫码内容转成JS字符串，%也转义，因为javascript:链接会先被URL解码
            myWebView.loadUrl("javascript:setQrCode(" + JSONObject.quote(codeValue).replace("%", "%25") + ")");
        } else if (resultCode == RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) {
            // 图片、视频、音频选择结果回调
            selectList = PictureSelector.obtainMultipleResult(data);
            // 例如 LocalMedia 里面返回三种path
            // 1.media.getPath(); 为原图path
            // 2.media.getCutPath();为裁剪后path，需判断media.isCut();是否为true
            // 3.media.getCompressPath();为压缩后path，需判断media.isCompressed();是否为true
            // 如果裁剪并压缩了，以取压缩路径为准，因为是先裁剪后压缩的
            if (selectList != null && selectList.size() > 0)
                loadImg(selectList.get(0).getCutPath());
        }

    }
}
