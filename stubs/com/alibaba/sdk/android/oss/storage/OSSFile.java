// Working replacement for the Alibaba OSS 1.x SDK's OSSFile: an object of a bucket. Uploading it
// copies the local file into the service's local store (<files dir>/oss/<bucket>/<key>) on a
// background thread, reporting progress, then success or failure; with the MD5 check enabled the
// copy must match the source.
package com.alibaba.sdk.android.oss.storage;

import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public class OSSFile {

    private final OSSService service;
    private final OSSBucket bucket;
    private final String objectKey;
    private File uploadFile;
    private String contentType;
    private boolean checkMd5;

    public OSSFile(OSSService service, OSSBucket bucket, String objectKey) {
        this.service = service;
        this.bucket = bucket;
        this.objectKey = objectKey;
    }

    public void setUploadFilePath(String path, String contentType) throws FileNotFoundException {
        File file = path == null ? null : new File(path);
        if (file == null || !file.isFile()) {
            throw new FileNotFoundException(path);
        }
        this.uploadFile = file;
        this.contentType = contentType;
    }

    public void enableUploadCheckMd5sum() {
        this.checkMd5 = true;
    }

    public TaskHandler ResumableUploadInBackground(final SaveCallback callback) {
        final TaskHandler handler = new TaskHandler();
        Thread thread = new Thread("OSSFile-upload") {
            @Override
            public void run() {
                upload(handler, callback);
            }
        };
        thread.setDaemon(true);
        handler.setWorker(thread);
        thread.start();
        return handler;
    }

    private void upload(TaskHandler handler, SaveCallback callback) {
        File target = null;
        try {
            if (uploadFile == null) {
                throw new FileNotFoundException("no upload file set");
            }
            service.checkAuthorization();
            target = service.objectFile(bucket.getBucketName(), objectKey);
            File parent = target.getParentFile();
            if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                throw new IOException("cannot create " + parent);
            }
            byte[] sourceMd5 = copy(uploadFile, target, handler, callback);
            if (checkMd5 && !Arrays.equals(sourceMd5, md5(target))) {
                throw new IOException("MD5 of the stored object differs from the source");
            }
            callback.onSuccess(objectKey);
        } catch (Exception e) {
            if (target != null) {
                target.delete();
            }
            callback.onFailure(objectKey, new OSSException(objectKey, e));
        }
    }

    private byte[] copy(File source, File target, TaskHandler handler, SaveCallback callback) throws IOException {
        MessageDigest digest = newMd5();
        int total = (int) Math.min(Integer.MAX_VALUE, source.length());
        InputStream in = new FileInputStream(source);
        try {
            OutputStream out = new FileOutputStream(target);
            try {
                byte[] buffer = new byte[64 * 1024];
                int done = 0;
                int read;
                while ((read = in.read(buffer)) != -1) {
                    if (handler.isCancelled() || Thread.currentThread().isInterrupted()) {
                        throw new InterruptedIOException("upload cancelled");
                    }
                    out.write(buffer, 0, read);
                    digest.update(buffer, 0, read);
                    done += read;
                    callback.onProgress(objectKey, done, total);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
        return digest.digest();
    }

    private static byte[] md5(File file) throws IOException {
        MessageDigest digest = newMd5();
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[64 * 1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                digest.update(buffer, 0, read);
            }
        } finally {
            in.close();
        }
        return digest.digest();
    }

    private static MessageDigest newMd5() throws IOException {
        try {
            return MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
    }
}
