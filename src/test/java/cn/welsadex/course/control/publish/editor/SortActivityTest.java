package cn.welsadex.course.control.publish.editor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import cn.welsadex.course.control.account.AccountTests;
import cn.welsadex.course.AppTestRunner;
import cn.welsadex.course.R;
import cn.welsadex.course.common.widget.toolbar.titlebar.LImageRTextTitle;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.domain.dao.draft.Draft;
import cn.welsadex.course.domain.db.CourseDatabase;
import cn.welsadex.course.domain.entity.media.ImageItem;
import cn.welsadex.course.domain.entity.media.MediaItem;
import cn.welsadex.course.domain.entity.media.MediaItemParseUtil;
import cn.welsadex.course.domain.entity.user.User;

/**
 * Sorting from the editor: a body picture's "sort" option opens the grid of the body media; the
 * order chosen there becomes the editor's order and is saved with the draft. The cover stays.
 */
@RunWith(AppTestRunner.class)
public class SortActivityTest {

    @Test
    public void orderChosenInTheGridIsTheDraftsOrder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AccountTests.signIn("user-1", "token-1");
        ArrayList<MediaItem> pictures = new ArrayList<>();
        for (String name : new String[] {"a.png", "b.png", "c.png"}) {
            File file = new File(app.getCacheDir(), name);
            Files.copy(Paths.get("src/test/resources/publish/photo.png"), file.toPath());
            ImageItem image = (ImageItem) MediaItem.createItem(MediaItem.TYPE_IMAGE);
            image.setSrcPath(file.getAbsolutePath());
            image.setUsedPath(file.getAbsolutePath());
            image.setUsedWidth(40);
            image.setUsedHeight(30);
            pictures.add(image);
        }
        Draft draft = new Draft();
        CourseDatabase.getInstance(app).getDaoSession().getDraftDao().insertOrReplace(draft);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        EditActivity.start(caller, pictures, draft.getId(), null, null);
        ActivityController<EditActivity> editing = Robolectric.buildActivity(EditActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().visible();
        EditActivity editor = editing.get();
        idle();

        // rows: cover a, head text, b, text, c, text; tap picture b, then "sort"
        ListView rows = (ListView) editor.findViewById(R.id.listview);
        rows.getAdapter().getView(2, null, rows).findViewById(R.id.item_edit_image_layout).performClick();
        TextView sort = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text2);
        assertEquals(editor.getString(R.string.edit_options_sort), sort.getText().toString());
        sort.performClick();
        Intent toSort = shadowOf(editor).getNextStartedActivity();
        SortActivity grid = Robolectric.buildActivity(SortActivity.class, toSort).setup().visible().get();
        RecyclerView cells = (RecyclerView) grid.findViewById(R.id.recyclerview);
        assertEquals(2, cells.getAdapter().getItemCount());

        // b dragged behind c, then done
        ((SortAdapter) cells.getAdapter()).moveItem(0, 1);
        ((LImageRTextTitle) grid.findViewById(R.id.titleBar)).getRightText().performClick();
        shadowOf(editor).receiveResult(toSort, Activity.RESULT_OK, shadowOf(grid).getResultIntent());
        idle();

        Draft saved = (Draft) CourseDatabase.getInstance(app).getDaoSession().getDraftDao().load(draft.getId());
        List<MediaItem> order = MediaItemParseUtil.stringToMediaItemList(saved.getEditList());
        assertEquals(4, order.size());
        assertEquals("a.png", new File(order.get(0).toImageItem().getUsedPath()).getName());
        assertEquals("c.png", new File(order.get(2).toImageItem().getUsedPath()).getName());
        assertEquals("b.png", new File(order.get(3).toImageItem().getUsedPath()).getName());
        // the user leaves the editor: its auto-save timer (every minute, on a thread of its own) stops with it
        editing.pause();
    }

    private static void idle() throws InterruptedException {
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
