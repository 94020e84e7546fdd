/*
 * List screen: a two-column grid whose first row is a full-width header and whose other rows are
 * videos read from a bundled JSON asset. The chair's connection state and program list live in
 * static fields, seeded from the launching intent and updated by the ACTION_APP_TO_PLUGIN
 * broadcast. A chosen program index goes out as an ACTION_MASSAGE broadcast limited to holders of
 * PERMISSION_MASSAGE. A network receiver hides or shows the no-network layout and updates the
 * adapter when the connection returns. Both receivers are registered in initListener and
 * unregistered in onDestroy.
 */
package com.cyveto.mj.videoplugin.ui.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.cyveto.mj.videoplugin.R;
import com.cyveto.mj.videoplugin.bean.ContentInfo;
import com.cyveto.mj.videoplugin.interfaces.INetReceiverListener;
import com.cyveto.mj.videoplugin.receiver.NetReceiver;
import com.cyveto.mj.videoplugin.ui.view.MainListAdapter;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Video list of the plugin, started by the device tab with the chair's connection state and its
 * massage programs. A program picked here goes back to the app as a MASSAGE broadcast; the app
 * tells the chair's state with MASSAGE_APP_TO_PLUGIN.
 */
public class MainActivity extends MJBaseActivity implements View.OnClickListener {

	public static final String ACTION_MASSAGE = "com.cyveto.mj.videoplugin.action.MASSAGE";
	public static final String ACTION_APP_TO_PLUGIN = "com.cyveto.mj.videoplugin.action.MASSAGE_APP_TO_PLUGIN";
	/** Held by this app alone (signature level): the only sender and receiver of ACTION_MASSAGE. */
	public static final String PERMISSION_MASSAGE = "com.cyveto.mj.videoplugin.permission.MASSAGE";

	/** State of the chair and its programs, also read by the VR screen. */
	public static int connectStatus;
	/**
	 * Null when the launching intent has no modeData extra; showMassageDialog handles null and
	 * empty.
	 */
	public static String[] modeData;
	/**
	 * -1 means no program is chosen; AlertDialog's single-choice list then shows no item checked.
	 */
	public static int modeIndex = -1;

	/** The video list shipped with the plugin. */
	private static final String LIST_FILE = "video_list.json";

	private View statusLight;
	private TextView statusText;
	private View noNetworkLayout;
	private NetReceiver netReceiver;
	private BroadcastReceiver appReceiver;
	private MainListAdapter adapter;

