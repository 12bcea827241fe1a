/*
 * Background service that uploads drafts one at a time for the logged-in user. A DraftLoaderTask
 * reads all drafts off the main thread and picks the oldest in state 3; onPostExecute hands it to
 * an OssUploadHelper. When the upload finishes or fails, the shared uploadListener clears
 * currentDraft and starts the next load, and the service stops itself once no draft qualifies.
 * Callbacks first check that the user captured in onCreate is still logged in, and a
 * UserChangeEvent cancels all work and stops the service.
 */
package cn.welsadex.course.control.upload;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import de.greenrobot.event.EventBus;
import java.util.List;

import cn.welsadex.course.R;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.events.UserChangeEvent;
import cn.welsadex.course.control.c.drafts.DraftItemEvent;
import cn.welsadex.course.control.c.drafts.UploadTipsEvent;
import cn.welsadex.course.control.eventbus.JobManagerHolder;
import cn.welsadex.course.control.me.draft.DeleteDraftFileTask;
import cn.welsadex.course.domain.dao.draft.Draft;
import cn.welsadex.course.domain.db.CourseDatabase;
import cn.welsadex.course.utils.Logger;
import cn.welsadex.course.utils.StoragePathUtil;

public class UploadService extends Service {

    /**
     * Set in onCreate and cleared at the end of onDestroy; static so UploadController can reach
     * the running service.
     */
    private static UploadService instance;

    /**
     * Returns null whenever no one is logged in, even if the service is alive.
     */
    public static UploadService getRunningInstance() {
        if (AccountManager.getInstance().isLoggedIn()) {
            return instance;
        } else return null;
    }

    /**
     * Set only by a UserChangeEvent; onDestroy uses it to decide whether to clear notifications.
     */
    private boolean stopRequested = false;
    /**
     * Captured at creation; loads and upload callbacks compare it with the current account so work
     * for a previous user is dropped.
     */
    private String userId;


    /**
     * Start the Upload Service
     */
    public static void start(Context activity) {
        activity.startService(new Intent(activity, UploadService.class));
    }

    private void startDraftLoad() {
        // At most one loader exists: any earlier one is cancelled before a new one starts, so its
        // result cannot start a second upload.
        cancelDraftLoad();
        this.draftLoader = new DraftLoaderTask();
        this.draftLoader.execute();
    }

    private void cancelDraftLoad() {

        if (this.draftLoader != null) {
            // Sets the flag checked at the top of onPostExecute, alongside the AsyncTask
            // cancellation below.
            draftLoader.markCancelled();
            this.draftLoader.cancel(true);
            this.draftLoader = null;
        }
    }

    /**
     * Discards the current upload
     */
    private void discardCurrentUpload() {
        if (this.currentDraft != null) {
            if (this.uploader != null) {
                this.uploader.cancel();
                this.uploader = null;
            }

            this.currentDraft = null;
            // After the uploader is cancelled, a fresh load picks the next queued draft.
            startDraftLoad(); // Let's find another one to upload
        }
    }


    public void onDraftRemoved(long draftId) {
        // Discard the current upload if it's for the removed draft
        if (this.currentDraft != null && this.currentDraft.getId().longValue() == draftId) {
            discardCurrentUpload();
        }
        // The draft table has changed, so any load in flight is restarted against current data
        // when nothing is uploading; if the removed draft was not the current one, the upload in
        // progress continues.
        cancelDraftLoad();
        if (this.currentDraft == null) {
            startDraftLoad();
        }
    }


    public Draft getCurrentDraft() {
        return this.currentDraft;
    }

    /**
     * Starts a load only when idle, so calling it during an upload changes nothing.
     */
    public void ensureUploading() {
        if (this.currentDraft == null) {
            startDraftLoad();
        }
    }

    public void stopSelfService() {
        this.stopSelf();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, so binding always throws.
        throw new UnsupportedOperationException("Cannot bind to Upload Service");
    }

    // Instance Variables ----------------------------------------------------------------------------------------------


    private Draft currentDraft;
    private OssUploadHelper uploader;
    private DraftLoaderTask draftLoader;

    @Override
    public void onCreate() {
        Logger.info("UploadService" ,  "onCreate");
        instance = this;
        super.onCreate();
        EventBus.getDefault().register(this);
        if (!AccountManager.getInstance().isLoggedIn()) {
            Logger.warn("UploadService" , "not login and stop itself");
            stopSelf();
        } else {
            this.userId = AccountManager.getInstance().getUserId();
        }
    }

    @Override
    public void onDestroy() {
        Logger.info("UploadService" ,  "onDestroy");
        // Notifications are cleared here only when the stop came from a user change and the
        // account is now logged out.
        if (stopRequested && !AccountManager.getInstance().isLoggedIn()) {
            UploadNotifier.cancelAllNotifications(this);
        }
        cancelDraftLoad();
        if (this.uploader != null) {
            this.uploader.cancel();
            this.uploader = null;
        }
        this.currentDraft = null;
        EventBus.getDefault().unregister(this);
        super.onDestroy();
        instance = null;
    }

