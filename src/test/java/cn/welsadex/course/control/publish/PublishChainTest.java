package cn.welsadex.course.control.publish;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import backend.BackendServer;
import cn.welsadex.course.QueryOnlyProvider;
import cn.welsadex.course.control.account.AccountTests;
import cn.welsadex.course.AppTestRunner;
import cn.welsadex.course.R;
import cn.welsadex.course.common.widget.toolbar.titlebar.LImageRTextTitle;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.discover.category.CategoryDetailActivity;
import cn.welsadex.course.control.me.draft.DraftActivity;
import cn.welsadex.course.control.publish.editor.EditActivity;
import cn.welsadex.course.control.publish.gallery.AlbumActivity;
import cn.welsadex.course.control.publish.topiccategory.AddTopicCategoryActivity;
import cn.welsadex.course.control.upload.UploadService;
import cn.welsadex.course.domain.dao.draft.Draft;
import cn.welsadex.course.domain.db.CourseDatabase;
import cn.welsadex.course.domain.entity.media.MediaItemParseUtil;
import cn.welsadex.course.domain.entity.user.User;
import com.alibaba.sdk.android.oss.OSSServiceProvider;

/**
 * A post made as the user makes it: the category page's publish button, a picture picked in the
 * album from the device's media store, title and text in the editor, publish on the category
 * screen; the upload service puts the picture into the OSS store and the draft leaves the list.
 */
@RunWith(AppTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PublishChainTest {

    /** The device's media store: one picture row, no videos. */
    public static class MediaStoreRows extends QueryOnlyProvider {
        static String picture;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            if (uri.getPath().contains("images")) {
                cursor.addRow(new Object[] {picture, 1765800000L, 0, 0});
            }
            return cursor;
        }
    }

    private ServiceController<UploadService> service;

    @After
    public void stopService() {
        if (service != null) {
            service.destroy();
        }
    }

    @Test
    public void pictureFromTheAlbumIsPublishedIntoOssAndLeavesTheDrafts() throws Exception {
        BackendServer.start(new File("src/test/resources/publish/server"));
        Application app = RuntimeEnvironment.getApplication();
        AccountTests.signIn("user-1", "token-1");
        CourseDatabase.getInstance(app).getDaoSession().getDraftDao().deleteAll();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        File photo = new File(app.getCacheDir(), "IMG_0001.png");
        Files.copy(Paths.get("src/test/resources/publish/photo.png"), photo.toPath());
        MediaStoreRows.picture = photo.getAbsolutePath();
        Robolectric.setupContentProvider(MediaStoreRows.class, "media");

        // the category page's publish button
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        CategoryDetailActivity.start(caller, "c1", 0, 0);
        CategoryDetailActivity category = Robolectric.buildActivity(CategoryDetailActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().visible().get();
        LImageRTextTitle categoryTitle = (LImageRTextTitle) category.findViewById(R.id.titleBar);
        for (int i = 0; i < 200 && !"美食".contentEquals(categoryTitle.getTitleView().getText()); i++) {
            idle();
        }
        category.findViewById(R.id.publish).performClick();
        Intent toAlbum = shadowOf(category).getNextStartedActivity();
        assertEquals(AlbumActivity.class.getName(), toAlbum.getComponent().getClassName());

        // the album lists the store's picture; pick it and go on
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, toAlbum).setup().visible().get();
        RecyclerView grid = album.getRecyclerView();
        for (int i = 0; i < 200 && grid.getChildCount() == 0; i++) {
            idle();
        }
        assertEquals(1, grid.getAdapter().getItemCount());
        grid.getChildAt(0).findViewById(R.id.item_album_selected_toggle_layout).performClick();
        ((LImageRTextTitle) album.findViewById(R.id.titleBar)).getRightText().performClick();
        Dialog importing = ShadowDialog.getLatestDialog();
        View finished = importing.findViewById(R.id.finished_layout);
        for (int i = 0; i < 200 && finished.getVisibility() != View.VISIBLE; i++) {
            idle();
        }
        importing.findViewById(R.id.into_edit_button).performClick();
        idle();
        assertTrue(album.isFinishing());
        shadowOf(category).receiveResult(toAlbum, Activity.RESULT_OK, shadowOf(album).getResultIntent());

        // the editor: title and text, then next
        Intent toEditor = shadowOf(category).getNextStartedActivity();
        ActivityController<EditActivity> editing = Robolectric.buildActivity(EditActivity.class, toEditor).setup().visible();
        EditActivity editor = editing.get();
        ListView rows = (ListView) editor.findViewById(R.id.listview);
        idle();
        ((EditText) rows.getChildAt(0).findViewById(R.id.item_edit_title_edittext)).setText("第一篇");
        ((EditText) rows.getChildAt(1).findViewById(R.id.item_edit_edittext)).setText("一张图");
        ((LImageRTextTitle) editor.findViewById(R.id.titleBar)).getRightText().performClick();
        Intent toPublish = shadowOf(editor).getNextStartedActivity();
        assertEquals(AddTopicCategoryActivity.class.getName(), toPublish.getComponent().getClassName());
        // the user leaves the editor: its auto-save timer (every minute, on a thread of its own) stops with it
        editing.pause();

        // the category carried from the page allows publishing
        AddTopicCategoryActivity publish = Robolectric.buildActivity(AddTopicCategoryActivity.class, toPublish)
                .setup().get();
        publish.findViewById(R.id.add_category_publish_btn).performClick();
        Intent toService = shadowOf(app).getNextStartedService();
        while (toService != null && !UploadService.class.getName().equals(toService.getComponent().getClassName())) {
            toService = shadowOf(app).getNextStartedService();
        }
        assertTrue("upload service started", toService != null);

        DraftActivity drafts = Robolectric.buildActivity(DraftActivity.class).setup().get();
        RecyclerView list = (RecyclerView) drafts.findViewById(R.id.recyclerview);
        for (int i = 0; i < 200 && list.getAdapter().getItemCount() == 0; i++) {
            idle();
        }
        assertEquals(1, list.getAdapter().getItemCount());
        Draft queued = (Draft) CourseDatabase.getInstance(app).getDaoSession().getDraftDao().loadAll().get(0);
        assertEquals(3, queued.getState());
        String cover = MediaItemParseUtil.stringToMediaItemList(queued.getEditList()).get(0).toImageItem().getUsedPath();
        byte[] picture = Files.readAllBytes(Paths.get(cover));
        service = Robolectric.buildService(UploadService.class, toService).create().startCommand(0, 1);
        for (int i = 0; i < 400 && !CourseDatabase.getInstance(app).getDaoSession().getDraftDao().loadAll().isEmpty(); i++) {
            idle();
        }

        File stored = OSSServiceProvider.getService().objectFile("course-img", "img/key-1");
        assertTrue("uploaded: " + BackendServer.requests(), stored.exists());
        assertArrayEquals(picture, Files.readAllBytes(stored.toPath()));
        idle();
        assertEquals(0, list.getAdapter().getItemCount());
    }

    private static void idle() throws InterruptedException {
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
