/*
 * Downloads the files of one DownloadTask one at a time and keeps the task row in the database
 * current as it goes. The constructor parses per-file records out of the task's JSON columns, and
 * computeTotals weighs them into steps. start then calls downloadNext, which picks the first
 * unfinished file and hands it to startDownload, or first asks VideoApi for a video URL through
 * PlayInfoCallback. Each ProgressCallback success marks its record done, writes it back into the
 * task and calls downloadNext again, so the chain runs until every file is done, an error is
 * reported, or cancel sets the shared cancelled flag that every callback checks first. start must
 * be called before cancel, since both use the listener it stores.
 */
package cn.welsadex.course.control.newdonwload;

import android.content.Context;
import android.text.TextUtils;

import cn.welsadex.course.control.api.BaseApi;
import cn.welsadex.course.control.api.VideoApi;
import cn.welsadex.course.control.player.PlayInfo;
import cn.welsadex.course.domain.dao.download.DownloadTask;
import cn.welsadex.course.domain.dao.download.RichMessage;
import cn.welsadex.course.domain.dao.download.UserProfile;
import cn.welsadex.course.domain.db.CourseDatabase;
import cn.welsadex.course.utils.FileNameUtils;
import cn.welsadex.course.utils.Logger;
import cn.welsadex.course.utils.StorageUtils;

import java.io.File;
import java.util.ArrayList;

public class DownloadHelper
{
    private Context context;
    private DownloadTask task;
    private String url;

    /**
     * Record parsed from the task's filePath column; its single file counts as one step, and its
     * isOk flag decides whether it is downloaded again.
     */
    private UserProfile courseRecord;
    /**
     * Record parsed from the md5 column. Type 1 adds a small and a big image, type 2 adds those
     * plus a video, and other types add nothing to download.
     */
    private RichMessage audioRecord;
    /**
     * Records parsed from the extra column, handled in list order after audioRecord; entries of
     * type 0 are skipped.
     */
    private ArrayList<RichMessage> subRecords;
    /**
     * Weighted step counts: the course file and each image are 1 step and each video 12, so
     * progress is completedSteps * 100 / totalSteps.
     */
    private int completedSteps;
    private int totalSteps;

    /**
     * Speed is measured over windows of at least 2000 ms; lastBytes holds the byte count last
     * reported for the current file, or -1 before its first report.
     */
    private int lastProgress = -1;
    private long speed = 0L;        // 速度
    private long lastSpeedTime;     // 上次计算速度的时间
    private long lastBytes;         // 上次总字节数
    private long bytesSinceLast;    // 自上次计算速度后下载的字节数

    /**
     * One HttpUtils serves every file of this task; downloadHandle is the handle of the file in
     * flight, kept so cancel can stop it.
     */
    private com.lidroid.xutils.HttpUtils downloader;
    private com.lidroid.xutils.http.HttpHandler<File> downloadHandle;
    private String saveDir;
    /**
     * Set by cancel and cleared by start; every callback returns at once while it is set, so late
     * results of a cancelled request change neither the task nor the listener.
     */
    private boolean cancelled = false;
    private DownloadListener listener = null;

    /**
     * Only parses and weighs the stored state; no network or disk work happens until start.
     * saveDir comes from the task's extraInfo column.
     */
    public DownloadHelper(Context context, DownloadTask task, String url)
    {
        this.context = context.getApplicationContext();
        this.task = task;
        this.url = url;

        this.courseRecord = UserProfile.fromJsonString(this.task.getFilePath());
        this.audioRecord = RichMessage.fromJsonString(this.task.getMd5());
        this.subRecords = RichMessage.listFromJsonString(this.task.getExtra());
        computeTotals();

        this.downloader = new com.lidroid.xutils.HttpUtils();

        this.saveDir = this.task.getExtraInfo();
    }

    /**
     * Picks a quality by the task's status: 3 prefers super, then high, then standard; 2 prefers
     * high, then super, then standard; any other status prefers standard, then high, then super.
     * Returns null only when all three URLs are null.
     */
    private String selectUrl(PlayInfo info)
    {
        final int status = this.task.getStatus();
        if (status == 3)
        {
            if (info.getSuperUrl() != null)
            {
                return info.getSuperUrl();
            }
            if (info.getHighUrl() != null)
            {
                return info.getHighUrl();
            }
            return info.getStandardUrl();
        }
        else if (status == 2)
        {
            if (info.getHighUrl() != null)
            {
                return info.getHighUrl();
            }
            if (info.getSuperUrl() != null)
            {
                return info.getSuperUrl();
            }
            return info.getStandardUrl();
        }
        else
        {
            if (info.getStandardUrl() != null)
            {
                return info.getStandardUrl();
            }
            if (info.getHighUrl() != null)
            {
                return info.getHighUrl();
            }
            return info.getSuperUrl();
        }
    }

