package cn.welsadex.course.control.account.security;

import cn.welsadex.course.control.account.AccountTests;
import cn.welsadex.course.AppTestRunner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import backend.BackendServer;

import cn.welsadex.course.R;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.account.security.email.ModifyEmailActivity;
import cn.welsadex.course.control.account.security.password.ModifyPasswordActivity;
import cn.welsadex.course.control.account.security.password.SetPasswordActivity;
import cn.welsadex.course.control.account.security.phone.ModifyPhoneActivity;
import cn.welsadex.course.control.account.security.phone.VerifyPhoneActivity;
import cn.welsadex.course.control.settings.AccountSecurityActivity;
import cn.welsadex.course.domain.entity.user.User;

/** Account security as the settings hub opens it, and the checks of the change-password form. */
@RunWith(AppTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class AccountSecurityTest {

    @Before
    public void login() {
        AccountTests.signIn("u1", "t1");
    }

    /** Kept in a nested class: surefire's scan of the test class itself sees no android.* type. */
    static class Screens {
        static <T extends Activity> T open(Class<T> type) {
            return Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type)).setup().get();
        }

        static <T extends Activity> T open(Class<T> type, Intent intent) {
            return Robolectric.buildActivity(type, intent).setup().get();
        }

        static void idle(int millis) throws InterruptedException {
            for (int i = 0; i < millis / 50; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }

        static boolean sent(String part) {
            for (String request : BackendServer.requests()) {
                if (request.contains(part)) {
                    return true;
                }
            }
            return false;
        }
    }

    @Test
    public void anAccountWithoutPasswordOrContactIsLedToSetOne() {
        AccountSecurityActivity security = Screens.open(AccountSecurityActivity.class);

        security.findViewById(R.id.phone_bar).performClick();
        assertEquals(SetPasswordActivity.class.getName(),
                shadowOf(security).getNextStartedActivity().getComponent().getClassName());

        security.findViewById(R.id.password_bar).performClick();
        assertEquals(security.getString(R.string.please_bind_phone_or_email), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(security).getNextStartedActivity());
    }

    @Test
    public void modifyPasswordRejectsASameOrUnconfirmedPassword() {
        ModifyPasswordActivity modify = Screens.open(ModifyPasswordActivity.class);
        EditText oldPassword = (EditText) modify.findViewById(R.id.oldPassword).findViewById(R.id.password);
        EditText newPassword = (EditText) modify.findViewById(R.id.newPassword).findViewById(R.id.password);
        EditText confirm = (EditText) modify.findViewById(R.id.confirm_password).findViewById(R.id.password);

        oldPassword.setText("secret12");
        newPassword.setText("secret12");
        confirm.setText("secret12");
        modify.findViewById(R.id.button).performClick();
        assertEquals(modify.getString(R.string.same_password_hint), String.valueOf(newPassword.getError()));

        newPassword.setText("secret34");
        confirm.setText("secret56");
        modify.findViewById(R.id.button).performClick();
        assertEquals(modify.getString(R.string.confirm_password_hint), String.valueOf(confirm.getError()));
    }
    @Test
    public void aPhoneIsBoundThroughTheSmsCodeStep() throws Exception {
        BackendServer.start(new File("src/test/resources/settings/security"));
        AccountManager.getInstance().getCurrentUser().setHasPassword(true);
        AccountSecurityActivity security = Screens.open(AccountSecurityActivity.class);
        security.findViewById(R.id.phone_bar).performClick();
        ModifyPhoneActivity modify = Screens.open(ModifyPhoneActivity.class, shadowOf(security).getNextStartedActivity());

        ((EditText) modify.findViewById(R.id.email_editText)).setText("13800138000");
        modify.findViewById(R.id.email_button).performClick();
        ShadowActivity.IntentForResult verifyIntent = null;
        for (int i = 0; i < 200 && verifyIntent == null; i++) {
            Screens.idle(50);
            // the host lists every start of the run, the account screen's plain start of this screen too
            ShadowActivity.IntentForResult next = shadowOf(modify).getNextStartedActivityForResult();
            if (next != null && next.requestCode != -1) {
                verifyIntent = next;
            }
        }
        assertEquals(VerifyPhoneActivity.class.getName(), verifyIntent.intent.getComponent().getClassName());

        VerifyPhoneActivity verify = Screens.open(VerifyPhoneActivity.class, verifyIntent.intent);
        ((EditText) verify.findViewById(R.id.captcha)).setText("246810");
        verify.findViewById(R.id.button).performClick();
        for (int i = 0; i < 200 && !verify.isFinishing(); i++) {
            Screens.idle(50);
        }
        assertTrue(Screens.sent("phone/13800138000/verify"));
        assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());
        assertEquals("13800138000", AccountManager.getInstance().getCurrentUser().getPhone());
        assertTrue(AccountManager.getInstance().getCurrentUser().isPhoneVerified());
        assertEquals("13800138000", ((TextView) security.findViewById(R.id.phone)).getText().toString());

        shadowOf(modify).receiveResult(verifyIntent.intent, Activity.RESULT_OK, null);
        assertTrue(modify.isFinishing());
    }

    /** The server answers 1910: the number is already the account's own, and the form then shows it bound. */
    @Test
    public void aPhoneTheServerCallsAlreadyBoundIsShownBoundAndVerified() throws Exception {
        BackendServer.start(new File("src/test/resources/settings/security-bound"));
        ModifyPhoneActivity modify = Screens.open(ModifyPhoneActivity.class);
        EditText phone = (EditText) modify.findViewById(R.id.email_editText);
        phone.setText("13800138000");
        modify.findViewById(R.id.email_button).performClick();
        for (int i = 0; i < 200 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Screens.idle(50);
        }
        assertEquals(modify.getString(R.string.you_have_already_binded_phone), ShadowToast.getTextOfLatestToast());
        assertTrue(AccountManager.getInstance().getCurrentUser().isPhoneVerified());
        assertEquals("13800138000", phone.getText().toString());
        assertEquals(modify.getString(R.string.phone_have_bind_and_verify),
                ((TextView) modify.findViewById(R.id.email_hint)).getText().toString());
    }

    @Test
    public void anEmailIsCheckedThenSentForVerification() throws Exception {
        BackendServer.start(new File("src/test/resources/settings/security"));
        ModifyEmailActivity email = Screens.open(ModifyEmailActivity.class);
        EditText input = (EditText) email.findViewById(R.id.email_editText);

        input.setText("not-an-email");
        email.findViewById(R.id.email_button).performClick();
        assertEquals(email.getString(R.string.email_not_valid), String.valueOf(input.getError()));

        input.setText("me@example.cn");
        email.findViewById(R.id.email_button).performClick();
        for (int i = 0; i < 200 && !email.isFinishing(); i++) {
            Screens.idle(50);
        }
        assertTrue(Screens.sent("email/me@example.cn/verify"));
        assertEquals(email.getString(R.string.email_modify_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFirstPasswordIsSetThenThePhoneFormFollows() throws Exception {
        BackendServer.start(new File("src/test/resources/settings/security"));
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        SetPasswordActivity.start(caller, 1);
        SetPasswordActivity set = Screens.open(SetPasswordActivity.class, shadowOf(caller).getNextStartedActivity());
        ((EditText) set.findViewById(R.id.newPassword).findViewById(R.id.password)).setText("secret12");
        ((EditText) set.findViewById(R.id.confirm_password).findViewById(R.id.password)).setText("secret12");
        set.findViewById(R.id.button).performClick();
        for (int i = 0; i < 200 && !set.isFinishing(); i++) {
            Screens.idle(50);
        }
        assertTrue(AccountManager.getInstance().getCurrentUser().hasPassword());
        assertEquals(ModifyPhoneActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
    }
}
