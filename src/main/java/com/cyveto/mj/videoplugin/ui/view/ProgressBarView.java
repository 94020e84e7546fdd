/*
 * TextView that draws a grey rounded track behind its text and, over it, the same rounded bar
 * clipped to the progress fraction, blue while running and green at 100.
 */
package com.cyveto.mj.videoplugin.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Download button of the video list header: a rounded bar filled to the download progress, with
 * the state text on top (DownloadUtil sets both).
 */
public class ProgressBarView extends TextView {

    private static final int COLOR_TRACK = Color.parseColor("#DDDDDD");
    private static final int COLOR_PROGRESS = Color.parseColor("#8CCBF5");
    private static final int COLOR_DONE = Color.parseColor("#94D89A");

    private int progress;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF rect = new RectF();

    public ProgressBarView(Context context) {
        this(context, null);
    }

    public ProgressBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        setTextColor(Color.parseColor("#333333"));
    }

    /**
     * @param progress 0-100; 100 shows the bar as done
     */
    public void setProgress(int progress) {
        // Out-of-range values are clamped, so 130 becomes 100 and -5 becomes 0; invalidate redraws
        // the bar.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // A radius of half the height gives both ends a full semicircle.
        float radius = getHeight() / 2f;
        rect.set(0, 0, getWidth(), getHeight());
        paint.setColor(COLOR_TRACK);
        canvas.drawRoundRect(rect, radius, radius, paint);
        if (progress > 0) {
            canvas.save();
            // The fill is clipped rather than drawn narrower, so it keeps the track's rounded left
            // end; with a width of 300 and a progress of 40, the clip ends at x 120.
            canvas.clipRect(0, 0, getWidth() * progress / 100f, getHeight());
            paint.setColor(progress >= 100 ? COLOR_DONE : COLOR_PROGRESS);
            canvas.drawRoundRect(rect, radius, radius, paint);
            canvas.restore();
        }
        // The text is drawn last, so it stays on top of both bars.
        super.onDraw(canvas);
    }
}
