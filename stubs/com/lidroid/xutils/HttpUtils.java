// Working replacement for xUtils 2's HttpUtils: file downloads over HTTP on background threads, with
// resume (a Range request from the bytes already in the target file).
package com.lidroid.xutils;

import com.lidroid.xutils.http.HttpCache;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.callback.RequestCallBack;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class HttpUtils {

    public static final HttpCache sHttpCache = new HttpCache();

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "HttpUtils-download");
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * Downloads url into target. With autoResume a partial target file is continued; autoRename
     * (naming the file from the answer) is not supported, so the target name is always kept.
     */
    public HttpHandler<File> download(String url, String target, boolean autoResume, boolean autoRename,
            RequestCallBack<File> callback) {
        HttpHandler<File> handler = new HttpHandler<File>(url, target, autoResume, callback);
        EXECUTOR.execute(handler);
        return handler;
    }
}
