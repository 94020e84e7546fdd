/*
 * Shows a countdown screen over a scaled-down background image, then opens GLIndexActivity when
 * the device is turned to landscape. It passes on the toPage, data, isPanorama and videoDimension
 * extras it received. onSensorChanged turns accelerometer readings into an orientation from 0 to
 * 359 degrees and posts it to messageHandler, which decides whether to launch. onResume starts the
 * sensor listener and a TimeCount, and onPause stops them. isFinish keeps the player from being
 * launched twice, and when the player returns (request code 101) this screen finishes with
 * RESULT_CANCELED.
 */
package com.cyveto.mj.videoplugin.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyveto.mj.videoplugin.R;
import com.cyveto.mj.videoplugin.util.viewutil.MinifyImageUtil;
import com.cyveto.mj.videoplugin.util.viewutil.TimeCount;

public class GoUnity extends MJBaseActivity implements SensorEventListener,
		OnClickListener {

	/**
	 * Message.what tag used for orientation messages sent from onSensorChanged to messageHandler.
	 */
	private static final int messageType = 888;
	/**
	 * Sent when the device lies too flat for the angle to be trusted, and never triggers a launch.
	 */
	public static final int ORIENTATION_UNKNOWN = -1;

	private SensorManager sensorManager;
	private ImageView back;
	private TextView second;
	private int toPage;
	private String data;
	private int isPanorama;
	private int videoDimension;

	private TimeCount timeCount;
	/**
	 * Set by finish() and after the player is launched, so later landscape readings start nothing.
	 */
	public boolean isFinish = false;
	private RelativeLayout backgroundLayout;
	private Bitmap zoomBitmap;
	private OnAudioFocusChangeListener afChangeListener;
	private AudioManager audioManager;
	@Override
	public void initView() {
		setContentView(R.layout.activity_gounity);
		backgroundLayout = (RelativeLayout) findViewById(R.id.go_unity_bg);
		// Kept in a field so onDestroy can recycle it.
		zoomBitmap = MinifyImageUtil.getInstance().zoomBitmap(this);
		backgroundLayout.setBackground(new BitmapDrawable(getResources(), zoomBitmap));
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		back = (ImageView) findViewById(R.id.go_unity_back);
		back.setOnClickListener(this);
		second = (TextView) findViewById(R.id.go_unity_second);
	}

	@Override
	public void initData() {
		loadIntentExtras();
	}

	@Override
	public void initListener() {

	}

	@Override
	public void noNetWork() {

	}

	/**
	 * Missing int extras fall back to 0, and data stays null when absent.
	 */
	private void loadIntentExtras() {
		Intent intent = getIntent();
		if (intent == null) {
			return;
		}

		toPage = intent.getIntExtra("toPage", 0);
		String dataStr = intent.getStringExtra("data");
		if (dataStr != null) {
			data = intent.getStringExtra("data");
		}
		isPanorama = intent.getIntExtra("isPanorama", 0);
		videoDimension = intent.getIntExtra("videoDimension", 0);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stops orientation updates and the countdown, so a backgrounded screen neither launches
		// nor keeps counting.
		if (sensorManager != null) {
			sensorManager.unregisterListener(GoUnity.this);
		}
		if (timeCount!=null) {
			timeCount.cancel();
		}
	} 

	@Override
	protected void onResume() {
		super.onResume();
		
		if (sensorManager != null) {
			sensorManager.registerListener(this,
					sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_UI);
		}
		// A new TimeCount is built on each resume because onPause cancels the old one. It gets
		// 3200 and 1000, the seconds TextView and the same extras that are forwarded to the
		// player.
		timeCount = new TimeCount(this, 3200, 1000, second, toPage, data, isPanorama, videoDimension);
		timeCount.start();
	}

	@Override
	public void finish() {
		isFinish = true;
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The player was opened with code 101, so its return closes this screen as well.
		if(requestCode == 101){
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float[] values = event.values;
		int sensortype = event.sensor.getType();
		if (sensortype == Sensor.TYPE_ACCELEROMETER) {
			int orientation = ORIENTATION_UNKNOWN;
			// Negating the readings gives the direction gravity pulls in each axis.
			float X = -values[0];
			float Y = -values[1];
			float Z = -values[2];
			float magnitude = X * X + Y * Y;
			// Don't trust the angle if the magnitude is small compared to the z
			// value
			if (magnitude * 4 >= Z * Z) {
				float OneEightyOverPi = 57.29577957855f;
				// atan2 gives -180 to 180 degrees. Upright portrait, with X=0 and Y=-9.8, gives
				// angle 90 and orientation 0.
				float angle = (float) Math.atan2(-Y, X) * OneEightyOverPi;
				orientation = 90 - (int) Math.round(angle);
				// normalize to 0 - 359 range
				while (orientation >= 360) {
					orientation -= 360;
				}
				while (orientation < 0) {
					orientation += 360;
				}
			}

			if (messageHandler != null) {
				Message msg = messageHandler.obtainMessage();
				msg.what = messageType;
				msg.arg1 = orientation;
				msg.sendToTarget();
			}
		}
	}

	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case messageType:
				int orientation = msg.arg1;
				// Device turned to landscape: open the player
				if (orientation > 240 && orientation < 300) {
					// Readings keep arriving until onPause unregisters the sensor, so this check
					// blocks a second launch.
					if (isFinish) {
						return;
					}
					if (timeCount != null) {
						timeCount.cancel();
					}
					
					// Audio focus is taken for the music stream before the player starts, and the
					// listener ignores focus changes.
					audioManager = (AudioManager) getApplication().getSystemService(Context.AUDIO_SERVICE);;
					afChangeListener = new OnAudioFocusChangeListener() {
						public void onAudioFocusChange(int focusChange) {
						}
					};
					int result = audioManager.requestAudioFocus(afChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

					if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
						
					}
					
					Intent intent = new Intent(GoUnity.this,
							GLIndexActivity.class);
					intent.putExtra("toPage", toPage);
					intent.putExtra("data", data);
					intent.putExtra("isPanorama", isPanorama);
					intent.putExtra("videoDimension", videoDimension);
					startActivityForResult(intent, 101);
					
					isFinish = true;
					
				}
				break;
			}
		}
	};

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.go_unity_back) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// audioManager is set only once a launch has happened, and the same listener object
		// releases the focus.
		if (audioManager != null) {
			audioManager.abandonAudioFocus(afChangeListener);
		}
		// Frees the pixel memory of the background bitmap built in initView.
		if (!zoomBitmap.isRecycled() && zoomBitmap != null) {
			zoomBitmap.recycle();
		}
	}

}
