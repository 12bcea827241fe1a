/*
 * Holds one download row read from the provider by DownloadInfoReader and decides whether that row
 * may start. start calls shouldStart, which checks the pause flag, the status and conditions such
 * as network, storage or retry time, and claims a slot in the static runningIds set through
 * tryStart, bounded by DownloadConfig.maxConcurrent. Status changes to 189 or 192 are written back
 * through the row's content URI, and a DownloadTask is only spawned once the in-memory status is
 * already 192. getRetryDelay tells the caller how long to wait before checking the row again, or
 * -1 if it need not.
 */
package cn.welsadex.course.control.download.core;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.CharArrayBuffer;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import cn.welsadex.course.control.download.config.DownloadConfig;
import cn.welsadex.course.control.settings.SettingsStore;
import cn.welsadex.course.utils.Logger;
import cn.welsadex.course.utils.NetworkUtil;
import cn.welsadex.course.utils.StorageUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.ReentrantLock;

public class DownloadInfo {
    /**
     * Provider row id; it keys runningIds, the DownloadConfig reserve/release calls and the
     * per-row content URI.
     */
    public long id;
    public String uri;
    public String fileName;
    public String videoId;
    public String lectureId;
    public String mimeType;
    public String referer;
    public String cookies;
    public String userId;
    public int downloadType;
    public long currentBytes;
    public long totalBytes;
    public String etag;
    public String hint;
    public long lastMod;
    public boolean noIntegrity;
    public int visibility;
    public boolean deleted;
    public int retryAfter;
    public int numFailed;
    public String title;
    public String description;
    public int quality;
    public int control;
    public int status;
    public volatile long lastUpdateTime;

    private Context context;
    /**
     * Set once per instance to 0..1000 and added to 1000 in the backoff formula, so the delay
     * ranges from one to two times the base step.
     */
    public int retryJitter;
    private DownloadSystem executor;

    /**
     * Set true just before the task thread starts; while true, shouldStart returns false so the
     * same instance never spawns a second task.
     */
    public volatile boolean running;

    /**
     * Static and shared by every instance; its size is the concurrency count checked in tryStart,
     * and shouldStart's contains check lets an already claimed row pass without taking a second
     * slot.
     */
    private static Set<Long> runningIds = Collections.synchronizedSet(new HashSet<Long>());

    /**
     * Held by an update pass from its query until it has acted on the rows, and by a task while it
     * ends, so that no pass restarts a row that it read before the row's task ended.
     */
    static final ReentrantLock rowsLock = new ReentrantLock();
    /**
     * Frees every slot at once, for all instances.
     */
    public static void clearRunning() {
        runningIds.clear();
    }

    public static void markRunning(long id) {
        runningIds.add(id);
        Logger.debug("DownloadManager"," add download id "+id+
                " currernt download id is "+runningIds.toString());
    }

    public static void unmarkRunning(long id) {
        runningIds.remove(id);
        Logger.debug("DownloadManager"," remove download id "+id+
                " currernt download id is "+runningIds.toString());
    }

    /**
     * Maps the codes returned by getNetworkStatus; 1 and any unknown value fall through to the
     * generic message.
     */
    public String getNetworkErrorMessage(int networkStatus){
        String message;
        switch (networkStatus){
            case 2:
                message = "no network connection available";
                break;
            case 3:
                message = "network not allowed";
                break;
            default:
                message="unknown error with network connectivity";
        }
        return message;
    }

    /**
     * Read-only view over the list filled by readHeaders, so it reflects later rereads rather than
     * a snapshot.
     */
    public Collection<Pair<String, String>> getHeaders() {
        return Collections.unmodifiableList(headers);
    }
    public boolean isVisibleCompleted() {
        return DownloadContract.isFinished(status) && visibility == 1;
    }
    /**
     * With no failures the retry is due now; a server-given retryAfter is added to lastMod;
     * otherwise the delay doubles per failure, e.g. numFailed 3 and retryJitter 500 give lastMod +
     * retryBaseDelay*1500*4.
     */
    public long getNextRetryTime(long now) {
        long when;
        if (numFailed == 0) {
            when = now;
        } else if (retryAfter > 0) {
            when = lastMod + retryAfter;
        } else {
            when = lastMod +
                    DownloadConfig.retryBaseDelay*(1000+retryJitter)*(1 << (numFailed-1));
        }
        return when;
    }

