/*
 * Runs a full-screen import dialog that turns a list of picked media into files in a per-course
 * draft directory: videos are copied or transcoded, GIFs are copied, and other images are
 * re-encoded, with the first image optionally cropped to 16:9. After show(), an ImportWorker
 * thread processes unfinished items in order, and a ProgressTicker thread advances a time-based
 * progress estimate every 500 ms. Both threads post messages to a Handler that updates the views,
 * and they share the per-item arrays, the speed estimates and the cancelled and progressing flags.
 * When every item succeeds the dialog closes itself; otherwise it shows counts with options to
 * continue with the successes or retry the failures, and each dismissal reports resultItems to the
 * ResultListener.
 */
package cn.welsadex.course.control.publish.gallery;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.welsadex.course.R;
import cn.welsadex.course.common.analytics.AnalyticsHelper;
import cn.welsadex.course.common.widget.dialog.ConfirmDialog2;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.publish.record.RecordHelper.VideoProcessor;
import cn.welsadex.course.domain.entity.media.ImageItem;
import cn.welsadex.course.domain.entity.media.MediaItem;
import cn.welsadex.course.domain.entity.media.MultiMediaItem;
import cn.welsadex.course.domain.entity.media.VideoItem;
import cn.welsadex.course.common.file.FileUtils;
import cn.welsadex.course.utils.ImageFormatUtils;
import cn.welsadex.course.utils.ImageUtil;
import cn.welsadex.course.utils.Logger;
import cn.welsadex.course.utils.StoragePathUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class DealMediaDialog implements View.OnClickListener {

    private Context context;
    private Dialog dialog;
    private View rootView;

    private ImageView closeImage;
    private View importingLayout;
    private TextView importingText;
    private ProgressBar progressBar;
    private TextView timeText;

    private View finishedLayout;
    private View finishedSuccessLayout;
    private TextView successCountText;
    private TextView failCountText;
    private Button intoEditButton;
    private Button reimportButton;

    private String importingFormat;
    private String timeFormat;
    private int themeColor;

    private ConfirmDialog2 confirmDialog;
    private ResultListener listener;

    /**
     * Import targets, taken from MediaItem.copy of the caller's list; a successful import rewrites
     * an entry's used path, and for images and transcoded videos its width and height, in place.
     */
    private ArrayList<MediaItem> mediaItems;  // 外部传入的待处理媒体项
    /**
     * doneFlags, itemProgress and itemSizes are parallel to mediaItems. A true flag means the
     * item's output file was written to saveDir; both worker loops skip such items, so a reimport
     * only retries failures, and cancel deletes only these outputs.
     */
    private boolean[] doneFlags;
    /**
     * Set only to 0 or 100 by the import methods; the handler shows it on the bar before and after
     * each item, while the ticker supplies the values in between.
     */
    private int[] itemProgress;
    /**
     * Source sizes in bytes, 0 when the file is missing; they drive progressStep and the
     * remaining-time estimate.
     */
    private long[] itemSizes;
    /**
     * Written by the worker before each item and read by the handler and estimateRemainingTime,
     * which counts only items from this index onward.
     */
    private int currentIndex;

    public interface ResultListener {
        public void onItemsSelected(ArrayList<MediaItem> items);
    }

    /**
     * Set by cancel and never cleared; the worker, the ticker and the handler each return early
     * once it is true.
     */
    private boolean cancelled;
    /**
     * Passed to the listener on dismissal: the whole mediaItems list after a full success, only
     * the done items after the continue button, and null after cancel.
     */
    private ArrayList<MediaItem> resultItems;  // 处理结果
    /**
     * Applies only to index 0: an image is cut with cropBitmap, and a video is transcoded without
     * the watermark path.
     */
    private boolean cropFirstItem;  // 是否裁剪第一张图

    private ImportWorker worker;
    /**
     * Percent the ticker adds per 500 ms tick, derived as 100 / (seconds * 1000 / 500) from the
     * item's size and the matching speed; e.g. 2 MB at 1 MB/s gives 2 s, 4 ticks, 25 per tick.
     */
    private double progressStep;

    // 使用草稿缓存目录保存压缩后的文件
    private String saveDir;

    /**
     * Runs the import off the UI thread: it first records the sizes of unfinished items, then
     * imports each in order, posting message 0 before and after each item and message 1 after the
     * loop unless cancelled.
     */
    private class ImportWorker extends Thread {
        @Override
        public void run() {
            int length = mediaItems.size();

            // 先获取所有媒体项大小，以便计算剩余时间
            for (int index = 0; index < length; ++index) {
                if (!doneFlags[index]) {
                    MultiMediaItem item = mediaItems.get(index).toMultiMediaItem();
                    File file = new File(item.getUsedPath());
                    // A missing source keeps size 0; the import step later marks it failed.
                    if (!file.exists()) {
                        itemSizes[index] = 0;
                        continue;
                    }
                    itemSizes[index] = file.length();
                }
            }

            // Checked between the size pass and the import pass, so a cancel during sizing starts
            // no import.
            if (cancelled) {
                return;
            }

            for (int index = 0; index < length; ++index) {
                if (cancelled) {
                    return;
                }

                if (doneFlags[index]) {
                    continue;
                }

                // Set before message 0 so that the handler's counter, bar and time estimate refer
                // to this item.
                currentIndex = index;

                Message message0 = handler.obtainMessage(0);
                handler.sendMessage(message0);

                MediaItem base = mediaItems.get(index);
                if (base.isVideo()) {
                    importVideo(index, base.toVideoItem());
                } else {
                    importImage(index, base.toImageItem());
                }

                // A cancel that arrives while this item is being written may have run its cleanup
                // loop before doneFlags was set, so the fresh output is deleted here before
                // returning.
                if (cancelled) {
                    if (doneFlags[index]) {
                        new File(mediaItems.get(index).toMultiMediaItem().getUsedPath()).delete();
                    }
                    return;
                }

                Message message1 = handler.obtainMessage(0);
                handler.sendMessage(message1);

                // Counts every attempted item, failed or not, so the importing counter moves on
                // either way.
                ++processedCount;
            }

            // Sent only when the loop finishes without cancellation; the handler then chooses
            // between closing the dialog and showing the finished view.
            Message message3 = handler.obtainMessage(1);
            handler.sendMessage(message3);
        }

        /**
         * Copies the video when isNeedImport is false and transcodes it otherwise; on success the
         * item points at the new file and the matching speed is re-measured, while on any failure
         * the item is marked undone with progress 0.
         */
        private void importVideo(int index, VideoItem item) {
            // Reset so the ticker starts this item from zero.
            progressStep = 0;
            progressPercent = 0;

            File file = new File(item.getUsedPath());
            if (!file.exists()) {
                doneFlags[index] = false;
                itemProgress[index] = 0;
            } else {
                ensureSaveDir();

                // Appending the current time in milliseconds keeps the name distinct when the same
                // source is imported again into the same directory.
                String fileName = FileUtils.getNameWithoutExtension(item.getUsedPath()) + System.currentTimeMillis() + "."
                        + FileUtils.getExtension(item.getUsedPath());
                Logger.debug("DealMediaDialog", "fileName2: " + fileName);
                File dest = new File(saveDir, fileName);
                try {
                    long a = System.currentTimeMillis();
                    if (dest.exists()) {
                        dest.delete();
                    }
                    if (!item.isNeedImport()) {
                        // Expected duration at the current copy speed; e.g. 3 MB at 1 MB/s is 3 s,
                        // or 6 ticks, so progressStep is about 16.7.
                        double seconds = itemSizes[index] * 1.0 / copySpeed;
                        progressStep = 100 / (seconds * 1000 / 500);

                        dest.createNewFile();
                        FileUtils.copyFile(file, dest);
                        item.setUsedPath(dest.getAbsolutePath());

                        long b = Math.max(1, System.currentTimeMillis() - a);
                        // Measured throughput in bytes per second for the next estimate; e.g. 3 MB
                        // in 1500 ms gives 2 MB/s. Math.max avoids dividing by zero, and a zero
                        // result from an empty file falls back to the default.
                        copySpeed = (long) (itemSizes[index] * 1.0 / b * 1000);
                        copySpeed = copySpeed == 0 ? 1024 * 1024 : copySpeed;

                        doneFlags[index] = true;
                        itemProgress[index] = 100;
                    } else {
                        double seconds = itemSizes[index] * 1.0 / videoSpeed;
                        progressStep = 100 / (seconds * 1000 / 500);

                        // The watermark path is passed as null when the first item is to be
                        // cropped or when StoragePathUtil.isValidFile accepts the source path;
                        // otherwise the watermark file is used.
                        boolean needCrop = (index == 0 && cropFirstItem);
                        boolean cacheOnly = StoragePathUtil.isValidFile(item.getUsedPath());
                        // The watermark asset is copied into the cache once and then reused for as
                        // long as the file exists.
                        String waterPath = StoragePathUtil.getCacheDataPath(context) + "video/watermark";
                        if (!new File(waterPath).exists()) {
                            File dir = new File(StoragePathUtil.getCacheDataPath(context) + "video");
                            if (!dir.exists()) {
                                dir.mkdirs();
                            }
                            VideoProcessor.copyAsset(context, "watermark", waterPath);
                        }
                        // A non-null result carries the output width and height at indices 0 and
                        // 1; null means the transcode failed.
                        int[] result =
                                VideoProcessor.transcode(item.getUsedPath(), item.getUsedWidth(), item.getUsedHeight(),
                                        dest.getAbsolutePath(), needCrop || cacheOnly ? null : waterPath);
                        if (result != null) {
                            item.setUsedWidth(result[0]);
                            item.setUsedHeight(result[1]);
                            item.setUsedPath(dest.getAbsolutePath());

                            long b = Math.max(1, System.currentTimeMillis() - a);
                            videoSpeed = (long) (itemSizes[index] * 1.0 / b * 1000);
                            videoSpeed = videoSpeed == 0 ? 256 * 1024 : videoSpeed;

                            doneFlags[index] = true;
                            itemProgress[index] = 100;
                        } else {
                            doneFlags[index] = false;
                            itemProgress[index] = 0;
                        }
                    }
                    // Runs after both the copy branch and the transcode branch, whether or not the
                    // transcode succeeded, so srcPath equals the path in use, which remains the
                    // original after a failed transcode.
                    item.setSrcPath(item.getUsedPath());
                } catch (Exception e) {
                    e.printStackTrace();
                    doneFlags[index] = false;
                    itemProgress[index] = 0;
                }
            }

            // Clears the ticker's state so that leftover progress does not carry into the next
            // item.
            progressStep = 0;
            progressPercent = 0;
        }

        /**
         * Takes one of three paths: a missing file fails; a GIF is copied with FileUtils.copyFile
         * and timed against copySpeed; anything else is decoded to a bitmap, optionally cropped
         * and re-encoded, then timed against bitmapSpeed.
         */
        private void importImage(int index, ImageItem item) {
            progressStep = 0;
            progressPercent = 0;

            File file = new File(item.getUsedPath());
            if (!file.exists()) {
                doneFlags[index] = false;
                itemProgress[index] = 0;
            } else if (ImageFormatUtils.isGif(item.getUsedPath())) {
                double seconds = 1.0 * itemSizes[index] / copySpeed;
                progressStep = (100 / (seconds * 1000 / 500));

                ensureSaveDir();

                String fileName = FileUtils.getNameWithoutExtension(item.getUsedPath()) + System.currentTimeMillis() + "."
                        + FileUtils.getExtension(item.getUsedPath());
                Logger.debug("DealMediaDialog", "fileName0: " + fileName);
                File dest = new File(saveDir, fileName);
                try {
                    long a = System.currentTimeMillis();
                    if (dest.exists()) {
                        dest.delete();
                    }
                    dest.createNewFile();
                    FileUtils.copyFile(file, dest);

                    item.setUsedPath(dest.getAbsolutePath());

                    long b = Math.max(1, System.currentTimeMillis() - a);
                    copySpeed = (long) (itemSizes[index] * 1.0 / b * 1000);
                    copySpeed = copySpeed == 0 ? 1024 * 1024 : copySpeed;

                    doneFlags[index] = true;
                    itemProgress[index] = 100;
                } catch (IOException e) {
                    e.printStackTrace();
                    doneFlags[index] = false;
                    itemProgress[index] = 0;
                }
            } else {
                double seconds = itemSizes[index] * 1.0 / bitmapSpeed;
                progressStep = (100 / (seconds * 1000 / 500));

                // Decoded with 1080 by 1080 bounds; a null bitmap marks the item failed without
                // writing a file.
                Bitmap bitmap = ImageUtil.decodeFileWithRotation(item.getUsedPath(), 1080, 1080);

                // Only the first item is cropped, and only when the caller asked for it.
                if (index == 0 && cropFirstItem && bitmap != null) {
                    bitmap = cropBitmap(bitmap);
                }

                if (bitmap != null) {
                    ensureSaveDir();

                    String fileName = FileUtils.getNameWithoutExtension(item.getUsedPath()) + System.currentTimeMillis() + "."
                            + FileUtils.getExtension(item.getUsedPath());
                    Logger.debug("DealMediaDialog", "fileName1: " + fileName);
                    File dest = new File(saveDir, fileName);
                    try {
                        // Timing starts after decoding and cropping, so bitmapSpeed reflects only
                        // the write and the bounds read.
                        long a = System.currentTimeMillis();
                        if (dest.exists()) {
                            dest.delete();
                        }
                        dest.createNewFile();
                        FileOutputStream outputStream = new FileOutputStream(dest);
                        try {
                            // PNG output keeps any alpha channel, which JPEG cannot store; every
                            // other source is written as JPEG at quality 95 while the file name
                            // keeps the source extension.
                            if (ImageFormatUtils.isPng(item.getUsedPath())) {
                                bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                            } else {
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 95, outputStream);
                            }
                            outputStream.flush();
                        } finally {
                            outputStream.close();
                        }

                        // get image width & height
                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        // Reads only the header of the written file, so the item's width and
                        // height match what was saved without decoding the pixels again.
                        opts.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(dest.getAbsolutePath(), opts);

                        item.setUsedPath(dest.getAbsolutePath());
                        item.setUsedWidth(opts.outWidth);
                        item.setUsedHeight(opts.outHeight);

                        long b = Math.max(1, System.currentTimeMillis() - a);
                        bitmapSpeed = (long) (itemSizes[index] * 1.0 / b * 1000);
                        bitmapSpeed = bitmapSpeed == 0 ? 1024 * 1024 : bitmapSpeed;

                        doneFlags[index] = true;
                        itemProgress[index] = 100;
                    } catch (Exception e) {
                        e.printStackTrace();
                        doneFlags[index] = false;
                        itemProgress[index] = 0;
                    }
                } else {
                    doneFlags[index] = false;
                    itemProgress[index] = 0;
                }
            }
        }

        /**
         * Crops from the top-left corner to 16:9 by comparing h*16 with w*9. A 1080x1080 bitmap
         * gives dh = 7560 > 0, so the height becomes 1080*9/16 = 607; a 1920x720 bitmap gives dh <
         * 0, so the width becomes 720*16/9 = 1280; an exact 16:9 bitmap is returned unchanged.
         */
        private Bitmap cropBitmap(Bitmap bitmap) {
            int w = bitmap.getWidth(); // 得到图片的宽，高
            int h = bitmap.getHeight();
            int dh = h * 16 - w * 9;
            if (dh == 0) {
                return bitmap;
            }
            return dh < 0 ? Bitmap.createBitmap(bitmap, 0, 0, h * 16 / 9, h) :
                    Bitmap.createBitmap(bitmap, 0, 0, w, Math.max(1, w * 9 / 16));
        }
    }

    // 确保保存目录存在（兼容文件或目录）
    private void ensureSaveDir() {
        // Called before each write; a plain file occupying the path is deleted first so that
        // mkdirs can create the directory.
        File dir = new File(saveDir);
        if (!dir.exists()) {
            dir.mkdirs();
        } else if (!dir.isDirectory()) {
            dir.delete();
            dir.mkdirs();
        }
    }

    /**
     * Built with the no-argument constructor, so it is bound to the looper of the thread that
     * constructs the dialog, where the views live. Message 0 comes from the worker per item,
     * message 1 from the worker at the end, and message 2 from the ticker.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Once cancelled, late messages from either thread are ignored, so the views of a
            // dismissed dialog stay untouched.
            if (cancelled) {
                return;
            }
            switch (msg.what) {
                case 0:
                    updateImportingText();
                    long remainingTime = estimateRemainingTime();
                    String time = formatTime(remainingTime);
                    timeText.setText(String.format(timeFormat, time));
                    // Shows the stored 0 or 100 for the item; the ticker's in-between values
                    // arrive through message 2.
                    progressBar.setProgress(itemProgress[currentIndex]);
                    break;
                case 1:
                    // Stops the ticker and drops the worker reference before deciding the outcome.
                    stopProgressUpdates();
                    worker = null;
                    boolean result = true;
                    for (int index = 0; index < doneFlags.length; ++index) {
                        if (!doneFlags[index]) {
                            result = false;
                            break;
                        }
                    }
                    // Every item succeeded: any open stop confirmation is closed and the dialog is
                    // dismissed, which hands the full list to the listener.
                    if (result) {
                        if (confirmDialog != null && confirmDialog.isShowing()) {
                            confirmDialog.dismiss();
                        }
                        resultItems = mediaItems;
                        dialog.dismiss();
                    } else {
                        // At least one item failed: the dialog shows the counts and the continue
                        // and retry buttons instead of closing.
                        showFinished();
                    }
                    break;
                case 2:
                    // obj carries the bar, the time view and a time string already formatted on
                    // the ticker thread.
                    int progress = msg.arg1;
                    Object obj = msg.obj;
                    if (obj != null) {
                        Object[] array = (Object[]) obj;
                        ProgressBar bar = (ProgressBar) array[0];
                        TextView text = (TextView) array[1];
                        String timeStr = (String) array[2];
                        bar.setProgress(progress);
                        text.setText(timeStr);
                    }
                    break;
                default:
                    break;
            }

        }
    };

    /**
     * baseCount is the number of items already done when a reimport starts, and processedCount is
     * the number attempted in the current run; their sum plus one is the position shown in the
     * importing text.
     */
    private int baseCount = 0;
    private int processedCount = 0;
    // 拷贝速度
    private long copySpeed = 1024 * 1024;
    /**
     * Throughput estimates in bytes per second: copySpeed for plain copies and GIFs, bitmapSpeed
     * for re-encoded images and videoSpeed for transcodes. Each starts at a default and is
     * replaced by the rate measured on the latest success.
     */
    private long bitmapSpeed = 1024 * 1024;
    private long videoSpeed = 256 * 1024;

    /**
     * True while the ticker should keep running; cleared by stopProgressUpdates when the run
     * finishes or is cancelled.
     */
    private boolean progressing = false;
    /**
     * Estimated percent of the current item, advanced by the ticker and reset by the import
     * methods; estimateRemainingTime uses it to discount the current item.
     */
    private double progressPercent = 0;

    /**
     * Every 500 ms advances progressPercent by progressStep and posts the new value with a fresh
     * time estimate as message 2, until cancelled is set or progressing is cleared.
     */
    private class ProgressTicker extends Thread {

        @Override
        public void run() {
            while (true) {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (cancelled || !progressing) {
                    return;
                }

                // The step is added only while the sum stays below 100, so the estimate stalls
                // instead of overshooting; a zero-size item gives an infinite step that is never
                // added.
                if ((progressPercent + progressStep) < 100) {
                    progressPercent += progressStep;
                }

                int progress = (int) progressPercent;
                // Capped at 99 so that only the worker's stored 100 shows an item as finished on
                // the bar.
                if (progress >= 100) {
                    progress = 99;
                }
                // Skips the message when the bar already shows this value.
                if (progress == progressBar.getProgress()) {
                    continue;
                }
                // The views travel in the message so that the handler changes them on its own
                // thread rather than here.
                Message message = handler.obtainMessage(2);
                message.arg1 = progress;
                Object[] array = new Object[3];
                array[0] = progressBar;
                array[1] = timeText;
                array[2] = String.format(timeFormat, formatTime(estimateRemainingTime()));
                message.obj = array;
                handler.sendMessage(message);
            }
        }
    }

    /**
     * Takes the list from MediaItem.copy, sizes the per-item arrays, loads the format strings and
     * color, picks saveDir and builds the views; no import starts until show().
     */
    public DealMediaDialog(Context context, ArrayList<MediaItem> mediaItems, ResultListener listener, long courseId,
                           boolean cropFirst) {
        this.context = context;
        this.mediaItems = MediaItem.copy(mediaItems);
        doneFlags = new boolean[this.mediaItems.size()];
        itemProgress = new int[this.mediaItems.size()];
        itemSizes = new long[this.mediaItems.size()];
        currentIndex = 0;
        importingFormat = context.getResources().getString(R.string.deal_media_importing_count);
        timeFormat = context.getResources().getString(R.string.deal_media_left_time);
        themeColor = context.getResources().getColor(R.color.theme_color);
        this.listener = listener;
        // 使用草稿缓存目录保存压缩后的文件
        // 草稿保存在草稿目录下
        this.courseId = courseId;
        // A logged-in user gets a draft path built from the user id and courseId; otherwise only
        // courseId is used.
        if (AccountManager.getInstance().isLoggedIn()) {
            saveDir = StoragePathUtil.getNamedDraftPath(context, AccountManager.getInstance().getUserId(), this.courseId);
        } else {
            saveDir = StoragePathUtil.getDraftPath(context, this.courseId);
        }
        this.cropFirstItem = cropFirst;
        inflateView();
    }

    private long courseId;

    private void inflateView() {
        rootView = LayoutInflater.from(context).inflate(R.layout.dialog_deal_media, null);
        bindViews();
        showImporting();
    }

    private void bindViews() {
        closeImage = (ImageView) rootView.findViewById(R.id.close_image);
        importingLayout = rootView.findViewById(R.id.importing_layout);
        importingText = (TextView) rootView.findViewById(R.id.importing_text);
        progressBar = (ProgressBar) rootView.findViewById(R.id.progressbar);
        timeText = (TextView) rootView.findViewById(R.id.time_text);

        finishedLayout = rootView.findViewById(R.id.finished_layout);
        finishedSuccessLayout = rootView.findViewById(R.id.finished_success_layout);
        successCountText = (TextView) rootView.findViewById(R.id.success_count_text);
        failCountText = (TextView) rootView.findViewById(R.id.fail_count_text);
        intoEditButton = (Button) rootView.findViewById(R.id.into_edit_button);
        reimportButton = (Button) rootView.findViewById(R.id.reimport_button);

        closeImage.setOnClickListener(this);
        intoEditButton.setOnClickListener(this);
        reimportButton.setOnClickListener(this);
    }

    /**
     * Switches to the importing layout and fills the text, time and bar at once, so the view is
     * current before the first message arrives; it is used both at construction and on reimport.
     */
    private void showImporting() {
        importingLayout.setVisibility(View.VISIBLE);
        finishedLayout.setVisibility(View.GONE);

        updateImportingText();
        timeText.setText(String.format(timeFormat, formatTime(estimateRemainingTime())));
        progressBar.setProgress(itemProgress[currentIndex]);
    }

    private void updateImportingText() {
        // Position of the item in progress: e.g. 3 items done before a reimport plus 1 processed
        // gives 5; the cap at the total keeps the final update from reading one past the end.
        int index = Math.min(baseCount + processedCount + 1, doneFlags.length);
        String text = String.format(importingFormat, index, doneFlags.length);
        SpannableString textSpan = new SpannableString(text);
        // Colors the characters from offset 1 for as many characters as index has digits, e.g.
        // offsets 1 to 3 for index 12; the format string is expected to put that number at offset
        // 1.
        textSpan.setSpan(new ForegroundColorSpan(themeColor), 1, (index + "").length() + 1,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        importingText.setText(textSpan);
    }

    /**
     * Sums the expected seconds for unfinished items from currentIndex on, picking the speed the
     * way the import would, and rounds up; e.g. a 4 MB video at 256 KB/s takes 16 s, and at
     * progressPercent 50 the current item counts 8 s.
     */
    private long estimateRemainingTime() {
        double seconds = 0;
        for (int index = currentIndex; index < itemSizes.length; ++index) {
            if (doneFlags[index]) {
                continue;
            }
            MultiMediaItem item = mediaItems.get(index).toMultiMediaItem();
            double tmp = 0;
            if (!item.isNeedImport()) {
                tmp = itemSizes[index] * 1.0 / copySpeed;
            } else if (item.isVideo()) {
                tmp = itemSizes[index] * 1.0 / videoSpeed;
            } else {
                if (ImageFormatUtils.isGif(item.getUsedPath())) {
                    tmp = itemSizes[index] * 1.0 / copySpeed;
                } else {
                    tmp = itemSizes[index] * 1.0 / bitmapSpeed;
                }
            }
            if (index == currentIndex) {
                tmp = tmp * (1.0 - progressPercent / 100.0);
            }
            seconds += tmp;
        }
        return (long) Math.ceil(seconds);
    }

    /**
     * Formats seconds as mm:ss, or as h:mm:ss from one hour up: 65 gives 01:05 and 3725 gives
     * 1:02:05.
     */
    private String formatTime(long ss) {
        long minute = (ss / 60) % 60;
        long second = ss % 60;
        long hour = ss / 3600;

        String time = "";
        if (hour > 0) {
            time += hour < 10 ? hour + ":" : hour + ":";
            time += minute > 9 ? minute + ":" : "0" + minute + ":";
            time += second > 9 ? second : "0" + second;
        } else {
            time += minute > 9 ? minute + ":" : "0" + minute + ":";
            time += second > 9 ? second : "0" + second;
        }

        return time;
    }

    /**
     * Counts the successes; the success block appears and the continue button is enabled only when
     * at least one item succeeded, and failures are the rest of the total.
     */
    private void showFinished() {
        importingLayout.setVisibility(View.GONE);
        finishedLayout.setVisibility(View.VISIBLE);

        int success = 0;
        for (int index = 0; index < doneFlags.length; ++index) {
            if (doneFlags[index]) {
                ++success;
            }
        }
        if (success > 0) {
            finishedSuccessLayout.setVisibility(View.VISIBLE);
        } else {
            finishedSuccessLayout.setVisibility(View.GONE);
        }
        successCountText.setText(String.valueOf(success));
        failCountText.setText(String.valueOf(doneFlags.length - success));
        intoEditButton.setEnabled(success > 0);
    }

    /**
     * Meant to be called once after construction: builds and shows the dialog, then resets the
     * counters and starts the worker and ticker threads.
     */
    public void show() {
        dialog = new Dialog(context, R.style.full_transparent_dialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setContentView(rootView);

        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Fires on every dismissal path, so after cancel the listener receives null.
                if (listener != null) {
                    listener.onItemsSelected(resultItems);
                }
            }
        });

        Window window = dialog.getWindow();
        window.setWindowAnimations(R.style.animation_dialog_fade_style);
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // The back key is consumed, so the dialog is left only through the close icon's
                // confirmation, the finished-view buttons or automatic completion.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    return true;
                }
                return false;
            }
        });

        AnalyticsHelper.onEvent(context, "eventID_click_leadingInPage");
        dialog.show();

        // Counters and progress state are reset before the threads start, because both threads
        // read them right away.
        processedCount = 0;
        baseCount = 0;
        progressing = true;
        progressPercent = 0;
        progressStep = 0;
        worker = new ImportWorker();
        worker.start();
        startProgressThread();
    }

    private void startProgressThread() {
        progressing = true;
        new ProgressTicker().start();
    }

    private void stopProgressUpdates() {
        progressing = false;
    }

    /**
     * Stops both threads through the flags, clears the result and deletes every output already
     * written; the caller dismisses the dialog afterwards.
     */
    public void cancel() {
        resultItems = null;
        // After a finished run the worker is null, so only the file cleanup below takes effect.
        if (worker != null) {
            cancelled = true;
        }

        stopProgressUpdates();

        for (int i = 0; i < doneFlags.length; i++) {
            if (doneFlags[i]) {
                new File(mediaItems.get(i).toMultiMediaItem().getUsedPath()).delete();
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The stop confirmation is built once and reused; its positive action cancels the import
        // and closes both dialogs.
        if (v == closeImage) {
            if (confirmDialog == null) {
                confirmDialog =
                        new ConfirmDialog2.ConfirmDialogBuilder(context).setTitle(context.getResources().getString(R.string.tip)).setMessage(context
                                .getResources().getString(R.string.deal_media_stop))
                        .setPositiveButton(R.string.dialog_confirm).setNegativeButton(R.string.dialog_cancel).build();
                confirmDialog.setListener(new ConfirmDialog2.ConfirmDialogListener() {
                    @Override
                    public void onPositive(DialogInterface dialog) {
                        cancel();
                        dialog.dismiss();
                        DealMediaDialog.this.dialog.dismiss();
                    }
                });
            }
            confirmDialog.show();
        } else if (v == intoEditButton) {
            // Continues with only the successfully imported items, in their original order.
            resultItems = new ArrayList<MediaItem>();
            for (int index = 0; index < doneFlags.length; ++index) {
                if (doneFlags[index]) {
                    resultItems.add(mediaItems.get(index));
                }
            }

            dialog.dismiss();
        } else if (v == reimportButton) {
            // Counts the items already done so the importing counter resumes after them, e.g. with
            // 3 of 5 done the first shown position is 4 of 5; the new worker skips those items.
            baseCount = 0;
            for (int index = 0; index < doneFlags.length; ++index) {
                if (doneFlags[index]) {
                    ++baseCount;
                }
            }
            processedCount = 0;
            progressing = true;
            progressPercent = 0;
            progressStep = 0;
            showImporting();
            worker = new ImportWorker();
            worker.start();
            startProgressThread();
        }
    }
}
