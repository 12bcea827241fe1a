/*
 * Holds an integer type, a MediaEntity and a text string, and flattens them into an Android Parcel
 * so an instance can pass between components; writeToParcel and the Parcel constructor must handle
 * the three fields in the same order.
 */
package cn.welsadex.course.control.publish.editor;

import android.os.Parcel;
import android.os.Parcelable;

import cn.welsadex.course.control.publish.gallery.MediaEntity;

/**
 * 图文编辑的图片或文字实体
 */
public class EditEntity implements Parcelable {

    private int type;
    private MediaEntity media;
    private String text;

    public EditEntity() {
    }

    /**
     * Reads int, parcelable, then string, mirroring writeToParcel exactly; any change in order or
     * type on one side misreads every later field.
     */
    public EditEntity(Parcel in) {
        this.type = in.readInt();
        this.media = in.readParcelable(EditAdapter.class.getClassLoader());
        this.text = in.readString();
    }

    public static final Creator<EditEntity> CREATOR = new EditEntityCreator();

    public int getType() {
        return this.type;
    }

    public void setType(int i) {
        this.type = i;
    }

    public void setMedia(MediaEntity mediaEntity) {
        this.media = mediaEntity;
    }

    public void setText(String s) {
        this.text = s;
    }

    public MediaEntity getMedia() {
        return this.media;
    }

    public String getText() {
        return this.text;
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.type);
        parcel.writeParcelable(this.media, i);
        parcel.writeString(this.text);
    }
}