    /**
     * @return 1 if the network may be used, 2 if there is no connection, 3 if the network type is not allowed
     */
    public int getNetworkStatus(){
        // With the mobile-data setting on, only connectivity matters and 2 is the sole failure;
        // with it off, Wi-Fi gives 1, mobile gives 1 only if DownloadConfig allows this id, and
        // anything else gives 3, so 2 is never returned on that branch.
        int actualNetworkStatus = 1;
        if (SettingsStore.isDownloadUseMobileData(context)){
            if (!NetworkUtil.isNetworkAvailable(context)){
                actualNetworkStatus=2;
            }
        }else{
            int networkType = NetworkUtil.getNetworkType(context);
            if (networkType != ConnectivityManager.TYPE_WIFI){
                if (networkType != ConnectivityManager.TYPE_MOBILE || !DownloadConfig.getInstance().isAllowed(id)){
                    actualNetworkStatus=3;
                }
            }
        }
        return actualNetworkStatus;
    }

    /**
     * Returns false when running or paused (control 1). For a startable status, a row not yet in
     * runningIds is first written as 189 and then must win a slot in tryStart; a row already in
     * runningIds only needs its condition to hold.
     */
    boolean shouldStart(long now) {
        boolean isDownloadable = false;
        if (running) {
            isDownloadable = false;
        } else if (control == 1) {
            // the download is paused, so it's not going to start
            isDownloadable = false;
        } else {
            switch (status) {
                case 0:
                case 190:
                case 192:
                    if (!runningIds.contains(id)) {
                        // The 189 write happens before tryStart, so a row that finds no free slot
                        // stays at 189 in the provider and a later pass reaches it through case
                        // 189.
                        setStatus(189);
                        isDownloadable = tryStart();
                    } else {
                        isDownloadable = true;
                    }
                    break;

                case 189:
                    // No contains check here; if the set is full tryStart returns false and the
                    // row stays at 189.
                    isDownloadable = tryStart();
                    break;

                case 194:
                    // download was waiting for a delayed restart
                    boolean scheduledRetryHasArrived_ = getNextRetryTime(now) <= now;
                    if (!runningIds.contains(id)) {
                        if (scheduledRetryHasArrived_) {
                            setStatus(189);
                            isDownloadable = tryStart();
                        } else {
                            isDownloadable = false;
                        }
                    } else {
                        isDownloadable = scheduledRetryHasArrived_;
                    }
                    break;

                case 195:
                case 196:
                    // Status 195 and 196 rows resume only when getNetworkStatus reports 1.
                    boolean canUseNetwork =(getNetworkStatus() == 1);
                    if (!runningIds.contains(id)) {
                        if (canUseNetwork) {
                            setStatus(189);
                            isDownloadable = tryStart();
                        } else {
                            isDownloadable = false;
                        }
                    } else {
                        isDownloadable = canUseNetwork;
                    }
                    break;

                case 197:
                    // Status 197 rows wait until external storage reports mounted.
                    boolean sdCardAccessible =
                            Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
                    if (!runningIds.contains(id)) {
                        if (sdCardAccessible) {
                            setStatus(189);
                            isDownloadable = tryStart();
                        } else {
                            isDownloadable = false;
                        }
                    } else {
                        isDownloadable = sdCardAccessible;
                    }
                    break;

                case 198:
                    // Status 198 rows wait until a writable SD card path is found.
                    boolean sdCardWritable = !TextUtils.isEmpty(StorageUtils.getWritableSdCardPath());
                    if (!runningIds.contains(id)) {
                        if (sdCardWritable) {
                            setStatus(189);
                            isDownloadable = tryStart();
                        } else {
                            isDownloadable = false;
                        }
                    } else {
                        isDownloadable = sdCardWritable;
                    }
                    break;
                // Every other code, including 193 and finished statuses, never starts from here.
                default:
                    isDownloadable = false;
                    break;
            }
        }
        return isDownloadable;
    }

    /**
     * Changes the in-memory field and the provider row together through this row's content URI.
     */
    private void setStatus(int status_){
        status = status_;
        final ContentValues values = new ContentValues();
        values.put("status", status);
        context.getContentResolver().update(getContentUri(), values, null, null);
    }

    /**
     * Claims a slot only if fewer than maxConcurrent ids are marked and DownloadConfig allows this
     * id; e.g. with maxConcurrent 2 and ids {4, 7} marked, size 2 is not below 2, so id 9 gets
     * release and false.
     */
    private boolean tryStart(){
        boolean started=false;
        if (runningIds.size() < DownloadConfig.maxConcurrent
                && DownloadConfig.getInstance().isAllowed(id)) {
            Logger.debug("DownloadManager","add download id running" + id);
            markRunning(id);
            started = true;
            DownloadConfig.getInstance().reserve(id);
        } else {
            DownloadConfig.getInstance().release(id);
            started = false;
        }
        return started;
    }


    /**
     * Appends the id to ALL_CONTENT_URI, e.g. id 42 gives .../all_downloads/42.
     */
    public Uri getContentUri() {
        return ContentUris.withAppendedId(DownloadContract.ALL_CONTENT_URI, id);
    }

