package cn.welsadex.course.control.account.security.password.resetpassword;

import cn.welsadex.course.AppTestRunner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import backend.BackendServer;
import cn.welsadex.course.R;
import cn.welsadex.course.control.account.AccountTests;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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
}
