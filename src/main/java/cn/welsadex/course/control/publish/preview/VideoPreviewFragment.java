/*
 * Previews one VideoItem handed in through the fragment arguments, either as a cover image that
 * opens PlayerActivity or as an inline player. onCreate reads the item and flags, then
 * onCreateView builds the VideoView and MediaController, loads the cover and picks a mode from the
 * "from" value. In inline mode, play and refresh requests from the controller call loadAndPlay.
 * That method plays a local path directly, or asks VideoApi for play info and picks a URL from the
 * definition setting. Playback resumes from a position stored in PlayerManager, onHide stops it,
 * and onDestroyView drops the view references.
 */
package cn.welsadex.course.control.publish.preview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.welsadex.course.R;
import cn.welsadex.course.common.fragment.BaseFragment;
import cn.welsadex.course.common.image.ImageLoader;
import cn.welsadex.course.common.image.ImageOptions;
import cn.welsadex.course.control.api.BaseApi;
import cn.welsadex.course.control.api.VideoApi;
import cn.welsadex.course.control.events.Events;
import cn.welsadex.course.control.player.PlayInfo;
import cn.welsadex.course.control.player.PlayItem;
import cn.welsadex.course.control.player.PlayerActivity;
import cn.welsadex.course.control.player.PlayerManager;
import cn.welsadex.course.control.settings.SettingsStore;
import cn.welsadex.course.domain.entity.media.VideoItem;
import cn.welsadex.course.utils.NetworkUtil;

import de.greenrobot.event.EventBus;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.widget.MediaController;
import tv.danmaku.ijk.media.widget.MediaControllerEventListener;
import tv.danmaku.ijk.media.widget.VideoView;

/**
 * 视频插放界面
 *
 */
public class VideoPreviewFragment extends BaseFragment {

    private VideoView videoView;

    private ImageView coverImage;

    private MediaController mediaController;

    private VideoItem videoItem;

    private PlayItem playItem;

    /**
     * Set in readFindTag as the inverse of isUsedNet; it decides between a direct local path and a
     * network URL lookup, and turns on looping.
     */
    private boolean localSource = false;
    private boolean coverLocalFile = false;

    /**
     * The value 1 means cover-only mode, where taps open PlayerActivity and the VideoView stays
     * hidden; any other value means inline playback. It defaults to 1 when the argument is absent.
     */
    private int fromSource = 1;

    private VideoApi videoApi;

