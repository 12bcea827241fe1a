package cn.welsadex.course.control.publish.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import cn.welsadex.course.control.account.AccountTests;
import cn.welsadex.course.AppTestRunner;
import cn.welsadex.course.R;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.common.widget.toolbar.titlebar.LImageRTextTitle;
import cn.welsadex.course.control.me.CropActivity;
import cn.welsadex.course.control.publish.topiccategory.AddTopicCategoryActivity;
import cn.welsadex.course.domain.dao.draft.Draft;
import cn.welsadex.course.domain.db.CourseDatabase;
import cn.welsadex.course.domain.entity.media.ImageItem;
import cn.welsadex.course.domain.entity.media.MediaItem;
import cn.welsadex.course.domain.entity.media.MediaItemParseUtil;
import cn.welsadex.course.domain.entity.user.User;

/** The cover's "crop" option: the cropped picture becomes the draft's cover; an offline publish leaves the draft failed. */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditActivityTest {

    @Test
    public void croppedCoverReplacesTheDraftsCover() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AccountTests.signIn("user-1", "token-1");
        File file = new File(app.getCacheDir(), "cover.png");
        ArrayList<MediaItem> pictures = picture(file);
        Draft draft = new Draft();
        CourseDatabase.getInstance(app).getDaoSession().getDraftDao().insertOrReplace(draft);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        EditActivity.start(caller, pictures, draft.getId(), null, null);
        ActivityController<EditActivity> editing = Robolectric.buildActivity(EditActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().visible();
        EditActivity editor = editing.get();
        idle();

        ListView rows = (ListView) editor.findViewById(R.id.listview);
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.item_edit_image_layout).performClick();
        TextView crop = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text2);
        assertEquals(editor.getString(R.string.edit_options_crop), crop.getText().toString());
        crop.performClick();
        Intent toCrop = shadowOf(editor).getNextStartedActivity();
        assertEquals(CropActivity.class.getName(), toCrop.getComponent().getClassName());
        CropActivity cropper = Robolectric.buildActivity(CropActivity.class, toCrop).setup().visible().get();
        cropper.findViewById(R.id.button_use).performClick();
        for (int i = 0; i < 200 && !cropper.isFinishing(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        String cropped = shadowOf(cropper).getResultIntent().getStringExtra("return_path");
        shadowOf(editor).receiveResult(toCrop, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
        idle();

        Draft saved = (Draft) CourseDatabase.getInstance(app).getDaoSession().getDraftDao().load(draft.getId());
        ImageItem savedCover = MediaItemParseUtil.stringToMediaItemList(saved.getEditList()).get(0).toImageItem();
        assertEquals(cropped, savedCover.getUsedPath());
        assertTrue(new File(cropped).length() > 0);
        assertEquals(file.getAbsolutePath(), savedCover.getSrcPath());
        // the user leaves the editor: its auto-save timer (every minute, on a thread of its own) stops with it
        editing.pause();
    }

    @Test
    public void publishWithNoNetworkLeavesTheDraftFailed() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AccountTests.signIn("user-1", "token-1");
        Draft draft = new Draft();
        CourseDatabase.getInstance(app).getDaoSession().getDraftDao().insertOrReplace(draft);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        EditActivity.start(caller, picture(new File(app.getCacheDir(), "photo.png")), draft.getId(), new String[] {"美食"}, null);
        ActivityController<EditActivity> editing = Robolectric.buildActivity(EditActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().visible();
        EditActivity editor = editing.get();
        idle();
        ListView rows = (ListView) editor.findViewById(R.id.listview);
        ((EditText) rows.getChildAt(0).findViewById(R.id.item_edit_title_edittext)).setText("第一篇");
        ((EditText) rows.getChildAt(1).findViewById(R.id.item_edit_edittext)).setText("一段字");
        ((LImageRTextTitle) editor.findViewById(R.id.titleBar)).getRightText().performClick();
        Intent toPublish = shadowOf(editor).getNextStartedActivity();

        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        AddTopicCategoryActivity publish = Robolectric.buildActivity(AddTopicCategoryActivity.class, toPublish).setup().get();
        publish.findViewById(R.id.add_category_publish_btn).performClick();
        assertTrue(publish.isFinishing());
        shadowOf(editor).receiveResult(toPublish, Activity.RESULT_OK, shadowOf(publish).getResultIntent());
        assertTrue(editor.isFinishing());
        editing.pause();

        Draft saved = (Draft) CourseDatabase.getInstance(app).getDaoSession().getDraftDao().load(draft.getId());
        assertEquals(2, saved.getState());
    }

    /** A picture of the album, as the editor is given it. */
    private static ArrayList<MediaItem> picture(File file) throws Exception {
        Files.copy(Paths.get("src/test/resources/publish/cover.png"), file.toPath());
        ImageItem cover = (ImageItem) MediaItem.createItem(MediaItem.TYPE_IMAGE);
        cover.setSrcPath(file.getAbsolutePath());
        cover.setUsedPath(file.getAbsolutePath());
        cover.setUsedWidth(320);
        cover.setUsedHeight(240);
        ArrayList<MediaItem> pictures = new ArrayList<>();
        pictures.add(cover);
        return pictures;
    }

    private static void idle() throws InterruptedException {
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
