package com.jalvarix.viewcore.animation;

/**
 * What one animation frame changes on a view: its alpha, a rotation step (degrees about the x, y,
 * z axis) or its scale (x, y, z). Each part counts only when the animation set it.
 */
public class GLTransformation {
    private float alpha = 1f;
    private float degree = 0f;
    private float x = 1f;
    private float y = 1f;
    private float z = 1f;
    private boolean alphaSet;
    private boolean degreeSet;
    private boolean xyzSet;

    public void clear() {
        alphaSet = false;
        degreeSet = false;
        xyzSet = false;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
        alphaSet = true;
    }

    public void setDegree(float degree) {
        this.degree = degree;
        degreeSet = true;
    }

    public void setXYZ(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
        xyzSet = true;
    }

    public boolean hasAlpha() {
        return alphaSet;
    }

    public boolean hasDegree() {
        return degreeSet;
    }

    public boolean hasXYZ() {
        return xyzSet;
    }

    public float getAlpha() {
        return alpha;
    }

    public float getDegree() {
        return degree;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getZ() {
        return z;
    }
}