    /**
     * The bundle keys here must match the ones readFindTag reads back in onCreate.
     */
    public static VideoPreviewFragment newInstance(VideoItem mediaItem, int from, boolean isCoverLocalFile) {
        VideoPreviewFragment fragment = new VideoPreviewFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("media_entity", mediaItem);
        bundle.putInt("from", from);
        bundle.putBoolean("is_cover_local_file", isCoverLocalFile);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Walks a fixed fallback order per definition setting, taking the first non-null URL. Setting
     * 3 tries high, super, standard; setting 2 tries super, high, standard; any other value tries
     * standard, super, high. For example, with setting 2, a null superUrl and a set highUrl, the
     * high URL is returned. The last choice is returned even if null.
     */
    private String pickPlayPath(PlayInfo playInfo) {
        String path;
        if (SettingsStore.getOnlineDefinition(getActivity()) == 3) {
            if (playInfo.getHighUrl() != null) {
                path = playInfo.getHighUrl();
            } else if (playInfo.getSuperUrl() != null) {
                path = playInfo.getSuperUrl();
            } else {
                path = playInfo.getStandardUrl();
            }
        } else if (SettingsStore.getOnlineDefinition(getActivity()) == 2) {
            if (playInfo.getSuperUrl() != null) {
                path = playInfo.getSuperUrl();
            } else if (playInfo.getHighUrl() != null) {
                path = playInfo.getHighUrl();
            } else {
                path = playInfo.getStandardUrl();
            }
        } else {
            if (playInfo.getStandardUrl() != null) {
                path = playInfo.getStandardUrl();
            } else if (playInfo.getSuperUrl() != null) {
                path = playInfo.getSuperUrl();
            } else {
                path = playInfo.getHighUrl();
            }
        }
        return path;
    }

    private void playWith(PlayItem playItem) {
        startPlayback(playItem, false);
    }

    /**
     * needStart is passed through but not read. After setting the path, the item is saved in
     * PlayerManager unless the item's used path is already held there. It then looks up the entry
     * by play path and seeks to its stored position before starting.
     */
    private void startPlayback(PlayItem playItem, boolean needStart) {

        if(videoItem == null){
            videoView.setVideoPath("");
        }else {
            videoView.setVideoPath(playItem.getPath());
        }

        if (!PlayerManager.getInstance().containsPath(videoItem.getUsedPath())) {
            PlayerManager.getInstance().saveItem(playItem);
        }
        PlayItem savePlayItem = PlayerManager.getInstance().findByPath(playItem.getPath());
        if(savePlayItem != null){
            videoView.seekTo(savePlayItem.getPosition());
        }
        videoView.start();
        // Local sources loop, which is also why the completion listener shows no replay view for
        // them.
        if(localSource) {
            videoView.setLooping(true);
        }
    }


    /**
     * Local items are wrapped with their used path serving as both id and path. Network items go
     * through the asynchronous URL fetch.
     */
    private void loadAndPlay(boolean needStart) {
        if(localSource) {
            playItem = new PlayItem(videoItem.getUsedPath(), videoItem.getUsedPath());
            playWith(playItem);
        } else {
            fetchPlayUrl(needStart);
        }
    }

    private void fetchPlayUrl(final boolean needStart) {
        // The response may arrive after the view is gone. The callback checks getActivity and
        // videoView first, because onDestroyView nulls videoView and startPlayback would then
        // fail.
        videoApi.getVideoUrl(videoItem.getUsedId(), "0", new BaseApi.ApiCallback() {
            public void onPlayInfo(PlayInfo playInfo, Object tag) {
                if (getActivity() != null && videoView != null) {
                    playItem = new PlayItem(videoItem.getUsedId(), pickPlayPath(playInfo));
                    startPlayback(playItem, needStart);
                }
            }

            @Override
            public void onError(Exception e, Object tag) {
                // mediaController is nulled in onDestroyView, so the error view is only shown
                // while the view exists.
                if (mediaController != null) {
                    mediaController.showErrorView();
                }
            }

            @Override
            public void onSuccess(Object result, Object tag) {
                // The result is cast straight to PlayInfo; a different result type would throw
                // here.
                onPlayInfo((PlayInfo) result, tag);
            }
        }, "VideoFragment");
    }


    /**
     * Requires the "media_entity" argument, since isUsedNet is called on it without a check.
     * Missing "from" and cover flags fall back to 1 and false.
     */
    private void readFindTag() {
        videoItem = getArguments().getParcelable("media_entity");
        fromSource = getArguments().getInt("from", 1);
        localSource = !videoItem.isUsedNet();
        coverLocalFile = getArguments().getBoolean("is_cover_local_file", false);
    }

    /**
     * Called only in inline mode. It wires player events to controller overlays and routes
     * controller requests back into loadAndPlay.
     */
    private void bindPlayerListeners() {

        videoView.setVisibility(View.VISIBLE);

        videoView.setOnInfoListener(new IMediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extras) {
                if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    mediaController.showBuffingView();
                } else if (what == IMediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    mediaController.hideBuffingView();
                }
                // Returning false leaves the info event unconsumed by this listener.
                return false;
            }
        });

        videoView.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer iMediaPlayer, int what, int extra) {
                mediaController.showErrorView();
                return false;
            }
        });

        videoView.setOnPlayStateListener(new IMediaPlayer.OnPlayStateListener() {
            @Override
            public void onStateChanged(boolean isPlaying) {
                if (isPlaying) {
                    mediaController.hideBuffingView();
                    mediaController.hideTipOverlay();
                }
            }
        });

        mediaController.setEventListener(new MediaControllerEventListener() {
            @Override
            public void onLockScreenClick() {

            }

            @Override
            public void onRequestEnterFullScreen() {

            }

            @Override
            public void onRequestExitFullScreen() {

            }

            @Override
            public void onRequestEnterPortraitFullScreen() {

            }

            @Override
            public void onRequestPause() {
            }

            // Shows buffering before the load, because a network source only starts once the URL
            // callback returns.
            @Override
            public void onRequestPlay(boolean needStart) {
                mediaController.hideTipOverlay();
                mediaController.showBuffingView();
                loadAndPlay(needStart);
            }

            @Override
            public void onRequestRefresh() {
                // Local sources skip the network check. Network sources retry only when
                // NetworkUtil reports connectivity, which otherwise shows a toast.
                if(localSource || NetworkUtil.checkNetworkAndShowToast(getActivity())) {
                    mediaController.hideErrorView();
                    mediaController.showBuffingView();
                    loadAndPlay(false);
                }
            }
        });

        videoView.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer iMediaPlayer) {
                if(!localSource) {
                    mediaController.showReplayView();
                }
            }
        });

    }

    @Override
    public void onShow() {
        // In cover-only mode the VideoView stays hidden even when the page is shown again.
        if (fromSource != 1) {
            videoView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onHide() {
        // Stopping playback and restoring the play overlay means the user must request play again.
        // startPlayback then seeks to any position stored in PlayerManager.
        videoView.stopPlayback();
        mediaController.showPlayOverlay();
        videoView.setVisibility(View.INVISIBLE);
    }

    @Override
    public String getPageName() {
        return "VideoFragment";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readFindTag();
        videoApi = new VideoApi();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so layout params from the container are not applied to the
        // root view.
        View view = inflater.inflate(R.layout.fragment_media_preview_video, null, false);
        videoView = (VideoView) view.findViewById(R.id.videoview);
        videoView.setNeedDrawBg(false);
        mediaController = new MediaController(getActivity(), view.findViewById(R.id.mediacontroller));
        coverImage = mediaController.getCoverImageView();
        videoView.setVideoLayout(4);
        videoView.setMediaController(mediaController);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new Events.ErrorEvent());
            }
        });

        // Local items with a local cover file show that file. Other local items pass the video
        // path itself to ImageLoader. Network items always use the cover path.
        if(localSource) {
            if(coverLocalFile) {
                ImageLoader.with(this)
                        .display(videoItem.getCoverPath(), coverImage, ImageOptions.withDefaults(null).setCacheMode(ImageOptions.CacheMode.RESULT));
            } else {
                ImageLoader.with(this)
                        .display(videoItem.getUsedPath(), coverImage, ImageOptions.withDefaults(null).setCacheMode(ImageOptions.CacheMode.RESULT));
            }
        } else {
            ImageLoader.with(this)
                    .display(videoItem.getCoverPath(), coverImage, ImageOptions.withDefaults(null).setCacheMode(ImageOptions.CacheMode.RESULT));
        }

        // Cover-only mode makes the cover open the full player and leaves the inline player
        // listeners unbound.
        if(fromSource == 1) {
            coverImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PlayerActivity.start(getActivity(), videoItem);
                }
            });
            videoView.setVisibility(View.GONE);
        } else {
            bindPlayerListeners();
        }
        // Both modes start with the play overlay showing, so nothing plays until the controller
        // asks for it.
        mediaController.showPlayOverlay();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing these lets late callbacks detect the destroyed view through their null checks.
        videoView = null;
        mediaController = null;
        coverImage = null;
    }

}
