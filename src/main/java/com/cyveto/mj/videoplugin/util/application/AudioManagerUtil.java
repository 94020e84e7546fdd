/*
 * Converts between a 0 to 100 percentage and the music stream's absolute volume steps, looking up
 * the system audio service on the first read or write and reusing it afterwards.
 */
package com.cyveto.mj.videoplugin.util.application;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

/**
 * AudioManages 工具类
 *
 * @class AudioManagerUtil.java
 */
public class AudioManagerUtil {

    Context context;
    private AudioManager audioManager;


    public AudioManagerUtil(Context context) {
        this.context = context;
    }

    /**
     * Called at the start of each public method, so the service is looked up once and then cached
     * in the field.
     */
    private void initAudioManager() {
        if (audioManager == null) {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }
    }

    /**
     * 获取系统当前音量
     */
    public int getStreamCurrentVolume() {

        initAudioManager();
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        int currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        //1.计算比例
        int percent = Math.round(currentVolume * 100 / maxVolume);
        if (percent < 0) {
            percent = 0;
        }
        if (percent > 100) {
            percent = 100;
        }
        Log.v("soundto", "getStreamCurrentVolume :" + percent);
        return percent;


    }


    /**
     * 设置当前音量
     */
    public void setStreamCurrentVolume(int percentValue) {
        if (percentValue < 0) {
            percentValue = 0;
        }
        if (percentValue > 100) {
            percentValue = 100;
        }
        initAudioManager();
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Float division rounds to the nearest step: 50 percent of 15 steps gives 7.5, which
        // rounds to 8.
        int currentVolume = Math.round(percentValue * maxVolume / 100f);
        Log.v("soundto", "setStreamCurrentVolume :" + currentVolume);
        // A flags value of 0 applies the change without showing the system volume panel or playing
        // a sound.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, currentVolume, 0);
    }


}
