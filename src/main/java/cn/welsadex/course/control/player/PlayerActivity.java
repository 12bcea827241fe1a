/*
 * Plays one course video, either a local file or a network video whose stream URL must be fetched
 * first. It keeps three display modes in step with user actions and device rotation: a 16:9 inline
 * window, landscape full screen, and an animated portrait full screen. Playback runs through
 * loadVideo, which either builds a local PlayItem directly or asks VideoApi for a PlayInfo, and
 * then through startPlayback, which hands the path to the VideoView and seeks to any position
 * PlayerManager holds for that item. Positions are written back through saveProgress on pause and
 * on a PauseEvent, and are reset to zero when a network video completes. The MediaController
 * reports user actions through controllerListener, and an OrientationEventListener switches
 * between inline and landscape modes unless the screen is locked. The lock flag is persisted in
 * the default shared preferences.
 */
package cn.welsadex.course.control.player;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.Toast;

import cn.welsadex.course.R;
import cn.welsadex.course.common.activity.BaseActivity;
import cn.welsadex.course.common.analytics.AnalyticsHelper;
import cn.welsadex.course.common.widget.SwipeTouchListener;
import cn.welsadex.course.common.widget.dialog.ConfirmDialog2;
import cn.welsadex.course.control.api.BaseApi;
import cn.welsadex.course.control.api.StatisticApi;
import cn.welsadex.course.control.api.VideoApi;
import cn.welsadex.course.control.events.Events;
import cn.welsadex.course.control.settings.SettingsStore;
import cn.welsadex.course.domain.entity.media.VideoItem;
import cn.welsadex.course.utils.Logger;
import cn.welsadex.course.utils.NetworkUtil;
import cn.welsadex.course.utils.ScreenUtils2;
import cn.welsadex.course.utils.ToastUtil;

import java.lang.reflect.Method;
import java.util.HashMap;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.widget.MediaController;
import tv.danmaku.ijk.media.widget.MediaControllerEventListener;
import tv.danmaku.ijk.media.widget.VideoView;

/**
 * 视频播放界面
 */
public class PlayerActivity extends BaseActivity {

    /** 视频实体 */
    private VideoItem videoItem;
    /** 当前播放的视频源 */
    private PlayItem currentSource;
    /** 网络地址该用的 API */
    private VideoApi videoApi;
    private ImageButton backButton;
    /** 当前是否在播本地 */
    private boolean isLocalPlayback = false;

    private VideoView videoView;
    private MediaController mediaController;
    /** 时刻记录当前屏幕是否为锁定状态 */
    private boolean isScreenLocked = false;
    /**
     * Becomes true once the orientation listener has switched to landscape full screen, and false
     * once it has asked to return to the inline window. This stops repeated sensor readings in the
     * same range from firing the same switch again.
     */
    private boolean isOrientationPortrait = false;
    /**
     * Created in initOrientationListener, and disabled while the activity is paused or the screen
     * is locked.
     */
    private OrientationEventListener orientationListener;
    private View rootView;
    /** 记录上次 onPause 时候的状态 */
    private boolean wasPlayingOnPause;
    /** 包含视频播放窗口容器 */
    private View playerHolder;
    /**
     * Assigned only in restoreLockState, so lockScreen and unlockScreen depend on onCreate having
     * run that first.
     */
    private SharedPreferences preferences;

    /**
     * Puts the item under the "media_entity" extra, which onCreate reads and dereferences at once,
     * so callers must pass a non-null item.
     */
    public static void start(Context context, VideoItem videoItem) {
        Intent intent = new Intent(context, PlayerActivity.class);
        intent.putExtra("media_entity", videoItem);
        context.startActivity(intent);
    }

