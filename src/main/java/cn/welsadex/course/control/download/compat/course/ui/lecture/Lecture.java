/*
 * Carries one lecture's metadata, such as ids, title, media url, size, length, indices, preview
 * flag and progress, between screens and the lecture table. It is Parcelable: writeToParcel writes
 * the nineteen parcelled fields in a fixed order, and the private Parcel constructor reads them
 * back in that same order. CREATOR rebuilds instances and arrays on the receiving side. LectureDao
 * fills instances from cursor rows through the setters or the full constructor. A few extra
 * accessors expose existing fields under other names, and previewTime and the session reference
 * live only in memory.
 */
package cn.welsadex.course.control.download.compat.course.ui.lecture;

import android.os.Parcel;
import android.os.Parcelable;

import cn.welsadex.course.domain.CourseDaoSession;

public class Lecture implements Parcelable{

    private String lectureId;

    private String title;

    private String description;

    private String url;

    /**
     * Boxed types keep null distinct from zero: bindLecture leaves a null value as SQL NULL, and
     * readEntityInto reads NULL back as null.
     */
    private Long dataSize;

    private Integer type;

    private String assetType;

    private Float progressStatus;

    private Integer markType;

    private Boolean isOfflineMark;

    private Long length;

    private Integer chapterIndex;

    private Integer lectureIndex;

    private Integer index;

    private Boolean canPreview;

    private String videoId;

    private String verifyCode;

    private String courseId;

    /**
     * In the shown code status is set only through the full constructor or a parcel, and
     * LectureDao.createLecture always passes 0 for it.
     */
    private Integer status;

    public Lecture() {
    	super();
    }

    /**
     * Argument order matches the field order and the column order that LectureDao.createLecture
     * passes positionally, so the parameters must not be reordered on one side only.
     */
    public Lecture(String lectureId, String title, String description, String url,
                   Long dataSize, Integer type, String assetType, Float progressStatus,
                   Integer markType, Boolean isOfflineMark, Long length, Integer chapterIndex,
                   Integer lectureIndex, Integer index, Boolean canPreview, String videoId,
                   String verifyCode, String courseId, Integer status) {
        this.lectureId = lectureId;
        this.title = title;
        this.description = description;
        this.url = url;
        this.dataSize = dataSize;
        this.type = type;
        this.assetType = assetType;
        this.progressStatus = progressStatus;
        this.markType = markType;
        this.isOfflineMark = isOfflineMark;
        this.length = length;
        this.chapterIndex = chapterIndex;
        this.lectureIndex = lectureIndex;
        this.index = index;
        this.canPreview = canPreview;
        this.videoId = videoId;
        this.verifyCode = verifyCode;
        this.courseId = courseId;
        this.status = status;
    }

    public String getLectureId() {
        return lectureId;
    }

    public void setIsOfflineMark(Boolean isOfflineMark) {
        this.isOfflineMark = isOfflineMark;
    }

