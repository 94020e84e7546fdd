package com.zenralia.sdk.pay.widget;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.opengl.GLES20;
import android.opengl.GLUtils;

/**
 * Holds the VR dialog's selection and turns the drawn dialog into a GL texture on the GL thread.
 */
public class ValidationTexture {

    private static ValidationTexture instance;

    /**
     * 0 none, 1 cancel, 2 confirm.
     */
    private int selectedBtn = 0;

    public static synchronized ValidationTexture getInstance() {
        if (instance == null) {
            instance = new ValidationTexture();
        }
        return instance;
    }

    public void clear() {
        selectedBtn = 0;
        ZenraliaPaySdkCanvas.sweepAngle = 0f;
        ZenraliaPaySdkCanvas.trackerXY = null;
    }

    /**
     * From none to cancel, then between cancel and confirm.
     */
    public void btnSelectionChange() {
        if (selectedBtn == 1) {
            selectedBtn = 2;
        } else {
            selectedBtn = 1;
        }
    }

    public int getSelectedBtn() {
        return selectedBtn;
    }

    public void setBtnSelection(int selection) {
        selectedBtn = selection;
    }

    /**
     * Deletes the previous frame's dialog texture (0 means none).
     */
    public void clearFormerData(int texId) {
        if (texId != 0) {
            GLES20.glDeleteTextures(1, new int[] { texId }, 0);
        }
    }

    /**
     * Draws the dialog with the current selection into a new texture and returns its id. Unity
     * reads textures bottom row first, so the image is flipped for it.
     */
    public int getDialogTexture(int width, int height, String msg, boolean isUnity) {
        Bitmap bitmap = ZenraliaPaySdkCanvas.drawValidation(width, height, msg, selectedBtn, true);
        if (isUnity) {
            Matrix flip = new Matrix();
            flip.postScale(1f, -1f);
            Bitmap flipped = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), flip, false);
            bitmap.recycle();
            bitmap = flipped;
        }
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        bitmap.recycle();
        return textures[0];
    }
}
