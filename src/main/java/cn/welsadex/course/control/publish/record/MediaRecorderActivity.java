/*
 * Runs a segmented camera recording screen in which a CameraRecorder appends segments to a
 * RecordSession capped at 30 seconds, while a main-thread Handler refreshes the progress bar, the
 * elapsed-time text and the complete button during recording. Recording is only enabled in
 * landscape: an OrientationEventListener and configuration changes switch between a portrait UI
 * that disables the record button and a landscape UI rebuilt from the recorder's current state.
 * Finishing, whether from the complete button or the auto-stop message, sets saving and shows a
 * progress dialog. Encoding then starts at once if every segment is finished, or later from
 * onAllSegmentsFinished. The segments are transcoded with a watermark on an AsyncTask, the session
 * is saved as JSON and RecordPreviewActivity is opened. The recorder is created or reattached in
 * onStart and released in onStop.
 */
package cn.welsadex.course.control.publish.record;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.welsadex.course.utils.StorageUtils;
import cn.welsadex.course.MainActivity;
import cn.welsadex.course.R;
import cn.welsadex.course.common.widget.dialog.ConfirmDialog2;
import cn.welsadex.course.control.events.UserChangeEvent;
import cn.welsadex.course.control.events.VideoPublishEvent;
import cn.welsadex.course.control.publish.record.session.RecordSession;
import cn.welsadex.course.control.publish.record.camera.CameraRecorder;
import cn.welsadex.course.control.publish.record.path.RecordPaths;
import cn.welsadex.course.control.publish.record.RecordHelper.VideoProcessor;
import cn.welsadex.course.control.publish.record.widget.Preview;
import cn.welsadex.course.control.publish.record.widget.RecordProgressView;
import cn.welsadex.course.utils.AppUtils;
import cn.welsadex.course.utils.ImageUtil;
import cn.welsadex.course.utils.NetworkUtil;
import cn.welsadex.course.utils.ScreenUtils2;
import cn.welsadex.course.utils.StoragePathUtil;
import cn.welsadex.course.utils.ToastUtil;

import com.afollestad.materialdialogs.MaterialDialog;

