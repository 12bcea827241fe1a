/*
 * Defines the greenDAO master for the course database: the schema version, table creation for the
 * user, search, draft and lecture DAOs, and sessions built from this master's DAO configs.
 * CourseOpenHelper creates all tables on a fresh database. CourseUpgradeHelper steps an existing
 * database from its old version to the new one, one migration per version in ascending order. The
 * constructor turns on SQLite foreign keys and registers the four DAO classes; sessions read their
 * configs from daoConfigMap, so registration must happen first.
 */
package cn.welsadex.course.domain;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import cn.welsadex.course.domain.dao.lecture.LectureDao;
import cn.welsadex.course.domain.dao.draft.DraftDao;
import cn.welsadex.course.domain.dao.search.SearchDao;
import cn.welsadex.course.domain.dao.user.UserDao;
import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;

public class CourseDaoMaster extends AbstractDaoMaster {
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on existing databases, so each new
     * version needs a matching case in migrateSchema.
     */
    public static final int SCHEMA_VERSION = 6;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        // ifNotExists is passed through to each DAO; onCreate passes false because the database is
        // new.
        UserDao.createTable(db, ifNotExists);
        SearchDao.createTable(db, ifNotExists);
        DraftDao.createTable(db, ifNotExists);
        LectureDao.createTable(db, ifNotExists);
    }

    public static abstract class CourseOpenHelper extends SQLiteOpenHelper {

        public CourseOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            createAllTables(db, false);
        }
    }

    public static class CourseUpgradeHelper extends CourseOpenHelper {

        public CourseUpgradeHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        // 根据升级版本号来升级
        @Override
        public void onUpgrade(final SQLiteDatabase db, int oldVersion, int newVersion) {
            // Starts one past the stored version so steps already applied are not repeated. For
            // example, upgrading from 3 to 6 runs migrations 4, 5 and 6 in that order, each
            // running only its own case.
            int v = oldVersion+1;
            while (v <= newVersion) {
                migrateSchema(db, v);
                v++;
            }
        }

        /**
         * 执行升级到指定版本所需的表结构变更
         */
        private void migrateSchema(SQLiteDatabase db, int oldVersion) {

            // The parameter holds the version being migrated to. Version 1 or anything above 6
            // hits the default and changes nothing.
            switch (oldVersion) {
                case 6:
                    // addColumn skips the column if it is already present, for instance on a DRAFT
                    // table that was just created at step 5 with the current schema.
                    addColumn(db, "DRAFT", "COURSE_ID", "TEXT");
                    break;
                case 5:
                    // Step 5 drops the user table and recreates it from the current UserDao
                    // schema, so stored user rows are lost; the draft table is first created at
                    // this step too.
                    dropTable(db, "USER");
                    UserDao.createTable(db, false);
                    DraftDao.createTable(db, false);
                    break;
                case 4:
                    addColumn(db, "USER", "PROVIDERID", "TEXT");
                    break;
                case 3:
                    SearchDao.createTable(db, false);
                    break;
                case 2:
                    UserDao.createTable(db, false);
                    break;
                default:
                    break;
            }
        }

        private void dropTable(SQLiteDatabase db, String tableName) {
            db.execSQL("DROP TABLE IF EXISTS '" + tableName + "'");
        }

        private void addColumn(SQLiteDatabase db, String tableName, String columnName, String columnType) {
            // Checked first because SQLite rejects ALTER TABLE ADD COLUMN for a column that
            // already exists.
            if (!CourseDaoMaster.columnExists(db, tableName, columnName)) {
                db.execSQL("ALTER TABLE " + tableName + " ADD COLUMN " + columnName + " " + columnType);
            }
        }
    }
    

    public CourseDaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        // 启用外键约束
        db.execSQL("PRAGMA foreign_keys=ON");

        // Registration fills daoConfigMap, which both session factory methods pass to
        // CourseDaoSession.
        registerDaoClass((Class) UserDao.class);
        registerDaoClass((Class) SearchDao.class);
        registerDaoClass((Class) DraftDao.class);
        registerDaoClass((Class) LectureDao.class);
    }
    
    @Override
    public AbstractDaoSession newSession() {
        return createDefaultSession();
    }
    
    @Override
    public AbstractDaoSession newSession(IdentityScopeType type) {
        return createSession(type);
    }

    public CourseDaoSession createDefaultSession() {
        // The default session uses the Session identity scope, so entities loaded by key are
        // cached for the life of that session.
        return new CourseDaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public CourseDaoSession createSession(IdentityScopeType type) {
        return new CourseDaoSession(db, type, daoConfigMap);
    }

    /**
     * 判断数据库中的table是否存有columnName字段，若没有，返回false，否则返回true
     */
    private static boolean columnExists(SQLiteDatabase db, String tableName, String columnName) {
        Cursor cursor = null;
        boolean columnExists = false;
        try {
            // LIMIT 0 returns no rows, but the cursor still carries the column names that
            // getColumnIndex searches; -1 means the column is absent.
            cursor = db.rawQuery("SELECT * FROM " + tableName + " LIMIT 0", null);
            if (cursor != null && cursor.getColumnIndex(columnName) != -1) // 再通过下标来判断字段是否存在
                columnExists = true;
        } catch (Exception e) {
            // Any failure, such as a missing table, is logged and reported as the column not
            // existing, so addColumn then attempts the ALTER.
            Log.e("DaoMaster", "checkColumnExists1..." + e.getMessage());
        } finally {
            if (cursor != null && !cursor.isClosed())
                cursor.close();
        }
        return columnExists;
    }
}