    /**
     * Receives play info for a video that has no stored URL yet. Type 4 means audioRecord's video
     * and type 7 a video in subRecords, where message is that same list entry.
     */
    private class PlayInfoCallback implements BaseApi.ApiCallback<PlayInfo>
    {
        private int type;
        private RichMessage message;

        public PlayInfoCallback(int type, RichMessage record)
        {
            this.type = type;
            this.message = record;
        }

        @Override
        public void onSuccess(PlayInfo data, Object id)
        {
            if (cancelled)
            {
                return;
            }

            // A null URL from selectUrl is handled like a failed request: error code 10 is stored
            // and reported, and the chain stops.
            String videoUrl = selectUrl(data);
            if (videoUrl == null)
            {
                task.setSequence(10);
                saveTask();
                listener.onError2(task.getTaskId(), task.getSequence());
                return;
            }

            if (4 == this.type)
            {
                audioRecord.setVideoUrl(videoUrl);
                audioRecord.setVideoMd5(data.getMd5());
                task.setMd5(RichMessage.toJsonString(audioRecord));
            }
            else if (7 == this.type)
            {
                // message is the object held in subRecords, so serializing the whole list below
                // carries the new URL.
                message.setVideoUrl(videoUrl);
                message.setVideoMd5(data.getMd5());
                task.setExtra(RichMessage.toJsonArrayString(subRecords));
            }
            // The task now holds the URL, so downloadNext takes the startDownload branch for this
            // video instead of asking again.
            saveTask();
            downloadNext();
        }

        @Override
        public void onError(Exception e, Object id)
        {
            if (cancelled)
            {
                return;
            }

            // Any API failure stops the chain here; downloadNext is not called again until start.
            task.setSequence(10);
            saveTask();
            listener.onError2(task.getTaskId(), task.getSequence());
        }
    }

    /**
     * Tracks one file transfer. type tells which flag to set on success: 1 the course file, 2 and
     * 3 audioRecord's small and big image, 4 its video, and 5 to 7 the same three for the
     * subRecords entry in message.
     */
    private class ProgressCallback extends com.lidroid.xutils.http.callback.RequestCallBack<File>
    {
        private int type;
        private RichMessage message;

        public ProgressCallback(int type, RichMessage msg)
        {
            this.type = type;
            this.message = msg;
        }

        @Override
        public void onLoading(long total, long current, boolean forceUi)
        {
            if (cancelled)
            {
                return;
            }

            // Fraction of this file, weighted like computeTotals and added to the finished steps.
            // Example: totalSteps 17, completedSteps 3, a video half done: 0.5 * 12 = 6, plus 3 is
            // 9, times 100 is 900, and 900 / 17 gives 52.
            double ratio = (double)current / total;
            if (4 == this.type || 7 == this.type)
            {
                ratio *= 12;
            }
            ratio += completedSteps;
            ratio *= 100;
            int progress = (int)(ratio / totalSteps);

            // Stored progress never drops below what the task already holds.
            progress = Math.max(progress, task.getFinishedPieces());
            task.setFinishedPieces(progress);

            if (lastBytes < 0)
            {
                // 之前没有记录当前数量
                lastBytes = current;
            }
            else
            {
                // 如果出现倒退、跳过之前的数量
                bytesSinceLast += Math.max(0, current - lastBytes);
                lastBytes = current;
            }

            // The task is written to the database on every progress report, not only when a speed
            // window closes.
            saveTask();

            long now = System.currentTimeMillis();

            // The clock moved backwards: a new window starts and the old speed is reported instead
            // of dividing by a negative span.
            if (now < lastSpeedTime)
            {
                lastSpeedTime = now;
                bytesSinceLast = 0;
                lastProgress = progress;
                listener.onProgress(task.getTaskId(), lastProgress, speed);
            }
            else if ((now - lastSpeedTime) >= 2000L)
            {
                // Bytes per second over the window, e.g. 3,000,000 bytes in 2500 ms gives
                // 1,200,000.
                speed = 1000 * bytesSinceLast / (now - lastSpeedTime);
                lastSpeedTime = now;
                bytesSinceLast = 0;
                lastProgress = progress;

                listener.onProgress(task.getTaskId(), lastProgress, speed);
            }
        }

