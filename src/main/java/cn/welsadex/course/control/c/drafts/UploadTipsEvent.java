package cn.welsadex.course.control.c.drafts;

/**
 * A tip about uploads for the screen in front: type 0 failed, 1 course uploaded, 2 upload stopped.
 */
public class UploadTipsEvent {
    private int type;
    private String courseId;
    private String title;

    public UploadTipsEvent(int type) {
        this.type = type;
    }

    public UploadTipsEvent(int type, String courseId, String title) {
        this.type = type;
        this.courseId = courseId;
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public String getCourseId() {
        return courseId;
    }

    public String getTitle() {
        return title;
    }
}