    /**
     * Receives the MediaController's user requests and maps each one onto the activity's lock,
     * full-screen and loading methods.
     */
    private MediaControllerEventListener controllerListener = new MediaControllerEventListener() {

        @Override
        public void onLockScreenClick() {
            if (isScreenLocked) {
                unlockScreen();
            } else {
                lockScreen(true);
            }
        }

        @Override
        public void onRequestEnterFullScreen() {
            // On phones whose VideoView supports portrait full screen, it enters the animated
            // portrait mode without any orientation request. Everything else is forced to sensor
            // landscape first.
            if (videoView.hasPortraitFullScreenMode() && ScreenUtils2.isPhone(PlayerActivity.this)) {
                enterPortraitFullScreen();
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                enterFullScreen();
            }
        }

        @Override
        public void onRequestExitFullScreen() {
            // Layout 5 is the value enterPortraitFullScreen sets, so that mode is left with the
            // shrink animation and no orientation change. Any other full-screen mode goes back to
            // sensor portrait.
            if (videoView.getVideoLayout() == 5) {
                exitFullScreenAnimated();
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                exitFullScreen();
            }
        }

        @Override
        public void onRequestPlay(final boolean showFromStart) {
            // Loads at once for local files, for any network type other than 0, or when the user
            // setting allows mobile data. Otherwise the confirm dialog below must be accepted
            // first. showFromStart is passed on in both paths, so a replay can skip the saved
            // position.
            if (isLocalPlayback || NetworkUtil.getNetworkType(PlayerActivity.this) != 0
                    || SettingsStore.isUserMobileData(PlayerActivity.this)) {
                mediaController.hideTipOverlay();
                mediaController.showBuffingView();
                loadVideo(showFromStart);
            } else { // 移动网络提示
                new ConfirmDialog2.ConfirmDialogBuilder(PlayerActivity.this).setTitle(R.string.tip)
                        .setMessage(R.string.use_mobile_data_watch_video).setNegativeButton(R.string.dialog_cancel)
                        .setPositiveButton(R.string.dialog_confirm)
                        .setListener(new ConfirmDialog2.ConfirmDialogListener() {

                            @Override
                            public void onPositive(DialogInterface dialog) {
                                mediaController.hideTipOverlay();
                                mediaController.showBuffingView();
                                loadVideo(showFromStart);
                            }
                        }).build().show();
            }
        }

        @Override
        public void onRequestPause() {

        }

        @Override
        public void onRequestRefresh() {
            // Network reloads are gated by checkNetworkAndShowToast. A refresh passes false, so it
            // resumes from the saved position.
            if (isLocalPlayback || NetworkUtil.checkNetworkAndShowToast(PlayerActivity.this)) {
                mediaController.hideErrorView();
                mediaController.showBuffingView();
                loadVideo(false);
            }
        }

        @Override
        public void onRequestEnterPortraitFullScreen() {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            enterPortraitFullScreen();
        }
    };

    /**
     * Picks a stream URL from the PlayInfo according to the stored definition setting, falling
     * back when the preferred URL is null. For setting 3 the order is super, high, standard; for 2
     * it is high, super, standard; for any other value it is standard, high, super. Example:
     * setting 2 with only a standard URL returns that URL, and with all three null it returns
     * null.
     */
    private String getPreferredTitle(PlayInfo playInfo) {
        String url = null;
        if (SettingsStore.getOnlineDefinition(this) == 3) {
            url = playInfo.getSuperUrl() != null ? playInfo.getSuperUrl() : playInfo.getHighUrl() != null ? playInfo
                    .getHighUrl() : playInfo.getStandardUrl();
        } else if (SettingsStore.getOnlineDefinition(this) == 2) { // 高清
            url = playInfo.getHighUrl() != null ? playInfo.getHighUrl()
                    : playInfo.getSuperUrl() != null ? playInfo.getSuperUrl() : playInfo.getStandardUrl();
        } else { // 流畅
            url = playInfo.getStandardUrl() != null ? playInfo.getStandardUrl()
                    : playInfo.getHighUrl() != null ? playInfo.getHighUrl() : playInfo.getSuperUrl();
        }
        return url;
    }

