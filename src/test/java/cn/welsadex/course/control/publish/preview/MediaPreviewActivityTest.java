package cn.welsadex.course.control.publish.preview;

import cn.welsadex.course.AppTestRunner;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;

import de.greenrobot.event.EventBus;

import cn.welsadex.course.TestMainApplication;
import cn.welsadex.course.R;
import cn.welsadex.course.control.events.MediaSavedEvent;
import cn.welsadex.course.domain.entity.media.MediaItem;
import cn.welsadex.course.domain.entity.media.VideoItem;

/** The swipe viewer, opened as the course page opens it for its items (view mode, no selection) or as the album does. */
@RunWith(AppTestRunner.class)
@Config(application = android.app.Application.class)
public class MediaPreviewActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static MediaItem text(String content) {
        MediaItem item = MediaItem.createItem(MediaItem.TYPE_TEXT);
        item.toTextItem().setText(content);
        return item;
    }

    @Test
    public void showsTheTappedItemWithItsIndexAndNoSelectionBars() {
        ArrayList<MediaItem> items = new ArrayList<>();
        items.add(text("第一步：磨豆"));
        items.add(text("第二步：闷蒸"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaPreviewActivity.class)
                .putExtra("media_data", items).putExtra("selected_data", new ArrayList<String>())
                .putExtra("init_pos", 1).putExtra("able_select", false).putExtra("from", 0);
        MediaPreviewActivity activity = Robolectric.buildActivity(MediaPreviewActivity.class, intent).setup().visible().get();
        ShadowLooper.idleMainLooper();

        assertEquals(View.GONE, activity.findViewById(R.id.title_bar).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.bottom_bar).getVisibility());
        TextView index = (TextView) activity.findViewById(R.id.preview_index);
        assertEquals(View.VISIBLE, index.getVisibility());
        assertEquals("2/2", index.getText().toString());
        boolean shown = false;
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof TextPreviewFragment && f.getView() != null
                    && "第二步：闷蒸".equals(((TextView) f.getView().findViewById(R.id.preview_text)).getText().toString())) {
                shown = true;
            }
        }
        assertEquals(true, shown);
    }

    @Test
    @Config(application = TestMainApplication.class)
    public void aTrimmedClipSavedFromTheFirstPageIsShownThere() throws Exception {
        File source = folder.newFile("source.mp4");
        File clip = folder.newFile("clip.mp4");
        MediaItem video = MediaItem.createItem(MediaItem.TYPE_VIDEO);
        video.toVideoItem().setSrcPath(source.getPath());
        video.toVideoItem().setUsedPath(source.getPath());
        video.toVideoItem().setDuration(150000);
        ArrayList<MediaItem> items = new ArrayList<>();
        items.add(video);
        // selection on, as the album opens it; "is_downloaded" shows the item's cover file, none here, so no
        // frame goes into the image cache that the settings test measures
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaPreviewActivity.class)
                .putExtra("media_data", items).putExtra("selected_data", new ArrayList<String>())
                .putExtra("init_pos", 0).putExtra("able_select", true).putExtra("from", 2)
                .putExtra("is_downloaded", true);
        MediaPreviewActivity activity = Robolectric.buildActivity(MediaPreviewActivity.class, intent).setup().visible().get();
        ShadowLooper.idleMainLooper();

        EventBus.getDefault().post(new MediaSavedEvent(0, clip.getPath(), source.getPath(), 30000));
        ShadowLooper.idleMainLooper();

        String shown = null;
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof VideoPreviewFragment && f.getUserVisibleHint()) {
                shown = ((VideoItem) f.getArguments().getParcelable("media_entity")).getUsedPath();
            }
        }
        assertEquals(clip.getPath(), shown);
    }
}
