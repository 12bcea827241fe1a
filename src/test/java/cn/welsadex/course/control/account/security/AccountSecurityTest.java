package cn.welsadex.course.control.account.security;

import cn.welsadex.course.AppTestRunner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import cn.welsadex.course.R;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.account.security.password.ModifyPasswordActivity;
import cn.welsadex.course.control.account.security.password.SetPasswordActivity;
import cn.welsadex.course.control.settings.AccountSecurityActivity;
import cn.welsadex.course.domain.entity.user.User;

/** Account security as the settings hub opens it, and the checks of the change-password form. */
@RunWith(AppTestRunner.class)
public class AccountSecurityTest {

    @Before
    public void login() {
        User user = new User();
        user.setId("u1");
        user.setToken("t1");
        AccountManager.getInstance().loginUser(RuntimeEnvironment.getApplication(), user);
    }

    /** Kept in a nested class: surefire's scan of the test class itself sees no android.* type. */
    static class Screens {
        static <T extends Activity> T open(Class<T> type) {
            return Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type)).setup().get();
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
}
