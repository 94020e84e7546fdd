/*
 * Wraps a native download engine in a Java singleton. start asks JobStart to begin a job and maps
 * the native result and filled job info to a start status. It records newly started job ids and
 * reports the outcome to every registered DownloadCallback. The static callback method relays
 * later status and progress for a job, drops its id on paused, complete, error, abort or waiting,
 * and attaches the native error code on failure. Most other calls forward a job id to native code,
 * and all logging passes one level filter before reaching logcat and the native log.
 */
package com.cyveto.zenralia;

import com.cyveto.zenralia.sdk.download.entity.NativeCallbackInfo;
import com.cyveto.zenralia.sdk.download.utils.MjDownloadStatus;

import java.util.HashSet;

public class ZenraliaDownloader {
	private final static String TAG = "ZenraliaDownloader";
	private static ZenraliaDownloader instance = null;

	/**
	 * Log thresholds ordered by severity. A message is kept only when its level is at least the
	 * current level, and anything above the warning level also reaches logcat when isLogcat is
	 * off.
	 */
	private static final int LOG_LEVEL_TRACE = 0;
	private static final int LOG_LEVEL_DEBUG = 10000;
	private static final int LOG_LEVEL_WARNING = 30000;
	private static final int LOG_LEVEL_ERROR = 40000;

	/**
	 * Minimum level written; at trace, the lowest, every message passes.
	 */
	private static int level = LOG_LEVEL_TRACE;

	private static boolean isLogcat = true;

	/**
	 * Listeners notified of start results and progress; null until the first addCallback and again
	 * after removeAllCallback.
	 */
	private static HashSet<DownloadCallback> callbacks;
	/**
	 * Ids of jobs reported as started (status 1) and not yet reported paused, complete, failed,
	 * aborted or waiting; created by getInstance.
	 */
	private static HashSet<Long> ids;

	private ZenraliaDownloader() {

	}

	static {
		// Runs once when the class initializes. If either library cannot be loaded, the class
		// fails to initialize with an UnsatisfiedLinkError, and every native method below depends
		// on these.
		System.loadLibrary("mdklog");
		System.loadLibrary("mdkdownloader");
	}

	/**
	 * Creates the instance and the ids set together, so getInstance must run before start or any
	 * status callback touches ids.
	 */
	public static ZenraliaDownloader getInstance() {
		if (null == instance) {
			instance = new ZenraliaDownloader();
			ids = new HashSet<Long>();
		}

		return instance;
	}

	public boolean init(long lMemTotalSize, // 缓存机制，内存总量,总的内存缓存大小，单位字节，默认0，表示无任务内存总量
			long lFileTotalSize, // 缓存机制，文件总量Byte,总的文件缓存大小，单位字节，默认0，表示无任务文件总量
			long lJobMaxMemSize, // 缓存机制，单任务最大内存量Byte,单个任务能够使用内存缓存的大小，单位字节，默认0，表示无单任务内存量
			long lJobMaxFileSize, // 缓存机制，单任务最大文件量Byte,单个任务能够使用文件缓存的大小，单位字节，默认0，表示无单任务文件量
			int nJobMaxNum, // 最多同时下载多少个文件
			String cachePath// 下载缓存文件本地的地址
	) {
		// The four size limits are in bytes, and per the parameter notes 0 means no limit of that
		// kind; only a successful init is logged.
		boolean success = Init(lMemTotalSize, lFileTotalSize, lJobMaxMemSize, lJobMaxFileSize, nJobMaxNum, cachePath);
		if (success) {
			logDebug(TAG, "success lMemTotalSize=" + lMemTotalSize + ",lFileTotalSize=" + lFileTotalSize + ",lJobMaxMemSize=" + lJobMaxMemSize
					+ ",lJobMaxFileSize=" + lJobMaxFileSize + ",nJobMaxNum=" + nJobMaxNum + ",cachePath=" + cachePath + "\n");
		}

		return success;
	}

	public void addCallback(DownloadCallback callback) {
		logDebug(TAG, "callback=" + callback.toString());
		// Created on demand because removeAllCallback drops the set.
		if (null == callbacks) {
			callbacks = new HashSet<DownloadCallback>();
		}

		if (null != callback) {
			callbacks.add(callback);
		}
	}

	public void removeCallback(DownloadCallback callback) {
		logDebug(TAG, "callback=" + callback.toString());
		if (null != callbacks && null != callback) {
			callbacks.remove(callback);
		}
	}

