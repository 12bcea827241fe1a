/*
 * Receives a load's bitmap or failure with its model; the returned boolean goes back to Glide.
 */
package cn.welsadex.course.common.image;

import android.graphics.Bitmap;

public interface ImageLoadListener {
    boolean onLoaded(Bitmap resource, String model);

    boolean onFailed(Exception e, String model);
}
