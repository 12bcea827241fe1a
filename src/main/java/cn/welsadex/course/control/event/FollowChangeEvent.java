package cn.welsadex.course.control.event;

/**
 * The current user followed (ADD) or unfollowed (DELETE) userId; INGORE changes no count.
 */
public class FollowChangeEvent {

    public enum ChangeType {
        ADD, DELETE, INGORE
    }

    private ChangeType type;
    private String userId;

    public FollowChangeEvent(ChangeType type, String userId) {
        this.type = type;
        this.userId = userId;
    }

    public ChangeType getType() {
        return type;
    }

    public String getUserId() {
        return userId;
    }
}
