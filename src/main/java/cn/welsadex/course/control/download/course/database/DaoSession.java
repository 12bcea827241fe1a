package cn.welsadex.course.control.download.course.database;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * Session over the course download tables: one DAO per entity, sharing one identity scope.
 */
public class DaoSession extends AbstractDaoSession {

    private final CourseDownloadEntityDao courseDownloadEntityDao;
    private final LectureDownloadEntityDao lectureDownloadEntityDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type,
            Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        DaoConfig courseConfig = daoConfigMap.get(CourseDownloadEntityDao.class).clone();
        courseConfig.initIdentityScope(type);
        DaoConfig lectureConfig = daoConfigMap.get(LectureDownloadEntityDao.class).clone();
        lectureConfig.initIdentityScope(type);

        courseDownloadEntityDao = new CourseDownloadEntityDao(courseConfig, this);
        lectureDownloadEntityDao = new LectureDownloadEntityDao(lectureConfig, this);

        registerDao(CourseDownloadEntity.class, courseDownloadEntityDao);
        registerDao(LectureDownloadEntity.class, lectureDownloadEntityDao);
    }

    public CourseDownloadEntityDao getCourseDownloadEntityDao() {
        return courseDownloadEntityDao;
    }

    public LectureDownloadEntityDao getLectureDownloadEntityDao() {
        return lectureDownloadEntityDao;
    }
}