    /**
     * Requires currentSource to be non-null. A source with a video id is stored in PlayerManager
     * by id, and an "opVideoOutTime" statistic is posted with the id and the position. A source
     * without an id is stored by path, and no statistic is sent.
     */
    private void saveProgress(long progress) {
        if (currentSource.getVideoId() != null) {
            PlayerManager.getInstance().putProgressById(currentSource.getVideoId(), PlayerManager.ProgressKey.MEDIA_TIME, progress);
            HashMap<String, String> param = new HashMap<String, String>();
            param.put("videoId", currentSource.getVideoId());
            param.put("outTime", Long.toString(progress));
            StatisticApi.getInstance().postStatistic("opVideoOutTime", param);
        } else {
            PlayerManager.getInstance().putProgressByPath(currentSource.getPath(), PlayerManager.ProgressKey.MEDIA_TIME, progress);
        }
    }

    /**
     * A null path becomes an empty string. Headers, when present, are passed to the VideoView
     * together with the path.
     */
    private void startPlayback(PlayItem playInfo, boolean showFromStart) {
        // 设置URL到播放器
        String path = playInfo != null && playInfo.getPath() != null ? playInfo.getPath() : "";
        if (playInfo.getHeaders() != null) {
            videoView.setVideoPath(path, playInfo.getHeaders());
        } else {
            videoView.setVideoPath(path);
        }

        // 播放位置的保存
        if (currentSource.getVideoId() != null) {
            if (!PlayerManager.getInstance().containsId(videoItem.getUsedId())) {
                // 保存播放源，以便退出时候保存播放进度
                PlayerManager.getInstance().saveItem(playInfo);
            }
        } else {
            if (currentSource.getPath() != null) {
                if (!PlayerManager.getInstance().containsPath(videoItem.getUsedPath())) {
                    // 保存播放源，以便退出时候保存播放进度
                    PlayerManager.getInstance().saveItem(playInfo);
                }
            }
        }
        // 播放进度的获取
        PlayItem cachedSource = null;
        // History is looked up by video id first and by path second, so an id match wins when both
        // exist.
        if (PlayerManager.getInstance().findById(playInfo.getVideoId()) != null) { // 获取历史播放信息
            cachedSource = PlayerManager.getInstance().findById(playInfo.getVideoId());
        } else if (PlayerManager.getInstance().findByPath(playInfo.getPath()) != null) {
            cachedSource = PlayerManager.getInstance().findByPath(playInfo.getPath());
        }
        // The seek is issued before start so playback begins at the cached position; showFromStart
        // skips it.
        if (cachedSource != null && !showFromStart) { // 有历史播放记录，且不要求从头播放
            videoView.seekTo(cachedSource.getPosition()); // seek 至上次播放位置
        }
        videoView.start(); // 开始播放

        if (isLocalPlayback) { // 本地播放支持循环播放
            videoView.setLooping(true);
        }
    }

    /**
     * Local files play at once from videoItem's used path, and the item's verify code is copied
     * onto the new PlayItem. Network videos go through the fetch below, which calls startPlayback
     * later from its callback.
     */
    private void loadVideo(boolean showFromStart) {
        if (isLocalPlayback) {
            currentSource = new PlayItem(videoItem.getUsedPath(), videoItem.getUsedPath());
            if (videoItem.getVerifyCode() != null) {
                currentSource.setVerifyCode(videoItem.getVerifyCode());
            }
            startPlayback(currentSource, showFromStart);
        } else {
            fetchVideoUrl(showFromStart);
        }
    }

