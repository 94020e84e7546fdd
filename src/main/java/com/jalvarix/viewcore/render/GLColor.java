/*
 * Stores an RGBA color as four floats. Float inputs are stored as given, while int inputs are
 * divided by 255. Components can be read and replaced one at a time or all at once, and no value
 * is clamped.
 */
package com.jalvarix.viewcore.render;

import java.io.Serializable;

public class GLColor implements Serializable {
    private float red;
    private float green;
    private float blue;
    private float alpha;

    public GLColor() {
        this.setComponents(0f, 0f, 0f, 0f);
    }

    /**
     * Three values get alpha 1. Four or more use the first four and ignore the rest. Fewer than
     * three give all zeros, which is transparent black.
     */
    public GLColor(float[] components) {
        if (components.length == 3) this.setComponents(components[0], components[1], components[2], 1);
        else if (components.length >= 4)
            this.setComponents(components[0], components[1], components[2], components[3]);
        else this.setComponents(0f, 0f, 0f, 0f);
    }

    public GLColor(float R, float G, float B) {
        this.setComponents(R, G, B, 1f);
    }

    public GLColor(float R, float G, float B, float A) {
        this.setComponents(R, G, B, A);
    }

    public GLColor(int RGB) {
        this(RGB, 1f);
    }

    public GLColor(int RGB, float A) {
        // For example, 0xFF8000 gives red 255/255 = 1, green 128/255 ≈ 0.502 and blue 0. Bits
        // above the low 24 are masked off, so any alpha byte in RGB is ignored.
        this.setComponents(((RGB & 0x00FF0000) >> 16) / 255f,
                ((RGB & 0x0000FF00) >> 8) / 255f,
                (RGB & 0x000000FF) / 255f, A);
    }

    /**
     * Channels 0..255 are scaled to 0..1, as in GLColor(int, float).
     */
    public GLColor(int R, int G, int B, float A) {
        this.setComponents(R / 255f, G / 255f, B / 255f, A);
    }

    private void setComponents(float R, float G, float B, float A) {
        this.red = R;
        this.green = G;
        this.blue = B;
        this.alpha = A;
    }

    public void setR(float R) {
        this.red = R;
    }

    public float getR() {
        return this.red;
    }

    public void setG(float G) {
        this.green = G;
    }

    public float getG() {
        return this.green;
    }

    public void setB(float B) {
        this.blue = B;
    }

    public float getB() {
        return this.blue;
    }

    public void setA(float A) {
        this.alpha = A;
    }

    public float getA() {
        return this.alpha;
    }

    public void setRGBA(float r, float g, float b, float a) {
        this.setComponents(r, g, b, a);
    }
}
