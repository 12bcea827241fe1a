package cn.welsadex.course.domain.entity.moment.homepage;

import cn.welsadex.course.domain.entity.Image;
import cn.welsadex.course.domain.entity.course.Course;
import cn.welsadex.course.domain.entity.user.BaseUser;
import java.util.List;

/**
 * One discussion in the list of a moment, with its latest comment. Read with Gson; isNew is set on
 * the device.
 */
public class MomentDiscuss {

    private String _id;
    private String content;
    private List<Course> courses;
    private List<Image> images;
    private long createTime;
    private BaseUser user;
    private int commentNo;
    private LastComment lastComment;
    private boolean ifVote;
    private boolean isNew;

    public MomentDiscuss() {
    }

    /**
     * The latest comment of a discussion as the list shows it.
     */
    public static class LastComment {
        private String content;
        private long time;
        private String username;

        public String getContent() {
            return content;
        }

        public long getTime() {
            return time;
        }

        public String getUsername() {
            return username;
        }
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public List<Course> getCourses() {
        return courses;
    }

    public void setCourses(List<Course> courses) {
        this.courses = courses;
    }

    public List<Image> getImages() {
        return images;
    }

    public void setImages(List<Image> images) {
        this.images = images;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public BaseUser getUser() {
        return user;
    }

    public void setUser(BaseUser user) {
        this.user = user;
    }

    public int getCommentNo() {
        return commentNo;
    }

    public void setCommentNo(int commentNo) {
        this.commentNo = commentNo;
    }

    public LastComment getLastComment() {
        return lastComment;
    }

    public boolean isIfVote() {
        return ifVote;
    }

    public void setIfVote(boolean ifVote) {
        this.ifVote = ifVote;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setIsNew(boolean isNew) {
        this.isNew = isNew;
    }
}
