package cn.welsadex.course.control.download.course.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.download.compat.course.database.DownloadDaoMaster;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The signed-in user's course download database: the same per-user file and tables that
 * compat.course.database.CourseDownloadManager keeps ("DownloadCourse" + user id), read here
 * through this package's entities. With nobody signed in it holds nothing.
 */
public class DownloadDatabase {
    private static final String DB_NAME_PREFIX = "DownloadCourse";

    private static DownloadDatabase instance;

    private String currentDbName;
    private SQLiteDatabase db;
    private DaoSession daoSession;

    public static synchronized DownloadDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new DownloadDatabase();
        }
        instance.switchDb(context.getApplicationContext(), AccountManager.getInstance().getUserId());
        return instance;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void switchDb(Context context, String userId) {
        if (userId == null) {
            if (db != null) {
                db.close();
            }
            db = null;
            daoSession = null;
            currentDbName = null;
            return;
        }
        String name = DB_NAME_PREFIX + userId;
        if (TextUtils.equals(name, currentDbName)) {
            return;
        }
        if (db != null) {
            db.close();
        }
        currentDbName = name;
        db = new DownloadDaoMaster.UpgradeOpenHelper(context, name, null).getWritableDatabase();
        Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> configs = new HashMap<Class<? extends AbstractDao<?, ?>>, DaoConfig>();
        configs.put((Class) CourseDownloadEntityDao.class, new DaoConfig(db, (Class) CourseDownloadEntityDao.class));
        configs.put((Class) LectureDownloadEntityDao.class, new DaoConfig(db, (Class) LectureDownloadEntityDao.class));
        daoSession = new DaoSession(db, IdentityScopeType.Session, configs);
    }

    public CourseDownloadEntityDao getCourseDao() {
        return daoSession == null ? null : daoSession.getCourseDownloadEntityDao();
    }

    public List<CourseDownloadEntity> getAllCourses() {
        if (daoSession == null) {
            return new ArrayList<CourseDownloadEntity>();
        }
        return daoSession.getCourseDownloadEntityDao().loadAll();
    }

    public List<LectureDownloadEntity> getLecturesByCourseId(String courseId) {
        if (daoSession == null) {
            return new ArrayList<LectureDownloadEntity>();
        }
        return daoSession.getLectureDownloadEntityDao().queryByCourseId(courseId);
    }

    public LectureDownloadEntity getLectureByDownloadId(String downloadId) {
        if (daoSession == null || downloadId == null) {
            return null;
        }
        return (LectureDownloadEntity) daoSession.getLectureDownloadEntityDao().load(downloadId);
    }

    public String getCourseIdByLectureId(String lectureId) {
        LectureDownloadEntity lecture = getLectureByDownloadId(lectureId);
        return lecture == null ? null : lecture.getCourseId();
    }
}
