/*
 * Single-method callback contract for stopping playback, with no arguments.
 */
package com.cyveto.mj.videoplugin.interfaces;

public interface IPlayStopListener {
	public void stopPlay();
}
