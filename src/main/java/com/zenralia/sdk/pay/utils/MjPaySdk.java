/*
 * Single shared relay between the payment SDK and the app. start stores the app's listener and
 * sets mIsStart, the four result methods forward to that listener, and stop clears both callbacks.
 * showPayValidation records an InnerCallBack and opens the confirmation activity with the sum.
 * That callback can be replaced with setInnerCallBack and fetched with getInnerCallBack. Results
 * arriving after stop are logged and dropped, because the listener is then null.
 */
package com.zenralia.sdk.pay.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zenralia.sdk.pay.widget.ZenraliaPayValidationSingleActivity;

/**
 * @ClassName MjPaySdk
 * @Description 独立模式的支付SDK入口：启动后，认证、支付、余额、登录的结果都交给调用方的监听
 */
public class MjPaySdk {

	private static final String TAG = "MjPaySdk";

	/**
	 * 独立模式是否已启动；启动后结果交给本SDK，而不是游戏宿主
	 */
	public static boolean mIsStart = false;

	/**
	 * Created on the first getInstance call and kept for the life of the process.
	 */
	private static MjPaySdk instance;

	private MjPayListener listener;
	private InnerCallBack innerCallBack;
	/**
	 * Bound to the main looper, so posted runnables run on the UI thread.
	 */
	private Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * 支付确认框的结果：用户确认为true，取消或返回为false
	 */
	public interface InnerCallBack {
		void mjGetPayTokenValidationCallback(boolean isValidSuccess);
	}

	/**
	 * 调用方接收结果的监听，都在主线程回调
	 */
	public interface MjPayListener {
		void onLoginCallback(String result);

		void onVerifyCallback(String code);

		void onPayCallback(String code, String desc, String arg1, String arg2, String arg3);

		void onGetBalanceCallback(String json);
	}

	public static MjPaySdk getInstance() {
		if (instance == null) {
			instance = new MjPaySdk();
		}
		return instance;
	}

	/**
	 * 启动独立模式
	 */
	public void start(MjPayListener listener) {
		this.listener = listener;
		mIsStart = true;
	}

	/**
	 * 停止独立模式
	 */
	public void stop() {
		mIsStart = false;
		listener = null;
		innerCallBack = null;
	}

	/**
	 * 弹出支付确认框，用户的选择交给callBack
	 */
	public void showPayValidation(Activity activity, String sum, InnerCallBack callBack) {
		// Stored before the activity starts; a later call here or to setInnerCallBack replaces it.
		innerCallBack = callBack;
		Intent intent = new Intent(activity, ZenraliaPayValidationSingleActivity.class);
		intent.putExtra("sum", sum);
		activity.startActivity(intent);
	}

	/**
	 * 自行启动确认框（如VR确认框）时，设置接收结果的回调
	 */
	public void setInnerCallBack(InnerCallBack callBack) {
		innerCallBack = callBack;
	}

	public InnerCallBack getInnerCallBack() {
		return innerCallBack;
	}

	/**
	 * 登录结果来自魔境App的远程服务（binder线程），转到主线程
	 */
	public void onLoginCallback(final String result) {
		Log.i(TAG, "onLoginCallback " + result);
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				// Checked when the runnable runs, so a stop between post and run drops the result.
				if (listener != null) {
					listener.onLoginCallback(result);
				}
			}
		});
	}

	/**
	 * Unlike onLoginCallback, this method and the two below call the listener on the calling
	 * thread.
	 */
	public void onVerifyCallback(String code) {
		Log.i(TAG, "onVerifyCallback " + code);
		if (listener != null) {
			listener.onVerifyCallback(code);
		}
	}

	public void onPayCallback(String code, String desc, String arg1, String arg2, String arg3) {
		Log.i(TAG, "onPayCallback " + code + " " + desc);
		if (listener != null) {
			listener.onPayCallback(code, desc, arg1, arg2, arg3);
		}
	}

	public void onGetBalanceCallback(String json) {
		Log.i(TAG, "onGetBalanceCallback " + json);
		if (listener != null) {
			listener.onGetBalanceCallback(json);
		}
	}
}
