/*
 * Downloads one app package through the download SDK and shows a single shared state and progress
 * on the registered progress views. The singleton constructor picks the target file, initializes
 * the SDK and adopts any job the SDK already holds for this URL and path. A click on a view either
 * starts the download or, once done, opens the installer for that file. SDK callbacks are filtered
 * by URL, path or job id and posted to the main looper, where setState reduces the SDK status to
 * one of four local states and refreshStatus redraws every view.
 */
package com.cyveto.mj.videoplugin.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.cyveto.mj.videoplugin.R;
import com.cyveto.mj.videoplugin.ui.view.ProgressBarView;
import com.cyveto.zenralia.ZenraliaDownloader;
import com.cyveto.zenralia.sdk.download.entity.NativeCallbackInfo;
import com.cyveto.zenralia.sdk.download.utils.MjDownloadSDK;
import com.cyveto.zenralia.sdk.download.utils.MjDownloadStatus;
import com.rensadex.thome.Utils.Updateutil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Downloads the Zenralia VR app with the download SDK and shows its state on the registered
 * ProgressBarViews (type 1: the video list header).
 */
public class DownloadUtil implements ZenraliaDownloader.DownloadCallback {

    private static final String TAG = "DownloadUtil";

    /** 魔镜VR应用安装包 */
    public static final String APP_URL = "http://dl.zenralia.example/files/ZenraliaVR.apk";
    public static final String APP_FILE = "ZenraliaVR.apk";
    /**
     * Passed unchanged as the last argument to every queryInfo and start call in this class.
     */
    private static final int CATCH_TYPE = 2;

    /**
     * setState reduces every SDK status to one of these four local states, and refreshStatus picks
     * each view's text and fill from them.
     */
    public static final int STATE_NOT_DOWNLOAD = 0;
    public static final int STATE_DOWNLOADING = 1;
    public static final int STATE_DONE = 2;
    public static final int STATE_ERROR = 3;

    private static DownloadUtil instance;

    private Context context;
    private Handler handler;
    private Map<Integer, ProgressBarView> views = new HashMap<Integer, ProgressBarView>();
    private String path;
    /**
     * Volatile because callback reads and writes it on the downloader's thread, while
     * startCallback's posted runnable and the constructor write it on other threads.
     */
    private volatile long jobId;
    /**
     * Written in the constructor, in startDownload and in the runnables posted to handler;
     * callback never touches it directly.
     */
    private int state = STATE_NOT_DOWNLOAD;
    private int progress;

