// Stand-in for Baidu Map SDK (not served): a marker on the map, its icon standing on its position.
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {
    private final BitmapDescriptor icon;
    private final Bundle extraInfo;

    Marker(LatLng position, BitmapDescriptor icon, Bundle extraInfo) {
        super(position);
        this.icon = icon;
        this.extraInfo = extraInfo;
    }

    public LatLng getPosition() {
        return position;
    }

    public Bundle getExtraInfo() {
        return extraInfo;
    }

    /** The icon's rectangle when the position is at screen point (x, y): it stands on the point. */
    private RectF iconBounds(Bitmap bitmap, float x, float y) {
        int w = bitmap == null ? 24 : bitmap.getWidth();
        int h = bitmap == null ? 24 : bitmap.getHeight();
        return new RectF(x - w / 2f, y - h, x + w / 2f, y);
    }

    @Override
    void draw(Context context, Canvas canvas, float x, float y) {
        Bitmap bitmap = icon == null ? null : icon.getBitmap(context);
        RectF bounds = iconBounds(bitmap, x, y);
        int h = (int) bounds.height();
        int w = (int) bounds.width();
        if (bitmap != null) {
            canvas.drawBitmap(bitmap, bounds.left, bounds.top, null);
        } else {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.RED);
            canvas.drawCircle(x, y - h / 2f, w / 2f, paint);
        }
    }

    /** Whether the icon, drawn with its position at (x, y), covers the tapped point. */
    boolean hit(Context context, float x, float y, float tapX, float tapY) {
        return iconBounds(icon == null ? null : icon.getBitmap(context), x, y).contains(tapX, tapY);
    }
}
