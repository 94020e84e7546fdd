/*
 * Callbacks through which a GLPlayerView reports playback events, each passing the view itself so
 * one listener can serve several views.
 */
package com.jalvarix.viewcore.interfaces;

import com.jalvarix.viewcore.view.GLPlayerView;

public interface IGLPlayerListener {
    void onPrepared(GLPlayerView glVideoView);


    void onCompletion(GLPlayerView glVideoView);


    /**
     * Unlike onError, the extra value here is an Object rather than an int.
     */
    boolean onInfo(GLPlayerView glVideoView, int what, Object extra);


    boolean onError(GLPlayerView glVideoView, int what, int extra);


    void onVideoSizeChanged(GLPlayerView glVideoView, int width, int height);


    void onSeekComplete(GLPlayerView glVideoView);

    void onBufferingUpdate(GLPlayerView glVideoView, int percent);


    void onTimedText(GLPlayerView glVideoView, String text);
}
