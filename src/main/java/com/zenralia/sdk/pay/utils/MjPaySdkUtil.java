/*
 * Thin helpers for the payment SDK that hand work to app utilities: meta-data and version lookups,
 * the localized prompt through MjI18N, and opening the download page in a viewer app.
 */
package com.zenralia.sdk.pay.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.cyveto.mj.videoplugin.util.application.ChannelUtil;
import com.rensadex.thome.Utils.Updateutil;
import com.zenralia.sdk.pay.common.MjConfig;
import com.zenralia.sdk.pay.i18n.MjI18N;

/**
 * @ClassName MjPaySdkUtil
 * @Description 支付SDK工具类
 */
public class MjPaySdkUtil {

	/**
	 * 读取应用的meta-data，没有时为"000"
	 */
	public static String getCustomMetaData(Context context, String name) {
		// Delegates to ChannelUtil.getChannelCode with the same name.
		return ChannelUtil.getChannelCode(context, name);
	}

	/**
	 * 应用的版本名，找不到时为""
	 */
	public static String getVersionName(Context context) {
		return Updateutil.getVersionCode(context);
	}

	/**
	 * 按当前语言拼出支付提示语
	 */
	public static String buildPayMsg(String sum) {
		return MjI18N.getInstance().getPayMsgI18NString(sum);
	}

	/**
	 * 打开魔境App的下载页
	 */
	public static void downloadMjApp(Activity activity) {
		Log.i("MjPaySdkUtil", "downloadMjApp " + MjConfig.MJ_APP_DOWNLOAD_URL);
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(MjConfig.MJ_APP_DOWNLOAD_URL));
		// NEW_TASK lets the viewer start in its own task. If no app handles the URL, startActivity
		// throws ActivityNotFoundException.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
	}
}
