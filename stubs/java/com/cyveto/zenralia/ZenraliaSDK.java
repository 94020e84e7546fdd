package com.cyveto.zenralia;

import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.GLES20;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Stand-in for the Zenralia VR runtime (not served): the native runtime's Java face. It logs
 * through android.util.Log, hands out one real GL texture per eye (half the surface wide, made in
 * the current GL context), draws the two eye textures side by side to the screen without lens
 * distortion (an overlay texture blended over each eye when asked), reports an identity head pose
 * and projects head rotations onto the screen. Controller packets are kept, not interpreted.
 */
public class ZenraliaSDK {
    private static final String TAG = "ZenraliaSDK";
    private static final int DEFAULT_EYE_SIZE = 1024;

    private static final String VERTEX_SHADER =
            "attribute vec4 aPosition;\n" +
            "attribute vec2 aTexCoord;\n" +
            "varying vec2 vTexCoord;\n" +
            "void main() {\n" +
            "  gl_Position = aPosition;\n" +
            "  vTexCoord = aTexCoord;\n" +
            "}\n";
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n" +
            "uniform sampler2D uTexture;\n" +
            "varying vec2 vTexCoord;\n" +
            "void main() {\n" +
            "  gl_FragColor = texture2D(uTexture, vTexCoord);\n" +
            "}\n";
    // x, y, s, t of a full-viewport quad; the eye textures are bottom-up (drawn through a framebuffer)
    private static final float[] EYE_QUAD = {
            -1f, -1f, 0f, 0f,
            1f, -1f, 1f, 0f,
            -1f, 1f, 0f, 1f,
            1f, 1f, 1f, 1f};
    // the overlay is a bitmap uploaded with GLUtils, its first row is the top
    private static final float[] OVERLAY_QUAD = {
            -1f, -1f, 0f, 1f,
            1f, -1f, 1f, 1f,
            -1f, 1f, 0f, 0f,
            1f, 1f, 1f, 0f};

    private static int screenWidth;
    private static int screenHeight;
    private static String lastGlassesKey = "";
    private static byte[] lastControllerData = new byte[0];

    private static float overlayX = 0f;
    private static float overlayY = 0f;
    private static float overlayW = 1f;
    private static float overlayH = 1f;

    // GL objects belong to the context they were made in
    private static EGLContext glContext;
    private static final EyeTextureParameter[] eyes = {new EyeTextureParameter(), new EyeTextureParameter()};
    private static int program;

    public static void LogTrace(String msg) {
        Log.i(TAG, msg);
    }

    public static void LogError(String msg) {
        Log.e(TAG, msg);
    }

    /**
     * JSON array of name parts of built-in input devices the controller scan skips: none here.
     */
    public static String GetEliminateBuiltin() {
        return "[]";
    }

    /**
     * A raw controller packet for the runtime. The stand-in keeps the last one.
     */
    public static void SendControllerData(byte[] data, int len) {
        byte[] copy = new byte[len];
        System.arraycopy(data, 0, copy, 0, len);
        lastControllerData = copy;
    }

    /**
     * JSON of the world entered last: its glasses are those the last ZenraliaSurfaceView was given.
     */
    public static String GetLastZenraliaWorld(String lang) {
        try {
            JSONObject glass = new JSONObject();
            glass.put("Key", lastGlassesKey);
            JSONObject world = new JSONObject();
            world.put("Glass", glass);
            return world.toString();
        } catch (JSONException e) {
            LogError(e.toString());
            return "{}";
        }
    }

    static void setLastGlassesKey(String key) {
        lastGlassesKey = key;
    }

