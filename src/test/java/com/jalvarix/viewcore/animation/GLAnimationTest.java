/*
 * Unit tests of GLAnimation subclasses: each feeds frame times to getTransformation and checks the
 * running flag and the values left in the GLTransformation. The asserts show the first frame acts
 * as time zero: with a 500 ms duration and a first frame at 1000, frames before 1500 report
 * running and later ones report ended.
 */
package com.jalvarix.viewcore.animation;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class GLAnimationTest {

    /** Runs frames at uneven times, past the end; returns the last transformation. */
    private static GLTransformation run(GLAnimation animation, float[] degrees) {
        animation.setDuration(500);
        GLTransformation t = new GLTransformation();
        // Uneven gaps, with a frame at 1490 just before the end and two after it, at 1700 and
        // 1800.
        long[] frames = {1000, 1016, 1100, 1333, 1490, 1700, 1800};
        for (long frame : frames) {
            // Cleared before each frame so hasDegree and the values reflect only that frame.
            t.clear();
            boolean running = animation.getTransformation(frame, t);
            if (degrees != null && t.hasDegree()) {
                // Degrees are summed across frames, so each frame's degree is an increment; the
                // increments must add up to the full angle.
                degrees[0] += t.getDegree();
            }
            assertEquals(frame < 1500, running);
        }
        assertTrue(animation.hasEnded());
        return t;
    }

    @Test
    public void alphaReachesItsTarget() {
        GLAnimation animation = new GLAlphaAnimation(0f, 1f);
        animation.setDuration(500);
        GLTransformation t = new GLTransformation();
        assertTrue(animation.getTransformation(1000, t));
        assertEquals(0f, t.getAlpha(), 1e-5f);
        assertTrue(animation.getTransformation(1250, t));
        // At 1250, 250 of 500 ms after the first frame, alpha is 0.5: linear from 0 to 1.
        assertEquals(0.5f, t.getAlpha(), 1e-5f);
        // 1600 is past 1500, so the call returns false and alpha holds at the target 1.
        assertFalse(animation.getTransformation(1600, t));
        assertEquals(1f, t.getAlpha(), 1e-5f);
        assertTrue(animation.hasEnded());
    }

    @Test
    public void scaleReachesItsTarget() {
        GLTransformation t = run(new GLScaleAnimation(0.8f, 0.5f, 1f, 2f), null);
        assertEquals(1f, t.getX(), 1e-5f);
        assertEquals(2f, t.getY(), 1e-5f);
        assertEquals(1f, t.getZ(), 1e-5f);
    }

    @Test
    public void rotationStepsAddUpToTheDegrees() {
        float[] degrees = {0f};
        GLTransformation t = run(new GLRotateAnimation(90f, 0f, 0f, 1f), degrees);
        // The sum is 90 even though the gaps vary and the last two frames come after the end.
        assertEquals(90f, degrees[0], 1e-3f);
        assertEquals(1f, t.getZ(), 0f);
        // A rotation leaves alpha unset.
        assertFalse(t.hasAlpha());
    }
}
