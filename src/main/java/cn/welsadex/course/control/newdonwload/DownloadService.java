/*
 * Runs downloads one at a time for the user who was logged in when the service was created.
 * startNextTask queries the database off the main thread for the next task, and applyResult hands
 * that task to a DownloadHelper. The listener's completion or error callback then clears
 * currentTask and queries again, until no task is left and the service stops itself. Each step
 * checks that the same user is still logged in, and a UserChangeEvent tears everything down.
 */
package cn.welsadex.course.control.newdonwload;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import cn.welsadex.course.R;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.events.UserChangeEvent;
import cn.welsadex.course.control.c.params.DownloadStateEvent;
import cn.welsadex.course.control.c.params.IntValue;
import cn.welsadex.course.control.c.params.StringArrayValue;
import cn.welsadex.course.control.upload.UploadController;
import cn.welsadex.course.domain.dao.download.DownloadTask;
import cn.welsadex.course.domain.db.CourseDatabase;
import cn.welsadex.course.utils.Logger;

import de.greenrobot.event.EventBus;

import java.util.List;

public class DownloadService extends Service {
	/**
	 * Set in onCreate and cleared in onDestroy; getInstance returns it only while an account is
	 * logged in.
	 */
	private static DownloadService instance;

	/**
	 * Captured once in onCreate; callbacks and the task query compare it with the current account
	 * and drop the work when they differ.
	 */
	private String userId;
	private DownloadHelper downloader;
	private DownloadTask currentTask;
	private long progress;

	/**
	 * Set by a user change; onDestroy then clears notifications if nobody is logged in.
	 */
	private boolean pendingRestart = false;
	private NextDownloadTask loadTask;

	private DownloadHelper.DownloadListener downloadListener = new DownloadHelper.DownloadListener() {

		@Override
		public void onComplete(String downLoadUrl) {
			// Events that arrive after a logout or a user switch are ignored, so they neither
			// count stats nor start another task.
			if (!AccountManager.getInstance().isLoggedIn()
					|| !userId.equals(AccountManager.getInstance().getUserId()))
				return;
			// Stats and events are only posted while a task is tracked, but the next task is
			// queried either way.
			if (null != currentTask) {
				DownloadStats.incrementSuccessCount(DownloadService.this,
						userId);
				EventBus.getDefault().post(
						new DownloadStateEvent(1,
								downLoadUrl));
				EventBus.getDefault().post(new StringArrayValue(downLoadUrl));
			}
			currentTask = null;
			progress = 0;
			startNextTask();
		}

		@Override
		public void onError2(String downLoadUrl, int failState) {
			if (!AccountManager.getInstance().isLoggedIn()
					|| !userId.equals(AccountManager.getInstance().getUserId()))
				return;
			Logger.info("DownloadService", "failState:" + failState);
			if (null != currentTask) {
				DownloadStats.incrementFailedCount(DownloadService.this, userId);
				EventBus.getDefault().post(
						new DownloadStateEvent(2,
								downLoadUrl, failState));
				EventBus.getDefault().post(new StringArrayValue(downLoadUrl));
				// In the foreground an IntValue(0) event is posted; in the background a failure
				// notification is shown instead.
				if (!UploadController.isAppInBackground()) {
					EventBus.getDefault().post(new IntValue(0));
				} else {
					DownloadNotification.showNotification(DownloadService.this,
							getString(R.string.app_name),
							getString(R.string.download_failed_notification),
							0, true, null);
				}
			}
			currentTask = null;
			progress = 0;
			startNextTask();
		}

		@Override
		public void onProgress(String downLoadUrl, int stateId, long sumSize) {
			if (!AccountManager.getInstance().isLoggedIn()
					|| !userId.equals(AccountManager.getInstance().getUserId()))
				return;

			if (null != currentTask) {
				// progress holds the latest sumSize reported and is readable through getProgress.
				progress = sumSize;
				EventBus.getDefault().post(
						new DownloadStateEvent(0, downLoadUrl, stateId, sumSize));
			}
		}

		@Override
		public void onCancel(String downLoadUrl) {
			if (!AccountManager.getInstance().isLoggedIn()
					|| !userId.equals(AccountManager.getInstance().getUserId()))
				return;
		}

	};

	public static DownloadService getInstance() {
		if (AccountManager.getInstance().isLoggedIn()) {
			return instance;
		} else {
			return null;
		}
	}

	public static void start(Context context) {
		Intent intent = new Intent(context, DownloadService.class);
		context.startService(intent);
	}

	private void startNextTask() {
		// Any pending query is cancelled first, so only one NextDownloadTask is live.
		cancelLoadTask();
		loadTask = new NextDownloadTask();
		loadTask.execute();
	}

	private void cancelLoadTask() {
		if (loadTask != null) {
			loadTask.cancelTask();
			// Besides AsyncTask cancellation, the flag makes applyResult return early for this
			// instance.
			loadTask.cancel(true);
			loadTask = null;
		}
	}