    /**
     * The application context is stored, so the first caller's context fixes the file path for the
     * rest of the process.
     */
    public static synchronized DownloadUtil getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadUtil(context.getApplicationContext());
        }
        return instance;
    }

    private DownloadUtil(Context context) {
        this.context = context;
        handler = new Handler(Looper.getMainLooper());
        // getExternalFilesDir returns null when external storage is unavailable; the file then
        // goes to internal storage instead.
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        path = new File(dir, APP_FILE).getAbsolutePath();
        prepare();
        // 上次留下的状态：已下载完成，或者有未下完的缓存
        NativeCallbackInfo info = MjDownloadSDK.queryInfo(APP_URL, path, CATCH_TYPE);
        // A job the SDK still knows is adopted: a COMPLETE entry makes the views offer the
        // installer at once, and a paused one at 40.0 keeps progress 40 with STATE_NOT_DOWNLOAD,
        // so the next click resumes it.
        if (info != null) {
            jobId = info.getJobID();
            setState(info.getStatus(), info.getProgress());
        }
    }

    /** Inits the SDK and listens to it; again before each start, as a host's stopAll destroys both. */
    private void prepare() {
        MjDownloadSDK.init(context, 0, 0, 0, 0, 3, new File(context.getCacheDir(), "mjdownload").getAbsolutePath());
        MjDownloadSDK.addCallback(this);
    }

    /**
     * @param type 1: the video list header; a view added again for the same type replaces the old one
     */
    public void addView(ProgressBarView view, int type) {
        // The map keeps one view per type, so only the most recently added view of a type is
        // refreshed.
        views.put(type, view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is read when the click happens, not when the view is registered, so
                // the same listener switches from downloading to installing once COMPLETE arrives.
                if (state == STATE_DONE) {
                    Updateutil.openInstaller(v.getContext(), new File(path));
                } else {
                    startDownload();
                }
            }
        });
    }

    /** Shows the current state on every registered view. */
    public void refreshStatus() {
        for (ProgressBarView view : views.values()) {
            switch (state) {
                case STATE_DOWNLOADING:
                    view.setProgress(progress);
                    // The current progress is formatted into the string resource, so a progress of
                    // 37 puts 37 into the downloading text.
                    view.setText(context.getString(R.string.mj_string_list_downloading, progress));
                    break;
                case STATE_DONE:
                    view.setProgress(100);
                    view.setText(R.string.install_app);
                    break;
                case STATE_ERROR:
                    // The error case empties the bar but leaves the progress field as it was.
                    view.setProgress(0);
                    view.setText(R.string.mj_string_download_error);
                    break;
                default:
                    view.setProgress(0);
                    view.setText(R.string.download_app);
                    break;
            }
        }
    }

    /** Starts (or resumes) the download unless it is running or done. */
    public void startDownload() {
        // Repeated clicks do nothing while a download runs or after it finished; STATE_ERROR and
        // STATE_NOT_DOWNLOAD fall through and start again.
        if (state == STATE_DOWNLOADING || state == STATE_DONE) {
            return;
        }
        Log.i(TAG, "start " + APP_URL + " -> " + path);
        Toast.makeText(context, R.string.begin_download_tips, Toast.LENGTH_SHORT).show();
        // The state changes before the SDK call, so a second click that arrives before any
        // callback already returns at the guard above.
        state = STATE_DOWNLOADING;
        refreshStatus();
        prepare();
        MjDownloadSDK.start(context, APP_URL, path, CATCH_TYPE);
    }

    /**
     * The rate is truncated toward zero, so 42.9 becomes 42. ERROR and ABORT keep the last
     * progress, and any unlisted status returns to STATE_NOT_DOWNLOAD with its rate kept.
     */
    private void setState(int status, double rate) {
        switch (status) {
            case MjDownloadStatus.CONNECTING:
            case MjDownloadStatus.DOWNLOADING:
            case MjDownloadStatus.WAITING:
                state = STATE_DOWNLOADING;
                progress = (int) rate;
                break;
            case MjDownloadStatus.COMPLETE:
                state = STATE_DONE;
                progress = 100;
                break;
            case MjDownloadStatus.ERROR:
            case MjDownloadStatus.ABORT:
                state = STATE_ERROR;
                break;
            default:
                // 暂停：可以再次点击继续下载
                state = STATE_NOT_DOWNLOAD;
                progress = (int) rate;
                break;
        }
    }

    @Override
    public void startCallback(final long id, String url, String path, final int startStatus) {
        // Other downloads that report through the same SDK are ignored by comparing both URL and
        // path.
        if (!APP_URL.equals(url) || !this.path.equals(path)) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "startCallback id=" + id + " startStatus=" + startStatus);
                if (startStatus == 7) {// 文件已经下载完成
                    setState(MjDownloadStatus.COMPLETE, 100);
                } else if (startStatus == 5) {
                    setState(MjDownloadStatus.ERROR, 0);
                } else {
                    jobId = id;
                }
                refreshStatus();
            }
        });
    }

    @Override
    public void callback(final long id, final int status, final double rate, final long errorCode) {
        // called on the downloader's thread, possibly before startCallback told the job id
        if (id != jobId) {
            // On a mismatch the SDK is asked which job belongs to this URL and path. The id is
            // adopted only if it is that job, and otherwise the event belongs to another download
            // and is dropped.
            NativeCallbackInfo info = MjDownloadSDK.queryInfo(APP_URL, path, CATCH_TYPE);
            if (info == null || info.getJobID() != id) {
                return;
            }
            jobId = id;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (status == MjDownloadStatus.ERROR) {
                    Log.i(TAG, "download error " + errorCode);
                }
                // Status and rate are captured as final copies, and the handler runs posts in the
                // order they were made, so the views follow the events in order.
                setState(status, rate);
                refreshStatus();
            }
        });
    }
}
