package cn.welsadex.course.domain.entity.course.tag;

import android.os.Parcel;
import android.os.Parcelable;

import cn.welsadex.course.domain.entity.commodity.Commodity;

/**
 * A tag on an image that points at a commodity (type TAG_TYPE_COMMODITY).
 */
public class CommodityTag extends Tag {

    private Commodity mCommodity;

    public CommodityTag() {
        super();
    }

    /**
     * Base fields are read first and the commodity last, matching writeToParcel.
     */
    protected CommodityTag(Parcel in) {
        super(in);
        mCommodity = in.readParcelable(Commodity.class.getClassLoader());
    }

    public Commodity getCommodity() {
        return mCommodity;
    }

    public void setCommodity(Commodity commodity) {
        mCommodity = commodity;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(mCommodity, flags);
    }

    public static final Parcelable.Creator<CommodityTag> CREATOR = new Parcelable.Creator<CommodityTag>() {
        @Override
        public CommodityTag createFromParcel(Parcel in) {
            return new CommodityTag(in);
        }

        @Override
        public CommodityTag[] newArray(int size) {
            return new CommodityTag[size];
        }
    };
}