    public void setProgressStatus(Float progressStatus) {
        this.progressStatus = progressStatus;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public void setDataSize(Long dataSize) {
        this.dataSize = dataSize;
    }

    public void setLectureId(String lectureId) {
        this.lectureId = lectureId;
    }

    public String getTitle() {
        return title;
    }

    public void setCanPreview(Boolean canPreview) {
        this.canPreview = canPreview;
    }

    public void setMarkType(Integer markType) {
        this.markType = markType;
    }

    public void setLength(Long length) {
        this.length = length;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setChapterIndex(Integer chapterIndex) {
        this.chapterIndex = chapterIndex;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrl() {
        return url;
    }

    public void setLectureIndex(Integer lectureIndex) {
        this.lectureIndex = lectureIndex;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Long getDataSize() {
        return dataSize;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    public void setAssetType(String assetType) {
        this.assetType = assetType;
    }

    public Integer getType() {
        return type;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getAssetType() {
        return assetType;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }

    public Float getProgressStatus() {
        return progressStatus;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public Integer getMarkType() {
        return markType;
    }

    public Boolean getIsOfflineMark() {
        return isOfflineMark;
    }

    public Long getLength() {
        return length;
    }

    public Integer getChapterIndex() {
        return chapterIndex;
    }

    public Integer getLectureIndex() {
        return lectureIndex;
    }

    public Integer getIndex() {
        return index;
    }

    public Boolean getCanPreview() {
        return canPreview;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getVerifyCode() {
        return verifyCode;
    }

    public String getCourseId() {
        return courseId;
    }

    /**
     * Seconds a locked lecture may be previewed. Not parcelled and not stored by LectureDao.
     */
    private int previewTime;

    /**
     * transient keeps this out of Java serialization, and the Parcel code skips it as well, so a
     * lecture rebuilt from a parcel has no session until setDaoSession is called.
     */
    private transient CourseDaoSession daoSession;

    public void setPreviewTime(int previewTime) {
        this.previewTime = previewTime;
    }

    public void setDaoSession(CourseDaoSession daoSession) {
        this.daoSession = daoSession;
    }

    // The study screen's names for courseId, lectureIndex and progressStatus.
    public String getCourseTitle() {
        return courseId;
    }

    /**
     * Unboxes lectureIndex and returns 0 when it is null, so callers get a primitive without a
     * null check.
     */
    public int getLikeCount() {
        return lectureIndex == null ? 0 : lectureIndex;
    }

    public Float getRating() {
        return progressStatus;
    }

    /**
     * The float is boxed into progressStatus, so getProgressStatus and getRating both see the new
     * value.
     */
    public void setRating(float rating) {
        this.progressStatus = rating;
    }


    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable requires this public static field; the framework calls createFromParcel to
     * rebuild one lecture and newArray to size arrays of them.
     */
    public static final Creator<Lecture> CREATOR = new Creator<Lecture>() {

        @Override
        public Lecture createFromParcel(Parcel source) {
            return new Lecture(source);
        }

        @Override
        public Lecture[] newArray(int size) {
            return new Lecture[size];
        }
    };

    /**
     * Reads must follow writeToParcel exactly, because a parcel holds values without names; moving
     * one line here without the matching write shifts every later field.
     */
    private Lecture(Parcel in) {

        lectureId = in.readString();
        title = in.readString();
        description = in.readString();
        url = in.readString();
        // readValue with the boxed type's class loader returns the boxed value or null. This
        // matches writeValue, which records a type tag so that null survives the round trip.
        dataSize = (Long) in.readValue(Long.class.getClassLoader());
        type = (Integer) in.readValue(Integer.class.getClassLoader());
        assetType = in.readString();
        progressStatus = (Float) in.readValue(Float.class.getClassLoader());
        markType = (Integer) in.readValue(Integer.class.getClassLoader());
        isOfflineMark = (Boolean) in.readValue(Boolean.class.getClassLoader());
        length = (Long) in.readValue(Long.class.getClassLoader());
        chapterIndex = (Integer) in.readValue(Integer.class.getClassLoader());
        lectureIndex = (Integer) in.readValue(Integer.class.getClassLoader());
        index = (Integer) in.readValue(Integer.class.getClassLoader());
        canPreview = (Boolean) in.readValue(Boolean.class.getClassLoader());
        videoId = in.readString();
        verifyCode = in.readString();
        courseId = in.readString();
        status = (Integer) in.readValue(Integer.class.getClassLoader());
    }

    /**
     * Strings use writeString, and boxed numbers and booleans use writeValue, so each keeps null;
     * flags is not consulted.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(lectureId);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeString(url);
        dest.writeValue(dataSize);
        dest.writeValue(type);
        dest.writeString(assetType);
        dest.writeValue(progressStatus);
        dest.writeValue(markType);
        dest.writeValue(isOfflineMark);
        dest.writeValue(length);
        dest.writeValue(chapterIndex);
        dest.writeValue(lectureIndex);
        dest.writeValue(index);
        dest.writeValue(canPreview);
        dest.writeString(videoId);
        dest.writeString(verifyCode);
        dest.writeString(courseId);
        // status is written last, matching the final read in the Parcel constructor.
        dest.writeValue(status);
    }
}
