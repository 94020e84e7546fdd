/*
 * Detail screen for one video: it shows the title, prepares an inline preview from a URL passed in
 * a bundle, and hands the same URL to GoUnity for VR viewing. MJBaseActivity calls initView before
 * initData, so the views exist when the bundle values are applied.
 */
package com.cyveto.mj.videoplugin.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.cyveto.mj.videoplugin.R;

/**
 * Detail page of one video: its title and a preview player; "VR观看" opens the countdown screen
 * that leads to the VR player.
 */
public class MJVideoDetailActivity extends MJBaseActivity implements View.OnClickListener {

	private VideoView playerView;
	private ImageView playView;
	private String url;
	private String resId;
	private String title;
	private String fromPage;

	@Override
	public void initView() {
		setContentView(R.layout.activity_video_detail);
		playerView = (VideoView) findViewById(R.id.view_playerview);
		playView = (ImageView) findViewById(R.id.imageview_play);
	}

	@Override
	public void initData() {
		// All four values come from the bundle stored under key_intent_bundle; the URL is used
		// unchanged for the preview and for the VR extras.
		Bundle bundle = getIntent().getBundleExtra("key_intent_bundle");
		url = bundle.getString("key_intent_url");
		resId = bundle.getString("key_intent_resid");
		title = bundle.getString("key_intent_title");
		fromPage = bundle.getString("key_intent_frompage");
		Log.i("MJVideoDetail", "resid " + resId + " from " + fromPage + " url " + url);
		((TextView) findViewById(R.id.app_title_name)).setText(title);
		((TextView) findViewById(R.id.detail_name_textview)).setText(title);
		findViewById(R.id.app_connect_status_light).setVisibility(View.GONE);
		findViewById(R.id.app_title_go_vr).setVisibility(View.GONE);
		// Only the source is set here; playback waits for a tap on the play image.
		playerView.setVideoPath(url);
	}

	@Override
	public void initListener() {
		findViewById(R.id.app_title_back_imagebtn).setOnClickListener(this);
		findViewById(R.id.imagebtn_in_vr).setOnClickListener(this);
		playView.setOnClickListener(this);
	}

	@Override
	public void noNetWork() {
		Toast.makeText(this, "网络未连接", Toast.LENGTH_SHORT).show();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The video is paused only if it is playing, and the play image shows again so a tap
		// resumes it through start().
		if (playerView.isPlaying()) {
			playerView.pause();
			playView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.app_title_back_imagebtn) {
			finish();
		} else if (id == R.id.imageview_play) {
			playerView.start();
			playView.setVisibility(View.GONE);
		} else if (id == R.id.imagebtn_in_vr) {
			// The extras use the same keys GLIndexActivity reads; toPage 1 with a non-null URL
			// asks for the player, always as a 2D panorama (isPanorama 1, videoDimension 0).
			Intent intent = new Intent(this, GoUnity.class);
			intent.putExtra("toPage", 1);
			intent.putExtra("data", url);
			intent.putExtra("isPanorama", 1);
			intent.putExtra("videoDimension", 0);
			startActivity(intent);
		}
	}
}
