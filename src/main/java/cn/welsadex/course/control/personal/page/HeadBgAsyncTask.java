/*
 * Builds a header background on the background thread from a source bitmap passed to execute. It
 * then shows the result in the given ImageView, or a default placeholder when no bitmap results.
 * The built image is cached as a PNG under the dim cache directory, keyed by the md5 of path, and
 * an existing cache file is decoded instead of rebuilding. A rebuilt image is the center three
 * quarters of the source, passed through BitmapTransformer with 60, then center-cropped to the
 * width:height ratio given to the constructor.
 */
package cn.welsadex.course.control.personal.page;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import cn.welsadex.course.utils.PlaceholderUtils;
import cn.welsadex.course.common.bitmap.BitmapTransformer;
import cn.welsadex.course.utils.FileNameUtils;
import cn.welsadex.course.utils.ImageUtil;
import cn.welsadex.course.utils.Logger;
import cn.welsadex.course.utils.StoragePathUtil;

import java.io.File;
import java.io.IOException;

public class HeadBgAsyncTask extends AsyncTask<Bitmap, Void, Bitmap> {
    private String path;
    private Context context;
    private ImageView imageView;
    private int width;
    private int height;

    public HeadBgAsyncTask(String path, Context context, ImageView imageView, int w, int h) {
        this.path = path;
        this.context = context;
        this.imageView = imageView;
        this.width = w;
        this.height = h;
        Logger.debug("HeadBgAsyncTask", "bgw:" + width + "   bgh:" + height);
    }

    /**
     * A null source returns null without checking the cache, so the placeholder is shown. A failed
     * cache decode also yields null. The cache key ignores width and height, so a file built for
     * one size is reused unchanged for another.
     */
    protected Bitmap decodeAndScale(Bitmap... datas) {
        Bitmap bitmap = null;
        if (datas[0] != null) {
            String bgPath = StoragePathUtil.getDimCachePath(context) + FileNameUtils.md5(path) + "_1";
            File f = new File(bgPath);
            if (f.exists()) {
                try {
                    bitmap = ImageUtil.decodeFile(f);
                } catch (Exception e) {
                    e.printStackTrace();
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                }
            } else {
                int w = datas[0].getWidth();
                int h = datas[0].getHeight();
                // Drops an eighth from each edge: an 800x600 source gives a 600x450 crop starting
                // at (100, 75).
                Bitmap cropBgBitmap = Bitmap.createBitmap(datas[0], w / 8, h / 8, 3 * w / 4, 3 * h / 4);
                bitmap = new BitmapTransformer(cropBgBitmap).transform(60);
                cropBgBitmap.recycle();
                if (bitmap != null) {
                    // A zero width or height never crops. Width 0 makes the target ratio infinite,
                    // so toW is 0 and the guard keeps the image. Height 0 makes toH 0. Both 0 give
                    // NaN, so neither branch runs.
                    int w1 = bitmap.getWidth();
                    int h1 = bitmap.getHeight();
                    // The target is taller than the image, so the full height is kept and the
                    // width is cut to toW around the center. Example: target 400x800 with a
                    // 600x600 image gives toW 300 at x offset 150. If the cut yields null, the
                    // uncropped image is kept.
                    if ((height * 1.0 / width) > h1 * 1.0 / w1) {
                        int toW = width * h1 / height;
                        Logger.debug("HeadBgAsyncTask", "toWidth:" + toW);
                        Bitmap sourceBitmap = null;
                        if (toW > 0 && (sourceBitmap = Bitmap.createBitmap(bitmap, (w1 - toW) / 2, 0, toW, h1)) != null) {
                            bitmap.recycle();
                        } else {
                            sourceBitmap = bitmap;
                        }
                        bitmap = sourceBitmap;
                    } else if ((height * 1.0 / width) < h1 * 1.0 / w1) {
                        int toH = height * w1 / width;
                        Logger.debug("HeadBgAsyncTask", "toHeight:" + toH);
                        Bitmap sourceBitmap = null;
                        if (toH > 0 && (sourceBitmap = Bitmap.createBitmap(bitmap, 0, (h1 - toH) / 2, w1, toH)) != null) {
                            bitmap.recycle();
                            bitmap = sourceBitmap;
                        }
                    }
                    Logger.debug("HeadBgAsyncTask", "w:" + bitmap.getWidth() + "   h:" + bitmap.getHeight());

                    // A cache write failure is printed and its partial file removed; the bitmap is
                    // still returned.
                    try {
                        // The cache directory is created on the first write.
                        String bgAbsPath = StoragePathUtil.getDimCachePath(context);
                        File dir = new File(bgAbsPath);
                        if (!(dir.exists())) {
                            dir.mkdirs();
                        }
                        File bgFile = new File(bgPath);
                        bgFile.createNewFile();
                        ImageUtil.writePng(bitmap, bgFile);
                    } catch (IOException e1) {
                        e1.printStackTrace();
                        new File(bgPath).delete();
                    }
                }
            }
        }
        return bitmap;
    }

    /**
     * Runs on the UI thread through onPostExecute.
     */
    protected void showBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            imageView.setImageDrawable(PlaceholderUtils.getDefaultDrawable(context));
        } else {
            imageView.setImageBitmap(bitmap);
        }
    }

    @Override
    protected Bitmap doInBackground(Bitmap... params) {
        return decodeAndScale(params);
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        showBitmap(result);
    }

}
