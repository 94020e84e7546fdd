/*
 * Renders each eye into a shared offscreen framebuffer and hands both eye textures to the
 * ZenraliaSDK for distortion. beforeDraw(eye) attaches that eye's SDK texture, clears it and sets
 * the viewport. afterDraw detaches and unbinds, then either draws both stored textures or rebuilds
 * the framebuffer if either texture is invalid. The framebuffer name, both texture ids and the
 * last texture size persist between calls.
 */
package com.jalvarix.distortion;

import android.opengl.GLES30;

import com.cyveto.zenralia.EyeTextureParameter;
import com.cyveto.zenralia.ZenraliaSDK;

import java.nio.IntBuffer;

/**
 * 该类用于对魔镜图像进行畸变处理。
 *
 */
public class Distortion {
    // 该类属于单例模式。
    private static Distortion sharedInstance;

    // 畸变处理需要使用帧缓冲。
    private int framebuffer;
    // 设置两只眼睛的纹理ID。
    private int[] textureIds = {0, 0};
    // 纹理宽高。
    private int textureWidth = 0;
    private int textureHeight = 0;

    public Distortion() {
        resetFramebuffer();
    }

    /**
     * Lazily creates the shared instance on the first call and returns that same object on every
     * later call.
     */
    public static Distortion getInstance() {
        if (sharedInstance == null) {
            sharedInstance = new Distortion();
        }
        return sharedInstance;
    }

    /**
     * 创建新的帧缓冲。
     */
    public void setScreen(int width, int height) {
        // Deletes the current framebuffer and generates a new one. Width and height do not affect
        // it.
        GLES30.glDeleteFramebuffers(1, new int[]{framebuffer}, 0);
        framebuffer = createFramebuffer();
    }

    /**
     * 将帧缓冲ID置为无效值。
     */
    private void resetFramebuffer() {
        // -1 marks that no framebuffer has been generated yet; setScreen or afterDraw replaces it
        // with a generated name.
        framebuffer = -1;
    }

    /**
     * 开始绘制纹理，每只眼睛各调用一次。
     *
     * @param eye 0表示左眼，1表示右眼。
     */
    public void beforeDraw(int eye) {
        // 绑定帧缓冲。
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, framebuffer);

        // 获取纹理参数数据。
        EyeTextureParameter etp = ZenraliaSDK.GetEyeTextureParameter(eye + 1);

        // 获取纹理ID。
        textureIds[eye] = etp.m_EyeTexID;

        // 连接纹理至帧缓冲。
        GLES30.glFramebufferTexture2D(GLES30.GL_FRAMEBUFFER, GLES30.GL_COLOR_ATTACHMENT0,
                GLES30.GL_TEXTURE_2D, textureIds[eye], 0);

        // 进行清屏操作。
        GLES30.glClear(GLES30.GL_COLOR_BUFFER_BIT | GLES30.GL_DEPTH_BUFFER_BIT);

        // Sets the colour that later glClear calls fill with.
        GLES30.glClearColor(0f, 0f, 0f, 0f);

        // 使用纹理的长宽设置显示区域。
        textureWidth = etp.m_Width;
        textureHeight = etp.m_Height;
        GLES30.glViewport(0, 0, textureWidth, textureHeight);
    }

    /**
     * 绘制纹理完后，利用该函数进行畸变处理。
     */
    public void afterDraw() {
        // 解除纹理关联。
        GLES30.glFramebufferTexture2D(GLES30.GL_FRAMEBUFFER, GLES30.GL_COLOR_ATTACHMENT0,
                GLES30.GL_TEXTURE_2D, 0, 0);

        // 解除帧缓冲。
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, 0);

        // 畸变处理左右纹理。
        if (GLES30.glIsTexture(textureIds[0]) && GLES30.glIsTexture(textureIds[1])) {
            ZenraliaSDK.DrawTexture(textureIds[0], textureIds[1]);
        } else {
            // 纹理无效时重新创建帧缓冲。
            GLES30.glDeleteFramebuffers(1, new int[]{framebuffer}, 0);
            framebuffer = createFramebuffer();
        }
    }

    private static int createFramebuffer() {
        IntBuffer buffer = IntBuffer.allocate(1);
        GLES30.glGenFramebuffers(1, buffer);
        // glGenFramebuffers writes one new name into the single-slot buffer, and that name is
        // returned.
        return buffer.get(0);
    }

    public int getTextureWidth() {
        return textureWidth;
    }

    public int getTextureHeight() {
        return textureHeight;
    }

}
