/*
 * Describes a tag with a title, a type and an x/y position, and carries it between Android
 * components as a Parcelable. The parcel constructor reads the four fields in exactly the order
 * writeToParcel writes them.
 */
package cn.welsadex.course.domain.entity.course.tag;

import android.os.Parcel;
import android.os.Parcelable;

public class Tag implements Parcelable {
    /**
     * 普通标签
     */
    public static final int TAG_TYPE_COMMODITY = 0;
    /**
     * 网页链接地址标签
     */
    public static final int TAG_TYPE_WEB_URL = 1;

    private int mType;
    private String mTitle;
    /**
     * -1 marks a position that has not been set.
     */
    private double mPosX = -1;
    private double mPosY = -1;

    public Tag() {
    }

    protected Tag(Parcel in) {
        mType = in.readInt();
        mTitle = in.readString();
        mPosX = in.readDouble();
        mPosY = in.readDouble();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public double getPosX() {
        return mPosX;
    }

    public double getPosY() {
        return mPosY;
    }

    public String getTitle() {
        return mTitle;
    }

    public int getType() {
        return mType;
    }

    /**
     * True when the x position is above 0.5: 0.7 gives true, 0.5 gives false, and the unset -1
     * gives false.
     */
    public boolean isLeft() {
        return mPosX != -1 && mPosX > 0.5;
    }

    public void setPosX(double posX) {
        mPosX = posX;
    }

    public void setPosY(double posY) {
        mPosY = posY;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setType(int type) {
        mType = type;
    }

    /**
     * Subclasses append their own fields after these four, so this order must not change.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mType);
        dest.writeString(mTitle);
        dest.writeDouble(mPosX);
        dest.writeDouble(mPosY);
    }

    public static final Parcelable.Creator<Tag> CREATOR = new Parcelable.Creator<Tag>() {
        @Override
        public Tag createFromParcel(Parcel in) {
            return new Tag(in);
        }

        @Override
        public Tag[] newArray(int size) {
            return new Tag[size];
        }
    };

}
