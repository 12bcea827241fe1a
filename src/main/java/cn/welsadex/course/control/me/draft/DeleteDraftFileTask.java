/*
 * Deletes the file or folder at the given path as a background callback task, doing nothing when
 * the path no longer exists; errors passed to onError are dropped.
 */
package cn.welsadex.course.control.me.draft;

import cn.welsadex.course.control.eventbus.CallbackTask;
import cn.welsadex.course.common.file.FileUtils;

import java.io.File;

public class DeleteDraftFileTask extends CallbackTask {

    private String path;

    public DeleteDraftFileTask(String path){
        this.path = path;
    }

    @Override
    public void runInBackground() {
        File folder = new File(path);
        if (folder.exists()) {
            FileUtils.deleteFile(folder);
        }
    }

    @Override
    public void onError(Exception e) {
        // failures while deleting are ignored
    }
}
