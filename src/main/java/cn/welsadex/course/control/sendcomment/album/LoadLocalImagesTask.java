/*
 * Background job that lists the device's external images through MediaStore, keeps those whose
 * file still exists and sorts them. It then carries an earlier selection over to the new objects.
 * runInBackground stores both results in fields, onSuccess hands them to the callback, and onError
 * forwards failures the same way.
 */
package cn.welsadex.course.control.sendcomment.album;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import cn.welsadex.course.control.eventbus.BaseTask;
import cn.welsadex.course.domain.entity.comment.DBCommentImage;
import cn.welsadex.course.utils.ImageFormatUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class LoadLocalImagesTask extends BaseTask {
    private Context context;
    private LoadImagesCallback callback;

    private ArrayList<DBCommentImage> selectedImages;
    private ArrayList<DBCommentImage> images;

    public LoadLocalImagesTask(Context context, ArrayList<DBCommentImage> selectedImages, LoadImagesCallback callback) {
        this.context = context;
        this.callback = callback;
        this.selectedImages = selectedImages;
    }

    @Override public void onError(Exception e) {
        if (callback != null) {
            callback.onError(e);
        }
    }

    @Override public void onSuccess() {
        if (callback != null) {
            callback.onLoaded(images, selectedImages);
        }
    }

    @Override public void runInBackground() throws Throwable {
        final ArrayList<DBCommentImage> list = new ArrayList<>();
        final ArrayList<DBCommentImage> temp = new ArrayList<>();

        ContentResolver cr = context.getContentResolver();
        final String[] columns = new String[] {
            MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_MODIFIED, MediaStore.Images.Media.WIDTH,
            MediaStore.Images.Media.HEIGHT
        };
        Cursor cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null, null);

        try {
        // The column indexes below follow the columns array: 0 path, 1 modified date, 2 width, 3
        // height.
        if (cursor != null && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                String path = cursor.getString(0);
                // Rows whose file is no longer on disk are skipped.
                if (new File(path).exists()) {
                    DBCommentImage image = new DBCommentImage();
                    image.setSrcPath(path);
                    image.setWidth(cursor.getInt(2));
                    image.setHeight(cursor.getInt(3));
                    long time = cursor.getLong(1);
                    image.setTime(time);
                    boolean gif = ImageFormatUtils.isGif(path);
                    image.setIsGif(gif);
                    if (image.getWidth() <= 0 || image.getHeight() <= 0) {
                        // 媒体库没有尺寸时，只解码边界来读取宽高
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        // Fills only outWidth and outHeight without allocating pixels; if the file
                        // cannot be decoded, both are set to -1.
                        BitmapFactory.decodeFile(path, options);
                        image.setWidth(options.outWidth);
                        image.setHeight(options.outHeight);
                    }
                    list.add(image);
                }
            }
        }

        } finally {
        // Closing in finally releases the cursor even when reading a row throws.
        if (cursor != null) {
            cursor.close();
        }
        }

        // Uses DBCommentImage's natural ordering.
        Collections.sort(list);
        images = list;

        // For each earlier selection in order, copies the upload state onto the new image with the
        // same source path and marks it selected. Earlier entries with no match are dropped. temp
        // keeps the original order, so badge numbers stay the same.
        if (selectedImages != null) {
            for (DBCommentImage old : selectedImages) {
                for (DBCommentImage newItem : images) {
                    if (newItem.getSrcPath().equals(old.getSrcPath())) {
                        newItem.setUploadPath(old.getUploadPath());
                        newItem.setOssHost(old.getOssHost());
                        newItem.setOssBucket(old.getOssBucket());
                        newItem.setOssKey(old.getOssKey());
                        newItem.setIsSelected(true);
                        newItem.setSuccess(old.isSuccess());
                        temp.add(newItem);
                        break;
                    }
                }
            }
        }

        // Always replaces the given list, with an empty one when no selection was passed in.
        selectedImages = temp;
    }

    public interface LoadImagesCallback {
        void onError(Exception e);

        void onLoaded(ArrayList<DBCommentImage> images, ArrayList<DBCommentImage> selectedImages);
    }
}
