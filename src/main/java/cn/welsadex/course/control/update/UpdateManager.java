/*
 * Checks the server for a newer app version and turns the answer into an optional or forced update
 * prompt. checkUpdate runs only when UpdatePreferences says a check is due, while
 * checkUpdateManually always runs and reports every outcome by toast. Both hand an UpdateCallback
 * to AppUpdateApi, with the Context as the callback parameter. The callback stores the server's
 * latest and base versions in UpdatePreferences and compares them with the installed version code.
 * Both prompts share the single updateDialog field, so a dialog already on screen is retitled and
 * reused rather than stacked.
 */
package cn.welsadex.course.control.update;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import cn.welsadex.course.R;
import cn.welsadex.course.common.widget.dialog.ConfirmDialog2;
import cn.welsadex.course.control.api.AppUpdateApi;
import cn.welsadex.course.control.api.BaseApi;
import cn.welsadex.course.control.events.ExitEvent;
import cn.welsadex.course.domain.entity.update.UpdateInfoEntity;
import cn.welsadex.course.utils.AppUtils;
import cn.welsadex.course.utils.Logger;
import cn.welsadex.course.utils.ToastUtil;
import cn.welsadex.course.utils.statistics.DialogHelper;
import de.greenrobot.event.EventBus;

public class UpdateManager {

    private static UpdateManager instance;

    /**
     * The one dialog both prompts use; while it is showing, a later prompt rewrites its title,
     * message and listeners instead of opening a second one.
     */
    private ConfirmDialog2 updateDialog;

    public static UpdateManager getInstance() {
        if (instance == null) {
            synchronized (UpdateManager.class) {
                if (instance == null) {
                    instance = new UpdateManager();
                }
            }
        }
        return instance;
    }


    public void checkUpdate(final Context context) {
        if (context == null) return;
        // Automatic checks are gated by UpdatePreferences, which is given the check time after
        // each successful response.
        if (UpdatePreferences.getInstance().shouldCheckUpdate(context)) {
            // checkUpdate
            AppUpdateApi.getInstance().checkAppUpdate(context.getPackageName(),
                    new UpdateCallback(false), context);
        } else {
            Logger.debug("UpdateUtil", " 不需要检查更新应用");
        }
    }

    public void showUpdateDialog(final Context context, final String url, final String info, final int versionCode) {
        if (!DialogHelper.isContextValid(context)) {
            return;
        }
        if (updateDialog != null && updateDialog.isShowing()) {
            updateDialog.setTitle(context.getString(R.string.update_promote));
            updateDialog.setMessage(info);
        } else {
            updateDialog = new ConfirmDialog2.ConfirmDialogBuilder(context).setTitle(context.getString(R.string.update_promote)).setMessage(info)
                        .setPositiveButton(R.string.dialog_confirm).setNegativeButton(R.string.dialog_cancel).build();
        }

        // Accepting starts a non-forced download of url. Declining passes versionCode to
        // saveVersionCode, and the automatic path later asks isCurrentVersion about the latest
        // code before prompting again.
        updateDialog.setListener(new ConfirmDialog2.ConfirmDialogListener() {
            @Override
            public void onPositive(DialogInterface dialog) {
                AppUpdateManager.getInstance(context).startDownload(context, url, versionCode, false);
            }

            @Override
            public void onNegative(DialogInterface dialog) {
                UpdatePreferences.getInstance().saveVersionCode(context, versionCode);
            }
        });
        // The reused dialog may be the one left by a forced prompt, so its exit-on-cancel listener
        // is cleared here to make an optional prompt dismissible without quitting.
        updateDialog.setOnCancelListener(null);
        updateDialog.show();
    }


    public void checkUpdateManually(final Context context) {
        // Not gated by UpdatePreferences, and the callback's manual flag makes failures and the
        // no-update case visible to the user.
        ToastUtil.showToast(context, R.string.checking_update, Toast.LENGTH_SHORT);
        AppUpdateApi.getInstance().checkAppUpdate(context.getPackageName(),
                new UpdateCallback(true), context);
    }

