/*
 * Base entry of an edit list of text, image and video items, identified by an integer type code.
 * createItem builds the matching subclass and stamps its code, the is* checks read that code, and
 * the to* helpers cast by runtime class, returning null on a mismatch. copy clones a whole list,
 * and the parcel form holds only the type, which MultiMediaItem writes before its own fields.
 */
package cn.welsadex.course.domain.entity.media;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 媒体条目
 */
public class MediaItem implements Parcelable, Cloneable {

    /** 文本 */
    public static final int TYPE_TEXT = 0;
    /** 图片 */
    public static final int TYPE_IMAGE = 1;
    /** 视频 */
    public static final int TYPE_VIDEO = 2;


    /** 类型 */
    private int type;


    /**
     * Returns null for a null list; otherwise returns a new list of the same size, where null
     * entries stay null and an item whose clone throws becomes null.
     */
    public static ArrayList<MediaItem> copy(ArrayList<MediaItem> list) {
        ArrayList<MediaItem> newList = null;

        if (list == null) {
            return null;
        }

        newList = new ArrayList<>();
        for (MediaItem item : list) {
            if (item == null) {
                newList.add(null);
            } else {
                try {
                    newList.add((MediaItem) item.clone());
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                    newList.add(null);
                }
            }
        }

        return newList;
    }


    /**
     * Unknown codes return null, so callers that dereference the result need a valid code; for
     * example createItem(2) gives a VideoItem whose getType() is 2.
     */
    public static MediaItem createItem(int type) {
        MediaItem item = null;
        switch (type) {
            case TYPE_TEXT:
                item = new TextItem();
                item.setType(TYPE_TEXT);
                break;
            case TYPE_IMAGE:
                item = new ImageItem();
                item.setType(TYPE_IMAGE);
                break;
            case TYPE_VIDEO:
                item = new VideoItem();
                item.setType(TYPE_VIDEO);
                break;
        }
        return item;
    }


    public MediaItem() {
    }


    protected MediaItem(Parcel in) {
        type = in.readInt();
    }


    public static final Creator<MediaItem> CREATOR = new Creator<MediaItem>() {
        @Override
        public MediaItem createFromParcel(Parcel in) {
            return new MediaItem(in);
        }


        @Override
        public MediaItem[] newArray(int size) {
            return new MediaItem[size];
        }
    };


    @Override
    protected Object clone() throws CloneNotSupportedException {
        return (MediaItem) super.clone();
    }


    @Override
    public int describeContents() {
        return 0;
    }


    public int getType() {
        return type;
    }


    /**
     * These checks read the type field, while the to* methods below test the runtime class, so the
     * two can disagree after setType.
     */
    public boolean isImage() {
        return TYPE_IMAGE == type;
    }


    public boolean isText() {
        return type == TYPE_TEXT;
    }


    public boolean isVideo() {
        return TYPE_VIDEO == type;
    }


    public void setType(int type) {
        this.type = type;
    }


    public ImageItem toImageItem() {
        ImageItem item = null;
        if (this instanceof ImageItem) {
            item = (ImageItem) this;
        }
        return item;
    }


    public MultiMediaItem toMultiMediaItem() {
        MultiMediaItem item = null;
        if (this instanceof MultiMediaItem) {
            item = (MultiMediaItem) this;
        }
        return item;
    }


    public TextItem toTextItem() {
        TextItem item = null;
        if (this instanceof TextItem) {
            item = (TextItem) this;
        }
        return item;
    }

    public VideoItem toVideoItem() {
        VideoItem item = null;
        if (this instanceof VideoItem) {
            item = (VideoItem) this;
        }
        return item;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the type is written; MultiMediaItem and ImageItem call this before their own
        // fields, so the type comes first in their parcels.
        dest.writeInt(type);
    }

}
