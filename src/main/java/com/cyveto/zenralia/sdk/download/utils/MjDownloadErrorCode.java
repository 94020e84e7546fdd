/*
 * Long error codes, the same type that MjDownloadSDK.getLastErrorCode returns. Codes 1 to 17 each
 * name one cause, zero means no error and -1 means the start failed.
 */
package com.cyveto.zenralia.sdk.download.utils;

public class MjDownloadErrorCode {
	/// 需要等待
	public static final long NEED_WAIT = 1;
	/// 已存在同样的下载任务
	public static final long JOB_EXIST = 2;
	/// 未找到任务
	public static final long JOB_NOTFOUND = 3;
	/// 无效句柄
	public static final long INVALID_HANDLE = 4;
	/// 分配内存失败
	public static final long NO_MEMORY = 5;
	/// 断点续传文件缓存不足
	public static final long FILE_CACHE_LACK = 6;
	/// 重复拷贝缓存内存不足
	public static final long MEMORY_CACHE_LACK = 7;
	/// 文件长度太大，不予下载
	public static final long FILE_TOO_BIG = 8;
	/// 文件打开失败
	public static final long OPENFILE_ERROR = 9;
	/// 文件写入失败
	public static final long WRITEFILE_ERROR = 10;
	/// 下载缓存数据库创建不成功
	public static final long DB_INFO_CREATE_ERROR = 11;
	/// 网络引擎初始化失败
	public static final long NETWORK_INIT_FAILED = 12;
	/// 网络异常
	public static final long NETWORK_ERROR = 13;
	/// 无法创建更多线程
	public static final long THREAD_ERROR = 14;
	/// 数据库查询出错
	public static final long DB_INFO_QUERY_ERROR = 15;
	/// 文件不存在
	public static final long FILE_NOT_EXIST = 16;
	/// URL解析出错
	public static final long URL_INVALID = 17;
	/**
	 * NEED_WAIT is also positive, so a non-zero code does not always mean a hard failure; compare
	 * with the specific constants rather than by sign.
	 */
	public static final long NO_ERROR = 0;
	/// 启动失败
	public static final long START_ERROR = -1;

}
