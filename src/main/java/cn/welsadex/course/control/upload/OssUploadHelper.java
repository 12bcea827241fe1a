/*
 * Uploads a course draft's local images and videos to OSS storage and then submits the finished
 * course, saving its progress into the draft so that a later run resumes where the last one
 * stopped. start fetches the server time, then dispatches on the draft step. Step 0 runs
 * PrepareTask, step 1 runs requestUploadKeys, step 2 runs the uploadNextItem loop, step 3 runs
 * requestMediaIds and step 4 runs submitDraft. Each stage persists the next step before it moves
 * on. All stages share the draft, its parsed mediaItems list, the size and progress counters, and
 * the cancelled flag, which every asynchronous callback checks before doing anything. Each failure
 * path sets draft state 2, saves the draft and reports the exception to the listener.
 */
package cn.welsadex.course.control.upload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.TextUtils;

import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.api.BaseApi;
import cn.welsadex.course.control.api.OssApi;
import cn.welsadex.course.control.publish.editor.EditorPrefs;
import cn.welsadex.course.domain.db.CourseDatabase;
import cn.welsadex.course.domain.dao.draft.Draft;
import cn.welsadex.course.domain.entity.media.ImageItem;
import cn.welsadex.course.domain.entity.media.MediaItem;
import cn.welsadex.course.domain.entity.media.MediaItemParseUtil;
import cn.welsadex.course.domain.entity.media.MultiMediaItem;
import cn.welsadex.course.domain.entity.media.TextItem;
import cn.welsadex.course.domain.entity.media.VideoItem;
import cn.welsadex.course.domain.entity.oss.OssKeys;
import cn.welsadex.course.utils.FileNameUtils;
import cn.welsadex.course.common.file.FileUtils;
import cn.welsadex.course.utils.ImageFormatUtils;
import cn.welsadex.course.utils.Logger;
import cn.welsadex.course.utils.StoragePathUtil;

import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.OSSServiceProvider;
import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.AuthenticationType;
import com.alibaba.sdk.android.oss.model.ClientConfiguration;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.model.OSSFederationToken;
import com.alibaba.sdk.android.oss.model.OSSResponseInfo;
import com.alibaba.sdk.android.oss.model.StsTokenGetter;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSFile;
import com.alibaba.sdk.android.oss.storage.TaskHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One instance drives one draft. Every stage mutates the same mediaItems objects, then serializes
 * them back into the draft's edit list and calls saveDraft, so the database row always reflects
 * how far the upload got.
 */
public class OssUploadHelper
{
    /**
     * The application context, taken in the constructor, is used for database access, editor
     * prefs, the OSS service and the draft storage path.
     */
    private Context context;
    private String userId;
    private String sessionToken;

    private Draft draft;
    private ArrayList<MediaItem> mediaItems;

    /**
     * Byte counts over all media that still count toward the upload. They stay -1 until
     * findPendingItem recomputes them on each pass of the upload loop.
     */
    private long totalSize = -1;
    private long uploadedSize = -1;
    /**
     * lastProgress is seeded from the draft in start and only ever increases through the throttled
     * path. lastProgressTime limits intermediate progress reports to one every 2 seconds.
     */
    private int lastProgress = -1;
    private long lastProgressTime;

    /**
     * These are the two operations that cancel can stop directly: the preparation AsyncTask and
     * the current resumable OSS upload.
     */
    private PrepareTask prepareTask;
    private OSSService ossService;
    private TaskHandler taskHandler;
    /**
     * Once set, every callback and stage returns early, so late results from requests already in
     * flight are dropped without touching the draft.
     */
    private boolean cancelled = false;

    private static final String TAG = "OssHelper";

    // 服务器时间与本地时间之差（秒）
    private int timeOffset;

    /**
     * May be null; every call through it is guarded.
     */
    private UploadListener listener = null;

    /**
     * The media list is parsed once from the draft's edit list. These item objects are the ones
     * later stages mark as uploaded and write back.
     */
    public OssUploadHelper(Context context, Draft draft, String userId, String sessionToken)
    {
        this.context = context.getApplicationContext();
        this.draft = draft;
        this.mediaItems = MediaItemParseUtil.stringToMediaItemList(this.draft.getEditList());
        this.userId = userId;
        this.sessionToken = sessionToken;
    }

    /**
     * The OSS SDK calls this when it needs credentials. It fetches an STS token for the current
     * account through OssApi and returns null when no user is logged in.
     */
    private static StsTokenGetter tokenGetter = new StsTokenGetter()
    {
        @Override
        public OSSFederationToken getFederationToken()
        {
            OSSFederationToken ossFederationToken = null;

            if (AccountManager.getInstance().isLoggedIn())
            {
                Logger.debug(TAG, "oss token");
                OssApi ossApi = OssApi.getInstance();
                ossFederationToken = ossApi.fetchStsToken(AccountManager.getInstance().getUserId(), AccountManager.getInstance().getToken());
            }
            else
            {
                Logger.error(TAG, "user not login");
            }

            return ossFederationToken;
        }
    };

