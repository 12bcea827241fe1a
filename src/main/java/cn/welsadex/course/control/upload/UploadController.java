/*
 * Static helpers that decide whether drafts may upload on the current connection and that stop,
 * requeue, archive or restart queued uploads. The network check returns a small code to the
 * caller. The other helpers change queued drafts through the draft DAO and start or stop
 * UploadService, touching drafts only when an account is logged in.
 */
package cn.welsadex.course.control.upload;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;

import cn.welsadex.course.MainApplication;
import cn.welsadex.course.R;
import cn.welsadex.course.common.widget.dialog.ConfirmDialog2;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.c.drafts.DraftUpdate;
import cn.welsadex.course.control.c.drafts.UploadTipsEvent;
import cn.welsadex.course.control.settings.SettingsStore;
import cn.welsadex.course.domain.db.CourseDatabase;
import cn.welsadex.course.utils.NetworkUtil;
import de.greenrobot.event.EventBus;

public class UploadController {


    /**
     * Returns 0 when no network is available, and 2 or 3 when no dialog is needed (3 for
     * NetworkUtil type 0, 2 otherwise). It returns 1 when there is no context or login, or when a
     * confirmation dialog was shown; in that last case the caller learns the answer only through
     * listener.onPositive, and declining does nothing.
     */
    public static int checkNetworkBeforeUpload(Activity context, final ConfirmDialog2.ConfirmDialogListener listener, int from) {
        int networkType = 1;
        if (context == null || !AccountManager.getInstance().isLoggedIn()) {
            return networkType;
        }
        final boolean netAvailable = NetworkUtil.isNetworkAvailable(context);
        if (!netAvailable) {
            networkType = 0;
            return networkType;
        }

        final int type = NetworkUtil.getNetworkType(context);
        final boolean uploadUseMobile = isMobileUploadAllowed(context);
        // The dialog appears only for NetworkUtil type 0 when the mobile-data setting is off and
        // from is not 1; with from equal to 1 the call returns 3 without asking.
        if (type == 0 && !uploadUseMobile &&
                from != 1) {
            ConfirmDialog2.ConfirmDialogBuilder builder = new ConfirmDialog2.ConfirmDialogBuilder(context);
            builder.setTitle(R.string.tip).setMessage(R.string.upload_ask_in_mobile)
                    .setPositiveButton(R.string.yes)
                    .setNegativeButton(R.string.no);
            builder.setListener(new ConfirmDialog2.ConfirmDialogListener() {
                @Override
                public void onPositive(DialogInterface dialogInterface) {
                    listener.onPositive(dialogInterface);
                }

                @Override
                public void onNegative(DialogInterface dialogInterface) {

                }
            });
            ConfirmDialog2 dialog = builder.build();
            dialog.show();
            return networkType;
        } else {
            return type == 0 ? 3 : 2;
        }
    }

    public static void autoStopUpload(Context context, int networkType) {
        if (!AccountManager.getInstance().isLoggedIn()) {
            return;
        }
        // The running service is stopped first so nothing keeps uploading while the pending drafts
        // are requeued.
        if (UploadService.getRunningInstance() != null) {
            UploadService.getRunningInstance().stopSelfService();
        }
        long uploadCount = 0;
        // Network types 0 and 1 use different DAO calls, but either result is taken as the count
        // of affected drafts; any other type leaves the count at 0, so no tip is shown.
        if (0 == networkType) {
            uploadCount = CourseDatabase.getInstance(context).getDaoSession().getDraftDao().requeuePending();
        } else if (1 == networkType) {
            uploadCount = CourseDatabase.getInstance(context).getDaoSession().getDraftDao().requeuePendingCount();
        }
        // The tip is one-time: it is dismissed in UploadPreferences before being shown, via an
        // UploadTipsEvent when isAppInBackground is true and a system notification otherwise.
        if (uploadCount > 0 && UploadPreferences.shouldShowAutoStopTips(context)) {
            UploadPreferences.dismissAutoStopTips(context);
            if (UploadController.isAppInBackground()) {
                EventBus.getDefault().post(new UploadTipsEvent(2));
            } else {
                UploadNotifier.showNotification(context,
                        context.getString(R.string.app_name),
                        context.getString(R.string.upload_auto_stop_tips),
                        UploadNotifier.UPLOAD_NOTIFICATION_TYPE_DRAFT, true, null);
            }
        }
        // Posted on every logged-in call, even with nothing requeued, so draft lists refresh.
        EventBus.getDefault().post(new DraftUpdate(0));
    }

    public static boolean isAppInBackground() {
        // A locked screen does not count as background here.
        return MainApplication.isAppInBackground() && !MainApplication.isScreenLocked();
    }

    /**
     * True for types 1, 2 and 5, false for every other value.
     */
    public static boolean shouldStopFor(int networkType) {
        boolean should = false;
        switch (networkType) {
            case 1:
                should = true;
                break;
            case 2:
                should = true;
                break;
            case 5:
                should = true;
                break;
        }
        return should;
    }

    public static boolean isMobileUploadAllowed(Context context) {
        return SettingsStore.isUploadUseMobileData(context);
    }

    public static void clearUploads(Context context) {
        if (AccountManager.getInstance().isLoggedIn()) {
            CourseDatabase.getInstance(context).getDaoSession().getDraftDao().archivePending();
        }
        // Notifications are cleared even when no one is logged in.
        UploadNotifier.cancelAllNotifications(context);
    }


    public static void resumeUploads(Context context) {
        if (AccountManager.getInstance().isLoggedIn()) {
            CourseDatabase.getInstance(context).getDaoSession().getDraftDao().requeueDrafts();
            UploadService.start(context);
        }
    }
}
