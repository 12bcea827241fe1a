/*
 * Plays lecture videos inside a support Fragment through the shared LibVLC instance. A video id is
 * resolved through VideoApi into per-quality sources, or a local path and verify code are played
 * directly, and reloadMedia then startPlayback hand the chosen source to LibVLC. LibVLC events
 * reach VideoEventHandler, which drives the loading spinner, overlay, preview tips and stop
 * reporting, while PlayerHandler runs the timed UI work on uiHandler: overlay fade-out, progress
 * ticks, surface resizing and hiding tips. Registered PlayerComponent objects and one
 * PlayerListener hear about stops, pauses, overlay changes and full-screen changes, and touch
 * gestures on the root view change volume, window brightness or playback time. onCreateView must
 * run before any public playback call, because it creates libVlc, every view reference and the
 * orientation listener.
 */
package cn.welsadex.course.control.player;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.welsadex.course.utils.TimeUtils2;
import cn.welsadex.course.R;
import cn.welsadex.course.control.api.BaseApi;
import android.widget.ListView;
import android.content.DialogInterface;
import cn.welsadex.course.common.device.DeviceChecker;
import cn.welsadex.course.control.api.VideoApi;
import cn.welsadex.course.control.settings.SettingsStore;
import cn.welsadex.course.domain.entity.lecture.LectureVideoSources;
import cn.welsadex.course.utils.Logger;
import cn.welsadex.course.utils.ScreenUtils2;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.videolan.libvlc.EventHandler;
import org.videolan.libvlc.IVideoPlayer;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.LibVlcException;
import org.videolan.libvlc.LibVlcUtil;
import org.videolan.libvlc.Media;
import org.videolan.vlc.MediaDatabase;
import org.videolan.vlc.util.AndroidDevices;
import org.videolan.vlc.util.Strings;
import org.videolan.vlc.util.VLCInstance;
import org.videolan.vlc.util.WeakHandler;

/**
 * Also implements IVideoPlayer, so LibVLC reports each new video size through setSurfaceSize.
 */
public class VideoPlayer extends Fragment implements IVideoPlayer {
    private static final String TAG = "VideoPlayer";
    /**
     * This is the brightness change for one vertical drag across the whole gestureRange, not a
     * cap: adjustBrightness adds -dy / gestureRange * 0.07. A drag upward over half the range
     * raises the window brightness by 0.035, and the brightness itself is capped at 1.0.
     */
    private static final float MAX_BRIGHTNESS = 0.07F;
    /**
     * Lower bound that adjustBrightness keeps the window brightness above, and the value
     * loadSystemBrightness falls back to when the system setting can't be read.
     */
    private static final float MIN_BRIGHTNESS = 0.01F;
    /**
     * These share playerState with the STATE_* values below; being above STATE_ATTACH, both count
     * as ready in isPlayerReady.
     */
    private static final int PLAYER_STATE_PLAYING = 3;
    private static final int PLAYER_STATE_PAUSED = 4;
    /**
     * Scaling modes that updateSurfaceSize switches on through aspectMode.
     */
    public static final int SURFACE_BEST_FIT = 0;
    public static final int SURFACE_FIT_HORIZONTAL = 1;
    public static final int SURFACE_FIT_VERTICAL = 2;
    public static final int SURFACE_FILL = 3;
    public static final int SURFACE_16_9 = 4;
    public static final int SURFACE_4_3 = 5;
    public static final int SURFACE_ORIGINAL = 6;
    public static final int SURFACE_HEIGHT_SETTED = 7;
    /**
     * The default mode sets the frame height to 9/16 of the window width and derives the width
     * from the video's display aspect ratio.
     */
    private int aspectMode = SURFACE_HEIGHT_SETTED;

    /**
     * Message codes for uiHandler; PlayerHandler.handleMessage maps each one to a UI step.
     */
    private static final int SHOW_PROGRESS = 2;
    private static final int FADE_OUT = 1;
    private static final int SURFACE_SIZE = 3;
    private static final int HIDE_INFO = 4;
    private static final int HIDE_GESTURE_TIP = 5;

    /**
     * playerState moves from STATE_IDLE to STATE_RELOAD while reloadMedia stops the old playback,
     * then to STATE_ATTACH and PLAYER_STATE_PLAYING; togglePause switches between the two
     * PLAYER_STATE values and stopAndNotify returns to STATE_IDLE.
     */
    private static final int STATE_UNKNOWN = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_RELOAD = 1;
    private static final int STATE_ATTACH = 2;
    /**
     * Once a drag commits to one gesture, the handlers for the others ignore it until the next
     * ACTION_DOWN resets gestureMode to GESTURE_NONE.
     */
    private static final int GESTURE_NONE = 0;
    private static final int GESTURE_VOLUME = 1;
    private static final int GESTURE_BRIGHTNESS = 2;
    private static final int GESTURE_SEEK_BAR = 3;

    private View rootView;
    private SharedPreferences prefs;
    private RelativeLayout playerHolder;
    private View headerOverlay;
    private View progressOverlay;
    TextView timeText;
    private TextView lengthText;
    private TextView infoText;
    private TextView titleText;
    private TextView previewTimeText;
    Button qualityButton;
    private TextView previewEndText;

    private SeekBar progressSeekBar;
    private ImageButton backButton;
    private ImageButton startPauseButton;
    private ImageButton lockButton;
    private ImageButton fullScreenButton;
    private SurfaceView surfaceView;
    SurfaceHolder surfaceHolder;
    private FrameLayout surfaceFrame;
    private View gestureTipLayout;
    private TextView gestureTipText;
    private ImageView gestureTipImage;
    private View previewTipLayout;
    /**
     * Player height outside full screen, 9/16 of the screen width, set in onCreateView and reused
     * by exitFullScreen.
     */
    private int normalHeight;
    private boolean fullScreen = false;
    private int screenOrientation;
    private OrientationEventListener orientationListener;
    private ProgressBar loadingBar;

    private AudioManager audioManager;
    private int maxVolume;
    private int gestureMode;
    /**
     * Shorter side of the display in pixels, computed on the first touch; volume and brightness
     * drags are scaled against it.
     */
    private int gestureRange;
    private float touchStartY;
    private float touchStartX;
    /**
     * Stream volume captured at ACTION_DOWN, so each move sets the volume relative to where the
     * drag began instead of adding up per move event.
     */
    private float startVolume;
    private AudioManager.OnAudioFocusChangeListener audioFocusListener;
    /**
     * When false, showOverlay does not bring the header back; hideHeader and disableHeader clear
     * it and enterFullScreen sets it.
     */
    private boolean headerVisible = true;
    private boolean startFromBeginning;

    private final SeekBar.OnSeekBarChangeListener seekListener = new SeekBarListener(this);
    private final OnClickListener playPauseClick = new PlayPauseClickListener(this);
    private final OnClickListener lockClick = new LockClickListener(this);
    private final OnClickListener fullScreenClick = new FullScreenClickListener(this);
    private final OnClickListener backClick = new BackClickListener(this);
    private final OnClickListener timeClick = new TimeClickListener(this);

    private final Handler uiHandler = new PlayerHandler(this);
    private final SurfaceHolder.Callback surfaceCallback = new SurfaceCallbackImpl(this);

    private VideoApi videoResolver;
    private String title;
    LibVLC libVlc;
    Media currentMedia;
    List<PlayerComponent> components;
    /**
     * Registered with the LibVLC EventHandler singleton in onCreateView and removed in onDestroy;
     * it drops messages once getOwner returns null.
     */
    private final Handler eventHandler = new VideoEventHandler(this);

    /**
     * Receives the surface holder on every surfaceChanged callback; the player does nothing with
     * the surface until this listener is set.
     */
    SurfaceAttachListener surfaceAttachListener;

    /**
     * While true, isPlayingNow is false, so the once-a-second progress ticks stop rescheduling.
     */
    boolean suppressOverlay;
    int savedState = STATE_UNKNOWN;
    boolean locked = false;

    /**
     * Sample aspect ratio reported by LibVLC; equal numerator and denominator mean square pixels,
     * which updateSurfaceSize handles without scaling the width.
     */
    int sarNum;
    int sarDen;
    /**
     * Reset to false at each startPlayback and set true by LibVLC event 268. Seek gestures,
     * seek-bar drags and saveTime all require it.
     */
    boolean seekable;
    /**
     * True until the first brightness gesture copies the system brightness into the window, so
     * that gesture starts from the level the user sees.
     */
    private boolean brightnessPending = true;
    /**
     * Set when this player turns hardware acceleration off; onDestroy then writes savedHwAccel
     * back into LibVLC.
     */
    boolean hwAccelDisabled = false;
    int savedHwAccel;
    private int playerState = STATE_IDLE;
    /**
     * Decoded size (videoWidth, videoHeight) and visible size (displayWidth, displayHeight) from
     * the last setSurfaceSize, used for layout and for mapping touches to video pixels.
     */
    int videoHeight;
    int videoWidth;
    int displayHeight;
    int displayWidth;
    boolean landscapeAtStart = false;
    boolean pendingFlag = false;

    private boolean brightnessGesture;
    PopupWindow popupWindow;
    boolean controlsEnabled = true;
    boolean sizeAutoAdjust = true;

    boolean hwAccelError = false;


    private boolean viewAttached = false;

    boolean fullPlayback = false;//full video  is play, false means it is the trail version of the video