    /**
     * Video is always labelled video/mp4. An image is tested as JPEG, then PNG, then GIF, and any
     * path that none of these checks match is labelled image/jpeg.
     */
    public static String getMimeType(String url, boolean isVideo)
    {
        String type;
        if (isVideo)
        {
            type = "video/mp4";
        }
        else
        {
            if (ImageFormatUtils.isJpeg(url))
            {
                type = "image/jpeg";
            }
            else if (ImageFormatUtils.isPng(url))
            {
                type = "image/png";
            }
            else if (ImageFormatUtils.isGif(url))
            {
                type = "image/gif";
            }
            else
            {
                type = "image/jpeg";
            }
        }

        return type;
    }

    /**
     * Configures the shared OSS service singleton: federation-token authentication with the static
     * tokenGetter, 15 second connect and socket timeouts, 50 connections and 10 concurrent tasks.
     * A null context leaves it untouched. initOssHost also calls this again when the stored token
     * is judged expired.
     */
    public static void initOss(Context context)
    {
        if (context != null)
        {
            OSSService ossService = OSSServiceProvider.getService();
            ossService.setApplicationContext(context.getApplicationContext());
            ossService.setAuthenticationType(AuthenticationType.FEDERATION_TOKEN);
            ossService.setGlobalDefaultStsTokenGetter(tokenGetter);
            ClientConfiguration conf = new ClientConfiguration();
            conf.setConnectTimeout(15 * 1000); // 连接超时15秒
            conf.setSocketTimeout(15 * 1000); // socket超时15秒
            conf.setMaxConnections(50); // 最大连接数50
            conf.setMaxConcurrentTaskNum(10);
            ossService.setClientConfiguration(conf);
        }
    }

    /**
     * The task reference is kept so that cancel can interrupt preparation.
     */
    private void startPrepare()
    {
        this.prepareTask = new PrepareTask();
        this.prepareTask.execute();
    }

    /**
     * Counts how many storage keys to request. Each pending image needs one image key, and each
     * pending video needs one video key plus one image key for its cover. Items already on the
     * network or already uploaded are skipped. For example, a list of image, video, image with
     * nothing uploaded gives imageCount 3 and videoCount 1.
     */
    private void requestUploadKeys()
    {
        int imageCount = 0;
        int videoCount = 0;
        for (MediaItem mediaItem : this.mediaItems)
        {
            if (mediaItem.isImage())
            {
                ImageItem imageItem = mediaItem.toImageItem();
                if (!imageItem.isUsedNet() && !imageItem.isUsedResult())
                {
                    imageCount += 1;
                }
            }
            else if (mediaItem.isVideo())
            {
                VideoItem videoItem = mediaItem.toVideoItem();
                if (!videoItem.isUsedNet() && !videoItem.isUsedResult())
                {
                    videoCount += 1;
                    imageCount += 1;
                }
            }
        }

        // When nothing needs a key, the request is skipped and the code moves straight to step 2
        // with the list as it is.
        if (imageCount > 0 || videoCount > 0)
        {
            OssApi ossApi = OssApi.getInstance();
            ossApi.requestUploadKeys(this.userId, this.sessionToken, imageCount, videoCount, new BaseApi.ApiCallback<OssKeys[]>()
            {
                @Override public void onSuccess(OssKeys[] ossKeysArray, Object context)
                {
                    // The do-while(false) block acts as a breakable scope, so a cancel can leave
                    // the callback early.
                    do
                    {
                        if (cancelled)
                        {
                            break;
                        }

                        // The response is read as image keys first and video keys second. Image
                        // keys are handed out in list order to both images and video covers,
                        // following the same walk as the counting pass so the indexes line up. For
                        // image, video, image, the first image gets image key 0, the video gets
                        // video key 0 and cover key 1, and the last image gets image key 2.
                        OssKeys imageOssKeys = ossKeysArray[0];
                        OssKeys videoOssKeys = ossKeysArray[1];

                        int imageIndex = 0;
                        int videoIndex = 0;
                        for (MediaItem mediaItem : mediaItems)
                        {
                            if (mediaItem.isImage())
                            {
                                ImageItem imageItem = mediaItem.toImageItem();
                                if (!imageItem.isUsedNet() && !imageItem.isUsedResult())
                                {
                                    imageItem.setUsedHost(imageOssKeys.getHost());
                                    imageItem.setUsedBucket(imageOssKeys.getBucket());
                                    imageItem.setUsedKey(imageOssKeys.getKeys()[imageIndex]);
                                    // GIF files get ".gif" appended to the issued key.
                                    if (ImageFormatUtils.isGif(imageItem.getUsedPath()))
                                    {
                                        imageItem.setUsedKey(imageItem.getUsedKey() + ".gif");
                                    }
                                    ++imageIndex;
                                }
                            }
                            else if (mediaItem.isVideo())
                            {
                                VideoItem videoItem = mediaItem.toVideoItem();
                                if (!videoItem.isUsedNet() && !videoItem.isUsedResult())
                                {
                                    videoItem.setUsedHost(videoOssKeys.getHost());
                                    videoItem.setUsedBucket(videoOssKeys.getBucket());
                                    videoItem.setUsedKey(videoOssKeys.getKeys()[videoIndex]);
                                    ++videoIndex;

                                    videoItem.setCoverHost(imageOssKeys.getHost());
                                    videoItem.setCoverBucket(imageOssKeys.getBucket());
                                    videoItem.setCoverKey(imageOssKeys.getKeys()[imageIndex]);
                                    ++imageIndex;
                                }
                            }
                        }

                        // The assigned keys are saved with step 2 before any upload starts, so a
                        // resumed run skips this request and reuses the same keys.
                        draft.setStep(2);
                        draft.setEditList(MediaItemParseUtil.mediaItemListToString(mediaItems));
                        saveDraft();
                        uploadNextItem();
                    } while (false);
                }

                @Override public void onError(Exception e, Object context)
                {
                    if (!cancelled)
                    {
                        // State 2 marks the draft as failed, but the step is left unchanged, so
                        // calling start again resumes at this same stage.
                        draft.setState(2);
                        saveDraft();
                        if (listener != null)
                        {
                            listener.onError(e);
                        }
                    }
                }
            }, TAG);
        }
        else
        {
            draft.setStep(2);
            draft.setEditList(MediaItemParseUtil.mediaItemListToString(mediaItems));
            saveDraft();
            uploadNextItem();
        }
    }

