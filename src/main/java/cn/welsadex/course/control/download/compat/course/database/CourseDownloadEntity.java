/*
 * Holds one downloaded course: its id, icon, title, download count, total size and add time. It
 * can be passed between Android components as a Parcelable. When the DAO loads an entity it
 * attaches a session, and only an attached entity can query its lectures by course id. That list
 * is cached until it is reset. Parceling carries only the six scalar fields, so an unparceled copy
 * has no session and no lecture list.
 */
package cn.welsadex.course.control.download.compat.course.database;

import android.os.Parcel;
import android.os.Parcelable;

import de.greenrobot.dao.DaoException;
import java.util.List;

public class CourseDownloadEntity implements Parcelable {

	private String courseId;
	
	private String iconUrl;
	
	private String courseTitle;
	
	private Integer totalDownload;
	
	private Long totalSize;
	
	private Long addTime;
	
	private List<LectureDownloadEntity> lectureDownloadEntityList;
	

	
	/** Used for active entity operations. */
	private transient DownloadDaoSession daoSession;
	private transient CourseDownloadEntityDao dao;

	/**
	 * Reads the fields in exactly the order writeToParcel writes them, and readValue restores the
	 * boxed numbers so a null survives the round trip; the lecture list and session stay null, so
	 * getLectureDownloadEntityList throws on this copy until attachSession is called.
	 */
	private CourseDownloadEntity(Parcel source) {
		this.courseId = source.readString();
		this.iconUrl =  source.readString();
		this.courseTitle =  source.readString();
		this.totalDownload =(Integer) source.readValue(Integer.class.getClassLoader());
		this.totalSize = (Long) source.readValue(Long.class.getClassLoader()); 
		this.addTime = (Long) source.readValue(Long.class.getClassLoader());
	}
	
	 public static final Parcelable.Creator<CourseDownloadEntity> CREATOR = new Creator<CourseDownloadEntity>() {

	        @Override
	        public CourseDownloadEntity createFromParcel(Parcel source) {
	            return new CourseDownloadEntity(source);
	        }

	        @Override
	        public CourseDownloadEntity[] newArray(int size) {
	            return new CourseDownloadEntity[size];
	        }
	    };

	 @Override
	    public int describeContents() {
	        return 0;
	    }
	    
	public CourseDownloadEntity() {

    }
    
    /**
     * Used by the DAO to build an entity from a cursor row; the lecture list is left null so it is
     * queried on first access.
     */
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
	public void attachSession(DownloadDaoSession daoSession) {
		this.daoSession = daoSession;
		dao = daoSession != null ? daoSession.getCourseDao() : null;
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

	public Long getTotalSize() {
		return totalSize;
	}

	public Long getAddTime() {
		return addTime;
	}

	/** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
	public List<LectureDownloadEntity> getLectureDownloadEntityList() {
		// The query runs outside the lock, so two racing threads may both query, but only the
		// first result is stored and both calls return that one list instance.
		if (lectureDownloadEntityList == null) {
			if (daoSession == null) {
				throw new DaoException("Entity is detached from DAO context");
			}
			List<LectureDownloadEntity> lectureDownloadEntityListNew = daoSession.getLectureDao().queryByCourseId(courseId);
			synchronized (this) {
				if(lectureDownloadEntityList == null) {
					lectureDownloadEntityList = lectureDownloadEntityListNew;
				}
			}
		}
		return lectureDownloadEntityList;
	}

	/** Resets a to-many relationship, making the next get call to query for a fresh result. */
	public synchronized void resetLectureDownloadEntityList() {
		lectureDownloadEntityList = null;
	}

	@Override
	public String toString() {
		// Reads the list field directly, so it prints null rather than triggering a database
		// query.
		return "CourseDownloadEntity [CourseId=" + courseId + ", iconUrl=" + iconUrl + ", courseTitle=" + courseTitle + ", totalDownload=" + totalDownload
		        + ", totalSize=" + totalSize + ", addTime=" + addTime + ", lectureDownloadEntityList=" + lectureDownloadEntityList + "]";
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order must match the private Parcel constructor; writeValue tags each boxed number
		// so nulls are preserved.
		dest.writeString(this.courseId);
		dest.writeString(this.iconUrl);
		dest.writeString(this.courseTitle);
		dest.writeValue(this.totalDownload);
        dest.writeValue(this.totalSize);
        dest.writeValue(this.addTime);
		
	}

}
