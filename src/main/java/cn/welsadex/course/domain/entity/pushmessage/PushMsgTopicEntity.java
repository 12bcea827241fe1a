/*
 * Push message carrying a topic id and its own digest. It declares a second digest field that the
 * overridden getDigest and setDigest use. writeToParcel lets the base class write its fields,
 * including its own digest slot, then appends topicId and this digest. The Parcel constructor
 * reads them back in that order.
 */
package cn.welsadex.course.domain.entity.pushmessage;

import android.os.Parcel;
import android.os.Parcelable;

public class PushMsgTopicEntity extends PushMsgBaseEntity {
    public static final Parcelable.Creator<PushMsgTopicEntity> CREATOR = new Parcelable.Creator<PushMsgTopicEntity>() {
        @Override
        public PushMsgTopicEntity createFromParcel(Parcel source) {
            return new PushMsgTopicEntity(source);
        }

        @Override
        public PushMsgTopicEntity[] newArray(int size) {
            return new PushMsgTopicEntity[size];
        }
    };
    private String topicId;
    /**
     * Hides the base digest field. Only the overridden accessors and the last Parcel slot use this
     * one.
     */
    private String digest;

    public PushMsgTopicEntity() {
        super();
    }

    public PushMsgTopicEntity(int type, String id, String title, String reportPushId) {
        setType(type);
        setId(id);
        setTitle(title);
        setReportPushId(reportPushId);
    }

    /**
     * Reads base fields through super(src) first, then topicId, then this class's digest,
     * mirroring writeToParcel.
     */
    protected PushMsgTopicEntity(Parcel src) {
        super(src);
        this.topicId = src.readString();
        this.digest = src.readString();
    }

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

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }


    @Override
    public void writeToParcel(Parcel dst, int flags) {
        super.writeToParcel(dst, flags);
        dst.writeString(this.topicId);
        dst.writeString(this.digest);
    }
}
