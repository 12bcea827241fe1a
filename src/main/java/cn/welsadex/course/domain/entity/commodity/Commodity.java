/*
 * Holds a product's title, description, view count, source, image list, cover, price, identifiers,
 * marks and link, and carries it between Android components as a Parcelable. The Parcel
 * constructor must read in exactly the order writeToParcel writes. That order includes the two
 * typed lists, which are rebuilt with their element types' CREATOR fields. The public constants
 * are plain string and int values. No method in this class reads them.
 */
package cn.welsadex.course.domain.entity.commodity;

import android.os.Parcel;
import android.os.Parcelable;

import cn.welsadex.course.domain.entity.MarkEntity;

import java.util.List;

public class Commodity implements Parcelable {

    public static final String TMALL = "tmall";

    public static final String TAOBAO = "taobao";

    public static final String JD = "jd";

    public static final int COMMODITY_TYPE_TAOBAO = 0;

    public static final int COMMODITY_TYPE_TMALL = 1;

    public static final int COMMODITY_TYPE_JINDONG = 2;

    public static final int COMMODITY_TYPE_OTHER = -1;

    public static final String HOST_TAOBAO = "item.taobao";

    public static final String HOST_TMALL = "detail.tmall";

    public static final String WELSADEX_ITEM_ID = "welsadexItemId";

    public static final String ID = "id";

    private String Title;
    private String Description;
    private int BrowseVolume;
    private String Source;
    private List<CommodityImage> ImageUrls;

    private String mCoverUrl;

    private double mPrice;

    private String mId;

    private String mOpenId;

    private String mGoodsId;

    private List<MarkEntity> mMarks;

    private String mUrl;

    /**
     * A new commodity has price 0. Its strings and lists start as null.
     */
    public Commodity() {
        mPrice = 0d;
    }

    /**
     * Reads in writeToParcel's order. createTypedArrayList returns null when a null list was
     * written, so null lists stay null after the round trip.
     */
    protected Commodity(Parcel in) {
        mId = in.readString();
        Title = in.readString();
        Description = in.readString();
        BrowseVolume = in.readInt();
        Source = in.readString();
        mGoodsId = in.readString();
        mOpenId = in.readString();
        mPrice = in.readDouble();
        mUrl = in.readString();
        mCoverUrl = in.readString();
        ImageUrls = in.createTypedArrayList(CommodityImage.CREATOR);
        mMarks = in.createTypedArrayList(MarkEntity.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getBrowseVolume() {
        return BrowseVolume;
    }

    public String getCoverUrl() {
        return mCoverUrl;
    }

    public String getDescription() {
        return Description;
    }

    public String getGoodsId() {
        return mGoodsId;
    }

    public String getID() {
        return mId;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through it alter this commodity.
     * The same holds for getMarks.
     */
    public List<CommodityImage> getImageUrls() {
        return ImageUrls;
    }

    public List<MarkEntity> getMarks() {
        return mMarks;
    }

    public String getOpenId() {
        return mOpenId;
    }

    public double getPrice() {
        return mPrice;
    }

    public String getSource() {
        return Source;
    }

    public String getTitle() {
        return Title;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setBrowseVolume(int browVolume) {
        BrowseVolume = browVolume;
    }

    public void setCoverUrl(String url) {
        mCoverUrl = url;
    }

    public void setDescription(String description) {
        Description = description;
    }

    public void setGoodsId(String goodsId) {
        mGoodsId = goodsId;
    }

    public void setID(String id) {
        mId = id;
    }

    public void setImageUrls(List<CommodityImage> imageUrls) {
        ImageUrls = imageUrls;
    }

    public void setMarks(List<MarkEntity> marks) {
        mMarks = marks;
    }

    public void setOpenId(String openId) {
        mOpenId = openId;
    }

    public void setPrice(double price) {
        mPrice = price;
    }

    public void setSource(String source) {
        Source = source;
    }

    public void setTitle(String title) {
        Title = title;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    /**
     * The order of these writes defines the parcel format: the id, then the text and count fields,
     * then the price as a double, then the image list and the mark list. Moving any line here
     * without making the same move in the Parcel constructor misreads every later field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeString(Title);
        dest.writeString(Description);
        dest.writeInt(BrowseVolume);
        dest.writeString(Source);
        dest.writeString(mGoodsId);
        dest.writeString(mOpenId);
        dest.writeDouble(mPrice);
        dest.writeString(mUrl);
        dest.writeString(mCoverUrl);
        dest.writeTypedList(ImageUrls);
        dest.writeTypedList(mMarks);
    }

    /**
     * Android finds this public static field by name to rebuild commodities, including those
     * nested in other parcels.
     */
    public static final Creator<Commodity> CREATOR = new Creator<Commodity>() {
        @Override
        public Commodity createFromParcel(Parcel in) {
            return new Commodity(in);
        }

        @Override
        public Commodity[] newArray(int size) {
            return new Commodity[size];
        }
    };
}
