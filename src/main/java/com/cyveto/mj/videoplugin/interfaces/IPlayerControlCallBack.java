/*
 * Callback contract for player events: play toggle, seek position, and leaving the page.
 */
package com.cyveto.mj.videoplugin.interfaces;

public interface IPlayerControlCallBack {

	void onPlayChanged();

	void onSeekToChanged(int seekTo);

	void onBackPage();
}
