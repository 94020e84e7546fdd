/*
 * Fades a view's alpha from fromAlpha toward toAlpha by adding a step on each call.
 */
package com.jalvarix.viewcore.animation;

public class GLAlphaAnimation extends GLAnimation {

    private float currentAlpha = 1f;

    private float fromAlpha;
    private float toAlpha;

    public GLAlphaAnimation(float fromAlpha, float toAlpha) {
        this.fromAlpha = fromAlpha;
        this.toAlpha = toAlpha;
        this.currentAlpha = this.fromAlpha;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, GLTransformation t) {
        // Each call adds a fraction of the whole range; for example, going from 1 to 0 with
        // interpolatedTime 0.5 moves currentAlpha from 1 to 0.5.
        this.currentAlpha += (this.toAlpha - this.fromAlpha) * interpolatedTime;
        t.setAlpha(this.currentAlpha);
    }
}
