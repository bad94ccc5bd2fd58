/*
 * Writes a bitmap as a full-quality JPEG named name plus .jpg into the app's external pictures
 * directory and reports success as a boolean.
 */
package com.ixsario.kanghubao.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class FileUtils {

    /**
     * 保存图片到手机的图片目录，成功返回true
     */
    public static boolean saveBitmap(Context context, Bitmap bitmap, String name) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // A null bitmap, no external storage directory, or a directory that cannot be created
        // returns false before any file is opened.
        if (bitmap == null || dir == null || (!dir.exists() && !dir.mkdirs())) {
            return false;
        }
        try (OutputStream out = new FileOutputStream(new File(dir, name + ".jpg"))) {
            // The result is compress's own answer, and try-with-resources closes the stream
            // whether it succeeds or throws.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (Exception e) {
            return false;
        }
    }
}
