package cn.welsadex.course.control.event;

import cn.welsadex.course.domain.entity.comment.DBCommentImage;

/**
 * An image of the comment album was selected or deselected on the preview screen. valid is false
 * when the change is not meant for the comment album.
 */
public class ImageSelectEvent {
    private DBCommentImage image;
    private boolean selected;
    private boolean valid;

    public ImageSelectEvent(DBCommentImage image, boolean selected, boolean valid) {
        this.image = image;
        this.selected = selected;
        this.valid = valid;
    }

    public DBCommentImage getImage() {
        return image;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isValid() {
        return valid;
    }
}
