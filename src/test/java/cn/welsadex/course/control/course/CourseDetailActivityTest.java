package cn.welsadex.course.control.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import cn.welsadex.course.AppTestRunner;
import cn.welsadex.course.R;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.account.LoginActivity;
import cn.welsadex.course.control.comment.CommentActivity;
import cn.welsadex.course.common.widget.listview.pulltorefresh.XListView;
import cn.welsadex.course.domain.db.CourseDatabase;
import cn.welsadex.course.domain.entity.user.User;

/** A course opened as its feeds open it (CourseDetailActivity.launch), on the backend stand-in's answers. */
@RunWith(AppTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class CourseDetailActivityTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        BackendServer.start(new File("src/test/resources/course/detail"));
    }

    @Test
    public void showsTheCourseAndSendsALoggedOutBuyerToLogin() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseDetailActivity.class)
                .putExtra("courseId", "c100").putExtra("op_source", 1);
        CourseDetailActivity activity = Robolectric.buildActivity(CourseDetailActivity.class, intent).setup().visible().get();

        TextView title = (TextView) activity.findViewById(R.id.course_detail_title);
        for (int i = 0; i < 100 && title.getText().length() == 0; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        assertEquals("手冲咖啡入门", title.getText().toString());
        assertEquals("咖啡老师", ((TextView) activity.findViewById(R.id.course_detail_author_name)).getText().toString());
        assertEquals("￥9.90", ((TextView) activity.findViewById(R.id.course_detail_price)).getText().toString());
        assertEquals("￥19.90", ((TextView) activity.findViewById(R.id.course_detail_original_price)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.course_detail_price_layout).getVisibility());
        ListView list = (ListView) activity.findViewById(R.id.listview);
        assertTrue(list.getAdapter().getCount() >= 2);

        activity.findViewById(R.id.course_detail_purchase_btn).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Before
    public void useCourseData() throws Exception {
        BackendServer.start(new File("src/test/resources/course/detail"));
    }

    @After
    public void logout() {
        AccountManager.getInstance().logout(RuntimeEnvironment.getApplication());
    }

    private static void login(String userId) {
        User user = new User();
        user.setId(userId);
        user.setToken("t1");
        AccountManager.getInstance().loginUser(RuntimeEnvironment.getApplication(), user);
    }

    private static void waitFor(BooleanSupplier done) throws Exception {
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }

    private static boolean requested(String start) {
        for (String request : BackendServer.requests().toArray(new String[0])) {
            if (request.startsWith(start)) {
                return true;
            }
        }
        return false;
    }

    /** Opens the screen with the intent a caller built and waits for the course's title. */
    private static CourseDetailActivity open(Intent intent) throws Exception {
        final CourseDetailActivity activity = Robolectric.buildActivity(CourseDetailActivity.class, intent).setup().visible().get();
        final TextView title = (TextView) activity.findViewById(R.id.course_detail_title);
        waitFor(() -> title.getText().length() > 0);
        return activity;
    }

    /** The intent a launch* entry starts from a caller screen. */
    private static Intent launched(java.util.function.Consumer<Activity> launch) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        launch.accept(caller);
        return shadowOf(caller).getNextStartedActivity();
    }

    private static CourseDetailActivity openC100() throws Exception {
        return open(launched(c -> CourseDetailActivity.launch(c, "c100", 1)));
    }

    /** Clicks row position of the bottom menu that is up. */
    private static void pickMenuItem(int position) {
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        list.getAdapter().getView(position, null, list).performClick();
    }

    @Test
    public void likeCountsUpAndIsSent() throws Exception {
        login("u1");
        CourseDetailActivity activity = openC100();
        final TextSwitcher likes = (TextSwitcher) activity.findViewById(R.id.course_detail_like_num);

        activity.findViewById(R.id.course_detail_like_layout).performClick();
        assertEquals("13", ((TextView) likes.getCurrentView()).getText().toString());
        waitFor(() -> requested("POST course2.service.example/api/v2/like sessionId=t1&userId=u1&courseId=c100"));
        assertTrue(requested("POST course2.service.example/api/v2/like sessionId=t1&userId=u1&courseId=c100"));
        // A refused like would count back down to 12 with a toast.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        assertEquals("13", ((TextView) likes.getCurrentView()).getText().toString());
        assertEquals(null, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void favoriteIsSentAndConfirmed() throws Exception {
        login("u1");
        CourseDetailActivity activity = openC100();

        activity.findViewById(R.id.title_favorite_image).performClick();
        String done = activity.getString(R.string.favorite_success);
        waitFor(() -> done.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(done, ShadowToast.getTextOfLatestToast());
        assertTrue(requested("POST course2.service.example/api/v2/favorite sessionId=t1&userId=u1&courseId=c100"));
    }

    @Test
    public void followTheAuthor() throws Exception {
        login("u1");
        CourseDetailActivity activity = openC100();
        TextView follow = (TextView) activity.findViewById(R.id.course_detail_follow_text);
        assertEquals(activity.getString(R.string.title_attent), follow.getText().toString());

        activity.findViewById(R.id.follow_btn_layout).performClick();
        assertEquals(activity.getString(R.string.attent_already), follow.getText().toString());
        waitFor(() -> requested("PUT course2.service.example/api/v2/user/follow/u7"));
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        assertEquals(activity.getString(R.string.attent_already), follow.getText().toString());
    }

    @Test
    public void commentsRowOpensTheCourseComments() throws Exception {
        CourseDetailActivity activity = openC100();

        activity.findViewById(R.id.course_detail_comment_layout).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("c100", next.getStringExtra("courseId"));
    }

    @Test
    public void reportSendsTheChosenReason() throws Exception {
        login("u1");
        CourseDetailActivity activity = openC100();

        activity.findViewById(R.id.title_more_image).performClick();
        pickMenuItem(0);
        pickMenuItem(0);
        String done = activity.getString(R.string.report_success);
        waitFor(() -> done.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(done, ShadowToast.getTextOfLatestToast());
        assertTrue(requested("POST course2.service.example/api/v2/report sourceId=c100&rType=1"));
    }

    @Test
    public void authorDeletesOwnCourse() throws Exception {
        login("u7");
        CourseDetailActivity activity = openC100();

        activity.findViewById(R.id.title_more_image).performClick();
        pickMenuItem(1);
        Dialog confirm = ShadowDialog.getLatestDialog();
        ((MaterialDialog) confirm).getActionButton(DialogAction.POSITIVE).performClick();
        waitFor(() -> activity.isFinishing());
        assertTrue(requested("DELETE course2.service.example/api/v2/publish/c100?sessionId=t1&userId=u7"));
        assertEquals(activity.getString(R.string.delete_course_success), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void downloadThenOpenFromDownloads() throws Exception {
        BackendServer.start(new File("src/test/resources/course/free"));
        login("u1");
        CourseDetailActivity activity = openC100();

        // On a mobile network (Robolectric's default) the download is asked for first.
        activity.findViewById(R.id.title_download_layout).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(activity.getString(R.string.download_started), ShadowToast.getTextOfLatestToast());
        assertNotNull(CourseDatabase.getInstance(activity).getDaoSession().getDownloadTaskDao().load("c100"));

        BackendServer.start(new File("src/test/resources/course/none"));
        CourseDetailActivity offline = open(launched(c ->
                CourseDetailActivity.launchFromDownloaded(c, "c100", 9, true)));
        assertEquals("冷萃咖啡", ((TextView) offline.findViewById(R.id.course_detail_title)).getText().toString());
        assertEquals(View.GONE, offline.findViewById(R.id.title_download_layout).getVisibility());
    }

    /** Signed out, a downloads entry opens the course online; a scroll that stops at the end brings the bars back. */
    @Test
    public void downloadsEntrySignedOutScrollsToTheEnd() throws Exception {
        CourseDetailActivity activity = open(launched(c -> CourseDetailActivity.launchFromDownloaded(c, "c100", 9, true)));
        XListView list = (XListView) activity.findViewById(R.id.listview);
        View more = activity.findViewById(R.id.title_more_image);
        // as a scroll down hid it
        more.setVisibility(View.GONE);

        // the comments may still come in and lengthen the list: the scroll to its end is made until it stops there
        waitFor(() -> {
            list.setSelection(list.getCount() - 1);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
            return more.getVisibility() == View.VISIBLE;
        });
        assertEquals(View.VISIBLE, more.getVisibility());
    }

    /** Each launch* entry's source extras reach the detail request as the parameters the source type calls for. */
    @Test
    public void launchEntriesSendTheirSource() throws Exception {
        open(launched(c -> CourseDetailActivity.launchFromMoment(c, "c100", 20, "m1", "d1", 2, 4)));
        assertTrue(requested("GET course2.service.example/api/v2/course?")
                && String.join("\n", BackendServer.requests()).contains("opMomentId=m1"));
        assertTrue(String.join("\n", BackendServer.requests()).contains("opMomentDiscussionId=d1"));

        open(launched(c -> CourseDetailActivity.launchFromTopicCategory(c, "c100", 3, "cat9", 1, 5)));
        assertTrue(String.join("\n", BackendServer.requests()).contains("opSourceCategoryId=cat9"));

        open(launched(c -> CourseDetailActivity.launch(c, "c100", 6, 2, "u5")));
        assertTrue(String.join("\n", BackendServer.requests()).contains("opSourceUserId=u5"));
    }
}
