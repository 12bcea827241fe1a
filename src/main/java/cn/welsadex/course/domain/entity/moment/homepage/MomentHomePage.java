package cn.welsadex.course.domain.entity.moment.homepage;

import android.os.Parcel;
import android.os.Parcelable;

import cn.welsadex.course.domain.entity.moment.Moment;

/**
 * The home page of a moment: the moment and whether the user has entered (joined) it.
 */
public class MomentHomePage implements Parcelable {

    private Moment moment;
    private boolean isEntered;

    public MomentHomePage() {
    }

    protected MomentHomePage(Parcel in) {
        moment = in.readParcelable(Moment.class.getClassLoader());
        isEntered = in.readByte() != 0;
    }

    public static final Creator<MomentHomePage> CREATOR = new Creator<MomentHomePage>() {
        @Override
        public MomentHomePage createFromParcel(Parcel in) {
            return new MomentHomePage(in);
        }

        @Override
        public MomentHomePage[] newArray(int size) {
            return new MomentHomePage[size];
        }
    };

    /**
     * Writes in the order the Parcel constructor reads.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(moment, flags);
        dest.writeByte((byte) (isEntered ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public Moment getMoment() {
        return moment;
    }

    public void setMoment(Moment moment) {
        this.moment = moment;
    }

    public boolean isEntered() {
        return isEntered;
    }

    public void setEntered(boolean isEntered) {
        this.isEntered = isEntered;
    }
}
