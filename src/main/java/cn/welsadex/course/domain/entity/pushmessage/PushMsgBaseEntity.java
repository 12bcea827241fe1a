/*
 * Push message model extended by the activity, course, subject, topic and update-APK entities. It
 * holds an id, a report id, an integer type, a title, a digest and five sender fields. Only the
 * first five are parcelled, in the order id, reportPushId, type, title, digest. Subclasses call
 * super.writeToParcel and super(Parcel) first and append their own fields after, so this write and
 * read sequence fixes the layout for every subclass.
 */
package cn.welsadex.course.domain.entity.pushmessage;

import android.os.Parcel;
import android.os.Parcelable;

public class PushMsgBaseEntity implements Parcelable{
    private String id;
    private String reportPushId;
    private int type;
    private String title;
    private String digest;
    // Sender fields of the reply and like messages; they are not parcelled.
    private int userId;
    private String body;
    private String userImageUrl;
    private String userName;
    private String extra;

    public static final Creator<PushMsgBaseEntity> CREATOR = new Creator<PushMsgBaseEntity>() {
        @Override
        public PushMsgBaseEntity createFromParcel(Parcel source) {
            return new PushMsgBaseEntity(source);
        }

        @Override
        public PushMsgBaseEntity[] newArray(int size) {
            return new PushMsgBaseEntity[size];
        }
    };

    public PushMsgBaseEntity() {
    }

    public PushMsgBaseEntity(int type, String id, String title, String reportPushId) {
        setType(type);
        setId(id);
        setTitle(title);
        setReportPushId(reportPushId);
    }

    /**
     * Reads in exactly the order writeToParcel writes. Reordering one side alone shifts every
     * later value, including the fields subclasses read after super(in).
     */
    protected PushMsgBaseEntity(Parcel in) {
        this.id = in.readString();
        this.reportPushId = in.readString();
        this.type = in.readInt();
        this.title = in.readString();
        this.digest = in.readString();
    }

    /**
     * Returns 0, meaning the parcel carries no file descriptors; several subclasses delegate here.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public String getDigest() {
        return digest;
    }

    public String getId() {
        return id;
    }

    public String getReportPushId() {
        return reportPushId;
    }

    public String getTitle() {
        return title;
    }

    public int getType() {
        return type;
    }

    public void setDigest(String digest) {
        this.digest = digest;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setReportPushId(String reportPushId) {
        this.reportPushId = reportPushId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Like the other sender setters, this only stores the value. An object rebuilt from a Parcel
     * has userId 0 and the other sender fields null.
     */
    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setUserImageUrl(String userImageUrl) {
        this.userImageUrl = userImageUrl;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    /**
     * Writes the five values in the order the Parcel constructor reads them; mixing a writeInt
     * into a different slot would misalign every later read.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.id);
        dest.writeString(this.reportPushId);
        dest.writeInt(this.type);
        dest.writeString(this.title);
        dest.writeString(this.digest);
    }
}
