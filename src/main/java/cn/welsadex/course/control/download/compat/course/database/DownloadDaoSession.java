/*
 * Builds a greenDAO session over one SQLite database that owns the download DAOs for course and
 * lecture records. The constructor prepares each DAO's config, creates the DAO against this
 * session and registers it by entity class. The getters then hand out those same two instances.
 */
package cn.welsadex.course.control.download.compat.course.database;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;
import java.util.Map;

public class DownloadDaoSession extends AbstractDaoSession {

    private final DaoConfig courseDaoConfig;
    private final DaoConfig lectureDaoConfig;

    private final CourseDownloadEntityDao courseDao;
    private final LectureDownloadEntityDao lectureDao;

    public DownloadDaoSession(SQLiteDatabase db, IdentityScopeType type,
            Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> configMap) {
        super(db);

        // The map must hold entries for both DAO classes, or get returns null and clone throws.
        // Cloning lets this session set its own identity scope instead of changing the entry in
        // the shared map.
        courseDaoConfig = configMap.get(CourseDownloadEntityDao.class).clone();
        courseDaoConfig.initIdentityScope(type);

        lectureDaoConfig = configMap.get(LectureDownloadEntityDao.class).clone();
        lectureDaoConfig.initIdentityScope(type);

        courseDao = new CourseDownloadEntityDao(courseDaoConfig, this);
        lectureDao = new LectureDownloadEntityDao(lectureDaoConfig, this);

        // Registration maps each entity class to its DAO, so the session's generic calls can find
        // the right one.
        registerDao(CourseDownloadEntity.class, courseDao);
        registerDao(LectureDownloadEntity.class, lectureDao);
    }

    public CourseDownloadEntityDao getCourseDao() {
        return courseDao;
    }

    public LectureDownloadEntityDao getLectureDao() {
        return lectureDao;
    }

}
