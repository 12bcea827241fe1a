package cn.welsadex.course.domain.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A badge shown on a course or commodity (for example a price or promotion mark): a title, its
 * colour and an optional image. Read by MarkParser.
 */
public class MarkEntity implements Parcelable {

    private String title;
    private int color;
    private String imageUrl;

    public MarkEntity() {
    }

    protected MarkEntity(Parcel in) {
        title = in.readString();
        color = in.readInt();
        imageUrl = in.readString();
    }

    public static final Creator<MarkEntity> CREATOR = new Creator<MarkEntity>() {
        @Override
        public MarkEntity createFromParcel(Parcel in) {
            return new MarkEntity(in);
        }

        @Override
        public MarkEntity[] newArray(int size) {
            return new MarkEntity[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeInt(color);
        dest.writeString(imageUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