    /**
     * previewTipShown is true while the loaded video is a preview with a time tip; previewEndShown
     * turns true when the preview end is reached and stops the time tip from reappearing with the
     * overlay.
     */
    boolean previewTipShown = false;
    private int previewSeconds;
    private boolean previewEndShown = false;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Builds the player screen and wires it up. Views and listeners come first, then the surface
     * format, a layout matching the current orientation, LibVLC and its event handler, and finally
     * the saved lock state. The orientation listener is created before the lock is applied because
     * lockScreen disables it. viewAttached is set last, so callbacks that check it skip UI work
     * until everything exists.
     */
    @Override
    @SuppressLint("NewApi")
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_videoplayer, parent, false);
        prefs = PreferenceManager.getDefaultSharedPreferences(this.getActivity());
        audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        // On Ice Cream Sandwich and later, the navigation bar reappearing on the content view
        // brings the controls back (see SystemUiListener).
        if (LibVlcUtil.isICSOrLater()) {
            getActivity().getWindow().getDecorView().findViewById(android.R.id.content)
                    .setOnSystemUiVisibilityChangeListener(new SystemUiListener(this));
        }

        brightnessGesture = prefs.getBoolean("enable_brightness_gesture", true);
        // locked briefly takes the brightness preference here; the saved lock preference replaces
        // it further down before anything reads it.
        locked = brightnessGesture = prefs.getBoolean("enable_brightness_gesture", true);
        // Parsed with Integer.valueOf, so a non-numeric stored value throws. lockScreen and unlock
        // compare the result with SCREEN_ORIENTATION_SENSOR.
        screenOrientation = Integer.valueOf(prefs.getString("screen_orientation_value", "4"));
        headerOverlay = rootView.findViewById(R.id.player_overlay_header);
        progressOverlay = rootView.findViewById(R.id.progress_overlay);

        timeText = (TextView) rootView.findViewById(R.id.player_overlay_time);
        lengthText = (TextView) rootView.findViewById(R.id.player_overlay_length);
        infoText = (TextView) rootView.findViewById(R.id.player_overlay_info);
        startPauseButton = (ImageButton) rootView.findViewById(R.id.player_start_pause_btn_min);
        lockButton = (ImageButton) rootView.findViewById(R.id.lock_overlay_button);
        fullScreenButton = (ImageButton) rootView.findViewById(R.id.player_overlay_full_screen);
        backButton = (ImageButton) rootView.findViewById(R.id.player_overlay_back_btn);
        titleText = (TextView) rootView.findViewById(R.id.player_overlay_title);
        gestureTipLayout = rootView.findViewById(R.id.player_gesture_tip_layout);
        gestureTipText = (TextView) rootView.findViewById(R.id.player_gesture_tip_text);
        gestureTipImage = (ImageView) rootView.findViewById(R.id.player_gesture_tip_image);
        qualityButton = (Button) rootView.findViewById(R.id.video_quality_btn);
        progressSeekBar = (SeekBar) rootView.findViewById(R.id.player_overlay_seekbar);
        playerHolder = (RelativeLayout) rootView.findViewById(R.id.player_holder);
        surfaceView = (SurfaceView) rootView.findViewById(R.id.player_surface);
        previewTipLayout = rootView.findViewById(R.id.player_preview_time_tip_layout);
        previewEndText = (TextView) rootView.findViewById(R.id.player_preview_end_tip);
        previewTimeText = (TextView) rootView.findViewById(R.id.player_preview_time_tip);
        surfaceHolder = surfaceView.getHolder();
        surfaceFrame = (FrameLayout) rootView.findViewById(R.id.player_surface_frame);
        loadingBar = (ProgressBar) rootView.findViewById(R.id.player_overlay_loading);

        // 0.5625 is 9/16: a 1080-pixel-wide screen gives a 607-pixel player (1080 × 0.5625 =
        // 607.5, truncated by the cast).
        normalHeight = (int) (ScreenUtils2.getScreenWidth(getActivity()) * 0.5625f);
        // Starts true on phones and false on other devices, before any full-screen method has run.
        fullScreen = !ScreenUtils2.isPhone(getActivity()) ? false : true;
        videoResolver = VideoApi.getInstance();
        timeText.setOnClickListener(timeClick);

        startPauseButton.setOnClickListener(playPauseClick);
        lockButton.setOnClickListener(lockClick);
        fullScreenButton.setOnClickListener(fullScreenClick);
        lengthText.setOnClickListener(timeClick);
        backButton.setOnClickListener(backClick);

        // The surface format follows the chroma preference: YV12 only on Gingerbread or later,
        // RV16 maps to RGB_565, and anything else, including the empty default, uses RGBX_8888.
        String chroma = prefs.getString("chroma_format", "");
        if (LibVlcUtil.isGingerbreadOrLater() && chroma.equals("YV12"))
            surfaceHolder.setFormat(ImageFormat.YV12);
        else if (chroma.equals("RV16"))
            surfaceHolder.setFormat(PixelFormat.RGB_565);
        else
            surfaceHolder.setFormat(PixelFormat.RGBX_8888);
        surfaceHolder.addCallback(surfaceCallback);

        // In portrait the player is normalHeight tall; in landscape it fills its parent and the
        // button shows the exit-full-screen icon.
        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            landscapeAtStart = false;
            playerHolder.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, normalHeight));
        } else {
            landscapeAtStart = true;
            setExitFullScreenIcon();
            playerHolder.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        progressSeekBar.setOnSeekBarChangeListener(seekListener);

        // The one-shot resume time is cleared on every view creation, so a position saved for an
        // earlier video is not applied; startPlayback reads it only for media missing from
        // MediaDatabase.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong("VideoResumeTime", -1);
        editor.commit();

        // If LibVLC fails to start, libVlc stays null; loadVideo and playVideo then report a stop
        // at once, and most other methods return early.
        try {
            libVlc = VLCInstance.getLibVlcInstance();
        } catch (LibVlcException e) {
            Log.e(TAG, "LibVLC initialisation failed");
            e.printStackTrace();
        }
        // Paired with eventVideoPlayerActivityCreated(false) in onDestroy.
        if (libVlc != null)
            libVlc.eventVideoPlayerActivityCreated(true);

        EventHandler em = EventHandler.getInstance();
        em.addHandler(eventHandler);

        // Hardware volume keys then change the music stream, the same stream the volume gesture
        // sets.
        getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);

        if (title != null)
            titleText.setText(title);
        if (!headerVisible)
            headerOverlay.setVisibility(View.INVISIBLE);
        // HD is the default label until setupQualities picks one from the online definition
        // setting.
        qualityLabel = getActivity().getString(R.string.video_quality_hd);

        rootView.setOnTouchListener(new PlayerTouchListener(this));
        setupPreviewTips();
        // The lock survives recreation: when locked, lockScreen pins the orientation and disables
        // the listener; otherwise the listener starts watching the sensor.
        locked = prefs.getBoolean("key_lock_screen", false);
        createOrientationListener();
        if (locked) {
            lockScreen();
        } else {
            orientationListener.enable();
        }
        viewAttached = true;
        return rootView;
    }


    /**
     * Unregisters the event handler and, if this player had turned hardware acceleration off,
     * restores the saved setting in the shared LibVLC instance.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventHandler em = EventHandler.getInstance();
        em.removeHandler(eventHandler);
        if (libVlc != null) {
            libVlc.eventVideoPlayerActivityCreated(false);
            if (hwAccelDisabled) {
                libVlc.setHardwareAcceleration(savedHwAccel);
            }
            audioManager = null;
        }
    }

    /**
     * Clearing viewAttached makes late callbacks (resolve results, the hardware error dialog,
     * gesture-tip hiding) skip views that no longer exist.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewAttached = false;
        if (orientationListener != null) {
            orientationListener.disable();
        }
    }

    /**
     * The position is saved five seconds back before playback stops; onResume does not restart it,
     * so playback resumes only through a later play call.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (libVlc != null) {
            saveCurrentPosition();
            stopAndNotify();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Rotating to portrait leaves full screen and rotating to landscape enters it. The stored
     * video size is then posted again so the surface is resized for the new window; setSurfaceSize
     * ignores the call until a video size is known.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            exitFullScreen();
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            enterFullScreen();
        }
        setSurfaceSize(videoWidth, videoHeight, displayWidth, displayHeight, sarNum, sarDen);
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Hides the spinner and tells each registered component that playback stopped; null entries
     * are skipped.
     */
    final void onPlaybackStopped() {
        hideLoading();
        if (components == null) {
            return;
        }
        for (int i = 0; i < components.size(); i++) {
            PlayerComponent component = components.get(i);
            if (component == null) {
                continue;
            }
            component.onStopped();
        }
    }

    /**
     * Shows a toast, then reports a stop to the components the same way onPlaybackStopped does.
     */
    private void showVersionError() {
        hideLoading();
        Toast.makeText(getActivity(), getActivity().getString(R.string.player_version_error), Toast.LENGTH_SHORT).show();
        if (components == null) {
            return;
        }
        for (int i = 0; i < components.size(); i++) {
            PlayerComponent component = components.get(i);
            if (component == null) {
                continue;
            }
            component.onStopped();
        }
    }

    /**
     * Stops playback and asks whether to retry without hardware decoding; the dialog is shown only
     * while the activity isn't finishing.
     */
    private void showHwAccelError() {
        if (libVlc == null || !viewAttached) {
            return;
        }
        libVlc.stop();
        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setPositiveButton(R.string.ok, new PositiveDialogListener(this))
                .setNegativeButton(R.string.cancel, new NegativeDialogListener(this))
                .setTitle(R.string.hardware_acceleration_error_title)
                .setMessage(R.string.hardware_acceleration_error_message)
                .create();
        if (!getActivity().isFinishing()) {
            dialog.show();
        }
    }


    /**
     * Sizes the surface and its frame from the window size, the video size, the sample aspect
     * ratio and aspectMode. The surface buffer is fixed at the decoded size, and the view is
     * scaled so the visible part fills the frame.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void updateSurfaceSize() {
        if (getActivity() == null || !viewAttached) {
            return;
        }
        final int screenWidth = getActivity().getWindow().getDecorView().getWidth();
        final int screenHeight = getActivity().getWindow().getDecorView().getHeight();
        double dw = screenWidth, dh = screenHeight;
        final boolean isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        // The decor view size can still be that of the old orientation; the sides are swapped to
        // match the configuration. For example, portrait with a 1920 × 1080 decor view gives dw
        // 1080 and dh 1920.
        if (screenWidth > screenHeight && isPortrait || screenWidth < screenHeight && !isPortrait) {
            dw = screenHeight;
            dh = screenWidth;
        }

        // A zero window or video size would divide by zero below, so sizing waits for the next
        // setSurfaceSize.
        if (dw * dh == 0 || videoWidth * videoHeight == 0) {
            Log.e(TAG, "Invalid surface size");
            return;
        }

        // ar is the display aspect ratio. With displayWidth 720, displayHeight 576 and a sample
        // ratio of 16/15, vw = 720 × 16 / 15 = 768 and ar = 768 / 576 ≈ 1.333.
        double ar, vw;
        if (sarDen == sarNum) {
            vw = displayWidth;
            ar = (double) displayWidth / (double) displayHeight;
        } else {
            vw = displayWidth * (double) sarNum / sarDen;
            ar = vw / displayHeight;
        }

        // Best fit letterboxes: a 1920 × 1080 window (dar ≈ 1.778) and a 4:3 video (ar ≈ 1.333)
        // give dar > ar, so dw = 1080 × 1.333 = 1440 and dh stays 1080.
        double dar = dw / dh;
        switch (aspectMode) {
            case SURFACE_BEST_FIT:
                if (dar < ar)
                    dh = dw / ar;
                else
                    dw = dh * ar;
                break;
            case SURFACE_FIT_HORIZONTAL:
                dh = dw / ar;
                break;
            case SURFACE_FIT_VERTICAL:
                dw = dh * ar;
                break;
            case SURFACE_FILL:
                break;
            case SURFACE_16_9:
                ar = 16.0 / 9.0;
                if (dar < ar)
                    dh = dw / ar;
                else
                    dw = dh * ar;
                break;
            case SURFACE_4_3:
                ar = 4.0 / 3.0;
                if (dar < ar)
                    dh = dw / ar;
                else
                    dw = dh * ar;
                break;
            case SURFACE_ORIGINAL:
                dh = displayHeight;
                dw = vw;
                break;
            // This mode uses the unswapped decor width: a 1080-pixel-wide portrait window gives dh
            // = 1080 × 9 / 16 = 607.5, and a 16:9 video then gets dw = 607.5 × 1.778 ≈ 1080.
            case SURFACE_HEIGHT_SETTED:
                dh = screenWidth * 9.0 / 16.0;
                dw = dh * ar;
        }

        SurfaceView surface = surfaceView;
        SurfaceHolder holder = surfaceHolder;
        FrameLayout surfaceFrame = this.surfaceFrame;

        // The view grows by the ratio of decoded to visible size: video 1920 × 1088 with visible
        // 1920 × 1080 and dh 1080 gives a surface height of ceil(1080 × 1088 / 1080) = 1088, while
        // the frame stays floor(1080) = 1080.
        holder.setFixedSize(videoWidth, videoHeight);
        ViewGroup.LayoutParams lp = surface.getLayoutParams();
        lp.width = (int) Math.ceil(dw * videoWidth / displayWidth);
        lp.height = (int) Math.ceil(dh * videoHeight / displayHeight);
        surface.setLayoutParams(lp);

        lp = surfaceFrame.getLayoutParams();
        lp.width = (int) Math.floor(dw);
        lp.height = (int) Math.floor(dh);
        surfaceFrame.setLayoutParams(lp);

        surface.invalidate();
    }




    /**
     * Reads the system brightness (0 to 255) as the window's 0 to 1 value, for example 128 / 255 ≈
     * 0.502. If the setting is missing, MIN_BRIGHTNESS is used, and the gesture never reads the
     * system value again.
     */
    private void loadSystemBrightness() {
        float brightness = MIN_BRIGHTNESS;

        try {
            brightness = android.provider.Settings.System.getInt(getActivity().getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS) / 255.0f;
        } catch (android.provider.Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }


        WindowManager.LayoutParams globalParams = getActivity().getWindow().getAttributes();
        globalParams.screenBrightness = brightness;
        getActivity().getWindow().setAttributes(globalParams);
        brightnessPending = false;
    }

    /**
     * Shows the controls for five seconds, and only while the view exists.
     */
    final void showOverlayTimed() {
        if (!viewAttached) {
            return;
        }
        showOverlay(5000);
    }

    /**
     * The time tip comes back with the overlay only in preview mode and only until the preview end
     * has been shown.
     */
    private void showPreviewTimeTip() {
        if (previewTipShown && !previewEndShown) {
            if (previewTipLayout.getVisibility() != View.VISIBLE) {
                previewTipLayout.setVisibility(View.VISIBLE);
                previewTipLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.abc_fade_in));
            }
        }
    }

    private void hidePreviewTimeTip() {
        if (previewTipLayout.getVisibility() == View.VISIBLE) {
            previewTipLayout.setVisibility(View.INVISIBLE);
            previewTipLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.abc_fade_out));
        }
    }

    /**
     * Shows the pause icon while LibVLC is playing and the play icon otherwise.
     */
    private void updatePlayButton() {
        if (libVlc == null || !viewAttached) {
            return;
        }
        startPauseButton.setBackgroundResource(libVlc.isPlaying() ? R.drawable.player_pause_min_selector : R.drawable.player_play_min_selector);
    }

    /**
     * Updates the seek bar and time labels in milliseconds and returns the position, which
     * PlayerHandler uses to time the next tick. While LibVLC still reports a length of 0, the
     * length stored in MediaDatabase is used instead.
     */
    private int updateProgress() {
        int pos = 0;
        if (getActivity() == null || libVlc == null || currentMedia == null) {
            return pos;
        }
        pos = (int) libVlc.getTime();
        int len = (int) libVlc.getLength();
        if (len == 0) {
            Media dbMedia = MediaDatabase.getInstance().getMedia(currentMedia.getVideoId());
            if (dbMedia != null)
                len = (int) dbMedia.getLength();
        }
        progressSeekBar.setMax(len);
        progressSeekBar.setProgress(pos);
        if (pos >= 0) {
            timeText.setText(Strings.millisToString(pos));
        }
        if (len >= 0) {
            lengthText.setText(Strings.millisToString(len));
        }
        return pos;
    }

    /**
     * Starts the current media in LibVLC and seeks to the remembered position. The screen is kept
     * on even when there is nothing to play.
     */
    final void startPlayback() {
        surfaceView.setKeepScreenOn(true);
        if (libVlc == null || currentMedia == null || currentMedia.getVideoPath() == null || currentMedia.getVideoPath().length() <= 0) {
            return;
        }
        // On KitKat and later, transport-stream extensions turn hardware acceleration off, keeping
        // the previous setting in savedHwAccel for onDestroy to restore.
        if (LibVlcUtil.isKitKatOrLater()) {
            String path = currentMedia.getVideoPath().toLowerCase(Locale.ENGLISH);
            if (path.endsWith(".ts") || path.endsWith(".tts") || path.endsWith(".m2t") || path.endsWith(".mts") || path.endsWith(".m2ts")) {
                hwAccelDisabled = true;
                savedHwAccel = libVlc.getHardwareAcceleration();
                libVlc.setHardwareAcceleration(0);
            }
        }

        // The media is recorded by video id; for a known id only its path is updated, which
        // happens when a quality switch gives the same video a new URL.
        if (!MediaDatabase.getInstance().mediaItemExists(currentMedia.getVideoId())) {
            MediaDatabase.getInstance().addMedia(currentMedia);
        } else {
            MediaDatabase.getInstance().updateMediaByVideoId(currentMedia.getVideoId(), MediaDatabase.mediaColumn.MEDIA_PATH, currentMedia.getVideoPath());
        }
        // playVideo sets fullPlayback through hideQualityButton, so direct paths go through
        // playMRL; loadVideo clears it through showQualityButton, so resolved videos go through
        // playPreviewMRL with the Media object.
        if (fullPlayback) {
            libVlc.playMRL(currentMedia.getVideoPath());
        } else {
            libVlc.playPreviewMRL(currentMedia);
        }
        // Seeking stays off until LibVLC event 268 arrives for this playback.
        seekable = false;
        // Start position: zero when startFromBeginning is set, else the time stored in
        // MediaDatabase, else the one-shot VideoResumeTime preference, which is cleared as soon as
        // it is read.
        if (startFromBeginning) {
            libVlc.setTime(0);
        } else {
            final Media mw = MediaDatabase.getInstance().getMediaByVideoId(currentMedia.getVideoId());
            if (mw != null) {
                if (mw.getTime() > 0)
                    libVlc.setTime(mw.getTime());
                else
                    libVlc.setTime(0);
            } else {
                long position = prefs.getLong( "VideoResumeTime", -1);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putLong("VideoResumeTime", -1);
                editor.commit();
                if (position > 0) {
                    libVlc.setTime(position);
                }
            }
        }
    }

    /**
     * On API 8 and later getRotation is called through reflection, and any failure leaves the
     * rotation at 0; older releases use getOrientation.
     */
    private int getDisplayRotation() {
        final Display display = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        int rot = 0;
        if (Build.VERSION.SDK_INT >= 8) {
            try {
                rot = (Integer) display.getClass().getDeclaredMethod("getRotation").invoke(display);
            } catch (Exception e) {
            }
        } else {
            rot = display.getOrientation();
        }

        return rot;
    }

    /**
     * Must run before lockScreen, unlock or onDestroyView use orientationListener.
     */
    @SuppressLint("NewApi")
    public void createOrientationListener() {
        orientationListener = new OrientationListener(this, getActivity());
    }

    /**
     * Rewinds five seconds so viewing resumes with some overlap, or saves 0 near the end. With
     * length 600000 ms, time 300000 gives 295000, while time 597000 gives 0. libVlc must not be
     * null, and saveTime stores nothing unless the stream is seekable.
     */
    final void saveCurrentPosition() {
        long time = libVlc.getTime();
        long length = libVlc.getLength();
        if ((length - time) < 5000) {
            time = 0;
        } else {
            time = time - 5000;
        }
        saveTime(time);
    }

    /**
     * Audio focus is requested 500 ms after playback is started.
     */
    private void startPlaybackDelayed() {
        startPlayback();
        uiHandler.postDelayed(new DelayedStartTask(this), 500);
    }

    private void stopPlayback() {
        if(libVlc != null) {
            libVlc.stop();
        }
    }

    /**
     * Persists the lock and, when the orientation preference is the sensor, pins the current
     * orientation: SCREEN_ORIENTATION_LOCKED on API 18 and later, otherwise the value from
     * computeScreenOrientation. The orientation listener is disabled so it can't release the lock.
     */
    @SuppressLint("NewApi")
    private void lockScreen() {
        locked = true;
        prefs.edit().putBoolean("key_lock_screen", true).commit();
        if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR) {
            if (Build.VERSION.SDK_INT >= 18) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
            } else {
                getActivity().setRequestedOrientation(computeScreenOrientation());
            }
        }
        lockButton.setBackgroundResource(R.drawable.player_lock_screen);
        orientationListener.disable();
    }

    /**
     * Posts HIDE_INFO at once, which hides the info text and the gesture tip; the control overlay
     * keeps its state.
     */
    final void hideOverlayNow() {
        scheduleHide(0);
    }

    /**
     * Turns the current rotation into a fixed orientation request. The first test identifies a
     * device whose natural orientation is portrait: a phone turned 90° reports width greater than
     * height with a non-standard rotation, which gives LANDSCAPE. A tablet that is naturally
     * landscape at rotation 0 takes the second switch and also gets LANDSCAPE.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    private int computeScreenOrientation() {
        final Display display = ((WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        int orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        final boolean naturalPortrait = display.getWidth() <= display.getHeight();
        final int rot = getDisplayRotation();
        final boolean standard = rot == Surface.ROTATION_0 || rot == Surface.ROTATION_180;
        if (naturalPortrait && standard || !naturalPortrait && !standard) {
            switch (rot) {
                case Surface.ROTATION_90:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
                case Surface.ROTATION_180:
                    orientation = Build.VERSION.SDK_INT < 8 ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                case Surface.ROTATION_270:
                    orientation = Build.VERSION.SDK_INT < 8 ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                case Surface.ROTATION_0:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
            }
        } else {
            switch (rot) {
                case Surface.ROTATION_90:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    break;
                case Surface.ROTATION_180:
                    orientation = Build.VERSION.SDK_INT < 8 ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                    break;
                case Surface.ROTATION_270:
                    orientation = Build.VERSION.SDK_INT < 8 ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                    break;
                case Surface.ROTATION_0:
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                    break;
            }
        }

        return orientation;
    }



    private void showLoading() {
        if (loadingBar != null) {
            loadingBar.setVisibility(View.VISIBLE);
        }
    }


    private void hideLoading() {
        if (loadingBar != null) {
            loadingBar.setVisibility(View.GONE);
        }
    }

    /**
     * The tip string must contain the enroll_course string: its first occurrence, found with
     * indexOf, bounds the span colored in the theme color.
     */
    private void setupPreviewTips() {
        previewTipLayout.setOnClickListener(new PreviewClickListener(this));

        String tipText = getString(R.string.player_preview_end_tip);
        String coloredText = getString(R.string.enroll_course);
        SpannableString ss = new SpannableString(tipText);
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.default_theme_color)), tipText.indexOf(coloredText), tipText.indexOf(coloredText) + coloredText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        previewEndText.setText(ss);
        previewEndText.setOnClickListener(new PreviewEndClickListener(this));
    }

    /**
     * Clears the preview flag, so the time tip stays hidden when the overlay is shown.
     */
    private void hidePreviewTip() {
        previewTipShown = false;
        previewTipLayout.setVisibility(View.GONE);
    }

    /**
     * Hiding the quality button also marks playback as full, which startPlayback uses to call
     * playMRL.
     */
    private void hideQualityButton() {
        qualityButton.setVisibility(View.GONE);
        fullPlayback = true;
    }

    /**
     * Showing the quality button marks playback as a preview, which startPlayback uses to call
     * playPreviewMRL.
     */
    private void showQualityButton() {
        qualityButton.setVisibility(View.VISIBLE);
        fullPlayback = false;
    }

    /**
     * With one or no qualities the button stays visible but disabled. qualityNames must already
     * have been built by setupQualities.
     */
    final void updateQualityButton() {
        if (qualityNames.size() <= 1) {
            qualityButton.setEnabled(false);
        } else {
            qualityButton.setEnabled(true);
        }
    }

    /**
     * Ready means libVlc exists and playerState is STATE_ATTACH or one of the PLAYER_STATE values.
     */
    final boolean isPlayerReady() {
        return (libVlc != null && playerState != STATE_UNKNOWN && playerState != STATE_IDLE && playerState != STATE_RELOAD);
    }


    /**
     * Setting previewEndShown first keeps showPreviewTimeTip from bringing the time tip back while
     * the end tip is up.
     */
    private void showPreviewEnd() {
        previewEndShown = true;
        showPreviewEndTip();
    }

    /**
     * The end tip replaces the time tip, which fades out as the end tip fades in.
     */
    private void showPreviewEndTip() {
        if (previewEndText.getVisibility() != View.VISIBLE) {
            previewEndText.setVisibility(View.VISIBLE);
            previewEndText.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.abc_fade_in));
            hidePreviewTimeTip();
        }
    }

    private void hidePreviewEndTip() {
        if (previewEndText.getVisibility() == View.VISIBLE) {
            previewEndText.setVisibility(View.GONE);
            previewEndText.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.abc_fade_out));
        }
    }

    /**
     * Tells each non-null component that playback resumed.
     */
    private void notifyListenersResumed() {
        if (components == null) {
            return;
        }
        for (int i = 0; i < components.size(); i++) {
            PlayerComponent component = components.get(i);
            if (component == null) {
                continue;
            }
            component.onResumed();
        }
    }

    /**
     * Sets the music volume from the vertical drag. With maxVolume 15 and gestureRange 1080,
     * dragging up 540 pixels (dy −540) gives delta = −(int)(−0.5 × 15) = 7, and startVolume + 7 is
     * clamped to 0..15. A zero delta returns before gestureMode is set, so a tiny drag does not
     * commit the touch to volume.
     */
    private void adjustVolume(float dy) {
        if (!(gestureMode == GESTURE_NONE || gestureMode == GESTURE_VOLUME)) {
            return;
        }

        final int delta = -(int) ((dy / gestureRange) * maxVolume);
        final int vol = (int) Math.min(Math.max(startVolume + delta, 0.0f), maxVolume);
        if (delta == 0) {
            return;
        }

        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, vol, 0);

        gestureMode = GESTURE_VOLUME;

        hideOverlay(true);
        gestureTipImage.setBackgroundResource(R.drawable.player_gesture_volume_tip);
        gestureTipLayout.setVisibility(View.VISIBLE);
        gestureTipText.setText(Integer.toString(vol));
        uiHandler.removeMessages(HIDE_GESTURE_TIP);
        uiHandler.sendEmptyMessageDelayed(HIDE_GESTURE_TIP, 1000);
    }

    /**
     * Seeks only for a mostly horizontal drag (|dy/dx| at most 0.5) of at least 1 cm on a seekable
     * stream, while no other gesture is active. The jump grows with the fourth power of the
     * distance: 1 cm gives 600000 × (1/8)^4 + 3000 ≈ 3146 ms, and 4 cm gives 37500 + 3000 = 40500
     * ms. The result is clamped to the span between 0 and the length.
     */
    private void seekByGesture(float dyx, float dxCm, boolean broadcast) {
        if (dyx > 0.5 || Math.abs(dxCm) < 1.0f ||
                !seekable || gestureMode != GESTURE_NONE && gestureMode != GESTURE_SEEK_BAR)
            return;

        gestureMode = GESTURE_SEEK_BAR;

        if (!overlayShown)
            showOverlayTimed();

        final long length = libVlc.getLength();
        final long time = libVlc.getTime();
        int jump = (int) (Math.signum(dxCm) * (600000 * Math.pow(dxCm / 8f, 4f) + 3000));
        if (jump > 0 && jump + time > length)
            jump = (int) (length - time);
        if (jump < 0 && jump + time < 0)
            jump = (int) -time;

        // Move events only preview the target in the info text; the time is set on ACTION_UP, when
        // broadcast is true, and only when the length is known.
        if (broadcast) {
            if (length > 0)
                libVlc.setTime(time + jump);
        }
        if (length > 0)
            showInfoTimed(String.format("%s%s (%s)", jump >= 0 ? "+" : "", Strings.millisToString(jump), Strings.millisToString(time + jump)), 1000);
        else
            showInfo(R.string.unseekable_stream, 1000);

    }


    /**
     * Hides the info text and the gesture tip after i milliseconds.
     */
    private void scheduleHide(int i) {
        uiHandler.sendEmptyMessageDelayed(HIDE_INFO, i);
    }

    /**
     * Shows a string resource in the info text for timeout milliseconds, replacing any pending
     * hide.
     */
    private void showInfo(int textId, int timeout) {
        infoText.setVisibility(View.VISIBLE);
        infoText.setText(textId);
        uiHandler.removeMessages(HIDE_INFO);
        uiHandler.sendEmptyMessageDelayed(HIDE_INFO, timeout);
    }

    /**
     * Saves a resume position for seekable streams only: into MediaDatabase when the video id is
     * recorded there, otherwise into the one-shot VideoResumeTime preference that startPlayback
     * reads.
     */
    private void saveTime(long time) {
        if (currentMedia != null) {
            SharedPreferences.Editor editor = prefs.edit();
            if (time >= 0 && seekable) {
                if (MediaDatabase.getInstance().mediaItemExists(currentMedia.getVideoId())) {
                    MediaDatabase.getInstance().updateMediaByVideoId(currentMedia.getVideoId(), MediaDatabase.mediaColumn.MEDIA_TIME, time);
                } else {
                    editor.putLong("VideoResumeTime", time);
                }
            }

            editor.commit();
        }
    }

    /**
     * qualityNames lists the labels of the non-null sources in SD, HD, Super HD order;
     * qualityLabel is the current choice; videoSources holds the last resolved sources.
     */
    List<String> qualityNames;
    String qualityLabel;
    LectureVideoSources videoSources;

    /** The source of a quality's label, or null when the resolved video has none. */
    final String urlForQuality(String label) {
        if (videoSources == null || label == null) {
            return null;
        }
        if (label.equals(getString(R.string.video_quality_sd))) {
            return videoSources.getSd();
        }
        if (label.equals(getString(R.string.video_quality_super_hd))) {
            return videoSources.getSuperHd();
        }
        // Any other label, including the HD label, falls back to the HD source, which may itself
        // be null.
        return videoSources.getHd();
    }

    /**
     * Builds the quality list and picks the starting label from the online definition setting.
     * Setting 2 prefers HD and setting 1 prefers SD, each falling back to the other's label; any
     * other value keeps the current qualityLabel. The label chosen may name a quality whose source
     * is null, and VideoResolveCallback then falls back to another source.
     */
    private void setupQualities(LectureVideoSources sources) {
        qualityNames = new ArrayList<String>();
        if (sources.getSd() != null) {
            qualityNames.add(getString(R.string.video_quality_sd));
        }

        if (sources.getHd() != null) {
            qualityNames.add(getString(R.string.video_quality_hd));
        }

        if (sources.getSuperHd() != null) {
            qualityNames.add(getString(R.string.video_quality_super_hd));
        }

        if (SettingsStore.getOnlineDefinition(getActivity()) == 2) {
            if (sources.getHd() != null) {
                qualityLabel = getString(R.string.video_quality_hd);
            } else {
                qualityLabel = getString(R.string.video_quality_sd);
            }
        } else if (SettingsStore.getOnlineDefinition(getActivity()) == 1) {
            if (sources.getSd() != null) {
                qualityLabel = getString(R.string.video_quality_sd);
            } else {
                qualityLabel = getString(R.string.video_quality_hd);
            }
        }
        qualityButton.setText(qualityLabel);
        qualityButton.setOnClickListener(new QualityClickListener(this));
    }



    /**
     * For models DeviceChecker lists, the sensor angle is shifted back 90° and wrapped, so 30°
     * becomes 300°.
     */
    private int correctRotation(int orientation) {
        if (DeviceChecker.needsRotationFix(android.os.Build.MODEL)) {
            orientation -= 90;
            if (orientation < 0) {
                orientation += 360;
            }
        }

        return orientation;
    }

    /**
     * Changes the window brightness from the vertical drag. With gestureRange 1080 and dy −540, d
     * = 540 / 1080 × 0.07 = 0.035, so 0.5 becomes 0.535 and the tip shows round(0.535 × 15) = 8.
     * Unlike volume, each move commits the touch to brightness even when nothing changes.
     */
    private void adjustBrightness(float delta) {
        if (!(gestureMode == GESTURE_NONE || gestureMode == GESTURE_BRIGHTNESS)) {
            return;
        }

        // A window with no brightness override of its own holds a negative screenBrightness;
        // loading the system value first gives the first step a real starting level.
        if (brightnessPending) {
            loadSystemBrightness();
        }

        gestureMode = GESTURE_BRIGHTNESS;
        float d = -delta / gestureRange * MAX_BRIGHTNESS;
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        lp.screenBrightness = Math.min(Math.max(lp.screenBrightness + d, MIN_BRIGHTNESS), 1.0f);
        getActivity().getWindow().setAttributes(lp);

        hideOverlay(true);
        gestureTipImage.setBackgroundResource(R.drawable.player_gesture_brightness_tip);
        gestureTipLayout.setVisibility(View.VISIBLE);
        gestureTipText.setText(Integer.toString(Math.round(lp.screenBrightness * 15)));
        uiHandler.removeMessages(HIDE_GESTURE_TIP);
        uiHandler.sendEmptyMessageDelayed(HIDE_GESTURE_TIP, 1000);
    }

    /**
     * The long value from LibVLC event 1795 becomes the seek bar's secondary progress, cast to
     * int.
     */
    private void setSecondaryProgress(long pos) {
        if (libVlc == null || getActivity() == null) {
            return;
        }
        progressSeekBar.setSecondaryProgress((int) pos);
    }

    /**
     * Shows text with no timeout: only a later HIDE_INFO, from another info call or scheduleHide,
     * hides it.
     */
    private void showInfoText(String text) {
        infoText.setVisibility(View.VISIBLE);
        infoText.setText(text);
        uiHandler.removeMessages(HIDE_INFO);
    }


    /**
     * Same as showInfo but with plain text; the tip hides after timeout milliseconds unless
     * another info call replaces it.
     */
    private void showInfoTimed(String text, int timeout) {
        infoText.setVisibility(View.VISIBLE);
        infoText.setText(text);
        uiHandler.removeMessages(HIDE_INFO);
        uiHandler.sendEmptyMessageDelayed(HIDE_INFO, timeout);
    }

    /**
     * Runs only on Froyo and later with LibVLC present. One listener is created and reused, so
     * abandonAudioFocus releases the same listener that requestAudioFocus registered.
     */
    @TargetApi(8)
    private void requestAudioFocus(boolean focus) {
        if (libVlc == null || !LibVlcUtil.isFroyoOrLater()) {
            return;
        }

        if (audioFocusListener == null) {
            audioFocusListener = new AudioFocusListener(this);
        }

        if (getActivity() != null) {
            final AudioManager am = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
            if (focus) {
                am.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
            } else {
                am.abandonAudioFocus(audioFocusListener);
            }
        }
    }

    /**
     * Buffering at 0% shows the spinner and, if the preview end tip is up, clears it so the next
     * end can show it again; 100% hides the spinner, and values in between change nothing.
     */
    private void onBufferingChanged(float percent) {
        if (percent == 0.0f) {
            showLoading();
            if (previewTipShown && previewEndShown) {
                previewEndShown = false;
                hidePreviewEndTip();
            }
        } else if (percent == 100.0f) {
            hideLoading();
        }
    }

    /**
     * Each call posts SHOW_PROGRESS to refresh the time. The first show after a hide animates the
     * header and progress bar in, shows the system bar unless locked, and notifies components. A
     * timeout of 0 queues no fade-out, but one already queued is kept; any other timeout replaces
     * the pending fade-out.
     */
    private void showOverlay(int timeout) {
        if (getActivity() == null) {
            return;
        }
        uiHandler.sendEmptyMessage(SHOW_PROGRESS);
        if (!overlayShown) {
            overlayShown = true;
            if (!locked) {
                setSystemUiHidden(false);
            }

            if (components != null) {
                // Entries are not null-checked here; addComponent never adds null.
                for (int i = 0; i < components.size(); i++) {
                    final PlayerComponent component = components.get(i);
                    component.onOverlayShown();
                }
            }
            if (headerVisible && headerOverlay.getVisibility() != View.VISIBLE) {
                headerOverlay.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.abc_slide_in_top));
                headerOverlay.setVisibility(View.VISIBLE);
            }
            if (progressOverlay.getVisibility() != View.VISIBLE) {
                progressOverlay.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.abc_slide_in_bottom));
                progressOverlay.setVisibility(View.VISIBLE);
            }

            showPreviewTimeTip();
        }

        Message msg = uiHandler.obtainMessage(FADE_OUT);
        if (timeout != 0) {
            uiHandler.removeMessages(FADE_OUT);
            uiHandler.sendMessageDelayed(msg, timeout);
        }
        updatePlayButton();
    }

    /**
     * Stops the progress ticks, notifies components, dismisses the quality popup, slides both bars
     * out, hides the time tip and hides the navigation bar. Nothing happens when the overlay is
     * already hidden.
     */
    private void hideOverlay(boolean fromUser) {
        if (getActivity() == null || !viewAttached) {
            return;
        }
        if (overlayShown) {
            uiHandler.removeMessages(SHOW_PROGRESS);
            if (components != null) {
                for (int i = 0; i < components.size(); i++) {
                    final PlayerComponent component = components.get(i);
                    component.onOverlayHidden();
                }
            }
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }

            if (progressOverlay.getVisibility() == View.VISIBLE) {
                progressOverlay.setVisibility(View.INVISIBLE);
                progressOverlay.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.abc_slide_out_bottom));
            }
            if (headerOverlay.getVisibility() == View.VISIBLE) {
                headerOverlay.setVisibility(View.INVISIBLE);
                headerOverlay.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.abc_slide_out_top));
            }

            hidePreviewTimeTip();

            overlayShown = false;
            setSystemUiHidden(true);
        }
    }

    /**
     * Fills the time tip with the preview length formatted by TimeUtils2; as in setupPreviewTips,
     * the tip must contain the enroll_course text.
     */
    private void showPreviewTimeText(int seconds) {
        previewTipShown = true;
        previewSeconds = seconds;
        String tipText = String.format(getString(R.string.player_preview_tip), TimeUtils2.formatDuration(previewSeconds));
        String coloredText = getString(R.string.enroll_course);
        SpannableString ss = new SpannableString(tipText);
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.default_theme_color)), tipText.indexOf(coloredText), tipText.indexOf(coloredText) + coloredText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        previewTimeText.setText(ss);
    }

    /**
     * Gate for rescheduling progress ticks: the overlay must be up, not suppressed, and LibVLC
     * must be playing.
     */
    private boolean isPlayingNow() {
        return (!suppressOverlay && overlayShown && libVlc != null && libVlc.isPlaying());
    }


    /**
     * Called for LibVLC event 265: the overlay is hidden and each non-null component is asked to
     * pause.
     */
    private void pauseAndHideOverlay() {
        hideOverlay(false);
        if (components == null) {
            return;
        }
        for (int i = 0; i < components.size(); i++) {
            PlayerComponent component = components.get(i);
            if (component == null) {
                continue;
            }
            component.onPauseRequested();
        }
    }

    /**
     * The navigation bar is toggled only on Honeycomb and later, on devices with a navigation bar,
     * and on phones.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void setSystemUiHidden(boolean hidden) {
        if (!LibVlcUtil.isHoneycombOrLater()) {
            return;
        }
        if (!AndroidDevices.hasNavBar()) {
            return;
        }
        if (getActivity() == null) {
            return;
        }
        if (!ScreenUtils2.isPhone(getActivity())) {
            return;
        }
        if (hidden) {
            surfaceView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else {
            surfaceView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        }
    }

    /**
     * Fills the screen with the player and hides the window's status bar, then notifies components
     * and the listener. The orientation request comes from FullScreenClickListener, while
     * onConfigurationChanged also calls this method, so one rotation can notify components and the
     * listener twice.
     */
    @SuppressLint("NewApi")
    public void enterFullScreen() {
        fullScreen = true;
        setExitFullScreenIcon();
        if (getActivity() != null) {
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        playerHolder.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        headerVisible = true;
        showHeaderIfOverlay();
        if (components != null) {
            for (int i = 0; i < components.size(); i++) {
                components.get(i).onEnterFullScreen();
            }
        }
        if (playerListener != null) {
            playerListener.hideHeaderBar();
        }
    }

    private void setExitFullScreenIcon() {
        fullScreenButton.setBackgroundResource(R.drawable.player_exit_full_screen_btn_selector);
    }

    private void setFullScreenIcon() {
        fullScreenButton.setBackgroundResource(R.drawable.player_full_screen_btn_selector);
    }

    /**
     * Returns to the inline player at normalHeight. Nothing happens without an activity; unlike
     * enterFullScreen, fullScreen is then left as it was. hideHeader keeps the header hidden in
     * inline mode.
     */
    @SuppressLint("NewApi")
    public void exitFullScreen() {
        if (getActivity() != null) {
            fullScreen = false;
            setFullScreenIcon();
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            if (LibVlcUtil.isHoneycombOrLater())
                surfaceView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            playerHolder.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, normalHeight));
            if (LibVlcUtil.isHoneycombOrLater()) {
                getActivity().getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
            }
            hideHeader();
            if (components != null) {
                for (int i = 0; i < components.size(); i++) {
                    components.get(i).onExitFullScreen();
                }
            }
            if (playerListener != null) {
                playerListener.showHeaderBar();
            }
        }
    }

    /**
     * True between showOverlay's first-show step and hideOverlay.
     */
    boolean overlayShown;


    /**
     * Locks the orientation, then shows the locked notice and the controls for a second and five
     * seconds respectively.
     */
    public void lock() {
        lockScreen();
        showInfo(R.string.locked, 1000);
        showOverlayTimed();
    }

    /**
     * Read by the next startPlayback; stopAndNotify resets it to false.
     */
    public void setStartFromBeginning(boolean startFromBeginning) {
        this.startFromBeginning = startFromBeginning;
    }

    // Tap toggles the overlay; vertical drags change brightness or volume, horizontal drags seek.
    public boolean handleTouchEvent(MotionEvent event) {
        if (getActivity() == null) {
            return false;
        }
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Computed once from the first touch, so later drags use the same scale.
        if (gestureRange == 0) {
            gestureRange = Math.min(metrics.widthPixels, metrics.heightPixels);
        }
        // Distances are measured from the ACTION_DOWN point. dx of 0 makes dyx infinite, which
        // counts as vertical. dxCm converts pixels to centimetres: 200 pixels at 400 dpi is 0.5
        // inch, or 1.27 cm.
        float dy = event.getRawY() - touchStartY;
        float dx = event.getRawX() - touchStartX;
        float dyx = Math.abs(dy / dx);
        float dxCm = dx / metrics.xdpi * 2.54f;
        int[] offset = new int[2];
        surfaceView.getLocationOnScreen(offset);
        // The touch is mapped into video pixels and passed to LibVLC as mouse events on every
        // action.
        int xTouch = Math.round((event.getRawX() - offset[0]) * videoWidth / surfaceView.getWidth());
        int yTouch = Math.round((event.getRawY() - offset[1]) * videoHeight / surfaceView.getHeight());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartY = event.getRawY();
                startVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                gestureMode = GESTURE_NONE;
                touchStartX = event.getRawX();
                LibVLC.sendMouseEvent(MotionEvent.ACTION_DOWN, 0, xTouch, yTouch);
                break;
            case MotionEvent.ACTION_UP:
                LibVLC.sendMouseEvent(MotionEvent.ACTION_UP, 0, xTouch, yTouch);
                // A touch that started no gesture is a tap: it shows the controls when hidden and
                // the player is ready, and otherwise hides them.
                if (gestureMode == GESTURE_NONE) {
                    if (!overlayShown && isPlayerReady()) {
                        showOverlayTimed();
                    } else {
                        hideOverlay(true);
                    }
                }
                // The seek computed on release is the one actually applied.
                seekByGesture(dyx, dxCm, true);
                break;
            case MotionEvent.ACTION_MOVE:
                LibVLC.sendMouseEvent(MotionEvent.ACTION_MOVE, 0, xTouch, yTouch);
                // A drag counts as vertical when |dy| is more than twice |dx| and longer than 3
                // dp.
                if (dyx > 2.0f && Math.abs(dy) > ScreenUtils2.dip2px(getActivity(), 3.0f)) {
                    // With the brightness gesture enabled, the right half controls brightness and
                    // the left half controls volume. With it disabled, every vertical drag changes
                    // volume. A touch starting exactly on the midline does neither when it is
                    // enabled.
                    if (brightnessGesture && touchStartX > metrics.widthPixels / 2) {
                        adjustBrightness(dy);
                    }
                    if (!brightnessGesture || touchStartX < metrics.widthPixels / 2) {
                        adjustVolume(dy);
                    }
                }
                seekByGesture(dyx, dxCm, false);
                break;
            default:
                break;
        }
        // True once the touch has committed to volume, brightness or seeking.
        return gestureMode != GESTURE_NONE;
    }

    /**
     * Clears the saved lock and hands the orientation back to the sensor only when that is the
     * preference. overlayShown is cleared so showOverlayTimed runs its full show step and notifies
     * components again.
     */
    public void unlock() {
        locked = false;
        prefs.edit().putBoolean("key_lock_screen", false).commit();
        if (screenOrientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
        showInfo(R.string.unlocked, 1000);
        lockButton.setBackgroundResource(R.drawable.player_unlock_screen);
        overlayShown = false;
        orientationListener.enable();
        showOverlayTimed();
    }

    /**
     * The list is created on first use; null and repeat components are ignored.
     */
    public void addComponent(PlayerComponent component) {
        if (components == null) {
            components = new ArrayList<PlayerComponent>();
        }
        if (component != null && !components.contains(component)) {
            components.add(component);
        }
    }

    PlayerListener playerListener;

    /** The hosting screen, told when the player enters and leaves full screen. */
    public void attachListener(PlayerListener listener) {
        // A later call replaces the earlier listener.
        playerListener = listener;
    }

    /** Only the listener attached now is removed. */
    public void detachListener(PlayerListener listener) {
        if (playerListener == listener) {
            playerListener = null;
        }
    }

    /**
     * Ignores null and unknown components.
     */
    public void removeComponent(PlayerComponent component) {
        if (components != null && component != null && components.contains(component)) {
            components.remove(component);
        }
    }

    /**
     * The URL is passed as the video id, so it goes through VideoApi resolution like any loadVideo
     * call, with no preview.
     */
    public void playUrl(String url) {
        loadVideo(url, -1);
    }

    /**
     * Resolves the video through VideoApi and plays it in VideoResolveCallback. A positive
     * previewSeconds shows the preview time tip; otherwise the tip is hidden. The quality button
     * stays disabled until the sources arrive, and a null id or missing LibVLC is reported as a
     * stop straight away.
     */
    public void loadVideo(String videoId, int previewSeconds) {
        if (videoId == null || libVlc == null) {
            onPlaybackStopped();
            return;
        }
        if (previewSeconds > 0) {
            showPreviewTimeText(previewSeconds);
        } else {
            hidePreviewTip();
        }
        showQualityButton();
        showLoading();
        qualityButton.setEnabled(false);
        videoResolver.getVideoUrl(videoId, "0", new VideoResolveCallback(this, videoId, previewSeconds), TAG);
    }

    /**
     * Plays a given path at once as full playback: the quality button and preview tip are hidden,
     * and the verify code is registered with LibVLC for this video id before the reload.
     */
    public void playVideo(String path, String videoId, String verifyCode) {
        if (path == null || videoId == null || verifyCode == null || libVlc == null) {
            onPlaybackStopped();
            return;
        }
        hideQualityButton();
        hidePreviewTip();
        currentMedia = new Media(path, videoId);
        libVlc.addVerifyCode(videoId, verifyCode);
        reloadMedia();
    }

    /**
     * LibVLC's pause call toggles, so the same call both pauses and resumes; playerState tracks
     * which one was meant. Resuming waits while the loading spinner is visible.
     */
    public void togglePause() {
        if (isPlayerReady()) {
            if (libVlc.isPlaying() && playerState != PLAYER_STATE_PAUSED) {
                surfaceView.setKeepScreenOn(false);
                playerState = PLAYER_STATE_PAUSED;
                libVlc.pause();
            } else if (loadingBar.getVisibility() != View.VISIBLE) {
                surfaceView.setKeepScreenOn(true);
                playerState = PLAYER_STATE_PLAYING;
                libVlc.pause();
            }
        }
    }

    /**
     * Calls LibVLC's pause with the state marked as playing, skipping togglePause's readiness and
     * spinner checks; libVlc must not be null.
     */
    public void pauseSilently() {
        surfaceView.setKeepScreenOn(true);
        playerState = PLAYER_STATE_PLAYING;
        libVlc.pause();
    }

    /**
     * Stops any current playback and starts currentMedia again. STATE_RELOAD keeps the player
     * unready while stopping; STATE_ATTACH then makes isPlayerReady true, since libVlc was checked
     * above, so playback always starts here.
     */
    public void reloadMedia() {
        if (currentMedia == null || currentMedia.getVideoPath() == null || libVlc == null) {
            return;
        }
        playerState = STATE_RELOAD;
        stopPlayback();
        playerState = STATE_ATTACH;
        if (isPlayerReady()) {
            startPlaybackDelayed();
            playerState = PLAYER_STATE_PLAYING;
        }
    }

    /**
     * Components hear onStopRequested before LibVLC stops. The screen may then turn off, and the
     * next play starts from the saved position.
     */
    public void stopAndNotify() {
        if (loadingBar.getVisibility() == View.VISIBLE) {
            loadingBar.setVisibility(View.INVISIBLE);
        }

        if (libVlc == null) {
            return;
        }

        if (components != null) {
            for (int i = 0; i < components.size(); i++) {
                PlayerComponent component = components.get(i);
                component.onStopRequested();
            }
        }
        surfaceView.setKeepScreenOn(false);
        startFromBeginning = false;
        playerState = STATE_IDLE;
        libVlc.stop();
    }

    /**
     * True only after togglePause has paused; stopping or reloading clears it.
     */
    public boolean isPausedState() {
        return playerState == PLAYER_STATE_PAUSED;
    }

    public boolean isPlaying() {
        return isPlayerReady() && libVlc.isPlaying();
    }

    /**
     * Also dismisses the quality popup, which hangs off the header.
     */
    public void hideHeader() {
        headerOverlay.setVisibility(View.GONE);
        headerVisible = false;
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Only clears the flag: a header already on screen stays until the next hide.
     */
    public void disableHeader() {
        headerVisible = false;
    }

    public void showHeaderIfOverlay() {
        if (progressOverlay.getVisibility() == View.VISIBLE) {
            headerOverlay.setVisibility(View.VISIBLE);
        }
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    /**
     * Goes through the button, so the orientation is also forced back to portrait.
     */
    public void exitFullScreenIfNeeded() {
        if (fullScreen) {
            fullScreenButton.performClick();
        }
    }

    /**
     * Stores the size LibVLC reports and posts SURFACE_SIZE, so the resize runs through uiHandler.
     * A zero width or height is ignored and keeps the previous values.
     */
    @Override
    public void setSurfaceSize(int width, int height, int visible_width, int visible_height,
                               int sar_num, int sar_den) {
        if (width * height == 0)
            return;
        videoHeight = height;
        videoWidth = width;
        displayHeight = visible_height;
        displayWidth = visible_width;
        sarNum = sar_num;
        sarDen = sar_den;
        Message msg = uiHandler.obtainMessage(SURFACE_SIZE);
        uiHandler.sendMessage(msg);
    }

    /**
     * Rows for the quality popup; the current qualityLabel is drawn in the theme color and the
     * others in white. getView reuses convertView, whose ViewHolder is kept in the view tag.
     */
    class QualityAdapter extends BaseAdapter {

        List<String> qualities;

        public void setQualities(List<String> qualities) {
            this.qualities = qualities;
        }

        private Context context;

        public QualityAdapter(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return qualities == null ? 0 : qualities.size();
        }

        @Override
        public Object getItem(int position) {
            return qualities == null ? null : qualities.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            View itemView = null;
            if (convertView == null) {
                itemView = LayoutInflater.from(context).inflate(R.layout.video_quality_list_item, parent, false);
                holder = new ViewHolder();
                holder.label = (TextView) itemView.findViewById(R.id.video_quality_text);
                itemView.setTag(holder);
            } else {
                itemView = convertView;
                holder = (ViewHolder) convertView.getTag();
            }
            if (qualities != null) {
                holder.label.setText(qualities.get(position));
                if (qualities.get(position).equals(qualityLabel)) {
                    holder.label.setTextColor(getResources().getColor(R.color.default_theme_color));
                } else {
                    holder.label.setTextColor(getResources().getColor(R.color.white));
                }
            }

            // A new listener is set on every bind, so a reused row reports its current position.
            itemView.setOnClickListener(new QualityItemClickListener(this, position));
            return itemView;
        }

        public class ViewHolder {
            public TextView label;
        }
    }

    /**
     * Runs the timed UI steps queued on uiHandler; messages are dropped once the player is gone.
     */
    private static class PlayerHandler extends WeakHandler<VideoPlayer> {
        public PlayerHandler(VideoPlayer owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            VideoPlayer activity = getOwner();
            if (activity == null) {
                return;
            }

            int pos;
            switch (msg.what) {
                case FADE_OUT:
                    activity.hideOverlay(false);
                    break;
                case SHOW_PROGRESS:
                    pos = activity.updateProgress();
                    if (activity.isPlayingNow()) {
                        msg = obtainMessage(SHOW_PROGRESS);
                        // The next tick lands on the next whole second of playback: at position
                        // 12345 ms it comes 1000 − 345 = 655 ms later.
                        sendMessageDelayed(msg, 1000 - (pos % 1000));
                    }
                    break;
                case SURFACE_SIZE:
                    activity.updateSurfaceSize();
                    break;
                case HIDE_INFO:
                    // HIDE_INFO hides the gesture tip as well, so an info timeout also clears a
                    // visible tip.
                    activity.hideInfo();
                    activity.hideGestureTip();
                    break;
                case HIDE_GESTURE_TIP:
                    activity.hideGestureTip();
                    break;
            }
        }
    }

    private void hideInfo() {
        if (infoText != null && getActivity() != null) {
            infoText.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Fades out the volume or brightness tip if it is still up.
     */
    private void hideGestureTip() {
        if (getActivity() == null || !viewAttached) {
            return;
        }
        if (gestureTipLayout.getVisibility() == View.VISIBLE) {
            gestureTipLayout.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
            gestureTipLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Turns LibVLC events, read from the "event" key of the message data, into player steps; every
     * event, handled or not, ends by refreshing the play button.
     */
    private static class VideoEventHandler extends WeakHandler<VideoPlayer> {
        public VideoEventHandler(VideoPlayer owner) {
            super(owner);
        }

        @Override
        public void handleMessage(Message msg) {
            VideoPlayer activity = getOwner();
            if (activity == null) {
                return;
            }

            // LibVLC event codes
            switch (msg.getData().getInt("event")) {
                // The float under "data" goes to onBufferingChanged.
                case 259:
                    activity.onBufferingChanged(msg.getData().getFloat("data"));
                    break;
                case 260:
                    // Loading ends: the spinner hides, the controls show for five seconds and
                    // components hear onResumed.
                    activity.hideLoading();
                    activity.showOverlayTimed();
                    activity.notifyListenersResumed();
                    break;
                case 261:
                    Logger.debug(TAG, "MediaPlayerPaused");
                    break;
                case 262:
                    activity.requestAudioFocus(false);
                    break;
                case 265:
                    activity.requestAudioFocus(false);
                    activity.pauseAndHideOverlay();
                    break;
                case 266:
                    activity.onPlaybackStopped();
                    break;
                // This event only makes the stream seekable, which enables seek gestures, seek-bar
                // drags and saved positions.
                case 268:
                    if (!activity.seekable) {
                        activity.seekable = true;
                    }
                    break;
                case 1792:
                    activity.showVersionError();
                    break;
                case 1793:
                    // The long under "data" is saved as the resume time before the stop is
                    // reported; saveTime still requires the stream to be seekable.
                    activity.saveTime(msg.getData().getLong("data"));
                    activity.onPlaybackStopped();
                    break;
                case 1794:
                    activity.showPreviewEnd();
                    break;
                case 1795:
                    activity.setSecondaryProgress(msg.getData().getLong("data"));
                    break;
                case 12288:
                    activity.showHwAccelError();
                    break;
            }
            activity.updatePlayButton();
        }
    }


    /**
     * Implemented outside the player; it receives the holder on every surfaceChanged callback.
     */
    public interface SurfaceAttachListener {

        void attachSurface(SurfaceHolder surfaceHolder);

    }

    static class SeekBarListener implements SeekBar.OnSeekBarChangeListener {
        private final VideoPlayer player;

        SeekBarListener(VideoPlayer player) {
            this.player = player;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only a drag by the user seeks, and only a stream that is seekable.
            if (fromUser && player.isPlayerReady() && player.seekable) {
                // Progress is in milliseconds, since updateProgress sets the maximum to the length
                // in milliseconds.
                player.libVlc.setTime(progress);
                player.timeText.setText(Strings.millisToString(progress));
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // The controls stay up while dragging.
            player.showOverlay(0);
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            player.showOverlayTimed();
        }
    }

    static class PlayPauseClickListener implements OnClickListener {
        private final VideoPlayer player;

        PlayPauseClickListener(VideoPlayer player) {
            this.player = player;
        }

        @Override
        public void onClick(View v) {
            // Toggles playback and keeps the controls up for another five seconds.
            player.togglePause();
            player.showOverlayTimed();
        }
    }

    static class LockClickListener implements OnClickListener {
        private final VideoPlayer player;

        LockClickListener(VideoPlayer player) {
            this.player = player;
        }

        @Override
        public void onClick(View v) {
            // The lock button switches between the two lock states.
            if (player.locked) {
                player.unlock();
            } else {
                player.lock();
            }
        }
    }

    /** Toggles full screen, turning the screen to match. */
    static class FullScreenClickListener implements OnClickListener {
        private final VideoPlayer player;

        FullScreenClickListener(VideoPlayer player) {
            this.player = player;
        }

        @Override
        public void onClick(View v) {
            if (player.getActivity() == null) {
                return;
            }
            // The orientation is forced to match; OrientationListener hands it back to the sensor
            // once the device is actually turned that way.
            if (player.fullScreen) {
                player.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                player.exitFullScreen();
            } else {
                player.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                player.enterFullScreen();
            }
        }
    }

    /** Back leaves full screen first, then the screen. */
    static class BackClickListener implements OnClickListener {
        private final VideoPlayer player;

        BackClickListener(VideoPlayer player) {
            this.player = player;
        }

        @Override
        public void onClick(View v) {
            // In full screen, back only leaves full screen; otherwise the activity handles it.
            if (player.fullScreen) {
                player.exitFullScreenIfNeeded();
            } else if (player.getActivity() != null) {
                player.getActivity().onBackPressed();
            }
        }
    }

    static class TimeClickListener implements OnClickListener {
        private final VideoPlayer player;

        TimeClickListener(VideoPlayer player) {
            this.player = player;
        }

        @Override
        public void onClick(View v) {
            // Tapping either time label keeps the controls up for another five seconds.
            player.showOverlayTimed();
        }
    }

    /** Hands the surface to the screen that attaches it to the player. */
    static class SurfaceCallbackImpl implements SurfaceHolder.Callback {
        private final VideoPlayer player;

        SurfaceCallbackImpl(VideoPlayer player) {
            this.player = player;
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            // Attachment happens on surfaceChanged, which also fires after creation with the
            // surface's size, so creation alone does nothing.
            if (player.surfaceAttachListener != null) {
                player.surfaceAttachListener.attachSurface(holder);
            }
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
        }
    }

    /** The system bars coming back (a touch in full screen) bring the controls back too. */
    static class SystemUiListener implements View.OnSystemUiVisibilityChangeListener {
        private final VideoPlayer player;

        SystemUiListener(VideoPlayer player) {
            this.player = player;
        }

        @Override
        public void onSystemUiVisibilityChange(int visibility) {
            // A visibility without the hide-navigation flag means the bar came back.
            if ((visibility & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) == 0) {
                player.showOverlayTimed();
            }
        }
    }

    static class PlayerTouchListener implements View.OnTouchListener {
        private final VideoPlayer player;

        PlayerTouchListener(VideoPlayer player) {
            this.player = player;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // The whole touch is taken, so the tap or drag reaches its ACTION_UP.
            player.handleTouchEvent(event);
            // handleTouchEvent's result is ignored.
            return true;
        }
    }

    /** "OK" on the hardware decoding error: play again with hardware decoding off. */
    static class PositiveDialogListener implements DialogInterface.OnClickListener {
        private final VideoPlayer player;

        PositiveDialogListener(VideoPlayer player) {
            this.player = player;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The original acceleration setting is saved only once, so onDestroy restores the
            // value from before any disabling even after repeated errors.
            player.hwAccelError = true;
            if (player.libVlc != null) {
                if (!player.hwAccelDisabled) {
                    player.savedHwAccel = player.libVlc.getHardwareAcceleration();
                    player.hwAccelDisabled = true;
                }
                player.libVlc.setHardwareAcceleration(0);
                player.reloadMedia();
            }
        }
    }

    /** "Cancel" on the hardware decoding error: playback stays stopped. */
    static class NegativeDialogListener implements DialogInterface.OnClickListener {
        private final VideoPlayer player;

        NegativeDialogListener(VideoPlayer player) {
            this.player = player;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Components are told playback stopped, as for a normal stop.
            player.hwAccelError = true;
            player.onPlaybackStopped();
        }
    }

    /**
     * While the screen is not locked, turning the device back to the orientation the full-screen
     * button forced hands the orientation back to the sensor.
     */
    static class OrientationListener extends OrientationEventListener {
        private final VideoPlayer player;
        private final Activity activity;

        OrientationListener(VideoPlayer player, Activity activity) {
            super(activity);
            this.player = player;
            this.activity = activity;
        }

        @Override
        public void onOrientationChanged(int orientation) {
            if (orientation == ORIENTATION_UNKNOWN || player.locked) {
                return;
            }
            int rotation = player.correctRotation(orientation);
            // Portrait means within 30° of 0; landscape means 60° to 120° or 240° to 300°. Angles
            // in between change nothing. For example, after the button forced landscape, turning
            // the device to 85° releases the lock so that turning back to portrait rotates the
            // screen.
            boolean portrait = rotation < 30 || rotation > 330;
            boolean landscape = (rotation > 60 && rotation < 120) || (rotation > 240 && rotation < 300);
            if ((player.fullScreen && landscape) || (!player.fullScreen && portrait)) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
            }
        }
    }

    /** Runs shortly after playback starts: the player takes the audio focus. */
    static class DelayedStartTask implements Runnable {
        private final VideoPlayer player;

        DelayedStartTask(VideoPlayer player) {
            this.player = player;
        }

        @Override
        public void run() {
            // Audio focus is taken here, 500 ms after startPlaybackDelayed started playback.
            player.requestAudioFocus(true);
        }
    }

    /** A tap on the preview tip (its "enroll" words) stops the preview for the screen to offer enrolling. */
    static class PreviewClickListener implements OnClickListener {
        private final VideoPlayer player;

        PreviewClickListener(VideoPlayer player) {
            this.player = player;
        }

        @Override
        public void onClick(View v) {
            // Stopping notifies components with onStopRequested.
            player.stopAndNotify();
        }
    }

    static class PreviewEndClickListener implements OnClickListener {
        private final VideoPlayer player;

        PreviewEndClickListener(VideoPlayer player) {
            this.player = player;
        }

        @Override
        public void onClick(View v) {
            // Tapping the end tip stops the preview the same way, so components hear
            // onStopRequested.
            player.stopAndNotify();
        }
    }

    /** Opens the list of the video's qualities under the quality button. */
    static class QualityClickListener implements OnClickListener {
        private final VideoPlayer player;

        QualityClickListener(VideoPlayer player) {
            this.player = player;
        }

        @Override
        public void onClick(View v) {
            if (player.getActivity() == null || player.qualityNames == null) {
                return;
            }
            // A new adapter and list are built for each open; the popup is twice the button's
            // width and focusable, so it takes touches until dismissed.
            QualityAdapter adapter = player.new QualityAdapter(player.getActivity());
            adapter.setQualities(player.qualityNames);
            ListView list = new ListView(player.getActivity());
            list.setAdapter(adapter);
            player.popupWindow = new PopupWindow(list, player.qualityButton.getWidth() * 2,
                    LayoutParams.WRAP_CONTENT, true);
            player.popupWindow.showAsDropDown(player.qualityButton);
            // The controls stay up while the list is open.
            player.showOverlay(0);
        }
    }

    /** Picks a quality: the video goes on from where it was in the chosen source. */
    class QualityItemClickListener implements OnClickListener {
        private final QualityAdapter adapter;
        private final int position;

        QualityItemClickListener(QualityAdapter adapter, int position) {
            this.adapter = adapter;
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            String label = adapter.qualities.get(position);
            // Picking the current quality only closes the list.
            if (label.equals(qualityLabel)) {
                return;
            }
            qualityLabel = label;
            qualityButton.setText(label);
            String url = urlForQuality(label);
            // The position is saved five seconds back, then the same video id reloads from the new
            // URL, and startPlayback finds the saved time. Without a source for the label, only
            // the button text changes.
            if (url != null && currentMedia != null && libVlc != null) {
                saveCurrentPosition();
                currentMedia = new Media(url, currentMedia.getVideoId());
                reloadMedia();
            }
            showOverlayTimed();
        }
    }

    /** On audio focus lost to another app, playback pauses. */
    static class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
        private final VideoPlayer player;

        AudioFocusListener(VideoPlayer player) {
            this.player = player;
        }

        @Override
        public void onAudioFocusChange(int focusChange) {
            // Both permanent and transient losses pause; ducking requests and regaining focus
            // change nothing here.
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                if (player.isPlaying()) {
                    player.togglePause();
                }
            }
        }
    }

    /** The video's sources by quality (VideoApi): the one of the chosen quality is played. */
    static class VideoResolveCallback implements BaseApi.ApiCallback<PlayInfo> {
        /**
         * Turns the resolved URLs into LectureVideoSources and plays one of them.
         */
        private final VideoPlayer player;
        private final String videoId;

        VideoResolveCallback(VideoPlayer player, String videoId, int previewSeconds) {
            this.player = player;
            this.videoId = videoId;
        }

        @Override
        public void onSuccess(PlayInfo info, Object tag) {
            // Results arriving after the view is gone, or without LibVLC, are ignored.
            if (!player.viewAttached || player.libVlc == null) {
                return;
            }
            LectureVideoSources sources = new LectureVideoSources();
            sources.setSd(info.getStandardUrl());
            sources.setHd(info.getHighUrl());
            sources.setSuperHd(info.getSuperUrl());
            player.videoSources = sources;
            player.setupQualities(sources);
            player.updateQualityButton();
            // The source of the chosen label is played, falling back to SD and then Super HD. If
            // the HD label was kept but HD is null, SD plays while the button still reads HD; with
            // no source at all a stop is reported.
            String url = player.urlForQuality(player.qualityLabel);
            if (url == null) {
                url = sources.getSd() != null ? sources.getSd() : sources.getSuperHd();
            }
            if (url == null) {
                player.onPlaybackStopped();
                return;
            }
            // The md5 is registered with LibVLC as the verify code for this video id before
            // playback.
            if (info.getMd5() != null) {
                player.libVlc.addVerifyCode(videoId, info.getMd5());
            }
            player.currentMedia = new Media(url, videoId);
            player.reloadMedia();
        }

        @Override
        public void onError(Exception e, Object tag) {
            // A failed resolve is reported as a stop, unless the view is already gone.
            if (player.viewAttached) {
                player.onPlaybackStopped();
            }
        }
    }
}