	private void abortCurrentDownload() {
		if (currentTask != null) {
			if (downloader != null) {
				downloader.cancel();
				downloader = null;
			}
			currentTask = null;
			progress = 0;
			startNextTask();
		}
	}

	public void refreshTask(String taskId) {
		// When the refreshed task is the one downloading, abortCurrentDownload already starts a
		// query. That query is then cancelled, and because currentTask is now null a fresh one is
		// started. For another task the query is only restarted when nothing is downloading.
		if ((currentTask != null)
				&& (currentTask.getTaskId().equals(taskId))) {
			abortCurrentDownload();
		}
		cancelLoadTask();
		if (currentTask == null) {
			startNextTask();
		}
	}

	public DownloadTask getCurrentTask() {
		return currentTask;
	}

	public long getProgress() {
		return progress;
	}

	public void ensureTaskStarted() {
		if (currentTask == null) {
			startNextTask();
		}
	}

	public void shutdown() {
		stopSelf();
	}

	@Override
	public IBinder onBind(Intent intent) {
		throw new UnsupportedOperationException(
				"Cannot bind to Upload Service");
	}

	@Override
	public void onCreate() {
		Logger.info("DownloadService", "onCreate");
		// Registration happens before the login check, so the unregister in onDestroy pairs with
		// it on both paths.
		instance = this;
		super.onCreate();
		EventBus.getDefault().register(this);
		if (!AccountManager.getInstance().isLoggedIn()) {
			Logger.debug("DownloadService", "not login and stop itself");
			stopSelf();
			return;
		}
		userId = AccountManager.getInstance().getUserId();
	}

	@Override
	public void onDestroy() {
		Logger.info("DownloadService", "onDestroy");
		// Notifications are cleared on destroy only after a user change that left nobody logged
		// in.
		if ((pendingRestart) && (!AccountManager.getInstance().isLoggedIn())) {
			DownloadNotification.cancelAll2(this);
		}
		cancelLoadTask();
		if (downloader != null) {
			downloader.cancel();
			downloader = null;
		}
		currentTask = null;
		progress = 0;
		EventBus.getDefault().unregister(this);
		super.onDestroy();
		instance = null;
	}

	public void onEventMainThread(UserChangeEvent event) {
		// A user change cancels the query and the download, clears notifications and stops the
		// service; pendingRestart tells onDestroy this happened.
		pendingRestart = true;
		DownloadNotification.cancelAll2(this);
		cancelLoadTask();
		if (downloader != null) {
			downloader.cancel();
			downloader = null;
		}
		currentTask = null;
		progress = 0;
		stopSelf();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Logger.info("DownloadService", "onStartCommand");
		int result = super.onStartCommand(intent, flags, startId);
		// Repeated start commands only trigger a query when nothing is downloading.
		if ((currentTask == null)) {
			startNextTask();
		}
		return result;
	}

	private class NextDownloadTask extends
			AsyncTask<Void, Void, DownloadTask> {
		/**
		 * Set through cancelTask and checked first in applyResult.
		 */
		private boolean cancelled = false;

		private NextDownloadTask() {
		}

		private void cancelTask() {
			cancelled = true;
		}

		// picks the oldest task whose sequence is 0
		protected DownloadTask queryNextTask(Void... voids) {
			// Runs on the background thread, and ties on createTime keep the task found earlier
			// because the comparison is strict. Example: A with sequence 0 at time 5, B with
			// sequence 1 at time 1 and C with sequence 0 at time 3 yields C.
			if ((AccountManager.getInstance().isLoggedIn())
					&& (userId.equals(AccountManager.getInstance().getUserId()))) {
				List<DownloadTask> tasks = CourseDatabase
						.getInstance(DownloadService.this).getDaoSession()
						.getDownloadTaskDao().loadAll();
				DownloadTask result = null;
				for (DownloadTask currentTask : tasks) {
					long sequence = currentTask.getSequence();
					if ((sequence == 0)) {
						if (result == null) {
							result = currentTask;
						} else {
							result = currentTask.getCreateTime() < result
									.getCreateTime() ? currentTask : result;
						}

					}
				}
				return result;
			} else {
				// When the account changed the service stops, and applyResult stops it again on
				// the null result.
				stopSelf();
				return null;
			}
		}

		protected void applyResult(DownloadTask result) {
			if ((cancelled)) {
				return;
			}
			if ((AccountManager.getInstance().isLoggedIn())
					&& (userId.equals(AccountManager.getInstance().getUserId()))) {
				// Clearing loadTask marks the query as finished, so cancelLoadTask will not touch
				// it.
				loadTask = null;
				if (result == null) {
					// With no task left to download the service ends.
					stopSelf();
				} else {
					currentTask = result;
					progress = 0;
					downloader = new DownloadHelper(
							DownloadService.this, currentTask, userId);
					downloader.start(downloadListener);
				}
			} else {
				stopSelf();
			}
		}

		@Override
		protected DownloadTask doInBackground(Void... params) {
			return queryNextTask(params);
		}

		@Override
		protected void onPostExecute(DownloadTask result) {
			applyResult(result);
		}
	}
}
