/*
 * Sends a locally stored comment, with any attached images, to the server as a resumable pipeline.
 * The pipeline compresses images in the background, requests OSS upload keys, uploads the images
 * one at a time, then posts the comment text with image metadata. The comment's step field is
 * saved to the database after each stage, so calling start again resumes where the last run
 * stopped. Each asynchronous continuation first checks the shared canceled flag. The success,
 * failure and cancel branches report through CommentSendCallback and unregister from EventBus, and
 * a UserChangeEvent cancels the run.
 */
package cn.welsadex.course.control.sendcomment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;

import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.api.BaseApi;
import cn.welsadex.course.control.api.BaseApi.ApiCallback;
import cn.welsadex.course.control.api.CommentApi;
import cn.welsadex.course.control.api.MomentApi;
import cn.welsadex.course.control.api.OssApi;
import cn.welsadex.course.control.events.UserChangeEvent;
import cn.welsadex.course.control.input.InputBar;
import cn.welsadex.course.control.publish.editor.EditorPrefs;
import cn.welsadex.course.control.upload.OssUploadHelper;
import cn.welsadex.course.domain.db.CourseDatabase;
import cn.welsadex.course.domain.entity.comment.DBComment;
import cn.welsadex.course.domain.entity.comment.DBComment.FAILED_REASON;
import cn.welsadex.course.domain.entity.comment.DBCommentCourse;
import cn.welsadex.course.domain.entity.comment.DBCommentImage;
import cn.welsadex.course.domain.entity.comment.DBCommentParse;
import cn.welsadex.course.domain.entity.oss.OssKeys;
import cn.welsadex.course.common.file.FileUtils;
import cn.welsadex.course.utils.ImageFormatUtils;
import cn.welsadex.course.utils.ImageUtil;
import cn.welsadex.course.utils.Logger;
import cn.welsadex.course.utils.StoragePathUtil;

import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.OSSServiceProvider;
import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.model.OSSResponseInfo;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSFile;
import com.alibaba.sdk.android.oss.storage.TaskHandler;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InterruptedIOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 发送评论辅助类（上传，上传keys，发送评论等操作）
 */
public class SendCommentHelper {

    /**
     * Set by cancel and reset by start; each asynchronous continuation returns early while it is
     * true, so late server or OSS replies after a cancel leave the comment untouched.
     */
    private boolean canceled = false;

    /**
     * Holds the application context rather than the caller's, so a running send does not keep an
     * Activity alive.
     */
    private Context context;

    private String courseCode;

    private String userToken;

    /**
     * Directory for compressed image copies, derived from the course code and the comment's local
     * id.
     */
    private String cacheDir;

    /**
     * The persisted entity whose step, state and imgs fields record progress; saveComment writes
     * it back whole.
     */
    private DBComment comment;
    /**
     * Parsed once from the comment's imgs string and then changed in place; it is serialized back
     * into the comment before most saves.
     */
    private ArrayList<DBCommentImage> images;

    private OSSService ossService;

    /** represent the whole "task" that upload images */
    private TaskHandler uploadTask;

    /**
     * Server time minus device time, in seconds; for example a server reply of 1000010 when the
     * device reads 1000000 gives +10.
     */
    private int timeOffset;

    private PrepareImagesTask prepareTask;

    /**
     * May be null; every notification checks it first.
     */
    private CommentSendCallback callback = null;

    /**
     * The image list and cache path are fixed here from the comment as it is now, so later edits
     * to the comment's imgs string are not seen by this helper.
     */
    public SendCommentHelper(Context context, DBComment comment, String courseCode, String userToken) {
        this.context = context.getApplicationContext();
        this.comment = comment;
        this.images = DBCommentParse.stringToList(this.comment.getImgs());
        this.courseCode = courseCode;
        this.userToken = userToken;
        this.cacheDir = StoragePathUtil.getCommentPath(context, courseCode, comment.getId());

    }


