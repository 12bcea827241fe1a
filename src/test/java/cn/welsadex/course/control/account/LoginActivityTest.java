package cn.welsadex.course.control.account;

import cn.welsadex.course.AppTestRunner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import android.widget.TextView;

import backend.BackendServer;
import cn.welsadex.course.MainActivity;
import cn.welsadex.course.R;
import cn.welsadex.course.common.widget.textview.edittext.DeleteAbleEditText;
import cn.welsadex.course.control.events.Events;
import cn.welsadex.course.control.guide.register.PerfectUserProfileActivity;
import cn.welsadex.course.utils.FileNameUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class LoginActivityTest {

    private LoginActivity activity;

    @Before
    public void setUp() throws Exception {
        BackendServer.start(new File("src/test/resources/account/login"));
        BackendServer.requests().clear();
        activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        AccountTests.resetApp();
    }

    @Test
    public void inputErrorsShowTheMessageAndSendNothing() {
        input(R.id.delete_all_edittext).setText("123");
        input(R.id.delete_all_edittext).onEditorAction(EditorInfo.IME_NULL);

        assertEquals(activity.getString(R.string.error_field_required), input(R.id.delete_all_edittext_userName).getError());
        assertEquals(activity.getString(R.string.error_invalid_password), input(R.id.delete_all_edittext).getError());

        input(R.id.delete_all_edittext_userName).setText("12345");
        input(R.id.delete_all_edittext).setText("secret1");
        activity.findViewById(R.id.sign_in_button).performClick();
        assertEquals(activity.getString(R.string.error_invalid_email), input(R.id.delete_all_edittext_userName).getError());

        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(sent("/user/login", ""));
        assertFalse(AccountManager.getInstance().isLoggedIn());
    }

    @Test
    public void thirdPartySignInThatIsNotAvailableIsReported() {
        activity.findViewById(R.id.sina_login_layout).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(activity.getString(R.string.auth_error), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_form).getVisibility());

        activity.findViewById(R.id.qq_login_layout).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(activity.getString(R.string.auth_error), ShadowToast.getTextOfLatestToast());

        activity.findViewById(R.id.wechat_login_layout).performClick();
        assertEquals(activity.getString(R.string.please_install_wechat_client), ShadowToast.getTextOfLatestToast());
        assertFalse(AccountManager.getInstance().isLoggedIn());
    }

    @Test
    public void signsInWithAnAccountTheServerKnowsAndTheMeTabShowsIt() throws Exception {
        input(R.id.delete_all_edittext_userName).setText("13800138000");
        input(R.id.delete_all_edittext).setText("secret1");
        activity.findViewById(R.id.sign_in_button).performClick();
        for (int i = 0; i < 200 && !activity.isFinishing(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertTrue(activity.isFinishing());
        assertTrue(sent("/user/login", "pwd=" + FileNameUtils.md5("secret1")));
        assertEquals("u1", AccountManager.getInstance().getUserId());

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("tab", 3);
        Activity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals("小明", ((TextView) main.findViewById(R.id.my_nickName)).getText().toString());
    }

    @Test
    public void weChatThatCannotBeAskedIsReportedCancelled() {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(activity.getPackageManager()).installPackage(weChat);

        activity.findViewById(R.id.wechat_login_layout).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(activity.getString(R.string.auth_cancel), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.login_form).getVisibility());
    }

    /** WeChat's answer (as WXEntryActivity posts it) for an account the server does not know yet. */
    @Test
    public void firstWeChatLoginOpensTheProfileSteps() throws Exception {
        EventBus.getDefault().post(new Events.StringPairHolder("wx-open-1", "wx-token-1"));
        Intent next = null;
        for (int i = 0; i < 200 && next == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            next = shadowOf(activity).getNextStartedActivity();
        }
        assertTrue(sent("/user/thirdParty", "pId=wx-open-1"));
        assertEquals(PerfectUserProfileActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("wechat", next.getStringExtra("platform"));
        assertEquals("微信用户", next.getStringExtra("username"));
        assertFalse(AccountManager.getInstance().isLoggedIn());
    }

    private android.widget.EditText input(int id) {
        return ((DeleteAbleEditText) activity.findViewById(id)).getEditText();
    }

    private static boolean sent(String path, String part) {
        for (String request : BackendServer.requests()) {
            if (request.contains(path) && request.contains(part)) {
                return true;
            }
        }
        return false;
    }
}
