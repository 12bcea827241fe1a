/*
 * Maps CourseDownloadEntity to the COURSE_DOWNLOAD_ENTITY SQLite table for greenDAO, keyed by the
 * course id string. The Object-typed AbstractDao hooks (readKey, readEntity, bindValues,
 * attachEntity, getKey, updateKeyAfterInsert) each cast their argument and delegate to typed
 * helpers. Those helpers share one column layout, indices 0 to 5 as listed in Properties. Entities
 * loaded through the base DAO get the session attached so they can resolve their lectures. loadAll
 * is replaced by a direct query that returns courses newest first by add time.
 */
package cn.welsadex.course.control.download.compat.course.database;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.internal.DaoConfig;
import java.util.ArrayList;
import java.util.List;

public class CourseDownloadEntityDao extends AbstractDao {
    
    public static final String TABLENAME = "COURSE_DOWNLOAD_ENTITY";
    
    /**
     * Properties of entity CourseDownloadEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals here must agree with the CREATE TABLE column order, the bind indices (ordinal
         * plus one) and the cursor offsets below; the course id is the primary key.
         */
        public final static Property inputCourseId = new Property(0, String.class, "CourseId", true, "COURSE_ID");
        
        public final static Property iconUrl = new Property(1, String.class, "iconUrl", false, "ICON_URL");
        
        public final static Property courseTitle = new Property(2, String.class, "courseTitle", false, "COURSE_TITLE");
        
        public final static Property totalDownload = new Property(3, Integer.class, "totalDownload", false, "TOTAL_DOWNLOAD");
        
        public final static Property totalSize = new Property(4, Long.class, "totalSize", false, "TOTAL_SIZE");
        
