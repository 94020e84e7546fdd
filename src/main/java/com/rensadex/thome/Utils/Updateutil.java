/*
 * Handles app self-update through shared static state. Callers fill Neturl, Netdescription and
 * Netversion, and isUpdate compares dotted versions. showNoticeDialog leads on confirm to
 * showDownloadDialog, which starts a worker thread that streams the APK to external storage. The
 * thread posts progress and finish messages to mHandler, and on finish installApk checks the
 * file's path and signature before opening the system installer. cancelUpdate is the flag shared
 * between the cancel button and the download loop.
 */
package com.rensadex.thome.Utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.rensadex.thome.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;

public class Updateutil {
    public static String Neturl;//包地址
    public static String Netdescription;//信息
    /**
     * Also forms the saved file name, so it must be set before the download starts.
     */
    public static String Netversion;//版本

    /**
     * Set only by showNoticeDialog, and used by mHandler for the install step.
     */
    private static Context mContext;
    private static final int DOWNLOAD = 1;//下载中
    private static final int DOWNLOAD_FINISH = 2;//下载完成
    private static String mSavePath;//文件保存路径
    /**
     * Written by the download thread and read by mHandler.
     */
    private static int progress;//记录进度条数量
    private static boolean cancelUpdate = false;//是否取消更新
    private static ProgressBar mProgress;//进度条
    private static Dialog mDownloadDialog;

    //比对版本号【net_name：网络获取的版本 app_name：当前的版本】
    public static boolean isUpdate(String net_name, String app_name) {
        boolean result;
        String[] NET_versionname = net_name.split("\\.");
        String[] APP_versionname = app_name.split("\\.");
        int NET = 0, APP = 0;

        //逐段比较版本号: the first segment that differs decides, a missing segment counts as 0.
        // For example, "2.0" against "1.10" compares 2 with 1, so an update is reported.
        for (int i = 0; i < Math.max(NET_versionname.length, APP_versionname.length) && NET == APP; i++) {
            // Integer.parseInt throws NumberFormatException on a non-numeric segment such as
            // "0-beta".
            NET = i < NET_versionname.length ? Integer.parseInt(NET_versionname[i]) : 0;
            APP = i < APP_versionname.length ? Integer.parseInt(APP_versionname[i]) : 0;
        }

        //返回
        if (NET > APP) {
            result = true;
        } else {
            result = false;
        }
        return result;
    }

