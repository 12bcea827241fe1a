package cn.welsadex.course.control.download.compat.course.database;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

/**
 * configMap must hold entries for both CourseDownloadEntityDao and LectureDownloadEntityDao. If
 * either is missing, get returns null and the constructor throws NullPointerException.
 */
public class DownloadDaoSession extends a.a.a.c_2 {

    private final a.a.a.c.a_2 courseDaoConfig;
    private final a.a.a.c.a_2 lectureDaoConfig;

    private final CourseDownloadEntityDao courseDao;
    private final LectureDownloadEntityDao lectureDao;

    public DownloadDaoSession(SQLiteDatabase db, a.a.a.b.d_2 type,
            Map<Class<? extends a.a.a.a_2<?, ?>>, a.a.a.c.a_2> configMap) {
        super(db);

        courseDaoConfig = configMap.get(CourseDownloadEntityDao.class).a();
        courseDaoConfig.a(type);

        lectureDaoConfig = configMap.get(LectureDownloadEntityDao.class).a();
        lectureDaoConfig.a(type);

        courseDao = new CourseDownloadEntityDao(courseDaoConfig, this);
        lectureDao = new LectureDownloadEntityDao(lectureDaoConfig, this);

        registerDao(CourseDownloadEntity.class, courseDao);
        registerDao(LectureDownloadEntity.class, lectureDao);
    }

    /**
     * Returns the one instance built in the constructor on every call.
     */
    public CourseDownloadEntityDao getCourseDao() {
        return courseDao;
    }

    public LectureDownloadEntityDao getLectureDao() {
        return lectureDao;
    }

}
