package cn.welsadex.course.control.download.core;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.download.cache.DownloadInfoCache;
import cn.welsadex.course.control.download.config.DownloadConfig;
import cn.welsadex.course.control.download.cache.event.DownloadEvents;
import cn.welsadex.course.control.events.UserChangeEvent;
import cn.welsadex.course.utils.Logger;
import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

@SuppressLint("UseSparseArrays")
public class DownloadService extends Service {
    private final String tag = "DownloadManager";
    private ContentChangeObserver observer;
    /**
     * This map is concurrent because the update thread writes it while the main thread reads or
     * clears it, in the handler and on logout.
     */
    private Map<Long, DownloadInfo> downloads = new ConcurrentHashMap<Long, DownloadInfo>();
    DownloadSystem clock;
    private DownloadNotifier notifier;
    private Handler handler;

    /**
     * Syncs the in-memory download list with the database rows of the
     * logged-in user and schedules retries.
     */
    private class UpdateThread extends Thread {

        String userId;

        public UpdateThread() {
            super("Download Service");

            // The user id is fixed when the thread is created. Each pass queries only that user's
            // rows.
            userId = AccountManager.getInstance().getUserId();
        }

        @Override
        public void run() {
            android.os.Process.setThreadPriority(
                    android.os.Process.THREAD_PRIORITY_BACKGROUND);

            trimDatabase();

            deleteSpuriousFiles();

            boolean keepService = false;
            // for each update from the database, remember which download is
            // supposed to get restarted soonest in the future
            long wakeUp = Long.MAX_VALUE;
            for (; ; ) {
                synchronized (DownloadService.this) {
                    // Only one UpdateThread may exist at a time. requestUpdate creates a new one
                    // only while updateThread is null, and it holds the same lock.
                    if (updateThread != this) {
                        throw new IllegalStateException(
                                "multiple UpdateThreads in DownloadService");
                    }
                    if (destroyed) {
                        return;
                    }
                    // The exit check and the clearing of updateThread happen under the lock that
                    // requestUpdate uses. A concurrent request therefore either sets
                    // updateRequested before this check, which forces another pass, or finds
                    // updateThread null afterwards and starts a fresh thread.
                    if (!updateRequested && !hasPendingRetry) {
                        updateThread = null;
                        if (!keepService) {
                            stopSelf();
                        }
                        if (wakeUp != Long.MAX_VALUE) {
                            scheduleRetry(wakeUp);
                        }
                        return;
                    }
                    // The flag is cleared before the database is read. A change that arrives
                    // during this pass sets it again and causes one more pass.
                    updateRequested = false;
                }

                final long now = clock.getCurrentTime();
                keepService = false;
                wakeUp = Long.MAX_VALUE;
                // Every tracked id starts in this set and is removed when its row is seen.
                // Whatever is left afterwards has disappeared from this user's rows.
                Set<Long> idsNoLongerInDatabase = new HashSet<Long>(downloads.keySet());

                if (userId == null) {
                    Logger.warn("DownloadManager", " user haven't login in thread");
                    return;
                }

                Cursor cursor = null;

                final String selection = "user_id = ?";
                DownloadInfo.rowsLock.lock();
                try {
                    cursor = getContentResolver().query(DownloadContract.ALL_CONTENT_URI, null, selection, new String[]{userId}, "_id ASC");

                    if (cursor != null) {
                        DownloadInfo.DownloadInfoReader reader = new DownloadInfo.DownloadInfoReader(getContentResolver(), cursor);

                        final int idColumn = cursor.getColumnIndexOrThrow("_id");
                        // This is recomputed on every pass. While any row has status 189, the loop
                        // keeps making passes instead of exiting.
                        hasPendingRetry = false;

                        for (cursor.moveToFirst(); !cursor.isAfterLast(); cursor.moveToNext()) {
                            final long id = cursor.getLong(idColumn);

                            final int statusColumn = cursor.getColumnIndexOrThrow("status");
                            if (cursor.getInt(statusColumn) == 189) {
                                hasPendingRetry = true;
                            }
                            idsNoLongerInDatabase.remove(id);
                            DownloadInfo info = downloads.get(id);
                            if (info != null) {
                                updateDownload(reader, info, now);
                            } else {
                                info = startDownload(reader, now);
                            }
                            if (info.isVisibleCompleted()) {
                                keepService = true;
                            }
                            // A delay of 0 means the download can run now, so the service is kept.
                            // A positive delay competes for the earliest wake-up. Negative delays
                            // are ignored. For example, delays of 30000 and 5000 ms leave wakeUp
                            // at 5000.
                            long next = info.getRetryDelay(now);
                            if (next == 0 || info.running) {
                                keepService = true;
                            } else if (next > 0 && next < wakeUp) {
                                wakeUp = next;
                            }

                        }
                    } else {
                        Logger.warn("DownloadManager", "download cursor is null ");
                        // With no cursor, this goes straight to the next loop check. That check
                        // exits unless another update was requested or a retry is pending.
                        continue;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // Rows not read in this pass are not known to be gone, so nothing is removed.
                    idsNoLongerInDatabase.clear();
                } finally {
                    DownloadInfo.rowsLock.unlock();
                    if (cursor != null) {
                        cursor.close();
                    }
                }

                // For rows gone from the database, the tracked entry and its file are removed,
                // along with the running mark and the config entry for the id.
                for (Long id : idsNoLongerInDatabase) {
                    deleteDownload(id);
                    DownloadInfo.unmarkRunning(id);
                    DownloadConfig.getInstance().remove(id);
                }

                // is there a need to start the DownloadService? yes, if there are rows to be
                // deleted.
                for (DownloadInfo info : downloads.values()) {
                    // While any row is still flagged deleted, the service stays alive for another
                    // pass.
                    if (info.deleted) {
                        // this row is to be deleted from the database
                        keepService = true;
                        DownloadFiles.deleteDownload(getContentResolver(), info.id, info.fileName,
                                info.mimeType);
                        EventBus.getDefault().post(new DownloadEvents.DownloadAddedEvent(new cn.welsadex.course.control.download.cache.DownloadInfo(info)));
                    }
                }

                // check just once per thread run, not for each row in the database
                if (AccountManager.getInstance().isLoggedIn()) {
                    notifier.update(downloads.values());
                    // The handler was created in onCreate, so the cache update runs on that thread
                    // rather than on this one.
                    handler.obtainMessage().sendToTarget();
                }

            }

        }
    }

