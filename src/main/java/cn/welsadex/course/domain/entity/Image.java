package cn.welsadex.course.domain.entity;

/**
 * An image on the server: its id, address and pixel size. Built by ImageParser and by
 * DBCommentImage.toImage.
 */
public class Image {

    private String _id;
    private String url;
    private int width;
    private int height;

    public Image() {
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }
}
