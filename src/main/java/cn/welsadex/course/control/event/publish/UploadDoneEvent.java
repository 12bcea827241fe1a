package cn.welsadex.course.control.event.publish;

/**
 * The selection of the preview screen is finished (done) or not.
 */
public class UploadDoneEvent {
    private boolean done;

    public UploadDoneEvent(boolean done) {
        this.done = done;
    }

    public boolean isDone() {
        return done;
    }
}
