package cn.welsadex.course.control.moment.discuss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;
import cn.welsadex.course.AppTestRunner;
import cn.welsadex.course.R;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.account.AccountTests;
import cn.welsadex.course.domain.entity.user.User;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

/** A discussion as a circle's list opens it: its vote, its comments and replies, and a report. */
@RunWith(AppTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MomentDiscussDetailActivityTest {

    @After
    public void tearDown() throws Exception {
        AccountTests.resetApp();
    }

    @Test
    public void aDiscussionShowsItsCommentsTakesAVoteAndIsReported() throws Exception {
        BackendServer.start(new File("src/test/resources/moments"));
        Context app = RuntimeEnvironment.getApplication();
        AccountTests.signIn("u1", "t1");
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        MomentDiscussDetailActivity.start(caller, "d3", "m2", 0, 1, 0);
        Activity detail = Robolectric.buildActivity(MomentDiscussDetailActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().visible().get();
        View root = detail.getWindow().getDecorView();
        ListView list = (ListView) detail.findViewById(R.id.listview);
        for (int i = 0; i < 200 && !hasText(root, "哪张日落更好看？"); i++) {
            idle();
        }
        assertTrue(hasText(root, "哪张日落更好看？"));
        // the comment and the reply, as the list's rows below the head
        int first = list.getHeaderViewsCount();
        assertEquals(2, list.getAdapter().getCount() - first - list.getFooterViewsCount());
        assertTrue(rowText(list, first).contains("第二张"));
        assertTrue(rowText(list, first + 1).contains("同意"));

        // voting for the first picture sends its number and shows the results
        RecyclerView votes = (RecyclerView) detail.findViewById(R.id.moment_discuss_vote_listview);
        assertEquals(2, votes.getAdapter().getItemCount());
        View picture = votes.getLayoutManager().findViewByPosition(0);
        picture.findViewById(R.id.moment_discuss_vote_text).performClick();
        for (int i = 0; i < 200 && picture.findViewById(R.id.moment_discuss_vote_result_layout).getVisibility() != View.VISIBLE; i++) {
            idle();
            picture = votes.getLayoutManager().findViewByPosition(0);
        }
        assertEquals(View.VISIBLE, picture.findViewById(R.id.moment_discuss_vote_result_layout).getVisibility());
        assertEquals("2", ((TextView) picture.findViewById(R.id.moment_discuss_vote_result_text)).getText().toString());
        assertTrue(BackendServer.requests().toString().contains("PUT"));
        assertTrue(BackendServer.requests().toString().contains("/api/v2/moment/discussion/d3/vote"));

        // someone else's discussion: the menu offers a report, with a reason from the list
        detail.findViewById(R.id.title_more_image).performClick();
        chooseDialogItem(0);
        chooseDialogItem(1);
        for (int i = 0; i < 100 && !BackendServer.requests().toString().contains("sourceId=d3"); i++) {
            idle();
        }
        assertTrue(BackendServer.requests().toString().contains("sourceId=d3"));
    }

    private static String rowText(ListView list, int position) {
        StringBuilder text = new StringBuilder();
        collectText(list.getAdapter().getView(position, null, list), text);
        return text.toString();
    }

    private static void collectText(View v, StringBuilder text) {
        if (v instanceof TextView) {
            text.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collectText(((ViewGroup) v).getChildAt(i), text);
            }
        }
    }

    private static void chooseDialogItem(int position) {
        ListView items = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        items.getAdapter().getView(position, null, items).performClick();
    }

    private static void idle() throws InterruptedException {
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean hasText(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text) && v.isShown()) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (hasText(((ViewGroup) v).getChildAt(i), text)) return true;
            }
        }
        return false;
    }
}