    /**
     * if 本地异常  判断其他类型的异常
     * else  服务端处理异常
     * 打印 错误日志
     */
    private void logUploadError(OSSException exception) {
        // A local exception prints its underlying cause; a server-side one reads the OSS response
        // details and logs the server error code.
        if (exception.getExceptionType() == OSSException.ExceptionType.LOCAL_EXCEPTION) {
            String objectKey = exception.getObjectKey();
            String errMsg = exception.getMessage();
            String errDetail = exception.toString();
            Throwable e = exception.getLocalException();
            e.printStackTrace();
        }
        else {
            String objectKey = exception.getObjectKey();

            OSSResponseInfo errResponseInfo = exception.getOssRespInfo();
            int errStatusCode = errResponseInfo.getStatusCode();
            errResponseInfo.getResponseInfoDom();

            String errorCode = errResponseInfo.getCode();
            String errorRequestId = errResponseInfo.getRequestId();
            String errorHostId = errResponseInfo.getHostId();
            String errorMessage = errResponseInfo.getMessage();

            String errDetail = exception.toString();
            exception.printStackTrace();

            Logger.error("SendCommentHelper", "errorCode: " + errorCode);
        }
    }

    private void initOssService(String host) {
        ossService = OSSServiceProvider.getService();
        ossService.setGlobalDefaultHostId(host);
        // Device seconds corrected by the server offset; with offset +10 and device time 1000000
        // this gives 1000010.
        int currentTime = (int) (System.currentTimeMillis() / 1000) + timeOffset;

        // The OSS setup from OssUploadHelper is re-applied only when EditorPrefs reports the token
        // as expired at the server-corrected time, given in milliseconds.
        if (EditorPrefs.isOssTokenExpired(context, currentTime * 1000L)) {
            OssUploadHelper.initOss(context);
        }

        // Requests are stamped with the server-corrected time rather than the raw device clock.
        ossService.setCustomStandardTimeWithEpochSec(currentTime);
    }

