/*
 * Maps lecture download rows to and from the LECTURE_DOWNLOAD_ENTITY SQLite table through
 * greenDAO's AbstractDao. createTable and dropTable manage the schema. bindEntity writes an
 * entity's fields into a prepared statement, and the readEntity and createEntity methods rebuild
 * entities from a cursor, using the same column order as the Properties table. The key is the text
 * LectureId, which the entity already has before insert. queryByCourseId returns a course's
 * lectures sorted by their order position, using one query that is built once and shared.
 */
package cn.welsadex.course.control.download.course.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;

import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.dao.query.WhereCondition;
import java.util.List;

public class LectureDownloadEntityDao extends AbstractDao {

    public static final String TABLENAME = "LECTURE_DOWNLOAD_ENTITY";

    /**
     * Properties of entity LectureDownloadEntity.<br/>
     */
    public static class Properties {
        /**
         * Ordinals 0 to 3 follow the column order in createTable and the cursor offsets used by
         * readEntity; only LectureId is marked as the primary key.
         */
        public final static Property LectureId = new Property(0, String.class, "LectureId", true, "LECTURE_ID");
        public final static Property CourseId = new Property(1, String.class, "CourseId", false, "COURSE_ID");
        public final static Property LectureOrderPosition = new Property(2, Integer.class, "LectureOrderPosition", false, "LECTURE_ORDER_POSITION");
        public final static Property LectureSizeBytes = new Property(3, Long.class, "LectureSizeBytes", false, "LECTURE_SIZE_BYTES");
    };

    /**
     * Built lazily under the DAO's lock on the first queryByCourseId call and reused afterwards;
     * only its parameter changes between calls.
     */
    private Query<LectureDownloadEntity> entityQuery;

    public LectureDownloadEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // COURSE_ID references the course table's key column with ON DELETE CASCADE, so deleting a
        // course row also removes its lecture rows wherever SQLite foreign key enforcement is on.
        db.execSQL("CREATE TABLE " + constraint + "'LECTURE_DOWNLOAD_ENTITY' (" + //
                "'LECTURE_ID' TEXT PRIMARY KEY NOT NULL ," + // 0: LectureId
                "'COURSE_ID' TEXT NOT NULL ," + // 1: CourseId
                "'LECTURE_ORDER_POSITION' INTEGER," + // 2: LectureOrderPosition
                "'LECTURE_SIZE_BYTES' INTEGER, " + // 3: LectureSizeBytes

                "FOREIGN KEY('COURSE_ID') " + "REFERENCES COURSE_DOWNLOAD_ENTITY(" + CourseDownloadEntityDao.Properties.courseId.columnName +" ) " +
                "ON DELETE CASCADE);");
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'LECTURE_DOWNLOAD_ENTITY'";
        db.execSQL(sql);
    }

    /**
     * SQLiteStatement indexes start at 1, so statement index n holds Property ordinal n-1.
     */
    protected void bindEntity(SQLiteStatement stmt, LectureDownloadEntity entity) {
        // Clearing first makes a null field bind as SQL NULL instead of keeping the value left by
        // the previously bound entity when the statement is reused.
        stmt.clearBindings();
        stmt.bindString(1, entity.getLectureId());
        String courseId = entity.getCourseId();
        if (courseId != null) {
            stmt.bindString(2, courseId);
        }
        Integer lectureOrderPosition = entity.getLectureOrderPosition();
        if (lectureOrderPosition != null) {
            stmt.bindLong(3, lectureOrderPosition.intValue());
        }
        Long lectureSizeBytes = entity.getLectureSizeBytes();
        if (lectureSizeBytes != null) {
            stmt.bindLong(4, lectureSizeBytes.longValue());
        }
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Object o) {
        bindEntity(stmt, (LectureDownloadEntity)o);
    }

    public String readLectureId(Cursor cursor, int offset) {
        return cursor.getString(offset + 0);
    }

    /**
     * Null-aware reads keep the nullable columns as null boxed values instead of 0; offset lets
     * this row start at any column position, for example after joined columns.
     */
    @Override
    public LectureDownloadEntity readEntity(Cursor cursor, int offset) {
        LectureDownloadEntity entity = new LectureDownloadEntity( //
                cursor.getString(offset + 0), // LectureId
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // CourseId
                cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // LectureOrderPosition
                cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3) // LectureSizeBytes
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Object o, int offset) {
        ((LectureDownloadEntity)o).setLectureId(cursor.getString(offset + 0));
        ((LectureDownloadEntity)o).setCourseId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        ((LectureDownloadEntity)o).setLectureOrderPosition(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        ((LectureDownloadEntity)o).setLectureSizeBytes(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
    }

    /**
     * The key is read from column offset+0, the same column readEntity uses for LectureId.
     */
    @Override
    public Object readKey(Cursor cursor, int offset) {
        return readLectureId(cursor, offset);
    }

    public String keyOf(LectureDownloadEntity entity) {
        // A null entity yields a null key rather than throwing.
        return entity != null ? entity.getLectureId() : null;
    }

    @Override
    public Object getKey(Object o) {
        return keyOf((LectureDownloadEntity)o);
    }

    /**
     * The key is a text primary key supplied by the entity, so the SQLite rowId is not used and
     * the existing LectureId is returned unchanged.
     */
    protected String lectureIdAfterInsert(LectureDownloadEntity entity, long rowId) {
        return entity.getLectureId();
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    public LectureDownloadEntity createEntity(Cursor cursor, int offset) {
        LectureDownloadEntity entity = new LectureDownloadEntity( //
                cursor.getString(offset + 0), // LectureId
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // CourseId
                cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // LectureOrderPosition
                cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3) // LectureSizeBytes
        );
        return entity;
    }

    @Override
    protected Object updateKeyAfterInsert(Object o, long rowId) {
        return lectureIdAfterInsert((LectureDownloadEntity)o, rowId);
    }
    
    /**
     * Matches rows whose COURSE_ID equals courseId and returns them ordered by
     * LECTURE_ORDER_POSITION, lowest first.
     */
    public List<LectureDownloadEntity> queryByCourseId(String courseId) {
        synchronized (this) {
            if (entityQuery == null) {
                QueryBuilder<LectureDownloadEntity> queryBuilder = queryBuilder();
                // The value given here only builds the query; each call replaces it through
                // setParameter(0, ...) below, so later calls with a different courseId still match
                // their own id.
                queryBuilder.where(Properties.CourseId.eq(courseId), new WhereCondition[0]);
                queryBuilder.orderRaw("LECTURE_ORDER_POSITION ASC");
                entityQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives a query instance for the calling thread, so setting the parameter
        // here does not change the instance used by other threads.
        Query<LectureDownloadEntity> query = entityQuery.forCurrentThread();
        query.setParameter(0, courseId);
        return query.list();
    }
}
