/*
 * Downloads an update APK to a path named by version code and shows progress in a notification,
 * plus a progress dialog for forced updates. It then installs the APK only if its package name
 * matches the running app. startDownload begins a transfer, and UpdateDownloadCallback moves the
 * shared status to 199 while loading, 400 on failure and 200 on success. Each notification's
 * PendingIntent carries that status back through DownloadUpdateReceiver into handleDownloadIntent,
 * which cancels, retries or installs to match. One process-wide instance holds all the state:
 * path, URL, version code, progress, the downloading flag and the dialog. A downloaded APK with a
 * different package name is deleted and fetched again.
 */
package cn.welsadex.course.control.update;

import de.greenrobot.event.EventBus;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import cn.welsadex.course.R;
import cn.welsadex.course.common.file.FileUtils;
import cn.welsadex.course.control.events.ExitEvent;
import cn.welsadex.course.utils.ImageUtil;
import cn.welsadex.course.utils.Logger;
import cn.welsadex.course.utils.AppUtils;
import cn.welsadex.course.utils.StoragePathUtil;
import cn.welsadex.course.utils.ToastUtil;

import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;

public class AppUpdateManager {
	// 198: 初始, 199: 下载中, 200: 下载完成待安装, 400: 下载失败待重试
	public int status = 198;
	/**
	 * Created on the first getInstance call, from the application context.
	 */
	private static AppUpdateManager instance;
    private String filePath;
    private String downloadUrl;
    /**
     * One fixed id, so every notify call replaces the same notification and a single cancel
     * removes it.
     */
    private int notificationId = -1000;
    private int versionCode;
    /**
     * Percent from 0 to 100 of the last download; startDownload treats 100 plus an existing file
     * as already downloaded.
     */
    private int progress = 0;
    /**
     * Set true when a download starts and false on cancel, failure or success; it keeps
     * startDownload and the retry paths from starting a second transfer.
     */
    private boolean downloading = false;
    private NotificationManager notificationManager;
    /**
     * One builder is reused for every notification, so values set by earlier calls stay until they
     * are overwritten.
     */
    private NotificationCompat.Builder notificationBuilder;
    private RequestCallBack<File> downloadCallback;
    private com.lidroid.xutils.http.HttpHandler<File> downloadTask;
    private com.lidroid.xutils.HttpUtils  downloader;

    /**
     * Set only for forced updates and cleared by its dismiss listener.
     */
    private ProgressDialog progressDialog;

    /**
     * Private; callers go through getInstance.
     */
    private AppUpdateManager(Context context){
        initNotification(context);
        downloader = new com.lidroid.xutils.HttpUtils();
    }

