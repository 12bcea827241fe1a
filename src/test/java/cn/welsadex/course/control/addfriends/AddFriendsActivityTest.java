package cn.welsadex.course.control.addfriends;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.database.MatrixCursor;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.BackendServer;
import cn.welsadex.course.QueryOnlyProvider;
import cn.welsadex.course.AppTestRunner;
import cn.welsadex.course.R;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.account.AccountTests;
import cn.welsadex.course.control.addfriends.recommend.AddFriendsRecommendFragment;
import cn.welsadex.course.domain.entity.user.User;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

/** Finding friends: the recommended people the server names, with why, and following one of them. */
@RunWith(AppTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AddFriendsActivityTest {

    @After
    public void tearDown() throws Exception {
        AccountTests.resetApp();
    }

    @Test
    public void recommendedPeopleAreListedAndOneIsFollowed() throws Exception {
        BackendServer.start(new File("src/test/resources/moments"));
        Context app = RuntimeEnvironment.getApplication();
        AccountTests.signIn("u1", "t1");
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        AddFriendsActivity.start(caller);
        Activity friends = Robolectric.buildActivity(AddFriendsActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().visible().get();
        View root = friends.getWindow().getDecorView();
        for (int i = 0; i < 200 && !hasText(root, "摄影师阿杰"); i++) {
            idle();
        }
        assertTrue(hasText(root, "摄影师阿杰"));
        assertTrue(hasText(root, "你关注的阿花也关注了TA"));

        root.findViewById(R.id.follow_btn_layout).performClick();
        for (int i = 0; i < 100 && !BackendServer.requests().toString().contains("/api/v2/user/follow/u6"); i++) {
            idle();
        }
        assertTrue(BackendServer.requests().toString().contains("/api/v2/user/follow/u6"));
    }

    /** No answer from the server: the failure page, a tap on it to reload, and the failure page again. */
    @Test
    public void aReloadThatFailsAgainShowsTheFailurePageAgain() throws Exception {
        BackendServer.start(new File("src/test/resources/settings/security"));
        AccountTests.signIn("u1", "t1");
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        AddFriendsActivity.start(caller);
        AddFriendsActivity friends = Robolectric.buildActivity(AddFriendsActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().visible().get();
        View page = null;
        for (Fragment fragment : friends.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof AddFriendsRecommendFragment) {
                page = fragment.getView();
            }
        }
        View failed = page.findViewById(R.id.load_failed_view);
        for (int i = 0; i < 200 && !failed.isShown(); i++) {
            idle();
        }
        assertTrue(failed.isShown());

        failed.performClick();
        assertTrue(page.findViewById(R.id.loading_view).isShown());
        for (int i = 0; i < 200 && !failed.isShown(); i++) {
            idle();
        }
        assertTrue(failed.isShown());
    }

    @Test
    public void contactsInThePhoneBookAreMatchedWithTheirAccounts() throws Exception {
        BackendServer.start(new File("src/test/resources/moments"));
        Context app = RuntimeEnvironment.getApplication();
        AccountTests.signIn("u1", "t1");
        Robolectric.buildContentProvider(PhoneBook.class).create(ContactsContract.AUTHORITY);

        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        AddFriendsActivity.start(caller);
        Activity friends = Robolectric.buildActivity(AddFriendsActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().visible().get();
        ((ViewPager) friends.findViewById(R.id.viewpager)).setCurrentItem(2);
        View root = friends.getWindow().getDecorView();
        for (int i = 0; i < 200 && !hasText(root, "王同学"); i++) {
            idle();
        }
        assertTrue(hasText(root, "王同学"));
        // the numbers go to the server as digits, without the country code, joined and encoded
        String sent = cn.welsadex.course.utils.DataUtils.encode("13800000001,13900000002");
        assertTrue(BackendServer.requests().toString(),
                BackendServer.requests().toString().contains(java.net.URLEncoder.encode(sent, "UTF-8")));
    }

    @Test
    public void weiboFriendsAreListedAndAnInviteIsComposed() throws Exception {
        BackendServer.start(new File("src/test/resources/moments"));
        Context app = RuntimeEnvironment.getApplication();
        AccountTests.signIn("u1", "t1");
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        AddFriendsActivity.start(caller);
        Activity friends = Robolectric.buildActivity(AddFriendsActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().visible().get();
        ((ViewPager) friends.findViewById(R.id.viewpager)).setCurrentItem(1);
        View root = friends.getWindow().getDecorView();
        for (int i = 0; i < 200 && !hasText(root, "阿光"); i++) {
            idle();
        }
        assertTrue(hasText(root, "阿光"));
        assertTrue(BackendServer.requests().toString().contains("/api/v2/recommendation/user/weibo"));

        root.findViewById(R.id.add_friends_invite_now).performClick();
        assertTrue(shadowOf(friends).getNextStartedActivity().getComponent().getClassName()
                .endsWith("AddFriendsWeiboInviteActivity"));
    }

    /** The device's phone book: two contacts, numbers as people type them. */
    public static class PhoneBook extends QueryOnlyProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor contacts = new MatrixCursor(new String[]{
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER});
            contacts.addRow(new Object[]{"王同学", "+86 138-0000-0001"});
            contacts.addRow(new Object[]{"李阿姨", "139 0000 0002"});
            return contacts;
        }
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
