package cn.welsadex.course.control.settings;

import cn.welsadex.course.control.account.AccountTests;
import cn.welsadex.course.AppTestRunner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import backend.BackendServer;

import cn.welsadex.course.R;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.account.LoginActivity;
import cn.welsadex.course.control.account.security.phone.ModifyPhoneActivity;
import cn.welsadex.course.common.widget.ProgressWebView;
import cn.welsadex.course.control.api.config.ApiUrls;
import cn.welsadex.course.control.api.config.RootUrlConfig;
import cn.welsadex.course.control.push.notification.PushNotifier;
import cn.welsadex.course.control.settings.debug.CourseVisibilitySetting;
import cn.welsadex.course.control.settings.debug.DebugSettingActivity;
import cn.welsadex.course.control.update.UpdatePreferences;
import cn.welsadex.course.domain.entity.user.User;
import cn.welsadex.course.utils.FileSizeUtil;
import cn.welsadex.course.utils.StoragePathUtil;

/** The settings hub as the Me tab opens it, and the switches of the screens it leads to. */
@RunWith(AppTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SettingsActivityTest {

    @Before
    public void login() {
        AccountTests.signIn("u1", "t1");
    }

    /** Helpers kept in a nested class: surefire's scan of the test class itself sees no android.* type. */
    static class Screens {
        static <T extends Activity> T open(Class<T> type) {
            return Robolectric.buildActivity(type, new Intent(RuntimeEnvironment.getApplication(), type)).setup().get();
        }

        static void idle(int millis) throws InterruptedException {
            for (int i = 0; i < millis / 50; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
        }

        static boolean sent(String method, String part) {
            for (String request : BackendServer.requests()) {
                if (request.startsWith(method + " ") && request.contains(part)) {
                    return true;
                }
            }
            return false;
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

        // the push notifier reads the switch: nothing is shown while it is off
        PushNotifier.showNotification(reopened, 1, 7, "title", "content", null);
        NotificationManager notifications = (NotificationManager) reopened.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void imAcceptRuleComesFromTheServerAndAPickIsSaved() throws Exception {
        BackendServer.start(new File("src/test/resources/settings/messages"));
        MessageSettingActivity messages = Screens.open(MessageSettingActivity.class);
        ToggleButton interest = (ToggleButton) messages.findViewById(R.id.im_settings_toggle_interest);
        for (int i = 0; i < 200 && !interest.isChecked(); i++) {
            Screens.idle(50);
        }
        assertTrue(interest.isChecked());
        assertEquals(1, SettingsStore.getImAcceptRule(messages));

        messages.findViewById(R.id.im_settings_accept_none_view).performClick();
        assertTrue(((ToggleButton) messages.findViewById(R.id.im_settings_toggle_accept_none)).isChecked());
        assertFalse(interest.isChecked());
        for (int i = 0; i < 200 && SettingsStore.getImAcceptRule(messages) != 2; i++) {
            Screens.idle(50);
        }
        assertEquals(2, SettingsStore.getImAcceptRule(messages));
        assertTrue(Screens.sent("PUT", "im=2"));
    }

    @Test
    public void clearingTheImageCacheEmptiesItAndShowsZero() throws Exception {
        File cache = new File(StoragePathUtil.getImageCachePath(RuntimeEnvironment.getApplication()));
        cache.mkdirs();
        File image = new File(cache, "cached-image.0");
        Files.write(image.toPath(), new byte[2048]);

        GeneralSettingActivity general = Screens.open(GeneralSettingActivity.class);
        TextView size = (TextView) general.findViewById(R.id.settings_image_cache_size);
        String full = FileSizeUtil.formatFileSize(general, 2048);
        for (int i = 0; i < 200 && !full.equals(size.getText().toString()); i++) {
            Screens.idle(50);
        }
        assertEquals(full, size.getText().toString());

        general.findViewById(R.id.settings_clear_image_cache).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        String empty = FileSizeUtil.formatFileSize(general, 0);
        for (int i = 0; i < 200 && !empty.equals(size.getText().toString()); i++) {
            Screens.idle(50);
        }
        assertEquals(empty, size.getText().toString());
        assertFalse(image.exists());
    }

    @Test
    public void privacyShowsTheServerChoiceAndSavesANewOne() throws Exception {
        BackendServer.start(new File("src/test/resources/settings/privacy"));
        PrivacySettingActivity privacy = Robolectric.buildActivity(PrivacySettingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PrivacySettingActivity.class)).setup().visible().get();
        for (int i = 0; i < 200 && SettingsStore.getPrivacy(privacy).getProfileConfig() != 1; i++) {
            Screens.idle(50);
        }
        assertEquals(1, SettingsStore.getPrivacy(privacy).getProfileConfig());
        assertEquals(2, SettingsStore.getPrivacy(privacy).getFeedConfig());

        // the third option of the first group: flat position 3 (group row, then its children)
        ExpandableListView list = (ExpandableListView) privacy.findViewById(R.id.expandable_listview);
        list.performItemClick(list.getChildAt(3), 3, list.getItemIdAtPosition(3));
        for (int i = 0; i < 200 && SettingsStore.getPrivacy(privacy).getProfileConfig() != 2; i++) {
            Screens.idle(50);
        }
        assertEquals(2, SettingsStore.getPrivacy(privacy).getProfileConfig());
        assertTrue(Screens.sent("PUT", "profile=2"));
    }

    @Test
    public void manualUpdateCheckOffersTheNewVersionAndRemembersADecline() throws Exception {
        BackendServer.start(new File("src/test/resources/settings/about"));
        AboutActivity about = Screens.open(AboutActivity.class);

        about.findViewById(R.id.settings_check_update).performClick();
        MaterialDialog dialog = null;
        for (int i = 0; i < 200 && dialog == null; i++) {
            Screens.idle(50);
            if (ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing()) {
                dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
            }
        }
        assertEquals("修复了播放问题", dialog.getContentView().getText().toString());
        assertEquals(5, UpdatePreferences.getInstance().getLatestCode(about));

        dialog.getActionButton(DialogAction.NEGATIVE).performClick();
        assertEquals(5, UpdatePreferences.getInstance().getVersionCode(about));
    }

    @Test
    public void feedbackIsSentAndTheAgreementPageLoads() throws Exception {
        BackendServer.start(new File("src/test/resources/settings/about"));
        AboutActivity about = Screens.open(AboutActivity.class);
        about.findViewById(R.id.settings_feed_back).performClick();
        SendFeedbackActivity feedback = Robolectric.buildActivity(SendFeedbackActivity.class,
                shadowOf(about).getNextStartedActivity()).setup().get();
        assertFalse(feedback.findViewById(R.id.send_button).isEnabled());
        ((TextView) feedback.findViewById(R.id.feedback_editText)).setText("播放时偶尔卡顿");
        feedback.findViewById(R.id.send_button).performClick();
        MaterialDialog done = null;
        for (int i = 0; i < 200 && done == null; i++) {
            Screens.idle(50);
            if (ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing()) {
                done = (MaterialDialog) ShadowDialog.getLatestDialog();
            }
        }
        assertEquals(feedback.getString(R.string.send_feed_back_success), done.getContentView().getText().toString());
        assertTrue(Screens.sent("POST", "/feedback"));
        done.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(feedback.isFinishing());

        about.findViewById(R.id.settings_user_agreement).performClick();
        UserAgreementActivity agreement = Robolectric.buildActivity(UserAgreementActivity.class,
                shadowOf(about).getNextStartedActivity()).setup().get();
        ProgressWebView page = (ProgressWebView) agreement.findViewById(R.id.base_webview);
        assertEquals(ApiUrls.agreementUrl(), shadowOf(page.getWebView()).getLastLoadedUrl());
    }

    @Test
    public void oldVideoSettingsAutoPlaySwitchedOffStaysOff() {
        VideoSettingActivity video = Screens.open(VideoSettingActivity.class);
        ToggleButton autoPlay = (ToggleButton) video.findViewById(R.id.settings_Toggle_auto_play);
        assertTrue(autoPlay.isChecked());
        video.findViewById(R.id.settings_auto_play_next_lecture).performClick();
        assertFalse(autoPlay.isChecked());
        video.finish();

        VideoSettingActivity reopened = Screens.open(VideoSettingActivity.class);
        assertFalse(((ToggleButton) reopened.findViewById(R.id.settings_Toggle_auto_play)).isChecked());
        assertFalse(SettingsStore.isAutoPlayNextEnabled(reopened));
    }

    @Test
    public void oldAccountSettingsShowTheBoundMailAndOpenThePhoneForm() {
        User user = AccountManager.getInstance().getCurrentUser();
        user.setEmail("me@example.cn");
        user.setEmailVerified(true);
        AccountSettingActivity account = Screens.open(AccountSettingActivity.class);
        assertEquals("me@example.cn", ((TextView) account.findViewById(R.id.mail)).getText().toString());
        assertEquals(account.getString(R.string.no_binding), ((TextView) account.findViewById(R.id.phone)).getText().toString());
        assertEquals(ModifyPhoneActivity.class.getName(), Screens.clickAndGetNext(account, R.id.phone_bar));
    }

    @Test
    public void debugScreenShowsTheHostsAndSwitchesTheHiddenCourses() throws Exception {
        DebugSettingActivity debug = Screens.open(DebugSettingActivity.class);
        ListView list = (ListView) debug.findViewById(android.R.id.list);
        ListPreference courseServer = null;
        int hideCourse = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof ListPreference && "xml_settings_select_course_server".equals(((ListPreference) item).getKey())) {
                courseServer = (ListPreference) item;
            } else if (item instanceof CheckBoxPreference) {
                hideCourse = i;
            }
        }
        assertEquals(RootUrlConfig.getInstance().getCourseHost(), courseServer.getSummary().toString());
        try {
            list.performItemClick(null, hideCourse, hideCourse);
            assertTrue(CourseVisibilitySetting.getInstance().isHideCourse());
        } finally {
            CourseVisibilitySetting.getInstance().setHideCourse(debug, false);
        }
    }
}
