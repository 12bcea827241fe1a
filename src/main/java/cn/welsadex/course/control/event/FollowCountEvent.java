package cn.welsadex.course.control.event;

/**
 * The following and fan counts of userId, as absolute values.
 */
public class FollowCountEvent {
    private String userId;
    private int attentCount;
    private int fansCount;

    public FollowCountEvent(String userId, int attentCount, int fansCount) {
        this.userId = userId;
        this.attentCount = attentCount;
        this.fansCount = fansCount;
    }

    public String getUserId() {
        return userId;
    }

    public int getAttentCount() {
        return attentCount;
    }

    public int getFansCount() {
        return fansCount;
    }
}
