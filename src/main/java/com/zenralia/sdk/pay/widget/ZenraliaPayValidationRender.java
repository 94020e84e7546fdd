/*
 * Draws the VR payment prompt each frame. Both eye textures are cleared to transparent through an
 * offscreen framebuffer, then the SDK composites the dialog texture from the ValidationTexture
 * singleton over them. In multiscreen mode each frame also computes a head-tracker screen point
 * and asks CrashUtils which button that point is over. It then drives a timed sweep on a
 * main-thread Handler, and a completed sweep calls the activity's btnSelected. The message, Unity
 * and screen-type setters take effect from the next frame, and the activity calls them in onCreate
 * before attaching the renderer.
 */
package com.zenralia.sdk.pay.widget;

import android.app.Activity;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;

import com.cyveto.zenralia.EyeTextureParameter;
import com.cyveto.zenralia.ZenraliaSDK;
import com.cyveto.zenralia.ZenraliaSurfaceView;
import com.zenralia.sdk.pay.widget.utils.CrashUtils;

import java.nio.IntBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Renderer for the VR payment validation screen. Clears both eye textures
 * and draws the confirmation dialog texture as an overlay.
 */
public class ZenraliaPayValidationRender implements GLSurfaceView.Renderer {

    private Activity activity;
    private String message = "";
    private boolean isUnity = false;
    private int screenType = 1; // 1:singlescreen, 2:multiscreen, default:1

    /**
     * Created once in onSurfaceCreated and reused to attach each eye texture in turn.
     */
    private int framebuffer;
    /**
     * The texture built in the previous frame; it is passed to clearFormerData before the next one
     * is built.
     */
    private int dialogTexture;

    // =========== crash =========
    private boolean sweeping;
    /**
     * Handler() binds to the looper of the constructing thread. The renderer is built in onCreate,
     * so these messages, including btnSelected, run on the main thread, not the GL thread. Message
     * 0 advances the sweep by 12 degrees every 100 ms. Message 1 resets it. The render thread starts
     * and cancels sweeps under this handler's lock; a step left over from a cancelled sweep, or
     * one that comes after the dialog closed, ends the chain without a step or a choice.
     */
    private Handler sweepHandler = new Handler() {
        @Override
        public synchronized void handleMessage(Message msg) {

            switch (msg.what) {
                case 0:
                    if (!sweeping || activity.isFinishing()) {
                        break;
                    }
                    // The angle grows in steps of 12 degrees. The 30th step reaches exactly 360
                    // and schedules one more step. The 31st step overshoots, is clamped to 360 and
                    // confirms the current choice, about 300 + 30 × 100 = 3300 ms after the sweep
                    // starts.
                    ZenraliaPaySdkCanvas.sweepAngle += 12f;
                    if (ZenraliaPaySdkCanvas.sweepAngle > 360f) {
                        ZenraliaPaySdkCanvas.sweepAngle = 360f;
                        if (activity instanceof ZenraliaPayValidationActivity) {
                            ((ZenraliaPayValidationActivity) activity).btnSelected();
                        }
                    } else {
                        sweepHandler.sendEmptyMessageDelayed(0, 100);
                    }
                    break;

                case 1:
                    ZenraliaPaySdkCanvas.sweepAngle = 0f;
                    break;
            }

        }

    };

    // ============ crash ============

    public ZenraliaPayValidationRender(Activity activity) {
        // Resets the shared ValidationTexture state so nothing carries over from an earlier
        // dialog.
        ValidationTexture.getInstance().clear();
        this.activity = activity;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        renderToTexture();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {

        // Notify SDK
        ZenraliaSDK.LogTrace("EnterZenraliaWorld");
        // Passes the new surface size on to the SDK surface view.
        ZenraliaSurfaceView.OnSurfaceChanged(width, height);

    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {

        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);

        framebuffer = createFramebuffer();

        // Notify SDK
        ZenraliaSDK.LogTrace("EnterZenraliaWorld");
    }

    private static int createFramebuffer() {
        IntBuffer framebuffers = IntBuffer.allocate(1);
        GLES20.glGenFramebuffers(1, framebuffers);
        return framebuffers.get(0);
    }

    public void renderToTexture() {
        if (screenType == 2) { // multiscreen
            ZenraliaPaySdkCanvas.trackerXY = computeTrackerXY();
        } else {
            ZenraliaPaySdkCanvas.trackerXY = null;
        }
        int[] eyeTextureId = new int[] { 0, 0 };
        int textureHeight = 0;
        int textureWidth = 0;

        // i + 1 selects eye 1, then eye 2. The width and height are left at eye 2's values and
        // size the dialog texture below.
        for (int i = 0; i < 2; i++) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffer);

            EyeTextureParameter textureParameter = ZenraliaSDK.GetEyeTextureParameter(i + 1);
            textureHeight = textureParameter.m_Height;
            textureWidth = textureParameter.m_Width;
            eyeTextureId[i] = textureParameter.m_EyeTexID;

            // An eye texture id of 0, or one GL does not recognise as a texture, is skipped rather
            // than cleared.
            if (eyeTextureId[i] != 0 && GLES20.glIsTexture(eyeTextureId[i])) {
                GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, textureParameter.m_EyeTexID, 0);
                GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
                GLES20.glViewport(0, 0, textureParameter.m_Width, textureParameter.m_Height);
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            }

