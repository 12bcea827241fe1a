package cn.welsadex.course.control.task;

import cn.welsadex.course.MainApplication;
import cn.welsadex.course.control.download.compat.course.ui.lecture.Lecture;
import cn.welsadex.course.control.eventbus.BaseTask;
import cn.welsadex.course.control.my.download.DownloadPathUtil;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;

/**
 * Reads the downloaded html of an article lecture. The callback runs on the thread that built
 * the task.
 */
public class LectureLoadTask extends BaseTask {

    public interface Callback {
        void onLoaded(String content);

        void onError(Exception e);
    }

    private final Lecture lecture;
    private final Callback callback;
    private String content;

    public LectureLoadTask(Lecture lecture, Callback callback) {
        this.lecture = lecture;
        this.callback = callback;
    }

    @Override
    public void runInBackground() throws Throwable {
        String path = DownloadPathUtil.getArticleFilePath(MainApplication.getAppContext(), lecture.getLectureId());
        StringBuilder builder = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
        try {
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line).append('\n');
            }
        } finally {
            reader.close();
        }
        content = builder.toString();
    }

    @Override
    public void onError(Exception exception) {
        if (callback != null) {
            callback.onError(exception);
        }
    }

    @Override
    public void onSuccess() {
        if (callback != null) {
            callback.onLoaded(content);
        }
    }
}