    static synchronized void setScreenSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;
        LogTrace("OnSurfaceChanged " + width + "x" + height);
    }

    /**
     * The texture of one eye (1 left, 2 right), made in the current GL context on first use and
     * again when the surface size or the context changes. Never null.
     */
    public static synchronized EyeTextureParameter GetEyeTextureParameter(int eye) {
        checkContext();
        EyeTextureParameter etp = eyes[eye == 2 ? 1 : 0];
        int width = screenWidth > 1 ? screenWidth / 2 : DEFAULT_EYE_SIZE;
        int height = screenHeight > 0 ? screenHeight : DEFAULT_EYE_SIZE;
        if (etp.m_EyeTexID == 0 || !GLES20.glIsTexture(etp.m_EyeTexID)
                || etp.m_Width != width || etp.m_Height != height) {
            if (etp.m_EyeTexID != 0 && GLES20.glIsTexture(etp.m_EyeTexID)) {
                GLES20.glDeleteTextures(1, new int[]{etp.m_EyeTexID}, 0);
            }
            etp.m_EyeTexID = createTexture(width, height);
            etp.m_Width = width;
            etp.m_Height = height;
        }
        return etp;
    }

    /**
     * Draws the left texture on the left half of the screen and the right one on the right half.
     */
    public static synchronized void DrawTexture(int leftTexId, int rightTexId) {
        DrawTextureWithOverlay(leftTexId, rightTexId, 0, 0);
    }

    /**
     * Where the overlay sits in each eye: x, y from the eye's top left corner, all 0..1 of the eye.
     */
    public static synchronized void SetOverlayPosition(float x, float y, float w, float h) {
        overlayX = x;
        overlayY = y;
        overlayW = w;
        overlayH = h;
    }

    /**
     * As DrawTexture, then the overlay texture (when not 0) blended over each eye in the rect set
     * by SetOverlayPosition. The flag takes no other value than 0 here.
     */
    public static synchronized void DrawTextureWithOverlay(int leftTexId, int rightTexId, int overlayTexId, int flag) {
        checkContext();
        if (program == 0) {
            program = createProgram();
        }
        int half = screenWidth / 2;
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glViewport(0, 0, screenWidth, screenHeight);
        GLES20.glDisable(GLES20.GL_DEPTH_TEST);
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        GLES20.glUseProgram(program);
        int[] eyeTextures = {leftTexId, rightTexId};
        for (int i = 0; i < 2; i++) {
            GLES20.glViewport(i * half, 0, half, screenHeight);
            GLES20.glDisable(GLES20.GL_BLEND);
            drawQuad(eyeTextures[i], EYE_QUAD);
            if (overlayTexId != 0) {
                GLES20.glViewport(i * half + (int) (overlayX * half),
                        (int) ((1f - overlayY - overlayH) * screenHeight),
                        (int) (overlayW * half), (int) (overlayH * screenHeight));
                GLES20.glEnable(GLES20.GL_BLEND);
                GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA);
                drawQuad(overlayTexId, OVERLAY_QUAD);
            }
        }
        GLES20.glDisable(GLES20.GL_BLEND);
        GLES20.glViewport(0, 0, screenWidth, screenHeight);
    }

    /**
     * The head pose as w, x, y, z: there is no tracker, so always the identity.
     */
    public static void getLastHeadQuarternion(float[] quat) {
        quat[0] = 1f;
        quat[1] = 0f;
        quat[2] = 0f;
        quat[3] = 0f;
    }

    /**
     * In: the reference pose x, y, z, w at [0..3] and the current one at [4..7]. Out: at [8], [9]
     * the point 0..1 (0.5, 0.5 the centre, y downwards) where the current view direction meets the
     * plane straight ahead of the reference pose, seen with a 90 degree field; -1, -1 when it
     * points away from that plane.
     */
    public static void getDirectionalInScreen(float[] params) {
        // relative rotation: conjugate(reference) * current
        float[] rel = multiply(new float[]{-params[0], -params[1], -params[2], params[3]},
                new float[]{params[4], params[5], params[6], params[7]});
        // the view direction (0, 0, -1) turned by rel
        float[] dir = rotate(rel, new float[]{0f, 0f, -1f});
        if (dir[2] >= -0.0001f) {
            params[8] = -1f;
            params[9] = -1f;
            return;
        }
        params[8] = 0.5f + 0.5f * (dir[0] / -dir[2]);
        params[9] = 0.5f - 0.5f * (dir[1] / -dir[2]);
    }

    // quaternions as x, y, z, w
    private static float[] multiply(float[] a, float[] b) {
        return new float[]{
                a[3] * b[0] + a[0] * b[3] + a[1] * b[2] - a[2] * b[1],
                a[3] * b[1] - a[0] * b[2] + a[1] * b[3] + a[2] * b[0],
                a[3] * b[2] + a[0] * b[1] - a[1] * b[0] + a[2] * b[3],
                a[3] * b[3] - a[0] * b[0] - a[1] * b[1] - a[2] * b[2]};
    }

    private static float[] rotate(float[] q, float[] v) {
        float[] p = multiply(multiply(q, new float[]{v[0], v[1], v[2], 0f}),
                new float[]{-q[0], -q[1], -q[2], q[3]});
        return new float[]{p[0], p[1], p[2]};
    }

    /**
     * Forgets the textures and program of another GL context.
     */
    private static void checkContext() {
        EGLContext current = EGL14.eglGetCurrentContext();
        if (current == null ? glContext != null : !current.equals(glContext)) {
            glContext = current;
            for (EyeTextureParameter etp : eyes) {
                etp.m_EyeTexID = 0;
                etp.m_Width = 0;
                etp.m_Height = 0;
            }
            program = 0;
        }
    }

    private static int createTexture(int width, int height) {
        int[] ids = new int[1];
        GLES20.glGenTextures(1, ids, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ids[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        LogTrace("eye texture " + ids[0] + " " + width + "x" + height);
        return ids[0];
    }

    private static int createProgram() {
        int vertex = compileShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER);
        int fragment = compileShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER);
        int prog = GLES20.glCreateProgram();
        GLES20.glAttachShader(prog, vertex);
        GLES20.glAttachShader(prog, fragment);
        GLES20.glLinkProgram(prog);
        int[] linked = new int[1];
        GLES20.glGetProgramiv(prog, GLES20.GL_LINK_STATUS, linked, 0);
        if (linked[0] == 0) {
            LogError("link: " + GLES20.glGetProgramInfoLog(prog));
        }
        return prog;
    }

    private static int compileShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        if (compiled[0] == 0) {
            LogError("compile: " + GLES20.glGetShaderInfoLog(shader));
        }
        return shader;
    }

    private static void drawQuad(int textureId, float[] quad) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(quad.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(quad).position(0);
        int position = GLES20.glGetAttribLocation(program, "aPosition");
        int texCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 16, buffer);
        GLES20.glEnableVertexAttribArray(position);
        buffer.position(2);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 16, buffer);
        GLES20.glEnableVertexAttribArray(texCoord);
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GLES20.glUniform1i(GLES20.glGetUniformLocation(program, "uTexture"), 0);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GLES20.glDisableVertexAttribArray(position);
        GLES20.glDisableVertexAttribArray(texCoord);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
    }
}
