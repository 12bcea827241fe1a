package cn.welsadex.course.domain.entity.commodity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One picture of a commodity, with its pixel size. Read by CommodityParser.
 */
public class CommodityImage implements Parcelable {

    private String url;
    private int width;
    private int height;

    public CommodityImage() {
    }

    protected CommodityImage(Parcel in) {
        url = in.readString();
        width = in.readInt();
        height = in.readInt();
    }

    public static final Creator<CommodityImage> CREATOR = new Creator<CommodityImage>() {
        @Override
        public CommodityImage createFromParcel(Parcel in) {
            return new CommodityImage(in);
        }

        @Override
        public CommodityImage[] newArray(int size) {
            return new CommodityImage[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeInt(width);
        dest.writeInt(height);
    }

    @Override
    public int describeContents() {
        return 0;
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
