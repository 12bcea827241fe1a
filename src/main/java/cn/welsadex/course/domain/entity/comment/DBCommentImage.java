/*
 * Holds one image attached to a comment: its local source path, upload path, pixel size, storage
 * host, bucket and key, upload outcome, selection flag, timestamp and animated flag. Instances
 * move between Android components through writeToParcel and the Parcel constructor, which must
 * handle fields in the same order. copy makes a per-element list copy through clone, and compareTo
 * sorts images by descending time. toImage reduces an image to a generic Image that keeps only the
 * path and size.
 */
package cn.welsadex.course.domain.entity.comment;

import android.os.Parcel;
import android.os.Parcelable;

import cn.welsadex.course.domain.entity.Image;

import java.util.ArrayList;

/**
 * Cloneable is what lets Object.clone succeed in clone. Without it, every element that copy
 * processes would become null.
 */
public class DBCommentImage implements Parcelable, Cloneable, Comparable<DBCommentImage> {

    private String srcPath;

    private String uploadPath;

    private int width;

    private int height;

    private String ossHost;

    private String ossBucket;

    private String ossKey;

    // 上传成功或者失败
    private boolean isSuccess;

    private boolean isSelected;

    /**
     * Sort key for compareTo. It is carried through the Parcel but is not part of the JSON that
     * DBCommentParse writes.
     */
    private long time;
    //是否是动态图
    private boolean isGif;

    /**
     * A null list returns null. A null entry stays null at the same index, so the result has the
     * same size as the input. Every other entry becomes a field-by-field clone that shares the
     * same String references. If clone fails, the entry at that index becomes null.
     */
    public static ArrayList<DBCommentImage> copy(ArrayList<DBCommentImage> objects) {
        if (objects == null) {
            return null;
        }
        ArrayList<DBCommentImage> res = new ArrayList<DBCommentImage>();
        for (DBCommentImage o : objects) {
            if (o == null) {
                res.add(null);
                continue;
            }
            try {
                res.add((DBCommentImage) o.clone());
            } catch (CloneNotSupportedException e) {
                e.printStackTrace();
                res.add(null);
            }
        }
        return res;
    }

    public DBCommentImage() {
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return super.clone();
    }

    @Override
    public int compareTo(DBCommentImage o) {
        // This gives descending order. Comparing an image with time 200 against one with 100
        // returns -1, so the later image sorts first. Equal times return 0.
        if (this.time > o.time) {
            return -1;
        } else if (this.time < o.time) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel carries no file descriptors.
        return 0;
    }

    public int getHeight() {
        return height;
    }

    public String getOssBucket() {
        return ossBucket;
    }

    public String getOssHost() {
        return ossHost;
    }

    public String getOssKey() {
        return ossKey;
    }

    public String getSrcPath() {
        return srcPath;
    }

    public long getTime() {
        return time;
    }

    public String getUploadPath() {
        return uploadPath;
    }

    public int getWidth() {
        return width;
    }

    public boolean isGif() {
        return isGif;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setIsGif(boolean isGif) {
        this.isGif = isGif;
    }

    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }

    public void setOssBucket(String ossBucket) {
        this.ossBucket = ossBucket;
    }

    public void setOssHost(String ossHost) {
        this.ossHost = ossHost;
    }

    public void setOssKey(String ossKey) {
        this.ossKey = ossKey;
    }

    public void setSrcPath(String srcPath) {
        this.srcPath = srcPath;
    }

    public void setSuccess(boolean isSuccess) {
        this.isSuccess = isSuccess;
    }

    public void setTime(long time) {
        this.time = time;
    }


    public void setUploadPath(String uploadPath) {
        this.uploadPath = uploadPath;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * Only the source path, width and height carry over. The upload path, storage location and
     * flags are dropped, so the Image points at the local source path.
     */
    public Image toImage() {
        Image image = new Image();
        image.setUrl(getSrcPath());
        image.setWidth(getWidth());
        image.setHeight(getHeight());
        return image;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order of these writes is the parcel format that the Parcel constructor reads back.
        // Each boolean is written as one byte, 1 or 0. A new field must be added at the same
        // position in both places, or every later field is misread.
        dest.writeString(this.srcPath);
        dest.writeString(this.uploadPath);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeString(this.ossHost);
        dest.writeString(this.ossBucket);
        dest.writeString(this.ossKey);
        dest.writeByte(this.isSuccess ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isSelected ? (byte) 1 : (byte) 0);
        dest.writeLong(this.time);
        dest.writeByte(this.isGif ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads fields in the order writeToParcel wrote them. Any nonzero byte becomes true.
     */
    protected DBCommentImage(Parcel in) {
        this.srcPath = in.readString();
        this.uploadPath = in.readString();
        this.width = in.readInt();
        this.height = in.readInt();
        this.ossHost = in.readString();
        this.ossBucket = in.readString();
        this.ossKey = in.readString();
        this.isSuccess = in.readByte() != 0;
        this.isSelected = in.readByte() != 0;
        this.time = in.readLong();
        this.isGif = in.readByte() != 0;
    }

    /**
     * Android finds this public static field by name to rebuild instances. newArray supplies typed
     * arrays for lists of images.
     */
    public static final Creator<DBCommentImage> CREATOR = new Creator<DBCommentImage>() {
        @Override
        public DBCommentImage createFromParcel(Parcel source) {
            return new DBCommentImage(source);
        }

        @Override
        public DBCommentImage[] newArray(int size) {
            return new DBCommentImage[size];
        }
    };
}