	@Override
	public void initView() {
		setContentView(R.layout.activity_video_list);
		statusLight = findViewById(R.id.app_connect_status_light);
		statusText = (TextView) findViewById(R.id.app_connect_status);
		noNetworkLayout = findViewById(R.id.layout_no_network);
		RecyclerView recyclerView = (RecyclerView) findViewById(R.id.app_list_recyle);
		// Two spans per row; getSpanSize gives row 0 both of them.
		GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
		layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				// The header row takes the whole width, the videos two a row.
				return position == 0 ? 2 : 1;
			}
		});
		recyclerView.setLayoutManager(layoutManager);
		adapter = new MainListAdapter(this);
		recyclerView.setAdapter(adapter);
	}

	@Override
	public void initData() {
		Intent intent = getIntent();
		// Each time the screen is created, these statics are overwritten, so a new launch replaces
		// the values of the last one.
		connectStatus = intent.getIntExtra("connectStatus", 0);
		modeData = intent.getStringArrayExtra("modeData");
		modeIndex = intent.getIntExtra("modeIndex", -1);
		Log.i("MainActivity", "connectStatus " + connectStatus + " modeIndex " + modeIndex);
		showConnectStatus();
		adapter.update(loadList());
	}

	private List<ContentInfo> loadList() {
		List<ContentInfo> list = new ArrayList<ContentInfo>();
		try {
			InputStreamReader reader = new InputStreamReader(getAssets().open(LIST_FILE), "UTF-8");
			List<ContentInfo> videos = new Gson().fromJson(reader, new TypeToken<List<ContentInfo>>() {
			}.getType());
			reader.close();
			list.addAll(videos);
		} catch (IOException e) {
			// Only an IOException is caught; a missing asset leaves only the header row.
			Log.i("MainActivity", "video list: " + e);
		}
		// Row 0 of the adapter is the header, never bound as a video.
		ContentInfo head = new ContentInfo();
		head.setTitle("title");
		// The header goes in even when reading failed, so the grid always has the full-width row
		// that getSpanSize expects at position 0. An asset with 8 videos gives a list of 9 and
		// logs "videos 8".
		list.add(0, head);
		Log.i("MainActivity", "videos " + (list.size() - 1));
		return list;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The adapter is refreshed each time the screen returns to the front.
		adapter.refresh();
	}

	@Override
	public void initListener() {
		findViewById(R.id.app_title_back_imagebtn).setOnClickListener(this);
		findViewById(R.id.app_title_go_vr).setOnClickListener(this);
		findViewById(R.id.app_list_bottom_btn).setOnClickListener(this);
		findViewById(R.id.textview_wifi_desc).setOnClickListener(this);
		appReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				// The broadcast updates connectStatus and modeIndex but not modeData; a missing
				// extra resets them to 0 (shown as not connected) and -1.
				connectStatus = intent.getIntExtra("connectStatus", 0);
				modeIndex = intent.getIntExtra("modeIndex", -1);
				Log.i("MainActivity", "app to plugin connectStatus " + connectStatus);
				showConnectStatus();
			}
		};
		registerReceiver(appReceiver, new IntentFilter(ACTION_APP_TO_PLUGIN));
		netReceiver = new NetReceiver(this);
		// On each network change, a connection hides the no-network layout and updates the
		// adapter; no connection shows the layout again.
		netReceiver.setINetReceiverListener(new INetReceiverListener() {
			@Override
			public void receiver() {
				if (isNetworkConnected()) {
					noNetworkLayout.setVisibility(View.GONE);
					adapter.update();
				} else {
					noNetWork();
				}
			}
		});
		netReceiver.registerReceiver();
	}

	@Override
	public void noNetWork() {
		noNetworkLayout.setVisibility(View.VISIBLE);
	}

	private void showConnectStatus() {
		// Only the value 1 counts as connected; any other value shows the red light.
		if (connectStatus == 1) {
			statusLight.setBackgroundColor(Color.GREEN);
			statusText.setText("设备已连接");
		} else {
			statusLight.setBackgroundColor(Color.RED);
			statusText.setText("设备未联网");
		}
	}

	private void showMassageDialog() {
		if (modeData == null || modeData.length == 0) {
			Toast.makeText(this, "没有按摩程序", Toast.LENGTH_SHORT).show();
			return;
		}
		new AlertDialog.Builder(this)
				.setTitle("选择按摩程序")
				.setSingleChoiceItems(modeData, modeIndex, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The dialog closes first; if the chair is not connected, a toast shows,
						// nothing is sent and modeIndex keeps its old value.
						dialog.dismiss();
						if (connectStatus != 1) {
							Toast.makeText(MainActivity.this, "设备未联网", Toast.LENGTH_SHORT).show();
							return;
						}
						sendMassage(MainActivity.this, which);
					}
				})
				.show();
	}

	/** Asks the app to run program index on the chair. */
	public static void sendMassage(Context context, int index) {
		// The static index changes before the broadcast is sent, so the next dialog pre-checks
		// this program without waiting for the app to confirm.
		modeIndex = index;
		Intent intent = new Intent(ACTION_MASSAGE);
		intent.putExtra("modeIndex", index);
		Log.i("MainActivity", "massage " + index);
		// With a receiver permission, only receivers holding PERMISSION_MASSAGE get the broadcast.
		context.sendBroadcast(intent, PERMISSION_MASSAGE);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.app_title_back_imagebtn) {
			// RESULT_OK is set only through this title button; the system back key closes the
			// screen with Activity's default RESULT_CANCELED.
			setResult(RESULT_OK);
			finish();
		} else if (id == R.id.app_title_go_vr) {
			Intent intent = new Intent(this, GoUnity.class);
			// toPage 0 asks for the VR index page rather than a video.
			intent.putExtra("toPage", 0);
			startActivity(intent);
		} else if (id == R.id.app_list_bottom_btn) {
			showMassageDialog();
		} else if (id == R.id.textview_wifi_desc) {
			// The retry text only hides the layout when a connection exists; it does not reload
			// the list.
			if (isNetworkConnected()) {
				noNetworkLayout.setVisibility(View.GONE);
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes both registrations made in initListener.
		unregisterReceiver(appReceiver);
		netReceiver.unregisterReceiver();
	}
}