    /**
     * currentSource is replaced only when the fetch succeeds. On failure the controller's error
     * view is shown, and onRequestRefresh can retry from there.
     */
    private void fetchVideoUrl(final boolean showFromStart) {
        videoApi.getVideoUrl(videoItem.getUsedId(), "0", new BaseApi.ApiCallback<PlayInfo>() {

            @Override
            public void onSuccess(PlayInfo data, Object extraData) {
                handleSuccess(data, extraData);
            }

            public void handleSuccess(PlayInfo data, Object extraData) {
                // A response that arrives after the activity started finishing is dropped. Without
                // this check, startPlayback could run on a VideoView that onDestroy releases and
                // sets to null.
                if (!isFinishing()) {
                    PlayerActivity.this.currentSource = new PlayItem(videoItem.getUsedId(), getPreferredTitle(data));
                    PlayerActivity.this.startPlayback(currentSource, showFromStart); // 开始播视频
                }
            }

            @Override
            public void onError(Exception e, Object extraData) {
                mediaController.showErrorView();
            }
        }, "PlayerActivity");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, hence this order.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_player);

        videoItem = getIntent().getParcelableExtra("media_entity");

        // Any item not flagged as a network item is treated as a local file for the whole session.
        isLocalPlayback = !videoItem.isUsedNet();
        videoApi = new VideoApi();

        rootView = findViewById(R.id.player_root);
        backButton = (ImageButton) findViewById(R.id.back_btn);
        playerHolder = findViewById(R.id.player_holder);
        videoView = (VideoView) findViewById(R.id.videoview);
        mTintManager.setTintColor(Color.BLACK);
        mTintManager.setTranslucentStatus(false, this);
        mediaController = new MediaController(this, findViewById(R.id.mediacontroller));
        // Starts in layout 4, the same value exitFullScreen applies for the inline window.
        videoView.setVideoLayout(4);
        videoView.setMediaController(mediaController);

