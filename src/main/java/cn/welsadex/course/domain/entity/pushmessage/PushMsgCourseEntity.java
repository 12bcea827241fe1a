/*
 * Push message that adds a course id to the base fields. When parcelled, the course id is appended
 * after the base fields. The Parcel constructor reads the base fields through super(in) before
 * courseId, mirroring writeToParcel, and CREATOR lets Android rebuild the object from a Parcel.
 */
package cn.welsadex.course.domain.entity.pushmessage;

import android.os.Parcel;
import android.os.Parcelable;

public class PushMsgCourseEntity extends PushMsgBaseEntity {
    private String courseId;

    public static final Parcelable.Creator<PushMsgCourseEntity> CREATOR = new Parcelable.Creator<PushMsgCourseEntity>() {
        @Override
        public PushMsgCourseEntity createFromParcel(Parcel source) {
            return new PushMsgCourseEntity(source);
        }

        @Override
        public PushMsgCourseEntity[] newArray(int size) {
            return new PushMsgCourseEntity[size];
        }
    };

    public PushMsgCourseEntity() {
        super();
    }

    /**
     * Implicitly runs the no-argument base constructor, then sets the four base fields; courseId
     * stays null until setCourseId is called.
     */
    public PushMsgCourseEntity(int type, String id, String title, String reportPushId) {
        setType(type);
        setId(id);
        setTitle(title);
        setReportPushId(reportPushId);
    }

    protected PushMsgCourseEntity(Parcel in) {
        super(in);
        this.courseId = in.readString();
    }

    @Override
    public int describeContents() {
        return super.describeContents();
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Base fields go first because the Parcel constructor reads them first through super(in),
        // then courseId.
        super.writeToParcel(dest, flags);
        dest.writeString(this.courseId);
    }
}
