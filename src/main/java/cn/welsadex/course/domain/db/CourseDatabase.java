/*
 * Lazily opens one per-user SQLite database and keeps its DAO master and default session as a
 * process-wide singleton. getInstance returns null while no one is logged in, and close2 closes
 * the connection and drops the instance so the next call reopens it.
 */
package cn.welsadex.course.domain.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import cn.welsadex.course.control.account.AccountManager;

public class CourseDatabase {

	private static volatile CourseDatabase instance;

	private CourseDaoMaster.UpgradeOpenHelper helper;
	private CourseDaoMaster daoMaster;
	private CourseDaoSession daoSession;
	private SQLiteDatabase database;

	public static CourseDatabase getInstance(Context context) {
		if (!AccountManager.getInstance().isLoggedIn()) {
			return null;
		}

		// 单例模式
		if (instance == null) {
			synchronized (CourseDatabase.class) {
				if (instance == null) {
					instance = new CourseDatabase(context.getApplicationContext(), AccountManager.getInstance().getUserId());
				}
			}
		}
		return instance;
	}

	private CourseDatabase(Context context, String userId) {
		// Appending the user id to the file name gives each account its own database, but the
		// instance is kept when the user changes unless close2 runs first.
		helper = new CourseDaoMaster.UpgradeOpenHelper(context, "course_db" + userId, null);
		database = helper.getWritableDatabase();
		daoMaster = new CourseDaoMaster(database);
		daoSession = daoMaster.createDefaultSession();
	}

	public SQLiteDatabase getDatabase() {
		return database;
	}

	public CourseDaoSession getDaoSession() {
		return daoSession;
	}

	public static void close2() {
		if (instance != null && instance.getDatabase() != null) {
			instance.getDatabase().close();
		}
		instance = null;
	}
}
