/*
 * Holds one download job's state as plain fields, each with a getter and setter that store and
 * return the value unchanged, with no checks or derived values. MjDownloadSDK.queryInfo returns an
 * instance of this class.
 */
package com.cyveto.zenralia.sdk.download.entity;

public class NativeCallbackInfo {
	
	private long JobID ;
    /// 任务类型
    private int CacheType;
    /// 任务状态 【参考 MjDownloadStatus】
    private int Status;
    /// 下载文件路径
    private String FilePath;
    /// 下载文件总大小
    private long TotalLen;
    /// 文件下载进度
    private double Progress;
    /// url
    private String url;
    /// 文件已下载偏移
    private long Offset;

	public long getJobID() {
		return JobID;
	}
	public void setJobID(long jobID) {
		JobID = jobID;
	}
	public int getCacheType() {
		return CacheType;
	}
	public void setCacheType(int cacheType) {
		this.CacheType = cacheType;
	}
	public int getStatus() {
		return Status;
	}
	public void setStatus(int status) {
		this.Status = status;
	}
	public String getFilePath() {
		return FilePath;
	}
	public void setFilePath(String filePath) {
		this.FilePath = filePath;
	}
	public long getTotalLen() {
		return TotalLen;
	}
	public void setTotalLen(long totalLen) {
		TotalLen = totalLen;
	}
	public double getProgress() {
		return Progress;
	}
	/**
	 * Progress is stored as given and is not computed from Offset and TotalLen, so nothing here
	 * keeps those three values consistent with each other.
	 */
	public void setProgress(double progress) {
		this.Progress = progress;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public long getOffset() {
		return Offset;
	}
	public void setOffset(long offset) {
		Offset = offset;
	}

	
	
}
