package cn.welsadex.course.control.publish.preview;

import cn.welsadex.course.AppTestRunner;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

import cn.welsadex.course.R;
import cn.welsadex.course.domain.entity.media.MediaItem;

/** The swipe viewer, opened as the course page opens it for its items (view mode, no selection). */
@RunWith(AppTestRunner.class)
@Config(application = android.app.Application.class)
public class MediaPreviewActivityTest {

    private static MediaItem text(String content) {
        MediaItem item = MediaItem.createItem(0);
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
}
