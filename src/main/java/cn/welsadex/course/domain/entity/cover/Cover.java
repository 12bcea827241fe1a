package cn.welsadex.course.domain.entity.cover;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The cover of a course: an image (cvType 0) or a video with a still image (any other cvType). Only
 * the fields of the chosen kind are set; CoverParser leaves the others as empty strings.
 */
public class Cover implements Parcelable {

    private int cvType;
    private String imgUrl;
    private String imgId;
    private String videoId;
    private String videoImgId;
    private String videoImgUrl;
    private int width;
    private int height;

    public Cover() {
    }

    protected Cover(Parcel in) {
        cvType = in.readInt();
        imgUrl = in.readString();
        imgId = in.readString();
        videoId = in.readString();
        videoImgId = in.readString();
        videoImgUrl = in.readString();
        width = in.readInt();
        height = in.readInt();
    }

    public static final Creator<Cover> CREATOR = new Creator<Cover>() {
        @Override
        public Cover createFromParcel(Parcel in) {
            return new Cover(in);
        }

        @Override
        public Cover[] newArray(int size) {
            return new Cover[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(cvType);
        dest.writeString(imgUrl);
        dest.writeString(imgId);
        dest.writeString(videoId);
        dest.writeString(videoImgId);
        dest.writeString(videoImgUrl);
        dest.writeInt(width);
        dest.writeInt(height);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public RealmCover toRealmCover() {
        return new RealmCover(this);
    }

    public int getType() {
        return cvType;
    }

    public void setType(int cvType) {
        this.cvType = cvType;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getImgId() {
        return imgId;
    }

    public void setImgId(String imgId) {
        this.imgId = imgId;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getVideoImgId() {
        return videoImgId;
    }

    public void setVideoImgId(String videoImgId) {
        this.videoImgId = videoImgId;
    }

    public String getVideoImgUrl() {
        return videoImgUrl;
    }

    public void setVideoImgUrl(String videoImgUrl) {
        this.videoImgUrl = videoImgUrl;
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
