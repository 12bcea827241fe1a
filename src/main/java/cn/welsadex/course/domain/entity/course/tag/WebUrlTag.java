/*
 * Adds a URL to a Tag and parcels it after the inherited fields. writeToParcel calls the parent
 * first and then writes the URL, and the parcel constructor reads them back in the same order.
 */
package cn.welsadex.course.domain.entity.course.tag;

import android.os.Parcel;
import android.os.Parcelable;

public class WebUrlTag extends Tag {
    private String mUrl;

    public WebUrlTag() {
        super();
    }

    protected WebUrlTag(Parcel in) {
        super(in);
        mUrl = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(mUrl);
    }

    /**
     * Hides Tag.CREATOR, so a WebUrlTag must be read back with this creator to get its URL.
     */
    public static final Parcelable.Creator<WebUrlTag> CREATOR = new Parcelable.Creator<WebUrlTag>() {
        @Override
        public WebUrlTag createFromParcel(Parcel in) {
            return new WebUrlTag(in);
        }

        @Override
        public WebUrlTag[] newArray(int size) {
            return new WebUrlTag[size];
        }
    };
}
