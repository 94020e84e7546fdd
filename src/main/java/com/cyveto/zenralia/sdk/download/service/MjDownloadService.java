package com.cyveto.zenralia.sdk.download.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.cyveto.zenralia.ZenraliaDownloader;

/**
 * Forwards Intents to the ZenraliaDownloader singleton. onBind returns null, so the service is
 * driven only through startService and stopService.
 */
public class MjDownloadService extends Service{

	
	private static final String TAG = "MjDownloadService";

    private boolean hasInit = false;

	@Override
	public IBinder onBind(Intent intent) {
		ZenraliaDownloader.logError(TAG,"");
		return null;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		ZenraliaDownloader.logError(TAG,"");
		return super.onUnbind(intent);
	}

	@Override
	public void onRebind(Intent intent) {
		// 不应该会执行到这里
		ZenraliaDownloader.logError(TAG,"");
		super.onRebind(intent);
	}

	@Override
	public void onCreate() {
		// The flag is reset for every new instance, so each fresh service needs its own init
		// intent before it initialises the downloader.
		hasInit = false;
		super.onCreate();
	}

	/* System calls onStartCommand() to deliver the Intent that was originally passed to startService() for an already
	 * running service. This is actually what determines whether a service is "started" or not: whether someone calls
	 * startService(). This method can be called multiple times (i.e., if another activity makes multiple calls to
	 * startService()), but only one call to onDestroy() is made to stop the service.
	 * */
	@Override
	public synchronized int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent, a missing "method" extra or an unknown method is ignored. The system can
		// pass null when it restarts a service after the default start mode returned by super.
		if(null!=intent){
			String method = intent.getStringExtra("method");
			if(null!=method){
				if(method.equals("start")){
					start(intent);
				}else if(method.equals("init")){
					init(intent);
				}
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}

	private void init(Intent intent){
        Log.i(TAG, "init");
        // Init runs at most once per service instance. Later init intents are dropped even if they
        // carry different limits, until onDestroy and a new onCreate.
        if (!hasInit) {
            // Missing size extras fall back to Long.MAX_VALUE. A missing job count falls back to
            // 5.
            long lMemTotalSize = intent.getLongExtra("lMemTotalSize", Long.MAX_VALUE);
            long lFileTotalSize = intent.getLongExtra("lFileTotalSize", Long.MAX_VALUE);
            long lJobMaxMemSize = intent.getLongExtra("lJobMaxMemSize", Long.MAX_VALUE);
            long lJobMaxFileSize = intent.getLongExtra("lJobMaxFileSize", Long.MAX_VALUE);
            int nJobMaxNum = intent.getIntExtra("nJobMaxNum", 5);
            String cachePath = intent.getStringExtra("cachePath");
            // A null or empty cachePath leaves hasInit false, so a later init intent can still
            // succeed.
            if(cachePath!=null&& !"".equals(cachePath)){
                ZenraliaDownloader.getInstance().init(lMemTotalSize,lFileTotalSize,lJobMaxMemSize,lJobMaxFileSize,nJobMaxNum,cachePath);
                hasInit = true;
            }
        }
    }

    private void start(Intent intent){
		String url = intent.getStringExtra("url");
		String path = intent.getStringExtra("path");
		// catchType falls back to 2 when the extra is absent. start does not check hasInit.
		int catchType = intent.getIntExtra("catchType", 2);
		ZenraliaDownloader.getInstance().start(url,path,catchType);
	}

	@Override
    public void onDestroy() {
        // Callbacks are removed before destroy, so destroy runs with no listeners registered.
        ZenraliaDownloader.getInstance().removeAllCallback();
        ZenraliaDownloader.getInstance().destroy();
        ZenraliaDownloader.logDebug(TAG,"");
        super.onDestroy();
    }

	@Override
	public void onLowMemory() {
		ZenraliaDownloader.logError(TAG, "");
		super.onLowMemory();
	}

	@Override
	public void onTaskRemoved(Intent rootIntent) {
		ZenraliaDownloader.logError(TAG, "");
		super.onTaskRemoved(rootIntent);
	}

	@Override
	public void onTrimMemory(int level) {
		ZenraliaDownloader.logError(TAG, "level=" + level);
		super.onTrimMemory(level);
	}
}
