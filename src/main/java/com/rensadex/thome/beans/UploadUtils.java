/*
 * Writes a bitmap as a PNG file into the given directory, creating the directory when it is
 * absent. Returns the file's absolute path, or null when writing fails.
 */
package com.rensadex.thome.beans;

import android.graphics.Bitmap;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 头像文件: 保存到 dirPath/name.png
 */
public class UploadUtils {

    public static String savePhoto(Bitmap bmp, String dirPath, String name) {
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // An existing file with the same name is overwritten, since FileOutputStream truncates it.
        File file = new File(dir, name + ".png");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // PNG is lossless, so the quality value 100 has no effect on the output.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.flush();
            Log.i("UploadUtils", "savePhoto: " + file.getAbsolutePath());
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Closing in finally runs on both the success path and the failure path.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