    /**
     * Starts a download task if this download may run. A download not yet
     * marked as running is first set to running in the provider.
     * @param now
     */
    void start(final long now) {
       // Two steps: a first successful call on a row not yet at 192 only writes 192 and returns; a
       // later call, on this instance or one re-read with status 192, finds it in runningIds and
       // spawns the task.
       if (shouldStart(now)) {

            if (DownloadConfig.debug) {
                Log.v("DownloadManager", "Service spawning thread to handle download " + id);
            }
           if (!running) {
                if (status != 192) {
                    status = 192; // mark the download as running
                    final ContentValues values = new ContentValues();
                    values.put("status", status);
                    context.getContentResolver().update(getContentUri(), values, null, null);
                } else {
                    DownloadTask task = new DownloadTask(context, executor, this);
                    // Set before startThread so any shouldStart check made once the thread is
                    // running already sees running as true.
                    running = true;
                    executor.startThread(task);
                }
           }
        }
    }

    
    /**
     * Returns -1 for finished rows and rows waiting on a condition (193, 195 to 198), 0 for rows
     * ready or running, and for 194 the time left until the next retry, e.g. now 10000 and
     * nextRetry 13000 give 3000.
     */
    long getRetryDelay(final long now) {
        long retryDelay = 0;
        if (!DownloadContract.isFinished(status)
                && status != 193
                && status != 195
                && status != 196
                && status != 197
                && status != 198) {
            if (status != 194) {
                // download is ready to run or running, nothing to do
                // in any case, never wait.
            } else {
                final long nextRetry = getNextRetryTime(now);
                if (nextRetry > now) {
                    retryDelay = nextRetry - now;
                } else {
                    // this should not happen almost never since shouldStart makes
                    // sure the restart only happens when retry time has expired
                    // if this happens, though, we should retry the download immediately
                    // since it's done waiting for scheduled retry
                    retryDelay = 0;
                }
            }
        } else {
            retryDelay = -1;
        }
        return retryDelay;
    }

    /**
     * Filled by readHeaders with the header table rows followed by Cookie and Referer.
     */
    private List<Pair<String, String>> headers = new ArrayList<Pair<String, String>>();
    public boolean paused = false;

    /**
     * Only DownloadInfoReader builds instances; nextInt(1001) yields 0 to 1000 inclusive.
     */
    private DownloadInfo(final Context context_, final DownloadSystem executor_) {
        context = context_;
        executor = executor_;
        retryJitter = DownloadHelpers.random.nextInt(1001);
    }

    public void logEntry() {
        Log.v("DownloadManager", "Service adding new entry");
        Log.v("DownloadManager", "ID      : " + id);
        // URI, cookies and referer are logged only as yes or no, never by value.
        Log.v("DownloadManager", "URI     : " + ((uri != null) ? "yes" : "no"));
        Log.v("DownloadManager", "NO_INTEG: " + noIntegrity);
        Log.v("DownloadManager", "HINT    : " + hint);
        Log.v("DownloadManager", "FILENAME: " + fileName);
        Log.v("DownloadManager", "MIMETYPE: " + mimeType);
        Log.v("DownloadManager", "VISIBILI: " + visibility);
        Log.v("DownloadManager", "CONTROL : " + control);
        Log.v("DownloadManager", "STATUS  : " + status);
        Log.v("DownloadManager", "FAILED_C: " + numFailed);
        Log.v("DownloadManager", "RETRY_AF: " + retryAfter);
        Log.v("DownloadManager", "LAST_MOD: " + lastMod);
        Log.v("DownloadManager", "mVideoId : " + videoId);
        Log.v("DownloadManager", "COOKIES : " + ((cookies != null) ? "yes" : "no"));
        Log.v("DownloadManager", "REFERER : " + ((referer != null) ? "yes" : "no"));
        Log.v("DownloadManager", "TOTAL   : " + totalBytes);
        Log.v("DownloadManager", "CURRENT : " + currentBytes);
        Log.v("DownloadManager", "ETAG    : " + etag);
        Log.v("DownloadManager", "DELETED : " + deleted);
    }

    /**
     * Reads DownloadInfo objects from the caller's cursor at its current row; the caller moves and
     * closes the cursor.
     */
    public static class DownloadInfoReader {
        private ContentResolver resolver;
        private Cursor cursor;
        private CharArrayBuffer copyBuffer;
        private CharArrayBuffer compareBuffer;

        public DownloadInfoReader(final ContentResolver resolver_, final Cursor cursor_) {
            resolver = resolver_;
            cursor = cursor_;
        }

        public DownloadInfo read(final Context context, final DownloadSystem executor) {
            DownloadInfo info = new DownloadInfo(context, executor);
            populate(info);
            readHeaders(info);
            return info;
        }

