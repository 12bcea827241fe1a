/*
 * Event pairing a SyncAction with a string tag. The five actions, including the INGORE_ variants
 * and BATCH_ADD, are only declared here; the receiver decides what they mean.
 */
package cn.welsadex.course.control.events;

public class SyncEvent {
    public static enum SyncAction {
        ADD, DELETE, INGORE_ADD, INGORE_DELETE, BATCH_ADD
    }

    private SyncAction action;
    private String tag;

    public SyncEvent(SyncAction action, String tag) {
        this.action = action;
        this.tag = tag;
    }

    public SyncAction getAction() {
        return action;
    }

    public String getTag() {
        return tag;
    }
}
