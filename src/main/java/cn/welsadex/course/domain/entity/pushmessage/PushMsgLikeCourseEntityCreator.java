package cn.welsadex.course.domain.entity.pushmessage;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a PushMsgLikeCourseEntity from the Parcel its writeToParcel filled.
 */
public class PushMsgLikeCourseEntityCreator implements Parcelable.Creator<PushMsgLikeCourseEntity> {

    @Override
    public PushMsgLikeCourseEntity createFromParcel(Parcel in) {
        return new PushMsgLikeCourseEntity(in);
    }

    @Override
    public PushMsgLikeCourseEntity[] newArray(int size) {
        return new PushMsgLikeCourseEntity[size];
    }
}
