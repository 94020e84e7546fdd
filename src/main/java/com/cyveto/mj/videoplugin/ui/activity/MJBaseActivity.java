package com.cyveto.mj.videoplugin.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

/**
 * Base of the plugin's screens: onCreate calls initView, initData, initListener in that order,
 * then noNetWork when there is no connection.
 */
public abstract class MJBaseActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
		initListener();
		if (!isNetworkConnected()) {
			Log.i("MJBaseActivity", "no network");
			noNetWork();
		}
	}

	public boolean isNetworkConnected() {
		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public abstract void initView();

	public abstract void initData();

	public abstract void initListener();

	public abstract void noNetWork();
}
