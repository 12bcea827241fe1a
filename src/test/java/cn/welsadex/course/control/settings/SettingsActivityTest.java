package cn.welsadex.course.control.settings;

import cn.welsadex.course.AppTestRunner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ToggleButton;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import cn.welsadex.course.R;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.account.LoginActivity;
import cn.welsadex.course.domain.entity.user.User;

/** The settings hub as the Me tab opens it, and the switches of the screens it leads to. */
@RunWith(AppTestRunner.class)
public class SettingsActivityTest {

    @Before
    public void login() {
        User user = new User();
        user.setId("u1");
        user.setToken("t1");
        AccountManager.getInstance().loginUser(RuntimeEnvironment.getApplication(), user);
    }

    /** Helpers kept in a nested class: surefire's scan of the test class itself sees no android.* type. */
    static class Screens {
        static <T extends Activity> T open(Class<T> type) {
            return Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type)).setup().get();
        }

        static String clickAndGetNext(Activity activity, int id) {
            activity.findViewById(id).performClick();
            return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
        }
    }

    @Test
    public void hubOpensEachScreenAndLogoutLeadsToLogin() {
        SettingsActivity hub = Screens.open(SettingsActivity.class);
        assertEquals(View.GONE, hub.findViewById(R.id.debug_settings).getVisibility());
        assertEquals(AccountSecurityActivity.class.getName(), Screens.clickAndGetNext(hub, R.id.settings_account_and_safe_layout));
        assertEquals(GeneralSettingActivity.class.getName(), Screens.clickAndGetNext(hub, R.id.settings_general_layout));
        assertEquals(MessageSettingActivity.class.getName(), Screens.clickAndGetNext(hub, R.id.settings_message_layout));
        assertEquals(PrivacySettingActivity.class.getName(), Screens.clickAndGetNext(hub, R.id.settings_privacy_layout));
        assertEquals(AboutActivity.class.getName(), Screens.clickAndGetNext(hub, R.id.settings_about_layout));

        hub.findViewById(R.id.logout_button).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.getActionButton(DialogAction.POSITIVE).performClick();

        assertFalse(AccountManager.getInstance().isLoggedIn());
        assertEquals(LoginActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
        assertTrue(hub.isFinishing());
    }

    @Test
    public void mobileDataSwitchTurnedOffStaysOffWhenTheScreenReopens() {
        GeneralSettingActivity general = Screens.open(GeneralSettingActivity.class);
        ToggleButton toggle = (ToggleButton) general.findViewById(R.id.settings_Toggle_Mobile_Data);
        boolean before = toggle.isChecked();
        general.findViewById(R.id.settings_use_mobile_data).performClick();
        assertEquals(!before, toggle.isChecked());
        if (toggle.isChecked()) {
            general.findViewById(R.id.settings_use_mobile_data).performClick();
        }
        assertFalse(toggle.isChecked());
        general.finish();

        GeneralSettingActivity reopened = Screens.open(GeneralSettingActivity.class);
        assertFalse(((ToggleButton) reopened.findViewById(R.id.settings_Toggle_Mobile_Data)).isChecked());
        assertFalse(SettingsStore.isUserMobileData(reopened));
    }

    @Test
    public void pushSwitchTurnedOffStaysOffWhenTheScreenReopens() {
        MessageSettingActivity messages = Screens.open(MessageSettingActivity.class);
        ToggleButton toggle = (ToggleButton) messages.findViewById(R.id.settings_Toggle_Push);
        if (toggle.isChecked()) {
            messages.findViewById(R.id.settings_push_message).performClick();
        }
        assertFalse(toggle.isChecked());
        messages.finish();

        MessageSettingActivity reopened = Screens.open(MessageSettingActivity.class);
        assertFalse(((ToggleButton) reopened.findViewById(R.id.settings_Toggle_Push)).isChecked());
        assertFalse(SettingsStore.isPushEnabled(reopened));
    }
}
