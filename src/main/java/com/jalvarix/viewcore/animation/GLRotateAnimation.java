package com.jalvarix.viewcore.animation;

public class GLRotateAnimation extends GLAnimation {

    private float pivotX = 1f;
    private float pivotY = 0;
    private float pivotZ = 0;

    float accumulatedDegrees = 0;
    private float degrees;

    public GLRotateAnimation(float degrees, float pivotX, float pivotY, float pivotZ) {
        this.degrees = degrees;
        this.pivotX = pivotX;
        this.pivotY = pivotY;
        this.pivotZ = pivotZ;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, GLTransformation t) {
        final float degrees = this.degrees;
        float degreesDelta = degrees * interpolatedTime;
        // accumulatedDegrees keeps the running total. The transformation gets only this call's
        // step, for example 90 × 0.5 = 45.
        accumulatedDegrees += degreesDelta;
        t.setDegree(degreesDelta);
        t.setXYZ(pivotX, pivotY, pivotZ);
    }

}
