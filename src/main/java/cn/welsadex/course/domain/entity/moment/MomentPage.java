package cn.welsadex.course.domain.entity.moment;

import java.util.List;

/**
 * The moment tab: the hot moments and the moments the user has joined. Read with Gson.
 */
public class MomentPage {

    private List<Moment> hotMoments;
    private List<Moment> userMoments;

    public MomentPage() {
    }

    public int getHotMomentSize() {
        return hotMoments == null ? 0 : hotMoments.size();
    }

    public int getUserMomentSize() {
        return userMoments == null ? 0 : userMoments.size();
    }

    public boolean isUserMomentsEmpty() {
        return userMoments == null || userMoments.isEmpty();
    }

    public List<Moment> getHotMoments() {
        return hotMoments;
    }

    public void setHotMoments(List<Moment> hotMoments) {
        this.hotMoments = hotMoments;
    }

    public List<Moment> getUserMoments() {
        return userMoments;
    }

    public void setUserMoments(List<Moment> userMoments) {
        this.userMoments = userMoments;
    }
}
