/*
 * Holds a cover's type, image URL, video id and video image URL as a Realm-persisted object. The
 * second constructor copies them field by field from a Cover; otherwise they are read and set
 * directly.
 */
package cn.welsadex.course.domain.entity.cover;

import io.realm.RealmObject;

@SuppressWarnings("unused")
public class RealmCover extends RealmObject {

    private int type;
    private String imgUrl;
    private String videoId;
    private String videoImgUrl;

    public RealmCover() {
    }

    /**
     * The cover must be non-null. Its values are copied as they are, including any nulls.
     */
    public RealmCover(Cover cover) {
        type = cover.getType();
        imgUrl = cover.getImgUrl();
        videoId = cover.getVideoId();
        videoImgUrl = cover.getVideoImgUrl();
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public int getType() {
        return type;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getVideoImgUrl() {
        return videoImgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public void setVideoImgUrl(String videoImgUrl) {
        this.videoImgUrl = videoImgUrl;
    }
}
