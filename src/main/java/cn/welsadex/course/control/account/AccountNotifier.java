package cn.welsadex.course.control.account;

import de.greenrobot.event.EventBus;

/**
 * Hands account changes (UserInfoUpdateEvent and the like) to a screen. Registering is safe to
 * repeat, as from onResume: a subscriber already on the bus is left as it is.
 */
public class AccountNotifier {
    private static AccountNotifier instance;

    public static AccountNotifier getInstance() {
        if (instance == null) {
            synchronized (AccountNotifier.class) {
                if (instance == null) {
                    instance = new AccountNotifier();
                }
            }
        }
        return instance;
    }

    public void register(Object subscriber) {
        EventBus bus = EventBus.getDefault();
        if (!bus.isRegistered(subscriber)) {
            bus.register(subscriber);
        }
    }
}
