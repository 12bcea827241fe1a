package cn.welsadex.course.control.me;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import backend.BackendServer;
import cn.welsadex.course.AppTestRunner;
import cn.welsadex.course.MainActivity;
import cn.welsadex.course.R;
import cn.welsadex.course.control.account.AccountTests;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.account.LoginActivity;
import cn.welsadex.course.control.account.credit.CreditMallActivity;
import cn.welsadex.course.control.account.credit.InviteFriendsActivity;
import cn.welsadex.course.control.account.credit.SignActivity;
import cn.welsadex.course.control.me.collectionandpurchase.MyFavoriteActivity;
import cn.welsadex.course.control.me.collectionandpurchase.MyPurchaseActivity;
import cn.welsadex.course.control.me.publish.MyPublishActivity;
import cn.welsadex.course.control.me.repost.MyRepostActivity;
import cn.welsadex.course.domain.entity.user.User;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The Me tab as MainActivity shows it (tab 3).
 */
@RunWith(AppTestRunner.class)
public class MeFragmentTest {

    @Before
    public void setUp() throws Exception {
        BackendServer.start(new File("src/test/resources/account/login"));
    }

    @After
    public void tearDown() throws Exception {
        AccountTests.resetApp();
    }

    @Test
    public void showsTheSignedInUserFromTheServerAndOpensItsLists() throws Exception {
        AccountTests.signIn("u1", "s1");
        Activity main = openMeTab();

        TextView name = (TextView) main.findViewById(R.id.my_nickName);
        for (int i = 0; i < 100 && !"小明".contentEquals(name.getText()); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertEquals("小明", name.getText().toString());
        assertEquals("学无止境", text(main, R.id.my_signature));
        assertEquals("2", text(main, R.id.my_post));
        assertEquals("1", text(main, R.id.my_repost));
        assertEquals("3", text(main, R.id.my_follow));
        assertEquals("5", text(main, R.id.my_fans));

        assertEquals(MyPublishActivity.class.getName(), opened(main, R.id.my_post_layout));
        assertEquals(MyRepostActivity.class.getName(), opened(main, R.id.my_repost_layout));
        assertEquals(MyFavoriteActivity.class.getName(), opened(main, R.id.my_collection_layout));
        assertEquals(MyPurchaseActivity.class.getName(), opened(main, R.id.my_purchase_layout));
        assertEquals(ModifyPersonalInfoActivity.class.getName(), opened(main, R.id.my_avatar));
        assertEquals(CreditMallActivity.class.getName(), opened(main, R.id.my_credit_layout));
        assertEquals(InviteFriendsActivity.class.getName(), opened(main, R.id.my_invite_layout));
        assertEquals(SignActivity.class.getName(), opened(main, R.id.title_next_image));
    }

    @Test
    public void signedOutEntriesLeadToLogin() {
        Activity main = openMeTab();
        assertEquals(LoginActivity.class.getName(), opened(main, R.id.my_post_layout));
        assertEquals(LoginActivity.class.getName(), opened(main, R.id.my_collection_layout));
    }

    private static Activity openMeTab() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("tab", 3);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String opened(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }
}
