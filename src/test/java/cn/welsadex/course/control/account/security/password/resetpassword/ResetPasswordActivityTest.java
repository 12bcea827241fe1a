package cn.welsadex.course.control.account.security.password.resetpassword;

import cn.welsadex.course.AppTestRunner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import android.widget.EditText;

import backend.BackendServer;
import cn.welsadex.course.R;
import cn.welsadex.course.common.widget.textview.edittext.DeleteAbleEditText;
import cn.welsadex.course.control.account.AccountTests;
import cn.welsadex.course.control.event.LoginSuccessEvent;
import cn.welsadex.course.utils.FileNameUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowLooper;

@RunWith(AppTestRunner.class)
public class ResetPasswordActivityTest {

    @After
    public void tearDown() throws Exception {
        AccountTests.resetApp();
    }

    private ResetPasswordActivity activity;

    @Before
    public void setUp() throws Exception {
        BackendServer.start(new File("src/test/resources/account/reset"));
        BackendServer.requests().clear();
        activity = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
    }

    @Test
    public void neitherPhoneNorMailShowsTheMessageAndSendsNothing() {
        EditText account = (EditText) activity.findViewById(R.id.editTextUserName);
        account.setText("abcdef");
        activity.findViewById(R.id.nextStep).performClick();

        assertEquals(activity.getString(R.string.enter_correct_phone_or_email), account.getError());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        for (String request : BackendServer.requests()) {
            assertFalse(request, request.contains("/account/") || request.contains("/captcha"));
        }
    }

    @Test
    public void phoneGetsACodeThenTheNewPasswordIsSent() throws Exception {
        ((EditText) activity.findViewById(R.id.editTextUserName)).setText("13800138000");
        activity.findViewById(R.id.nextStep).performClick();
        Intent intent = null;
        for (int i = 0; i < 200 && intent == null; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            intent = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(ResetPasswordByPhoneActivity.class.getName(), intent.getComponent().getClassName());
        ResetPasswordByPhoneActivity byPhone = Robolectric.buildActivity(ResetPasswordByPhoneActivity.class, intent).setup().get();
        assertEquals("13800138000", ((TextView) byPhone.findViewById(R.id.auth_phone_hint)).getText().toString());

        ((EditText) byPhone.findViewById(R.id.auth_code)).setText("1234");
        password(byPhone, R.id.delete_all_edittext).setText("secret12");
        password(byPhone, R.id.delete_all_edittext_confirm).setText("secret13");
        byPhone.findViewById(R.id.auth_button).performClick();
        assertEquals(byPhone.getString(R.string.confirm_password_hint), password(byPhone, R.id.delete_all_edittext_confirm).getError());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(BackendServer.requests().toString().contains("/pwd/phone"));

        password(byPhone, R.id.delete_all_edittext_confirm).setText("secret12");
        byPhone.findViewById(R.id.auth_button).performClick();
        for (int i = 0; i < 200 && !byPhone.isFinishing(); i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        assertTrue(byPhone.isFinishing());
        String sent = BackendServer.requests().toString();
        assertTrue(sent, sent.contains("/pwd/phone") && sent.contains("captcha=1234")
                && sent.contains("newPwd=" + FileNameUtils.md5("secret12")));
        assertEquals(byPhone.getString(R.string.reset_password_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mailHintShowsTheAddressAndClosesOnLogin() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ResetPasswordBymailHintActivity.class)
                .putExtra("email", "ming@example.com");
        ResetPasswordBymailHintActivity hint = Robolectric.buildActivity(ResetPasswordBymailHintActivity.class, intent).setup().get();
        assertEquals(hint.getString(R.string.reset_password_email_hint, "ming@example.com"),
                ((TextView) hint.findViewById(R.id.email_hint)).getText().toString());

        EventBus.getDefault().post(new LoginSuccessEvent());
        assertTrue(hint.isFinishing());
    }

    private static EditText password(android.app.Activity screen, int id) {
        return ((DeleteAbleEditText) screen.findViewById(id)).getEditText();
    }
}
