package cn.welsadex.course.control.player;

import cn.welsadex.course.AppTestRunner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import android.content.Intent;

import tv.danmaku.ijk.media.widget.VideoView;

import cn.welsadex.course.R;
import cn.welsadex.course.domain.entity.media.VideoItem;

/** The full-screen player, opened as the course page opens it (PlayerActivity.start) for a downloaded video. */
@RunWith(AppTestRunner.class)
@Config(application = android.app.Application.class)
public class PlayerActivityTest {

    @Test
    public void playsADownloadedVideoFromItsFile() {
        VideoItem video = new VideoItem();
        video.setIsUsedNet(false);
        video.setUsedPath("/sdcard/course/c100/v1.mp4");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayerActivity.class).putExtra("media_entity", video);
        PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class, intent).setup().visible().get();
        ShadowLooper.idleMainLooper();

        VideoView videoView = (VideoView) activity.findViewById(R.id.videoview);
        assertTrue(videoView.isInPlaybackState());
        assertTrue(PlayerManager.getInstance().containsPath("/sdcard/course/c100/v1.mp4"));

        activity.findViewById(R.id.back_btn).performClick();
        assertTrue(activity.isFinishing());
    }
}