        @Override
        public void onFailure(com.lidroid.xutils.exception.HttpException e, String arg0)
        {
            if (cancelled)
            {
                return;
            }

            e.printStackTrace();
            int errcode = e.getExceptionCode();
            // 416 is taken as a finished file and routed through onSuccess with a null response,
            // so no bytes are added for it.
            if (416 == errcode)
            {
                // Range Not Satisfiable, 文件已经下载完毕
                onSuccess((com.lidroid.xutils.http.ResponseInfo<File>) null);
            }
            else
            {
                Logger.debug("DownloadHelper", "errcode:" + errcode + "  msg:" + arg0);
                // Only 502 and 0 map to code 5; every other failure stores 11. Either way the
                // chain stops until start is called again.
                if (502 == errcode || 0 == errcode)
                {
                    // Bad Gateway 或错误码为0
                    task.setSequence(5);
                }
                else
                {
                    task.setSequence(11);
                }

                saveTask();
                listener.onError2(task.getTaskId(), task.getSequence());
            }
        }

        @Override
        public void onSuccess(com.lidroid.xutils.http.ResponseInfo<File> response)
        {
            if (cancelled)
            {
                return;
            }

            // The flag is set in the record and the record rewritten into its task column, so a
            // restarted helper's computeTotals and downloadNext both skip this file.
            if (1 == this.type)
            {
                courseRecord.setIsOk(1);  // 更新计算进度的依据
                task.setFilePath(UserProfile.toJsonString(courseRecord));
                ++ completedSteps;  // 也算完成了一步
            }
            else if (2 == this.type)
            {
                audioRecord.setIsSmallOk(1);  // 更新计算进度的依据
                task.setMd5(RichMessage.toJsonString(audioRecord));
                ++ completedSteps;  // 也算完成了一步
            }
            else if (3 == this.type)
            {
                audioRecord.setIsBigOk(1);    // 更新计算进度的依据
                task.setMd5(RichMessage.toJsonString(audioRecord));
                ++ completedSteps;  // 也算完成了一步
            }
            else if (4 == this.type)
            {
                audioRecord.setIsVideoOk(1);  // 更新计算进度的依据
                task.setMd5(RichMessage.toJsonString(audioRecord));
                completedSteps += 12;
            }
            else if (5 == this.type)
            {
                message.setIsSmallOk(1);  // 更新计算进度的依据
                task.setExtra(RichMessage.toJsonArrayString(subRecords));
                ++ completedSteps;  // 也算完成了一步
            }
            else if (6 == this.type)
            {
                message.setIsBigOk(1);    // 更新计算进度的依据
                task.setExtra(RichMessage.toJsonArrayString(subRecords));
                ++ completedSteps;  // 也算完成了一步
            }
            else if (7 == this.type)
            {
                message.setIsVideoOk(1);  // 更新计算进度的依据
                task.setExtra(RichMessage.toJsonArrayString(subRecords));
                completedSteps += 12;
            }

            // Example: 4 of 17 steps gives 400 / 17 = 23. Integer division reaches 100 only when
            // completedSteps equals totalSteps.
            int progress = completedSteps * 100;
            progress /= totalSteps;
            progress = Math.max(progress, task.getFinishedPieces());

            task.setFinishedPieces(progress);
            if (progress == 100)
            {
                // Sequence 1 is stored together with progress 100, as downloadNext also does when
                // no file is left.
                task.setSequence(1);
            }

            if (response != null)
            {
                // Adds the bytes after the last onLoading report, taken from the final file
                // length.
                bytesSinceLast += Math.max(0, response.result.length() - lastBytes);  // 处理遇到倒退、跳过的情况
            }
            saveTask();

            // At 100 the chain ends here without calling downloadNext; otherwise the speed window
            // is updated as in onLoading and the next file is started.
            if (progress == 100)
            {
                listener.onComplete(task.getTaskId());
            }
            else
            {
                // 计算下载速率
                long now = System.currentTimeMillis();
                if (now < lastSpeedTime)
                {
                    // 时间被往前调
                    lastSpeedTime = now;
                    bytesSinceLast = 0;
                    lastProgress = progress;
                    listener.onProgress(task.getTaskId(), lastProgress, speed);
                }
                else if ((now - lastSpeedTime) >= 2000L)
                {
                    speed = 1000 * bytesSinceLast / (now - lastSpeedTime);
                    lastSpeedTime = now;
                    bytesSinceLast = 0;
                    lastProgress = progress;

                    // 显示进度
                    listener.onProgress(task.getTaskId(), lastProgress, speed);
                }

                downloadNext();
            }
        }
    }

