/*
 * Push-message entity that adds three course strings (name, cover URL, teacher) to the inherited
 * base message fields and can be passed through an Android Parcel. The base part is always written
 * and read before these three strings.
 */
package cn.welsadex.course.domain.entity.pushmessage;

import android.os.Parcel;
import android.os.Parcelable;

public class PushMsgLikeCourseEntity extends PushMsgBaseEntity {

    private String courseName;
    private String coverUrl;
    private String teacherName;

    /**
     * Android looks up this static CREATOR field by name to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<PushMsgLikeCourseEntity> CREATOR = new PushMsgLikeCourseEntityCreator();

    public PushMsgLikeCourseEntity()
    {
    }

    public PushMsgLikeCourseEntity(int userId, String body, String userImageUrl, String userName, String extra)
    {
        // Only the inherited fields are filled here, so courseName, coverUrl and teacherName stay
        // null until their setters are called.
        this.setUserId(userId);
        this.setBody(body);
        this.setUserImageUrl(userImageUrl);
        this.setUserName(userName);
        this.setExtra(extra);
    }

    protected PushMsgLikeCourseEntity(Parcel in)
    {
        // The base fields come first in the Parcel, matching the super.writeToParcel call at the
        // start of writeToParcel.
        super(in);
        // The read order must match the write order in writeToParcel, or values land in the wrong
        // fields.
        this.courseName = in.readString();
        this.coverUrl = in.readString();
        this.teacherName = in.readString();
    }

    public void setCourseName(String courseName)
    {
        this.courseName = courseName;
    }

    @Override public int describeContents()
    {
        return super.describeContents();
    }

    public void setCoverUrl(String coverUrl)
    {
        this.coverUrl = coverUrl;
    }

    public void setTeacherName(String teacherName)
    {
        this.teacherName = teacherName;
    }

    @Override public void writeToParcel(Parcel dest, int flags)
    {
        super.writeToParcel(dest, flags);
        dest.writeString(this.courseName);
        dest.writeString(this.coverUrl);
        dest.writeString(this.teacherName);
    }
}
