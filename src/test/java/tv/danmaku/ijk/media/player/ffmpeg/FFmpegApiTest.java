package tv.danmaku.ijk.media.player.ffmpeg;

import cn.welsadex.course.AppTestRunner;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/**
 * The FFmpeg classes load their native libraries in a static block and end the process when that
 * fails; under the host (robolectric.properties) the loads succeed, so the players and the video
 * tools can load them.
 */
@RunWith(AppTestRunner.class)
@Config(application = android.app.Application.class)
public class FFmpegApiTest {

    @Test
    public void nativeClassesLoadUnderTheHost() throws Exception {
        ClassLoader loader = getClass().getClassLoader();
        assertNotNull(Class.forName("tv.danmaku.ijk.media.player.ffmpeg.FFmpegApi", true, loader));
        assertNotNull(new FFAVProcessor());
    }
}
