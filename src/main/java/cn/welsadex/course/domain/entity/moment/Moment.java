package cn.welsadex.course.domain.entity.moment;

import android.os.Parcel;
import android.os.Parcelable;

import cn.welsadex.course.domain.entity.Image;

/**
 * A moment (a discussion circle). Read from the moment page JSON with Gson, so the field names are
 * the JSON keys. The *NewNo counts are worked out on the device (see MomentPageParser).
 */
public class Moment implements Parcelable {

    private String _id;
    private String title;
    private String description;
    private Image icon;
    private Image cover;
    private String creator;
    private int courseNo;
    private int discussionNo;
    private int discussionNewNo;
    private int userNo;
    private int userNewNo;

    public Moment() {
    }

    protected Moment(Parcel in) {
        _id = in.readString();
        title = in.readString();
        description = in.readString();
        icon = in.readParcelable(Image.class.getClassLoader());
        cover = in.readParcelable(Image.class.getClassLoader());
        creator = in.readString();
        courseNo = in.readInt();
        discussionNo = in.readInt();
        discussionNewNo = in.readInt();
        userNo = in.readInt();
        userNewNo = in.readInt();
    }

    public static final Creator<Moment> CREATOR = new Creator<Moment>() {
        @Override
        public Moment createFromParcel(Parcel in) {
            return new Moment(in);
        }

        @Override
        public Moment[] newArray(int size) {
            return new Moment[size];
        }
    };

    /**
     * Writes in the order the Parcel constructor reads.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(_id);
        dest.writeString(title);
        dest.writeString(description);
        dest.writeParcelable(icon, flags);
        dest.writeParcelable(cover, flags);
        dest.writeString(creator);
        dest.writeInt(courseNo);
        dest.writeInt(discussionNo);
        dest.writeInt(discussionNewNo);
        dest.writeInt(userNo);
        dest.writeInt(userNewNo);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String get_id() {
        return _id;
    }

    public void set_id(String _id) {
        this._id = _id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Image getIcon() {
        return icon;
    }

    public void setIcon(Image icon) {
        this.icon = icon;
    }

    public Image getCover() {
        return cover;
    }

    public void setCover(Image cover) {
        this.cover = cover;
    }

    public String getCreator() {
        return creator;
    }

    public void setCreator(String creator) {
        this.creator = creator;
    }

    public int getCourseNo() {
        return courseNo;
    }

    public void setCourseNo(int courseNo) {
        this.courseNo = courseNo;
    }

    public int getDiscussionNo() {
        return discussionNo;
    }

    public void setDiscussionNo(int discussionNo) {
        this.discussionNo = discussionNo;
    }

    public int getDiscussionNewNo() {
        return discussionNewNo;
    }

    public void setDiscussionNewNo(int discussionNewNo) {
        this.discussionNewNo = discussionNewNo;
    }

    public int getUserNo() {
        return userNo;
    }

    public void setUserNo(int userNo) {
        this.userNo = userNo;
    }

    public int getUserNewNo() {
        return userNewNo;
    }

    public void setUserNewNo(int userNewNo) {
        this.userNewNo = userNewNo;
    }
}
