package cn.welsadex.course.control.publish.gallery;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a MediaEntity from the parcel its writeToParcel filled.
 */
class MediaEntityCreator implements Parcelable.Creator<MediaEntity> {

    @Override
    public MediaEntity createFromParcel(Parcel in) {
        return new MediaEntity(in);
    }

    @Override
    public MediaEntity[] newArray(int size) {
        return new MediaEntity[size];
    }
}
