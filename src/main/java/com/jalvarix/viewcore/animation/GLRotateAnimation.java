/*
 * Rotates a view about a given axis, passing each call's angle step rather than a running total.
 */
package com.jalvarix.viewcore.animation;

public class GLRotateAnimation extends GLAnimation {

    private float axisX = 1f;
    private float axisY = 0;
    private float axisZ = 0;

    float accumulatedDegrees = 0;
    private float degrees;

    public GLRotateAnimation(float degrees, float axisX, float axisY, float axisZ) {
        this.degrees = degrees;
        this.axisX = axisX;
        this.axisY = axisY;
        this.axisZ = axisZ;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, GLTransformation t) {
        float degreesDelta = degrees * interpolatedTime;
        // accumulatedDegrees keeps the running total, while setDegree gets only this call's delta;
        // for example, 90 degrees at interpolatedTime 0.5 gives 45.
        accumulatedDegrees += degreesDelta;
        t.setDegree(degreesDelta);
        t.setXYZ(axisX, axisY, axisZ);
    }

}