    /**
     * The handler is static and holds the service weakly, so queued messages do not keep a
     * destroyed service reachable.
     */
    private static class DownloadHandler extends Handler {
        private WeakReference<DownloadService> serviceRef;

        public DownloadHandler(DownloadService s) {
            serviceRef = new WeakReference<DownloadService>(s);
        }

        @Override
        public void handleMessage(Message msg) {
            if (serviceRef != null) {
                DownloadService service = serviceRef.get();
                if (service != null) {
                    DownloadInfoCache.getInstance().update(service.downloads);
                }
            }
        }
    }

    /**
     * Whether the internal download list should be updated from the content
     * provider.
     */
    private volatile boolean updateRequested;
    /**
     * The thread that updates the internal download list from the content
     * provider.
     */
    UpdateThread updateThread;
    /**
     * Whether a download is waiting to retry.
     */
    private volatile boolean hasPendingRetry = false;
    /**
     * True if the service is being shut down, as the service is doing work
     * asynchronously
     */
    private volatile boolean destroyed = false;

    // whether the user logged out
    private boolean loggedOut = false;

    /**
     * Observer to get notified when the content observer's data changes
     */
    private class ContentChangeObserver extends ContentObserver {
        public ContentChangeObserver() {
            // The Handler binds to the looper of the creating thread. Because construction happens
            // in onCreate, onChange, and therefore requestUpdate, runs on the main thread.
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
            if (DownloadConfig.LOGV) {
                Log.v(tag, "Service ContentObserver received notification");
            }
            requestUpdate();
        }

    }

    /**
     * Reads a new download from the current cursor row, tracks it and starts it.
     *
     * @param reader reader positioned on the row
     * @param now    current time in milliseconds
     * @return the tracked download
     */
    private DownloadInfo startDownload(DownloadInfo.DownloadInfoReader reader, long now) {
        DownloadInfo info = reader.read(this, clock);
        downloads.put(info.id, info);
        if (DownloadConfig.LOGV) {
            info.logEntry();
        }
        info.start(now);
        return info;
    }

    /**
     * Reports the ids of the downloads in progress to downloadStore
     * so they can be restarted later.
     * <p/>
     * This is called when the user logs out.
     */
    private void reportRunningIds() {
        List<Long> running = new ArrayList<Long>();
        for (DownloadInfo info : downloads.values()) {
            if (DownloadContract.isInProgress(info.status)) {
                running.add(info.id);
            }
        }
        if (DownloadStore.getInstance(this) != null) {
            DownloadStore.getInstance(this).restartAll(running);
        }
    }

