package com.cyveto.zenralia;

import android.hardware.SensorManager;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.GLES20;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the Zenralia VR runtime (not served): the native runtime's Java face. It logs
 * through android.util.Log, hands out one GL texture per eye (half the surface wide, made in the
 * current GL context) and draws nothing: DrawTexture and DrawTextureWithOverlay only log. The head
 * pose is the phone's orientation from the game rotation vector sensor (ZenraliaSurfaceView passes
 * it on while resumed; the identity before that) in the frame where the identity is the head
 * upright looking at the horizon (x right, y up, -z ahead), and head rotations are projected onto
 * the screen.
 */
public class ZenraliaSDK {
    private static final String TAG = "ZenraliaSDK";
    private static final int DEFAULT_EYE_SIZE = 1024;

    private static int screenWidth;
    private static int screenHeight;
    private static String lastGlassesKey = "";
    // w, x, y, z
    private static final float[] head = {1f, 0f, 0f, 0f};

    // GL objects belong to the context they were made in
    private static EGLContext glContext;
    private static final EyeTextureParameter[] eyes = {new EyeTextureParameter(), new EyeTextureParameter()};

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
     * A raw controller packet for the runtime; the stand-in has no use for it.
     */
    public static void SendControllerData(byte[] data, int len) {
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
        EGLContext current = EGL14.eglGetCurrentContext();
        if (current == null ? glContext != null : !current.equals(glContext)) {
            glContext = current;
            for (EyeTextureParameter etp : eyes) {
                etp.m_EyeTexID = 0;
            }
        }
        EyeTextureParameter etp = eyes[eye == 2 ? 1 : 0];
        int width = screenWidth > 1 ? screenWidth / 2 : DEFAULT_EYE_SIZE;
        int height = screenHeight > 0 ? screenHeight : DEFAULT_EYE_SIZE;
        if (etp.m_EyeTexID == 0 || !GLES20.glIsTexture(etp.m_EyeTexID)
                || etp.m_Width != width || etp.m_Height != height) {
            if (etp.m_EyeTexID != 0 && GLES20.glIsTexture(etp.m_EyeTexID)) {
                GLES20.glDeleteTextures(1, new int[]{etp.m_EyeTexID}, 0);
            }
            int[] ids = new int[1];
            GLES20.glGenTextures(1, ids, 0);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ids[0]);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            etp.m_EyeTexID = ids[0];
            etp.m_Width = width;
            etp.m_Height = height;
            LogTrace("eye texture " + ids[0] + " " + width + "x" + height);
        }
        return etp;
    }

    public static void DrawTexture(int leftTexId, int rightTexId) {
        LogTrace("DrawTexture " + leftTexId + " " + rightTexId);
    }

    public static void SetOverlayPosition(float x, float y, float w, float h) {
        LogTrace("SetOverlayPosition " + x + " " + y + " " + w + " " + h);
    }

    public static void DrawTextureWithOverlay(int leftTexId, int rightTexId, int overlayTexId, int flag) {
        LogTrace("DrawTextureWithOverlay " + leftTexId + " " + rightTexId + " " + overlayTexId + " " + flag);
    }

    /**
     * A game rotation vector reading and the display's rotation (Surface.ROTATION_*): the head
     * pose is the phone's orientation turned about the screen's normal, so that x points right and
     * y up on the screen as it is shown, in the frame of a head upright at the horizon: the
     * sensor's world (x east, y north, z up) turned -90 degrees about x, so that north is -z and
     * up is +y.
     */
    static synchronized void setHeadRotation(float[] rotationVector, int displayRotation) {
        float[] q = new float[4];
        SensorManager.getQuaternionFromVector(q, rotationVector);
        double half = -Math.PI / 4 * displayRotation;
        float[] turned = multiply(new float[]{q[1], q[2], q[3], q[0]},
                new float[]{0f, 0f, (float) Math.sin(half), (float) Math.cos(half)});
        float s = (float) Math.sqrt(0.5);
        turned = multiply(new float[]{-s, 0f, 0f, s}, turned);
        head[0] = turned[3];
        head[1] = turned[0];
        head[2] = turned[1];
        head[3] = turned[2];
    }

    /**
     * The head pose as w, x, y, z.
     */
    public static synchronized void getLastHeadQuarternion(float[] quat) {
        System.arraycopy(head, 0, quat, 0, 4);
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
}
