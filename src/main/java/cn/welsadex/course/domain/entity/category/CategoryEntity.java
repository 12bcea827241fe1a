package cn.welsadex.course.domain.entity.category;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A course category of the older course API: id and name. Passed to CategoryCoursesActivity as
 * the "course_entity" extra.
 */
public class CategoryEntity implements Parcelable {

    private String id;
    private String name;

    public CategoryEntity() {
    }

    protected CategoryEntity(Parcel in) {
        id = in.readString();
        name = in.readString();
    }

    public static final Creator<CategoryEntity> CREATOR = new Creator<CategoryEntity>() {
        @Override
        public CategoryEntity createFromParcel(Parcel in) {
            return new CategoryEntity(in);
        }

        @Override
        public CategoryEntity[] newArray(int size) {
            return new CategoryEntity[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
