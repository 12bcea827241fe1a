package cn.welsadex.course.control.events;

import cn.welsadex.course.domain.entity.comment.DBComment;

/**
 * A discussion of a moment changed. comment is the local comment concerned, if any.
 */
public class CommentEvent {
    private String momentId;
    private String discussionId;
    private DBComment comment;

    public CommentEvent(String momentId, String discussionId) {
        this.momentId = momentId;
        this.discussionId = discussionId;
    }

    public String getMomentId() {
        return momentId;
    }

    public DBComment getComment() {
        return comment;
    }
}
