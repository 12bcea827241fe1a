/*
 * Reports the progress of sending a DBComment.
 */
package cn.welsadex.course.control.c.events;

import cn.welsadex.course.domain.entity.comment.DBComment;

/**
 * The status is fixed when the event is built, and the comment and content are set afterwards.
 */
public class CommentSendEvent {
    private SendStatus status;
    private DBComment comment;
    /**
     * CommentActivity reads this as the new comment's id when the status is SUCCESS.
     */
    private String content;

    public CommentSendEvent(SendStatus status) {
        this.status = status;
    }

    public SendStatus getStatus() {
        return status;
    }

    public void setComment(DBComment comment) {
        this.comment = comment;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public DBComment getComment() {
        return comment;
    }

    public String getContent() {
        return content;
    }

    public enum SendStatus {
        SENDING,
        FAILED,
        SUCCESS
    }
}