import java.io.File;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class MediaRecorderActivity extends RecordBaseActivity implements View.OnClickListener,
        CameraRecorder.ErrorListener, CameraRecorder.PreviewListener, CameraRecorder.CompletionListener {
    private static final String TAG = "MediaRecorderActivity";
    /**
     * Handler message codes. MSG_REFRESH and MSG_HIDE_COMPLETE_BUTTON reschedule themselves only
     * while recording is true, and MSG_RECORD_STOP is posted once per start to end recording at
     * the 30000 ms limit.
     */
    private static final int MSG_REFRESH = 0;
    private static final int MSG_RECORD_STOP = 1;
    private static final int MSG_HIDE_COMPLETE_BUTTON = 2;

    private CameraRecorder recorder;
    private Preview preview;
    private RecordProgressView progressView;
    private TextView timeText;
    private ImageView completeButton;
    private CheckedTextView deleteButton;
    private Button recordButton;
    private View switchCameraView;
    private View cancelButton;

    private CheckBox flashButton;
    private View topBar;
    private View hintText;
    private View overlayView;
    private View landscapeImage;

    private OrientationEventListener orientationListener;
    private int orientation;
    private SensorEventListener sensorListener;

    private RecordSession session;
    /**
     * recording is the user's start/stop state and ends the Handler's polling loops when cleared;
     * saving marks that a finish was requested, so that onAllSegmentsFinished and startEncoding
     * know to encode.
     */
    private volatile boolean recording;
    private volatile boolean saving;

    /**
     * Set by a UserChangeEvent and reset on each finish request; onTranscodeDone checks it to skip
     * saving and opening the preview.
     */
    private boolean cancelled;
    /**
     * Updated by the orientation listener; showStoppedUi and checkDuration read it to decide which
     * controls may appear.
     */
    private boolean landscape = false;
    /**
     * Passed on unchanged to RecordPreviewActivity, which puts it into the VideoPublishEvent.
     */
    private int from;

    /**
     * The "from" extra is read back by parseIntent, which falls back to 0 if it is absent.
     */
    public static void start(Context context, int from) {
        Intent intent = new Intent(context, MediaRecorderActivity.class);
        intent.putExtra("from", from);
        context.startActivity(intent);
    }

    /**
     * Fades only on a real visible-to-gone change, so the repeated calls from Handler ticks do not
     * restart the animation; showView below mirrors this.
     */
    private void hideView(final View view) {
        if (view.getVisibility() == View.VISIBLE) {
            view.setVisibility(View.GONE);
            view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.abc_fade_out));
        }
    }

    private void showView(final View view) {
        if (view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
            view.startAnimation(AnimationUtils.loadAnimation(this, R.anim.abc_fade_in));
        }
    }

    private void parseIntent() {
        Intent intent = getIntent();
        from = intent.getIntExtra("from", 0);
    }

    /**
     * Returns true when the caller may leave. A pending delete mark is cleared first and the tap
     * is consumed. If more than 1 ms has been recorded, a yes/no dialog asks first, and its
     * positive button deletes the session files and finishes. A shorter session has its files
     * deleted and exit is allowed.
     */
    private boolean confirmExit() {
        if (deleteButton.isChecked()) {
            cancelDelete();
            return false;
        } else {
            if (session != null && session.getTotalDuration() > 1) {
                // Built once on first use and shown again on later back presses.
                if (exitDialog == null) {
                    ConfirmDialog2.ConfirmDialogBuilder builder = new ConfirmDialog2.ConfirmDialogBuilder(this);
                    builder.setTitle(R.string.tip);
                    builder.setMessage(R.string.record_camera_exit_dialog_message);
                    builder.setPositiveButton(R.string.dialog_yes);
                    builder.setNegativeButton(R.string.dialog_no);
                    builder.setListener(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            super.onPositive(dialog);

                            session.deleteFiles();
                            finish();
                        }
                    });

                    exitDialog = builder.build();
                }
                exitDialog.show();
                return false;
            } else if (session != null) {
                session.deleteFiles();
            }

            return true;
        }
    }

    /**
     * Hides every recording control, dims the overlay and disables the record button, so no
     * recording can start while the device is held upright.
     */
    private void showPortraitUi() {
        hideView(switchCameraView);
        hideView(progressView);
        hideView(deleteButton);
        hideView(flashButton);
        hideView(timeText);
        showView(topBar);
        hideView(completeButton);
        showView(cancelButton);
        showView(hintText);
        overlayView.setBackgroundColor(getResources().getColor(R.color.record_overlay_bg));
        recordButton.setBackgroundResource(R.drawable.record_disable);
        recordButton.setEnabled(false);
    }

    /**
     * Restores the controls from the recorder state. While recording, it keeps the pause
     * background and leaves switch-camera hidden. When stopped, it shows switch-camera and start,
     * plus flash when the rear camera is in use.
     */
    private void showLandscapeUi() {
        showView(progressView);
        showView(timeText);
        hideView(hintText);
        checkDuration();
        checkDeleteButton();
        // Flash is shown without animation only if the device has a flash and the recorder is
        // missing or is idle on the rear camera.
        if (AppUtils.hasFlashFeature(getPackageManager())
                && (recorder == null || (!recorder.isRecording() && !recorder.isFrontCamera()))) {
            flashButton.setVisibility(View.VISIBLE);
        }
        overlayView.setBackgroundColor(getResources().getColor(R.color.transparent));

        if (recorder != null && recorder.isRecording()) {
            recordButton.setBackgroundResource(R.drawable.record_pause_bg);
        } else {
            showView(switchCameraView);
            if (AppUtils.hasFlashFeature(getPackageManager()) && (recorder == null || !recorder.isFrontCamera())) {
                showView(flashButton);
            }
            recordButton.setBackgroundResource(R.drawable.record_start_bg);
        }

        recordButton.setEnabled(true);
    }

    /**
     * Builds the recorder, registers this activity for errors, preview and completion, and binds
     * the preview surface. It then creates a session keyed by the current time in milliseconds,
     * and the same key names the session's cache folder: for example, key "12345" gives
     * getVideoCachePath() + "12345". If no session can be created, it shows a toast and finishes.
     */
    private void initMediaRecorder() {
        Log.d(TAG, "initMediaRecorder");
        recorder = new CameraRecorder();
        recorder.setErrorListener(this);
        recorder.setPreviewListener(this);
        recorder.setCompletionListener(this);
        NetworkUtil.isWifiConnected(this);
        recorder.setBitrate(1800);
        recorder.setSurfaceHolder(preview.getSurfaceHolder());

        String key = String.valueOf(System.currentTimeMillis());
        session = recorder.createSession(key, RecordPaths.getVideoCachePath() + key);
        if (session != null) {
            // 30 * 1000 = 30000 ms, the same limit used by the auto-stop delay and the
            // record-button checks.
            session.setLimit(30 * 1000);
            recorder.startPreview();
            progressView.setData(session);
        } else {
            Toast.makeText(this, R.string.record_camera_init_faild, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Sets recording before posting, because MSG_REFRESH only reschedules itself while recording
     * is true.
     */
    private void startRecording() {
        recording = true;
        if (recorder != null) {
            recorder.startRecording();
        }
        if (handler != null) {
            handler.sendEmptyMessage(MSG_REFRESH);
            // The auto-stop delay is the time left: with 12000 ms already recorded,
            // MSG_RECORD_STOP fires after 18000 ms.
            handler.sendEmptyMessageDelayed(MSG_RECORD_STOP, 30000 - session.getTotalDuration());
        }
        // Clears any queued tick first, so that only one complete-button polling loop runs.
        handler.removeMessages(MSG_HIDE_COMPLETE_BUTTON);
        handler.sendEmptyMessage(MSG_HIDE_COMPLETE_BUTTON);
        showRecordingUi();
    }

    /**
     * Clearing recording ends both polling loops on their next tick. Removing the pending
     * auto-stop means the next start schedules a fresh timeout for the remaining time.
     */
    private void stopRecording() {
        recording = false;
        if (recorder != null) {
            recorder.stopRecording();
        }
        handler.removeMessages(MSG_RECORD_STOP);
        showStoppedUi();
    }

    private void showRecordingUi() {
        hideView(switchCameraView);
        hideView(flashButton);
        hideView(deleteButton);
        recordButton.setBackgroundResource(R.drawable.record_pause_bg);
    }

    /**
     * In portrait this falls back to the full portrait UI. In landscape, delete appears only once
     * at least one segment exists.
     */
    private void showStoppedUi() {
        if (!landscape) {
            showPortraitUi();
        } else {
            showView(switchCameraView);
            if (AppUtils.hasFlashFeature(getPackageManager()) && (recorder == null || !recorder.isFrontCamera())) {
                showView(flashButton);
            }
            if (session.getSegments().size() > 0) {
                showView(deleteButton);
            }
            recordButton.setBackgroundResource(R.drawable.record_start_bg);
        }
    }

    /**
     * Delete works in two taps: the first marks the current segment for removal, and this clears
     * that mark. It returns true only when a mark was cleared, so the record button and back treat
     * the tap as a cancel.
     */
    private boolean cancelDelete() {
        boolean result = false;
        if (session != null) {
            RecordSession.Segment segment = session.getCurrentSegment();
            if (segment != null && segment.remove) {
                segment.remove = false;
                deleteButton.setChecked(false);
                if (progressView != null) {
                    progressView.invalidate();
                }
                result = true;
            }
        }
        return result;
    }

    /**
     * Encoding needs at least 200 MB free on the primary external storage.
     */
    private void startEncoding() {
        // 200L * 1024 * 1024 = 209715200 bytes.
        if (StorageUtils.getAvailableExternalBytes() < 200L * 1024 * 1024) {
            Toast.makeText(this, R.string.record_camera_check_available_faild, Toast.LENGTH_SHORT).show();
        } else {
            // The watermark asset is copied into the cache once, after creating its folder, and
            // the copy is reused by later encodes.
            final String watermarkPath = StoragePathUtil.getCacheDataPath(getApplicationContext()) + "video/watermark";
            File file = new File(watermarkPath);
            if (!file.exists()) {
                File folder = new File(StoragePathUtil.getCacheDataPath(getApplicationContext()) + "video");
                if (!folder.exists()) {
                    folder.mkdirs();
                }
                VideoProcessor.copyAsset(getApplicationContext(), "watermark", watermarkPath);
            }

            // Encodes only while a finish request is pending and the activity is not closing;
            // otherwise the copy above is the only effect.
            if (!isFinishing() && recorder != null && session != null && saving) {
                new AsyncTask<Void, Void, Boolean>() {
                    protected Boolean transcodeInBackground(final Void... params) {
                        // Runs on the AsyncTask worker thread through doInBackground. It writes to
                        // the session's output path and uses the screen rotation captured in
                        // onCreate.
                        boolean success = VideoProcessor.transcode(session, session.getOutputPath(), orientation, watermarkPath);
                        return success;
                    }

                    // Runs on the main thread from onPostExecute. If a user change set cancelled,
                    // it returns before touching the dialog, the saved session or the saving flag.
                    protected void onTranscodeDone(final Boolean success) {
                        if (cancelled) {
                            return;
                        }

                        super.onPostExecute(success);
                        dismissProgressDialog();
                        if (success) {
                            // The session JSON is written to getObjPath, and that same path is
                            // what RecordPreviewActivity reads back through readSession.
                            if (saveSession(session)) {
                                RecordPreviewActivity.start(MediaRecorderActivity.this, session.getObjPath(), from);
                            } else {
                                Toast.makeText(MediaRecorderActivity.this, R.string.record_camera_save_faild, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(MediaRecorderActivity.this, R.string.record_video_transcoding_faild, Toast.LENGTH_SHORT).show();
                        }

                        // Cleared after each attempt, so a later finish request can encode again.
                        saving = false;
                    }

                    @Override
                    protected Boolean doInBackground(final Void... params) {
                        return transcodeInBackground(params);
                    }

                    @Override
                    protected void onCancelled() {
                        super.onCancelled();
                        saving = false;
                    }

                    @Override
                    protected void onPostExecute(final Boolean aBoolean) {
                        onTranscodeDone(aBoolean);
                    }

                    @Override
                    protected void onPreExecute() {
                        super.onPreExecute();
                    }
                }.execute();
            }
        }
    }

    /**
     * Shows the complete button only with at least 3000 ms recorded and the device in landscape;
     * below 3000 ms it is hidden in any orientation. Returns the total (0 when finishing or with
     * no session), which the Handler uses to pick its poll interval.
     */
    private int checkDuration() {
        int duration = 0;
        if (!isFinishing() && session != null) {
            duration = session.getTotalDuration();
            if (duration < 3000) {
                hideView(completeButton);
            } else {
                if (landscape) {
                    showView(completeButton);
                }
            }
        }
        return duration;
    }

    /**
     * Shows delete whenever segments exist. A null session counts as non-empty, so the button is
     * shown.
     */
    private void checkDeleteButton() {
        if (session != null && session.getSegments().size() == 0) {
            if (deleteButton.getVisibility() == View.VISIBLE) {
                hideView(deleteButton);
            }
        } else if (deleteButton.getVisibility() != View.VISIBLE) {
            showView(deleteButton);
        }
    }

    private ConfirmDialog2 exitDialog;
    /**
     * Created on the activity's thread, so every message and each call it makes runs on the main
     * looper.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Redraws every 30 ms while recording; the time text shows one decimal of seconds,
                // so 12345 ms reads "12.3s".
                case MSG_REFRESH:
                    if (session != null && !isFinishing()) {
                        if (progressView != null) {
                            progressView.invalidate();
                        }

                        if (recording) {
                            timeText.setText(String.format("%.1f", session.getTotalDuration() / 1000F) + "s");
                        }

                        if (recording) {
                            sendEmptyMessageDelayed(MSG_REFRESH, 30L);
                        }
                    }
                    break;
                // Polls every 200 ms below 30000 ms and every 500 ms at or past it, and stops once
                // recording is false.
                case MSG_HIDE_COMPLETE_BUTTON:
                    if (recorder != null && !isFinishing()) {
                        int duration = checkDuration();
                        if (recording) {
                            if (duration < 30000) {
                                sendEmptyMessageDelayed(MSG_HIDE_COMPLETE_BUTTON, 200L);
                            } else {
                                sendEmptyMessageDelayed(MSG_HIDE_COMPLETE_BUTTON, 500L);
                            }
                        }
                    }
                    break;
                // Same finish sequence as the complete button: stop, mark saving, show the dialog,
                // and encode now only if all segments are finished, otherwise wait for
                // onAllSegmentsFinished.
                case MSG_RECORD_STOP:
                    stopRecording();
                    saving = true;
                    showProgressDialog();
                    setCancelled(false);
                    if (session != null && session.allFinished()) {
                        startEncoding();
                    }
                default:
                    break;
            }
        }
    };

    /**
     * Every recorder error shows the audio failure message and closes the screen. runOnUiThread
     * makes sure the UI work happens on the main thread.
     */
    @Override
    public void onError(final int what, final String message) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MediaRecorderActivity.this, R.string.record_camera_open_audio_faild, Toast.LENGTH_SHORT).show();
                finish();
            }
        });
    }

    @Override
    public void onException(final Exception e) {
        e.printStackTrace();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showToast(MediaRecorderActivity.this, R.string.record_connect_to_camera_failed);
                finish();
            }
        });
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    /**
     * Switches the landscape flag only inside the listed bands, so at an angle such as 45 degrees
     * neither branch runs and the current mode stays. Turning to portrait while recording changes
     * only the flag, and the portrait UI then appears through showStoppedUi when recording stops.
     */
    public void initOrientationListener() {
        orientationListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int degrees) {
                // Near 0 degrees is portrait, near 90 or 270 degrees is landscape
                if (degrees >= 0 && degrees <= 30 || degrees >= 330) {
                    if (landscape) {
                        landscape = false;
                        Log.d(TAG, "\u7ad6\u5c4f");
                        if (recorder == null || !recorder.isRecording()) {
                            showPortraitUi();
                        }
                    }
                } else if ((degrees >= 260 && degrees <= 280 || degrees >= 80 && degrees <= 100) && !landscape) {
                    Log.d(TAG, "\u6a2a\u5c4f");
                    landscape = true;
                    showLandscapeUi();
                }
            }
        };
        orientationListener.enable();
    }

    @Override
    public void onPreviewStarted() {

    }

    /**
     * Finishes a finish request made before the last segment was ready; without one, it does
     * nothing.
     */
    @Override
    public void onAllSegmentsFinished() {
        if (saving) {
            startEncoding();
        }
    }

    private View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(final View v, final MotionEvent event) {
            if (recorder == null || session == null) {
                return false;
            }

            switch (event.getAction()) {
                default:
                    break;
            }
            return true;
        }
    };

    @Override
    protected String getStatisticTag() {
        return TAG;
    }

    @Override
    public void onBackPressed() {
        if (confirmExit()) {
            super.onBackPressed();
        }
    }

    /**
     * Any click other than delete first clears a pending delete mark, so the mark lasts only until
     * the next other action.
     */
    @Override
    public void onClick(final View v) {
        if (v.getId() != R.id.record_delete) {
            if (session != null) {
                RecordSession.Segment segment = session.getCurrentSegment();
                if (segment != null && segment.remove) {
                    segment.remove = false;
                    deleteButton.setChecked(false);
                    if (progressView != null) {
                        progressView.invalidate();
                    }
                }
            }
        }
        switch (v.getId()) {
            case R.id.record_cancel:
                if (confirmExit()) {
                    finish();
                }
                break;
            case R.id.record_switch_camera_btn:
                // Turns the flash off before switching, so it is not left on. Flash is then hidden
                // for the front camera.
                if (flashButton.isChecked()) {
                    if (recorder != null) {
                        recorder.toggleFlash();
                    }
                    flashButton.setChecked(false);
                }

                if (recorder != null) {
                    recorder.toggleCamera();
                    if (recorder.isFrontCamera()) {
                        flashButton.setVisibility(View.GONE);
                    } else {
                        flashButton.setVisibility(View.VISIBLE);
                    }
                }
                break;
            case R.id.record_flash_btn:
                if ((recorder == null || !recorder.isFrontCamera()) && recorder != null) {
                    recorder.toggleFlash();
                }
                break;
            // The first tap marks the current segment and the second tap removes it. After
            // removal, the time shows "0s" when nothing is left, otherwise one decimal of seconds.
            case R.id.record_delete:
                if (session != null) {
                    RecordSession.Segment segment = session.getCurrentSegment();
                    if (segment != null) {
                        if (segment.remove) {
                            segment.remove = false;
                            session.removeSegment(segment, true);
                            deleteButton.setChecked(false);
                            if (session.getTotalDuration() == 0) {
                                timeText.setText(session.getTotalDuration() + "s");
                            } else {
                                timeText.setText(String.format("%.1f", session.getTotalDuration() / 1000F) + "s");
                            }
                        } else {
                            segment.remove = true;
                            deleteButton.setChecked(true);
                        }
                    }
                    if (progressView != null) {
                        progressView.invalidate();
                    }
                    checkDuration();
                    checkDeleteButton();
                }
                break;
            // Toggles recording. A start happens only below 30000 ms and only when the tap did not
            // just cancel a delete mark. Stopping at or past the limit clicks complete at once to
            // begin encoding.
            case R.id.record_record:
                if (recorder != null && !recorder.isRecording()) {
                    if (!cancelDelete() && session.getTotalDuration() < 30000) {
                        timeText.setText(String.format("%.1f", session.getTotalDuration() / 1000F) + "s");
                        startRecording();
                    }
                } else if (recorder != null && recorder.isRecording()) {
                    if (recording) {
                        stopRecording();
                        if (session.getTotalDuration() >= 30000) {
                            completeButton.performClick();
                        }
                    }
                }
                break;
            case R.id.record_complete:
                stopRecording();
                saving = true;
                showProgressDialog();
                setCancelled(false);
                if (session != null && session.allFinished()) {
                    startEncoding();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Chooses the UI from the new configuration's orientation.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            showLandscapeUi();
        } else {
            showPortraitUi();
        }
    }

    /**
     * The title feature is requested before super.onCreate and setContentView, because window
     * features must be set before content is added. The rotation read here is the one later used
     * for transcoding. The recorder itself is created in onStart.
     */
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        parseIntent();
        mTintManager.setStatusBarTintEnabled(false);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        orientation = ScreenUtils2.getScreenRotation(this);

        setContentView(R.layout.activity_media_recorder);
        progressView = (RecordProgressView) findViewById(R.id.record_progress);
        timeText = (TextView) findViewById(R.id.record_time);
        completeButton = (ImageView) findViewById(R.id.record_complete);
        deleteButton = (CheckedTextView) findViewById(R.id.record_delete);
        recordButton = (Button) findViewById(R.id.record_record);

        switchCameraView = findViewById(R.id.record_switch_camera_btn);
        flashButton = (CheckBox) findViewById(R.id.record_flash_btn);
        topBar = findViewById(R.id.record_top_bar);
        cancelButton = findViewById(R.id.record_cancel);
        hintText = findViewById(R.id.record_hint_text);
        overlayView = findViewById(R.id.record_overlay);
        landscapeImage = findViewById(R.id.record_landscape_image);

        completeButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        recordButton.setOnClickListener(this);
        switchCameraView.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        // The click listener is attached only when flash hardware exists; otherwise the flash
        // control is hidden.
        if (AppUtils.hasFlashFeature(getPackageManager())) {
            flashButton.setOnClickListener(this);
        } else {
            flashButton.setVisibility(View.GONE);
        }

        BitmapDrawable drawable = new BitmapDrawable(getResources(), ImageUtil.decodeResource(this, R.drawable.record_use_landscape_hint_img));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            landscapeImage.setBackground( drawable);
        } else {
            landscapeImage.setBackgroundDrawable(drawable);
        }

        preview = (Preview) findViewById(R.id.preview);
        progressView.invalidate();

        IjkMediaPlayer.loadLibrariesOnce(null);

        // The first UI matches the screen orientation at creation, before the orientation listener
        // reports anything.
        if (ScreenUtils2.isPortrait(this)) {
            showPortraitUi();
        } else {
            showLandscapeUi();
        }

        initOrientationListener();
        SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        sensorManager.registerListener(
                sensorListener = new SensorEventListener() {
                    @Override
                    public void onSensorChanged(final SensorEvent event) {
                    }

                    @Override
                    public void onAccuracyChanged(final Sensor sensor, final int accuracy) {
                    }
                },
                sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_GAME);
    }

    /**
     * Closes the recorder when a VideoPublishEvent is delivered, such as the one
     * RecordPreviewActivity posts on confirm.
     */
    public void onEvent(VideoPublishEvent event) {
        finish();
    }

    /**
     * Marks any running transcode as cancelled, so its result is neither saved nor previewed.
     */
    public void onEventMainThread(UserChangeEvent event) {
        if (event != null) {
            setCancelled(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops an active recording so the current segment ends before onStop releases the
        // recorder.
        if (recording && recorder != null && recorder.isRecording()) {
            stopRecording();
        }

        if (orientationListener != null) {
            orientationListener.disable();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (orientationListener != null) {
            orientationListener.enable();
        }
    }

    /**
     * The first start creates the recorder and the session. Later starts, after onStop released
     * the camera, only rebind the surface and restart the preview, and the existing session and
     * its segments are kept.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (recorder == null) {
            initMediaRecorder();
            preview.setCamera(recorder.getCamera());
        } else {
            recorder.setSurfaceHolder(preview.getSurfaceHolder());
            recorder.startPreview();
            preview.setCamera(recorder.getCamera());
        }

        checkDuration();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (recorder != null) {
            recorder.release();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters the accelerometer listener registered in onCreate.
        super.onDestroy();
        if (sensorListener != null) {
            ((SensorManager) getSystemService(SENSOR_SERVICE)).unregisterListener(sensorListener);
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