	public void removeAllCallback() {
		logDebug(TAG, "");
		if (null != callbacks) {
			callbacks.clear();
			callbacks = null;
		}
	}

	/**
	 * 开始一个下载任务
	 * 
	 * @param url
	 *            下载的url
	 * @param savePath
	 *            保存的路径
	 */
	public void start(final String url, final String savePath, final int catchType) {
		logDebug(TAG, "");
		logDebug(TAG, "url=" + url + ",path=" + savePath + ",catchType=" + catchType);

		// Start statuses reported to listeners: 5 for a failed start, 7 for a file already
		// downloaded, 2 for a job already queued, 4 for a stopped job and 1 for a newly started
		// one. id stays 0 where no job id is read.
		int startStatus = 7;
		long id = 0;
		NativeCallbackInfo callbackInfo = new NativeCallbackInfo();
		int nativeStartStatus = JobStart(url, savePath, callbackInfo, catchType);
		logDebug(TAG, "startStatus=" + nativeStartStatus);
		logDebug(TAG, "native info is null=" + (null == callbackInfo));
		// A negative native result means an error.
		if (nativeStartStatus < 0 || null == callbackInfo) {
			startStatus = 5;
		} else {
			if (nativeStartStatus == 1) {// 文件已经下载完成，不需要重新下载
				startStatus = 7;
			} else if (nativeStartStatus == 2) {// 2：表示文件已经在下载列表中了，已经向下载器发送了开始请求，不需要再次请求
				// 下载已经添加的状态
				startStatus = 2;
				id = callbackInfo.getJobID();
			} else {// 表示已经向后台发送了开始请求，但是下载还需要一点时间，需要等下载回调
				// For any native result other than 1 or 2, the job info filled by JobStart
				// decides. Example: job id 57 with a status other than 4 gives startStatus 1 and
				// id 57, which startCallback then adds to ids; job id 0 gives 5.
				if (callbackInfo.getStatus() == 4) {// 下载停止状态
					startStatus = 4;
				} else if (callbackInfo.getJobID() == 0) {
					startStatus = 5;
				} else if (callbackInfo.getJobID() == 1) {
					startStatus = 7;
					id = callbackInfo.getJobID();
				} else {
					// 开始下载状态
					startStatus = 1;
					id = callbackInfo.getJobID();
				}
			}
		}

		// Listeners hear the start outcome on the calling thread before start returns.
		startCallback(id, url, savePath, startStatus);

		logDebug(TAG, "------start one end------\n");
	}

	/**
	 * 暂停下载
	 * 
	 * @param id
	 *            任务的id
	 */
	public void pause(long id) {
		logDebug(TAG, "id=" + id);
		// Uses the native stop call and keeps the job's cache, unlike delete.
		JobStop(id);
	}

	/**
	 * 重新开始下载任务
	 * 
	 * @param id
	 *            任务id
	 */
	private void resume(long id) {
		JobResume(id);
	}

	/**
	 * 停止任务并删除缓存文件
	 * 
	 * @param id
	 *            任务id
	 */
	private void stop(long id) {
		JobStop(id);
		JobDeleteCache(id);
	}

	/** 销毁，应用退出时使用 */
	public void destroy() {
		Destroy();
	}

	/**
	 * Stops the job before deleting its cache, the same steps as stop.
	 */
	public void delete(long id) {
		logDebug(TAG, "id=" + id);
		JobStop(id);
		JobDeleteCache(id);
	}

	/** 停止所有任务 */
	private void stopAll() {
		logDebug(TAG, "=======begin======");
		// Pauses each job still recorded as started.
		if (null != ids && ids.size() > 0) {
			for (Long jobId : ids) {
				pause(jobId);
			}
		}

		logDebug(TAG, "=======end======\n\n");
	}

	/**
	 * 获取任务的状态
	 * 
	 * @param id
	 *            任务id
	 */
	public int getStatus(long id) {
		return JobGetStatus(id);
	}

	/** 清除所有的缓存文件 */
	public void cleanCache() {
		// Passes catch type 0 to the native clean.
		CleanCache(0);
	}

