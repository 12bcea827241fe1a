package cn.welsadex.course.domain.entity.moment.discuss;

import cn.welsadex.course.domain.entity.Image;
import cn.welsadex.course.domain.entity.course.Course;
import cn.welsadex.course.domain.entity.user.BaseUser;
import java.util.List;

/**
 * A comment under a moment discussion; the same data as CommentEntity, keyed by _id.
 */
public class MomentComment {

    private String _id;
    private String content;
    private List<Course> courses;
    private List<Image> images;
    private long postTime;
    private BaseUser user;
    private BaseUser replyUser;

    public MomentComment() {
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

    public long getPostTime() {
        return postTime;
    }

    public void setPostTime(long postTime) {
        this.postTime = postTime;
    }

    public BaseUser getUser() {
        return user;
    }

    public void setUser(BaseUser user) {
        this.user = user;
    }

    public BaseUser getReplyUser() {
        return replyUser;
    }

    public void setReplyUser(BaseUser replyUser) {
        this.replyUser = replyUser;
    }
}
