package cn.welsadex.course.control.publish.editor;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a EditEntity from the parcel its writeToParcel filled.
 */
class EditEntityCreator implements Parcelable.Creator<EditEntity> {

    @Override
    public EditEntity createFromParcel(Parcel in) {
        return new EditEntity(in);
    }

    @Override
    public EditEntity[] newArray(int size) {
        return new EditEntity[size];
    }
}
