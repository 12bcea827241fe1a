package cn.welsadex.course.control.download.course.database;

/**
 * Entity mapped to table LECTURE_DOWNLOAD_ENTITY: one downloaded lecture of a course. Its download
 * in the download manager is keyed by the lecture id.
 */
public class LectureDownloadEntity {

    private String lectureId;
    private String courseId;
    private Integer lectureOrderPosition;
    private Long lectureSizeBytes;

    public LectureDownloadEntity() {
    }

    public LectureDownloadEntity(String lectureId, String courseId, Integer lectureOrderPosition, Long lectureSizeBytes) {
        this.lectureId = lectureId;
        this.courseId = courseId;
        this.lectureOrderPosition = lectureOrderPosition;
        this.lectureSizeBytes = lectureSizeBytes;
    }

    public String getLectureId() {
        return lectureId;
    }

    public void setLectureId(String lectureId) {
        this.lectureId = lectureId;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public Integer getLectureOrderPosition() {
        return lectureOrderPosition;
    }

    public void setLectureOrderPosition(Integer lectureOrderPosition) {
        this.lectureOrderPosition = lectureOrderPosition;
    }

    public Long getLectureSizeBytes() {
        return lectureSizeBytes;
    }

    public void setLectureSizeBytes(Long lectureSizeBytes) {
        this.lectureSizeBytes = lectureSizeBytes;
    }

    /** The id of this lecture's download task. */
    public String getDownloadId() {
        return lectureId;
    }

    /** Position of the lecture in its course (0 when unknown). */
    public int getIndex() {
        return lectureOrderPosition == null ? 0 : lectureOrderPosition;
    }
}