    /**
     * Reports progress for a video's thumbnail upload and records its result. A video only counts
     * as finished after both its file and its cover are uploaded.
     */
    private class CoverUploadCallback extends SaveCallback
    {
        private VideoItem videoItem;

        public CoverUploadCallback(VideoItem videoItem)
        {
            this.videoItem = videoItem;
        }

        @Override public void onProgress(String key, int currentSize, int totalSize)
        {
            do
            {
                if (cancelled)
                {
                    break;
                }

                // Overall percentage is bytes already finished plus this file's bytes so far,
                // divided by the total, in long arithmetic and capped at 99. A zero total gives 0.
                // For example, 3,000,000 done, 1,000,000 in flight and 8,000,000 total gives 50.
                int progress = Math.min(99, 0 == OssUploadHelper.this.totalSize ? 0 : (int) (100L * (uploadedSize + currentSize) / OssUploadHelper.this.totalSize));
                // A value is accepted only if it is higher than the last one and at least 2
                // seconds have passed since the last report. Each accepted value is also written
                // to the database.
                if (progress > lastProgress && System.currentTimeMillis() - lastProgressTime >= 2000)
                {
                    lastProgress = progress;
                    lastProgressTime = System.currentTimeMillis();

                    draft.setProgress(progress);
                    saveDraft();

                    if (listener != null)
                    {
                        listener.onProgress(progress);
                    }
                }
            } while (false);
        }

        @Override public void onSuccess(String key)
        {
            do
            {
                if (cancelled)
                {
                    break;
                }

                // On completion the cover's full size is added, and progress is recomputed and
                // reported without the throttle.
                uploadedSize += videoItem.getCoverSize();

                int progress = Math.min(99, 0 == OssUploadHelper.this.totalSize ? 0 : (int) (100 * uploadedSize / OssUploadHelper.this.totalSize));
                lastProgress = progress;
                lastProgressTime = System.currentTimeMillis();

                draft.setProgress(progress);

                // The cover flag is serialized into the draft so that a resumed run skips this
                // cover.
                videoItem.setCoverResult(true);
                draft.setEditList(MediaItemParseUtil.mediaItemListToString(mediaItems));

                saveDraft();

                if (listener != null)
                {
                    listener.onProgress(progress);
                }

                uploadNextItem();
            } while (false);
        }

        @Override public void onFailure(String key, OSSException ossException)
        {
            do
            {
                if (cancelled)
                {
                    break;
                }

                logOssError(ossException);

                // An interrupted local I/O error is treated as a cancellation and is only logged.
                // The draft state is unchanged and the listener is not told. Any other failure
                // marks the draft as failed.
                if (ossException.getExceptionType() == OSSException.ExceptionType.LOCAL_EXCEPTION &&
                        ossException.getLocalException() instanceof InterruptedIOException)
                {
                    Logger.error(TAG, "\u4e0a\u4f20cover\u53d6\u6d88");
                }
                else
                {
                    Logger.error(TAG, "\u4e0a\u4f20cover\u5931\u8d25");

                    draft.setState(2);
                    saveDraft();

                    if (listener != null)
                    {
                        listener.onError(ossException);
                    }
                }
            } while (false);
        }
    }

    /**
     * Handles the main file upload for an image or a video. On success it marks the item uploaded
     * and chains to the next step of the loop.
     */
    private class MediaUploadCallback extends SaveCallback
    {
        private MultiMediaItem multiMediaItem;

        public MediaUploadCallback(MultiMediaItem multiMediaItem)
        {
            this.multiMediaItem = multiMediaItem;
        }

        @Override public void onProgress(String key, int currentSize, int totalSize)
        {
            do
            {
                if (cancelled)
                {
                    break;
                }

                int progress = Math.min(99, 0 == OssUploadHelper.this.totalSize ? 0 : (int) (100L * (uploadedSize + currentSize) / OssUploadHelper.this.totalSize));
                if (progress > lastProgress && System.currentTimeMillis() - lastProgressTime >= 2000)
                {
                    lastProgress = progress;
                    lastProgressTime = System.currentTimeMillis();

                    draft.setProgress(progress);
                    saveDraft();

                    if (listener != null)
                    {
                        listener.onProgress(progress);
                    }
                }
            } while (false);
        }

