/*
 * Holds the settings for one piece of drawn text, read and written through plain setters with no
 * checks. Defaults are size 32, opaque white from GLColor(0xffffff) and left alignment, while
 * content starts null and line height 0.
 */
package com.jalvarix.viewcore.entity;

import android.text.Layout;

import com.jalvarix.viewcore.render.GLColor;

import java.io.Serializable;

public class TextInfo implements Serializable {
    public static final Layout.Alignment ALIGN_LEFT = Layout.Alignment.ALIGN_NORMAL;
    public static final Layout.Alignment ALIGN_CENTER = Layout.Alignment.ALIGN_CENTER;
    /**
     * These map to ALIGN_NORMAL and ALIGN_OPPOSITE, so left and right hold only for left-to-right
     * text and swap for right-to-left text.
     */
    public static final Layout.Alignment ALIGN_RIGHT = Layout.Alignment.ALIGN_OPPOSITE;


    /**
     * 文本内容
     */
    private String content;
    /**
     * 文本字号大小
     */
    private int size = 32;
    /**
     * 文本颜色
     */
    private GLColor color = new GLColor(0xffffff);

    /**
     * 行高
     */
    private int lineHeight;

    /**
     * 文字对齐方式
     */
    private Layout.Alignment alignment = ALIGN_LEFT;

    public TextInfo() {
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public GLColor getColor() {
        return color;
    }

    public void setColor(GLColor color) {
        // Keeps the passed reference, so later changes to that GLColor object show through here.
        this.color = color;
    }



    public int getLineHeight() {
        return lineHeight;
    }

    public void setLineHeight(int lineHeight) {

        this.lineHeight = lineHeight;
    }

    public Layout.Alignment getAlignment() {
        return alignment;
    }

    public void setAlignment(Layout.Alignment alignment) {
        this.alignment = alignment;
    }
}