    private PendingIntent buildPendingIntent(Context context, String filePath,  int status, String downloadUrl, int versionCode){
        Intent intent = new Intent(context, DownloadUpdateReceiver.class);
        intent.setAction("action_download_update");
        intent.putExtra("path", filePath);
        intent.putExtra("status", status);
        intent.putExtra("url", downloadUrl);
        intent.putExtra("version_code", versionCode);
        // With the fixed request code 10 and FLAG_UPDATE_CURRENT, every call reuses one
        // PendingIntent and overwrites its extras, so a tap always delivers the latest status and
        // path.
        return PendingIntent.getBroadcast(context, 10, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Creation happens under the class lock, so concurrent first calls share one instance; the
     * context passed in matters only on the first call.
     */
    public static AppUpdateManager getInstance(Context context){
        if(instance == null){
            synchronized (AppUpdateManager.class) {
                if(instance == null){
                    instance = new AppUpdateManager(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    private String formatProgressTitle(String title, int progress){
        // For example, a title "Updating" and 42 give "Updating  42%", with two spaces before the
        // number.
        return title + "  " + progress + "%";
    }

    /**
     * Also deletes the file at filePath, so a partial or finished APK is lost and the next start
     * downloads from scratch.
     */
    private void cancelDownload(){
        downloading = false;
        notificationManager.cancel(notificationId);
        if(downloadTask != null){
            downloadTask.cancel(true);
            downloadTask.cancel();
        }
        if(filePath != null){
            File file = new File(filePath);
            file.delete();
            Logger.debug("DownloadUpdateApk", "已经删除升级安装包");
        }
    }

    /**
     * Reuses the existing downloadCallback, so startDownload or handleDownloadIntent must have
     * created one first.
     */
    private void restartDownload(String updateUrl, String filePath){
        Logger.debug("DownloadUpdateApk", "重新开始");
        downloading = true;
        downloadTask = downloader.download(updateUrl, filePath, true, false, downloadCallback);
    }

    private void initNotification(Context context){
        notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        notificationBuilder = new NotificationCompat.Builder(context);
    }

    /**
     * Builds the dialog without showing it; startDownload shows it. Backing out of the dialog and
     * tapping its button both post ExitEvent, so leaving a forced update always ends in that
     * event.
     */
    private void showForceUpdateDialog(final Context context){
        progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(context.getString(R.string.downloading_updating));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setProgress(0);
        progressDialog.setMax(100);
        progressDialog.setCancelable(true);
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Clears the field only if it still points to this dialog, so a dialog made by a
                // later start is kept.
                if(progressDialog == dialog){
                    progressDialog = null;
                }
            }
        });
        // Once progress arrives, UpdateDownloadCallback sets its own click listener on this
        // button's view, and that listener takes over from this handler.
        progressDialog.setButton(DialogInterface.BUTTON_POSITIVE, context.getString(R.string.dialog_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                cancelDownload();
                ToastUtil.showLongToast(context, context.getString(R.string.force_update_toast));
                EventBus.getDefault().post(new ExitEvent());
            }
        });
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                Logger.debug("DownloadUpdateApk", " on download force update quite");
                ToastUtil.showLongToast(context, context.getString(R.string.force_update_toast));
                EventBus.getDefault().post(new ExitEvent());
            }
        });
    }

    /**
     * Handles notification taps delivered by DownloadUpdateReceiver: status 200 installs, 199
     * cancels, and 400 or any other value restarts unless a download is already running.
     */
    public void handleDownloadIntent(Context context, Intent intent){
        String updateUrl = intent.getStringExtra("url");
        // A missing status defaults to the initial 198, which falls into the final restart branch.
        int status = intent.getIntExtra("status", 198);
        int versionCode = intent.getIntExtra("version_code", 0);
        // Uses the same path rule as startDownload, the apks directory plus the version code;
        // version 57 gives a file named "57.apk" there.
        String path = StoragePathUtil.getApksPath(context) + versionCode + ".apk";
        Log.i("DownloadUpdateApk", " onClick  status " + status + " path" + path);
        // After a process restart the singleton has no callback, so the callback is rebuilt here
        // along with the icon, path, URL and version from the intent; while a callback exists,
        // those fields keep their earlier values.
        if(downloadCallback == null){
            downloadCallback = new UpdateDownloadCallback(context.getApplicationContext());
            notificationBuilder.setSmallIcon(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? R.drawable.notification_small_icon : R.drawable.notification_small_icon_welsadex);
            filePath = path;
            downloadUrl = updateUrl;
            this.versionCode = versionCode;
        }

        if(status == 200){
            installIfVerified(context, path);
        }else if(status == 199){
            //取消下载
            ToastUtil.showLongToast(context, R.string.cancel_update);
            cancelDownload();
            // The dialog exists only during a forced update, so cancelling one also posts
            // ExitEvent.
            if(progressDialog != null){
                progressDialog.dismiss();
                ToastUtil.showLongToast(context, context.getString(R.string.force_update_toast));
                EventBus.getDefault().post(new ExitEvent());
            }
        }else if(status == 400){
            //重新下载
            if(!downloading){
                restartDownload(updateUrl, path);
            }else{
                Logger.debug("DownloadUpdateApk", " isDownloading ");
            }
        }else{
            //重新开始下载
            if(!downloading){
                restartDownload(updateUrl, path);
            }else{
                Logger.debug("DownloadUpdateApk", " isDownloading ");
            }
        }
    }

