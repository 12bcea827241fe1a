package cn.welsadex.course.control.api;

import cn.welsadex.course.control.account.AccountTests;
import cn.welsadex.course.AppTestRunner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;


import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.events.Events;
import cn.welsadex.course.domain.entity.user.User;

import com.android.volley.NetworkResponse;
import com.android.volley.VolleyError;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/** How BaseApi hands an error answer of the server to the caller's callback, and an expired session to the screens. */
@RunWith(AppTestRunner.class)
public class BaseApiTest {

    static class Result<T> implements BaseApi.ApiCallback<T> {
        T value;
        Exception error;
        Object tag;

        @Override
        public void onSuccess(T result, Object context) {
            value = result;
            tag = context;
        }

        @Override
        public void onError(Exception e, Object context) {
            error = e;
            tag = context;
        }
    }

    public static class Screens {
        final List<Object> events = Collections.synchronizedList(new ArrayList<Object>());

        public void onEvent(Events.CancelEvent event) {
            events.add(event);
        }

        public void onEvent(Events.ShareEvent event) {
            events.add(event);
        }
    }

    private final Screens screens = new Screens();

    @Before
    public void register() {
        EventBus.getDefault().register(screens);
    }

    @After
    public void unregister() {
        EventBus.getDefault().unregister(screens);
    }

    private static VolleyError answer(int status, String body) {
        return new VolleyError(new NetworkResponse(status, body.getBytes(), Collections.<String, String>emptyMap(), false));
    }

    @Test
    public void errorAnswersReachTheCallbackAndTheScreens() {
        Result<Boolean> result = new Result<Boolean>();
        VolleyError error = answer(400, "{\"err\": 5}");

        new BaseApi.ErrorListener(result, "evaluate").onErrorResponse(error);

        assertSame(error, result.error);
        assertEquals("evaluate", result.tag);
        assertEquals(5, BaseApi.getErrorCode(result.error));
        assertEquals(-999999, BaseApi.getErrorCode(answer(500, "not json")));
        assertTrue(screens.events.isEmpty());

        // an expired session while logged in logs out and tells the screens
        AccountTests.signIn("u1", "t1");

        new BaseApi.AccountErrorListener(result, null).onErrorResponse(answer(401, "{\"err\": 1}"));
        assertFalse(AccountManager.getInstance().isLoggedIn());
        assertTrue(screens.events.get(0) instanceof Events.CancelEvent);

        // the same answer while logged out only asks for a login
        new BaseApi.AccountErrorListener(result, null).onErrorResponse(answer(401, "{\"err\": 1}"));
        assertTrue(screens.events.get(1) instanceof Events.ShareEvent);
        assertEquals(2, screens.events.size());
        assertTrue(result.error != null);
    }
}
