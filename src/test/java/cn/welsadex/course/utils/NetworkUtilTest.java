package cn.welsadex.course.utils;

import cn.welsadex.course.AppTestRunner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
@Config(application = android.app.Application.class)
public class NetworkUtilTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private void connect(int type) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    @Test
    public void typeIsWifiOneMobileZeroNoneMinusOne() {
        connect(ConnectivityManager.TYPE_WIFI);
        assertEquals(1, NetworkUtil.getNetworkType(context));
        assertTrue(NetworkUtil.checkNetworkAndShowToast(context));
        connect(ConnectivityManager.TYPE_MOBILE);
        assertEquals(0, NetworkUtil.getNetworkType(context));
        connect(-1);
        assertEquals(-1, NetworkUtil.getNetworkType(context));
    }

    @Test
    public void offlineCheckShowsTheGivenOrDefaultText() {
        connect(-1);
        assertFalse(NetworkUtil.checkNetworkAndShowToast(context));
        assertEquals("网络不可用，请检查网络设置", ShadowToast.getTextOfLatestToast());
        assertFalse(NetworkUtil.checkNetworkAndShowToast(context, cn.welsadex.course.R.string.hundred_million));
        assertEquals("亿", ShadowToast.getTextOfLatestToast());
    }
}
