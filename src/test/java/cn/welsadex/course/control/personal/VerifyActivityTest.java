package cn.welsadex.course.control.personal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import cn.welsadex.course.AppTestRunner;
import cn.welsadex.course.control.api.config.ApiUrls;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** The verification (V badge) page loads the verify address of the app's web host. */
@RunWith(AppTestRunner.class)
public class VerifyActivityTest {

    @Test
    public void opensTheVerifyPage() {
        VerifyActivity page = Robolectric.buildActivity(VerifyActivity.class).setup().get();
        WebView web = webView(page.getWindow().getDecorView());
        assertEquals(ApiUrls.welsadexVerifyUrl(), shadowOf(web).getLastLoadedUrl());
        assertEquals(true, ApiUrls.welsadexVerifyUrl().endsWith("/welsadex-verify"));
    }

    private static WebView webView(View v) {
        if (v instanceof WebView) return (WebView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
