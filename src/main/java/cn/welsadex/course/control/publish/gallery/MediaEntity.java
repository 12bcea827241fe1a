/*
 * Finds the device's pictures and MP4 videos through the MediaStore content provider and builds
 * one MediaEntity per row whose file still exists, then merges both kinds into a single list
 * sorted newest first. compareTo delegates to compareByDate, which is what Collections.sort in
 * loadAll relies on. The Parcel constructor and writeToParcel write and read the thirteen fields
 * in one fixed order, and copyEntity copies the same thirteen fields, so a new field has to be
 * added to all three places.
 */
package cn.welsadex.course.control.publish.gallery;

import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

/**
 * 多媒体实体
 * 图片或视频
 */
public class MediaEntity implements Parcelable, Comparable {

    /**
     * Values stored in type: loadImages sets MEDIA_IMAGE and loadVideos sets MEDIA_VIDEO, while
     * the default constructor leaves type at 0.
     */
    public static final int MEDIA_IMAGE = 1;
    public static final int MEDIA_VIDEO = 2;

    private int type;
    private String filePath;
    private String sourcePath;
    private int width;
    private int height;
    /**
     * Sort key for compareByDate, taken from the MediaStore date_modified column.
     */
    private long dateModified;
    /**
     * Filled only for videos from the duration column; pictures keep 0.
     */
    private long duration;
    private boolean flagged;
    private String caption;
    private String title;
    private String remark;
    private boolean enabled;
    private boolean visible;

    /**
     * Starts enabled and visible as true; every other field keeps its Java default of 0, false or
     * null.
     */
    public MediaEntity() {
        enabled = true;
        visible = true;
    }

    /**
     * The early assignments of enabled and visible are overwritten by the last two bytes read;
     * each boolean is read as a byte where any nonzero value means true.
     */
    protected MediaEntity(Parcel in) {
        enabled = true;
        visible = true;
        type = in.readInt();
        filePath = in.readString();
        sourcePath = in.readString();
        width = in.readInt();
        height = in.readInt();
        dateModified = in.readLong();
        duration = in.readLong();
        flagged = in.readByte() != 0;
        caption = in.readString();
        title = in.readString();
        remark = in.readString();
        enabled = in.readByte() != 0;
        visible = in.readByte() != 0;
    }

    public static final Creator<MediaEntity> CREATOR = new MediaEntityCreator();

    public int getType() {
        return this.type;
    }

    /**
     * Orders newer entries first: with this at 200 and the other at 100 it returns -1, so this
     * sorts ahead. Comparing instead of subtracting keeps long values from overflowing an int
     * result, and equal dates give 0.
     */
    public int compareByDate(MediaEntity m1) {

        if (this.dateModified > m1.dateModified) {
            return -1;
        } else if (this.dateModified < m1.dateModified) {
            return 1;
        }

        return 0;
    }

    public void setType(int n) {
        this.type = n;
    }

    public void setDateModified(long l1) {
        this.dateModified = l1;
    }

    public void setFilePath(String s1) {
        this.filePath = s1;
    }

    public void setFlagged(boolean flag1) {
        this.flagged = flag1;
    }

    /**
     * A null list yields null; otherwise each element goes through copyEntity, so null elements
     * stay null and the new list holds fresh objects rather than the originals.
     */
    public static ArrayList<MediaEntity> copyList(ArrayList<MediaEntity> arrayList) {
        ArrayList<MediaEntity> arrayList1;
        if (arrayList == null) {
            arrayList1 = null;
        } else {
            arrayList1 = new ArrayList<>();
            Iterator<MediaEntity> iterator = arrayList.iterator();
            while (iterator.hasNext())
                arrayList1.add(copyEntity(iterator.next()));
        }
        return arrayList1;
    }

    /**
     * query can return null, so the null check lets both loaders close unconditionally.
     */
    private static void closeCursor(Cursor cursor) {
        if (cursor != null)
            cursor.close();
    }

    /**
     * Copies all thirteen fields through the getters and setters; String fields share their
     * references, which is harmless because Strings are immutable.
     */
    public static MediaEntity copyEntity(MediaEntity mediaEntity) {
        MediaEntity mediaEntity1;
        if (mediaEntity == null) {
            mediaEntity1 = null;
        } else {
            mediaEntity1 = new MediaEntity();
            mediaEntity1.setType(mediaEntity.getType());
            mediaEntity1.setFilePath(mediaEntity.getFilePath());
            mediaEntity1.setSourcePath(mediaEntity.getSourcePath());
            mediaEntity1.setWidth(mediaEntity.getWidth());
            mediaEntity1.setHeight(mediaEntity.getHeight());
            mediaEntity1.setDateModified(mediaEntity.getDateModified());
            mediaEntity1.setDuration(mediaEntity.getDuration());
            mediaEntity1.setFlagged(mediaEntity.isFlagged());
            mediaEntity1.setCaption(mediaEntity.getCaption());
            mediaEntity1.setTitle(mediaEntity.getTitle());
            mediaEntity1.setRemark(mediaEntity.getRemark());
            mediaEntity1.setEnabled(mediaEntity.isEnabled());
            mediaEntity1.setVisible(mediaEntity.isVisible());
        }
        return mediaEntity1;
    }

    public String getFilePath() {
        return this.filePath;
    }

