/*
 * Plays the transcoded video of a session whose JSON path arrives as an extra, looping it and
 * showing a buffering indicator from the player's info events. Confirming posts a
 * VideoPublishEvent with the output path, the caller's "from" value and the total duration,
 * deletes the session files and closes; MediaRecorderActivity also finishes on that event. Pause
 * and resume suspend playback and resume it only if it was running.
 */
package cn.welsadex.course.control.publish.record;

import de.greenrobot.event.EventBus;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import cn.welsadex.course.MainActivity;
import cn.welsadex.course.R;
import cn.welsadex.course.control.events.VideoPublishEvent;
import cn.welsadex.course.control.publish.record.session.RecordSession;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.widget.MediaController;
import tv.danmaku.ijk.media.widget.VideoView;

public class RecordPreviewActivity extends RecordBaseActivity implements View.OnClickListener {
    /**
     * Intent extra key holding the path of the saved session JSON.
     */
    private static final String MEDIA_OBJECT = "media_object";

    private RecordSession session;

    private VideoView videoView;
    private MediaController mediaController;
    private View backButton;

    private int from;

    private boolean wasPlaying;

    public static void start(Context context, String mediaObject, int from) {
        Intent intent = new Intent(context, RecordPreviewActivity.class);
        intent.putExtra(MEDIA_OBJECT, mediaObject);
        intent.putExtra("from", from);
        context.startActivity(intent);
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()) {
            case R.id.record_complete:
                // The event is posted before the session files are deleted, so the event's fields
                // are read while the session is still intact.
                EventBus eventBus = EventBus.getDefault();
                VideoPublishEvent event = new VideoPublishEvent(
                        session.getOutputPath(), from, session.getTotalDuration(),
                        960, 540);
                eventBus.post(event);

                session.deleteFiles();
                finish();
                break;
            case R.id.record_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();

        from = intent.getIntExtra("from", 0);
        session = readSession(intent.getStringExtra(MEDIA_OBJECT));

        // If the session cannot be read, the screen closes without setting a layout.
        if (session == null) {
            Toast.makeText(this, R.string.record_read_object_faild, Toast.LENGTH_SHORT).show();
            finish();
        } else {
            setContentView(R.layout.activity_record_preview);
            mTintManager.setTintColor(Color.BLACK);

            videoView = (VideoView) findViewById(R.id.videoview);
            backButton = findViewById(R.id.record_back);

            findViewById(R.id.record_complete).setOnClickListener(this);
            backButton.setOnClickListener(this);

            mediaController = new MediaController(this, findViewById(R.id.mediacontroller));
            videoView.setVideoLayout(4);
            videoView.setMediaController(mediaController);
            videoView.setOnClickListener(this);
            videoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
                @Override
                public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
                    // 701 and 702 are the buffering start and end info codes, as defined by
                    // Android's MediaPlayer.
                    if (what == 701) {
                        mediaController.showBuffingView();
                    } else if (what == 702) {
                        mediaController.hideBuffingView();
                    }
                    return false;
                }
            });
            videoView.setOnPlayStateListener(new IMediaPlayer.OnPlayStateListener() {
                @Override
                public void onStateChanged(boolean isPlaying) {
                    // Also hides the buffering indicator once playback starts, in case no
                    // buffering-end event arrives.
                    if(isPlaying) {
                        mediaController.hideBuffingView();
                    }
                }
            });

            videoView.setLooping(true);
            videoView.setVideoPath(session.getOutputPath());
            videoView.start();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Remembers whether playback was running, so onResume resumes only a video the user had
        // not paused.
        if (videoView.isPlaying()) {
            wasPlaying = true;
        } else {
            wasPlaying = false;
        }
        videoView.suspend();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (wasPlaying) {
            videoView.resume();
        }
    }

    @Override
    protected void onTokenOutDateDialogCancel() {
        MainActivity.start(this, 0);
    }

    @Override
    protected boolean onTokenOutDateDialogConfirm() {
        MainActivity.startLogin(this);
        return true;
    }
}