    //获取当前版本
    public static String getVersionCode(Context context) {
        String versionCode = "";
        try {
            // Returns versionName, the dotted form isUpdate expects. It stays empty if the lookup
            // fails.
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    //显示更新提示弹窗
    public static void showNoticeDialog(Context context) {
        mContext = context;
        // Code 101 puts the description in the body, with a left cancel button and a right confirm
        // button. Since submit does not auto-dismiss, both branches dismiss here.
        new NewDialog(context, R.style.dialog, 101, Netdescription, "软件更新", "稍后更新", "更新", new NewDialog.OnCloseListener() {
            @Override
            public void onClick(Dialog dialog, boolean confirm) {
                if (confirm) {
                    showDownloadDialog(mContext);
                    dialog.dismiss();
                } else {
                    dialog.dismiss();
                }
            }
        }).show();
    }

    //显示下载中
    public static void showDownloadDialog(Context context) {
        Log.i("sdsddsdsdsds", "showDownloadDialog: ");
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View v = LayoutInflater.from(context).inflate(R.layout.softupdate_progress, null);

        mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
        TextView textView = (TextView) v.findViewById(R.id.cancel_quxiao);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The download loop sees this flag only after finishing its current chunk.
                cancelUpdate = true;
            }
        });
        mDownloadDialog = builder.create();
        mDownloadDialog.setCanceledOnTouchOutside(false);
        mDownloadDialog.show();
        // AlertDialog installs its own layout when first shown, so the custom view is set after
        // show() to replace it.
        mDownloadDialog.setContentView(v);
        mDownloadDialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        mDownloadDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Clears a cancel so the next download starts fresh. This listener is attached
                // after show().
                cancelUpdate = false;
            }
        });
        // The download starts immediately, on a new thread.
        downloadApk();
    }

    //下载
    public static void downloadApk() {
        downloadApkThread thread = new downloadApkThread();
        thread.start();
    }

    public static class downloadApkThread extends Thread {
        @Override
        public void run() {
            try {
                // Without mounted storage nothing is fetched, and the dialog is still dismissed at
                // the end of run().
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    String sdpath = Environment.getExternalStorageDirectory() + "/";
                    mSavePath = sdpath + "ToJia";
                    URL url = new URL(Neturl);                                                                  //创建url对象
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.connect();                                                                             //建立一个实际的连接
                    // Returns -1 when the server sends no length. With a 2048-byte file, the first
                    // 1024-byte chunk gives progress 50.
                    int length = conn.getContentLength();                                                       // 获取到文件的大小
                    InputStream is = conn.getInputStream();                                                     // 服务器传回的数据流

                    File file = new File(mSavePath);
                    if (!file.exists()) {
                        file.mkdir();
                    }

                    Log.i("sdsdsds", "installApk: xiazai  " + mSavePath);
                    Log.i("sdsdsds", "installApk: xiazai  taijia" + Netversion + ".apk");
                    // A rejected path becomes an IOException, which the catch below handles.
                    File apkFile = getApkFile();
                    if (apkFile == null) {
                        is.close();
                        throw new IOException("Invalid apk file name");
                    }
                    FileOutputStream fos = new FileOutputStream(apkFile);
                    int count = 0;                                                                             // 跟踪循环进度
                    byte buf[] = new byte[1024];                                                               // 申请字节数组
                    do {
                        int numread = is.read(buf);                                                             // 读取一段数据
                        count += numread;
                        progress = (int) (((float) count / length) * 100);
                        mHandler.sendEmptyMessage(DOWNLOAD);                                                    // 更新进度

                        // Only the end of the stream posts DOWNLOAD_FINISH. Leaving through
                        // cancelUpdate skips it, so no install follows.
                        if (numread <= 0) {
                            // 下载完成通知安装
                            mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
                            break;// 下载完成
                        }
                        fos.write(buf, 0, numread);                                                             // 写入文件
                    } while (!cancelUpdate);                                                                 // 点击取消就停止下载

                    fos.close();
                    is.close();
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Reached after success, cancel, missing storage or a caught exception.
            mDownloadDialog.dismiss();// 取消下载对话框显示
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that initializes this class. That
     * must be the main thread for the UI updates and the install to run there.
     */
    private static Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWNLOAD:                // 正在下载
                    mProgress.setProgress(progress);                // 设置进度条位置
                    break;
                case DOWNLOAD_FINISH:    // 下载完成
                    installApk(mContext);                    // 安装文件
                    break;
                default:
                    break;
            }
        }
    };

    public static void installApk(Context context) {

        // Resets the flag so a later download is not stopped at its first chunk.
        if (cancelUpdate) {
            cancelUpdate = false;
        }
        File apkfile = getApkFile();
        // A missing or rejected file ends the install silently.
        if (apkfile == null || !apkfile.exists()) {
            return;
        }
        // The archive must carry this app's package name and exactly matching signatures, or
        // nothing is installed.
        if (!hasAppSignature(context, apkfile)) {
            return;
        }
        // The fields are cleared only after getApkFile has used Netversion.
        Neturl = "";
        Netdescription = "";
        Netversion = "";
        openInstaller(context, apkfile);
    }

    /**
     * Hands an APK file to the package installer (also the VR list's DownloadUtil).
     */
    public static void openInstaller(Context context, File apkfile) {
        // 通过Intent安装APK文件
        Intent i = new Intent(Intent.ACTION_VIEW);
        //判断版本大于等于7.0
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // 此字符串即是在清单文件中配置的authorities
            uri = FileProvider.getUriForFile(context, "com.rensadex.thome.fragments.DeviceFragment", apkfile);
            // 给目标应用一个临时授权
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apkfile);
        }
        // The MIME type tells the system to route the file to the package installer.
        i.setDataAndType(uri, "application/vnd.android.package-archive");
        // A non-Activity context would need FLAG_ACTIVITY_NEW_TASK, which is not set here.
        context.startActivity(i);
    }

    /**
     * Resolves mSavePath/taijia<Netversion>.apk and returns null unless the canonical parent
     * equals the canonical base. A Netversion like "1.2" passes, while one holding "/../" lands
     * elsewhere and is refused.
     */
    private static File getApkFile() {
        File base = new File(mSavePath);
        File apkFile = new File(base, "taijia" + Netversion + ".apk");
        try {
            File parent = apkFile.getCanonicalFile().getParentFile();
            if (parent == null || !parent.equals(base.getCanonicalFile())) {
                return null;
            }
        } catch (IOException e) {
            return null;
        }
        return apkFile;
    }

    private static boolean hasAppSignature(Context context, File apkFile) {
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Missing package or signature data counts as a mismatch.
            if (archive == null || archive.signatures == null || installed.signatures == null) {
                return false;
            }
            // Arrays.equals compares the signatures element by element and in order.
            return context.getPackageName().equals(archive.packageName)
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
