package cn.welsadex.course.control.account.credit;

import cn.welsadex.course.AppTestRunner;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import cn.welsadex.course.R;
import cn.welsadex.course.common.widget.ProgressWebView;
import cn.welsadex.course.control.account.AccountTests;
import cn.welsadex.course.control.api.config.ApiUrls;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Each credit page loads its own address, as its starter (or the "url" extra) gives it.
 */
@RunWith(AppTestRunner.class)
public class CreditPagesTest {

    @After
    public void tearDown() throws Exception {
        AccountTests.resetApp();
    }

    @Test
    public void eachPageLoadsItsAddress() {
        assertEquals(ApiUrls.creditUrl(), loaded(CreditMallActivity.class, null));
        assertEquals(ApiUrls.dailyAttendanceUrl(), loaded(SignActivity.class, null));
        assertEquals(ApiUrls.inviteFriendsUrl(), loaded(InviteFriendsActivity.class, null));
        assertEquals("https://app.service.example/prize", loaded(PrizeActivity.class, "https://app.service.example/prize"));
        assertEquals("https://app.service.example/award", loaded(RegisterAwardActivity.class, "https://app.service.example/award"));
    }

    private static String loaded(Class<? extends Activity> page, String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), page);
        if (url != null) {
            intent.putExtra("url", url);
        }
        Activity activity = Robolectric.buildActivity(page, intent).setup().get();
        return shadowOf(((ProgressWebView) activity.findViewById(R.id.base_webview)).getWebView()).getLastLoadedUrl();
    }
}
