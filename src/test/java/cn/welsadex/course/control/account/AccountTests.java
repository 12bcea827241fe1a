package cn.welsadex.course.control.account;

import cn.welsadex.course.domain.entity.user.User;

import java.lang.reflect.Field;

import org.robolectric.RuntimeEnvironment;

/**
 * The signed-in user, a static the app sets once per process, cleared after each test so the next one starts
 * signed out (TestMainApplication resets EventBus itself).
 */
public final class AccountTests {

    private AccountTests() {
    }

    /** Signs in a user with this id and token, as a login answer does. */
    public static User signIn(String id, String token) {
        User user = new User();
        user.setId(id);
        user.setToken(token);
        AccountManager.getInstance().loginUser(RuntimeEnvironment.getApplication(), user);
        return user;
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
