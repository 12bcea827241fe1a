/*
 * Push message that adds an activity URL to the base fields and carries it across a Parcel.
 * writeToParcel writes the base fields first and then the URL. The Parcel constructor reads them
 * back in the same order, so the two must change together.
 */
package cn.welsadex.course.domain.entity.pushmessage;

import android.os.Parcel;

public class PushMsgActivityEntity extends PushMsgBaseEntity {
    private String activityUrl;

    /**
     * createFromParcel rebuilds through the protected Parcel constructor, and newArray returns an
     * empty typed array of the requested size.
     */
    public static final Creator<PushMsgActivityEntity> CREATOR = new Creator<PushMsgActivityEntity>() {
        @Override
        public PushMsgActivityEntity createFromParcel(Parcel source) {
            return new PushMsgActivityEntity(source);
        }

        @Override
        public PushMsgActivityEntity[] newArray(int size) {
            return new PushMsgActivityEntity[size];
        }
    };

    public PushMsgActivityEntity() {
    }

    /**
     * The implicit no-argument base constructor runs first, then the four base fields are set
     * through setters; activityUrl stays null until set.
     */
    public PushMsgActivityEntity(int type, String id, String title, String reportPushId) {
        setType(type);
        setId(id);
        setTitle(title);
        setReportPushId(reportPushId);
    }

    protected PushMsgActivityEntity(Parcel in) {
        super(in);
        this.activityUrl = in.readString();
    }

    @Override
    public int describeContents() {
        return super.describeContents();
    }

    public String getActivityUrl() {
        return activityUrl;
    }

    public void setActivityUrl(String activityUrl) {
        this.activityUrl = activityUrl;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.activityUrl);
    }
}
