package cn.welsadex.course.domain.entity.category;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One tab of the hot page: a category id and its title. Read by HotCategoryStore.
 */
public class HotCategoryEntity implements Parcelable {

    private String id;
    private String title;

    public HotCategoryEntity() {
    }

    protected HotCategoryEntity(Parcel in) {
        id = in.readString();
        title = in.readString();
    }

    public static final Creator<HotCategoryEntity> CREATOR = new Creator<HotCategoryEntity>() {
        @Override
        public HotCategoryEntity createFromParcel(Parcel in) {
            return new HotCategoryEntity(in);
        }

        @Override
        public HotCategoryEntity[] newArray(int size) {
            return new HotCategoryEntity[size];
        }
    };

    /**
     * Writes in the order the Parcel constructor reads.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
