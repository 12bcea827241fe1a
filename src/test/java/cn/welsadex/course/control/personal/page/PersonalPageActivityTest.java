package cn.welsadex.course.control.personal.page;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.welsadex.course.control.account.AccountTests;
import cn.welsadex.course.R;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.personal.AvatarPreviewActivity;
import cn.welsadex.course.domain.entity.user.User;
import io.rong.imkit.RongConversationActivity;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import cn.welsadex.course.AppTestRunner;

@RunWith(AppTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class PersonalPageActivityTest {

    @Test
    public void aPersonsPageShowsThemAndAFollowIsSent() throws Exception {
        BackendServer.start(new File("src/test/resources/moments"));
        Application app = RuntimeEnvironment.getApplication();
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        AccountTests.signIn("u1", "t1");

        PersonalPageActivity.start(caller, "u2");
        Intent intent = shadowOf(caller).getNextStartedActivity();
        PersonalPageActivity activity = Robolectric.buildActivity(PersonalPageActivity.class, intent)
                .setup().visible().get();
        TextView name = (TextView) activity.findViewById(R.id.personal_page_head_username_text);
        TextView fans = (TextView) activity.findViewById(R.id.personal_page_head_fans_num_text);
        waitFor(name, "小明");
        assertEquals("小明", name.getText().toString());
        assertEquals("7", fans.getText().toString());

        activity.findViewById(R.id.bottom_attent_layout).performClick();
        // the page follows at once and asks the server
        assertEquals("8", fans.getText().toString());
        for (int i = 0; i < 50 && !BackendServer.requests().toString().contains("/api/v2/user/follow/u2"); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue(BackendServer.requests().toString().contains("/api/v2/user/follow/u2"));
    }

    @Test
    public void aChatOpensFromThePersonsPageSendsBlocksAndReports() throws Exception {
        BackendServer.start(new File("src/test/resources/moments"));
        Application app = RuntimeEnvironment.getApplication();
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        AccountTests.signIn("u1", "t1");
        PersonalPageActivity.start(caller, "u2");
        PersonalPageActivity page = Robolectric.buildActivity(PersonalPageActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().visible().get();
        waitFor((TextView) page.findViewById(R.id.personal_page_head_username_text), "小明");

        page.findViewById(R.id.bottom_mention_layout).performClick();
        Intent chatIntent = shadowOf(page).getNextStartedActivity();
        assertEquals("u2", chatIntent.getData().getQueryParameter("targetId"));
        RongConversationActivity chat = Robolectric.buildActivity(RongConversationActivity.class, chatIntent)
                .setup().visible().get();
        waitForRequest("/api/v2/user/u2/im/permission");
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);

        View content = chat.findViewById(R.id.rc_content);
        assertTrue(send(content, "你好"));

        // the menu's first item blocks them: what is typed then is not sent
        chooseMenuItem(chat, 0);
        waitForRequest("PUT");
        for (int i = 0; i < 50 && !"已拉黑".equals(ShadowToast.getTextOfLatestToast()); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertEquals("已拉黑", ShadowToast.getTextOfLatestToast());
        assertTrue(!send(content, "还在吗"));

        // the second item reports them, with a reason from the list
        chooseMenuItem(chat, 1);
        ListView reasons = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        reasons.getAdapter().getView(0, null, reasons).performClick();
        waitForRequest("/api/v2/report");
        assertTrue(BackendServer.requests().toString().contains("sourceId=u2"));
    }

    /** The avatar opens its preview, whose back button closes it. */
    @Test
    public void theAvatarOpensItsPreview() throws Exception {
        BackendServer.start(new File("src/test/resources/moments"));
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        PersonalPageActivity.start(caller, "u2");
        PersonalPageActivity page = Robolectric.buildActivity(PersonalPageActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().visible().get();
        waitFor((TextView) page.findViewById(R.id.personal_page_head_username_text), "小明");

        page.findViewById(R.id.personal_page_head_avatar_layout).performClick();
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals("http://img.service.example/u2.png", intent.getStringExtra("url"));
        AvatarPreviewActivity preview = Robolectric.buildActivity(AvatarPreviewActivity.class, intent)
                .setup().visible().get();
        preview.findViewById(R.id.title_back).performClick();
        assertTrue(preview.isFinishing());
    }

    /** Types text in the chat and taps send; true when it then shows in the conversation. */
    private static boolean send(View content, String text) {
        EditText input = (EditText) find(content, EditText.class);
        input.setText(text);
        ((Button) find(content, Button.class)).performClick();
        ListView messages = (ListView) find(content, ListView.class);
        for (int i = 0; i < messages.getAdapter().getCount(); i++) {
            if (text.equals(messages.getAdapter().getItem(i))) return true;
        }
        return false;
    }

    private static void chooseMenuItem(RongConversationActivity chat, int position) {
        View more = chat.findViewById(R.id.titleBar).findViewById(R.id.title_next_image);
        more.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = (ListView) popup.getContentView().findViewById(R.id.listview);
        items.getAdapter().getView(position, null, items).performClick();
    }

    private static View find(View v, Class<?> type) {
        if (type.isInstance(v)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void waitForRequest(String part) throws InterruptedException {
        for (int i = 0; i < 100 && !BackendServer.requests().toString().contains(part); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue(part, BackendServer.requests().toString().contains(part));
    }

    private static void waitFor(TextView view, String text) throws InterruptedException {
        for (int i = 0; i < 100 && !text.contentEquals(view.getText()); i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }
}
