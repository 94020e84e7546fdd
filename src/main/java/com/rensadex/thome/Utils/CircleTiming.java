/*
 * Draws a countdown ring: a red arc that sweeps clockwise from twelve o'clock, with a white
 * seconds label at the centre. A Timer ticks every 100 ms on its own thread. Each tick adds 12 to
 * jiaodu, takes one from time every tenth tick, and reports both values to the SetCircleTiming
 * listener. onLayout derives the ring square and the paints from the view size, and onDraw reads
 * the shared counters.
 */
package com.rensadex.thome.Utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.rensadex.thome.SetCircleTiming;

import java.util.Timer;
import java.util.TimerTask;

public class CircleTiming extends View {
    Paint pPaint;
    Paint mPaint;
    Paint lPaint;
    float x;
    float y;
    /**
     * Written on the timer thread and read by onDraw on the UI thread, hence volatile.
     */
    volatile int jiaodu = 0;
    volatile int time = 3;
    SetCircleTiming setCircleTiming;

    public CircleTiming(Context context) {
        super(context);
        timerTask = new TimerTask() {
            @Override
            public void run() {
                if (setCircleTiming != null) {
                    jiaodu += 12;
                    // 120 / 12 = 10 ticks of 100 ms, so time drops once a second: 2 at 120
                    // degrees, 1 at 240, 0 at 360. Nothing in this class stops the timer, so both
                    // values keep moving past those points.
                    if (jiaodu % 120 == 0) {
                        time -= 1;
                    }
                    // Listener calls run on the Timer thread, not the UI thread.
                    setCircleTiming.getCircleTiming(time);
                    setCircleTiming.getCirclejiaodu(jiaodu);
                }

            }
        };
        // timer is a field initializer, so it already exists here, and the first tick fires at
        // once.
        timer.schedule(timerTask, 0, 100);
    }

    public CircleTiming(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Unlike the single-argument constructor, the countdown advances even before a listener is set
        timerTask = new TimerTask() {
            @Override
            public void run() {
                jiaodu += 12;
                if (jiaodu % 120 == 0) {
                    time -= 1;
                }
                if (setCircleTiming != null) {
                    setCircleTiming.getCircleTiming(time);
                    setCircleTiming.getCirclejiaodu(jiaodu);
                }
            }
        };
        timer.schedule(timerTask, 0, 100);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        pPaint = new Paint();
        pPaint.setColor(Color.RED);
        pPaint.setStrokeWidth(5);
        pPaint.setStyle(Paint.Style.STROKE);
        mPaint = new Paint();
        mPaint.setColor(Color.GREEN);
        // Centres a square of side height/2. For 400 x 200, x = (400 - 100) / 2 = 150 and y = 50,
        // so the oval spans (150, 50) to (250, 150).
        x = (getWidth() - getHeight() / 2) / 2;
        y = getHeight() / 4;

        lPaint = new Paint();
        lPaint.setColor(Color.WHITE);
        lPaint.setTextSize(x / 2);
        lPaint.setTextAlign(Paint.Align.CENTER);


    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        RectF oval = new RectF(x, y, getWidth() - x, getHeight() - y);

        Rect targetRect = new Rect(getWidth() / 2, getHeight() / 2, getWidth() / 2, getHeight() / 2);
        Paint.FontMetricsInt fontMetrics = lPaint.getFontMetricsInt();
        // Centres the text on the midpoint. With top = bottom = 100, fontMetrics.top = -60 and
        // bottom = 16, baseline = (200 + 60 - 16) / 2 = 122.
        int baseline = (targetRect.bottom + targetRect.top - fontMetrics.bottom - fontMetrics.top) / 2;

        // -90 degrees is twelve o'clock, and jiaodu is the clockwise sweep.
        canvas.drawArc(oval, -90, jiaodu, false, pPaint);
        canvas.drawRect(targetRect, mPaint);

        canvas.drawText(time + " S", targetRect.centerX(), baseline, lPaint);
    }

    public Timer timer = new Timer();
    public TimerTask timerTask;

    public void getSetCircleTiming(SetCircleTiming setCircleTiming) {
        this.setCircleTiming = setCircleTiming;

    }
}