    public interface DownloadListener
    {
        /**
         * 下载完成
         * @param key 任务的key
         */
        void onComplete(String key);

        /**
         * 下载进度
         * @param key 任务的key
         * @param progress 下载进度百分比
         * @param speed 速度，字节/秒
         */
        void onProgress(String key, int progress, long speed);

        /**
         * 发生错误
         * @param key 任务的key
         * @param error 错误码
         */
        void onError2(String key, int error);

        /**
         * 下载取消
         * @param key 任务的key
         */
        void onCancel(String key);
    }

    /**
     * The result arrives in cb, whose onSuccess or onError continues or stops the chain.
     */
    private void requestPlayInfo(String videoId, BaseApi.ApiCallback<PlayInfo> cb)
    {
        VideoApi.getInstance().getVideoUrl(videoId, "1", cb, "DownloadHelper");
    }

    /**
     * Checks storage before each file and stops the chain with an error code if it fails:
     * pieceCount 1 uses the external SD card path (code 6 for no path, 7 for under 10 MB free),
     * any other value uses the external storage path (codes 8 and 9).
     */
    private void startDownload(String urlTemp, com.lidroid.xutils.http.callback.RequestCallBack<File> callback)
    {
        // 检查存储路径及剩余空间（至少10MB）
        if (this.task.getPieceCount() == 1)
        {
            String extPath = StorageUtils.findExtSdCardPath();
            if (TextUtils.isEmpty(extPath))
            {
                task.setSequence(6);
                saveTask();

                listener.onError2(task.getTaskId(), task.getSequence());
                return;
            }

            long availableBytes = StorageUtils.getAvailableBytes(extPath);
            if (availableBytes < 10485760L)
            {
                task.setSequence(7);
                saveTask();

                listener.onError2(task.getTaskId(), task.getSequence());
                return;
            }
        }
        else
        {
            String extPath = StorageUtils.getExternalStoragePath();
            if (TextUtils.isEmpty(extPath))
            {
                task.setSequence(8);
                saveTask();

                listener.onError2(task.getTaskId(), task.getSequence());
                return;
            }

            long availableBytes = StorageUtils.getAvailableBytes(extPath);
            if (availableBytes < 10485760L)
            {
                task.setSequence(9);
                saveTask();

                listener.onError2(task.getTaskId(), task.getSequence());
                return;
            }
        }

        // A plain file in the way of saveDir is deleted so the directory can be created; if mkdirs
        // still fails, code 12 is stored and reported.
        File saveDirFile = new File(this.saveDir);
        if (saveDirFile.exists() && !saveDirFile.isDirectory())
        {
            // 已经存在，但不是文件夹
            saveDirFile.delete();
        }
        if (!saveDirFile.exists() && !saveDirFile.mkdirs())
        {
            Logger.debug("DownloadHelper", "mkdirs failed");
            task.setSequence(12);
            saveTask();

            listener.onError2(task.getTaskId(), task.getSequence());
        }
        else
        {
            // Reset so the first onLoading of this file only seeds lastBytes instead of counting
            // against the previous file's count.
            this.lastBytes = -1;
            // The file name is derived from the URL by FileNameUtils.md5, so the same URL maps to
            // the same file when the task is started again.
            File filePath = new File(this.saveDir, FileNameUtils.md5(urlTemp));
            // Percent-encodes '|', which may not appear unescaped in a URL.
            String fixedUrl = urlTemp.replaceAll("\\|", "%7c");
            downloadHandle = downloader.download(fixedUrl, filePath.getAbsolutePath(), true,
                    false, callback);
        }
    }

