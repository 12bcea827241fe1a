package cn.welsadex.course.control.events;

/**
 * An item of the preview screen was selected or deselected. commentAlbum tells which album the
 * preview was opened from: the comment album takes only those events (isValid), the publish album
 * only the others (isCancelled is true for comment album events).
 */
public class SelectionEvent {
    private int position;
    private boolean selected;
    private boolean commentAlbum;

    public SelectionEvent(int position, boolean selected, boolean commentAlbum) {
        this.position = position;
        this.selected = selected;
        this.commentAlbum = commentAlbum;
    }

    public int getPosition() {
        return position;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isValid() {
        return commentAlbum;
    }

    public boolean isCancelled() {
        return commentAlbum;
    }
}
