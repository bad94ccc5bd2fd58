/*
 * Covers jobs the home screen runs against the test server: the version check on launch with
 * forced and optional update dialogs, picking images and uploading them, and the loading dialog's
 * counted show and dismiss. updateDialog() and pickImages() set the server or picker state before
 * or right after launch() so the job under test runs against it. Dialogs and uploads are awaited
 * with waitNetwork() or idle() before each assertion.
 */
package com.ixsario.kanghubao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.ixsario.kanghubao.ui.HomeActy;
import com.ixsario.kanghubao.weigth.LoadingDialog;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.PictureSelectorActivity;
import com.luck.picture.lib.entity.LocalMedia;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ServerJobsTest extends AppTest {
    /**
     * The download URL a forced update must open in the browser.
     */
    private static final String APK = "http://staff.portal.example/kanghubao.apk";

    private HomeActy home;

    private Dialog updateDialog(boolean compel) throws Exception {
        // The server is set to report a newer version with this APK before launch(), so the
        // version check on start shows the update dialog.
        server.putVersion(2, 2, 2, compel, APK);
        home = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("发现新版本，请立即更新！", ((android.widget.TextView) dialog.findViewById(R.id.txt_msg)).getText().toString().trim());
        return dialog;
    }

    @Test
    public void forcedUpdateOpensTheDownloadAndExits() throws Exception {
        Dialog dialog = updateDialog(true);
        // A forced update hides the put-off button and cannot be cancelled, so the only way out is
        // the download, which opens the APK URL and finishes the home screen.
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_neg).getVisibility());
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.findViewById(R.id.btn_pos).performClick();
        Intent browser = shadowOf(home).getNextStartedActivity();
        assertEquals(APK, browser.getDataString());
        assertTrue(home.isFinishing());
    }

    @Test
    public void optionalUpdateCanBePutOff() throws Exception {
        Dialog dialog = updateDialog(false);
        assertTrue(shadowOf(dialog).isCancelable());
        dialog.findViewById(R.id.btn_neg).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void sameVersionShowsNothingAndUnreachableServerToasts() {
        // With no putVersion the server reports the same version and no dialog appears; after
        // stop() the second launch's version check fails and toasts the connection error.
        launch();
        assertNull(ShadowDialog.getLatestDialog());
        server.stop();
        launch();
        assertEquals("网络连接失败，请稍后再试", ShadowToast.getTextOfLatestToast());
    }

    private HomeActy pickImages(File... files) throws Exception {
        // the picker ignores an open within 0.8 s of the last, and Robolectric's clock restarts each test
        java.lang.reflect.Field lastOpen = com.luck.picture.lib.tools.DoubleUtils.class.getDeclaredField("lastClickTime");
        lastOpen.setAccessible(true);
        lastOpen.setLong(null, -10000);
        HomeActy home = launch();
        // The type and count are passed back to the page: the upload callback in
        // pickedImagesAreUploadedInTurn ends with ",3".
        page(home).uploadImage("{\"type\":3,\"count\":" + files.length + "}");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult picker;
        // Other activities may be started for a result first, so intents are skipped until request
        // code 188 appears; if none has it, the null result fails the test with a
        // NullPointerException.
        do {
            picker = shadowOf(home).getNextStartedActivityForResult();
        } while (picker.requestCode != 188);
        assertEquals(PictureSelectorActivity.class.getName(), picker.intent.getComponent().getClassName());
        List<LocalMedia> picked = new ArrayList<>();
        // Each file is reported as a cropped image whose crop path is that file, so the upload
        // reads it from there.
        for (File file : files) {
            LocalMedia media = new LocalMedia();
            media.setCut(true);
            media.setCutPath(file.getPath());
            picked.add(media);
        }
        shadowOf(home).receiveResult(picker.intent, Activity.RESULT_OK, PictureSelector.putIntentResult(picked));
        // The loading dialog must be up right after the result and down once every upload has
        // answered.
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoadingDialog && ShadowDialog.getLatestDialog().isShowing());
        waitNetwork();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        return home;
    }

    private File image(String name, String content) throws Exception {
        File file = new File(app.getCacheDir(), name);
        Files.write(file.toPath(), content.getBytes("UTF-8"));
        return file;
    }

    @Test
    public void pickedImagesAreUploadedInTurn() throws Exception {
        HomeActy home = pickImages(image("a.jpg", "first"), image("b.jpg", "second"));
        String url = lastUrl(home);
        // Both URLs come back comma-joined in pick order, each under the server's files path with
        // a numeric prefix, and the server holds exactly two files.
        assertTrue(url, url.matches("javascript:getImageURL\\('http://127\\.0\\.0\\.1:\\d+/files/\\d+_a\\.jpg,http://127\\.0\\.0\\.1:\\d+/files/\\d+_b\\.jpg',3\\)"));
        assertEquals(2, server.uploadDir().list().length);
    }

    @Test
    public void rejectedOrFailedUploadToasts() throws Exception {
        // An empty file and a missing one are failed at different points and toast different
        // texts, which the two asserts tell apart.
        pickImages(image("empty.jpg", ""));
        assertEquals("图片上传失败了", ShadowToast.getTextOfLatestToast());
        pickImages(new File(app.getCacheDir(), "missing.jpg"));
        assertEquals("图片上传失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loadingDialogClosesAfterTheLastDismiss() {
        // show() and dismiss() are counted: after two shows the first dismiss leaves it showing
        // and the second hides it, while allDismiss() hides it at once whatever the count.
        LoadingDialog dialog = LoadingDialog.createDialog(launch());
        dialog.show();
        dialog.show();
        dialog.dismiss();
        assertTrue(dialog.isShowing());
        dialog.dismiss();
        assertFalse(dialog.isShowing());
        dialog.show();
        dialog.show();
        dialog.allDismiss();
        assertFalse(dialog.isShowing());
    }
}
