package cn.welsadex.course.control.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.os.Looper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.ConscryptMode;

import backend.BackendServer;
import cn.welsadex.course.control.account.AccountTests;
import cn.welsadex.course.AppTestRunner;
import cn.welsadex.course.R;
import cn.welsadex.course.control.me.draft.DraftActivity;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.c.drafts.DraftItemEvent;
import cn.welsadex.course.domain.dao.draft.Draft;
import cn.welsadex.course.domain.dao.draft.DraftDao;
import cn.welsadex.course.domain.db.CourseDatabase;
import cn.welsadex.course.domain.entity.media.ImageItem;
import cn.welsadex.course.domain.entity.media.MediaItem;
import cn.welsadex.course.domain.entity.media.MediaItemParseUtil;
import cn.welsadex.course.domain.entity.media.TextItem;
import cn.welsadex.course.domain.entity.user.User;
import de.greenrobot.event.EventBus;

/**
 * A queued draft whose upload the server refuses: it stays on the drafts screen as failed, with
 * retry offered, and the failure notification's tap opens the drafts screen. (The upload that
 * succeeds is PublishChainTest's.)
 */
@RunWith(AppTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class UploadServiceTest {

    public static class Listener {
        final List<DraftItemEvent> events = new ArrayList<>();

        public void onEvent(DraftItemEvent event) {
            events.add(event);
        }
    }

    private final Listener listener = new Listener();
    private ServiceController<UploadService> service;

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(listener);
        if (service != null) {
            service.destroy();
        }
    }

    @Test
    public void refusedUploadIsKeptForRetryAndItsNotificationOpensTheDrafts() throws Exception {
        // a server that answers nothing
        BackendServer.start(new File("src/test/resources/publish/down"));
        Application context = RuntimeEnvironment.getApplication();
        AccountTests.signIn("user-1", "token-1");

        File photo = new File(context.getCacheDir(), "photo.jpg");
        Files.write(photo.toPath(), "picture bytes".getBytes("UTF-8"));
        ImageItem image = (ImageItem) MediaItem.createItem(MediaItem.TYPE_IMAGE);
        image.setUsedPath(photo.getAbsolutePath());
        image.setUsedWidth(100);
        image.setUsedHeight(80);
        TextItem text = (TextItem) MediaItem.createItem(MediaItem.TYPE_TEXT);
        text.setText("摘要");
        ArrayList<MediaItem> items = new ArrayList<>();
        items.add(image);
        items.add(text);

        Draft draft = new Draft();
        draft.setTitle("标题");
        draft.setEditList(MediaItemParseUtil.mediaItemListToString(items));
        draft.setCategorys("[\"category-1\"]");
        draft.setState(3);
        draft.setStep(0);
        draft.setTime(1);
        DraftDao dao = CourseDatabase.getInstance(context).getDaoSession().getDraftDao();
        dao.deleteAll();
        long id = dao.insert(draft);
        EventBus.getDefault().register(listener);
        DraftActivity drafts = Robolectric.buildActivity(DraftActivity.class,
                new Intent(context, DraftActivity.class)).setup().visible().get();
        RecyclerView list = (RecyclerView) drafts.findViewById(R.id.recyclerview);
        waitFor(list, View.VISIBLE);

        service = Robolectric.buildService(UploadService.class).create().startCommand(0, 1);
        long end = System.currentTimeMillis() + 20000;
        while (!hasType(1) && !hasType(2) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        assertTrue("upload failed: " + BackendServer.requests(), hasType(2));
        assertEquals(2, ((Draft) dao.load(id)).getState());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getItemCount());
        Button action = (Button) list.getChildAt(0).findViewById(R.id.draft_item_button);
        assertEquals(context.getString(R.string.draft_retry), action.getText().toString());

        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        Notification failed = shown.get(shown.size() - 1);
        assertEquals(context.getString(R.string.upload_failed_notification),
                failed.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        failed.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DraftActivity.class.getName(),
                shadowOf(context).getNextStartedActivity().getComponent().getClassName());
    }

    private static void waitFor(View view, int visibility) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (view.getVisibility() != visibility && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private boolean hasType(int type) {
        for (DraftItemEvent event : new ArrayList<>(listener.events)) {
            if (event.getType() == type) {
                return true;
            }
        }
        return false;
    }
}
