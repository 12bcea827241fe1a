package cn.welsadex.course.domain.entity.message;

/**
 * A course a message refers to. The message entities fill it from their JSON with Gson, by field
 * name: "courseId", "title" and "isDelete" (true once the course was deleted).
 */
public class MsgCourse {

    private String courseId;
    private String title;
    private boolean isDelete;

    public MsgCourse() {
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isDelete() {
        return isDelete;
    }

    public void setDelete(boolean isDelete) {
        this.isDelete = isDelete;
    }
}