	/**
	 * 获取缓存文件的信息
	 * 
	 * @param strURL
	 * @param strPath
	 * @return
	 */
	public NativeCallbackInfo query(String strURL, String strPath, int catchType) {
		boolean hasInfo = false;
		NativeCallbackInfo normalJobInfo = new NativeCallbackInfo();

		// Returns null for a null or empty URL or path without calling native code, and null when
		// native code reports no info; otherwise it returns the object JobGetInfo filled in.
		if (strURL == null || "".equals(strURL) || strPath == null || "".equals(strPath)) {
			normalJobInfo = null;
		} else {
			hasInfo = JobGetInfo(strURL, strPath, normalJobInfo, catchType);
			if (!hasInfo) {
				normalJobInfo = null;
				logDebug(TAG, "hasInfo=false\n");
			}
		}

		return normalJobInfo;
	}

	/**
	 * 获取缓存文件的信息
	 * 
	 * @param strURL
	 * @param strPath
	 * @param strExtendData
	 * @return
	 */
	public NativeCallbackInfo query(String strURL, String strPath, String strExtendData, int catchType) {
		boolean hasInfo = false;
		NativeCallbackInfo normalJobInfo = new NativeCallbackInfo();

		if (strURL == null || "".equals(strURL) || strPath == null || "".equals(strPath)) {
			normalJobInfo = null;
		} else {
			// Same as the other query, but also passes strExtendData to the native lookup.
			hasInfo = JobGetInfoEx(strURL, strPath, strExtendData, normalJobInfo, catchType);
			if (!hasInfo) {
				normalJobInfo = null;
				logDebug(TAG, "hasInfo=false\n");
			}
		}

		return normalJobInfo;
	}

	public interface DownloadCallback {

		/**
		 * Called once per start with the status chosen in start (1, 2, 4, 5 or 7) and the job id,
		 * which is 0 when none was read.
		 */
		void startCallback(long id, String url, String path, int startStatus);

		/**
		 * 
		 * @param id
		 * @param status
		 *            任务状态
		 * @param rate
		 *            百份比
		 * @param errorCode
		 *            下载失败的错误代码
		 */
		void callback(long id, int status, double rate, long errorCode);
	}

	/**
	 * Fans a job status update out to every listener. Paused, complete, error, abort and waiting
	 * statuses drop the id from ids, so stopAll no longer pauses that job. Only for ERROR is the
	 * last native error code fetched, once per listener, and passed on; other statuses pass 0.
	 */
	private static void callback(long id, int status, double rate) {
		// 上报多个任务错误的时候，同时上报会讲所有的回调都触发一遍

		if (status != MjDownloadStatus.DOWNLOADING) {
			logTrace(TAG, "id=" + id + ",status=" + status + ",progress=" + rate);
		}
		switch (status) {
			case MjDownloadStatus.PAUSED:
			case MjDownloadStatus.COMPLETE:
			case MjDownloadStatus.ERROR:
			case MjDownloadStatus.ABORT:
			case MjDownloadStatus.WAITING:
				ids.remove(id);
				break;

			default:
				break;
		}

		// 回调上报
		if (null != callbacks && !callbacks.isEmpty()) {
			for (DownloadCallback callback : callbacks) {
				if (status == MjDownloadStatus.ERROR) {// 下载错误，回调时多加载一个错误代码
					long errorCode = JobGetLastErrorCode(id);
					logError(TAG, "ERROR code=" + errorCode + ",id=" + id + ",status=" + status + ",progress=" + rate);
					callback.callback(id, status, rate, errorCode);
				} else {
					callback.callback(id, status, rate, 0);
				}
			}
		}
	}

	/**
	 * Records newly started jobs (status 1) in ids before notifying listeners, so stopAll can
	 * reach them.
	 */
	private void startCallback(long id, String url, String path, int startStatus) {
		logDebug(TAG, "id=" + id + ",url=" + url + ",path=" + path + ",startStatus=" + startStatus);

		// 开始任务，将任务保存到ids中
		if (startStatus == 1) {
			ids.add(id);
		}

		// 开始下载的回调上报
		if (null != callbacks && !callbacks.isEmpty()) {
			logDebug(TAG, "has callbacks");
			for (DownloadCallback callback : callbacks) {
				callback.startCallback(id, url, path, startStatus);
			}
		}
	}