    /**
     * Rebuilds both totals from the records' stored flags, so a resumed task starts from its
     * earlier progress. Example: course file done, audioRecord of type 2 with both images done,
     * one sub record of type 1 with nothing done: totalSteps 1 + 14 + 2 = 17, completedSteps 1 + 2
     * = 3.
     */
    private void computeTotals()
    {
        totalSteps = 1;
        completedSteps = (courseRecord.getIsOk() == 1 ? 1 : 0);

        if (audioRecord.getType() == 1)
        {
            totalSteps += 1 * 2;
            completedSteps += 1 *
                    (audioRecord.getIsSmallOk() + audioRecord.getIsBigOk());
        }
        else if (audioRecord.getType() == 2)
        {
            totalSteps += 1 * 2 + 12;
            completedSteps += 1 *
                    (audioRecord.getIsSmallOk() + audioRecord.getIsBigOk()) +
                    12 * audioRecord.getIsVideoOk();
        }

        for (RichMessage record : subRecords)
        {
            if (record.getType() == 1)
            {
                totalSteps += 1 * 2;
                completedSteps += 1 *
                        (record.getIsSmallOk() + record.getIsBigOk());
            }
            else if (record.getType() == 2)
            {
                totalSteps += 1 * 2 + 12;
                completedSteps += 1 *
                        (record.getIsSmallOk() + record.getIsBigOk()) +
                        12 * record.getIsVideoOk();
            }
        }
    }

    /**
     * Starts one transfer or request and returns; the callback that finishes it calls back here.
     * The order is course file, audioRecord's small image, big image and video, then each sub
     * record's small image, big image and video. A video without a stored URL goes through
     * requestPlayInfo first.
     */
    private void downloadNext()
    {
        if (cancelled)
        {
            return;
        }

        if (this.courseRecord.getIsOk() != 1)
        {
            startDownload(this.courseRecord.getSmallUrl(), new ProgressCallback(1, null));
            return;
        }

        if ((this.audioRecord.getType() == 1 || this.audioRecord.getType() == 2)
                && this.audioRecord.getIsSmallOk() != 1)
        {
            startDownload(this.audioRecord.getSmallUrl(), new ProgressCallback(2, null));
            return;
        }

        if ((this.audioRecord.getType() == 1 || this.audioRecord.getType() == 2)
                && this.audioRecord.getIsBigOk() != 1)
        {
            startDownload(this.audioRecord.getImgUrl(), new ProgressCallback(3, null));
            return;
        }

        if (this.audioRecord.getType() == 2 && this.audioRecord.getIsVideoOk() != 1)
        {
            // 没有视频地址时先获取播放信息
            if (TextUtils.isEmpty(this.audioRecord.getVideoUrl()))
            {
                requestPlayInfo(this.audioRecord.getVideoId(), new PlayInfoCallback(4, null));
            }
            else
            {
                startDownload(this.audioRecord.getVideoUrl(), new ProgressCallback(4, null));
            }
            return;
        }

        for (RichMessage record : this.subRecords)
        {
            if (record.getType() == 0)
            {
                continue;
            }

            if (record.getIsSmallOk() != 1)
            {
                startDownload(record.getSmallUrl(), new ProgressCallback(5, record));
                return;
            }

            if (record.getIsBigOk() != 1)
            {
                startDownload(record.getImgUrl(), new ProgressCallback(6, record));
                return;
            }

            if (record.getType() == 2 && record.getIsVideoOk() != 1)
            {
                if (TextUtils.isEmpty(record.getVideoUrl()))
                {
                    requestPlayInfo(record.getVideoId(), new PlayInfoCallback(7, record));
                }
                else
                {
                    startDownload(record.getVideoUrl(), new ProgressCallback(7, record));
                }
                return;
            }
        }

        // 全部下载完成
        task.setFinishedPieces(100);
        task.setSequence(1);
        saveTask();

        listener.onComplete(task.getTaskId());
    }

    /**
     * Writes the whole task row with insertOrReplace; called after every change so stored
     * progress, records and error codes survive a restart.
     */
    private void saveTask()
    {
        CourseDatabase.getInstance(context).getDaoSession().getDownloadTaskDao().insertOrReplace(task);
    }

    /**
     * The flag is set before the handle is cancelled, so callbacks the cancellation triggers
     * return early. Needs start to have run, since it calls the listener.
     */
    public void cancel()
    {
        this.cancelled = true;

        // 取消正在进行的下载任务
        if (downloadHandle != null)
        {
            downloadHandle.cancel();
        }

        listener.onCancel(task.getTaskId());
    }

    /**
     * Resets the speed window and reports the stored progress at once with speed 0, then starts
     * the chain. Calling it again after an error or cancel resumes from the records' flags.
     */
    public void start(DownloadListener listener)
    {
        this.listener = listener;
        this.cancelled = false;

        lastProgress = task.getFinishedPieces();
        speed = 0;
        lastSpeedTime = System.currentTimeMillis();
        bytesSinceLast = 0;
        listener.onProgress(task.getTaskId(), task.getFinishedPieces(), speed);

        downloadNext();
    }
}
