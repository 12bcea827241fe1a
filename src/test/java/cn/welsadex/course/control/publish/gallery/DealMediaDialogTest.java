package cn.welsadex.course.control.publish.gallery;

import cn.welsadex.course.AppTestRunner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import cn.welsadex.course.R;
import cn.welsadex.course.domain.entity.media.ImageItem;
import cn.welsadex.course.domain.entity.media.MediaItem;

/**
 * The import between album and editor: each picture is written into the draft's folder; a file
 * that can't be read counts as failed, and "into edit" hands on only the imported ones.
 */
@RunWith(AppTestRunner.class)
public class DealMediaDialogTest {

    private ArrayList<MediaItem> result;

    @Test
    public void importsReadablePicturesIntoTheDraftAndReportsFailures() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        File photo = new File(activity.getCacheDir(), "photo.png");
        Files.copy(Paths.get("src/test/resources/publish/photo.png"), photo.toPath());
        ArrayList<MediaItem> items = new ArrayList<>();
        items.add(image(photo.getAbsolutePath()));
        items.add(image(new File(activity.getCacheDir(), "missing.png").getAbsolutePath()));

        new DealMediaDialog(activity, items, new DealMediaDialog.ResultListener() {
            @Override
            public void onItemsSelected(ArrayList<MediaItem> items) {
                result = items;
            }
        }, 7L, false).show();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View finished = dialog.findViewById(R.id.finished_layout);
        long end = System.currentTimeMillis() + 10000;
        while (finished.getVisibility() != View.VISIBLE && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        assertEquals("1", ((TextView) dialog.findViewById(R.id.success_count_text)).getText().toString());
        assertEquals("1", ((TextView) dialog.findViewById(R.id.fail_count_text)).getText().toString());
        dialog.findViewById(R.id.into_edit_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(result);
        assertEquals(1, result.size());
        String imported = result.get(0).toImageItem().getUsedPath();
        assertTrue(imported, imported.contains(File.separator + "draft" + File.separator + "0" + File.separator + "7" + File.separator));
        assertTrue(new File(imported).length() > 0);
    }

    private static ImageItem image(String path) {
        ImageItem item = (ImageItem) MediaItem.createItem(MediaItem.TYPE_IMAGE);
        item.setUsedPath(path);
        item.setSrcPath(path);
        return item;
    }
}
