package com.alibaba.sdk.android.oss;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.AuthenticationType;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.model.OSSFederationToken;
import com.alibaba.sdk.android.oss.model.StsTokenGetter;
import com.alibaba.sdk.android.oss.storage.OSSFile;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

/** An upload as OssUploadHelper and SendCommentHelper start it, with an STS token from the app's getter. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class OSSFileTest {

    private static class Result extends SaveCallback {
        final CountDownLatch done = new CountDownLatch(1);
        String key;
        OSSException error;
        int lastProgress;

        @Override public void onProgress(String objectKey, int byteCount, int totalSize) {
            lastProgress = byteCount;
        }

        @Override public void onSuccess(String objectKey) {
            key = objectKey;
            done.countDown();
        }

        @Override public void onFailure(String objectKey, OSSException e) {
            error = e;
            done.countDown();
        }
    }

    private Result upload(File source) throws Exception {
        OSSService service = OSSServiceProvider.getService();
        OSSFile file = service.getOssFile(service.getOssBucket("img-bucket"), "u1/cover.jpg");
        file.setUploadFilePath(source.getPath(), "image/jpeg");
        file.enableUploadCheckMd5sum();
        Result result = new Result();
        file.ResumableUploadInBackground(result);
        assertTrue(result.done.await(10, TimeUnit.SECONDS));
        return result;
    }

    @Test
    public void uploadCopiesIntoTheBucketOnlyWithAToken() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        final OSSFederationToken[] token = {null};
        OSSService service = OSSServiceProvider.getService();
        service.setApplicationContext(context);
        service.setAuthenticationType(AuthenticationType.FEDERATION_TOKEN);
        service.setGlobalDefaultStsTokenGetter(new StsTokenGetter() {
            @Override public OSSFederationToken getFederationToken() {
                return token[0];
            }
        });
        File source = File.createTempFile("cover", ".jpg");
        byte[] data = new byte[200_000];
        for (int i = 0; i < data.length; i++) data[i] = (byte) i;
        Files.write(source.toPath(), data);

        Result refused = upload(source);
        assertEquals(OSSException.ExceptionType.LOCAL_EXCEPTION, refused.error.getExceptionType());

        token[0] = new OSSFederationToken("ak", "sk", "st", 0);
        Result stored = upload(source);
        assertEquals("u1/cover.jpg", stored.key);
        assertEquals(data.length, stored.lastProgress);
        File object = new File(context.getFilesDir(), "oss/img-bucket/u1/cover.jpg");
        assertArrayEquals(data, Files.readAllBytes(object.toPath()));
    }
}
