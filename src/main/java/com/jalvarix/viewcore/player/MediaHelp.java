/*
 * Keeps one shared MediaPlayer and one listener in static fields, and creates the player on the
 * first getInstance call. Until a player exists, resume and pause do nothing. release frees the
 * player, clears the field and resets the state to idle, so the next getInstance builds a fresh
 * player.
 */
package com.jalvarix.viewcore.player;

import android.media.MediaPlayer;

import com.jalvarix.viewcore.interfaces.IGLQiuPlayerListener;

public class MediaHelp {
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PREPARED = 2;
    private static MediaPlayer mPlayer;
    private static IGLQiuPlayerListener mListener;

    /**
     * Within this class only release writes it, setting it back to STATE_IDLE.
     */
    public static int mState = STATE_IDLE;

    public static MediaPlayer getInstance() {
        if (mPlayer == null) {
            mPlayer = new MediaPlayer();
        }
        return mPlayer;
    }

    public static void setListener(IGLQiuPlayerListener listener) {
        mListener = listener;
    }

    public static IGLQiuPlayerListener getListener() {
        return mListener;
    }

    public static void resume() {
        if (mPlayer != null) mPlayer.start();
    }

    public static void pause() {
        if (mPlayer != null) mPlayer.pause();
    }

    public static void release() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
            mState = STATE_IDLE;
        }
    }
}
