/*
 * Push-message entity with no fields of its own, so its Parcel layout is exactly the base class
 * layout.
 */
package cn.welsadex.course.domain.entity.pushmessage;

import android.os.Parcel;
import android.os.Parcelable;

public class PushMsgReplyEntity extends PushMsgBaseEntity {

    public static final Parcelable.Creator<PushMsgReplyEntity> CREATOR = new PushMsgReplyEntityCreator();

    public PushMsgReplyEntity()
    {
    }

    public PushMsgReplyEntity(int userId, String body, String userImageUrl, String userName, String extra)
    {
        // Only the inherited fields are set, through the base class setters; the no-argument
        // constructor leaves them at their defaults.
        this.setUserId(userId);
        this.setBody(body);
        this.setUserImageUrl(userImageUrl);
        this.setUserName(userName);
        this.setExtra(extra);
    }

    protected PushMsgReplyEntity(Parcel in)
    {
        // Nothing is read beyond the base fields, which matches writeToParcel writing nothing
        // extra.
        super(in);
    }

    @Override public int describeContents()
    {
        return super.describeContents();
    }

    @Override public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);
    }
}
