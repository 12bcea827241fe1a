package cn.welsadex.course.control.c.drafts;

/**
 * Upload state of a draft: type 0 progress (value), 1 uploaded as courseId, 2 failed.
 * reloadRequired (uploaded over mobile data) asks for the counts to come from the server.
 */
public class DraftItemEvent {
    private int type;
    private long draftId;
    private long value;
    private String courseId;
    private boolean reloadRequired;

    public DraftItemEvent(int type, long draftId) {
        this.type = type;
        this.draftId = draftId;
    }

    public DraftItemEvent(int type, long draftId, int value) {
        this(type, draftId);
        this.value = value;
    }

    public DraftItemEvent(int type, long draftId, String courseId, boolean reloadRequired) {
        this(type, draftId);
        this.courseId = courseId;
        this.reloadRequired = reloadRequired;
    }

    public int getType() {
        return type;
    }

    public long getDraftId() {
        return draftId;
    }

    public long getValue() {
        return value;
    }

    public String getCourseId() {
        return courseId;
    }

    public boolean isReloadRequired() {
        return reloadRequired;
    }
}
