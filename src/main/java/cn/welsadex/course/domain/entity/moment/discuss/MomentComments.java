package cn.welsadex.course.domain.entity.moment.discuss;

import java.util.List;

/**
 * One page of the comments of a discussion and the total number of comments.
 */
public class MomentComments {

    private List<MomentComment> comments;
    private int total;

    public MomentComments() {
    }

    public List<MomentComment> getComments() {
        return comments;
    }

    public void setComments(List<MomentComment> comments) {
        this.comments = comments;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }
}
