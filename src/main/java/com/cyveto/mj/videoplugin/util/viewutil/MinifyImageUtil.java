/*
 * Produces a small preview of the enter_bg drawable through one lazily created shared instance.
 * The image is decoded subsampled to limit memory, then scaled to a fixed 108 by 192 size.
 */
package com.cyveto.mj.videoplugin.util.viewutil;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.cyveto.mj.videoplugin.R;

import java.io.IOException;
import java.io.InputStream;

public class MinifyImageUtil {

    private static MinifyImageUtil instance = null;

    public static MinifyImageUtil getInstance() {
        if(instance==null){
            instance=new MinifyImageUtil();
        }
        return instance;
    }

    private MinifyImageUtil(){}
    /**
     * 图片按比例大小压缩方法
     *
     * @param context
     * @return
     */
    public Bitmap zoomBitmap(Context context) {
        InputStream in = context.getResources().openRawResource(R.drawable.enter_bg);
        // Uses ImageOption, so the decode is subsampled rather than full size.
        Bitmap bitmap = BitmapFactory.decodeStream(in, null, ImageOption());
        try {
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Forces exactly 108 by 192 pixels with filtering, whatever size the decode gave, so a
        // source not in 9:16 proportion is stretched.
        return Bitmap.createScaledBitmap(bitmap,108,192, true);
    }

    public BitmapFactory.Options ImageOption() {
        BitmapFactory.Options option = new BitmapFactory.Options();
        option.inJustDecodeBounds = false;
        option.inSampleSize = 10;   // 缩小采样，避免OOM
        return option;
    }

}