        public final static Property addTime = new Property(5, Long.class, "addTime", false, "ADD_TIME");
        
        
    }
    
    /**
     * Kept so attachEntity can hand the session to each loaded entity.
     */
    private DownloadDaoSession session;
    
    public CourseDownloadEntityDao(DaoConfig config, DownloadDaoSession daoSession) {
        super(config, daoSession);
        this.session = daoSession;
    }
    
    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes a no-op on an existing table instead of an
        // error.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'COURSE_DOWNLOAD_ENTITY' (" +
                "'COURSE_ID' TEXT PRIMARY KEY NOT NULL ," + // 0: CourseId
                "'ICON_URL' TEXT," + // 1: iconUrl
                "'COURSE_TITLE' TEXT," + // 2: courseTitle
                "'TOTAL_DOWNLOAD' INTEGER," + // 3: totalDownload
                "'TOTAL_SIZE' INTEGER," + // 4: totalSize
                "'ADD_TIME' INTEGER" + // 5: addTime
                ");");
    }
    
    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'COURSE_DOWNLOAD_ENTITY'";
        db.execSQL(sql);
    }
    
    protected void bindValues(SQLiteStatement stmt, CourseDownloadEntity entity) {
        // Null fields below are skipped rather than bound, so clearing first keeps values from the
        // statement's previous use from being written; a parameter left unbound is written as
        // NULL.
        stmt.clearBindings();
        
        // SQLite parameters are 1-based, so column ordinal 0 binds at 1; the course id is bound
        // unconditionally because it is the NOT NULL key.
        stmt.bindString(1, entity.getCourseId());
        
        String iconUrl = entity.getIconUrl();
        if (iconUrl != null) {
            stmt.bindString(2, iconUrl);
        }
        
        String courseTitle = entity.getCourseTitle();
        if (courseTitle != null) {
            stmt.bindString(3, courseTitle);
        }
        
        Integer totalDownload = entity.getTotalDownload();
        if (totalDownload != null) {
            stmt.bindLong(4, totalDownload);
        }
        
        Long totalSize = entity.getTotalSize();
        if (totalSize != null) {
            stmt.bindLong(5, totalSize);
        }
        
        Long addTime = entity.getAddTime();
        if (addTime != null) {
            stmt.bindLong(6, addTime);
        }
    }
    
    /**
     * Runs the base attach, then gives the entity this DAO's session so its lecture list can be
     * queried lazily.
     */
    protected void attachEntity(CourseDownloadEntity entity) {
        super.attachEntity(entity);
        entity.attachSession(session);
    }
    
    public String readCourseId(Cursor cursor, int offset) {
        return cursor.getString(offset + 0);
    }
    
    /**
     * offset lets the row start at any column, e.g. with offset 0 COURSE_ID is read at 0 and
     * ADD_TIME at 5; the isNull checks keep SQL NULL as Java null instead of 0.
     */
    public CourseDownloadEntity readCourseEntity(Cursor cursor, int offset) {
        CourseDownloadEntity entity = new CourseDownloadEntity(
                cursor.getString(offset + 0), // CourseId
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // iconUrl
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // courseTitle
                cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // totalDownload
                cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // totalSize
                cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5) // addTime
        );
        return entity;
    }
    
    /**
     * Overwrites every field of an existing instance from the row, using the same offsets as
     * readCourseEntity.
     */
    public void readFields(Cursor cursor, CourseDownloadEntity entity, int offset) {
        entity.setCourseId(cursor.getString(offset + 0));
        entity.setIconUrl(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCourseTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTotalDownload(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setTotalSize(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setAddTime(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
    }
    
    /**
     * The key is the course id supplied with the entity, so the SQLite row id is ignored.
     */
    protected String getEntityKey(CourseDownloadEntity entity, long rowId) {
        return entity.getCourseId();
    }
    
    public String keyOf(CourseDownloadEntity entity) {
       return entity != null ? entity.getCourseId() : null;
    }
    
    @Override
    protected Object updateKeyAfterInsert(Object entity, long rowId) {
        return getEntityKey((CourseDownloadEntity)entity, rowId);
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
    

    @Override
    public Object readKey(Cursor cursor, int offset) {
        return readCourseId(cursor, offset);
    }

    @Override
    public Object readEntity(Cursor cursor, int offset) {
        return readCourseEntity(cursor, offset);
    }

    @Override
    public void readEntity(Cursor cursor, Object entity, int offset) {
        readFields(cursor, (CourseDownloadEntity)entity, offset);
    }

    @Override
    protected void bindValues(SQLiteStatement statement, Object entity) {
        bindValues(statement, (CourseDownloadEntity)entity);
    }

    @Override
    protected void attachEntity(Object entity) {
        attachEntity((CourseDownloadEntity)entity);
    }

    @Override
    public Object getKey(Object entity) {
        return keyOf((CourseDownloadEntity)entity);
    }
    
    /**
     * Returns an empty list when db is null; otherwise one object per row, ordered by ADD_TIME
     * DESC, e.g. add times 100, 300, 200 come back as 300, 200, 100. Columns are read by
     * Properties ordinal because the query selects every column in table order. Objects built here
     * via setters never get attachSession, so their lecture list cannot be resolved.
     */
    public List<CourseDownloadEntity> loadAll() {
        List<CourseDownloadEntity> entities = new ArrayList<CourseDownloadEntity>();
        
        if (db != null) {
            Cursor cursor = null;
            try {
                cursor = db.query(TABLENAME, null, null, null, null, null, Properties.addTime.columnName + " DESC");
                if (cursor != null) {
                    cursor.moveToFirst();
                    while (!cursor.isAfterLast()) {
                       CourseDownloadEntity obj = new  CourseDownloadEntity();
                       obj.setCourseId(cursor.getString(Properties.inputCourseId.ordinal));
                       obj.setCourseTitle(cursor.getString(Properties.courseTitle.ordinal));
                       obj.setAddTime(cursor.getLong(Properties.addTime.ordinal));
                       obj.setIconUrl(cursor.getString(Properties.iconUrl.ordinal));
                       obj.setTotalDownload(cursor.getInt(Properties.totalDownload.ordinal));
                       obj.setTotalSize(cursor.getLong(Properties.totalSize.ordinal));
                       entities.add(obj);
                       
                       cursor.moveToNext();
                    }
                }
            } finally {
                // The finally block closes the cursor even when reading a row throws.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return entities;
    }
}
