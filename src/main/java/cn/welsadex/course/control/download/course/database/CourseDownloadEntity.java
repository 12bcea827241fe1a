/*
 * A row of the COURSE_DOWNLOAD_ENTITY table keyed by courseId, which is also Parcelable so it can
 * be passed between Android components. CourseDownloadEntityDao builds it from cursors and
 * attaches it to a DaoSession. Once attached, getLectures loads the course's lectures through the
 * session on the first call and keeps them until resetLectures. A parcel carries only the six
 * column fields, not the session or the lectures, so a copy read from a parcel is detached and its
 * getLectures throws until a session is set.
 */
package cn.welsadex.course.control.download.course.database;

import android.os.Parcel;
import android.os.Parcelable;

import de.greenrobot.dao.DaoException;
import java.util.List;

/**
 * Entity mapped to table COURSE_DOWNLOAD_ENTITY.
 */
public class CourseDownloadEntity implements Parcelable {

    private String courseId;
    private String iconUrl;
    private String courseTitle;
    private Integer totalDownload;
    private Long totalSize;
    private Long addTime;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    private transient CourseDownloadEntityDao myDao;

    /**
     * Null means not loaded yet; getLectures fills it and resetLectures clears it.
     */
    private List<LectureDownloadEntity> lectures;

    public CourseDownloadEntity() {
    }
    
    /**
     * Reads the fields in exactly the order writeToParcel writes them; readValue gives back null
     * for numbers written as null.
     */
    CourseDownloadEntity (Parcel in){
    	courseId = in.readString();
    	iconUrl = in.readString();
    	courseTitle = in.readString();
    	totalDownload = (Integer) in.readValue(Integer.class.getClassLoader());
    	totalSize = (Long) in.readValue(Long.class.getClassLoader());
    	addTime = (Long) in.readValue(Long.class.getClassLoader());
    }

    /**
     * totalSize is left null by this constructor.
     */
    public CourseDownloadEntity(String courseId, String iconUrl, String courseTitle, Integer totalDownload, Long addTime) {
        this.courseId = courseId;
        this.iconUrl = iconUrl;
        this.courseTitle = courseTitle;
        this.totalDownload = totalDownload;
        this.addTime = addTime;
    }

    public CourseDownloadEntity(String courseId, String iconUrl, String courseTitle, Integer totalDownload, Long totalSize, Long addTime) {
        this.courseId = courseId;
        this.iconUrl = iconUrl;
        this.courseTitle = courseTitle;
        this.totalDownload = totalDownload;
        this.totalSize = totalSize;
        this.addTime = addTime;
    }

    public String getCourseId() {
        return courseId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getCourseDownloadEntityDao() : null;
    }

    
    public void setTotalDownload(Integer totalDownload) {
        this.totalDownload = totalDownload;
    }

    public void setTotalSize(Long totalSize) {
        this.totalSize = totalSize;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setAddTime(Long addTime) {
        this.addTime = addTime;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getCourseTitle() {
        return courseTitle;
    }

    public void setCourseTitle(String courseTitle) {
        this.courseTitle = courseTitle;
    }

    public Integer getTotalDownload() {
        return totalDownload;
    }

	@Override
	public int describeContents() {
		return 0;
	}

    public Long getTotalSize() {
        return totalSize;
    }

    public Long getAddTime() {
        return addTime;
    }

    /** Lazily loads the lectures of this course from the database. */
    public List<LectureDownloadEntity> getLectures() {
        // The query runs outside the lock; if two threads race, the first result stored is kept
        // and both return it.
        if (lectures == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            List<LectureDownloadEntity> lecturesNew = daoSession.getLectureDownloadEntityDao().queryByCourseId(courseId);
            synchronized (this) {
                if(lectures == null) {
                    lectures = lecturesNew;
                }
            }
        }
        return lectures;
    }

    /** Resets a to-many relation, making the next get call to query for a fresh result. */
    public synchronized void resetLectures() {
        lectures = null;
    }

    @Override
    public String toString() {
        return "CourseDownloadEntity [CourseId=" + courseId + ", iconUrl=" + iconUrl + ", courseTitle=" + courseTitle + ", totalDownload=" + totalDownload
                + ", totalSize=" + totalSize + ", addTime=" + addTime + ", lectureDownloadEntityList=" + lectures + "]";
    }

    // 实现Parcelable
    public static final Parcelable.Creator<CourseDownloadEntity> CREATOR = new CourseDownloadEntityCreator();

	/**
	 * The write order must stay in step with the Parcel constructor; writeValue is used for the
	 * boxed numbers so that null survives the round trip.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(courseId);
		dest.writeString(iconUrl);
		dest.writeString(courseTitle);
		dest.writeValue(totalDownload);
		dest.writeValue(totalSize);
		dest.writeValue(addTime);
	}

}
