package cn.welsadex.course.domain.entity.comment;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A course attached to a comment draft. Stored in DBComment's dbCourse column as JSON (Gson, see
 * DBCommentParse) and passed between screens as a Parcelable ("selected").
 */
public class DBCommentCourse implements Parcelable {

    private String id;
    private String title;
    private String coverUrl;
    private String authorName;

    public DBCommentCourse() {
    }

    protected DBCommentCourse(Parcel in) {
        id = in.readString();
        title = in.readString();
        coverUrl = in.readString();
        authorName = in.readString();
    }

    public static final Creator<DBCommentCourse> CREATOR = new Creator<DBCommentCourse>() {
        @Override
        public DBCommentCourse createFromParcel(Parcel in) {
            return new DBCommentCourse(in);
        }

        @Override
        public DBCommentCourse[] newArray(int size) {
            return new DBCommentCourse[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(coverUrl);
        dest.writeString(authorName);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }
}
