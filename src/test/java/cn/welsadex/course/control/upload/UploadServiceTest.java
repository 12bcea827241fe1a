package cn.welsadex.course.control.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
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

import backend.BackendServer;
import cn.welsadex.course.R;
import cn.welsadex.course.control.me.draft.DraftActivity;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.c.drafts.DraftItemEvent;
import cn.welsadex.course.domain.dao.draft.Draft;
import cn.welsadex.course.domain.db.CourseDatabase;
import cn.welsadex.course.domain.entity.media.ImageItem;
import cn.welsadex.course.domain.entity.media.MediaItem;
import cn.welsadex.course.domain.entity.media.MediaItemParseUtil;
import cn.welsadex.course.domain.entity.media.TextItem;
import cn.welsadex.course.domain.entity.user.User;
import com.alibaba.sdk.android.oss.OSSServiceProvider;
import de.greenrobot.event.EventBus;

/**
 * A published draft (state 3), listed on the drafts screen, is uploaded by the service into the OSS
 * store, submitted, and leaves the drafts table and the list.
 */
@RunWith(HttpRunner.class)
public class UploadServiceTest {

    public static class Listener {
        final List<DraftItemEvent> events = new ArrayList<>();

        public void onEvent(DraftItemEvent event) {
            events.add(event);
        }
    }

    private final Listener listener = new Listener();

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(listener);
    }

    @Test
    public void publishedDraftIsUploadedAndLeavesTheDrafts() throws Exception {
        BackendServer.start(new File("src/test/resources/publish/server"));
        Context context = RuntimeEnvironment.getApplication();
        User user = new User();
        user.setId("user-1");
        user.setToken("token-1");
        AccountManager.getInstance().loginUser(context, user);

        byte[] bytes = "picture bytes".getBytes("UTF-8");
        File photo = new File(context.getCacheDir(), "photo.jpg");
        Files.write(photo.toPath(), bytes);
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
        CourseDatabase.getInstance(context).getDaoSession().getDraftDao().deleteAll();
        CourseDatabase.getInstance(context).getDaoSession().getDraftDao().insert(draft);
        EventBus.getDefault().register(listener);
        DraftActivity drafts = Robolectric.buildActivity(DraftActivity.class,
                new Intent(context, DraftActivity.class)).setup().get();
        RecyclerView list = (RecyclerView) drafts.findViewById(R.id.recyclerview);
        waitFor(list, View.VISIBLE);
        assertEquals(1, list.getAdapter().getItemCount());

        Robolectric.buildService(UploadService.class).create().startCommand(0, 1);
        long end = System.currentTimeMillis() + 20000;
        while (!hasType(1) && !hasType(2) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }

        assertTrue("upload finished: " + BackendServer.requests(), hasType(1));
        assertEquals("course-100", listener.events.get(listener.events.size() - 1).getCourseId());
        File stored = OSSServiceProvider.getService().objectFile("course-img", "img/key-1");
        assertArrayEquals(bytes, Files.readAllBytes(stored.toPath()));
        assertTrue(CourseDatabase.getInstance(context).getDaoSession().getDraftDao().loadAll().isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, drafts.findViewById(R.id.common_image_text_tips_layout).getVisibility());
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
