package cn.welsadex.course.control.publish.topiccategory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import cn.welsadex.course.AppTestRunner;
import cn.welsadex.course.R;
import cn.welsadex.course.control.account.AccountTests;
import cn.welsadex.course.domain.dao.draft.Draft;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

import backend.BackendServer;

/** The publish screen's pickers: a category or topic the server lists, picked, comes back to the screen. */
@RunWith(AppTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AddTopicCategoryActivityTest {

    private AddTopicCategoryActivity publish;
    private Dialog picker;

    @Test
    public void categoryPickedFromTheServersListShowsOnThePublishScreen() throws Exception {
        pick(openPicker(R.id.add_category_btn, R.id.listview), 2, "旅行");
        picker.findViewById(R.id.title_next_text).performClick();
        assertEquals("#旅行#", firstName(R.id.add_category_layout));
        assertTrue(publish.findViewById(R.id.add_category_publish_btn).isEnabled());
    }

    @Test
    public void topicPickedFromTheServersHotTopicsShowsOnThePublishScreen() throws Exception {
        ListView hot = openPicker(R.id.add_topic_btn, R.id.hot_topic_listview);
        pick(hot, hot.getHeaderViewsCount() + 1, "#春日插花#");
        assertEquals("#春日插花#", firstName(R.id.add_topic_layout));
        assertFalse(picker.isShowing());
    }

    /**
     * Opens the publish screen as the editor's next step does, for a new draft with no category or topic yet, then
     * the picker under its button.
     */
    private ListView openPicker(int button, int list) throws Exception {
        BackendServer.start(new File("src/test/resources/start-data"));
        AccountTests.signIn("user-1", "token-1");
        Draft draft = new Draft();
        draft.setId(1L);
        Activity editor = Robolectric.buildActivity(Activity.class).setup().get();
        AddTopicCategoryActivity.start(editor, new String[0], new String[0], draft);
        publish = Robolectric.buildActivity(AddTopicCategoryActivity.class, shadowOf(editor).getNextStartedActivity())
                .setup().get();
        publish.findViewById(button).performClick();
        picker = ShadowDialog.getLatestDialog();
        return (ListView) picker.findViewById(list);
    }

    /** Taps the row at a position once the list shows it with this name. */
    private static void pick(ListView list, int position, String name) throws InterruptedException {
        for (int i = 0; i < 200 && !name.equals(shownName(list, position)); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(name, shownName(list, position));
        list.performItemClick(list.getChildAt(position), position, 0);
    }

    private String firstName(int layout) {
        ViewGroup chosen = (ViewGroup) publish.findViewById(layout);
        return ((TextView) chosen.getChildAt(0).findViewById(R.id.category_name)).getText().toString();
    }

    /** The name in a row the list has laid out on the screen, or null. */
    private static String shownName(ListView list, int position) {
        View row = list.getChildAt(position);
        TextView name = row == null ? null : (TextView) row.findViewById(R.id.category_name);
        return name == null || !name.isShown() ? null : name.getText().toString();
    }
}
