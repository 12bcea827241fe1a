package cn.welsadex.course.control.account;

import cn.welsadex.course.AppTestRunner;
import static org.junit.Assert.assertEquals;

import de.greenrobot.event.EventBus;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** A screen registers on every onResume, after its base already registered it: each event still arrives once. */
@RunWith(AppTestRunner.class)
@Config(application = android.app.Application.class)
public class AccountNotifierTest {

    public static class Screen {
        int received;

        public void onEvent(String event) {
            received++;
        }
    }

    private final Screen screen = new Screen();

    @After
    public void unregister() {
        EventBus.getDefault().unregister(screen);
    }

    @Test
    public void repeatedRegistrationDeliversOnce() {
        EventBus.getDefault().register(screen);
        AccountNotifier.getInstance().register(screen);
        AccountNotifier.getInstance().register(screen);

        EventBus.getDefault().post("profile changed");

        assertEquals(1, screen.received);
    }
}
