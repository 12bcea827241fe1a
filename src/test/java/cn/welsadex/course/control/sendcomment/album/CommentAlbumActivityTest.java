package cn.welsadex.course.control.sendcomment.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.net.URLDecoder;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;
import com.alibaba.sdk.android.oss.OSSServiceProvider;

import cn.welsadex.course.QueryOnlyProvider;
import cn.welsadex.course.control.account.AccountTests;
import cn.welsadex.course.AppTestRunner;
import cn.welsadex.course.R;
import cn.welsadex.course.common.widget.toolbar.titlebar.LImageRTextTitle;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.comment.AddCommentActivity;
import cn.welsadex.course.domain.entity.user.User;

/** The comment editor's image picker: opened from the editor's image button, its choice goes back to the editor and is sent with the comment. */
@RunWith(AppTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class CommentAlbumActivityTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void login() {
        AccountTests.signIn("u1", "t1");
    }

    @After
    public void logout() {
        AccountManager.getInstance().logout(RuntimeEnvironment.getApplication());
    }

    /** The device's image library as MediaStore answers it: the rows a test puts in. */
    public static class MediaImages extends QueryOnlyProvider {
        static Object[][] rows = new Object[0][];

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] row : rows) {
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }
    }

    @Test
    public void sendsTheEditorsCommentWithAPickedPicture() throws Exception {
        BackendServer.start(new File("src/test/resources/start-data"));
        File first = folder.newFile("a.jpg");
        File second = folder.newFile("b.jpg");
        MediaImages.rows = new Object[][]{
                {first.getAbsolutePath(), 2000L, 640, 480},
                {second.getAbsolutePath(), 1000L, 640, 480}};
        Robolectric.setupContentProvider(MediaImages.class, MediaStore.AUTHORITY);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        AddCommentActivity.startWithSource(caller, "u1", "c200", null, null, "u1", 0, -1);
        AddCommentActivity editor = Robolectric.buildActivity(AddCommentActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().visible().get();
        editor.findViewById(R.id.add_image_image).performClick();
        Intent pick = shadowOf(editor).getNextStartedActivity();
        assertEquals(CommentAlbumActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals(9, pick.getIntExtra("max_count", 0));

        CommentAlbumActivity album = Robolectric.buildActivity(CommentAlbumActivity.class, pick).setup().visible().get();
        RecyclerView grid = (RecyclerView) album.findViewById(R.id.recyclerview);
        for (int i = 0; i < 200 && grid.getAdapter().getItemCount() < 2; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        assertEquals(2, grid.getAdapter().getItemCount());
        grid.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 1080, 1920);
        grid.getChildAt(0).findViewById(R.id.item_album_selected_toggle_layout).performClick();
        // The toggle's flip runs to its end, as it does under a finger; halfway it numbers the pick.
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertEquals("1", ((TextView) grid.getChildAt(0).findViewById(R.id.item_album_selected_toggle_text)).getText().toString());
        LImageRTextTitle title = (LImageRTextTitle) album.findViewById(R.id.title_bar);
        assertEquals("已选择1张图片", title.getRightText().getText().toString());
        title.getRightText().performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(album).getResultCode());
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, shadowOf(album).getResultIntent());
        assertEquals("1", ((TextView) editor.findViewById(R.id.add_image_badgeview)).getText().toString());
        ((EditText) editor.findViewById(R.id.edittext)).setText("拉花讲得很细");
        ((LImageRTextTitle) editor.findViewById(R.id.title_bar)).getRightText().performClick();
        assertTrue(editor.isFinishing());

        // The send job uploads the picture under the server's key, then posts the comment with it.
        String sent = null;
        for (int i = 0; i < 200 && sent == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            for (String request : BackendServer.requests()) {
                if (request.contains("/api/v2/comment ") && request.contains("courseId=c200")) {
                    sent = URLDecoder.decode(request, "UTF-8");
                }
            }
        }
        assertTrue("sent: " + BackendServer.requests(), sent != null && sent.contains("imgObjects={\"img\\/key-1\""));
        assertTrue(OSSServiceProvider.getService().objectFile("course-img", "img/key-1").exists());
    }
}
