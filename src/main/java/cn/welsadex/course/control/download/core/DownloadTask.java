package cn.welsadex.course.control.download.core;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import cn.welsadex.course.control.download.config.DownloadConfig;
import cn.welsadex.course.utils.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Worker thread of one download row: fetches the row's uri over HTTP into its file (resuming a
 * partial file), writes progress and the final status back to the provider, and frees the row's
 * running mark and slot when it ends. Status codes follow DownloadContract: 192 running, 193
 * paused, 194 waiting to retry, 195 waiting for network, 200 success, 4xx/5xx failed.
 */
class DownloadTask extends Thread {
    private static final int MAX_RETRIES = 5;
    private static final long PROGRESS_INTERVAL_MS = 500;

    private final Context context;
    private final DownloadSystem system;
    private final DownloadInfo info;
    /** Counted here: each update pass reads the info's own fields again from the provider's row. */
    private long currentBytes;

    DownloadTask(Context context, DownloadSystem system, DownloadInfo info) {
        super("DownloadTask-" + info.id);
        this.context = context;
        this.system = system;
        this.info = info;
    }

    @Override
    public void run() {
        ContentValues result = new ContentValues();
        try {
            download(result);
        } catch (DownloadFiles.DownloadException e) {
            Logger.warn("DownloadManager", "download " + info.id + " failed: " + e.message);
            result.put("status", e.code);
        } catch (IOException e) {
            Logger.warn("DownloadManager", "download " + info.id + " interrupted: " + e.getMessage());
            if (!DownloadFiles.isNetworkAvailable(system)) {
                result.put("status", 195);
            } else if (info.numFailed + 1 < MAX_RETRIES) {
                result.put("status", 194);
                result.put("numfailed", info.numFailed + 1);
            } else {
                result.put("status", 495);
                result.put("numfailed", info.numFailed + 1);
            }
        } finally {
            DownloadInfo.rowsLock.lock();
            try {
                info.running = false;
                DownloadInfo.unmarkRunning(info.id);
                DownloadConfig.getInstance().release(info.id);
                if (result.containsKey("status")) {
                    info.status = result.getAsInteger("status");
                }
                result.put("lastmod", system.getCurrentTime());
                if (currentBytes > 0) {
                    result.put("current_bytes", currentBytes);
                }
                context.getContentResolver().update(info.getContentUri(), result, null, null);
            } finally {
                DownloadInfo.rowsLock.unlock();
            }
        }
    }

    private void download(ContentValues result) throws IOException, DownloadFiles.DownloadException {
        if (!DownloadFiles.isNetworkAvailable(system)) {
            result.put("status", 195);
            return;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(info.uri).openConnection();
        try {
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);
            for (Pair<String, String> header : info.getHeaders()) {
                connection.addRequestProperty(header.first, header.second);
            }
            File partial = TextUtils.isEmpty(info.fileName) ? null : new File(info.fileName);
            long existing = partial != null && partial.isFile() ? partial.length() : 0;
            if (existing > 0) {
                connection.setRequestProperty("Range", "bytes=" + existing + "-");
                if (info.etag != null) {
                    connection.setRequestProperty("If-Match", info.etag);
                }
            }
            int code = connection.getResponseCode();
            if (code == 416 && existing > 0 && existing == info.totalBytes) {
                finish(partial, result);
                return;
            }
            if (code != HttpURLConnection.HTTP_OK && code != HttpURLConnection.HTTP_PARTIAL) {
                result.put("status", code >= 400 && code < 600 ? code : 494);
                return;
            }
            boolean append = code == HttpURLConnection.HTTP_PARTIAL;
            long length = connection.getContentLength();
            if (!append) {
                existing = 0;
                info.totalBytes = length;
                String path = DownloadFiles.resolveDownloadPath(context, info.uri, info.hint,
                        connection.getHeaderField("Content-Disposition"),
                        connection.getHeaderField("Content-Location"), info.mimeType, length);
                partial = new File(path);
                info.fileName = path;
                info.etag = connection.getHeaderField("ETag");
                ContentValues start = new ContentValues();
                start.put("_data", path);
                start.put("total_bytes", info.totalBytes);
                start.put("etag", info.etag);
                start.put("current_bytes", 0);
                context.getContentResolver().update(info.getContentUri(), start, null, null);
            }
            currentBytes = existing;
            copy(connection.getInputStream(), partial, append, result);
            if (!result.containsKey("status")) {
                finish(partial, result);
            }
        } finally {
            connection.disconnect();
        }
    }

    /** Reads the answer into the file, writing progress now and then; stops on pause or delete. */
    private void copy(InputStream in, File target, boolean append, ContentValues result) throws IOException {
        OutputStream out = new FileOutputStream(target, append);
        try {
            byte[] buffer = new byte[8192];
            long lastReport = 0;
            int read;
            while ((read = in.read(buffer)) != -1) {
                if (info.control == 1 || info.deleted) {
                    result.put("status", 193);
                    return;
                }
                out.write(buffer, 0, read);
                currentBytes += read;
                long now = system.getCurrentTime();
                if (now - lastReport >= PROGRESS_INTERVAL_MS) {
                    lastReport = now;
                    info.lastUpdateTime = now;
                    ContentValues values = new ContentValues();
                    values.put("current_bytes", currentBytes);
                    context.getContentResolver().update(info.getContentUri(), values, null, null);
                }
            }
        } finally {
            out.close();
            in.close();
        }
    }

    /** Gives the finished file its final name (without the temporary suffix). */
    private void finish(File partial, ContentValues result) {
        String path = partial.getPath();
        if (path.endsWith(DownloadConfig.TEMP_SUFFIX)) {
            File done = new File(path.substring(0, path.length() - DownloadConfig.TEMP_SUFFIX.length()));
            if (partial.renameTo(done)) {
                path = done.getPath();
            }
        }
        info.fileName = path;
        info.totalBytes = currentBytes = new File(path).length();
        result.put("_data", path);
        result.put("total_bytes", currentBytes);
        result.put("numfailed", 0);
        result.put("status", 200);
    }
}
