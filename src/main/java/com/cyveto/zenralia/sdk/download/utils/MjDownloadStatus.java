/*
 * Int status codes for a download job, from DEFAULT (0) to WAITING (7). NativeCallbackInfo's
 * Status field holds one of them.
 */
package com.cyveto.zenralia.sdk.download.utils;

public class MjDownloadStatus {
	/// 默认
	public final static int DEFAULT = 0;
	/// 连接中
	public final static int CONNECTING = 1;
	/// 下载中
	public final static int DOWNLOADING = 2;
	/// 暂停
	public final static int PAUSED = 3;
	/// 下载完成
	public final static int COMPLETE = 4;
	/// 错误
	public final static int ERROR = 5;
	/// 异常终止
	public final static int ABORT = 6;
	/// 等待队列中
	public final static int WAITING = 7;

}