    public void onEventMainThread(UserChangeEvent event) {
        stopRequested = true;
        UploadNotifier.cancelAllNotifications(this);
        cancelDraftLoad();
        if (this.uploader != null) {
            this.uploader.cancel();
            this.uploader = null;
        }
        this.currentDraft = null;
        stopSelf();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.info("UploadService" , "onStartCommand");
        // The superclass value is returned unchanged; a start while an upload runs does not begin
        // another load.
        int ret = super.onStartCommand(intent, flags, startId);
        if (this.currentDraft == null) {
            startDraftLoad();
        }
        return ret;
    }

    private OssUploadHelper.UploadListener uploadListener = new OssUploadHelper.UploadListener() {
        @Override
        public void onCancel() {
            if (!AccountManager.getInstance().isLoggedIn() || !userId.equals(AccountManager.getInstance().getUserId())) {
                return;
            }
        }

        @Override
        public void onProgress(int progress) {
            if (!AccountManager.getInstance().isLoggedIn() || !userId.equals(AccountManager.getInstance().getUserId())) {
                return;
            }
            if (currentDraft != null) {
                EventBus.getDefault().post(new DraftItemEvent(0, currentDraft.getId().longValue(), progress));
            }
        }

        @Override
        public void onComplete(long draftID, String courseId, String courseTitle, boolean mobileNet) {
            if (!AccountManager.getInstance().isLoggedIn() || !userId.equals(AccountManager.getInstance().getUserId())) {
                return;
            }

            // currentDraft may already be null here; the next load starts in either case.
            if (currentDraft != null) {
                EventBus.getDefault().post(new DraftItemEvent(1, currentDraft.getId().longValue(), courseId, mobileNet));
                // The draft's local files are queued for deletion through the job manager once its
                // upload completes.
                JobManagerHolder.getInstance().addJob(new DeleteDraftFileTask(StoragePathUtil.getNamedDraftPath(UploadService.this, userId, currentDraft.getId().longValue())));
                // Event when isAppInBackground is true, system notification otherwise, the same
                // split as in onError.
                if (UploadController.isAppInBackground()) {
                    EventBus.getDefault().post(new UploadTipsEvent(1, courseId, courseTitle));
                } else {
                    UploadNotifier.showNotification(UploadService.this, getString(R.string.app_name),
                            String.format(getString(R.string.upload_success_notification), courseTitle),
                            UploadNotifier.UPLOAD_NOTIFICATION_TYPE_COURSE, true, courseId);
                }
            }
            currentDraft = null;
            startDraftLoad();
        }

        @Override
        public void onError(Exception e) {
            if (!AccountManager.getInstance().isLoggedIn() || !userId.equals(AccountManager.getInstance().getUserId())) {
                return;
            }
            if (currentDraft != null) {
                EventBus.getDefault().post(new DraftItemEvent(2, currentDraft.getId().longValue()));
                if (UploadController.isAppInBackground()) {
                    EventBus.getDefault().post(new UploadTipsEvent(0));
                } else {
                    UploadNotifier.showNotification(UploadService.this, getString(R.string.app_name), getString(R.string.upload_failed_notification), UploadNotifier.UPLOAD_NOTIFICATION_TYPE_DRAFT, true, null);
                }
            }
            currentDraft = null;
            startDraftLoad(); // Check for more drafts to upload
        }
    };


    private class DraftLoaderTask extends AsyncTask<Object, Object, Draft> {

        private boolean cancelled = false;

        private void markCancelled() {
            this.cancelled = true;
        }

        @Override
        protected Draft doInBackground(Object... params) {
            Draft latestDraft = null;
            // Runs on a worker thread; if the account has changed or logged out, the service stops
            // and no draft is returned.
            if (!AccountManager.getInstance().isLoggedIn() || !userId.equals(AccountManager.getInstance().getUserId())) {
                UploadService.this.stopSelf();
                return latestDraft;
            }
            List<Draft> drafts = CourseDatabase.getInstance(UploadService.this).getDaoSession().getDraftDao().loadAll();
            for (Draft draft : drafts) {
                if (draft.getState() == 3) {
                    if (latestDraft == null) {
                        latestDraft = draft;
                        continue;
                    }
                    // keep the draft with the smallest time
                    Draft earlier = draft.getTime() >= latestDraft.getTime() ? latestDraft : draft;
                    latestDraft = earlier;
                }
            }
            return latestDraft;
        }

        @Override
        protected void onPostExecute(Draft draft) {
            if (cancelled) return;
            if (!AccountManager.getInstance().isLoggedIn() || !userId.equals(AccountManager.getInstance().getUserId())) {
                UploadService.this.stopSelf();
                return;
            }
            // Cleared only after the checks, so a cancelled or outdated task leaves the field to
            // whichever loader replaced it.
            UploadService.this.draftLoader = null;
            if (draft == null) {
               // An empty queue ends the service; UploadService.start launches it again later.
               UploadService.this.stopSelf();
            } else {
                UploadService.this.currentDraft = draft;
                // The uploader receives the draft, user id and current token, and reports back
                // through uploadListener.
                UploadService.this.uploader = new OssUploadHelper(UploadService.this,
                        UploadService.this.currentDraft, userId,
                AccountManager.getInstance().getToken());
                uploader.start(uploadListener);
            }
        }
    }
}
