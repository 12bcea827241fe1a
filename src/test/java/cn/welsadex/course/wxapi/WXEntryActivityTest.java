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

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.ConscryptMode;

import backend.BackendServer;

/**
 * WeChat's answers as the SDK hands them to WXEntryActivity: a share answer goes on as WeChatResponseEvent, a refused
 * sign-in as RefreshEvent, an auth code exchanged for a token (WeChat's token server answered by the stand-in) as the
 * open id and token that the login screen goes on with, and a code the token server refuses as ReloadEvent; the
 * screen closes each time.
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

    public void onEvent(Events.StringPairHolder event) {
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
        BackendServer.start(new File("src/test/resources/wechat"));
        entry = signIn(code);
        assertTrue(entry.isFinishing());
        Events.StringPairHolder openIdAndToken = (Events.StringPairHolder) events.get(2);
        assertEquals("o1", openIdAndToken.getFirst());
        assertEquals("at1", openIdAndToken.getSecond());
        assertTrue(BackendServer.requests().toString().contains("/sns/oauth2/access_token?appid="));

        // a code the token server refuses
        BackendServer.start(new File("src/test/resources/wechat/none"));
        entry = signIn(code);
        assertTrue(entry.isFinishing());
        assertEquals(Events.ReloadEvent.class, events.get(3).getClass());
    }

    private WXEntryActivity signIn(SendAuth.Resp code) throws InterruptedException {
        int before = events.size();
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, new Intent()).setup().get();
        entry.onResp(code);
        for (int i = 0; i < 200 && events.size() == before; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return entry;
    }
}