    /**
     * A null URL does nothing, and a call during a download only logs; for a forced update the
     * dialog appears before anything else.
     */
    public void startDownload(Context context, String url, int versionCode, boolean isForceUpdate){
        if(url == null) return;
        if(downloading){
            Logger.debug("DownloadUpdateApk", " is downloading");
        }else{
            if(isForceUpdate){
                showForceUpdateDialog(context);
                progressDialog.show();
            }
            filePath = StoragePathUtil.getApksPath(context) + versionCode + ".apk";
            Logger.debug("DownloadUpdateApk", " download update file path " + filePath);
            File file = new File(filePath);
            downloadUrl = url;
            this.versionCode = versionCode;
            // A download of the same path that already finished is installed instead of fetched
            // again; progress lives only in memory, so after a process restart this check fails
            // and the file is downloaded anew.
            if(progress == 100 && file.exists()){
                installIfVerified(context, filePath);
            }else{
                // The large icon and the other small icon are used only from Honeycomb on.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    Bitmap largeIcon = ImageUtil.decodeResource(context, R.drawable.ic_laucher_welsadex);
                    notificationBuilder.setLargeIcon(largeIcon);
                    notificationBuilder.setSmallIcon(R.drawable.notification_small_icon);
                }else{
                    notificationBuilder.setSmallIcon(R.drawable.notification_small_icon_welsadex);
                }
                notificationBuilder.setContentTitle(context.getString(R.string.downloading_updating));
                notificationBuilder.setContentText(context.getString(R.string.downloading_cancel));
                // The bar stays indeterminate until the first onLoading call reports real
                // progress.
                notificationBuilder.setProgress(0, 0, true);
                // The status here is whatever the previous download left, such as 198 on the first
                // run, so an early tap reaches the restart branch, which is skipped while
                // downloading is true.
                notificationBuilder.setContentIntent(buildPendingIntent(context, filePath, status, downloadUrl, this.versionCode));
                notificationManager.notify(notificationId, notificationBuilder.build());
                // Any old file is removed so the transfer starts from an empty target.
                if(file.exists()){
                    file.delete();
                }
                // This callback keeps the caller's context, not the application context.
                downloadCallback = new UpdateDownloadCallback(context);
                downloading = true;
                downloadTask = downloader.download(url, filePath, true, false, downloadCallback);
            }
        }
    }
    
    /**
     * Compares the APK's package name with the app's own; on a mismatch it deletes the file,
     * downloads again to the same path from the saved URL and returns false, otherwise it returns
     * what AppUtils.installApk reports.
     */
    public boolean installIfVerified(final Context context, String storePath){
        boolean install;
        String apkPackageName = AppUtils.getApkPackageName(context, storePath);
        if(!TextUtils.equals(context.getPackageName(), apkPackageName)){
            Logger.debug("DownloadUpdateApk", " 下载的apk包名不一样, 无法完成更新, 可能下载的链接被拦截了");
            FileUtils.deleteFile(storePath);
            restartDownload(downloadUrl, storePath);
            install = false;
        }else{
            install = AppUtils.installApk(context, storePath);
        }

        return install;
    }

    /**
     * Runs after this app's own package is installed; cancelDownload removes the notification and
     * deletes the APK.
     */
    public void onPackageAdded(final Context context) {
        cancelDownload();
    }

    /**
     * As an inner class it updates the manager's progress, status, dialog and notification
     * directly, and each callback reposts the same notification id.
     */
    private class UpdateDownloadCallback extends RequestCallBack<File> {
        private Context context;
        public UpdateDownloadCallback(Context context) {
            this.context = context;
        }

        @Override
        public void onLoading(long total, long current, boolean isUploading) {
            int cur_progress = 0;
            status = 199;
            // Float division keeps the ratio from truncating to 0; for example, 3,000 of 12,000
            // bytes gives 25.
            cur_progress = (int)((((float)current) / total) * 100);
            Logger.debug("DownloadUpdateApk", " 下载中 " + cur_progress);
            progress = cur_progress;
            if(progressDialog != null){
                progressDialog.setProgress(progress);
                // The dialog button becomes a cancel that deletes the APK and posts ExitEvent; it
                // is reassigned on every progress update.
                Button b  = progressDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                b.setText(context.getString(R.string.dialog_cancel));
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        cancelDownload();
                        progressDialog.dismiss();
                        ToastUtil.showLongToast(context, context.getString(R.string.force_update_toast));
                        EventBus.getDefault().post(new ExitEvent());
                    }
                });
            }
            notificationBuilder.setProgress(100, progress, false);
            // Writing status 199 into the PendingIntent makes a tap cancel the running download.
            notificationBuilder.setContentIntent(buildPendingIntent(context, filePath, status, downloadUrl, versionCode));
            String title = formatProgressTitle(context.getString(R.string.downloading_updating), progress);
            notificationBuilder.setContentTitle(title);
            notificationBuilder.setContentText(context.getString(R.string.downloading_cancel));
            notificationManager.notify(notificationId, notificationBuilder.build());
        }

        @Override
        public void onFailure(com.lidroid.xutils.exception.HttpException exception, String message) {
            Logger.debug("DownloadUpdateApk", "onFailure " + message);
            downloading = false;
            // HTTP 416 is treated as a completed download: onSuccess runs with a null response and
            // uses only filePath, so the package-name check decides the result.
            if(exception != null && exception.getExceptionCode() == 416){
                onSuccess((com.lidroid.xutils.http.ResponseInfo<File>) null);
            }else{
                int cur_progress = 0;
                if(cur_progress == 0){
                    // The last percent reached stays on the bar and title; a failure at 60 leaves
                    // the bar at 60.
                    cur_progress = progress;
                }else{
                    progress = cur_progress;
                }
                if(progressDialog != null){
                    progressDialog.setProgress(progress);
                    Button b  = progressDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                    b.setText(context.getString(R.string.retry));
                    // Retry from the dialog restarts into the same file unless a download is
                    // already running.
                    b.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if(!downloading) {
                                restartDownload(downloadUrl, filePath);
                            }
                        }
                    });
                }
                notificationBuilder.setProgress(100, cur_progress, false);
                String content = String.format(context.getString(R.string.app_download_failure), context.getString(R.string.app_name));
                String title = formatProgressTitle(context.getString(R.string.downloading_failure), cur_progress);
                // Status 400 in the PendingIntent makes a notification tap restart the download.
                status = 400;
                notificationBuilder.setContentIntent(buildPendingIntent(context, filePath, status, downloadUrl, versionCode));
                notificationBuilder.setProgress(100, cur_progress, false);
                notificationBuilder.setContentTitle(title)
                        .setContentText(context.getString(R.string.download_click_retry));
                notificationManager.notify(notificationId, notificationBuilder.build());
            }
        }

        @Override
        public void onSuccess(com.lidroid.xutils.http.ResponseInfo<File> responseInfo) {
            notificationBuilder.setProgress(100, 100, false);
            Logger.debug("DownloadUpdateApk", " 下载完成 ");
            // A package mismatch becomes a failure, so the UI offers a retry instead of an
            // install.
            if(!TextUtils.equals(context.getPackageName(), AppUtils.getApkPackageName(context, filePath))){
                FileUtils.deleteFile(filePath);
                onFailure(null, " apk package name mismatch");
                return;
            }
            //不必等到点击后安装，而是直接安装
            installIfVerified(context, filePath);
            // The state is marked finished after the install request, and the dialog and
            // notification then switch to install actions.
            progress = 100;
            downloading = false;
            if(progressDialog != null){
                progressDialog.setProgress(progress);
                Button b  = progressDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                b.setText(context.getString(R.string.install));
                b.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        installIfVerified(context, filePath);
                    }
                });
            }
            String content = String.format(context.getString(R.string.app_download_success), context.getString(R.string.app_name));
            // Status 200 makes a later notification tap install rather than download.
            status = 200;
            notificationBuilder.setContentIntent(buildPendingIntent(context, filePath, status, downloadUrl, versionCode));
            notificationBuilder.setContentTitle(content)
                    .setContentText(context.getString(R.string.download_click_install));
            notificationManager.notify(notificationId, notificationBuilder.build());
        }
    }

}