    private void deleteDownload(long id) {
        DownloadInfo info = downloads.get(id);
        if (info == null) {
            return;
        }
        // Only status 192 is rewritten, to 490, before the entry is dropped. Other statuses stay
        // as they are.
        if (info.status == 192) {
            info.status = 490;
        }
        if (info.fileName != null) {
            File ft = new File(info.fileName);
            ft.delete();
        }
        clock.cancelNotification(info.id);
        downloads.remove(info.id);
        DownloadConfig.getInstance().remove(id);
    }

    /**
     * Updates a DownloadInfo from a database row that could have been modified.
     * The database can be modified for example:
     * 1. User deleted the download.
     * 2. User cancelled the download.
     * 3. user set visibility of download.
     * 4, Download completed.
     */
    @SuppressLint("InlinedApi")
    private void updateDownload(DownloadInfo.DownloadInfoReader reader, DownloadInfo info, long now) {
        final int oldVisibility = info.visibility;
        final int oldStatus = info.status;
        reader.populate(info);

        // This holds only for a finished download whose visibility moved away from 1.
        final boolean lostVisibility =
                oldVisibility == 1 &&
                        info.visibility != 1 &&
                        DownloadContract.isFinished(info.status);
        final boolean justCompleted =
                !DownloadContract.isFinished(oldStatus) && DownloadContract.isFinished(info.status);
        if (lostVisibility || justCompleted) {
            clock.cancelNotification(info.id);
        }

        // This covers a change from status 192, 190 or 189 to any status that DownloadContract
        // treats as waiting.
        final boolean justPaused =
                (oldStatus == 192 ||
                        oldStatus == 190 ||
                        oldStatus == 189
                ) &&
                        DownloadContract.isWaiting(info.status);

        if (justCompleted || justPaused) {
            Logger.debug(tag, " justCompleted " + justCompleted + " justPaused " + justPaused + " remove running id " + info.id);
            DownloadInfo.unmarkRunning(info.id);
            DownloadConfig.getInstance().remove(info.id);
        }

        // start is called on every update, not only on a state change.
        info.start(now);
    }

    /**
     * Should always be called from the main thread. Updates the service's
     * list of DownloadInfos from the database.
     */
    private void requestUpdate() {
        synchronized (this) {
            updateRequested = true;
            if (updateThread == null) {
                // When nobody is logged in, updateRequested stays set but no thread is started.
                if (AccountManager.getInstance().isLoggedIn()) {
                    updateThread = new UpdateThread();
                    clock.startThread(updateThread);
                } else {
                    Logger.warn("DownloadManager", " user haven't login ");
                }
            }
        }
    }

