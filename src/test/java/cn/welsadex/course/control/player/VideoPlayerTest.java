package cn.welsadex.course.control.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;
import cn.welsadex.course.AppTestRunner;
import cn.welsadex.course.R;

/** The old player fragment as the course intro screen hosts it: a video id is resolved to its sources and played. */
@RunWith(AppTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class VideoPlayerTest {

    /** What a screen following the player is told. */
    static class Recorder implements PlayerComponent {
        final List<String> events = new ArrayList<String>();

        @Override public void onStopped() { events.add("stopped"); }
        @Override public void onResumed() { events.add("resumed"); }
        @Override public void onOverlayShown() { events.add("overlay"); }
        @Override public void onOverlayHidden() { }
        @Override public void onPauseRequested() { }
        @Override public void onStopRequested() { events.add("stop requested"); }
        @Override public void onEnterFullScreen() { events.add("full screen"); }
        @Override public void onExitFullScreen() { events.add("normal"); }
    }

    @Test
    public void playsTheResolvedVideoAndSwitchesItsQuality() throws Exception {
        BackendServer.start(new File("src/test/resources/course/video"));
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        VideoPlayer player = new VideoPlayer();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, player).commitNow();
        Recorder screen = new Recorder();
        player.addComponent(screen);

        player.loadVideo("v1", -1);
        for (int i = 0; i < 200 && !screen.events.contains("resumed"); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        assertTrue(String.join("\n", BackendServer.requests()), screen.events.contains("resumed"));
        assertTrue(player.isPlaying());
        assertEquals("https://media.example/v1-hd.mp4", player.currentMedia.getVideoPath());
        Button quality = (Button) player.getView().findViewById(R.id.video_quality_btn);
        assertEquals("高清", quality.getText().toString());
        assertTrue(quality.isEnabled());

        player.new QualityItemClickListener(qualities(player), 0).onClick(quality);
        assertEquals("标清", quality.getText().toString());
        assertEquals("https://media.example/v1-sd.mp4", player.currentMedia.getVideoPath());

        player.getView().findViewById(R.id.player_start_pause_btn_min).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(player.isPausedState());
    }

    private static VideoPlayer.QualityAdapter qualities(VideoPlayer player) {
        VideoPlayer.QualityAdapter adapter = player.new QualityAdapter(player.getActivity());
        adapter.setQualities(player.qualityNames);
        return adapter;
    }
}
