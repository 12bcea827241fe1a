package cn.welsadex.course.control.publish.video;

import cn.welsadex.course.AppTestRunner;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import cn.welsadex.course.R;
import cn.welsadex.course.domain.entity.media.MediaItem;
import cn.welsadex.course.domain.entity.media.VideoItem;

/** The trim screen as the album opens it: the bars choose the part, and less than a second is not saved. */
@RunWith(AppTestRunner.class)
public class VideoTrimActivityTest {

    @Test
    public void rangeFollowsTheBarsAndTooShortIsRefused() {
        Activity album = Robolectric.buildActivity(Activity.class).setup().get();
        VideoItem video = (VideoItem) MediaItem.createItem(MediaItem.TYPE_VIDEO);
        video.setUsedPath("/sdcard/DCIM/clip.mp4");
        video.setDuration(10000);
        VideoTrimActivity.start(album, 0, video);
        Intent intent = shadowOf(album).getNextStartedActivity();
        VideoTrimActivity trim = Robolectric.buildActivity(VideoTrimActivity.class, intent).setup().get();

        TextView range = (TextView) trim.findViewById(R.id.video_trim_range_text);
        assertEquals("0:00 - 0:10（共0:10）", range.getText().toString());
        ((SeekBar) trim.findViewById(R.id.video_trim_start_seek)).setProgress(9500);
        assertEquals("0:09 - 0:10（共0:00）", range.getText().toString());

        trim.findViewById(R.id.title_next_text).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(trim.getString(R.string.video_trim_too_short), ShadowToast.getTextOfLatestToast());
    }
}
