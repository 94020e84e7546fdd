/*
 * Clips the image to a circle centered in the view, with the shorter side as its diameter. For
 * example, a 200×100 view draws inside radius 50 around (100, 50).
 */
package com.rensadex.thome.Utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形头像: 把图片裁成以控件中心为圆心、短边为直径的圆
 */
public class RoundImagView extends ImageView {
    private Path path = new Path();

    public RoundImagView(Context context) {
        super(context);
    }

    public RoundImagView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoundImagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        // The path is reused across frames, so it is reset before the new circle is added.
        path.reset();
        path.addCircle(getWidth() / 2f, getHeight() / 2f, radius, Path.Direction.CW);
        // save and restore keep the clip from reaching anything drawn on this canvas after the
        // image.
        canvas.save();
        canvas.clipPath(path);
        super.onDraw(canvas);
        canvas.restore();
    }
}
