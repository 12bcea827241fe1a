/*
 * Push message carrying a subject id and its own digest. It declares a second digest field and
 * overrides getDigest and setDigest to use it. Parcelling therefore writes the base digest slot
 * through super.writeToParcel, then subjectId, then this class's digest. The Parcel constructor
 * reads them in that same order.
 */
package cn.welsadex.course.domain.entity.pushmessage;

import android.os.Parcel;
import android.os.Parcelable;

public class PushMsgSubjectEntity extends PushMsgBaseEntity {

    public static final Parcelable.Creator<PushMsgSubjectEntity> CREATOR = new Parcelable.Creator<PushMsgSubjectEntity>() {
        @Override
        public PushMsgSubjectEntity createFromParcel(Parcel source) {
            return new PushMsgSubjectEntity(source);
        }

        @Override
        public PushMsgSubjectEntity[] newArray(int size) {
            return new PushMsgSubjectEntity[size];
        }
    };
    private String subjectId;
    /**
     * Hides the base digest field. The overridden accessors read and write this one, not the one
     * the base class reads and writes in its Parcel slot.
     */
    private String digest;

    public PushMsgSubjectEntity() {
        super();
    }

    public PushMsgSubjectEntity(int type, String id, String title, String reportPushId) {
        setType(type);
        setId(id);
        setTitle(title);
        setReportPushId(reportPushId);
    }

    /**
     * Order: the base fields (including the base digest slot), then subjectId, then this class's
     * digest, matching writeToParcel.
     */
    protected PushMsgSubjectEntity(Parcel src) {
        super(src);
        this.subjectId = src.readString();
        this.digest = src.readString();
    }

    /**
     * Returns 0 directly, the same value the base class gives.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String getDigest() {
        return digest;
    }

    @Override
    public void setDigest(String digest) {
        this.digest = digest;

    }

    public String getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }

    @Override
    public void writeToParcel(Parcel dst, int flags) {
        super.writeToParcel(dst, flags);
        dst.writeString(this.subjectId);
        dst.writeString(this.digest);
    }
}
