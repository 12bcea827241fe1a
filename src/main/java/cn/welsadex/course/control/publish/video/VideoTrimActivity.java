package cn.welsadex.course.control.publish.video;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import cn.welsadex.course.R;
import cn.welsadex.course.common.activity.BaseActivity;
import cn.welsadex.course.control.events.MediaSavedEvent;
import cn.welsadex.course.control.publish.record.path.RecordPaths;
import cn.welsadex.course.domain.entity.media.VideoItem;
import cn.welsadex.course.utils.ToastUtil;

import de.greenrobot.event.EventBus;

import java.io.File;

import tv.danmaku.ijk.media.player.ffmpeg.FFmpegApi;

/**
 * Cuts a part out of a video: the start and end bars choose the part, save writes it to the save
 * path and posts MediaSavedEvent(from, path, source path, duration) for the screen that asked
 * (from 0: album and preview, 1: editor).
 */
public class VideoTrimActivity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private static final String EXTRA_FROM = "from";
    private static final String EXTRA_SAVE_PATH = "save_path";
    private static final String EXTRA_VIDEO = "video_item";
    /** The shortest part that may be kept, in milliseconds. */
    static final int MIN_DURATION = 1000;

    private int from;
    private String savePath;
    private VideoItem videoItem;
    private long duration;

    private VideoView videoView;
    private SeekBar startSeek;
    private SeekBar endSeek;
    private TextView rangeText;
    private TextView saveText;
    private boolean saving;

    public static void start(Context context, int from, VideoItem videoItem) {
        startWithSavePath(context, from, null, videoItem);
    }

    public static void startWithSavePath(Context context, int from, String savePath, VideoItem videoItem) {
        Intent intent = new Intent(context, VideoTrimActivity.class);
        intent.putExtra(EXTRA_FROM, from);
        intent.putExtra(EXTRA_SAVE_PATH, savePath);
        intent.putExtra(EXTRA_VIDEO, videoItem);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_trim);
        from = getIntent().getIntExtra(EXTRA_FROM, 0);
        savePath = getIntent().getStringExtra(EXTRA_SAVE_PATH);
        videoItem = getIntent().getParcelableExtra(EXTRA_VIDEO);
        if (videoItem == null) {
            finish();
            return;
        }
        if (savePath == null) {
            savePath = RecordPaths.getVideoCachePath() + "trim_" + System.currentTimeMillis() + ".mp4";
        }
        duration = videoItem.getDuration();

        ImageView backImage = (ImageView) findViewById(R.id.title_back_image);
        TextView titleText = (TextView) findViewById(R.id.title_title_text);
        saveText = (TextView) findViewById(R.id.title_next_text);
        videoView = (VideoView) findViewById(R.id.video_trim_video);
        startSeek = (SeekBar) findViewById(R.id.video_trim_start_seek);
        endSeek = (SeekBar) findViewById(R.id.video_trim_end_seek);
        rangeText = (TextView) findViewById(R.id.video_trim_range_text);

        titleText.setText(R.string.video_trim_title);
        saveText.setText(R.string.video_trim_save);
        backImage.setOnClickListener(this);
        saveText.setOnClickListener(this);

        int max = (int) Math.max(0, duration);
        startSeek.setMax(max);
        endSeek.setMax(max);
        startSeek.setProgress(0);
        endSeek.setProgress(max);
        startSeek.setOnSeekBarChangeListener(this);
        endSeek.setOnSeekBarChangeListener(this);
        showRange();

        videoView.setVideoPath(videoItem.getUsedPath());
    }

    private void showRange() {
        int startMs = startSeek.getProgress();
        int endMs = endSeek.getProgress();
        rangeText.setText(getString(R.string.video_trim_range, formatTime(startMs), formatTime(endMs),
                formatTime(Math.max(0, endMs - startMs))));
    }

    /** m:ss, for example 65000 gives "1:05". */
    static String formatTime(int ms) {
        int seconds = ms / 1000;
        return (seconds / 60) + ":" + (seconds % 60 < 10 ? "0" : "") + (seconds % 60);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The start never passes the end: the other bar is moved along.
        if (seekBar == startSeek && progress > endSeek.getProgress()) {
            endSeek.setProgress(progress);
        } else if (seekBar == endSeek && progress < startSeek.getProgress()) {
            startSeek.setProgress(progress);
        }
        showRange();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        videoView.seekTo(startSeek.getProgress());
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.title_back_image) {
            finish();
        } else if (v == saveText) {
            save();
        }
    }

    private void save() {
        if (saving) {
            return;
        }
        final int startMs = startSeek.getProgress();
        final int lengthMs = endSeek.getProgress() - startMs;
        if (lengthMs < MIN_DURATION) {
            ToastUtil.showToast(this, R.string.video_trim_too_short);
            return;
        }
        saving = true;
        videoView.pause();
        saveText.setText(R.string.video_trim_saving);
        final String src = videoItem.getUsedPath();
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... params) {
                File out = new File(savePath);
                out.getParentFile().mkdirs();
                out.delete();
                FFmpegApi.ffmpeg_video_clip(src, savePath, startMs, lengthMs);
                return out.exists() && out.length() > 0;
            }

            @Override
            protected void onPostExecute(Boolean success) {
                saving = false;
                saveText.setText(R.string.video_trim_save);
                if (success) {
                    EventBus.getDefault().post(new MediaSavedEvent(from, savePath, videoItem.getSrcPath(), lengthMs));
                    finish();
                } else {
                    ToastUtil.showToast(VideoTrimActivity.this, R.string.video_trim_failed);
                }
            }
        }.execute();
    }

    @Override
    protected String getStatisticTag() {
        return "VideoTrimActivity";
    }

    @Override
    protected boolean hasFragment() {
        return false;
    }
}