    /**
     * Removes files that may have been left behind in the cache directory
     */
    private void deleteSpuriousFiles() {
        // Any file in the download cache directory that is not named in some row's _data column is
        // deleted. The query has no user filter, so files of every user's rows are kept.
        File[] files = Environment.getDownloadCacheDirectory().listFiles();
        if (files == null) {
            // The cache folder doesn't appear to exist (this is likely the case
            // when running the simulator).
            return;
        }
        HashSet<String> fileSet = new HashSet<String>();
        for (int i = 0; i < files.length; i++) {
            // lost+found is matched exactly, while recovery below is matched ignoring case.
            if (files[i].getName().equals("lost+found")) {
                continue;
            }
            if (files[i].getName().equalsIgnoreCase("recovery")) {
                continue;
            }
            fileSet.add(files[i].getPath());
        }

        Cursor cursor = getContentResolver().query(DownloadContract.ALL_CONTENT_URI,
                new String[]{"_data"}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                do {
                    fileSet.remove(cursor.getString(0));
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        Iterator<String> iterator = fileSet.iterator();
        while (iterator.hasNext()) {
            String filename = iterator.next();
            if (DownloadConfig.LOGVV) {
                Log.v(tag, "deleting spurious file " + filename);
            }
            new File(filename).delete();
        }
    }

    private void trimDatabase() {
        // This selects rows with status of at least 400, oldest lastmod first, so the oldest
        // finished rows are deleted first.
        Cursor cursor = getContentResolver().query(DownloadContract.ALL_CONTENT_URI,
                new String[]{"_id"},
                "status >= '400'",
                null, "lastmod");
        if (cursor == null) {
            // This isn't good - if we can't do basic queries in our database,
            // nothing's gonna work
            Log.e(tag, "null cursor in trimDatabase");
            return;
        }
        if (cursor.moveToFirst()) {
            // Only the excess over MAX_DOWNLOADS is deleted. For example, with 120 rows and a
            // limit of 100, the 20 oldest are removed. When the count is at or below the limit,
            // nothing is deleted.
            int numDelete = cursor.getCount() - DownloadConfig.MAX_DOWNLOADS;
            int columnId = cursor.getColumnIndexOrThrow("_id");
            while (numDelete > 0) {
                Uri downloadUri = ContentUris.withAppendedId(
                        DownloadContract.ALL_CONTENT_URI, cursor.getLong(columnId));
                getContentResolver().delete(downloadUri, null, null);
                if (!cursor.moveToNext()) {
                    break;
                }
                numDelete--;
            }
        }
        cursor.close();
    }

    // We don't support binding to this service, only starting the service
    @Override
    public IBinder onBind(Intent i) {
        throw new UnsupportedOperationException("Cannot bind to Download Manager Service");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logger.debug(tag, " downloadService start onCreate");

        handler = new DownloadHandler(this);

        // A new service instance starts with no running marks and empty config entries.
        DownloadInfo.clearRunning();
        DownloadConfig.getInstance().clear();

        if (DownloadConfig.LOGV) {
            Log.v(tag, "Service onCreate");
        }

        if (clock == null) {
            clock = new AndroidDownloadSystem(this);
        }


        observer = new ContentChangeObserver();
        getContentResolver().registerContentObserver(
                DownloadContract.ALL_CONTENT_URI, true, observer);


        notifier = new DownloadNotifier(this, clock);
        EventBus.getDefault().register(this);

        requestUpdate();

        // requestUpdate has already refused to start a thread here. This call also stops the
        // service.
        if (!AccountManager.getInstance().isLoggedIn()) {
            Logger.debug(tag, "user haven't logined stop itself");
            stopSelf();
        }
    }

    @Override
    public void onDestroy() {
        getContentResolver().unregisterContentObserver(observer);
        // Notifications are cancelled on destroy only after a logout.
        if (loggedOut) {
            notifier.cancelAll();
        }
        // The update thread checks this flag under the lock and returns on its next loop.
        destroyed = true;
        Logger.debug(tag, " onDestroy");

        EventBus.getDefault().unregister(this);

        DownloadInfo.clearRunning();
        DownloadConfig.getInstance().clear();
        super.onDestroy();
    }


    /**
     * Handles the logout event on the main thread.
     *
     * @param event the logout event
     */
    public void onEventMainThread(UserChangeEvent event) {
        Logger.debug(tag, " logout event " + "" + " stop download service");
        loggedOut = true;
        // The running ids are collected before the list is cleared below, because reportRunningIds
        // reads that list.
        reportRunningIds();
        notifier.cancelAll();

        downloads.clear();

        // This pushes the now empty list into DownloadInfoCache.
        handler.obtainMessage().sendToTarget();

        stopSelf();
    }


    /**
     * Requests an update of the download list whenever the service is started.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.debug(tag, " downloadService start onStartCommand");

        final int returnValue = super.onStartCommand(intent, flags, startId);


        // Always start immediately
        requestUpdate();

        return returnValue;
    }

    /**
     * Schedules the next time an update would occur
     *
     * @param when the delay in milliseconds until the update should occur
     */
    private void scheduleRetry(long when) {
        AlarmManager alarms = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        if (alarms == null) {
            Log.e(tag, "couldn't get alarm manager");
            return;
        }

        if (DownloadConfig.LOGVV) {
            Log.v(tag, "scheduling retry in " + when + "ms");
        }

        Intent intent = new Intent("android.intent.action.DOWNLOAD_WAKEUP");
        intent.setClassName(getPackageName(), DownloadReceiver.class.getName());
        // The alarm fires at the current time plus the delay and wakes the device. For example, a
        // delay of 5000 ms fires 5 seconds from now and broadcasts DOWNLOAD_WAKEUP to
        // DownloadReceiver.
        alarms.set(
                AlarmManager.RTC_WAKEUP,
                clock.getCurrentTime() + when,
                PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_ONE_SHOT));
    }

}
