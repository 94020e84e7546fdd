package com.jalvarix.viewcore.animation;

/**
 * Base of the GL animations. Each frame hands the subclass the part of the normalised time (0..1
 * over the duration) that passed since the previous frame; the subclasses add these steps up, so
 * over the whole run they sum to exactly 1.
 */
public abstract class GLAnimation {
    private long duration = 500;
    private long startTime = -1;
    private float passed = 0f;
    private boolean ended = false;

    public GLAnimation() {
    }

    public void setDuration(long durationMillis) {
        this.duration = durationMillis;
    }

    public boolean hasEnded() {
        return ended;
    }

    /**
     * Advances the animation to currentTime (ms); the first call starts it. Returns true while it
     * still runs after this frame.
     */
    public boolean getTransformation(long currentTime, GLTransformation t) {
        if (ended) {
            return false;
        }
        if (startTime < 0) {
            startTime = currentTime;
        }
        float time = duration > 0 ? (float) (currentTime - startTime) / duration : 1f;
        if (time >= 1f) {
            time = 1f;
            ended = true;
        }
        float step = time - passed;
        passed = time;
        applyTransformation(step, t);
        return !ended;
    }

    protected abstract void applyTransformation(float interpolatedTime, GLTransformation t);
}
