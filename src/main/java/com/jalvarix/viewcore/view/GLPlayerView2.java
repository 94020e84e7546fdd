/*
 * Plays a video on the inside of a sphere for the panorama view, with the player, its state and
 * its listener all held in MediaHelp statics. prepare() starts asynchronous preparation only from
 * the idle state, and onPrepared() marks the state prepared, starts playback and forwards the
 * event; pause() and resume() act only once prepared. The base class is given a 32 by 64 triangle
 * mesh of the sphere and a matrix built from the latest head quaternion, so the picture turns
 * against the head. MediaPlayer callbacks are passed to MediaHelp's listener with this view as the
 * source.
 */
package com.jalvarix.viewcore.view;

import android.media.MediaPlayer;
import android.opengl.GLES20;
import android.opengl.Matrix;

import com.cyveto.zenralia.ZenraliaSDK;
import com.jalvarix.distortion.Distortion;
import com.jalvarix.viewcore.interfaces.IGLQiuPlayerListener;
import com.jalvarix.viewcore.player.MediaHelp;

import java.nio.FloatBuffer;

/**
 * The panorama ("qiu", sphere) player: MediaHelp's one MediaPlayer draws on the inside of a sphere
 * around the viewer, turned by the runtime's head pose. Its events go to MediaHelp's
 * IGLQiuPlayerListener.
 */
public class GLPlayerView2 extends GLPlayerView {
    private static final int ROWS = 32;
    private static final int COLUMNS = 64;

    public GLPlayerView2() {
        // Passes the whole-eye placement 0, 0, 1, 1 and the shared MediaHelp instance; since the
        // state lives in MediaHelp statics, every instance sees the same player state.
        super(0f, 0f, 1f, 1f, MediaHelp.getInstance());
    }

    @Override
    protected void prepare() {
        if (MediaHelp.mState == MediaHelp.STATE_IDLE) {
            // The state moves to preparing before prepareAsync, so a second call before onPrepared
            // does not prepare again.
            MediaHelp.mState = MediaHelp.STATE_PREPARING;
            player.prepareAsync();
        }
    }

    @Override
    public void pause() {
        // Calls made before preparation has finished are ignored; resume follows the same rule.
        if (MediaHelp.mState == MediaHelp.STATE_PREPARED) {
            MediaHelp.pause();
        }
    }

    @Override
    public void resume() {
        if (MediaHelp.mState == MediaHelp.STATE_PREPARED) {
            MediaHelp.resume();
        }
    }

    @Override
    protected void releasePlayer() {
        MediaHelp.release();
    }

    /**
     * Seen from the centre of the sphere with a 90 degree field, as the head is turned.
     */
    @Override
    protected float[] getMatrix() {
        Distortion distortion = Distortion.getInstance();
        // Aspect comes from the distortion texture size and falls back to 1 while the height is 0;
        // a 1280 by 1440 texture gives about 0.89.
        float aspect = distortion.getTextureHeight() > 0
                ? (float) distortion.getTextureWidth() / distortion.getTextureHeight() : 1f;
        float[] projection = new float[16];
        Matrix.perspectiveM(projection, 0, 90f, aspect, 0.1f, 10f);
        // w, x, y, z; the view turns against the head
        float[] head = new float[4];
        ZenraliaSDK.getLastHeadQuarternion(head);
        // The angle of a unit quaternion is 2·acos(w); w is clamped to -1..1 so rounding cannot
        // give NaN. For w = 0.7071, acos gives 45 and the angle is 90 degrees.
        float angle = (float) Math.toDegrees(2 * Math.acos(Math.max(-1f, Math.min(1f, head[0]))));
        float[] view = new float[16];
        Matrix.setIdentityM(view, 0);
        float axis = (float) Math.sqrt(head[1] * head[1] + head[2] * head[2] + head[3] * head[3]);
        // With no turn the vector part is near zero and dividing by it would fail, so the identity
        // view is kept.
        if (axis > 0.0001f) {
            Matrix.rotateM(view, 0, -angle, head[1] / axis, head[2] / axis, head[3] / axis);
        }
        float[] mvp = new float[16];
        // Projection times view, so the view rotation acts on the mesh first.
        Matrix.multiplyMM(mvp, 0, projection, 0, view, 0);
        return mvp;
    }

    /**
     * Triangles of a sphere of radius 1: x, y, z, s, t; the middle of the video straight ahead (-z).
     */
    @Override
    protected FloatBuffer getMesh() {
        // 32 rows by 64 columns, 6 vertices per cell and 5 floats each: 12,288 vertices and 61,440
        // floats.
        float[] values = new float[ROWS * COLUMNS * 6 * 5];
        int i = 0;
        for (int row = 0; row < ROWS; row++) {
            for (int column = 0; column < COLUMNS; column++) {
                // Two triangles per cell from the same four corners, in the order GL_TRIANGLES
                // from getDrawMode expects.
                int[][] corners = {{row, column}, {row + 1, column}, {row, column + 1},
                        {row, column + 1}, {row + 1, column}, {row + 1, column + 1}};
                for (int[] corner : corners) {
                    float t = (float) corner[0] / ROWS;
                    float s = (float) corner[1] / COLUMNS;
                    // t runs 0..1 over latitude -90..90 degrees and s over longitude -180..180. At
                    // s = 0.5, t = 0.5 the point is (0, 0, -1); s = 0 and s = 1 both land on (0,
                    // 0, 1), so the seam behind the viewer has its own vertices for each s value.
                    double latitude = (t - 0.5) * Math.PI;
                    double longitude = (s - 0.5) * 2 * Math.PI;
                    values[i++] = (float) (Math.cos(latitude) * Math.sin(longitude));
                    values[i++] = (float) Math.sin(latitude);
                    values[i++] = (float) (-Math.cos(latitude) * Math.cos(longitude));
                    values[i++] = s;
                    values[i++] = t;
                }
            }
        }
        return toBuffer(values);
    }

    @Override
    protected int getVertexCount() {
        // Must equal the vertex count of getMesh, 12,288; drawArrays derives the 5-float stride
        // from buffer size divided by this count.
        return ROWS * COLUMNS * 6;
    }

    @Override
    protected int getDrawMode() {
        return GLES20.GL_TRIANGLES;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        MediaHelp.mState = MediaHelp.STATE_PREPARED;
        // Playback starts as soon as preparation ends, before the listener hears of it.
        mp.start();
        if (MediaHelp.getListener() != null) {
            MediaHelp.getListener().onPrepared(this);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (MediaHelp.getListener() != null) {
            MediaHelp.getListener().onCompletion(this);
        }
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        IGLQiuPlayerListener listener = MediaHelp.getListener();
        return listener != null && listener.onInfo(this, what, extra);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        IGLQiuPlayerListener listener = MediaHelp.getListener();
        // Without a listener this returns false; only what is passed on, extra is dropped.
        return listener != null && listener.onError(this, what);
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        if (MediaHelp.getListener() != null) {
            MediaHelp.getListener().onSeekComplete(this);
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (MediaHelp.getListener() != null) {
            MediaHelp.getListener().onBufferingUpdate(this, percent);
        }
    }
}