        // The listener must exist before restoreLockState runs, because lockScreen disables it.
        initOrientationListener();

        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        videoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {

            @Override
            public boolean onInfo(IMediaPlayer mp, int what, int extra) {
                if (what == 701) { // 开始缓冲
                    mediaController.showBuffingView();
                    AnalyticsHelper.onEvent(PlayerActivity.this, "event_player_buffering");
                } else if (what == 702) { // 缓冲结束
                    mediaController.hideBuffingView();
                }
                return false;
            }
        });
        videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                mediaController.showErrorView();
                return false;
            }
        });
        videoView.setOnPlayStateListener(new IMediaPlayer.OnPlayStateListener() {

            @Override
            public void onStateChanged(boolean isPlaying) {
                if (isPlaying) {
                    mediaController.hideBuffingView();
                }
            }
        });
        mediaController.setEventListener(controllerListener);
        videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(IMediaPlayer mp) {
                // Only network videos reset their saved position to 0 and show the replay view.
                // Local files are set to loop in startPlayback.
                if (!isLocalPlayback) {
                    saveProgress(0);
                    mediaController.showReplayView();
                }
            }
        });
        // A right swipe anywhere on the root view closes the player, just like the back button.
        rootView.setOnTouchListener(new SwipeTouchListener(this) {
            @Override
            public void onSwipeRight() {
                finish();
            }

            @Override
            public void onSwipeLeft() {

            }

            @Override
            public void onSwipeUp() {

            }

            @Override
            public void onSwipeDown() {

            }
        });

        // Order matters: the display mode is set first, then the saved lock (which needs
        // preferences and the orientation listener), then loading starts.
        applyInitialOrientation();
        restoreLockState();
        loadVideo(false);
        AnalyticsHelper.onEvent(this, "eventID_click_player");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.debug("PlayerActivity", "onConfigurationChanged");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the player and sets the field to null; onEvent checks for null, so a later
        // pause event then does nothing.
        if (this.videoView != null) {
            this.videoView.release(true);
            this.videoView = null;
        }
    }

    /**
     * Acts only on network playback that is running while mobile data is not allowed. The position
     * is saved before stopPlayback so the next play resumes there, then the play overlay and a
     * toast are shown.
     */
    public void onEvent(Events.PauseEvent event) {
        // 如果是移动网络，且当前是播放状态，需要停止播放
        if (!isLocalPlayback && videoView != null && videoView.isInPlaybackState()
                && !SettingsStore.isUserMobileData(this)) {
            savePlaybackPosition();
            this.videoView.stopPlayback();
            mediaController.showPlayOverlay();
            ToastUtil.showToast(PlayerActivity.this, R.string.has_change_to_mobile_network_can_not_play_video,
                    Toast.LENGTH_SHORT);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only an ACTION_DOWN of the back key while in full screen is consumed. It leaves full
        // screen the same way onRequestExitFullScreen does, instead of finishing the activity.
        // Every other key goes to the superclass.
        switch (event.getAction()) {
        case KeyEvent.ACTION_DOWN:
            switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (mediaController.isFullScreen()) {
                    if (videoView.getVideoLayout() == 5) {
                        exitFullScreenAnimated();
                    } else {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                        exitFullScreen();
                    }
                    return true;
                }
            default:
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // 当前播放器有播放源的话保存位置
        savePlaybackPosition();
        // The playing state is read before suspend, and onResume resumes only if playback was
        // running at this point.
        if (videoView.isPlaying()) {
            wasPlayingOnPause = true;
        } else {
            wasPlayingOnPause = false;
        }
        videoView.suspend();
        // Rotation is ignored while the activity is paused.
        if (orientationListener != null) {
            orientationListener.disable();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (wasPlayingOnPause) {
            videoView.resume();
        }
        if (orientationListener != null) {
            // While locked, the listener stays disabled so rotation cannot change modes.
            if (!isScreenLocked) {
                orientationListener.enable();
            }
        }
        Logger.debug("PlayerActivity", "onResume");

        // Screen mode 1 asks for sensor landscape again, the same mapping unlockScreen uses.
        if (videoView != null && mediaController != null && mediaController.getScreenMode() == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
    }

    @Override
    protected String getStatisticTag() {
        return "PlayerActivity";
    }

    /**
     * 设置初始的旋转方向
     */
    private void applyInitialOrientation() {
        // Devices that are not phones open straight in full screen; phones open in the 16:9 inline
        // window.
        if (!ScreenUtils2.isPhone(this)) {
            enterFullScreen();
        } else {
            exitFullScreen();
        }
    }

    /**
     * Reads the lock flag from the default shared preferences (false when absent) and reapplies it
     * without animation.
     */
    private void restoreLockState() {
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        isScreenLocked = preferences.getBoolean("key_lock_screen", false);
        if (isScreenLocked) {
            lockScreen(false);
        }
    }

    /** 锁定屏幕 */
    private void lockScreen(boolean animated) {
        // The flag is persisted, so the next launch of the player also starts locked.
        isScreenLocked = true;
        preferences.edit().putBoolean("key_lock_screen", true).apply();
        // API 18 and later can freeze the current orientation directly. Older versions pin the
        // orientation computed from the display's current rotation.
        if (Build.VERSION.SDK_INT >= 18) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
        } else {
            // 最后一刻的方向
            setRequestedOrientation(computeRequestedOrientation());
        }
        orientationListener.disable();
        mediaController.lockScreen(animated);
    }

    /** 大小屏幕切换时候的旋转 */
    private void exitFullScreenPortrait() {
        // Does nothing in layout 5, so turning the device back upright leaves portrait full screen
        // untouched.
        if (videoView.getVideoLayout() != 5) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            exitFullScreen();
        }
    }

    /** 大小屏幕切换时候的旋转 */
    private void enterLandscape() {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        enterFullScreen();
    }

    /**
     * Saves five seconds before the current position, or 0 when playback is within the first or
     * the last five seconds. Example: with a duration of 600000 ms, position 300000 saves 295000.
     * Position 3000 saves 0, and position 597000 also saves 0, so the next play starts from the
     * beginning.
     */
    private void savePlaybackPosition() {
        if (currentSource != null) { // 播放源不为 null
            long mediaTime = videoView.getCurrentPosition();
            long saveTime = (videoView.getDuration() - mediaTime < 5 * 1000 || mediaTime - 5 * 1000 < 0) ? 0 : mediaTime - 5 * 1000;
            saveProgress(saveTime);
        }
    }

    /** 进入全屏模式 */
    private void enterFullScreen() {
        Logger.debug("PlayerActivity", "enterFullScreen");
        // Hides the status bar and makes the holder fill its parent, then switches the video to
        // layout 6.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);

        // 调整小窗口的位置
        LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        playerHolder.setLayoutParams(params);
        videoView.setVideoLayout(6);
        mediaController.enterFullScreen();

        mTintManager.setStatusBarTintEnabled(false);
    }

    /** 进入竖屏全屏模式 */
    private void enterPortraitFullScreen() {
        Logger.debug("PlayerActivity", "enterPortraitFullScreen");
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);

        // 调整小窗口的位置
        LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        playerHolder.setLayoutParams(params);
        videoView.setVideoLayout(5);

        // Scales from 40% to full size around the centre over 300 ms. The controller's mode switch
        // and the tint change wait for onAnimationEnd.
        Animation animation = new ScaleAnimation(.4f, 1.0f, .4f, 1.0f, Animation.RELATIVE_TO_SELF, .5f,
                Animation.RELATIVE_TO_SELF, .5f);
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setDuration(300);
        animation.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mediaController.enterPortraitFullScreen();
                mTintManager.setStatusBarTintEnabled(false);
            }
        });
        // The same animation instance runs on both the video view and its holder.
        videoView.startAnimation(animation);
        playerHolder.startAnimation(animation);
    }

    /** 退出全屏模式 */
    private void exitFullScreen() {
        Logger.debug("PlayerActivity", "exitFullScreen");
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);

        // 调整小窗口的位置
        LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The inline size uses the full display width and a 16:9 height, centred vertically.
        // Example: a 1080 px wide display gives 1080 by 607 px (607.5 truncated).
        params.width = metric.widthPixels;
        params.height = (int) (metric.widthPixels * 9f / 16);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        playerHolder.setLayoutParams(params);
        videoView.setVideoLayout(4);
        mediaController.exitFullScreen();

        mTintManager.setStatusBarTintEnabled(true);
    }

    /** 退出竖屏全屏模式（带动画） */
    private void exitFullScreenAnimated() {
        Logger.debug("PlayerActivity", "exit full screen");

        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);

        // 调整小窗口的位置
        final LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT);
        // The inline params are built now but applied only when the shrink ends, so the video
        // animates from its full-screen bounds.
        params.width = metric.widthPixels;
        params.height = (int) (metric.widthPixels * 9f / 16);
        params.addRule(RelativeLayout.CENTER_VERTICAL);

        // Shrinks to 60% around the centre in 300 ms.
        Animation animation = new ScaleAnimation(1.0f, .6f, 1.0f, .6f, Animation.RELATIVE_TO_SELF, .5f,
                Animation.RELATIVE_TO_SELF, .5f);
        animation.setInterpolator(new AccelerateInterpolator());
        animation.setDuration(300);
        animation.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                playerHolder.setLayoutParams(params);
                videoView.setVideoLayout(4);
            }
        });
        playerHolder.startAnimation(animation);
        videoView.startAnimation(animation);

        // The controller leaves full screen at once, without waiting for the animation.
        mediaController.exitFullScreen();

        mTintManager.setStatusBarTintEnabled(true);
    }

    /**
     * Turns the current display rotation into a fixed requested orientation, used for locking
     * before API 18. It first decides whether the natural orientation is landscape: width greater
     * than height at the current rotation, inverted at 90 or 270 degrees. Example: a phone held
     * sideways at ROTATION_90 has width greater than height; the inversion makes it false, and the
     * second table returns LANDSCAPE. Reverse orientations need API 8, and the plain ones are used
     * below that.
     */
    private int computeRequestedOrientation() {
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        int orientation = getDisplayRotation();
        boolean isLargeScreen = display.getWidth() > display.getHeight();
        if (orientation == 1 || orientation == 3) { // 旋转90度的屏幕，大屏则标准显示，否则反过来显示
            isLargeScreen = !isLargeScreen;
        }
        if (isLargeScreen) {
            switch (orientation) {
            case Surface.ROTATION_0: // 按照大屏幕的旋转规律
                return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            case Surface.ROTATION_90:
                return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            case Surface.ROTATION_180:
                if (Build.VERSION.SDK_INT >= 8) {
                    return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                }
                return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            case Surface.ROTATION_270:
                if (Build.VERSION.SDK_INT >= 8) {
                    return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                }
                return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            default:
                return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            }
        } else {
            switch (orientation) { // 按照小屏幕的旋转规律
            case Surface.ROTATION_0:
                return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            case Surface.ROTATION_90:
                return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            case Surface.ROTATION_180:
                if (Build.VERSION.SDK_INT >= 8) {
                    return ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                }
                return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            case Surface.ROTATION_270:
                if (Build.VERSION.SDK_INT >= 8) {
                    return ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                }
                return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            default:
                return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            }
        }
    }

    /**
     * Returns a Surface rotation constant: from getRotation by reflection on API 8 and later,
     * otherwise from getOrientation. If the reflective call throws, the result stays 0, which is
     * ROTATION_0.
     */
    private int getDisplayRotation() {
        Display display = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
        int displayRotationDegree = 0;
        if (Build.VERSION.SDK_INT >= 8) {
            try {
                Method getRotation = display.getClass().getDeclaredMethod("getRotation");
                displayRotationDegree = (Integer) getRotation.invoke(display);
            } catch (Exception e) {
            }
        } else {
            displayRotationDegree = display.getOrientation();
        }
        return displayRotationDegree;
    }

    /**
     * Clears the persisted flag and lets the sensor drive orientation again: restricted to
     * landscape in screen mode 1, to portrait in mode 2, and unrestricted otherwise. The rotation
     * listener is then re-enabled.
     */
    public void unlockScreen() {
        isScreenLocked = false;
        preferences.edit().putBoolean("key_lock_screen", false).apply();
        if (mediaController != null && mediaController.getScreenMode() == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        } else if (mediaController != null && mediaController.getScreenMode() == 2) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
        orientationListener.enable();
        mediaController.unLockScreen();
    }

    /**
     * 初始化 OrientationEventListener
     */
    public void initOrientationListener() {
        // Readings are degrees from 0 to 359, or ORIENTATION_UNKNOWN (-1), which matches neither
        // branch. Within 30 degrees of upright leaves landscape full screen, 80 to 100 or 260 to
        // 280 enters it, and angles in between change nothing. Example: a reading of 90 enters
        // landscape and sets the flag, and a later reading of 15 calls exitFullScreenPortrait and
        // clears it.
        orientationListener = new OrientationEventListener(this) {
            @Override
            public void onOrientationChanged(int rotation) {
                if (((rotation >= 0) && (rotation <= 30)) || (rotation >= 330)) {
                    if (isOrientationPortrait) {
                        exitFullScreenPortrait();
                        isOrientationPortrait = false;
                    }
                } else if (((rotation >= 260) && (rotation <= 280)) || ((rotation >= 80) && (rotation <= 100))) {
                    if (!isOrientationPortrait) {
                        enterLandscape();
                        isOrientationPortrait = true;
                    }
                }
            }
        };
        // Enabled straight away; onPause and lockScreen disable it again.
        orientationListener.enable();
    }

    @Override
    protected boolean hasFragment() {
        return false;
    }
}
