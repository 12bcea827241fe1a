package cn.welsadex.course.common.bitmap;

import android.graphics.Bitmap;

/**
 * Interface for bitmap filtering.
 * 
 */
interface BitmapTransform {
    /**
     * Apply a process/effect to an image's bitmap.
     * 
     * @param source
     *            The source you want to transform.
     * @param param
     *            Parameter used to further configure the transform.
     * @return The resulting bitmap.
     */
    Bitmap apply(Bitmap source, float param);
}
