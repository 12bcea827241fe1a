/*
 * Keeps one process-wide manager that opens a separate download database per signed-in user and
 * answers course and lecture queries against it. Every getInstance call reads the current user id
 * and calls switchDb. That closes the previous database and opens one named DownloadCourse plus
 * the user id, recording each name used in SharedPreferences. The DAO fields stay null until the
 * first switch with a non-null user, and in that state every query or delete method returns empty,
 * false or does nothing. Lecture deletions run in one transaction, decrementing the course's
 * download count and removing the course once its last lecture is gone.
 */
package cn.welsadex.course.control.download.compat.course.database;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import cn.welsadex.course.MainApplication;
import cn.welsadex.course.common.util.PreferenceUtils;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.download.compat.course.ui.lecture.Lecture;
import cn.welsadex.course.domain.dao.lecture.LectureDao;
import cn.welsadex.course.control.download.cache.DownloadInfo;
import cn.welsadex.course.control.download.cache.DownloadInfoCache;
import cn.welsadex.course.domain.CourseDatabaseManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CourseDownloadManager {
    /**
     * 获取数据库管理的实例
     * 
     * @param context
     * @return
     */
    public static CourseDownloadManager getInstance(Context context) {
        // The instance is created once, but the switch below runs on every call, so the returned
        // manager points at the current user's database, or keeps the previous one when the user
        // id is null.
        if (instance == null) {
            synchronized (CourseDownloadManager.class) {
                if (instance == null) {
                    instance = new CourseDownloadManager();
                }
            }
        }
        final String userId = AccountManager.getInstance().getUserId();
        instance.switchDb(context, userId);
        return instance;
    }
    
    /**
     * 获取所有的课程列表
     * 
     * @return
     */
    public List<CourseDownloadEntity> getAllCourses() {
        
        // 通过查询得到所有的课程信息
        if (courseDao == null) {
            return new ArrayList<CourseDownloadEntity>();
        }
        
        List<CourseDownloadEntity> allCourses = courseDao.loadAll();
        return allCourses;
    }
    
    /**
     * 根据课程 Id，获取该课程下面的所有的课节信息
     * 
     * @param courseId
     * @return
     */
    public List<LectureDownloadEntity> getLectures(String courseId) {
        
        if (courseDao == null) {
            return new ArrayList<LectureDownloadEntity>();
        }
        // load goes through greenDAO, which attaches the session; with a session-scoped identity
        // map the same cached object may come back, so the reset below forces the lectures to be
        // re-queried in LECTURE_ORDER_POSITION order.
        CourseDownloadEntity course = (CourseDownloadEntity) courseDao.load(courseId);
        if (course == null) {
            return new ArrayList<LectureDownloadEntity>();
        }
        course.resetLectureDownloadEntityList();
        // 返回所有的课节信息
        return course.getLectureDownloadEntityList();
    }
    
    /**
     * 切换数据库
     * 
     * @param context
     * @param userId
     */
    public void switchDb(Context context, String userId) {
        // A null user leaves the current database and DAOs untouched.
        if (userId == null) {
            return;
        }
        // E.g. user id 42 gives DownloadCourse42; calling again for the same user returns here
        // before anything is closed or reopened.
        final String name = dbNamePrefix + userId;
        if (TextUtils.equals(name, currentDbName)) {
            return;
        } else {
            currentDbName = name;
        }
        // The name is recorded before the old database is closed and the new one opened.
        registerDbName(context, currentDbName);
        
        // 关闭上一个数据库
        closeDb();
        
        // 打开下一个数据库
        DownloadDaoMaster.UpgradeOpenHelper helper = new DownloadDaoMaster.UpgradeOpenHelper(context, name, null);
        // Constructing the master turns on foreign keys for this connection, which the lecture
        // table's cascading delete depends on.
        daoMaster = new DownloadDaoMaster(helper.getWritableDatabase());
        daoSession = daoMaster.newDaoSession();
        courseDao = daoSession.getCourseDao();
        lectureDao = daoSession.getLectureDao();
    }
    
    public void deleteCourses(String... courseIds){
        if(courseDao != null){
            // Deletes the course rows in one transaction; with foreign keys on, SQLite's ON DELETE
            // CASCADE removes their lecture rows too.
            courseDao.deleteByKeyInTx(courseIds);
        }
    }
    
    /**
     * 根据课程查询所有的课节列表
     * 
     * @param courses
     * @return 所有课节 ids
     */
    public List<String> queryLectureIds(String... courses) {
        // The arguments are course ids; the result holds the LECTURE_ID of every lecture that
        // belongs to any of them, in the order SQLite returns them.
        List<String> lectureIds = new ArrayList<String>();
        if (lectureDao == null) {
            return lectureIds;
        }
        if (courses == null || courses.length == 0) {
            return lectureIds;
        }
        // 生成 sql
        String sql = buildLectureIdsWhere(courses);
        Cursor cursor = null;
        try {
            cursor = lectureDao.getDatabase().query(LectureDownloadEntityDao.TABLENAME,
                    new String[] { LectureDownloadEntityDao.Properties.LectureId.columnName }, sql, null, null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    lectureIds.add(cursor.getString(0));
                    cursor.moveToNext();
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return lectureIds;
    }
    
    /**
     * 检查指定的 课程是否可以播放， 规则是：该课程是否有一个可以播放的课节
     * 
     * @param course
     * @return
     */
    public boolean isCourseReady(String course) {
        
        if (courseDao == null) {
            return false;
        }
        
        // Reset for the same reason as in getLectures, so the check sees the lectures currently in
        // the table.
        CourseDownloadEntity entity = (CourseDownloadEntity) courseDao.load(course);
        if (entity == null) {
            return false;
        }
        entity.resetLectureDownloadEntityList();
        List<LectureDownloadEntity> lectures = entity.getLectureDownloadEntityList();
        if (lectures == null) {
            return false;
        }
        // Readiness needs at least one lecture whose cached download status is 200, so a course
        // with no lectures is never ready.
        boolean isReady = false;
        for (int i = 0; i < lectures.size(); i++) {
            LectureDownloadEntity lecture = lectures.get(i);
            if (isDownloadComplete(lecture)) {
                isReady = true;
                break;
            }
        }
        // 必须能够找到 verifyCode
        boolean verifyCodeIsNotNull = true;
        // This LectureDao belongs to the main course database, not to this manager's download DAO.
        // Every lecture must exist there with a non-null verify code. E.g. three lectures, one
        // finished download and all codes present gives true; one missing code gives false.
        LectureDao lectureDao = CourseDatabaseManager.getInstance(MainApplication.getAppContext()).getDaoSession().getLectureDao();
        if (lectureDao != null) {
            for (int i = 0; i < lectures.size(); i++) {
                Lecture lecture = lectureDao.loadByLectureId(lectures.get(i).getLectureId());
                if (lecture == null || lecture.getVerifyCode() == null) {
                    verifyCodeIsNotNull = false;
                    break;
                }
            }
        } else {
            verifyCodeIsNotNull = false;
        }
        return isReady && verifyCodeIsNotNull;
    }

    /**
     * 在一个事务中删除多个课节
     * 
     * @param lectureIds
     */
    public void deleteLecturesInTx(final String... lectureIds) {
        if (lectureDao == null) {
            return;
        }
        if (lectureIds == null) {
            return;
        }
        if (lectureIds.length <= 0) {
            return;
        }
        // All deletions share one transaction, so an exception in any deleteLecture rolls back the
        // count updates and deletions already made in this call.
        daoSession.runInTx(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < lectureIds.length; i++) {
                    deleteLecture(lectureIds[i]);
                }
            }
        });
    }
    
    /**
     * 保存所有数据库的名称
     * @param context
     * @param names
     */
    @SuppressLint("NewApi")
    private void saveDbNames(Context context, Set<String> names){
        // Honeycomb and later store a native string set and apply it asynchronously; older
        // versions go through PreferenceUtils.
        SharedPreferences preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putStringSet(prefsKey, names);
            editor.apply();
            Log.i("test", " save all db " + names.toString());
        } else {
            PreferenceUtils.putStringSet(preferences, prefsKey, names);
        }
    }
    
    /**
     * 判断是否下载结束
     * @param lecture
     * @return
     */
    private boolean isDownloadComplete(LectureDownloadEntity lecture){
        // Looks the lecture up in the shared download cache; only status 200 counts as complete,
        // and a lecture absent from the cache is incomplete.
        DownloadInfo downloadInfo = DownloadInfoCache.getInstance().get(lecture.getLectureId());
        boolean isComplete = false;
        if (downloadInfo != null) {
            if (downloadInfo.status == 200) {
                isComplete = true;
            }
        }
        return isComplete;
    }
    
    /**
     * 读取所有数据库的名称
     * @param context
     * @return
     */
    @SuppressLint("NewApi")
    private Set<String> loadDbNames(Context context){
        Set<String> names;
        SharedPreferences preferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Falls back to an empty set when nothing has been stored yet.
            names = preferences.getStringSet(prefsKey, new HashSet<String>());
            Log.i("test", " get All db  " + names.toString());
        } else {
            names = PreferenceUtils.getStringSet(preferences, prefsKey);
        }
        return names;
    }
    
    /**
     * 关闭数据库
     */
    private void closeDb(){
     // 关闭上一个数据库
        if (daoMaster != null) {
            // Closes the SQLite database behind the previous master; switchDb replaces the master,
            // session and DAO fields right after.
            daoMaster.getDatabase().close();
        }
    }
    
    /**
     * 记录数据库名称
     * @param context
     * @param name
     */
    private void registerDbName(Context context, String name){
        // The loaded set is copied before adding because a set returned by getStringSet must not
        // be modified; storage is written only when the name is new.
        Set<String> names = loadDbNames(context);
        if (names == null) {
            names = new HashSet<String>();
        }
        if (!names.contains(name)) {
            Set<String> plusNames = new HashSet<String>(names);
            plusNames.add(name);
            saveDbNames(context, plusNames);
        }
    }
    
    /**
     * 删除
     * @param lectureId
     */
    private void deleteLecture(String lectureId){
        // E.g. a course with totalDownload 3 drops to 2, the lecture row is deleted, and when no
        // lecture of that course remains the course row is deleted too; an unknown lecture id
        // changes nothing.
        if(lectureDao!=null && courseDao != null){
            LectureDownloadEntity lectureDownloadEntity = (LectureDownloadEntity) lectureDao.load(lectureId);
            if(lectureDownloadEntity != null){
                String courseId = lectureDownloadEntity.getCourseId();
                CourseDownloadEntity courseEntity = (CourseDownloadEntity) courseDao.load(courseId);
                if(courseEntity != null && courseEntity.getTotalDownload() != null){
                    courseEntity.setTotalDownload(courseEntity.getTotalDownload() - 1);
                    courseDao.update(courseEntity);
                }
                lectureDao.deleteByKey(lectureId);
                deleteCourseIfEmpty(courseId);
            }
        }
    }
    
    /**
     * Builds an OR of equality tests on COURSE_ID, each value quoted and escaped by
     * sqlEscapeString; e.g. courses a and b give (COURSE_ID = 'a' OR COURSE_ID = 'b').
     */
    private String buildLectureIdsWhere(String... lectures){
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("(");
        for (int i = 0; i < lectures.length; i++) {
            if (i > 0) {
                stringBuilder.append(" OR ");
            }
            stringBuilder.append(LectureDownloadEntityDao.Properties.courseId.columnName);
            stringBuilder.append(" = " + DatabaseUtils.sqlEscapeString(String.valueOf(lectures[i])));
        }
        stringBuilder.append(")");
        return stringBuilder.toString();
    }
    
    private void deleteCourseIfEmpty(String courseId){
        // Counts the lecture rows that still reference the course; when the count is zero, the
        // course row is deleted.
        String where = LectureDownloadEntityDao.Properties.courseId.columnName + " = " + DatabaseUtils.sqlEscapeString(String.valueOf(courseId));
        Cursor cursor = null;
        try {
            cursor = lectureDao.getDatabase().query(LectureDownloadEntityDao.TABLENAME,
                    new String[] { LectureDownloadEntityDao.Properties.courseId.columnName }, where, null, null, null, null);
            if (cursor.getCount() == 0 || cursor == null) {
                this.courseDao.deleteByKey(courseId);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
    
    /**
     * Replaced together on every switch, so all four belong to the same open database.
     */
    private DownloadDaoMaster daoMaster;
    private DownloadDaoSession daoSession;
    
    private CourseDownloadEntityDao courseDao;
    private LectureDownloadEntityDao lectureDao;
    
    /**
     * Name of the open database; null until the first switch with a non-null user.
     */
    private String currentDbName = null;
    /**
     * SharedPreferences file and key under which the set of every database name used is stored.
     */
    private String prefsName = "sp_name_LectureCourseSql";
    private String prefsKey = "";
    private static String dbNamePrefix = "DownloadCourse";
    private static CourseDownloadManager instance = null;
}
