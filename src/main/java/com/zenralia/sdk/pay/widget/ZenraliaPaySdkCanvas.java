/*
 * Each drawValidation call renders into a new ARGB bitmap and, as a side effect, overwrites the
 * shared button bounds, so hit tests match the most recent drawing. Pointer position and gaze
 * progress are read from the static trackerXY and sweepAngle, which other code sets. The layout is
 * proportional: the panel, text, buttons and pointer all scale from the bitmap size.
 */
package com.zenralia.sdk.pay.widget;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.zenralia.sdk.pay.i18n.MjI18N;

/**
 * Draws the payment confirmation dialog: the message, a cancel button (left) and a confirm button
 * (right), the selected one highlighted, and in VR the gaze pointer with its progress arc. The
 * button bounds of the last drawing are kept in view pixels for hit tests.
 */
public class ZenraliaPaySdkCanvas {

    /**
     * Bounds are in pixels of the last bitmap drawn; they are static and shared by every caller.
     */
    public static float btnCancelLeft;
    public static float btnCancelTop;
    public static float btnCancelRight;
    public static float btnCancelBottom;
    public static float btnConfirmLeft;
    public static float btnConfirmTop;
    public static float btnConfirmRight;
    public static float btnConfirmBottom;

    /**
     * Gaze progress on a button, 0..360.
     */
    public static float sweepAngle = 0f;
    /**
     * Normalized pointer position (0..1, 0..1), or null when there is no pointer.
     */
    public static float[] trackerXY = null;

    private static final int COLOR_PANEL = 0xF0303640;
    private static final int COLOR_BUTTON = 0xFF55606E;
    private static final int COLOR_CANCEL_SELECTED = 0xFFD9534F;
    private static final int COLOR_CONFIRM_SELECTED = 0xFF2E9E5B;
    private static final int COLOR_POINTER = 0xFFFFC107;

    /**
     * selection: 0 none, 1 cancel, 2 confirm.
     */
    public static Bitmap drawValidation(int width, int height, String msg, int selection, boolean landscape) {
        // createBitmap rejects zero or negative sizes, so both sides are clamped to at least 1.
        int w = Math.max(1, width);
        int h = Math.max(1, height);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.TRANSPARENT);

        // Example: landscape 1920×1080 gives a 960×486 panel at (480, 297); portrait uses 80% of
        // the width and 30% of the height instead.
        float panelW = w * (landscape ? 0.5f : 0.8f);
        float panelH = h * (landscape ? 0.45f : 0.3f);
        float panelLeft = (w - panelW) / 2;
        float panelTop = (h - panelH) / 2;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(COLOR_PANEL);
        float radius = panelH * 0.06f;
        canvas.drawRoundRect(new RectF(panelLeft, panelTop, panelLeft + panelW, panelTop + panelH), radius, radius, paint);

        float pad = panelW * 0.06f;
        TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.WHITE);
        // In the example the text size is 53.46, with 8 as the floor for tiny panels; a null
        // message is drawn as empty text.
        textPaint.setTextSize(Math.max(8f, panelH * 0.11f));
        StaticLayout layout = new StaticLayout(msg == null ? "" : msg, textPaint, (int) Math.max(1, panelW - 2 * pad),
                Layout.Alignment.ALIGN_CENTER, 1.0f, 0f, false);
        canvas.save();
        // The layout draws from its own origin, so the canvas is moved to the padded panel corner
        // first.
        canvas.translate(panelLeft + pad, panelTop + pad);
        layout.draw(canvas);
        canvas.restore();

        // Continuing the example: pad is 57.6, button height 121.5 and button width 393.6. Cancel
        // spans x 537.6–931.2 and confirm spans 988.8–1382.4, both at y 603.9–725.4, so confirm
        // ends one pad inside the panel's right edge at 1440.
        float btnH = panelH * 0.25f;
        float btnW = (panelW - 3 * pad) / 2;
        btnCancelLeft = panelLeft + pad;
        btnCancelRight = btnCancelLeft + btnW;
        btnCancelBottom = panelTop + panelH - pad;
        btnCancelTop = btnCancelBottom - btnH;
        btnConfirmLeft = btnCancelRight + pad;
        btnConfirmRight = btnConfirmLeft + btnW;
        btnConfirmTop = btnCancelTop;
        btnConfirmBottom = btnCancelBottom;

        MjI18N i18n = MjI18N.getInstance();
        drawButton(canvas, btnCancelLeft, btnCancelTop, btnCancelRight, btnCancelBottom, i18n.getI18NString("btn_cancel"),
                selection == 1 ? COLOR_CANCEL_SELECTED : COLOR_BUTTON, textPaint);
        drawButton(canvas, btnConfirmLeft, btnConfirmTop, btnConfirmRight, btnConfirmBottom, i18n.getI18NString("btn_confirm"),
                selection == 2 ? COLOR_CONFIRM_SELECTED : COLOR_BUTTON, textPaint);

        // Copied to a local so the null check and both reads see the same array, even if the field
        // is reset meanwhile.
        float[] tracker = trackerXY;
        if (tracker != null) {
            float x = tracker[0] * w;
            float y = tracker[1] * h;
            paint.setColor(COLOR_POINTER);
            paint.setStyle(Paint.Style.FILL);
            // With pointer (0.5, 0.5) in the example, the dot sits at (960, 540) with radius
            // 14.58.
            canvas.drawCircle(x, y, btnH * 0.12f, paint);
            if (sweepAngle > 0) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(btnH * 0.08f);
                float r = btnH * 0.3f;
                // The arc starts at the top (-90°) and runs clockwise by sweepAngle, so 180 draws
                // the right half of a ring of radius 36.45 in the example.
                canvas.drawArc(new RectF(x - r, y - r, x + r, y + r), -90f, sweepAngle, false, paint);
            }
        }
        return bitmap;
    }

    private static void drawButton(Canvas canvas, float left, float top, float right, float bottom, String text, int color, TextPaint textPaint) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(color);
        float r = (bottom - top) * 0.2f;
        canvas.drawRoundRect(new RectF(left, top, right, bottom), r, r, paint);
        // The shared text paint is switched to centered for the label, then set back to left
        // afterwards, the alignment the message layout was built with.
        textPaint.setTextAlign(Paint.Align.CENTER);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // ascent is negative, so subtracting half of ascent plus descent lowers the baseline to
        // center the glyphs. With ascent -50 and descent 14, the baseline sits 18 below the
        // middle.
        canvas.drawText(text, (left + right) / 2, (top + bottom) / 2 - (fm.ascent + fm.descent) / 2, textPaint);
        textPaint.setTextAlign(Paint.Align.LEFT);
    }
}
