/*
 * Image or video entry holding a source path, the path and metadata of the file actually used, a
 * timestamp for ordering, and selection and import flags. Items sort newest first by time through
 * compareTo. The parcel form writes every field after the parent's type in a fixed order that the
 * Parcel constructor reads back, and ImageItem appends its own fields after it.
 */
package cn.welsadex.course.domain.entity.media;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 媒体子类
 */
public class MultiMediaItem extends MediaItem implements Parcelable, Cloneable,
        Comparable<MultiMediaItem> {

    /** 原图地址 */
    private String srcPath;
    /** 原图是否是网络地址 */
    private boolean isSrcNet;
    /** 真实使用图片 */
    private String usedPath;
    /** 使用图片是否是网络地址 */
    private boolean isUsedNet;
    /**
     * These fields, like the paths and net flags, go into the draft JSON; time, isSelected and
     * needImport are carried only by parcels.
     */
    private String usedId;
    private String usedHost;
    private String usedBucket;
    private String usedKey;
    private int usedSize;
    private boolean usedResult;

    private int usedWidth;
    private int usedHeight;
    /** 时间（按时间倒序排序） */
    private long time;
    /** 是否选中 */
    private boolean isSelected;
    /** 是否需要import */
    private boolean needImport = true;

    /**
     * A new item starts with needImport true and every other field at its default.
     */
    public MultiMediaItem() {
    }


    protected MultiMediaItem(Parcel in) {
        super(in);
        // needImport is set true here but then overwritten by the byte read below, so the parcel
        // value wins.
        needImport = true;
        // Read order must match writeToParcel exactly, and it differs from the field declaration
        // order; a new field has to be added at the same position in both methods, ahead of the
        // fields ImageItem appends.
        srcPath = in.readString();
        isSrcNet = in.readByte() != 0;
        usedPath = in.readString();
        isUsedNet = in.readByte() != 0;
        usedId = in.readString();
        usedWidth = in.readInt();
        usedHeight = in.readInt();
        time = in.readLong();
        isSelected = in.readByte() != 0;
        needImport = in.readByte() != 0;
        usedHost = in.readString();
        usedBucket = in.readString();
        usedKey = in.readString();
        usedSize = in.readInt();
        usedResult = in.readByte() != 0;
    }


    /**
     * Always builds a plain MultiMediaItem; ImageItem uses its own CREATOR to come back as an
     * ImageItem.
     */
    public static final Creator<MultiMediaItem> CREATOR = new Creator<MultiMediaItem>() {
        @Override
        public MultiMediaItem createFromParcel(Parcel in) {
            return new MultiMediaItem(in);
        }


        @Override
        public MultiMediaItem[] newArray(int size) {
            return new MultiMediaItem[size];
        }
    };


    @Override
    protected Object clone() throws CloneNotSupportedException {
        // The copy is field by field; every field here is a primitive or an immutable String, so
        // changing the copy does not affect the original.
        return (MultiMediaItem) super.clone();
    }


    @Override
    public int compareTo(MultiMediaItem mediaItem) {
        // Orders by time descending: an item with time 200 comes before one with 100, so a sort
        // yields newest first; comparing instead of subtracting avoids long overflow and int
        // narrowing. The argument must be non-null.
        if (time > mediaItem.time) {
            return -1;
        } else if (time < mediaItem.time) {
            return 1;
        } else {
            return 0;
        }
    }


    @Override
    public int describeContents() {
        return 0;
    }


    public String getSrcPath() {
        return srcPath;
    }


    public long getTime() {
        return time;
    }


    public String getUsedBucket() {
        return usedBucket;
    }


    public int getUsedHeight() {
        return usedHeight;
    }


    public String getUsedHost() {
        return usedHost;
    }


    public String getUsedId() {
        return usedId;
    }


    public String getUsedKey() {
        return usedKey;
    }


    public String getUsedPath() {
        return usedPath;
    }


    public int getUsedSize() {
        return usedSize;
    }


    public int getUsedWidth() {
        return usedWidth;
    }


    public boolean isNeedImport() {
        return needImport;
    }


    public boolean isSelected() {
        return isSelected;
    }


    public boolean isSrcNet() {
        return isSrcNet;
    }


    public boolean isUsedNet() {
        return isUsedNet;
    }


    public boolean isUsedResult() {
        return usedResult;
    }


    public void setIsSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }


    public void setIsSrcNet(boolean isSrcNet) {
        this.isSrcNet = isSrcNet;
    }


    public void setIsUsedNet(boolean isUsedNet) {
        this.isUsedNet = isUsedNet;
    }


    public void setNeedImport(boolean needImport) {
        this.needImport = needImport;
    }


    public void setSrcPath(String srcPath) {
        this.srcPath = srcPath;
    }


    public void setTime(long time) {
        this.time = time;
    }


    public void setUsedBucket(String usedBucket) {
        this.usedBucket = usedBucket;
    }


    public void setUsedHeight(int usedHeight) {
        this.usedHeight = usedHeight;
    }


    public void setUsedHost(String usedHost) {
        this.usedHost = usedHost;
    }


    public void setUsedId(String usedId) {
        this.usedId = usedId;
    }


    public void setUsedKey(String usedKey) {
        this.usedKey = usedKey;
    }


    public void setUsedPath(String usedPath) {
        this.usedPath = usedPath;
    }


    public void setUsedResult(boolean usedResult) {
        this.usedResult = usedResult;
    }


    public void setUsedSize(int usedSize) {
        this.usedSize = usedSize;
    }


    public void setUsedWidth(int usedWidth) {
        this.usedWidth = usedWidth;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Booleans are written as single bytes, 1 or 0, and read back with any nonzero byte
        // meaning true.
        super.writeToParcel(dest, flags);
        dest.writeString(srcPath);
        dest.writeByte((byte) (isSrcNet ? 1 : 0));
        dest.writeString(usedPath);
        dest.writeByte((byte) (isUsedNet ? 1 : 0));
        dest.writeString(usedId);
        dest.writeInt(usedWidth);
        dest.writeInt(usedHeight);
        dest.writeLong(time);
        dest.writeByte((byte) (isSelected ? 1 : 0));
        dest.writeByte((byte) (needImport ? 1 : 0));
        dest.writeString(usedHost);
        dest.writeString(usedBucket);
        dest.writeString(usedKey);
        dest.writeInt(usedSize);
        dest.writeByte((byte) (usedResult ? 1 : 0));
    }
}
