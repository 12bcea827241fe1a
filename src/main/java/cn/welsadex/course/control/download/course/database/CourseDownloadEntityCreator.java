package cn.welsadex.course.control.download.course.database;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a CourseDownloadEntity from a Parcel (see CourseDownloadEntity.writeToParcel).
 */
class CourseDownloadEntityCreator implements Parcelable.Creator<CourseDownloadEntity> {

    @Override
    public CourseDownloadEntity createFromParcel(Parcel source) {
        return new CourseDownloadEntity(source);
    }

    @Override
    public CourseDownloadEntity[] newArray(int size) {
        return new CourseDownloadEntity[size];
    }
}
