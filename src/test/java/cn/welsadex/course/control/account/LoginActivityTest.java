package cn.welsadex.course.control.account;

import cn.welsadex.course.AppTestRunner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.view.inputmethod.EditorInfo;

import backend.BackendServer;
import cn.welsadex.course.R;
import cn.welsadex.course.common.widget.textview.edittext.DeleteAbleEditText;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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