    /**
     * 获取设备上的图片
     */
    private static ArrayList<MediaEntity> loadImages(Context context) {
        // Cursor columns are read by index in projection order: 0 path, 1 date_modified, 2 width,
        // 3 height.
        ArrayList<MediaEntity> arrayList = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_data", "date_modified", "width", "height"}, null, null, null);
        // A null or empty cursor leaves the list empty; the cursor is still closed below.
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                String s1 = cursor.getString(0);
                // Rows with no path or whose file no longer exists on disk are skipped.
                if (s1 != null && (new File(s1)).exists()) {
                    MediaEntity mediaEntity1 = new MediaEntity();
                    mediaEntity1.setFlagged(false);
                    mediaEntity1.setType(MEDIA_IMAGE);
                    mediaEntity1.setFilePath(s1);
                    // For pictures the working path and the source path start out the same.
                    mediaEntity1.setSourcePath(s1);
                    mediaEntity1.setDateModified(cursor.getLong(1));
                    mediaEntity1.setWidth(cursor.getInt(2));
                    mediaEntity1.setHeight(cursor.getInt(3));
                    // When MediaStore reports a width or height of zero or less, decoding with
                    // inJustDecodeBounds reads the dimensions from the file header without
                    // allocating pixels; if decoding fails, BitmapFactory reports -1 for both.
                    if (mediaEntity1.getWidth() <= 0 || mediaEntity1.getHeight() <= 0) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(s1, options);
                        mediaEntity1.setWidth(options.outWidth);
                        mediaEntity1.setHeight(options.outHeight);
                    }
                    arrayList.add(mediaEntity1);
                }
            }
        }
        closeCursor(cursor);
        return arrayList;
    }

    /**
     * 获取设备上的视频
     */
    private static ArrayList<MediaEntity> loadVideos(Context context) {
        // The selection keeps only rows whose mime_type is video/mp4, and the projection adds
        // duration at index 4.
        ArrayList<MediaEntity> arrayList = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{"_data", "date_modified", "width", "height", "duration"},
                "mime_type = \"video/mp4\"", null, null);
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                String s1 = cursor.getString(0);
                if (s1 != null && (new File(s1)).exists()) {
                    MediaEntity mediaEntity1 = new MediaEntity();
                    mediaEntity1.setFlagged(false);
                    mediaEntity1.setType(MEDIA_VIDEO);
                    // Videos get only sourcePath, so filePath stays null, and width and height are
                    // used as reported with no fallback decode.
                    mediaEntity1.setSourcePath(s1);
                    mediaEntity1.setDateModified(cursor.getLong(1));
                    mediaEntity1.setWidth(cursor.getInt(2));
                    mediaEntity1.setHeight(cursor.getInt(3));
                    mediaEntity1.setDuration(cursor.getLong(4));
                    arrayList.add(mediaEntity1);
                }
            }
        }
        closeCursor(cursor);
        return arrayList;
    }

    /**
     * Images are appended before videos, and Collections.sort is stable, so an image and a video
     * with equal dates keep that order after sorting newest first.
     */
    public static ArrayList<MediaEntity> loadAll(Context context) {
        ArrayList<MediaEntity> arrayList = new ArrayList<>();
        arrayList.addAll(loadImages(context));
        arrayList.addAll(loadVideos(context));
        Collections.sort(arrayList);
        return arrayList;
    }

    public void setSourcePath(String s1) {
        this.sourcePath = s1;
    }

    public void setEnabled(boolean flag1) {
        this.enabled = flag1;
    }

    public void setDuration(long l1) {
        this.duration = l1;
    }

    public void setWidth(int n) {
        this.width = n;
    }

    public String getSourcePath() {
        return this.sourcePath;
    }

    public void setHeight(int n) {
        this.height = n;
    }

    public void setCaption(String s1) {
        this.caption = s1;
    }

    public void setVisible(boolean flag1) {
        this.visible = flag1;
    }

    /**
     * Any argument that is not a MediaEntity causes a ClassCastException.
     */
    public int compareTo(Object obj) {
        return compareByDate((MediaEntity) obj);
    }

    public int getWidth() {
        return this.width;
    }

    public void setTitle(String s1) {
        this.title = s1;
    }

    public int describeContents() {
        return 0;
    }

    public int getHeight() {
        return this.height;
    }

    public void setRemark(String s1) {
        this.remark = s1;
    }

    public long getDateModified() {
        return this.dateModified;
    }

    public long getDuration() {
        return this.duration;
    }

    public boolean isFlagged() {
        return this.flagged;
    }

    public String getCaption() {
        return this.caption;
    }

    public String getTitle() {
        return this.title;
    }

    public String getRemark() {
        return this.remark;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public boolean isVisible() {
        return this.visible;
    }

    /**
     * Write order must stay identical to the Parcel constructor's read order; booleans go out as
     * bytes 1 or 0.
     */
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.type);
        parcel.writeString(this.filePath);
        parcel.writeString(this.sourcePath);
        parcel.writeInt(this.width);
        parcel.writeInt(this.height);
        parcel.writeLong(this.dateModified);
        parcel.writeLong(this.duration);
        parcel.writeByte((byte) (this.flagged ? 1 : 0));
        parcel.writeString(this.caption);
        parcel.writeString(this.title);
        parcel.writeString(this.remark);
        parcel.writeByte((byte) (this.enabled ? 1 : 0));
        parcel.writeByte((byte) (this.visible ? 1 : 0));
    }
}
