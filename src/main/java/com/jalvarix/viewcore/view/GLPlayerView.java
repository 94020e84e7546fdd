/*
 * setVideoPath only stores the source. onSurfaceCreated builds the external texture,
 * SurfaceTexture and Surface, hands the Surface to the player, and only then starts prepareAsync;
 * onPrepared starts playback. onFrameAvailable only sets a flag, and the next onDraw for eye 0
 * latches the new frame and its texture matrix, which both eyes then reuse. Subclasses can replace
 * the quad through getMesh, getVertexCount and getDrawMode. They can also supply their own
 * MediaPlayer or override releasePlayer.
 */
package com.jalvarix.viewcore.view;

import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.media.TimedText;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.util.Log;
import android.view.Surface;

import com.jalvarix.viewcore.interfaces.IGLPlayerListener;

import java.io.IOException;
import java.nio.FloatBuffer;

/**
 * A flat video screen: a MediaPlayer draws into a SurfaceTexture, whose frames are drawn on the
 * rectangle in each eye. A side-by-side 3D video gives each eye its own half. The player's events
 * go to the IGLPlayerListener.
 */
public class GLPlayerView extends GLRectView implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnInfoListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnTimedTextListener,
        SurfaceTexture.OnFrameAvailableListener {
    private static final String TAG = "GLPlayerView";

    /**
     * Positions go through the view's MVP matrix. Texture coordinates go through uSTMatrix, which
     * carries the SurfaceTexture transform plus the per-eye half selection.
     */
    private static final String VERTEX_SHADER =
            "uniform mat4 uMVPMatrix;\n" +
            "uniform mat4 uSTMatrix;\n" +
            "attribute vec4 aPosition;\n" +
            "attribute vec4 aTexCoord;\n" +
            "varying vec2 vTexCoord;\n" +
            "void main() {\n" +
            "  gl_Position = uMVPMatrix * aPosition;\n" +
            "  vTexCoord = (uSTMatrix * aTexCoord).xy;\n" +
            "}\n";
    /**
     * SurfaceTexture frames live in an external OES texture, so the shader must sample them with
     * samplerExternalOES.
     */
    private static final String FRAGMENT_SHADER =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "uniform samplerExternalOES uTexture;\n" +
            "varying vec2 vTexCoord;\n" +
            "void main() {\n" +
            "  gl_FragColor = texture2D(uTexture, vTexCoord);\n" +
            "}\n";
    // x, y, s, t of a unit square around 0; the SurfaceTexture matrix turns the frame upright
    private static final float[] QUAD = {
            -0.5f, -0.5f, 0f, 0f,
            0.5f, -0.5f, 1f, 0f,
            -0.5f, 0.5f, 0f, 1f,
            0.5f, 0.5f, 1f, 1f};

    protected final MediaPlayer player;
    private IGLPlayerListener listener;
    private boolean stereo;
    /**
     * prepareStarted lets prepareAsync run once. prepared keeps pause and resume from acting
     * before the player is ready.
     */
    private boolean prepareStarted;
    private boolean prepared;
    private String path;

    private SurfaceTexture surfaceTexture;
    private Surface surface;
    private int oesTexture;
    private int program;
    private FloatBuffer mesh;
    /**
     * Set on the thread that delivers frame callbacks and cleared on the GL thread, hence
     * volatile.
     */
    private volatile boolean frameAvailable;
    /**
     * stMatrix keeps the latest frame's transform. eyeMatrix is rebuilt from it for each eye, so
     * the stereo offset never accumulates.
     */
    private final float[] stMatrix = new float[16];
    private final float[] eyeMatrix = new float[16];

    public GLPlayerView(float x, float y, float width, float height) {
        this(x, y, width, height, new MediaPlayer());
    }

    protected GLPlayerView(float x, float y, float width, float height, MediaPlayer player) {
        super(x, y, width, height);
        this.player = player;
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnInfoListener(this);
        player.setOnErrorListener(this);
        player.setOnVideoSizeChangedListener(this);
        player.setOnSeekCompleteListener(this);
        player.setOnBufferingUpdateListener(this);
        player.setOnTimedTextListener(this);
        // Identity until the first frame is latched, so texture coordinates pass unchanged.
        Matrix.setIdentityM(stMatrix, 0);
    }

    public void setListener(IGLPlayerListener listener) {
        this.listener = listener;
    }

    /**
     * A side-by-side 3D video: the left eye sees the left half, the right eye the right half.
     */
    public void setStereo(boolean stereo) {
        this.stereo = stereo;
    }

    /**
     * Sets the video; it is prepared once the GL surface (and so the player's Surface) exists.
     */
    public void setVideoPath(String path) {
        try {
            player.setDataSource(path);
            this.path = path;
        } catch (IOException e) {
            Log.i(TAG, "setDataSource " + path + ": " + e);
            // A failing source reaches the listener through the same path as a player error. path
            // stays null, so surface creation never starts preparing.
            onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        }
    }

    public void pause() {
        // Before onPrepared the player has not been started, so there is nothing to pause.
        if (prepared && player.isPlaying()) {
            player.pause();
        }
    }

    public void resume() {
        if (prepared) {
            player.start();
        }
    }

    /**
     * Starts preparing the player, once.
     */
    protected void prepare() {
        if (!prepareStarted) {
            prepareStarted = true;
            player.prepareAsync();
        }
    }

    @Override
    public synchronized void onSurfaceCreated() {
        super.onSurfaceCreated();
        // Resetting program makes the next onDraw build the shaders and the mesh again in the
        // current GL context.
        program = 0;
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        oesTexture = ids[0];
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, oesTexture);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // On a repeated surface creation, the previous Surface and SurfaceTexture are released
        // before new ones replace them.
        if (surface != null) {
            surface.release();
            surfaceTexture.release();
        }
        surfaceTexture = new SurfaceTexture(oesTexture);
        surfaceTexture.setOnFrameAvailableListener(this);
        surface = new Surface(surfaceTexture);
        // The player is pointed at the new Surface on every surface creation, so frames keep
        // reaching the current texture.
        player.setSurface(surface);
        // Preparing only here ensures the player already has a Surface. prepare() turns any later
        // surface creation into a no-op for preparation.
        if (path != null) {
            prepare();
        }
    }

    /**
     * The video mesh as interleaved x, y(, z), s, t and its vertex count and draw mode.
     */
    protected FloatBuffer getMesh() {
        return toBuffer(QUAD);
    }

    protected int getVertexCount() {
        return 4;
    }

    protected int getDrawMode() {
        return GLES20.GL_TRIANGLE_STRIP;
    }

    @Override
    protected synchronized void onDraw(int eye, float[] mvp) {
        if (surfaceTexture == null) {
            return;
        }
        // Latching only on eye 0 keeps both eyes on the same frame. updateTexImage runs here, on
        // the GL thread that owns the texture.
        if (eye == 0 && frameAvailable) {
            frameAvailable = false;
            surfaceTexture.updateTexImage();
            surfaceTexture.getTransformMatrix(stMatrix);
        }
        if (program == 0) {
            program = createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
            mesh = getMesh();
        }
        System.arraycopy(stMatrix, 0, eyeMatrix, 0, 16);
        // Example: for eye 1 the coordinate s becomes 0.5 + 0.5 * s, so s from 0 to 1 samples 0.5
        // to 1, the right half. Eye 0 samples 0 to 0.5.
        if (stereo) {
            Matrix.translateM(eyeMatrix, 0, eye * 0.5f, 0f, 0f);
            Matrix.scaleM(eyeMatrix, 0, 0.5f, 1f, 1f);
        }
        GLES20.glUseProgram(program);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uMVPMatrix"), 1, false, mvp, 0);
        GLES20.glUniformMatrix4fv(GLES20.glGetUniformLocation(program, "uSTMatrix"), 1, false, eyeMatrix, 0);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, oesTexture);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uTexture"), 0);
        drawArrays(program, mesh, getVertexCount(), getDrawMode());
        // Unbinding leaves texture unit 0 without the video texture for views drawn next.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, 0);
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // Only a flag is set here; the GL calls happen in onDraw on the render thread.
        frameAvailable = true;
    }

    /**
     * Synchronized with onDraw, so a frame cannot be drawn while its SurfaceTexture is released.
     */
    @Override
    public synchronized void release() {
        super.release();
        if (surface != null) {
            surface.release();
            surfaceTexture.release();
            surface = null;
            surfaceTexture = null;
        }
        // The player field is final, so after this release the view cannot play again.
        releasePlayer();
    }

    protected void releasePlayer() {
        player.release();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        Log.i(TAG, "prepared " + path);
        prepared = true;
        // Playback begins as soon as preparation ends, before the listener is told.
        mp.start();
        if (listener != null) {
            listener.onPrepared(this);
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (listener != null) {
            listener.onCompletion(this);
        }
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Returns false, meaning not handled, when no listener is set.
        return listener != null && listener.onInfo(this, what, extra);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.i(TAG, "error " + what + " " + extra);
        return listener != null && listener.onError(this, what, extra);
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        if (listener != null) {
            listener.onVideoSizeChanged(this, width, height);
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        if (listener != null) {
            listener.onSeekComplete(this);
        }
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (listener != null) {
            listener.onBufferingUpdate(this, percent);
        }
    }

    @Override
    public void onTimedText(MediaPlayer mp, TimedText text) {
        if (listener != null) {
            // A null TimedText reaches the listener as null text.
            listener.onTimedText(this, text == null ? null : text.getText());
        }
    }
}
