package cn.welsadex.course.control.account;

import java.lang.reflect.Field;

/**
 * The signed-in user, a static the app sets once per process, cleared after each test so the next one starts
 * signed out (TestMainApplication resets EventBus itself).
 */
public final class AccountTests {

    private AccountTests() {
    }

    public static void resetApp() throws Exception {
        clear(AccountManager.class, "sInstance");
    }

    private static void clear(Class<?> owner, String name) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
