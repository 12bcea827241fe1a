/*
 * Registers the two download DAOs against one SQLite database at schema version 1 and creates
 * sessions over them. The open helpers create both tables when a database file is new.
 * UpgradeOpenHelper drops and recreates both tables when the stored version is lower, which
 * discards every downloaded-course and lecture row. Each master enables foreign keys on its
 * connection, so deleting a course cascades to its lectures.
 */
package cn.welsadex.course.control.download.compat.course.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1): knows all DAOs.
*/
public class DownloadDaoMaster extends AbstractDaoMaster {
    public static final int SCHEMA_VERSION = 1;
    
    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        CourseDownloadEntityDao.createTable(db, ifNotExists);
        LectureDownloadEntityDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        CourseDownloadEntityDao.dropTable(db, ifExists);
        LectureDownloadEntityDao.dropTable(db, ifExists);
    }
    
    public static abstract class SchemaOpenHelper extends SQLiteOpenHelper {
        public SchemaOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }
        
        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            createAllTables(db, false);
        }
    }
    
    /** WARNING: Drops all table on Upgrade! */
    public static class UpgradeOpenHelper extends SchemaOpenHelper {
        public UpgradeOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }
        
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + "" + newVersion + " by dropping all tables");
            // Dropping with IF EXISTS keeps a partly created schema from failing the upgrade;
            // onCreate then rebuilds both tables from scratch.
            dropAllTables(db, true);
            onCreate(db);
        }
    }
    
    public DownloadDaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass((Class) CourseDownloadEntityDao.class);
        registerDaoClass((Class) LectureDownloadEntityDao.class);
        // SQLite enables foreign keys per connection, so this runs for each database the master
        // wraps; without it the lecture table's ON DELETE CASCADE would not fire.
        db.execSQL("PRAGMA foreign_keys=ON");
    }
    
    public DownloadDaoSession newDaoSession() {
        // Session scope gives the session an identity map, so loading the same key twice returns
        // the same entity object.
        return new DownloadDaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    @Override
    public AbstractDaoSession newSession() {
        return newDaoSession();
    }

    public DownloadDaoSession newDaoSessionWithScope(IdentityScopeType type) {
        return new DownloadDaoSession(db, type, daoConfigMap);
    }
    
    @Override
    public AbstractDaoSession newSession(IdentityScopeType type) {
        return newDaoSessionWithScope(type);
    }
    
}
