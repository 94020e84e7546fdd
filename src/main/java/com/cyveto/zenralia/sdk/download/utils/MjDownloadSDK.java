/*
 * Static calls into the downloader singleton. start only sends an Intent, so the job is handed to
 * the downloader later, when MjDownloadService handles it in onStartCommand. stopAll stops that
 * service, and its onDestroy removes every callback and destroys the downloader, so anything
 * registered earlier is gone after that call.
 */
package com.cyveto.zenralia.sdk.download.utils;

import android.content.Context;
import android.content.Intent;

import com.cyveto.zenralia.ZenraliaDownloader;
import com.cyveto.zenralia.sdk.download.entity.NativeCallbackInfo;
import com.cyveto.zenralia.sdk.download.service.MjDownloadService;

/**
 * Static wrapper around the ZenraliaDownloader singleton. Only start and stopAll go through
 * MjDownloadService. Every other call reaches the downloader directly on the caller's thread.
 */
public class MjDownloadSDK {
	
	private static final String TAG = "MjDownloadSDK";
	
	/**
	 * 初始化SDK
	 * @param context
	 * @param lMemTotalSize
	 * @param lFileTotalSize
	 * @param lJobMaxMemSize
	 * @param lJobMaxFileSize
	 * @param nJobMaxNum
	 * @param cachePath
	 */
	public static void init(Context context,long lMemTotalSize,long lFileTotalSize,long lJobMaxMemSize,
			long lJobMaxFileSize,int nJobMaxNum,String cachePath){
		// Calls the downloader directly, so MjDownloadService's hasInit flag is not set. The
		// service's own init runs only for an Intent whose method is "init", and this class never
		// sends one.
		ZenraliaDownloader.getInstance().init(lMemTotalSize, lFileTotalSize, lJobMaxMemSize, lJobMaxFileSize, nJobMaxNum, cachePath);
	}
	
	/**
	 * 注册回调接口
	 *
	 * @param callback
	 */
	public static void addCallback(ZenraliaDownloader.DownloadCallback callback){
		ZenraliaDownloader.getInstance().addCallback(callback);
	}
	
	/**
	 * 删除回调接口
	 *
	 * @param callback
	 */
	public static void removeCallback(ZenraliaDownloader.DownloadCallback callback){
		ZenraliaDownloader.getInstance().removeCallback(callback);
	}
	
	/**
	 * 删除所有回调接口
	 */
	public static void removeAllCallback(){
		ZenraliaDownloader.getInstance().removeAllCallback();
	}
	
	/**
	 * 文件加入下载队列
	 * @param context
	 * @param srcPath
	 * @param dstPath
	 * @param catchType
	 */
	public static void start(Context context, String srcPath, String dstPath, int catchType){

		ZenraliaDownloader.logDebug(TAG,"------start one begin------");
        // With a null context nothing is sent and the method just returns, so the caller gets no
        // sign that the job was dropped.
        if(context==null){
           ZenraliaDownloader.getInstance().logDebug(TAG,"context is null return");
			return;
        }
        ZenraliaDownloader.logDebug(TAG, "context=" + context.toString());
        ZenraliaDownloader.logTrace(TAG,"url="+srcPath+" ,path="+dstPath+" ,catchType="+catchType);

		// The extra keys here must match the ones MjDownloadService reads. Its catchType default
		// of 2 applies only when the extra is absent, which never happens on this path.
		Intent intent = new Intent(context,MjDownloadService.class);
		intent.putExtra("method", "start");
		intent.putExtra("url",srcPath);
		intent.putExtra("path", dstPath);
		intent.putExtra("catchType", catchType);
		// startService returns before the service handles the Intent, and no job handle comes back
		// from this method.
		context.startService(intent);
	}
	
	public static void pause(long handleId){
		ZenraliaDownloader.getInstance().pause(handleId);
	}

	private static void resume(long handleId){
	}
	
	private static void stop(long handleId){
	}
	
	public static void delete(long handleId){
		ZenraliaDownloader.getInstance().delete(handleId);
	}
	
	public static int getStatus(long handleId){
		return ZenraliaDownloader.getInstance().getStatus(handleId);
	}
	
	public static void cleanCache(){
		ZenraliaDownloader.getInstance().cleanCache();
	}
	
	public static NativeCallbackInfo queryInfo(String srcPath, String dstPath, int catchType){
		return ZenraliaDownloader.getInstance().query(srcPath, dstPath, catchType);
	}
	
	/**
	 * Same as the three-argument queryInfo, but also passes a separate filename straight through
	 * to the downloader's four-argument query.
	 */
	public static NativeCallbackInfo queryInfo(String srcPath, String dstPath, String filename, int catchType){
		return ZenraliaDownloader.getInstance().query(srcPath, dstPath, filename, catchType);
	}
	
	public long getLastErrorCode(long handleId){
		return ZenraliaDownloader.getInstance().JobGetLastErrorCode(handleId);
	}

	/**
	 * Stopping the service runs its onDestroy, which removes all callbacks and calls destroy on
	 * the downloader. A null context does nothing.
	 */
	public static void stopAll(Context context){
		if(context!=null) {
			Intent stop = new Intent(context, MjDownloadService.class);
			context.stopService(stop);
		}
	}
}
