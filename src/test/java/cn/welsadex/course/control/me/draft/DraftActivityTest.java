package cn.welsadex.course.control.me.draft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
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
import cn.welsadex.course.control.account.AccountTests;
import cn.welsadex.course.AppTestRunner;
import cn.welsadex.course.R;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.publish.editor.EditActivity;
import cn.welsadex.course.control.upload.UploadService;
import cn.welsadex.course.domain.dao.draft.Draft;
import cn.welsadex.course.domain.dao.draft.DraftDao;
import cn.welsadex.course.domain.db.CourseDatabase;
import cn.welsadex.course.domain.entity.media.ImageItem;
import cn.welsadex.course.domain.entity.media.MediaItem;
import cn.welsadex.course.domain.entity.media.MediaItemParseUtil;
import cn.welsadex.course.domain.entity.media.TextItem;
import cn.welsadex.course.domain.entity.user.User;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

/** The drafts screen's actions on a listed draft: re-edit, retry and pause the upload, delete. */
@RunWith(AppTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class DraftActivityTest {

    private Application app;
    private DraftDao dao;
    private DraftActivity drafts;
    private RecyclerView list;
    private ServiceController<UploadService> service;

    @After
    public void stopService() {
        if (service != null) {
            service.destroy();
        }
    }

    @Before
    public void logIn() {
        app = RuntimeEnvironment.getApplication();
        AccountTests.signIn("user-1", "token-1");
        dao = CourseDatabase.getInstance(app).getDaoSession().getDraftDao();
        dao.deleteAll();
    }

    @Test
    public void reEditingAFailedDraftResetsItAndOpensTheEditor() throws Exception {
        long id = open(2);
        row().performClick();
        // failed draft's menu: retry, edit, delete, cancel
        menuItem(1).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        idle();

        assertEquals(0, ((Draft) dao.load(id)).getState());
        Intent intent = shadowOf(drafts).getNextStartedActivity();
        assertEquals(EditActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<EditActivity> editing = Robolectric.buildActivity(EditActivity.class, intent).setup().visible();
        EditActivity editor = editing.get();
        idle();
        ListView rows = (ListView) editor.findViewById(R.id.listview);
        assertEquals("标题", ((EditText) rows.getChildAt(0).findViewById(R.id.item_edit_title_edittext)).getText().toString());
        // the user leaves the editor: its auto-save timer (every minute, on a thread of its own) stops with it
        editing.pause();
    }

    @Test
    public void retryQueuesTheUploadAndPauseHoldsIt() throws Exception {
        onWifi();
        long id = open(2);
        Button button = (Button) row().findViewById(R.id.draft_item_button);
        assertEquals(app.getString(R.string.draft_retry), button.getText().toString());

        button.performClick();
        idle();
        assertEquals(3, ((Draft) dao.load(id)).getState());
        assertTrue("upload service started", startedUploadService() != null);

        button = (Button) row().findViewById(R.id.draft_item_button);
        assertEquals(app.getString(R.string.draft_pause), button.getText().toString());
        button.performClick();
        idle();
        assertEquals(4, ((Draft) dao.load(id)).getState());
        assertEquals(app.getString(R.string.draft_continue),
                ((Button) row().findViewById(R.id.draft_item_button)).getText().toString());
    }

    @Test
    public void retriedUploadShowsItsProgressAndKeepsItsTime() throws Exception {
        // a server that takes the picture but not the course
        BackendServer.start(new File("src/test/resources/publish/unsubmitted"));
        onWifi();
        Files.copy(Paths.get("src/test/resources/publish/photo.png"), Paths.get(app.getCacheDir() + "/cover.jpg"),
                StandardCopyOption.REPLACE_EXISTING);
        long id = open(2);
        assertEquals("上传失败 0%", text(R.id.draft_item_state_text));
        String time = text(R.id.draft_item_time_text);

        row().findViewById(R.id.draft_item_button).performClick();
        service = Robolectric.buildService(UploadService.class, startedUploadService()).create().startCommand(0, 1);
        for (int i = 0; i < 400 && ((Draft) dao.load(id)).getState() != 2; i++) {
            idle();
        }
        // the row keeps its time and shows the progress the upload reached
        assertEquals("上传失败 99%", text(R.id.draft_item_state_text));
        assertEquals(time, text(R.id.draft_item_time_text));
    }

    @Test
    public void deletedDraftLeavesTheListAndTheTable() throws Exception {
        open(0);
        row().performClick();
        // unedited draft's menu: edit, delete, cancel
        menuItem(1).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        idle();

        assertEquals(0, list.getAdapter().getItemCount());
        assertTrue(dao.loadAll().isEmpty());
        assertEquals(View.VISIBLE, drafts.findViewById(R.id.common_image_text_tips_layout).getVisibility());
    }

    /** Stores one draft in the given state, opens the drafts screen and waits for its row. */
    private long open(int state) throws Exception {
        ImageItem image = (ImageItem) MediaItem.createItem(MediaItem.TYPE_IMAGE);
        image.setUsedPath(app.getCacheDir() + "/cover.jpg");
        TextItem text = (TextItem) MediaItem.createItem(MediaItem.TYPE_TEXT);
        text.setText("摘要");
        ArrayList<MediaItem> items = new ArrayList<>();
        items.add(image);
        items.add(text);
        Draft draft = new Draft();
        draft.setTitle("标题");
        draft.setEditList(MediaItemParseUtil.mediaItemListToString(items));
        draft.setCategorys("[\"美食\"]");
        draft.setState(state);
        draft.setTime(System.currentTimeMillis());
        long id = dao.insert(draft);
        drafts = Robolectric.buildActivity(DraftActivity.class).setup().visible().get();
        list = (RecyclerView) drafts.findViewById(R.id.recyclerview);
        for (int i = 0; i < 200 && list.getChildCount() == 0; i++) {
            idle();
        }
        return id;
    }

    private void onWifi() {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The upload service's intent among the services started, null when none is. */
    private Intent startedUploadService() {
        for (Intent service = shadowOf(app).getNextStartedService(); service != null; service = shadowOf(app).getNextStartedService()) {
            if (UploadService.class.getName().equals(service.getComponent().getClassName())) {
                return service;
            }
        }
        return null;
    }

    private String text(int id) throws InterruptedException {
        return ((TextView) row().findViewById(id)).getText().toString();
    }

    private View row() throws InterruptedException {
        idle();
        return list.getChildAt(0);
    }

    private static View menuItem(int position) {
        Dialog menu = ShadowDialog.getLatestDialog();
        ListView items = (ListView) menu.findViewById(R.id.listview);
        return items.getAdapter().getView(position, null, items);
    }

    private static void idle() throws InterruptedException {
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