        private Long readLong(final String column) {
            // getColumnIndexOrThrow throws IllegalArgumentException if the projection lacks the
            // column.
            int index = cursor.getColumnIndexOrThrow(column);
            return cursor.getLong(index);
        }
        private Integer readInt(final String column) {
            int index = cursor.getColumnIndexOrThrow(column);
            return cursor.getInt(index);
        }
        /**
         * With a null default it reads the column plainly; otherwise it copies into a reused
         * buffer and returns defaultValue itself when every char matches, so an unchanged field
         * keeps its existing String.
         */
        private String readString(final String defaultValue, final String column){
            int index = cursor.getColumnIndexOrThrow(column);
            String newValue;
            if (defaultValue == null){
                newValue = cursor.getString(index);
            } else {
                if (copyBuffer == null) {
                    copyBuffer = new CharArrayBuffer(128);
                }
                cursor.copyStringToBuffer(index, copyBuffer);
                final int length = copyBuffer.sizeCopied;
                // A length mismatch alone proves a change, so no char compare is needed.
                if (length != defaultValue.length()) {
                    newValue = new String(copyBuffer.data, 0, length);
                } else {
                    if (compareBuffer == null || compareBuffer.sizeCopied < length) {
                        compareBuffer = new CharArrayBuffer(length);
                    }
                    final char[] buf = compareBuffer.data;
                    defaultValue.getChars(0, length, buf, 0);
                    // Compares from the last char backwards, e.g. default "abc" and column "abd"
                    // differ at index 2 and yield a new String.
                    for (int i = length - 1; i >= 0; -- i) {
                        if (buf[i] != copyBuffer.data[i]) {
                            newValue = new String(copyBuffer.data, 0, length);
                            return newValue;
                        }
                    }
                    newValue = defaultValue;
                }
            }
            return newValue;
        }
        /**
         * Overwrites the given info from the current cursor row; each string field passes its old
         * value as default, which matters when populate is called on an existing instance, since
         * read always passes a fresh one whose strings are null.
         */
        public void populate(final DownloadInfo info_) {
            info_.id = readLong("_id");
            info_.uri = readString(info_.uri, "uri");
            info_.noIntegrity = (readInt("no_integrity") == 1);
            info_.hint = readString(info_.hint, "hint");
            info_.fileName = readString(info_.fileName, "_data");
            info_.mimeType = readString(info_.mimeType, "mimetype");
            info_.visibility = readInt("visibility");
            info_.status = readInt("status");
            info_.numFailed = readInt("numfailed");
            int retry = readInt("method");
            // Keeps the low 28 bits of the method column as retryAfter, e.g. 0x10000BB8 gives
            // 0xBB8, that is 3000.
            info_.retryAfter = retry & 0x0fffffff;
            info_.lastMod = readLong("lastmod");
            info_.videoId = readString(info_.videoId, "video_id");
            info_.cookies = readString(info_.cookies, "cookiedata");
            info_.referer = readString(info_.referer, "referer");
            info_.totalBytes = readLong("total_bytes");
            info_.currentBytes = readLong("current_bytes");
            info_.etag = readString(info_.etag, "etag");
            info_.deleted = (readInt("deleted") == 1);
            info_.title = readString(info_.title, "title");
            info_.description = readString(info_.description, "description");
            info_.lectureId = readString(info_.lectureId, "lecture_ID");
            info_.userId = readString(info_.userId, "user_id");

            info_.downloadType = readInt("download_type");
            info_.quality = readInt("quality");

            synchronized (this) {
                info_.control = readInt("control");
            }
        }

        /**
         * Clears first so a reread does not duplicate entries, then reads header/value rows from
         * the row's headers sub-URI.
         */
        private void readHeaders(final DownloadInfo info_) {
            info_.headers.clear();
            Uri headerUri = Uri.withAppendedPath(info_.getContentUri(), "headers");
            Cursor headerCursor = resolver.query(headerUri, null, null, null, null);
            try {
                final int headerIndex = headerCursor.getColumnIndexOrThrow("header");
                final int valueIndex = headerCursor.getColumnIndexOrThrow("value");
                // On an empty cursor moveToFirst leaves isAfterLast true, so the loop does not
                // run.
                headerCursor.moveToFirst();
                while (!headerCursor.isAfterLast()) {
                    final String header = headerCursor.getString(headerIndex);
                    final String value = headerCursor.getString(valueIndex);
                    addHeader(info_, header, value);
                    headerCursor.moveToNext();
                }
            } finally {
                headerCursor.close();
            }
            // Cookie and Referer come from the row's own columns and are appended after the table
            // headers.
            if (info_.cookies != null) {
                addHeader(info_, "Cookie", info_.cookies);
            }
            if (info_.referer != null) {
                addHeader(info_, "Referer", info_.referer);
            }
        }

        private void addHeader(final DownloadInfo info_, final String header, final String value) {
            info_.headers.add(Pair.create(header, value));
        }
    }
}
