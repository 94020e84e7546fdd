// Stand-in for Baidu Map SDK (not served): describes a text label on the map.
package com.baidu.mapapi.map;

import android.graphics.Color;

import com.baidu.mapapi.model.LatLng;

public final class TextOptions extends OverlayOptions {
    int fontSize = 12;
    int bgColor = Color.TRANSPARENT;
    int fontColor = Color.BLACK;
    String text;
    LatLng position;

    public TextOptions fontSize(int fontSize) {
        this.fontSize = fontSize;
        return this;
    }

    public TextOptions bgColor(int bgColor) {
        this.bgColor = bgColor;
        return this;
    }

    public TextOptions fontColor(int fontColor) {
        this.fontColor = fontColor;
        return this;
    }

    public TextOptions text(String text) {
        this.text = text;
        return this;
    }

    public TextOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    @Override
    Overlay newOverlay() {
        return new Text(this);
    }
}
