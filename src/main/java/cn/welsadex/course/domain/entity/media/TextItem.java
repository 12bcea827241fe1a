package cn.welsadex.course.domain.entity.media;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Text entry of a course: the text and its textType (as stored in RichMessage). Its parcel holds
 * the MediaItem part first, then the fields declared here.
 */
public class TextItem extends MediaItem implements Parcelable, Cloneable {

    private String text;
    private int textType;

    public TextItem() {
        super();
    }

    protected TextItem(Parcel in) {
        super(in);
        text = in.readString();
        textType = in.readInt();
    }

    public static final Creator<TextItem> CREATOR = new Creator<TextItem>() {
        @Override
        public TextItem createFromParcel(Parcel in) {
            return new TextItem(in);
        }

        @Override
        public TextItem[] newArray(int size) {
            return new TextItem[size];
        }
    };

    @Override
    protected Object clone() throws CloneNotSupportedException {
        return (TextItem) super.clone();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(text);
        dest.writeInt(textType);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public int getTextType() {
        return textType;
    }

    public void setTextType(int textType) {
        this.textType = textType;
    }
}
