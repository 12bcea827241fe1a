package cn.welsadex.course.control.publish.record.path;

import android.content.Context;

import cn.welsadex.course.utils.StoragePathUtil;

import java.io.File;

/**
 * Where the recorder keeps its video files. init runs once from the application.
 */
public class RecordPaths {

    private static String videoCachePath;

    public static void init(Context context) {
        videoCachePath = StoragePathUtil.getCacheDataPath(context) + "videoCache" + File.separator;
        new File(videoCachePath).mkdirs();
    }

    /**
     * The folder for recorded videos, ending with a separator; null before init.
     */
    public static String getVideoCachePath() {
        return videoCachePath;
    }
}