    public void showForceUpdateDialog(final Context context, final String url, String info, final int versionCode) {
        if (!DialogHelper.isContextValid(context)) {
            return;
        }
        if (updateDialog != null && updateDialog.isShowing()) {
            updateDialog.setTitle(context.getString(R.string.force_update_promote));
            updateDialog.setMessage(info);
        } else {
            updateDialog = new ConfirmDialog2.ConfirmDialogBuilder(context).setTitle(context.getString(R.string.force_update_promote)).setMessage(info)
                        .setPositiveButton(R.string.dialog_confirm).setNegativeButton(R.string.dialog_cancel).build();
        }
        // In the forced prompt, both ways out other than accepting (the negative button and
        // cancelling the dialog) show a toast and post ExitEvent; accepting starts a download
        // flagged as forced.
        updateDialog.setListener(new ConfirmDialog2.ConfirmDialogListener() {
            @Override
            public void onPositive(DialogInterface dialog) {
                AppUpdateManager.getInstance(context).startDownload(context, url, versionCode, true);
            }

            @Override
            public void onNegative(DialogInterface dialog) {
                ToastUtil.showLongToast(context, context.getString(R.string.force_update_toast));
                EventBus.getDefault().post(new ExitEvent());
            }
        });
        updateDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                ToastUtil.showLongToast(context, context.getString(R.string.force_update_toast));
                EventBus.getDefault().post(new ExitEvent());
            }
        });
        updateDialog.show();
    }

    private class UpdateCallback implements BaseApi.ApiCallback<UpdateInfoEntity> {

        /**
         * True for user-started checks: it shows failure and no-update toasts and bypasses the
         * skipped-version and ignore checks.
         */
        private boolean manual;

        public UpdateCallback(boolean print) {
            this.manual = print;
        }


        @Override
        public void onError(Exception e, Object param) {
            // The Context was passed as the last argument to checkAppUpdate and comes back here as
            // param.
            Context context = (Context) param;
            e.printStackTrace();
            if (manual) {
                ToastUtil.showLongToast(context, R.string.check_update_failure);
            }
            // Even when the server cannot be reached, an install already known to be below the
            // stored base version gets the forced prompt, built from the cached latest URL, info
            // and code.
            if (UpdatePreferences.getInstance().isBelowBaseCode(context)) {
                showForceUpdateDialog(context, UpdatePreferences.getInstance().getLatestUrl(context),
                        UpdatePreferences.getInstance().getLatestInfo(context),
                        UpdatePreferences.getInstance().getLatestCode(context));
            }
        }

        @Override
        public void onSuccess(UpdateInfoEntity restEntity, Object param) {
            handleUpdateInfo(restEntity, param);
        }

        public void handleUpdateInfo(UpdateInfoEntity entity, Object param) {
            Context context = (Context) param;
            if (entity == null) {
                // A missing body is treated like a network failure, so the cached forced-update
                // check in onError still runs.
                onError(new NullPointerException(), param);
                return;
            }
            // Responses are cached before deciding, so a later failed check can still fall back to
            // these values.
            UpdatePreferences.getInstance().saveCheckTime(context, System.currentTimeMillis());
            UpdatePreferences.getInstance().saveLatestInfo(context,
                    entity.getLatestVersion().getUrl(),
                    entity.getLatestVersion().getInfo(), entity.getLatestVersion().getVersionCode());
            UpdatePreferences.getInstance().saveBaseCode(context, entity.getBaseVersion().getVersionCode());
            int currentVersionCode = AppUtils.getVersionCode(context);
            Logger.info("UpdateUtil" , "current code " + currentVersionCode + " new Version Code " + entity.getLatestVersion().getVersionCode());

            // The base version is checked before the latest one. With installed 10, base 12 and
            // latest 15, the forced prompt appears; with installed 13 only the optional branch
            // applies; with installed 15 nothing is shown except the manual toast.
            if (currentVersionCode < entity.getBaseVersion().getVersionCode()) {
                showForceUpdateDialog(context, entity.getLatestVersion().getUrl(),
                        entity.getLatestVersion().getInfo(), entity.getLatestVersion().getVersionCode());
            } else if (currentVersionCode < entity.getLatestVersion().getVersionCode()) {
                // Automatic checks stay silent for a version isCurrentVersion matches or one the
                // server marks with isIngore; manual checks show the dialog regardless.
                if (!manual && UpdatePreferences.getInstance().isCurrentVersion(context, entity.getLatestVersion().getVersionCode())) {
                    Logger.info("UpdateUtil" , " skip this version ");
                } else if (!manual && entity.getLatestVersion().isIngore()) {
                    Logger.info("UpdateUtil" , " ingore this version");
                } else {
                    showUpdateDialog(context, entity.getLatestVersion().getUrl(), entity.getLatestVersion().getInfo(), entity.getLatestVersion().getVersionCode());
                }
            } else if (manual) {
                ToastUtil.showLongToast(context, R.string.no_update);
            }
        }
    }
}
