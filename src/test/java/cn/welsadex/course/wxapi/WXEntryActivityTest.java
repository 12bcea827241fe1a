package cn.welsadex.course.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import cn.welsadex.course.AppTestRunner;
import cn.welsadex.course.control.events.Events;
import cn.welsadex.course.control.events.WeChatResponseEvent;

import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.ConscryptMode;

/**
 * WeChat's answers as the SDK hands them to WXEntryActivity: a share answer goes on as WeChatResponseEvent, a refused
 * sign-in as RefreshEvent, and an auth code whose token exchange fails (WeChat's token server is not reachable here)
 * as ReloadEvent; the screen closes each time.
 */
@RunWith(AppTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class WXEntryActivityTest {
    private final List<Object> events = new ArrayList<>();

    public void onEvent(WeChatResponseEvent event) {
        events.add(event);
    }

    public void onEvent(Events.RefreshEvent event) {
        events.add(event);
    }

    public void onEvent(Events.ReloadEvent event) {
        events.add(event);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void answersGoOnAsEvents() throws Exception {
        EventBus.getDefault().register(this);

        SendMessageToWX.Resp shared = new SendMessageToWX.Resp();
        shared.errCode = 0;
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, new Intent()).setup().get();
        entry.onResp(shared);
        assertTrue(entry.isFinishing());
        assertSame(shared, ((WeChatResponseEvent) events.get(0)).getResponse());

        SendAuth.Resp refused = new SendAuth.Resp();
        refused.errCode = -2;
        entry = Robolectric.buildActivity(WXEntryActivity.class, new Intent()).setup().get();
        entry.onResp(refused);
        assertTrue(entry.isFinishing());
        assertEquals(Events.RefreshEvent.class, events.get(1).getClass());

        SendAuth.Resp code = new SendAuth.Resp();
        code.code = "code1";
        entry = Robolectric.buildActivity(WXEntryActivity.class, new Intent()).setup().get();
        entry.onResp(code);
        for (int i = 0; i < 200 && events.size() < 3; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(entry.isFinishing());
        assertEquals(Events.ReloadEvent.class, events.get(2).getClass());
    }
}
