/*
 * Holds the metadata for one video item on top of the fields of MultiMediaItem: cover paths, size
 * and storage location, durations, a verification string and a preview flag. It can be passed
 * through an Android Parcel. writeToParcel lets the superclass write first and then appends this
 * class's fields. The Parcel constructor reads them back in the same order, so the two lists must
 * be changed together. New instances default to previewable, while instances rebuilt from a parcel
 * take the flag that was written.
 */
package cn.welsadex.course.domain.entity.media;

import android.os.Parcel;
import android.os.Parcelable;

public class VideoItem extends MultiMediaItem implements Parcelable, Cloneable {


    private String coverPath;
    private String coverSmallPath;
    private boolean isCoverNet;

    private String coverId;
    private int coverWidth;
    private int coverHeight;
    private long duration;
    private long srcDuration;//视频源文件的实际时长
    private String coverHost;
    private String coverBucket;
    private String coverKey;
    private int coverSize;
    private boolean coverResult;
    private String verifyCode;

    /**
     * The isPreview field has no initializer, so the true set here holds until setIsPreview or the
     * Parcel constructor changes it.
     */
    public VideoItem() {
        super();
        isPreview = true; //默认可预览视频
    }

    /**
     * Delegates to the superclass clone and casts the result. Cloneable is required if that chain
     * reaches Object.clone, which otherwise throws CloneNotSupportedException.
     */
    @Override
    protected Object clone() throws CloneNotSupportedException {
        return (VideoItem) super.clone();
    }

    public String getCoverBucket() {
        return coverBucket;
    }

    public int getCoverHeight() {
        return coverHeight;
    }

    public String getCoverHost() {
        return coverHost;
    }

    public String getCoverId() {
        return coverId;
    }

    public String getCoverKey() {
        return coverKey;
    }

    public String getCoverPath() {
        return coverPath;
    }

    public int getCoverSize() {
        return coverSize;
    }

    public String getCoverSmallPath() {
        return coverSmallPath;
    }

    public int getCoverWidth() {
        return coverWidth;
    }

    public long getDuration() {
        return duration;
    }

    public boolean isCoverNet() {
        return isCoverNet;
    }

    public boolean isCoverResult() {
        return coverResult;
    }

    public void setCoverBucket(String coverBucket) {
        this.coverBucket = coverBucket;
    }

    public void setCoverHeight(int coverHeight) {
        this.coverHeight = coverHeight;
    }

    public void setCoverHost(String coverHost) {
        this.coverHost = coverHost;
    }

    public void setCoverId(String coverId) {
        this.coverId = coverId;
    }

    public void setCoverKey(String coverKey) {
        this.coverKey = coverKey;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public void setCoverResult(boolean coverResult) {
        this.coverResult = coverResult;
    }

    public void setCoverSize(int coverSize) {
        this.coverSize = coverSize;
    }

    public void setCoverSmallPath(String coverSmallPath) {
        this.coverSmallPath = coverSmallPath;
    }

    public void setCoverWidth(int coverWidth) {
        this.coverWidth = coverWidth;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setIsCoverNet(boolean isCoverNet) {
        this.isCoverNet = isCoverNet;
    }

    /**
     * 是否可以进行预览
     */
    private boolean isPreview;

    public boolean isPreview() {
        return isPreview;
    }

    public void setIsPreview(boolean preview) {
        isPreview = preview;
    }

    public long getSrcDuration() {
        return srcDuration;
    }

    public void setSrcDuration(long srcDuration) {
        this.srcDuration = srcDuration;
    }

    public String getVerifyCode() {
        return verifyCode;
    }

    public void setVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }

    /**
     * Returns 0 because this class writes only strings and primitives, none of them file
     * descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Superclass data goes first because the Parcel constructor calls super(in) before reading its
     * own fields. Each boolean becomes one byte, 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.coverPath);
        dest.writeString(this.coverSmallPath);
        dest.writeByte(this.isCoverNet ? (byte) 1 : (byte) 0);
        dest.writeString(this.coverId);
        dest.writeInt(this.coverWidth);
        dest.writeInt(this.coverHeight);
        dest.writeLong(this.duration);
        dest.writeLong(this.srcDuration);
        dest.writeString(this.coverHost);
        dest.writeString(this.coverBucket);
        dest.writeString(this.coverKey);
        dest.writeInt(this.coverSize);
        dest.writeByte(this.coverResult ? (byte) 1 : (byte) 0);
        dest.writeString(this.verifyCode);
        // isPreview is written last and read last, so any new field must be added at the same
        // position in both methods.
        dest.writeByte(this.isPreview ? (byte) 1 : (byte) 0);
    }

    /**
     * Rebuilds an item from a parcel produced by writeToParcel. Every read must match the type and
     * position of its write, or every later field shifts and gets a wrong value. Any byte other
     * than 0 reads as true.
     */
    protected VideoItem(Parcel in) {
        super(in);
        this.coverPath = in.readString();
        this.coverSmallPath = in.readString();
        this.isCoverNet = in.readByte() != 0;
        this.coverId = in.readString();
        this.coverWidth = in.readInt();
        this.coverHeight = in.readInt();
        this.duration = in.readLong();
        this.srcDuration = in.readLong();
        this.coverHost = in.readString();
        this.coverBucket = in.readString();
        this.coverKey = in.readString();
        this.coverSize = in.readInt();
        this.coverResult = in.readByte() != 0;
        this.verifyCode = in.readString();
        this.isPreview = in.readByte() != 0;
    }

    /**
     * Android uses this static field to rebuild VideoItem objects. createFromParcel hands the
     * parcel to the protected constructor, and newArray returns a null-filled array of the
     * requested size.
     */
    public static final Creator<VideoItem> CREATOR = new Creator<VideoItem>() {
        @Override
        public VideoItem createFromParcel(Parcel source) {
            return new VideoItem(source);
        }

        @Override
        public VideoItem[] newArray(int size) {
            return new VideoItem[size];
        }
    };
}
