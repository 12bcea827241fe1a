// Working replacement for xUtils 2's HttpHandler: one running download. It reads the answer on a
// background thread into the target file (appending when it resumes) and reports start, progress,
// success or failure to the callback on the main thread; after cancel it reports nothing more.
package com.lidroid.xutils.http;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpHandler<T> implements Runnable {

    private static final long PROGRESS_INTERVAL_MS = 200;

    private final String url;
    private final File target;
    private final boolean autoResume;
    private final RequestCallBack<T> callback;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean cancelled;
    private volatile Thread worker;

    public HttpHandler(String url, String target, boolean autoResume, RequestCallBack<T> callback) {
        this.url = url;
        this.target = new File(target);
        this.autoResume = autoResume;
        this.callback = callback;
    }

    public void cancel() {
        cancel(false);
    }

    public void cancel(boolean mayInterruptIfRunning) {
        cancelled = true;
        Thread running = worker;
        if (mayInterruptIfRunning && running != null) {
            running.interrupt();
        }
    }

    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void run() {
        worker = Thread.currentThread();
        try {
            if (cancelled) {
                return;
            }
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onStart();
                }
            });
            download();
        } catch (final HttpException e) {
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onFailure(e, e.getMessage());
                }
            });
        } catch (final IOException e) {
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onFailure(new HttpException(e), String.valueOf(e.getMessage()));
                }
            });
        } finally {
            worker = null;
        }
    }

    @SuppressWarnings("unchecked")
    private void download() throws IOException, HttpException {
        long existing = autoResume && target.isFile() ? target.length() : 0;
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setInstanceFollowRedirects(true);
            if (existing > 0) {
                connection.setRequestProperty("Range", "bytes=" + existing + "-");
            }
            int status = connection.getResponseCode();
            if (status >= 300) {
                throw new HttpException(status, connection.getResponseMessage());
            }
            boolean append = status == HttpURLConnection.HTTP_PARTIAL && existing > 0;
            long current = append ? existing : 0;
            long length = connection.getContentLength();
            final long total = length < 0 ? -1 : current + length;
            File parent = target.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            InputStream in = connection.getInputStream();
            OutputStream out = new FileOutputStream(target, append);
            try {
                byte[] buffer = new byte[8192];
                long lastReport = 0;
                int read;
                while ((read = in.read(buffer)) != -1) {
                    if (cancelled) {
                        return;
                    }
                    out.write(buffer, 0, read);
                    current += read;
                    long now = System.currentTimeMillis();
                    if (now - lastReport >= PROGRESS_INTERVAL_MS) {
                        lastReport = now;
                        reportLoading(total, current);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            reportLoading(total < 0 ? current : total, current);
            final ResponseInfo<T> info = new ResponseInfo<T>((T) target, status);
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(info);
                }
            });
        } finally {
            connection.disconnect();
        }
    }

    private void reportLoading(final long total, final long current) {
        post(new Runnable() {
            @Override
            public void run() {
                callback.onLoading(total, current, false);
            }
        });
    }

    /** Runs the report on the main thread, unless the download was cancelled by then. */
    private void post(final Runnable report) {
        if (callback == null || cancelled) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!cancelled) {
                    report.run();
                }
            }
        });
    }
}
