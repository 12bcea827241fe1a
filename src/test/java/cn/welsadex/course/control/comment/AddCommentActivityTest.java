package cn.welsadex.course.control.comment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.annotation.ConscryptMode;

import java.io.File;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;


import cn.welsadex.course.control.account.AccountTests;
import cn.welsadex.course.AppTestRunner;
import cn.welsadex.course.R;
import cn.welsadex.course.common.widget.toolbar.titlebar.LImageRTextTitle;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.domain.db.CourseDatabase;
import cn.welsadex.course.domain.entity.comment.DBComment;
import cn.welsadex.course.domain.entity.user.User;

/** The full-screen comment editor, opened with the intent its reply entry builds. */
@RunWith(AppTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AddCommentActivityTest {

    @Before
    public void login() {
        AccountTests.signIn("u1", "t1");
    }

    @After
    public void logout() {
        AccountManager.getInstance().logout(RuntimeEnvironment.getApplication());
    }

    /** The editor as a reply to 小李 on course c100 opens it. */
    static AddCommentActivity openReply() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        AddCommentActivity.startWithReplyTo(caller, "u1", "c100", "u9", "小李", 2, null, -1, -1);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        return Robolectric.buildActivity(AddCommentActivity.class, intent).setup().visible().get();
    }

    private static int sentState(Activity activity) {
        for (Object row : CourseDatabase.getInstance(activity).getDaoSession().getDBCommentDao().loadAll()) {
            if ("讲得好".equals(((DBComment) row).getContent())) {
                return ((DBComment) row).getState();
            }
        }
        return -1;
    }

    @Test
    public void aReplyIsSavedWithoutItsPrefixAndSent() throws Exception {
        BackendServer.start(new File("src/test/resources/course/detail"));
        AddCommentActivity activity = openReply();
        EditText edit = (EditText) activity.findViewById(R.id.edittext);
        assertEquals("@小李：", edit.getText().toString());

        edit.append("讲得好");
        assertEquals("3/300", ((TextView) activity.findViewById(R.id.length_tips_text)).getText().toString());
        ((LImageRTextTitle) activity.findViewById(R.id.title_bar)).getRightText().performClick();

        DBComment saved = null;
        for (Object row : CourseDatabase.getInstance(activity).getDaoSession().getDBCommentDao().loadAll()) {
            if ("讲得好".equals(((DBComment) row).getContent())) {
                saved = (DBComment) row;
            }
        }
        assertEquals("u9", saved.getReplyUid());
        assertEquals("c100", saved.getCourseId());
        // The send job answers within the test: the row is marked sent (state 2).
        for (int i = 0; i < 200 && sentState(activity) != 2; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        assertEquals(2, sentState(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backAsksBeforeDroppingWrittenText() {
        AddCommentActivity activity = openReply();
        ((EditText) activity.findViewById(R.id.edittext)).append("草稿");

        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(activity.isFinishing());
    }
}