	private static native boolean Init(long lMemTotalSize, // 缓存机制，内存总量,单位字节，默认0，表示无任务内存总量
			long lFileTotalSize, // 缓存机制，文件总量Byte,单位字节，默认0，表示无任务文件总量
			long lJobMaxMemSize, // 缓存机制，单任务最大内存量Byte,单位字节，默认0，表示无单任务内存量
			long lJobMaxFileSize, // 缓存机制，单任务最大文件量Byte,单位字节，默认0，表示无单任务文件量
			int nJobMaxNum, // 最多同时下载多少个文件
			String cachePath// 下载缓存文件本地的地址
	);

	/**
	 * 开始一个下载任务
	 * 
	 * @param url
	 *            下载的url
	 * @param savePath
	 *            保存的路径
	 * @param jobInfo
	 *            下载信息，其中错误代码 m_n32IsDownloading： 0：表示下载失败，需要查看错误代码
	 *            m_n32IsDownloading
	 *            ： 1：表示文件已经下载完成，不需要重新下载，需要从保存的路径获取文件 m_n32IsDownloading
	 *            ： 2：表示文件已经在下载列表中了，已经向下载器发送了开始请求，不需要再次请求
	 * @param catchType
	 * 
	 * @ jobInfo.getStatus()== 4,表示下载是stop状态 小于0 表示出错，
	 * 
	 */
	private static native int JobStart(String url, String savePath, Object jobInfo, int catchType);

	/**
	 * 暂停下载
	 * 
	 * @param id
	 *            任务的id
	 */
	private static native void JobPause(long id);

    public static native long JobGetLastErrorCode(long id);

	/**
	 * 重新开始下载任务
	 * 
	 * @param id
	 *            任务id
	 */
	private static native void JobResume(long id);

	/**
	 * 停止下载任务
	 * 
	 * @param id
	 *            任务id
	 */
	private static native void JobStop(long id);

	/** 销毁，应用退出时使用 */
	private static native void Destroy();

	/**
	 * 删除缓存文件
	 * 
	 * @param id
	 *            任务id
	 */
	private static native void JobDeleteCache(long id);

	/**
	 * 获取任务的状态
	 * 
	 * @param id
	 *            任务id
	 */
	private static native int JobGetStatus(long id);

	/** 清除所有的缓存文件 */
	private static native void CleanCache(int catchType);

	/**
	 * 获取缓存文件的信息
	 * 
	 * @param strURL
	 * @param strPath
	 * @param jobInfo
	 * @return
	 */
	private static native boolean JobGetInfo(String strURL, String strPath, Object jobInfo, int catchType);

	/**
	 * 获取缓存文件的信息
	 * 
	 * @param strURL
	 * @param strPath
	 * @param strExtendData
	 * @param jobInfo
	 * @return
	 */
	private static native boolean JobGetInfoEx(String strURL, String strPath, String strExtendData, Object jobInfo, int catchType);

	/**
	 * Native sink for log lines, given the level, the full message and the caller's file name and
	 * line.
	 */
	private static native boolean Log(int level, String strLog, // !< 日志内容
			String fileName, // !< 当前代码所在文件
			int line // !< 所在代码行数
	);

	/**
	 * Drops the message when its level is below the configured level.
	 */
	private static void Log(final int level, final String tag, final String msg) {
		if (ZenraliaDownloader.level > level)
			return;

		// Index 4 skips the stack-walking frames, this method and the logX wrapper, so the method
		// name, file and line are those of whoever called logDebug, logError and the like.
		StackTraceElement[] trace = Thread.currentThread().getStackTrace();
		String m = "From java--- " + tag + " [" + trace[4].getMethodName() + "] " + msg;
		// With isLogcat true, every passing message goes to logcat at info level without the
		// prefix. With it false, only errors do, since error is the only level above warning.
		if (isLogcat || level > LOG_LEVEL_WARNING) {
			android.util.Log.i(tag, trace[4].getMethodName() + " " + msg);
		}

		// The native log always gets the prefixed message plus the caller's file and line, whether
		// or not logcat was written.
		Log(level, m, trace[4].getFileName(), trace[4].getLineNumber());
	}

	public static void logError(String tag, String msg) {
		Log(LOG_LEVEL_ERROR, tag, msg);
	}

	public static void logWarning(String tag, String msg) {
		Log(LOG_LEVEL_WARNING, tag, msg);
	}

	public static void logDebug(String tag, String msg) {
		Log(LOG_LEVEL_DEBUG, tag, msg);
	}

	public static void logTrace(String tag, String msg) {
		Log(LOG_LEVEL_TRACE, tag, msg);
	}
}