    /**
     * Returns false only when the source file is missing or writing the compressed copy throws;
     * GIFs and images that fail to decode are uploaded unchanged and count as success, and those
     * two paths leave width and height as they were.
     */
    private boolean compressImage(DBCommentImage image) {
        boolean ok = false;

        File srcFile = new File(image.getSrcPath());
        if (!srcFile.exists()) {
            Logger.error("SendCommentHelper", "src path not exist");
            return ok;
        }

        if (ImageFormatUtils.isGif(image.getSrcPath())) {
            // gif图片不压缩，直接记录路径
            image.setUploadPath(image.getSrcPath());
            ok = true;
            return ok;
        }
        // The decode is bounded to 1080 by 1080, so large photos are scaled down before being
        // written again.
        Bitmap bm = ImageUtil.decodeFileWithRotation(image.getSrcPath(), 1080, 1080);
        if (bm != null) {
            ensureCacheDir();

            // 文件名加时间戳
            String fileName = FileUtils.getNameWithoutExtension(image.getSrcPath()) + System.currentTimeMillis() + "." + FileUtils.getExtension(image.getSrcPath());
            Logger.debug("SendCommentHelper", "fileName1: " + fileName);
            File dstFile = new File(cacheDir, fileName);
            FileOutputStream fo = null;
            try {
                // Clearing any leftover file first means the stream below always starts from an
                // empty file.
                if (dstFile.exists()) {
                    dstFile.delete();
                }
                dstFile.createNewFile();
                fo = new FileOutputStream(dstFile);

                // PNG sources are written losslessly at quality 100; every other format is written
                // as JPEG at 95 while the file name keeps the source extension.
                if (ImageFormatUtils.isPng(image.getSrcPath())) {
                    bm.compress(Bitmap.CompressFormat.PNG, 100, fo);
                }
                else {
                    bm.compress(Bitmap.CompressFormat.JPEG, 95, fo);
                }
                fo.flush();
                fo.close();

                // A bounds-only decode reads the saved file's real size without loading pixels;
                // these dimensions are later sent with the comment.
                BitmapFactory.Options op = new BitmapFactory.Options();
                op.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(dstFile.getAbsolutePath(), op);
                image.setUploadPath(dstFile.getAbsolutePath());
                image.setWidth(op.outWidth);
                image.setHeight(op.outHeight);

                ok = true;
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            finally {
                if (fo != null) {
                    try {
                        fo.close();
                    }
                    catch (Exception ignored) {
                    }
                }
            }
        }
        else {
            Logger.error("SendCommentHelper", "bm null");
            // 解码失败时直接上传原图
            image.setUploadPath(image.getSrcPath());
            ok = true;
        }
        return ok;
    }


    /**
     *     注销EventBus
     */
    private void unregisterBus() {
        EventBus.getDefault().unregister(this);
    }


    /**
     *     图片未上传成功，且上传文件为空或不存在时需要重新压缩
     */
    private boolean needsUpload(DBCommentImage image) {
        // True only for an image that is not yet uploaded and whose upload file is absent or never
        // set, such as after the cache directory was cleared; uploaded images are never compressed
        // again.
        if (image != null && !image.isSuccess()) {
            if (TextUtils.isEmpty(image.getUploadPath())) {
                return true;
            }
            else {
                File file = new File(image.getUploadPath());
                if (!file.exists()) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     *                  开启压缩预处理异步线程
     */
    private void startPrepare() {
        // Compression runs off the main thread; the task continues the pipeline from
        // onPostExecute.
        prepareTask = new PrepareImagesTask();
        prepareTask.execute();
    }


    /**
     *                      获取上传Keys
     */
    private void fetchOssKeys() {
        // Counts the images still needing upload that lack any one of key, bucket or host, so
        // exactly that many keys are requested.
        int keys = 0;
        for (DBCommentImage image : images) {
            if (!image.isSuccess() && (TextUtils.isEmpty(image.getOssKey()) || TextUtils.isEmpty(image.getOssBucket())
                    || TextUtils.isEmpty(image.getOssHost()))) {
                ++keys;
            }
        }

        // When every pending image already has its OSS target from an earlier run, the key request
        // is skipped and uploads start at once.
        if (keys <= 0) {
            comment.setStep(2);
            saveComment();
            uploadNextImage();
            return;
        }

        OssApi.getInstance().requestUploadKeys(courseCode, userToken, keys, 0,
                new ApiCallback<OssKeys[]>() {
                    @Override
                    public void onSuccess(OssKeys[] result, Object tag) {
                        if (canceled) {
                            return;
                        }
                        // Only the first returned element is used: its host and bucket are shared
                        // by all images that need them, and its keys are handed out in list order.
                        // With three images where the second is already uploaded, keys is 2, the
                        // first image gets keys[0] and the third keys[1].
                        OssKeys key = result[0];
                        int i = 0;
                        for (DBCommentImage image : images) {
                            if (!image.isSuccess() && (TextUtils.isEmpty(image.getOssKey())
                                    || TextUtils.isEmpty(image.getOssBucket()) || TextUtils.isEmpty(image.getOssHost()))) {
                                image.setOssHost(key.getHost());
                                image.setOssBucket(key.getBucket());
                                image.setOssKey(key.getKeys()[i]);
                                // The GIF check uses the upload path, so a GIF source, which
                                // compressImage never converts, gets a key ending in ".gif".
                                if (ImageFormatUtils.isGif(image.getUploadPath())) {
                                    image.setOssKey(image.getOssKey() + ".gif");
                                }
                                ++i;
                            }
                        }

                        // Saving step 2 together with the assigned keys lets a restarted send
                        // reuse the same keys instead of requesting new ones.
                        comment.setStep(2);
                        comment.setImgs(DBCommentParse.listToString(images));
                        saveComment();

                        uploadNextImage();
                    }

                    @Override
                    public void onError(Exception e, Object tag) {
                        if (canceled) {
                            return;
                        }
                        // State 1 marks the comment as failed in the database.
                        comment.setState(1);
                        saveComment();
                        if (callback != null) {
                            callback.onFailed(comment.getId(), e, FAILED_REASON.UNKNOW);
                        }

                        unregisterBus();
                    }
                }, TAG);
    }

    /**
     *     上传下一张未上传的图片，全部上传完毕后发表评论（submitComment）
     */
    private void uploadNextImage() {
        // Uploads one image per call; UploadCallback.onSuccess calls back here, forming a loop
        // that ends when no pending image remains and the comment moves to step 3.
        if (canceled) {
            return;
        }

        DBCommentImage image = findPendingImage();
        if (image == null) {
            comment.setStep(3);
            saveComment();

            submitComment();
            return;
        }
        // Set up again for each image because an image keeps the host saved from an earlier run,
        // which can differ between images.
        initOssService(image.getOssHost());
        try {
            //    获取Oss Bucket、根据获取的 ossBucket 和 ossKey 得到 ossFile
            OSSBucket ossBucket = ossService.getOssBucket(image.getOssBucket());
            ossBucket.setBucketHostId(image.getOssHost());
            OSSFile ossFile = ossService.getOssFile(ossBucket, image.getOssKey());

            //    OSS 文件上传地址设置
            ossFile.setUploadFilePath(image.getUploadPath(),
                    OssUploadHelper.getMimeType(image.getUploadPath(), false));
            //    开启MD5 文件校验
            ossFile.enableUploadCheckMd5sum();
            //    异步上传 回调函数
            uploadTask = ossFile.ResumableUploadInBackground(new UploadCallback(image));
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
            Logger.error("SendCommentHelper", "上传失败：文件不存在：" + image.getUploadPath());

            comment.setState(1);
            saveComment();
            if (callback != null) {
                callback.onFailed(comment.getId(), e, FAILED_REASON.PICTURE_NOT_FOUND);
            }

            unregisterBus();
        }
    }

    /**
     * The comment type picks the endpoint: 0 normal comment, 1 moment post, 2 discussion reply;
     * any other value posts nothing and fires no callback.
     */
    private void submitComment() {
        if (canceled) {
            return;
        }

        if (comment.getType() == 0) {
            submitNormalComment();
        }
        else if (comment.getType() == 1) {
            submitMomentComment();
        }
        else if (comment.getType() == 2) {
            submitDiscussionComment();
        }
    }


    /**
     * Image metadata is one JSON object keyed by OSS key with w, h and list position; two images
     * keyed k1 and k2 give {"k1":{"w":..,"h":..,"order":0},"k2":{..,"order":1}}, and an empty
     * object is sent as null.
     */
    private void submitNormalComment() {
        JSONObject json = new JSONObject();
        try {
            for (int i = 0; i < images.size(); ++i) {
                DBCommentImage image = images.get(i);
                JSONObject obj = new JSONObject();
                obj.put("w", image.getWidth());
                obj.put("h", image.getHeight());
                obj.put("order", i);
                json.put(image.getOssKey(), obj);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // The attached course is optional; its id is sent when the stored string parses, otherwise
        // null.
        DBCommentCourse dbCourse = DBCommentParse.stringToDbCommentCourse(comment.getDbCourse());

        CommentApi.getInstance()
                .postComment(userToken, courseCode, InputBar.decodeUnicodeEscapes(comment.getContent()),
                        json.length() > 0 ? json.toString() : null, comment.getCourseId(),
                        comment.getReplyComId(), dbCourse != null ? dbCourse.getId() : null, comment.getStatistics(),
                        new ApiCallback<String>() {
                            @Override
                            public void onSuccess(String result, Object tag) {
                                if (canceled) {
                                    return;
                                }
                                Logger.debug("SendCommentHelper", "comid: " + result);

                                // The draft is removed before the comment is marked sent with
                                // state 2, then the server's returned id is passed to the
                                // callback.
                                CommentQueries.removeDraft(context, comment.getId(), false);

                                comment.setState(2);
                                saveComment();

                                if (callback != null) {
                                    callback.onSucceeded(comment.getId(), result);
                                }
                                unregisterBus();
                            }

                            @Override
                            public void onError(Exception e, Object tag) {
                                if (canceled) {
                                    return;
                                }
                                e.printStackTrace();
                                comment.setState(1);
                                // Server code 1405 is reported as COMMENT_DELETED, 1408 as
                                // COURSE_DELETED, and anything else as UNKNOW.
                                int code = BaseApi.getErrorCode(e);
                                saveComment();

                                if (callback != null) {
                                    if (code == 1405) {
                                        callback.onFailed(comment.getId(), e, FAILED_REASON.COMMENT_DELETED);
                                    }
                                    else if (code == 1408) {
                                        callback.onFailed(comment.getId(), e, FAILED_REASON.COURSE_DELETED);
                                    }
                                    else {
                                        callback.onFailed(comment.getId(), e, FAILED_REASON.UNKNOW);
                                    }
                                }

                                unregisterBus();
                            }
                        }, TAG);
    }

    /**
     * Image metadata is a JSON array of width, height and key objects in list order, sent as null
     * when there are no images.
     */
    private void submitMomentComment() {
        JSONArray array = new JSONArray();
        try {
            for (int i = 0; i < images.size(); ++i) {
                DBCommentImage image = images.get(i);
                JSONObject obj = new JSONObject();
                obj.put("width", image.getWidth());
                obj.put("height", image.getHeight());
                obj.put("key", image.getOssKey());
                array.put(obj);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // The vote flag comes from the optional extra JSON; a missing, empty or unparsable extra
        // gives false, sent as 0.
        boolean isVote = false;
        try {
            if (!TextUtils.isEmpty(comment.getExtra())) {
                JSONObject obj = new JSONObject(comment.getExtra());
                isVote = obj.optBoolean("isVote", false);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        DBCommentCourse dbCourse = DBCommentParse.stringToDbCommentCourse(comment.getDbCourse());
        MomentApi.getInstance().postDiscussion(comment.getMomentId(), courseCode, userToken,
                InputBar.decodeUnicodeEscapes(comment.getContent()), array.length() > 0 ? array.toString() : null,
                dbCourse != null ? dbCourse.getId() : null, isVote ? 1 : 0, new ApiCallback<String>() {
                    @Override
                    public void onSuccess(String result, Object tag) {
                        if (canceled) {
                            return;
                        }
                        Logger.debug("SendCommentHelper", "disid: " + result);

                        CommentQueries.removeDraft(context, comment.getId(), false);

                        comment.setState(2);
                        saveComment();

                        if (callback != null) {
                            callback.onSucceeded(comment.getId(), result);
                        }
                        unregisterBus();
                    }

                    @Override
                    public void onError(Exception e, Object tag) {
                        if (canceled) {
                            return;
                        }
                        e.printStackTrace();
                        comment.setState(1);
                        saveComment();
                        int code = BaseApi.getErrorCode(e);
                        if (callback != null) {
                            // Code 3015 maps to MOMENT_DELETED and 3002 to MOMENT_NOT_ENTER; other
                            // codes are UNKNOW.
                            if (code == 3015) {
                                callback.onFailed(comment.getId(), e, FAILED_REASON.MOMENT_DELETED);
                            }
                            else if (code == 3002) {
                                callback.onFailed(comment.getId(), e, FAILED_REASON.MOMENT_NOT_ENTER);
                            }
                            else {
                                callback.onFailed(comment.getId(), e, FAILED_REASON.UNKNOW);
                            }
                        }

                        unregisterBus();
                    }
                }, TAG);
    }

    /**
     * Uses the same image array format as the moment post, but posts a reply to the stored
     * discussion id and maps more server codes.
     */
    private void submitDiscussionComment() {
        JSONArray array = new JSONArray();
        try {
            for (int i = 0; i < images.size(); ++i) {
                DBCommentImage image = images.get(i);
                JSONObject obj = new JSONObject();
                obj.put("width", image.getWidth());
                obj.put("height", image.getHeight());
                obj.put("key", image.getOssKey());
                array.put(obj);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        DBCommentCourse dbCourse = DBCommentParse.stringToDbCommentCourse(comment.getDbCourse());

        MomentApi.getInstance()
                .postComment(comment.getDiscussionId(), courseCode, userToken, InputBar.decodeUnicodeEscapes(comment.getContent()),
                        array.length() > 0 ? array.toString() : null, dbCourse != null ? dbCourse.getId() : null,
                        comment.getReplyComId(), new ApiCallback<String>() {
                            @Override
                            public void onSuccess(String result, Object tag) {
                                if (canceled) {
                                    return;
                                }
                                Logger.debug("SendCommentHelper", "comid: " + result);

                                CommentQueries.removeDraft(context, comment.getId(), false);

                                comment.setState(2);
                                saveComment();

                                if (callback != null) {
                                    callback.onSucceeded(comment.getId(), result);
                                }
                                unregisterBus();
                            }

                            @Override
                            public void onError(Exception e, Object tag) {
                                if (canceled) {
                                    return;
                                }
                                e.printStackTrace();
                                comment.setState(1);
                                int code = BaseApi.getErrorCode(e);
                                saveComment();
                                if (callback != null) {
                                    // Codes 3015, 3002, 3016 and 3011 each map to their own
                                    // reason; anything else is UNKNOW.
                                    if (code == 3015) {
                                        callback.onFailed(comment.getId(), e, FAILED_REASON.MOMENT_DELETED);
                                    }
                                    else if (code == 3002) {
                                        callback.onFailed(comment.getId(), e, FAILED_REASON.MOMENT_NOT_ENTER);
                                    }
                                    else if (code == 3016) {
                                        callback.onFailed(comment.getId(), e, FAILED_REASON.MOMENT_DISCUSS_DELETED);
                                    }
                                    else if (code == 3011) {
                                        callback.onFailed(comment.getId(), e, FAILED_REASON.COMMENT_DELETED);
                                    }
                                    else {
                                        callback.onFailed(comment.getId(), e, FAILED_REASON.UNKNOW);
                                    }
                                }

                                unregisterBus();
                            }
                        }, TAG);
    }

    /**
     * Passed as the request tag on every API call and used as the log tag in start.
     */
    private static final String TAG = "SendCommentHelper";

    /**
     * if 文件夹不存在（创建）
     * else if 不是文件夹（删除后创建）
     */
    private void ensureCacheDir() {
        // A plain file in the way is deleted and replaced by a directory; if mkdirs fails, the
        // later createNewFile throws and the image counts as failed.
        File dir = new File(cacheDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        else if (!dir.isDirectory()) {
            dir.delete();
            dir.mkdirs();
        }
    }

    /**
     * insertOrReplace writes the whole entity under its id; it is called from the background
     * prepare thread as well as from main-thread callbacks.
     */
    private void saveComment() {
        CourseDatabase db = CourseDatabase.getInstance(context);
        db.getDaoSession().getDBCommentDao().insertOrReplace(comment);
    }

    /**
     *     当所有的 images（DBCommentImage） 上传成功时，返回 null
     */
    private DBCommentImage findPendingImage() {
        // Returns the first image in list order that has not been uploaded, so uploads follow the
        // order the images were attached.
        for (DBCommentImage image : images) {
            if (!image.isSuccess()) {
                return image;
            }
        }

        return null;
    }

    /**
     * The flag is set before anything else so callbacks that arrive during or after the cancel
     * return early; the state field is not changed, so the saved step lets a later start resume.
     */
    public void cancel() {
        canceled = true;

        if (prepareTask != null) {
            prepareTask.cancel(true);
            prepareTask = null;
        }

        if (uploadTask != null) {
            uploadTask.cancel();
            uploadTask = null;
        }

        // onCancelled fires even when no task was running.
        if (callback != null) {
            callback.onCancelled(comment.getId());
        }

        unregisterBus();
    }


    /**
     *     启动发送评论任务
     */
    public void start(CommentSendCallback callback) {
        // Registering before the network call lets a user change during the time request cancel
        // the send.
        EventBus.getDefault().register(this);

        this.callback = callback;
        // Resetting the flag allows the same helper to be started again after a cancel.
        canceled = false;

        OssApi.getInstance().requestServerTime(courseCode, userToken,
                new ApiCallback<Integer>() {
                    @Override
                    public void onSuccess(Integer result, Object tag) {
                        if (canceled) {
                            return;
                        }

                        // The offset is computed before any stage runs because both uploading and
                        // key handling depend on it through initOssService.
                        timeOffset = result.intValue() - (int) (System.currentTimeMillis() / 1000);
                        Logger.info(TAG, "time offset: " + timeOffset);

                        // Resumes from the saved step: 0 compress, 1 fetch keys, 2 upload, 3
                        // submit; any other value does nothing.
                        switch (comment.getStep()) {
                            case 0:
                                startPrepare();
                                break;
                            case 1:
                                fetchOssKeys();
                                break;
                            case 2:
                                uploadNextImage();
                                break;
                            case 3:
                                submitComment();   // 图片已上传完毕，发表评论
                                break;
                        }
                    }

                    @Override
                    public void onError(Exception e, Object tag) {
                        if (canceled) {
                            return;
                        }

                        comment.setState(1);
                        saveComment();

                        // Refers to the field explicitly because the start parameter has the same
                        // name; both hold the same object here.
                        if (SendCommentHelper.this.callback != null) {
                            SendCommentHelper.this.callback.onFailed(comment.getId(), e, FAILED_REASON.UNKNOW);
                        }

                        unregisterBus();
                    }
                }, TAG);
    }


    /**
     *      OSS 上传回调
     */
    private class UploadCallback extends SaveCallback {

        /**
         * The image this upload belongs to; on success it is marked uploaded and the whole list is
         * saved back into the comment.
         */
        private DBCommentImage image;

        public UploadCallback(DBCommentImage image) {
            this.image = image;
        }

        @Override
        public void onSuccess(String objectKey) {
            if (canceled) {
                return;
            }

            // The list is serialized and saved before the next upload starts, so a crash never
            // uploads this image again.
            image.setSuccess(true);
            comment.setImgs(DBCommentParse.listToString(images));
            saveComment();

            uploadNextImage();
        }

        @Override
        public void onFailure(String objectKey, OSSException exception) {
            if (canceled) {
                return;
            }
            logUploadError(exception);
            // An interrupted local I/O error is treated as a cancellation: it is only logged, with
            // no state change, callback or unregister.
            if (exception.getExceptionType() == OSSException.ExceptionType.LOCAL_EXCEPTION
                    && exception.getLocalException() instanceof InterruptedIOException) {
                Logger.error("SendCommentHelper", "上传取消");
            }
            else {
                Logger.error("SendCommentHelper", "上传失败");

                comment.setState(1);
                saveComment();
                if (callback != null) {
                    callback.onFailed(comment.getId(), exception, FAILED_REASON.UNKNOW);
                }

                unregisterBus();
            }
        }

        @Override
        public void onProgress(String objectKey, int byteCount, int totalSize) {
        }
    }


    /**
     *  监听用户更改时，及时终止
     */
    public void onEventMainThread(UserChangeEvent event) {
        if (event != null) {
            cancel();
        }
    }

    /**
     * <p/>
     *    图片压缩预处理异步任务（压缩上传图片）
     */
    private class PrepareImagesTask extends AsyncTask {

        @Override
        protected Object doInBackground(Object[] params) {
            for (DBCommentImage image : images) {
                if (needsUpload(image)) {
                    if (!compressImage(image)) {
                        return false;
                    }

                    image.setOssHost(null);
                    image.setOssBucket(null);
                    image.setOssKey(null);
                }
                if (!AccountManager.getInstance().isLoggedIn()) {
                    return false;
                }
                if (canceled) {
                    return false; // 被取消的情况当作失败了
                }
            }

            // Step 1 is saved with the new upload paths so a restart skips compression and goes
            // straight to fetching keys.
            comment.setStep(1);
            comment.setImgs(DBCommentParse.listToString(images));
            saveComment();

            return true;
        }

        @Override
        protected void onPostExecute(Object result) {
            // After a cancel, cancel has already notified the callback and unregistered, so
            // nothing more happens here.
            if (canceled) {
                return;
            }

            prepareTask = null;

            // A logout at this point ends the run without a callback or database update.
            if (!AccountManager.getInstance().isLoggedIn()) {
                return;
            }

            // The result is the Boolean returned by doInBackground, unboxed here.
            if ((boolean) result) {
                fetchOssKeys();
            }
            else {
                comment.setState(1);
                saveComment();
                if (callback != null) {
                    callback.onFailed(comment.getId(), new Exception("prepare error"), FAILED_REASON.UNKNOW);
                }

                unregisterBus();
            }
        }
    }

    /**
     * <p/>
     * 评论发送 成功、失败或取消  回调
     */
    public interface CommentSendCallback {
        void onSucceeded(long dbCommentId, String serverCommentId);

        void onFailed(long dbCommentId, Exception exception, FAILED_REASON reason);

        void onCancelled(long dbCommentId);
    }
}
