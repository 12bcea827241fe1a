package cn.welsadex.course.utils;

import cn.welsadex.course.domain.entity.user.User;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps, for this process, the users found while adding friends (friends, strangers and
 * contacts not registered yet). A user saved twice is kept once.
 */
public class FriendListManager {

    private static FriendListManager instance;

    private final List<User> users = new ArrayList<User>();

    public static synchronized FriendListManager getInstance() {
        if (instance == null) {
            instance = new FriendListManager();
        }
        return instance;
    }

    public synchronized void save(List<User> list) {
        if (list == null) {
            return;
        }
        for (User user : list) {
            if (user != null && !users.contains(user)) {
                users.add(user);
            }
        }
    }
}
