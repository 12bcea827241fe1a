package cn.welsadex.course.domain.entity.pushmessage;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a PushMsgReplyEntity from the Parcel its writeToParcel filled.
 */
public class PushMsgReplyEntityCreator implements Parcelable.Creator<PushMsgReplyEntity> {

    @Override
    public PushMsgReplyEntity createFromParcel(Parcel in) {
        return new PushMsgReplyEntity(in);
    }

    @Override
    public PushMsgReplyEntity[] newArray(int size) {
        return new PushMsgReplyEntity[size];
    }
}
