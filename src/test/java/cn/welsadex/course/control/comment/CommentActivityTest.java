package cn.welsadex.course.control.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;
import cn.welsadex.course.AppTestRunner;
import cn.welsadex.course.R;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.account.AccountTests;
import cn.welsadex.course.control.input.InputBar;

/** All comments of a course, opened as the course page's "all comments" row opens them. */
@RunWith(AppTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class CommentActivityTest {

    @BeforeClass
    public static void startBackend() throws Exception {
        BackendServer.start(new File("src/test/resources/course/detail"));
    }

    private static TextView find(View v, String text) {
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return (TextView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The list's rows as its adapter binds them. */
    private static TextView findInRows(ListView list, String text) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            TextView found = find(adapter.getView(i, null, list), text);
            if (found != null) return found;
        }
        return null;
    }

    /** The comments of course c100 as the course page opens them, with the given extras too, once a row shows the text. */
    private static CommentActivity openUntilListed(String text, Intent extras) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class)
                .putExtra("courseId", "c100").putExtra("op_source", 2).putExtra("op_source_pos", -1).putExtras(extras);
        CommentActivity activity = Robolectric.buildActivity(CommentActivity.class, intent).setup().visible().get();
        ListView list = (ListView) activity.findViewById(R.id.listview);
        for (int i = 0; i < 100 && findInRows(list, text) == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        return activity;
    }

    @Test
    public void listsTheCourseCommentsAboveTheInputBar() throws Exception {
        CommentActivity activity = openUntilListed("讲得很清楚", new Intent());
        ListView list = (ListView) activity.findViewById(R.id.listview);
        assertNotNull(findInRows(list, "讲得很清楚"));
        assertNotNull(findInRows(list, "小李"));
        assertTrue(activity.findViewById(R.id.inputbar) instanceof InputBar);
        // A plain bar: text and send shown, the panels closed until one is opened.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.inputbar_top_send_button).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.input_bottom_container).getVisibility());
        assertTrue(list.getHeight() > activity.findViewById(R.id.inputbar).getHeight());
    }

    /** A signed-in viewer gets a comment whose user is gone (the answer has no "user"): the row shows, without delete. */
    @Test
    public void aCommentWithoutItsUserIsListedToASignedInViewer() throws Exception {
        AccountTests.signIn("u1", "t1");
        BackendServer.start(new File("src/test/resources/course/nouser"));
        try {
            CommentActivity activity = openUntilListed("作者已注销", new Intent());
            ListView list = (ListView) activity.findViewById(R.id.listview);
            TextView content = findInRows(list, "作者已注销");
            assertNotNull(content);
            View row = content.getRootView();
            assertEquals(View.GONE, row.findViewById(R.id.comment_item_delete).getVisibility());
        } finally {
            BackendServer.start(new File("src/test/resources/course/detail"));
            AccountManager.getInstance().logout(RuntimeEnvironment.getApplication());
        }
    }

    /** With a first page of 20, a pull up (the footer) asks for the next 20 and lists them below the first. */
    @Test
    public void aPullUpListsTheNextPageBelowTheFirst() throws Exception {
        BackendServer.start(new File("src/test/resources/course/fullpage"));
        try {
            CommentActivity activity = openUntilListed("第20条", new Intent());
            ListView list = (ListView) activity.findViewById(R.id.listview);
            int rows = list.getCount();
            list.getAdapter().getView(rows - 1, null, list).performClick();
            for (int i = 0; i < 100 && list.getCount() == rows; i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            }
            assertEquals(rows + 20, list.getCount());
            assertTrue(BackendServer.requests().toString().contains("start=20"));
        } finally {
            BackendServer.start(new File("src/test/resources/course/detail"));
        }
    }

    /** "[/u24]" is the bar's token for "$": typing on after it and sending the reply posts the sign. */
    @Test
    public void aDollarSignTokenIsTypedOnAndSentAsTheSign() throws Exception {
        AccountTests.signIn("u1", "t1");
        try {
            CommentActivity activity = openUntilListed("讲得很清楚",
                    new Intent().putExtra("username", "小李").putExtra("userId", "u9").putExtra("commentId", "m1"));

            EditText edit = (EditText) activity.findViewById(R.id.inputbar_top_edittext);
            edit.append("[/u24]");
            edit.append("5");
            assertEquals("@小李：[/u24]5", edit.getText().toString());
            activity.findViewById(R.id.inputbar_top_send_button).performClick();
            for (int i = 0; i < 200 && !posted("content=%245"); i++) {
                Thread.sleep(50);
                ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            }
            assertTrue(posted("content=%245"));
        } finally {
            AccountManager.getInstance().logout(RuntimeEnvironment.getApplication());
        }
    }

    private static boolean posted(String part) {
        for (String request : BackendServer.requests()) {
            if (request.startsWith("POST ") && request.contains("/comment ") && request.contains(part)) {
                return true;
            }
        }
        return false;
    }
}
