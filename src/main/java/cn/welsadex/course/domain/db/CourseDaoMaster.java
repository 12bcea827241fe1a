/*
 * Defines the SQLite schema for drafts, downloads and comments, and the greenDAO master that hands
 * out sessions over it. OpenHelper creates every table on a fresh install, while UpgradeOpenHelper
 * walks each version step between the stored and the current schema version, adding tables and
 * columns only when they are missing. The master constructor enables foreign keys and registers
 * the three DAO classes, whose configs each session then clones.
 */
package cn.welsadex.course.domain.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import cn.welsadex.course.domain.dao.comment.DBCommentDao;
import cn.welsadex.course.domain.dao.download.DownloadDao;
import cn.welsadex.course.domain.dao.draft.DraftDao;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * 用户相关
 */
public class CourseDaoMaster extends AbstractDaoMaster {

	/**
	 * Passed to SQLiteOpenHelper; raising it triggers onUpgrade, which needs a matching case in
	 * applyMigration for the new number.
	 */
	public static final int SCHEMA_VERSION = 4;

	/**
	 * Creates underlying database table using DAOs.
	 */
	public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
		DraftDao.createTable(db, ifNotExists);
		DownloadDao.createTable(db, ifNotExists);
		DBCommentDao.createTable(db, ifNotExists);
	}

	/**
	 * 版本升级,业务添加或去除数据表时用此Helper
	 */
	public static class UpgradeOpenHelper extends OpenHelper {
		public UpgradeOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
			super(context, name, factory);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Applies every intermediate step in order: for example, upgrading from 2 to 4 runs
			// migration 3 and then 4, so an install that skipped releases still gets all changes.
			for (int i = oldVersion + 1; i <= newVersion; i++) {
				applyMigration(db, i);
			}
		}

		private boolean columnExists(SQLiteDatabase db, String table, String column) {
			boolean result = false;

			Cursor cursor = null;
			try {
				// LIMIT 0 returns no rows, but the cursor still carries the column names; any
				// failure, such as a missing table, is logged and reported as false.
				cursor = db.rawQuery("SELECT * FROM " + table + " LIMIT 0", null);
				result = cursor != null && cursor.getColumnIndex(column) != -1;
			} catch (Exception e) {
				Log.e("UserDaoMaster", "checkColumnExists1..." + e.getMessage());
			} finally {
				if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			}

			return result;
		}

		private void addColumn(SQLiteDatabase db, String table, String column, String type) {
			// The existence check makes a migration safe to repeat, since SQLite raises an error
			// when ADD COLUMN names a column that already exists.
			if (!columnExists(db, table, column)) {
				db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + column + " " + type);
			}
		}

		// 根据版本号升级
		private void applyMigration(SQLiteDatabase db, int version) {
			switch (version) {
				case 2:
					addColumn(db, "DRAFT", "COURSE_ID", "TEXT");
					DownloadDao.createTable(db, false);
					break;
				case 3:
					DBCommentDao.createTable(db, false);
					break;
				case 4:
					addColumn(db, "DOWNLOAD", "TEXT_TYPE", "INTEGER");

					addColumn(db, "DBCOMMENT", "TYPE", "INTEGER");
					addColumn(db, "DBCOMMENT", "MOMENT_ID", "TEXT");
					addColumn(db, "DBCOMMENT", "DB_COURSE", "TEXT");
					addColumn(db, "DBCOMMENT", "EXTRA", "TEXT");
					addColumn(db, "DBCOMMENT", "DISCUSSION_ID", "TEXT");
					break;
			}
		}
	}

	/**
	 * 创建表格helper
	 */
	public static abstract class OpenHelper extends SQLiteOpenHelper {
		public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
			super(context, name, factory, SCHEMA_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
			createAllTables(db, false);
		}
	}

	/**
	 * 注册数据表
	 */
	public CourseDaoMaster(SQLiteDatabase db) {
		super(db, SCHEMA_VERSION);
		// Set on the connection this master wraps, so foreign-key constraints declared by the
		// tables are enforced.
		db.execSQL("PRAGMA foreign_keys=ON");
		registerDaoClass((Class) DraftDao.class);
		registerDaoClass(DownloadDao.class);
		registerDaoClass((Class) DBCommentDao.class);
	}

	public CourseDaoSession createDefaultSession() {
		return new CourseDaoSession(db, IdentityScopeType.Session, daoConfigMap);
	}

	public CourseDaoSession createSession(IdentityScopeType type) {
		return new CourseDaoSession(db, type, daoConfigMap);
	}

	@Override
	public AbstractDaoSession newSession(IdentityScopeType type) {
		return createSession(type);
	}

	@Override
	public AbstractDaoSession newSession() {
		return createDefaultSession();
	}
}
