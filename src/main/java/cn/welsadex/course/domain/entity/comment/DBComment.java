/*
 * A locally kept comment, held in flat string, int and long fields so it can be saved and passed
 * through a Parcel. Images, the attached course and extra options are stored as serialized
 * strings. The three to* methods parse these back and build a CommentEntity, MomentComment or
 * MomentDiscuss whose author is the current account user. state holds one of the STATE_ codes,
 * step one of the STEP_ codes and type one of the TYPE_ codes. The Parcel constructor must read
 * fields in the order writeToParcel writes them.
 */
package cn.welsadex.course.domain.entity.comment;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.domain.entity.Image;
import cn.welsadex.course.domain.entity.course.Course;
import cn.welsadex.course.domain.entity.cover.Cover;
import cn.welsadex.course.domain.entity.moment.discuss.MomentComment;
import cn.welsadex.course.domain.entity.moment.homepage.MomentDiscuss;
import cn.welsadex.course.domain.entity.user.BaseUser;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DBComment implements Parcelable {
    /**
     * Codes are 0 sending, 1 failed and 2 success. toMomentDiscuss tests the literal 2, so
     * changing STATE_SUCCESS alone would not change that check.
     */
    public static final int STATE_FAILED = 1;
    public static final int STATE_SENDING = 0;
    public static final int STATE_SUCCESS = 2;
    /**
     * Step codes are numbered 0 to 3 and stored in step.
     */
    public static final int STEP_COMMENT = 3;
    public static final int STEP_FILES = 2;
    public static final int STEP_KEYS = 1;
    public static final int STEP_PREPARE = 0;
    /**
     * Type codes are stored in type: a course comment, a moment discussion, or a comment on a
     * moment discussion.
     */
    public static final int TYPE_COURSE_COMMMENT = 0;
    public static final int TYPE_MOMENT_DISCUSS = 1;
    public static final int TYPE_MOMENT_DISCUSS_COMMENT = 2;
    public static final Creator<DBComment> CREATOR = new Creator<DBComment>() {
        @Override
        public DBComment createFromParcel(Parcel in) {
            return new DBComment(in);
        }

        @Override
        public DBComment[] newArray(int size) {
            return new DBComment[size];
        }
    };
    private String commentId;
    private String content;
    private String courseId;
    /**
     * Serialized attached course, parsed by DBCommentParse.stringToDbCommentCourse in each
     * converter.
     */
    private String dbCourse;
    private String discussionId;
    /**
     * JSON text; only its isVote key is read, in toMomentDiscuss.
     */
    private String extra;
    /**
     * Boxed so it can be null; the Parcel form writes null as 0.
     */
    private Long id;
    /**
     * Serialized image list, parsed by DBCommentParse.stringToList in each converter.
     */
    private String imgs;
    private String momentId;
    private String replyComId;
    private String replyName;
    private String replyUid;
    private int state;
    private int step;
    private String statistics;
    private long time;
    private int type;

    public DBComment() {
    }

    protected DBComment(Parcel in) {
        id = in.readLong();
        // writeToParcel turns a null id into 0, so any non-positive value read back is restored as
        // null. An id of 5 comes back as 5, while null, 0 and -3 all come back as null.
        if (id <= 0L) {
            id = null;
        }
        courseId = in.readString();
        replyComId = in.readString();
        replyName = in.readString();
        replyUid = in.readString();
        content = in.readString();
        imgs = in.readString();
        time = in.readLong();
        state = in.readInt();
        step = in.readInt();
        statistics = in.readString();
        type = in.readInt();
        momentId = in.readString();
        dbCourse = in.readString();
        extra = in.readString();
        discussionId = in.readString();
    }

    public DBComment(Long id) {
        this.id = id;
    }

    /**
     * Sets every parcelled field; commentId is not a parameter and must be set with setCommentId.
     */
    public DBComment(Long id, String courseId, String replyComId, String replyName, String replyUid, String content,
                     String imgs, long time, int state, int step, String statistics, int type,
                     String momentId, String dbCourse, String extra, String discussionId) {
        this.id = id;
        this.courseId = courseId;
        this.replyComId = replyComId;
        this.replyName = replyName;
        this.replyUid = replyUid;
        this.content = content;
        this.imgs = imgs;
        this.time = time;
        this.state = state;
        this.step = step;
        this.statistics = statistics;
        this.type = type;
        this.momentId = momentId;
        this.dbCourse = dbCourse;
        this.extra = extra;
        this.discussionId = discussionId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getCommentId() {
        return commentId;
    }

    public String getContent() {
        return content;
    }

    public String getCourseId() {
        return courseId;
    }

    public String getDbCourse() {
        return dbCourse;
    }

    public String getDiscussionId() {
        return discussionId;
    }

    public String getExtra() {
        return extra;
    }

    public Long getId() {
        return id;
    }

    public String getImgs() {
        return imgs;
    }

    public String getMomentId() {
        return momentId;
    }

    public String getReplyComId() {
        return replyComId;
    }

    public String getReplyName() {
        return replyName;
    }

    public String getReplyUid() {
        return replyUid;
    }

    public int getState() {
        return state;
    }

    public String getStatistics() {
        return statistics;
    }

    public int getStep() {
        return step;
    }

    public long getTime() {
        return time;
    }

    public int getType() {
        return type;
    }

    public void setCommentId(String str) {
        commentId = str;
    }

    public void setContent(String str) {
        content = str;
    }

    public void setCourseId(String str) {
        courseId = str;
    }

    public void setDbCourse(String str) {
        dbCourse = str;
    }

    public void setDiscussionId(String str) {
        discussionId = str;
    }

    public void setExtra(String str) {
        extra = str;
    }

    public void setId(Long newId) {
        id = newId;
    }

    public void setImgs(String str) {
        imgs = str;
    }

    public void setMomentId(String str) {
        momentId = str;
    }

    public void setReplyComId(String str) {
        replyComId = str;
    }

    public void setReplyName(String str) {
        replyName = str;
    }

    public void setReplyUid(String str) {
        replyUid = str;
    }

    public void setState(int i) {
        state = i;
    }

    public void setStatistics(String str) {
        statistics = str;
    }

    public void setStep(int i) {
        step = i;
    }

    public void setTime(long l) {
        time = l;
    }

    public void setType(int i) {
        type = i;
    }

    public CommentEntity toCommentEntity() {
        CommentEntity entity = new CommentEntity();
        // The author is always the current account user, not a value stored in this record.
        entity.setUser(AccountManager.getInstance().getCurrentUser());
        entity.setContent(content);
        entity.setCourseId(courseId);
        entity.setPostTime(time);
        entity.setId(commentId);
        // A reply target is built only when replyName is set; replyUid is copied even if it is
        // null.
        if (replyName != null) {
            BaseUser replyUser = new BaseUser();
            replyUser.setId(replyUid);
            replyUser.setName(replyName);
            entity.setReplyUser(replyUser);
        }
        // images stays null when imgs is null or stringToList returns null. Otherwise each stored
        // image is converted with toImage, so an empty stored list gives an empty, non-null list.
        List<Image> images = null;
        if (imgs != null) {
            List<DBCommentImage> commentImages = DBCommentParse.stringToList(imgs);
            if (commentImages != null) {
                images = new ArrayList<>();
                for (int i = 0; i < commentImages.size(); i++) {
                    images.add(commentImages.get(i).toImage());
                }
            }
        }
        entity.setImages(images);
        // A stored course becomes a one-item course list carrying only id, title, author name and
        // a type-0 cover with the stored cover URL. With no stored course, courses is left unset.
        DBCommentCourse commentCourse = DBCommentParse.stringToDbCommentCourse(dbCourse);
        if (commentCourse != null) {
            List<Course> courses = new ArrayList<>();
            Course course = new Course();
            course.setId(commentCourse.getId());
            Cover cover = new Cover();
            cover.setType(0);
            cover.setImgUrl(commentCourse.getCoverUrl());
            course.setCover(cover);
            course.setTitle(commentCourse.getTitle());
            BaseUser author = new BaseUser();
            author.setName(commentCourse.getAuthorName());
            course.setAuthor(author);
            courses.add(course);
            entity.setCourses(courses);
        }
        return entity;
    }

    /**
     * Builds the same fields as toCommentEntity, but stores commentId through set_id and sets no
     * course id.
     */
    public MomentComment toMomentComment() {
        MomentComment comment = new MomentComment();
        comment.setUser(AccountManager.getInstance().getCurrentUser());
        comment.setContent(content);
        comment.setPostTime(time);
        comment.set_id(commentId);
        if (replyName != null) {
            BaseUser replyUser = new BaseUser();
            replyUser.setId(replyUid);
            replyUser.setName(replyName);
            comment.setReplyUser(replyUser);
        }
        List<Image> images = null;
        if (imgs != null) {
            List<DBCommentImage> commentImages = DBCommentParse.stringToList(imgs);
            if (commentImages != null) {
                images = new ArrayList<>();
                for (int i = 0; i < commentImages.size(); i++) {
                    images.add(commentImages.get(i).toImage());
                }
            }
        }
        comment.setImages(images);
        DBCommentCourse commentCourse = DBCommentParse.stringToDbCommentCourse(dbCourse);
        if (commentCourse != null) {
            List<Course> courses = new ArrayList<>();
            Course course = new Course();
            course.setId(commentCourse.getId());
            Cover cover = new Cover();
            cover.setType(0);
            cover.setImgUrl(commentCourse.getCoverUrl());
            course.setCover(cover);
            course.setTitle(commentCourse.getTitle());
            BaseUser author = new BaseUser();
            author.setName(commentCourse.getAuthorName());
            course.setAuthor(author);
            courses.add(course);
            comment.setCourses(courses);
        }
        return comment;
    }

    /**
     * Unlike the other converters, chooses the id by state and reads the vote flag from extra.
     */
    public MomentDiscuss toMomentDiscuss() {
        MomentDiscuss discuss = new MomentDiscuss();
        // once sent, the server id is known; otherwise fall back to the local id
        if (2 == state) {
            discuss.set_id(commentId);
        } else {
            // String.valueOf on the boxed id gives its digits, so id 12 becomes "12", and a null
            // id becomes the text "null".
            discuss.set_id(String.valueOf(id));
        }
        discuss.setUser(AccountManager.getInstance().getCurrentUser());
        discuss.setCreateTime(time);
        boolean isVote = false;
        try {
            // A null or empty extra means no vote. Otherwise the isVote key decides and defaults
            // to false when absent, so {"isVote":true} gives true.
            boolean extraEmpty = TextUtils.isEmpty(extra);
            if (extraEmpty) {
                isVote = false;
            } else {
                JSONObject json = new JSONObject(extra);
                isVote = json.optBoolean("isVote", false);
            }
            discuss.setIfVote(isVote);
        } catch (Exception exception) {
            exception.printStackTrace();
        }
        discuss.setContent(content);
        List<Image> images = null;
        if (imgs != null) {
            List<DBCommentImage> commentImages = DBCommentParse.stringToList(imgs);
            if (commentImages != null) {
                images = new ArrayList<>();
                for (int i = 0; i < commentImages.size(); i++) {
                    images.add(commentImages.get(i).toImage());
                }
            }
        }
        discuss.setImages(images);
        DBCommentCourse commentCourse = DBCommentParse.stringToDbCommentCourse(dbCourse);
        if (commentCourse != null) {
            List<Course> courses = new ArrayList<>();
            Course course = new Course();
            course.setId(commentCourse.getId());
            Cover cover = new Cover();
            cover.setType(0);
            cover.setImgUrl(commentCourse.getCoverUrl());
            course.setCover(cover);
            course.setTitle(commentCourse.getTitle());
            BaseUser author = new BaseUser();
            author.setName(commentCourse.getAuthorName());
            course.setAuthor(author);
            courses.add(course);
            discuss.setCourses(courses);
        }
        return discuss;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes a null id as 0; the field order here must match the Parcel constructor exactly.
        dest.writeLong(id == null ? 0L : id);
        dest.writeString(courseId);
        dest.writeString(replyComId);
        dest.writeString(replyName);
        dest.writeString(replyUid);
        dest.writeString(content);
        dest.writeString(imgs);
        dest.writeLong(time);
        dest.writeInt(state);
        dest.writeInt(step);
        dest.writeString(statistics);
        dest.writeInt(type);
        dest.writeString(momentId);
        dest.writeString(dbCourse);
        dest.writeString(extra);
        dest.writeString(discussionId);
    }

    public static enum FAILED_REASON {
        UNKNOW, PICTURE_NOT_FOUND, COMMENT_DELETED, COURSE_DELETED,
        MOMENT_DELETED, MOMENT_DISCUSS_DELETED, MOMENT_NOT_ENTER
    }
}
