/*
 * Image entry that adds a GIF flag, a small-image path and a tag list to the fields inherited from
 * MultiMediaItem, and carries the first two through Android parcels after the parent's data. The
 * tag list is not parcelled, and the JSON form built by MediaItemParseUtil holds none of these
 * three fields.
 */
package cn.welsadex.course.domain.entity.media;

import android.os.Parcel;
import android.os.Parcelable;

import cn.welsadex.course.domain.entity.course.tag.Tag;

import java.util.List;

/**
 * 图片
 */
public class ImageItem extends MultiMediaItem implements Parcelable, Cloneable {

    private boolean isGif;
    private String smallPath;

    /**
     * Not written by writeToParcel, so an item rebuilt from a parcel has null tags; clone shares
     * this same list object with the copy.
     */
    private List<Tag> mTags;


    public ImageItem() {
    }


    /**
     * Reads in the order writeToParcel writes: the parent's fields first, then isGif as one byte
     * where any nonzero value means true, then smallPath.
     */
    protected ImageItem(Parcel in) {
        super(in);
        isGif = in.readByte() != 0;
        smallPath = in.readString();
    }


    public static final Creator<ImageItem> CREATOR = new Creator<ImageItem>() {
        @Override
        public ImageItem createFromParcel(Parcel in) {
            return new ImageItem(in);
        }


        @Override
        public ImageItem[] newArray(int size) {
            return new ImageItem[size];
        }
    };


    @Override
    protected Object clone() throws CloneNotSupportedException {
        return (ImageItem) super.clone();
    }


    @Override
    public int describeContents() {
        return 0;
    }


    public String getSmallPath() {
        return smallPath;
    }


    public List<Tag> getTags() {
        return mTags;
    }


    public boolean isGif() {
        return isGif;
    }


    public void setIsGif(boolean isGif) {
        this.isGif = isGif;
    }


    public void setSmallPath(String smallPath) {
        this.smallPath = smallPath;
    }


    public void setTags(List<Tag> tags) {
        mTags = tags;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByte((byte) (isGif ? 1 : 0));
        dest.writeString(smallPath);
    }
}
