/*
 * Holds one downloaded lecture row: its lecture and course ids, its order position and a database
 * row id. Natural ordering sorts lectures by position, so a sorted list follows the course order.
 */
package cn.welsadex.course.control.download.compat.course.database;

public class LectureDownloadEntity implements Comparable {

    private Long rowId;

    private String lectureId;
    private String courseId;
    private Integer lectureOrderPosition;

    public LectureDownloadEntity() {

    }

    /**
     * Arguments come in a different order from the fields: the two ids first, the position third
     * and rowId last.
     */
    public LectureDownloadEntity(String lectureId, String courseId, Integer lectureOrderPosition,
            Long rowId) {
        super();
        this.lectureId = lectureId;
        this.courseId = courseId;
        this.lectureOrderPosition = lectureOrderPosition;
        this.rowId = rowId;
    }

    @Override
    public int compareTo(Object another) {

        // The argument is cast, so comparing with any other type throws ClassCastException.
        return compareByPosition((LectureDownloadEntity) another);

    }

    /**
     * Subtracts the other position from this one, so both positions must be non-null. Positions 3
     * and 5 give -2, so the lecture at 3 sorts first.
     */
    public int compareByPosition(LectureDownloadEntity another) {
        return lectureOrderPosition.intValue() - another.getLectureOrderPosition().intValue();
    }

    public Integer getLectureOrderPosition() {
        return lectureOrderPosition;
    }

    public Long getRowId() {
        return rowId;
    }

    public void setLectureOrderPosition(Integer lectureOrderPosition) {
        this.lectureOrderPosition = lectureOrderPosition;
    }

    public void setRowId(Long rowId) {
        this.rowId = rowId;
    }

    public void setLectureId(String lectureId) {
        this.lectureId = lectureId;
    }

    public String getLectureId() {
        return lectureId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getCourseId() {
        return courseId;
    }

    /**
     * rowId is left out of the text.
     */
    @Override
    public String toString() {
        return "LectureDownloadEntity [LectureId=" + lectureId + ", CourseId=" + courseId
                + ", LectureOrderPosition=" + lectureOrderPosition + "]";
    }

}
