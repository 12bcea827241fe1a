/*
 * Holds a course comment for display: its text, author, optional reply target, images, attached
 * courses, like and reply counts, applauded flag and post time. DBComment.toCommentEntity fills
 * one from a locally stored comment; this class only stores the values it is given.
 */
package cn.welsadex.course.domain.entity.comment;

import cn.welsadex.course.domain.entity.Image;
import cn.welsadex.course.domain.entity.course.Course;
import cn.welsadex.course.domain.entity.user.BaseUser;

import java.util.List;

public class CommentEntity {
    /**
     * Starts false, and both counts start at 0, until their setters run.
     */
    private boolean mApplauded = false;
    private String mContent;
    private String mCourseId;
    /**
     * Stays null unless set; toCommentEntity leaves it unset when no course was stored.
     */
    private List<Course> mCourses;
    private String mId;
    /**
     * May be null; toCommentEntity passes null when no image string was stored.
     */
    private List<Image> mImages;
    private int mLikeNum = 0;
    private long mPostTime;
    private int mReplyNum = 0;
    /**
     * Set only when the comment answers another user; toCommentEntity builds it from the stored
     * replyName and replyUid.
     */
    private BaseUser mReplyUser;
    private BaseUser mUser;

    public CommentEntity() {
    }

    public String getContent() {
        return mContent;
    }

    public String getCourseId() {
        return mCourseId;
    }

    public List<Course> getCourses() {
        return mCourses;
    }

    public String getId() {
        return mId;
    }

    public List<Image> getImages() {
        return mImages;
    }

    public int getLikeNum() {
        return mLikeNum;
    }

    public long getPostTime() {
        return mPostTime;
    }

    public int getReplyNum() {
        return mReplyNum;
    }

    public BaseUser getReplyUser() {
        return mReplyUser;
    }

    public BaseUser getUser() {
        return mUser;
    }

    public boolean isApplauded() {
        return mApplauded;
    }

    public void setApplauded(boolean applauded) {
        mApplauded = applauded;
    }

    public void setContent(String str) {
        mContent = str;
    }

    public void setCourseId(String str) {
        mCourseId = str;
    }

    public void setCourses(List<Course> list) {
        mCourses = list;
    }

    public void setId(String str) {
        mId = str;
    }

    public void setImages(List<Image> list) {
        mImages = list;
    }

    public void setLikeNum(int i) {
        mLikeNum = i;
    }

    public void setPostTime(long postTime) {
        mPostTime = postTime;
    }

    public void setReplyNum(int i) {
        mReplyNum = i;
    }

    public void setReplyUser(BaseUser replyUser) {
        mReplyUser = replyUser;
    }

    public void setUser(BaseUser user) {
        mUser = user;
    }
}
