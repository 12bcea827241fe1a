package com.lidroid.xutils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The download as SplashDownloader, AppUpdateManager and DownloadHelper call it (autoResume, no rename). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HttpUtilsTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private final byte[] body = new byte[100_000];
    private HttpServer server;
    private String url;

    @Before
    public void startServer() throws Exception {
        for (int i = 0; i < body.length; i++) body[i] = (byte) (i * 31);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/splash.jpg", exchange -> {
            String range = exchange.getRequestHeaders().getFirst("Range");
            int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
            if (from >= body.length) {
                exchange.sendResponseHeaders(416, -1);
            } else {
                exchange.sendResponseHeaders(range == null ? 200 : 206, body.length - from);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body, from, body.length - from);
                }
            }
            exchange.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/splash.jpg";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static class Result extends RequestCallBack<File> {
        ResponseInfo<File> success;
        HttpException failure;
        long total, current;

        @Override public void onLoading(long total, long current, boolean isUploading) {
            this.total = total;
            this.current = current;
        }

        @Override public void onSuccess(ResponseInfo<File> responseInfo) {
            success = responseInfo;
        }

        @Override public void onFailure(HttpException error, String msg) {
            failure = error;
        }

        void await() throws InterruptedException {
            long end = System.currentTimeMillis() + 10_000;
            while (success == null && failure == null && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        }
    }

    @Test
    public void downloadsResumesAndReportsAFinishedFileAs416() throws Exception {
        File target = new File(tmp.getRoot(), "splash.jpg");
        Files.write(target.toPath(), java.util.Arrays.copyOf(body, 40_000));

        Result resumed = new Result();
        new HttpUtils().download(url, target.getPath(), true, false, resumed);
        resumed.await();
        assertNotNull(resumed.success);
        assertEquals(target, resumed.success.result);
        assertArrayEquals(body, Files.readAllBytes(target.toPath()));
        assertEquals(body.length, resumed.total);
        assertEquals(body.length, resumed.current);

        Result again = new Result();
        new HttpUtils().download(url, target.getPath(), true, false, again);
        again.await();
        assertNotNull(again.failure);
        assertEquals(416, again.failure.getExceptionCode());
    }
}
