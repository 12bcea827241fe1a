package cn.welsadex.course.control.task;

import cn.welsadex.course.MainApplication;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.download.compat.course.ui.lecture.Lecture;
import cn.welsadex.course.control.eventbus.BaseTask;
import cn.welsadex.course.control.service.CourseService2;
import cn.welsadex.course.domain.CourseDatabaseManager;
import cn.welsadex.course.domain.dao.lecture.LectureDao;
import cn.welsadex.course.domain.entity.user.User;

import java.util.List;

/**
 * Sends the progress of a course's lectures that was only stored on the device (offline marks)
 * to the server and clears the marks. Nothing happens while logged out.
 */
public class LectureSyncTask extends BaseTask {

    private final String courseId;

    public LectureSyncTask(String courseId) {
        this.courseId = courseId;
    }

    @Override
    public void runInBackground() throws Throwable {
        User user = AccountManager.getInstance().getCurrentUser();
        if (user == null || courseId == null) {
            return;
        }
        LectureDao dao = CourseDatabaseManager.getInstance(MainApplication.getAppContext()).getDaoSession().getLectureDao();
        List<Lecture> lectures = dao.loadOfflineMarked(courseId);
        for (Lecture lecture : lectures) {
            lecture.setCourseId(courseId);
            Integer markType = lecture.getMarkType();
            CourseService2.getInstance().updateLectureProgress(user.getUserId(), user.getToken(), lecture,
                    markType == null ? 0 : markType.intValue(), "LectureSyncTask");
            dao.clearOfflineMark(lecture.getLectureId());
        }
    }

    @Override
    public void onError(Exception exception) {
        exception.printStackTrace();
    }

    @Override
    public void onSuccess() {
    }
}
