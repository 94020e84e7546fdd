// Stand-in for Baidu Map SDK (not served): a text label drawn centred on its position over its background colour.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

public final class Text extends Overlay {
    private final String text;
    private final int fontSize;
    private final int bgColor;
    private final int fontColor;

    Text(TextOptions options) {
        super(options.position);
        text = options.text;
        fontSize = options.fontSize;
        bgColor = options.bgColor;
        fontColor = options.fontColor;
    }

    @Override
    void draw(Context context, Canvas canvas, float x, float y) {
        if (text == null) {
            return;
        }
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(fontSize);
        float w = paint.measureText(text);
        paint.setColor(bgColor);
        canvas.drawRect(x - w / 2 - 4, y - fontSize / 2f - 4, x + w / 2 + 4, y + fontSize / 2f + 4, paint);
        paint.setColor(fontColor);
        canvas.drawText(text, x - w / 2, y + fontSize / 2f - paint.descent() / 2, paint);
    }
}