        @Override public void onSuccess(String key)
        {
            do
            {
                if (cancelled)
                {
                    break;
                }

                uploadedSize += multiMediaItem.getUsedSize();

                int progress = Math.min(99, 0 == OssUploadHelper.this.totalSize ? 0 : (int) (100 * uploadedSize / OssUploadHelper.this.totalSize));
                lastProgress = progress;
                lastProgressTime = System.currentTimeMillis();

                draft.setProgress(progress);

                multiMediaItem.setUsedResult(true);
                draft.setEditList(MediaItemParseUtil.mediaItemListToString(mediaItems));

                saveDraft();

                if (listener != null)
                {
                    listener.onProgress(progress);
                }

                // After an image, the loop moves on to the next item. After a video file, the same
                // video's cover is uploaded next.
                if (multiMediaItem.isImage())
                {
                    uploadNextItem();
                }
                else
                {
                    uploadCover(multiMediaItem.toVideoItem());
                }
            } while (false);
        }

        @Override public void onFailure(String key, OSSException ossException)
        {
            do
            {
                if (cancelled)
                {
                    break;
                }

                logOssError(ossException);

                if (ossException.getExceptionType() == OSSException.ExceptionType.LOCAL_EXCEPTION &&
                        ossException.getLocalException() instanceof InterruptedIOException)
                {
                    Logger.error(TAG, "\u4e0a\u4f20\u53d6\u6d88");
                }
                else
                {
                    Logger.error(TAG, "\u4e0a\u4f20\u5931\u8d25");

                    draft.setState(2);
                    saveDraft();

                    if (listener != null)
                    {
                        listener.onError(ossException);
                    }
                }
            } while (false);
        }
    }

    /**
     * Uploads a video's saved thumbnail under its cover host, bucket and key as a resumable upload
     * with an MD5 check. The returned handler is kept for cancel. A cover that is already uploaded
     * just continues the loop.
     */
    private void uploadCover(VideoItem videoItem)
    {
        do
        {
            if (cancelled)
            {
                break;
            }

            if (videoItem.isCoverResult())
            {
                uploadNextItem();
            }
            else
            {
                // The host is set and the clock is calibrated before the bucket and file objects
                // are created, so the upload uses this item's host and the corrected time.
                initOssHost(videoItem.getCoverHost());

                try
                {
                    OSSBucket bucket = ossService.getOssBucket(videoItem.getCoverBucket());
                    bucket.setBucketHostId(videoItem.getCoverHost());
                    OSSFile file = ossService.getOssFile(bucket, videoItem.getCoverKey());
                    file.setUploadFilePath(videoItem.getCoverPath(), getMimeType(videoItem.getCoverPath(), false));
                    file.enableUploadCheckMd5sum();
                    taskHandler = file.ResumableUploadInBackground(new CoverUploadCallback(videoItem));
                }
                catch (FileNotFoundException e)
                {
                    // A missing cover file ends the run as a failure. Nothing further is uploaded
                    // until start is called again.
                    e.printStackTrace();

                    Logger.error(TAG, "\u4e0a\u4f20cover\u5931\u8d25\uff1a\u6587\u4ef6\u4e0d\u5b58\u5728\uff1a" + videoItem.getCoverPath());

                    draft.setState(2);
                    saveDraft();

                    if (listener != null)
                    {
                        listener.onError(e);
                    }
                }
            }
        } while (false);
    }

    /**
     * The uploads run strictly one at a time. Each success callback calls back here, and
     * findPendingItem picks the next unfinished item while also recomputing the byte totals.
     */
    private void uploadNextItem()
    {
        do
        {
            if (cancelled)
            {
                break;
            }

            MultiMediaItem multiMediaItem = findPendingItem();
            if (null == multiMediaItem)
            {
                // With nothing left to upload, the draft moves to step 3 at 99 percent before the
                // ids are requested.
                draft.setStep(3);
                draft.setProgress(99);
                saveDraft();

                if (listener != null)
                {
                    listener.onProgress(draft.getProgress());
                }

                requestMediaIds();
            }
            else
            {
                // A video whose file is done but whose cover is not resumes with the cover only.
                if (multiMediaItem.isVideo() && multiMediaItem.isUsedResult())
                {
                    uploadCover(multiMediaItem.toVideoItem());
                }
                else
                {
                    // Uploads the item's own file under the host, bucket and key assigned in
                    // requestUploadKeys. The MIME type depends on whether the item is a video.
                    initOssHost(multiMediaItem.getUsedHost());

                    try
                    {
                        OSSBucket bucket = ossService.getOssBucket(multiMediaItem.getUsedBucket());
                        bucket.setBucketHostId(multiMediaItem.getUsedHost());
                        OSSFile file = ossService.getOssFile(bucket, multiMediaItem.getUsedKey());
                        file.setUploadFilePath(multiMediaItem.getUsedPath(), getMimeType(multiMediaItem.getUsedPath(), multiMediaItem.isVideo()));
                        file.enableUploadCheckMd5sum();
                        taskHandler = file.ResumableUploadInBackground(new MediaUploadCallback(multiMediaItem));
                    }
                    catch (FileNotFoundException e)
                    {
                        e.printStackTrace();

                        Logger.error(TAG, "\u4e0a\u4f20\u5931\u8d25\uff1a\u6587\u4ef6\u4e0d\u5b58\u5728\uff1a" + multiMediaItem.getUsedPath());

                        draft.setState(2);
                        saveDraft();

                        if (listener != null)
                        {
                            listener.onError(e);
                        }
                    }
                }
            }
        } while (false);
    }

