package cn.welsadex.course.domain.entity.user;

/**
 * A user whose home page was visited, kept in the local user table (UserDao) with the id, name
 * and avatar the page showed.
 */
public class UserRecord extends BaseUser {

    public UserRecord(String id, String name, String avatarUrl) {
        super(id, name, avatarUrl, 0);
    }
}
