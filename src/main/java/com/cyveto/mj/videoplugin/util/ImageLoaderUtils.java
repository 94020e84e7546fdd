/*
 * A lazily created singleton wraps the shared ImageLoader. The first getInstance call initialises
 * the loader with the default configuration unless it is already initialised. It also builds the
 * one DisplayImageOptions that callers pass with each display request.
 */
package com.cyveto.mj.videoplugin.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Holds the Universal Image Loader set up once for the plugin, and the display options of the
 * list pictures.
 */
public class ImageLoaderUtils {

    private static ImageLoaderUtils instance;
    private ImageLoader imageLoader;
    private DisplayImageOptions imageOptions;

    private ImageLoaderUtils(Context context) {
        imageLoader = ImageLoader.getInstance();
        if (!imageLoader.isInited()) {
            // Only the application context goes into the global configuration, so the context the
            // caller passed in is not handed to the loader.
            imageLoader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
        }
        // RGB_565 takes 2 bytes per pixel instead of 4 for ARGB_8888, which halves the memory of
        // each picture cached in memory.
        imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * Later calls ignore context and return the first instance.
     */
    public static ImageLoaderUtils getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoaderUtils(context);
        }
        return instance;
    }

    public ImageLoader getImageLoader() {
        return imageLoader;
    }

    public DisplayImageOptions getImageOptions() {
        return imageOptions;
    }
}
