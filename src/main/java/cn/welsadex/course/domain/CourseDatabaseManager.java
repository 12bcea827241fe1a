/*
 * Keeps one process-wide handle on the course database. The first getInstance call opens or
 * upgrades the database named course_db through CourseUpgradeHelper and builds the master and a
 * default session; later calls return that same session.
 */
package cn.welsadex.course.domain;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class CourseDatabaseManager {

    private static CourseDatabaseManager instance;
    private SQLiteDatabase database;

    private CourseDaoMaster.CourseUpgradeHelper helper;
    private CourseDaoMaster daoMaster;
    private CourseDaoSession daoSession;

    private CourseDatabaseManager(Context ctx) {
        helper = new CourseDaoMaster.CourseUpgradeHelper(ctx, "course_db", null);
        // Opening for writing triggers onCreate or onUpgrade as needed, so any schema work runs on
        // the thread that first calls getInstance.
        database = helper.getWritableDatabase();
        daoMaster = new CourseDaoMaster(database);
        daoSession = daoMaster.createDefaultSession();
    }

    public static CourseDatabaseManager getInstance(Context ctx) {
        if (instance == null) {
            // 多线程访问时使用，防止instance重复新建多次
            synchronized (CourseDatabaseManager.class) {
                if (instance == null) {
                    // The context is used only on first creation; later calls ignore the one
                    // passed in.
                    instance = new CourseDatabaseManager(ctx);
                }
            }
        }
        return instance;
    }

    public CourseDaoSession getDaoSession() {
        return daoSession;
    }

}