    /**
     * Reports uploaded keys to the server to obtain media ids. infoObj maps each image key and
     * each cover key to its width, height and watermark flag. The video keys are joined with
     * commas, so keys a and b become "a,b". Items that already have an id are left out, so a retry
     * asks only for the missing ones.
     */
    private void requestMediaIds()
    {
        do
        {
            if (cancelled)
            {
                break;
            }

            JSONObject infoObj = new JSONObject();
            StringBuilder stringBuilder = new StringBuilder();
            boolean needRequest = false;
            try
            {
                for (MediaItem mediaItem : mediaItems)
                {
                    if (mediaItem.isImage())
                    {
                        ImageItem imageItem = mediaItem.toImageItem();
                        if (!imageItem.isUsedNet() && TextUtils.isEmpty(imageItem.getUsedId()))
                        {
                            JSONObject imageInfo = new JSONObject();
                            imageInfo.put("w", imageItem.getUsedWidth());
                            imageInfo.put("h", imageItem.getUsedHeight());
                            // Only the first item in the list is sent with hasWatermark 0. Every
                            // later image or cover gets 1.
                            if (mediaItems.indexOf(mediaItem) != 0)
                            {
                                imageInfo.put("hasWatermark", 1);
                            }
                            else
                            {
                                imageInfo.put("hasWatermark", 0);
                            }
                            infoObj.put(imageItem.getUsedKey(), imageInfo);

                            needRequest = true;
                        }
                    }
                    else if (mediaItem.isVideo())
                    {
                        VideoItem videoItem = mediaItem.toVideoItem();
                        if (!videoItem.isUsedNet() && TextUtils.isEmpty(videoItem.getCoverId()))
                        {
                            JSONObject coverInfo = new JSONObject();
                            coverInfo.put("w", videoItem.getCoverWidth());
                            coverInfo.put("h", videoItem.getCoverHeight());
                            if (mediaItems.indexOf(mediaItem) == 0)
                            {
                                coverInfo.put("hasWatermark", 0);
                            }
                            else
                            {
                                coverInfo.put("hasWatermark", 1);
                            }
                            infoObj.put(videoItem.getCoverKey(), coverInfo);

                            needRequest = true;
                        }
                        if (!videoItem.isUsedNet() && TextUtils.isEmpty(videoItem.getUsedId()))
                        {
                            if (!TextUtils.isEmpty(stringBuilder))
                            {
                                stringBuilder.append(',');
                            }
                            stringBuilder.append(videoItem.getUsedKey());

                            needRequest = true;
                        }
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            // If every id is already known, the server call is skipped and the draft moves to step
            // 4.
            if (!needRequest)
            {
                draft.setStep(4);
                saveDraft();
                submitDraft();
            }
            else
            {
                OssApi ossApi = OssApi.getInstance();
                ossApi.reportUploadResult(this.userId, this.sessionToken,
                        infoObj.toString(), stringBuilder.toString(),
                        new BaseApi.ApiCallback<Map<String, String>>()
                        {
                            @Override public void onSuccess(Map<String, String> idsMap, Object context)
                            {
                                do
                                {
                                    if (cancelled)
                                    {
                                        break;
                                    }

                                    for (MediaItem mediaItem : mediaItems)
                                    {
                                        if (mediaItem.isImage())
                                        {
                                            ImageItem imageItem = mediaItem.toImageItem();
                                            if (!imageItem.isUsedNet() && TextUtils.isEmpty(imageItem.getUsedId()))
                                            {
                                                // Ids are looked up by the same keys that were sent.
                                                // A key missing from the map leaves the id null, so
                                                // a later run treats it as still missing.
                                                imageItem.setUsedId(idsMap.get(imageItem.getUsedKey()));
                                            }
                                        }
                                        else if (mediaItem.isVideo())
                                        {
                                            VideoItem videoItem = mediaItem.toVideoItem();
                                            if (!videoItem.isUsedNet() && TextUtils.isEmpty(videoItem.getCoverId()))
                                            {
                                                videoItem.setCoverId(idsMap.get(videoItem.getCoverKey()));
                                            }
                                            if (!videoItem.isUsedNet() && TextUtils.isEmpty(videoItem.getUsedId()))
                                            {
                                                videoItem.setUsedId(idsMap.get(videoItem.getUsedKey()));
                                            }
                                        }
                                    }

                                    // The ids are saved together with step 4 before submitting, so
                                    // a failed submit does not repeat the id request.
                                    draft.setStep(4);
                                    draft.setEditList(MediaItemParseUtil.mediaItemListToString(mediaItems));
                                    saveDraft();
                                    submitDraft();
                                } while (false);
                            }

                            @Override public void onError(Exception e, Object context)
                            {
                                do
                                {
                                    if (cancelled)
                                    {
                                        break;
                                    }

                                    draft.setState(2);
                                    saveDraft();

                                    if (listener != null)
                                    {
                                        listener.onError(e);
                                    }
                                } while (false);
                            }
                        }, TAG);
            }
        } while (false);
    }

    /**
     * Builds the course JSON on the assumption that item 0 is the cover (an image, or a video with
     * its thumbnail), item 1 is a text item holding the digest, and items from index 2 on are the
     * body. The list therefore needs at least two items.
     */
    private void submitDraft()
    {
        do
        {
            if (cancelled)
            {
                break;
            }

            JSONObject infoObj = new JSONObject();
            try
            {
                infoObj.put("title", draft.getTitle());

                MediaItem mediaItem = mediaItems.get(0);
                JSONObject coverObj = new JSONObject();
                if (mediaItem.isImage())
                {
                    coverObj.put("imgId", mediaItem.toImageItem().getUsedId());
                }
                else
                {
                    coverObj.put("videoId", mediaItem.toVideoItem().getUsedId());
                    coverObj.put("videoImgId", mediaItem.toVideoItem().getCoverId());
                }
                infoObj.put("cover", coverObj);

                // The draft's categories string is parsed as JSON array text. Empty topics become
                // an empty array.
                infoObj.put("categories", new JSONArray(draft.getCategorys()));

                if (!TextUtils.isEmpty(draft.getTopics()))
                {
                    infoObj.put("topics", new JSONArray(draft.getTopics()));
                }
                else
                {
                    infoObj.put("topics", new JSONArray());
                }

                mediaItem = mediaItems.get(1);
                String subject = mediaItem.toTextItem().getText();
                if (null != subject && !TextUtils.isEmpty(subject.trim()))
                {
                    infoObj.put("digest", subject.trim());
                }
                else
                {
                    infoObj.put("digest", "");
                }

                JSONArray contentArray = new JSONArray();
                // Body entries use cType 1 for an image, 2 for a video with its cover id, and 0
                // for trimmed text. A text item that is blank is still appended, as an empty
                // object.
                for (int i = 2, iCount = mediaItems.size(); i < iCount; ++i)
                {
                    mediaItem = mediaItems.get(i);

                    JSONObject contentItem = new JSONObject();
                    if (mediaItem.isImage())
                    {
                        contentItem.put("cType", 1);
                        contentItem.put("imgId", mediaItem.toImageItem().getUsedId());
                    }
                    else if (mediaItem.isVideo())
                    {
                        VideoItem videoItem = mediaItem.toVideoItem();
                        contentItem.put("cType", 2);
                        contentItem.put("videoId", videoItem.getUsedId());
                        contentItem.put("videoImgId", videoItem.getCoverId());
                    }
                    else
                    {
                        TextItem textItem = mediaItem.toTextItem();
                        if (!TextUtils.isEmpty(textItem.getText()) && !TextUtils.isEmpty(textItem.getText().trim()))
                        {
                            contentItem.put("cType", 0);
                            contentItem.put("text", textItem.getText().trim());
                        }
                    }

                    contentArray.put(contentItem);
                }
                infoObj.put("content", contentArray);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            OssApi ossApi = OssApi.getInstance();
            ossApi.submitCourseData(draft.getCourseId(), userId, sessionToken, infoObj.toString(), new BaseApi.ApiCallback<String>()
            {
                @Override
                public void onSuccess(String cid, Object context)
                {
                    do
                    {
                        if (cancelled)
                        {
                            break;
                        }

                        Logger.info(TAG, "cid: " + cid);
                        // After a successful submit, the draft row is deleted. The listener gets
                        // the draft id, the returned course id, the title, and whether the draft
                        // already had a course id.
                        CourseDatabase.getInstance(OssUploadHelper.this.context).getDaoSession().getDraftDao().delete(draft);

                        if (listener != null)
                        {
                            listener.onComplete(draft.getId(), cid, draft.getTitle(), !TextUtils.isEmpty(draft.getCourseId()));
                        }
                    } while (false);
                }

                @Override
                public void onError(Exception e, Object context)
                {
                    do
                    {
                        if (cancelled)
                        {
                            break;
                        }

                        // A failed submit leaves the draft at step 4, so the next start retries
                        // only the submission.
                        draft.setState(2);
                        saveDraft();

                        if (listener != null)
                        {
                            listener.onError(e);
                        }
                    } while (false);
                }
            }, TAG);
        } while (false);
    }

    /**
     * Sets this item's host as the default and computes the calibrated time as local epoch seconds
     * plus timeOffset. For example, local 1000 with an offset of 30 gives 1030. If the prefs judge
     * the token expired at that time, the service is reconfigured. Then the SDK is given the
     * calibrated time to use for signing.
     */
    private void initOssHost(String host)
    {
        ossService = OSSServiceProvider.getService();
        ossService.setGlobalDefaultHostId(host);
        int rawTime = (int) (System.currentTimeMillis() / 1000);
        int calibratedTime = rawTime + timeOffset;
        // 按校准后的时间判断是否需要重新初始化OSS
        if (EditorPrefs.isOssTokenExpired(context, ((long) calibratedTime) * 1000))
        {
            initOss(context);
        }
        ossService.setCustomStandardTimeWithEpochSec(calibratedTime);
    }

    /**
     * Returns the first item that is neither on the network nor finished. An image is finished
     * once its file is uploaded; a video needs both its file and its cover. Text items are
     * skipped, and any other non-image item is handled as a video.
     */
    private MultiMediaItem findPendingItem()
    {
        // The totals are rebuilt from scratch on every call. For example, a finished 100-byte
        // image plus an unfinished 500-byte video with a 20-byte cover gives totalSize 620 and
        // uploadedSize 100, and the video is returned.
        this.totalSize = 0;
        this.uploadedSize = 0;
        MultiMediaItem mItem = null;

        for (MediaItem item : this.mediaItems)
        {
            if (!item.isText())
            {
                if (item.isImage())
                {
                    ImageItem imageItem = item.toImageItem();
                    if (!imageItem.isUsedNet())
                    {
                        if (null == mItem && !imageItem.isUsedResult())
                        {
                            mItem = imageItem;
                        }

                        this.totalSize += imageItem.getUsedSize();
                        if (imageItem.isUsedResult())
                        {
                            this.uploadedSize += imageItem.getUsedSize();
                        }
                    }
                }
                else
                {
                    VideoItem videoItem = item.toVideoItem();
                    if (!videoItem.isUsedNet())
                    {
                        if (null == mItem && (!videoItem.isUsedResult() || !videoItem.isCoverResult()))
                        {
                            mItem = videoItem;
                        }

                        this.totalSize += videoItem.getUsedSize();
                        if (videoItem.isUsedResult())
                        {
                            this.uploadedSize += videoItem.getUsedSize();
                        }
                        this.totalSize += videoItem.getCoverSize();
                        if (videoItem.isCoverResult())
                        {
                            this.uploadedSize += videoItem.getCoverSize();
                        }
                    }
                }
            }
        }

        return mItem;
    }

    /**
     * Writes the whole draft row with insertOrReplace. This is called at every step change, every
     * failure, every completed file and every throttled progress update.
     */
    private void saveDraft()
    {
        CourseDatabase.getInstance(this.context).getDaoSession().getDraftDao().insertOrReplace(this.draft);
    }

    /**
     * Callbacks for one upload run: throttled progress capped at 99, a failure, a cancellation, or
     * completion with the new course id.
     */
    public interface UploadListener
    {
        void onProgress(int progress);

        void onError(Exception exception);

        void onCancel();

        void onComplete(long id, String cid, String title, boolean localUse);
    }

    /**
     * Clears the cancelled flag, so a helper can be started again after cancel. The draft's stored
     * progress is reported right away, and lastProgress is seeded from it so later reports never
     * go lower.
     */
    public void start(UploadListener listener)
    {
        do
        {
            this.listener = listener;

            cancelled = false;

            this.lastProgress = draft.getProgress();
            if (this.listener != null)
            {
                this.listener.onProgress(this.draft.getProgress());
            }

            OssApi api = OssApi.getInstance();
            api.requestServerTime(this.userId, this.sessionToken, new BaseApi.ApiCallback<Integer>()
            {
                @Override public void onSuccess(Integer resultData, Object context)
                {
                    do
                    {
                        if (cancelled)
                        {
                            break;
                        }

                        // The offset is server epoch seconds minus local epoch seconds.
                        // initOssHost adds it to the local time.
                        timeOffset = resultData.intValue() - (int) (System.currentTimeMillis() / 1000);
                        Logger.debug(TAG, "time offset: " + timeOffset);

                        // Resumes at the saved step. Any step outside 0 to 4 does nothing, and no
                        // listener call is made.
                        switch (draft.getStep())
                        {
                            case 0:
                            {
                                startPrepare();
                            }
                            break;

                            case 1:
                            {
                                requestUploadKeys();
                            }
                            break;

                            case 2:
                            {
                                uploadNextItem();
                            }
                            break;

                            case 3:
                            {
                                requestMediaIds();
                            }
                            break;

                            case 4:
                            {
                                submitDraft();
                            }
                            break;

                            default:
                                break;
                        }
                    } while (false);
                }

                @Override public void onError(Exception e, Object context)
                {
                    do
                    {
                        if (cancelled)
                        {
                            break;
                        }

                        // If the server time cannot be fetched, no stage runs. The draft is marked
                        // as failed and the error is reported.
                        draft.setState(2);
                        saveDraft();

                        if (listener != null)
                        {
                            listener.onError(e);
                        }
                    } while (false);
                }
            }, TAG);
        } while (false);
    }

    /**
     * The flag is set first, so that callbacks arriving later do nothing. Preparation is cancelled
     * with interruption and the current OSS upload is cancelled. API requests already sent are not
     * stopped here; their callbacks simply see the flag. The draft's step and state are left as
     * they were, and onCancel is called synchronously.
     */
    public void cancel()
    {
        do
        {
            this.cancelled = true;

            if (null != this.prepareTask)
            {
                this.prepareTask.cancel(true);
                this.prepareTask = null;
            }

            if (null != this.taskHandler)
            {
                this.taskHandler.cancel();
                this.taskHandler = null;
            }

            if (null != this.listener)
            {
                this.listener.onCancel();
            }
        } while (false);
    }

    /**
     * Runs off the main thread. For each pending local image or video, it records the file size.
     * Images without dimensions get them from a bounds-only decode. Videos get a MINI_KIND
     * thumbnail saved as PNG in the draft's folder, with its size and dimensions recorded as the
     * cover. On success the draft is saved with step 1.
     */
    private class PrepareTask extends AsyncTask
    {
        @Override
        protected Object doInBackground(Object[] params)
        {
            boolean prepareResult = true;

            do
            {
                for (MediaItem item : mediaItems)
                {
                    switch (item.getType())
                    {
                        case 1:
                        {
                            ImageItem imageItem = item.toImageItem();
                            if (!imageItem.isUsedNet() && !imageItem.isUsedResult())
                            {
                                File file = new File(imageItem.getUsedPath());
                                if (!file.exists())
                                {
                                    // A missing file records size 0 and fails preparation. This
                                    // break only leaves the switch; the prepareResult check after
                                    // it ends the loop.
                                    imageItem.setUsedSize(0);
                                    prepareResult = false;

                                    Logger.error(TAG, "prepare image not exist:" + imageItem.getUsedPath());

                                    break;
                                }

                                // The file length is stored as an int.
                                imageItem.setUsedSize((int) file.length());

                                if (imageItem.getUsedWidth() <= 0 || imageItem.getUsedHeight() <= 0)
                                {
                                    BitmapFactory.Options opt = new BitmapFactory.Options();
                                    // Only the image's width and height are read, without decoding
                                    // the pixels.
                                    opt.inJustDecodeBounds = true;
                                    BitmapFactory.decodeFile(imageItem.getUsedPath(), opt);
                                    imageItem.setUsedWidth(opt.outWidth);
                                    imageItem.setUsedHeight(opt.outHeight);
                                }
                            }
                        }
                        break;

                        case 2:
                        {
                            VideoItem videoItem = item.toVideoItem();
                            if (!videoItem.isUsedNet() && !videoItem.isUsedResult())
                            {
                                File file = new File(videoItem.getUsedPath());
                                if (!file.exists())
                                {
                                    videoItem.setUsedSize(0);
                                    prepareResult = false;

                                    Logger.error(TAG, "prepare video not exist:" + videoItem.getUsedPath());

                                    break;
                                }

                                videoItem.setUsedSize((int) file.length());

                                Bitmap coverBitmap = ThumbnailUtils.createVideoThumbnail(videoItem.getUsedPath(), MediaStore.Images.Thumbnails.MINI_KIND);
                                if (null != coverBitmap)
                                {
                                    videoItem.setCoverWidth(coverBitmap.getWidth());
                                    videoItem.setCoverHeight(coverBitmap.getHeight());

                                    long id = draft.getId();
                                    // The file name is the MD5 of the video path, so the same
                                    // video always maps to the same cover file inside this draft's
                                    // folder.
                                    String path = FileUtils.saveBitmap(coverBitmap, StoragePathUtil.getNamedDraftPath(context, userId, id), FileNameUtils.md5(videoItem.getUsedPath()) + ".png");
                                    videoItem.setCoverPath(path);
                                    if (!TextUtils.isEmpty(path))
                                    {
                                        videoItem.setCoverSize((int) (new File(path).length()));
                                    }
                                    else
                                    {
                                        prepareResult = false;

                                        Logger.error(TAG, "prepare video cover save error:" + videoItem.getUsedPath());
                                    }
                                }
                                else
                                {
                                    prepareResult = false;

                                    Logger.error(TAG, "prepare video cover null:" + videoItem.getUsedPath());
                                }
                            }
                        }
                        break;

                        default:
                        {

                        }
                        break;
                    }

                    // After each item, preparation stops at the first failure, at logout, or at
                    // cancellation. In each case step 1 is not saved.
                    if (!prepareResult)
                    {
                        break;
                    }

                    if (!AccountManager.getInstance().isLoggedIn())
                    {
                        prepareResult = false;
                        break;
                    }

                    if (cancelled)
                    {
                        prepareResult = false;
                        break;
                    }
                }

                if (prepareResult)
                {
                    draft.setStep(1);
                    draft.setEditList(MediaItemParseUtil.mediaItemListToString(mediaItems));
                    saveDraft();
                }
            } while (false);

            return prepareResult;
        }

        @Override
        protected void onPostExecute(Object o)
        {
            do
            {
                if (cancelled)
                {
                    break;
                }

                // The reference is cleared once the task has finished, so a later cancel does not
                // target a completed task.
                prepareTask = null;

                // doInBackground always returns a boxed Boolean, which is unboxed here.
                boolean prepareResult = ((Boolean) o).booleanValue();
                if (prepareResult)
                {
                    requestUploadKeys();
                }
                else
                {
                    draft.setState(2);
                    saveDraft();

                    if (listener != null)
                    {
                        listener.onError(new Exception("prepare failed"));
                    }
                }
            } while (false);
        }
    }

    /**
     * Most of the values read here are discarded. A local error only prints the cause's stack
     * trace. A server error prints the exception and logs the server's error code.
     */
    private void logOssError(OSSException e)
    {
        if (e.getExceptionType() == OSSException.ExceptionType.LOCAL_EXCEPTION)
        {
            // 本地异常
            e.getObjectKey();
            e.getMessage();
            e.toString();
            e.getLocalException().printStackTrace(); // 打印异常堆栈
        }
        else
        {
            // 服务端异常
            e.getObjectKey();
            OSSResponseInfo info = e.getOssRespInfo();
            info.getStatusCode();
            info.getResponseInfoDom();
            String errorCode = info.getCode();
            info.getRequestId();
            info.getHostId();
            info.getMessage();
            e.toString();
            e.printStackTrace();

            Logger.error(TAG, "errorCode: " + errorCode);
        }
    }
}