            // Detaches the texture and rebinds the default framebuffer so no offscreen binding is
            // left for the SDK draw below.
            GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, 0, 0);
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        }

        ValidationTexture.getInstance().clearFormerData(dialogTexture);
        if (screenType == 2) { // crash in multiscreen mode, not in single screen
            // The button index under the tracker point also becomes the highlighted selection.
            int btnIndex = CrashUtils.crashButton(textureWidth, textureHeight);
            handleCrashButton(btnIndex);
            ValidationTexture.getInstance().setBtnSelection(btnIndex);
        }
        dialogTexture = ValidationTexture.getInstance().getDialogTexture(textureWidth, textureHeight, message, isUnity);

        // draw texture
        ZenraliaSDK.SetOverlayPosition(0.0f, 0.0f, 1.0f, 1.0f);
        ZenraliaSDK.DrawTextureWithOverlay(eyeTextureId[0], eyeTextureId[1], dialogTexture, 0);
    }

    private void handleCrashButton(int btnIndex) {
        synchronized (sweepHandler) {
            // A nonzero index starts a sweep only from rest (angle 0 and not sweeping), so staying
            // on a button does not restart it; the first step comes after 300 ms. Index 0 cancels
            // pending steps and queues a reset of the angle.
            if (btnIndex != 0 && ZenraliaPaySdkCanvas.sweepAngle == 0 && !sweeping) {
                sweeping = true;
                sweepHandler.sendEmptyMessageDelayed(0, 300);
            } else if (btnIndex == 0) {
                sweeping = false;
                sweepHandler.removeMessages(0);
                sweepHandler.sendEmptyMessage(1);
            }
        }
    }

    // =================== computeTrackerXY BEGIN ====================
    private boolean firstFrame = true;
    private float[] headQuat = new float[] { 0.0f, 0.0f, 0.0f, 0.0f };
    private float[] headQuatPrev = new float[] { 0.0f, 0.0f, 0.0f, 0.0f };

    private float[] computeTrackerXY() {

        // headQuat is read only while firstFrame holds, so it is kept from the first frame whose
        // x, y and z are all away from zero; headQuatPrev is refreshed on every later frame.
        if (firstFrame) {
            ZenraliaSDK.getLastHeadQuarternion(headQuat);
        }

        float[] res;
        if (Math.abs(headQuat[1]) < 0.001f || Math.abs(headQuat[2]) < 0.001f || Math.abs(headQuat[3]) < 0.001f) {
            // Until a usable headQuat exists the tracker sits at the screen centre, and firstFrame
            // stays true so the next frame reads it again.
            res = new float[] { 0.5f, 0.5f };
        } else {
            ZenraliaSDK.getLastHeadQuarternion(headQuatPrev);
            if (firstFrame) {
                firstFrame = false;
            }

            // input : x y z w prevx prevy prevz prevw ndcX ndcY
            // output : ndcX ndcY
            float[] params = new float[] { headQuat[1], headQuat[2], headQuat[3], headQuat[0], headQuatPrev[1], headQuatPrev[2], headQuatPrev[3], headQuatPrev[0], 0, 0 };
            ZenraliaSDK.getDirectionalInScreen(params);
            res = new float[] { params[8], params[9] };
        }
        return res;
    }

    // =================== computeTrackerXY END ====================

    public void setMsg(String msg) {
        message = msg;
        // A null message becomes "", so the texture builder always gets a string.
        if (message == null) {
            message = "";
        }

    }

    public void setIsUnity(boolean isUnity) {
        this.isUnity = isUnity;
    }

    public void setScreenType(int screenType) {
        this.screenType = screenType;
    }

}
