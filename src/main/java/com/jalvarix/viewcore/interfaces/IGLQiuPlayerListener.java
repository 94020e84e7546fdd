/*
 * Playback callbacks for GLPlayerView2, the listener type that MediaHelp keeps in a static field.
 */
package com.jalvarix.viewcore.interfaces;

import com.jalvarix.viewcore.view.GLPlayerView2;

public interface IGLQiuPlayerListener {
    void onPrepared(GLPlayerView2 glVideoView);


    void onCompletion(GLPlayerView2 glVideoView);


    boolean onInfo(GLPlayerView2 media, int what, Object extra);


    /**
     * Takes only the error code, with no extra value as in IGLPlayerListener.
     */
    boolean onError(GLPlayerView2 media, int what);


    void onSeekComplete(GLPlayerView2 glVideoView);


    void onBufferingUpdate(GLPlayerView2 glVideoView, int progress);

}
