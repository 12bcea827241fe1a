/*
 * Loads media in the background through MediaLoader.loadAllMedia, then hands the list to the
 * optional LoadCallback from onSuccess, or passes the exception on from onError.
 */
package cn.welsadex.course.control.publish.gallery;

import android.content.Context;

import cn.welsadex.course.control.eventbus.BaseTask;
import cn.welsadex.course.domain.entity.media.MediaItem;

import java.util.ArrayList;

public class MediaLoadTask extends BaseTask {

    public static interface LoadCallback {
        public void onLoaded(ArrayList<MediaItem> items);
        public void onError(Exception error);
    }

    private Context context;
    private LoadCallback callback;
    /**
     * Set only by runInBackground; onSuccess passes whatever it holds, which is null if no load
     * completed.
     */
    private ArrayList<MediaItem> items;

    public MediaLoadTask(Context context, LoadCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void runInBackground() throws Throwable {
        items = MediaLoader.loadAllMedia(context);
    }

    @Override
    public void onError(Exception error) {
        if (callback != null) {
            callback.onError(error);
        }
    }

    @Override
    public void onSuccess() {
        if (callback != null) {
            callback.onLoaded(items);
        }
    }
}
