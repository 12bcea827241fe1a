/*
 * Push message describing an app update through a package name, an integer version code and an APK
 * download URL. These follow the base fields in the Parcel as packageName, versionCode, apkUrl.
 * The Parcel constructor reads them back in that order after super(in).
 */
package cn.welsadex.course.domain.entity.pushmessage;

import android.os.Parcel;

public class PushMsgUpdateApkEntity extends PushMsgBaseEntity {
    private String packageName;
    /**
     * Holds 0 after either non-Parcel constructor until setVersionCode is called.
     */
    private int versionCode;
    private String apkUrl;

    public static final Creator<PushMsgUpdateApkEntity> CREATOR = new Creator<PushMsgUpdateApkEntity>() {
        @Override
        public PushMsgUpdateApkEntity createFromParcel(Parcel source) {
            return new PushMsgUpdateApkEntity(source);
        }

        @Override
        public PushMsgUpdateApkEntity[] newArray(int size) {
            return new PushMsgUpdateApkEntity[size];
        }
    };

    public PushMsgUpdateApkEntity() {
    }

    /**
     * The implicit no-argument base constructor runs before the four base setters; the three
     * update fields stay null or 0.
     */
    public PushMsgUpdateApkEntity(int type, String id, String title, String reportPushId) {
        setType(type);
        setId(id);
        setTitle(title);
        setReportPushId(reportPushId);
    }

    /**
     * Reading a string where an int was written, or the reverse, misaligns every later value, so
     * this order must match writeToParcel exactly.
     */
    protected PushMsgUpdateApkEntity(Parcel in) {
        super(in);
        this.packageName = in.readString();
        this.versionCode = in.readInt();
        this.apkUrl = in.readString();
    }

    @Override
    public int describeContents() {
        return super.describeContents();
    }

    public String getApkUrl() {
        return apkUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setApkUrl(String apkUrl) {
        this.apkUrl = apkUrl;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // After the base fields, writes packageName, versionCode and apkUrl in that order.
        super.writeToParcel(dest, flags);
        dest.writeString(this.packageName);
        dest.writeInt(this.versionCode);
        dest.writeString(this.apkUrl);
    }
}
