/*
 * Holds one comment failure: an integer id, a long time value and a DBComment.FAILED_REASON, all
 * set in the constructor and read through getters.
 */
package cn.welsadex.course.control.c.events;

import cn.welsadex.course.domain.entity.comment.DBComment;

public class CommentFailure {
    private long time;
    private DBComment.FAILED_REASON reason;
    private int id;

    public CommentFailure(int id, long time, DBComment.FAILED_REASON reason) {
        this.id = id;
        this.time = time;
        this.reason = reason;
    }

    public long getTime() {
        return time;
    }

    public DBComment.FAILED_REASON getReason() {
        return reason;
    }

    public int getId() {
        return id;
    }
}
