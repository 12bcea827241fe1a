package cn.welsadex.course.control.account;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;

/**
 * Statics the app sets once per process (the signed-in user, the default EventBus that
 * MainApplication installs), cleared after each test so the next one starts the app afresh.
 */
public final class AccountTests {

    private AccountTests() {
    }

    public static void resetApp() throws Exception {
        clear(AccountManager.class, "sInstance");
        clear(EventBus.class, "defaultInstance");
    }

    private static void clear(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
