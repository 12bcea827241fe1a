package cn.welsadex.course.control.account;

import cn.welsadex.course.AppTestRunner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import backend.BackendServer;
import cn.welsadex.course.R;
import cn.welsadex.course.common.widget.textview.edittext.DeleteAbleEditText;
import cn.welsadex.course.common.widget.textview.edittext.EyeEditText;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class RegisterActivityTest {

    @After
    public void tearDown() throws Exception {
        AccountTests.resetApp();
    }

    private RegisterActivity activity;

    @Before
    public void setUp() throws Exception {
        BackendServer.start(new File("src/test/resources/account/register"));
        BackendServer.requests().clear();
        activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
    }

    @Test
    public void aBadPhoneOrShortPasswordShowsTheMessageAndSendsNothing() {
        ((DeleteAbleEditText) activity.findViewById(R.id.regis_phone)).getEditText().setText("123");
        activity.findViewById(R.id.auth_resent).performClick();
        assertEquals(activity.getString(R.string.please_input_right_phone), ShadowToast.getTextOfLatestToast());

        ((EyeEditText) activity.findViewById(R.id.delete_all_edittext)).getEditText().setText("12");
        activity.findViewById(R.id.regis_button).performClick();
        assertEquals(activity.getString(R.string.password_hint),
                ((EyeEditText) activity.findViewById(R.id.delete_all_edittext)).getEditText().getError());

        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        for (String request : BackendServer.requests()) {
            assertFalse(request, request.contains("/account/") || request.contains("/captcha"));
        }
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
