/*
 * Maps lecture download rows to the LECTURE_DOWNLOAD_ENTITY table, keyed by lecture id. Each row
 * points at its course through COURSE_ID, with cascading delete. The Object-typed AbstractDao
 * hooks cast and delegate to typed helpers that share the column layout in Properties.
 * queryByCourseId feeds CourseDownloadEntity's lazy lecture list, building its query once and
 * rebinding the course id on each call.
 */
package cn.welsadex.course.control.download.compat.course.database;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;
import de.greenrobot.dao.Property;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.List;

public class LectureDownloadEntityDao extends AbstractDao {
    
    public static final String TABLENAME = "LECTURE_DOWNLOAD_ENTITY";
    
    /**
     * Properties of entity LectureDownloadEntity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals match the CREATE TABLE order and the cursor offsets below; bind indices are
         * ordinal plus one.
         */
        public final static Property LectureId = new Property(0, String.class, "LectureId", true, "LECTURE_ID");
        
        public final static Property courseId = new Property(1, String.class, "CourseId", false, "COURSE_ID");
        
        public final static Property LectureOrderPosition = new Property(2, Integer.class, "LectureOrderPosition", false, "LECTURE_ORDER_POSITION");
        
        public final static Property LectureSizeBytes = new Property(3, Long.class, "LectureSizeBytes", false, "LECTURE_SIZE_BYTES");
    }
    
    /**
     * Built on first use and reused for every course id; creation is guarded by this DAO's
     * monitor.
     */
    private Query<LectureDownloadEntity> lecturesQuery;
    
    public LectureDownloadEntityDao(DaoConfig config, DownloadDaoSession daoSession) {
        super(config, daoSession);
    }
    
    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // COURSE_ID is NOT NULL and references the course table's key with ON DELETE CASCADE, so
        // while foreign keys are on, removing a course deletes its lectures.
        db.execSQL("CREATE TABLE " + constraint
                + "'LECTURE_DOWNLOAD_ENTITY' ("
                + "'LECTURE_ID' TEXT PRIMARY KEY NOT NULL ," + // 0: LectureId
                "'COURSE_ID' TEXT NOT NULL ," + // 1: CourseId
                "'LECTURE_ORDER_POSITION' INTEGER," + // 2: LectureOrderPosition
                "'LECTURE_SIZE_BYTES' INTEGER, " + "FOREIGN KEY('COURSE_ID') REFERENCES "
                + CourseDownloadEntityDao.TABLENAME + "(" + CourseDownloadEntityDao.Properties.inputCourseId.columnName + " ) ON DELETE CASCADE" + ");");
    }
    
    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'LECTURE_DOWNLOAD_ENTITY'";
        db.execSQL(sql);
    }
    
    protected void bindValues(SQLiteStatement stmt, LectureDownloadEntity entity) {
        // Nulls below are skipped rather than bound, so clearing keeps the statement's earlier
        // values from leaking into this row.
        stmt.clearBindings();
        
        stmt.bindString(1, entity.getLectureId());
        
        String courseId = entity.getCourseId();
        if (courseId != null) {
            stmt.bindString(2, courseId);
        }
        
        Integer LectureOrderPosition = entity.getLectureOrderPosition();
        if (LectureOrderPosition != null) {
            stmt.bindLong(3, LectureOrderPosition);
        }
        
        // Column 4 is bound from the entity's getRowId value, and readFields reads it back with
        // setRowId, so the two stay paired.
        Long LectureSizeBytes = entity.getRowId();
        if (LectureSizeBytes != null) {
            stmt.bindLong(4, LectureSizeBytes);
        }
    }
    
    public String readLectureId(Cursor cursor, int offset) {
        return cursor.getString(offset + 0);
    }
    
    /**
     * With offset 0, LECTURE_ID is read at 0 and LECTURE_SIZE_BYTES at 3; the isNull checks keep
     * SQL NULL as Java null.
     */
    public LectureDownloadEntity readLectureEntity(Cursor cursor, int offset) {
        LectureDownloadEntity entity = new LectureDownloadEntity(
                cursor.getString(offset + 0), // LectureId
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // CourseId
                cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // LectureOrderPosition
                cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3) // LectureSizeBytes
        );
        return entity;
    }
    
    public void readFields(Cursor cursor, LectureDownloadEntity entity, int offset) {
        entity.setLectureId(cursor.getString(offset + 0));
        entity.setCourseId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setLectureOrderPosition(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setRowId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        
    }

    /**
     * The key is the lecture id supplied with the entity, so the SQLite row id is not used.
     */
    protected String getKeyAfterInsert(LectureDownloadEntity entity, long rowId) {
        return entity.getLectureId();
    }

    public String getLectureKey(LectureDownloadEntity entity) {
        return entity != null ? entity.getLectureId() : null;
    }
    
    /** Internal query to resolve the lecture to-many relationship of CourseDownloadEntity. */
    public List<LectureDownloadEntity> queryByCourseId(String courseId) {
        // The lock guards only building the shared query; the built query is used outside it.
        synchronized (this) {
            if (lecturesQuery == null) {
                QueryBuilder<LectureDownloadEntity> queryBuilder = queryBuilder();
                // The course id passed on the first call only fills the placeholder; every call
                // overwrites it through setParameter(0, ...).
                queryBuilder.where(Properties.courseId.eq(courseId),new WhereCondition[0]);
                queryBuilder.orderRaw("LECTURE_ORDER_POSITION ASC");
                lecturesQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives each thread its own query instance, so setting the parameter here
        // does not disturb a call running on another thread.
        Query<LectureDownloadEntity> query = lecturesQuery.forCurrentThread();
        query.setParameter(0, courseId);
        // Returns that course's lectures in ascending LECTURE_ORDER_POSITION, e.g. positions 3, 1,
        // 2 come back as 1, 2, 3; an unknown course gives an empty list.
        return query.list();
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    @Override
    public Object readKey(Cursor cursor, int offset) {
        return readLectureId(cursor, offset);
    }

    @Override
    public Object readEntity(Cursor cursor, int offset) {
        return readLectureEntity(cursor, offset);
    }

    @Override
    public void readEntity(Cursor cursor, Object entity, int offset) {
        readFields(cursor, (LectureDownloadEntity)entity, offset);
    }

    @Override
    protected void bindValues(SQLiteStatement statement, Object entity) {
        bindValues(statement, (LectureDownloadEntity)entity);
    }

    @Override
    protected Object updateKeyAfterInsert(Object entity, long rowId) {
        return getKeyAfterInsert((LectureDownloadEntity)entity, rowId);
    }

    @Override
    public Object getKey(Object entity) {
        return getLectureKey((LectureDownloadEntity)entity);
    }
    
}
