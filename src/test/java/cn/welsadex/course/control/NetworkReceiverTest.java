package cn.welsadex.course.control;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import cn.welsadex.course.AppTestRunner;
import cn.welsadex.course.control.events.Events;
import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The manifest's network receiver: switching to wifi posts StopEvent, to mobile PauseEvent; a repeated type posts nothing. */
@RunWith(AppTestRunner.class)
public class NetworkReceiverTest {
    private final List<Object> events = new ArrayList<>();

    public void onEvent(Events.StopEvent event) {
        events.add(event);
    }

    public void onEvent(Events.PauseEvent event) {
        events.add(event);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void wifiPostsStopAndMobilePostsPause() {
        Application app = RuntimeEnvironment.getApplication();
        EventBus.getDefault().register(this);

        switchTo(app, ConnectivityManager.TYPE_WIFI);
        switchTo(app, ConnectivityManager.TYPE_WIFI);
        assertEquals(1, events.size());
        assertEquals(Events.StopEvent.class, events.get(0).getClass());

        switchTo(app, ConnectivityManager.TYPE_MOBILE);
        assertEquals(2, events.size());
        assertEquals(Events.PauseEvent.class, events.get(1).getClass());
    }

    private static void switchTo(Application app, int type) {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
        shadowOf(connectivity).setActiveNetworkInfo(info);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
