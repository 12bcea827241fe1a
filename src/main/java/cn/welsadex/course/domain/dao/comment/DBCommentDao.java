/*
 * Stores DBComment objects in the SQLite table DBCOMMENT through greenDAO's AbstractDao.
 * Properties and createTable describe the sixteen columns in one fixed order. bindEntity writes an
 * entity into an insert or update statement in that order, and createEntity and readEntity read a
 * cursor row back the same way from a given offset. The untyped override hooks cast and forward to
 * these typed methods, and updateKey writes the generated row id back after an insert. Column
 * order in the SQL, Property ordinals, bind positions and cursor offsets must all stay in step.
 */
package cn.welsadex.course.domain.dao.comment;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import cn.welsadex.course.domain.db.CourseDaoSession;
import cn.welsadex.course.domain.entity.comment.DBComment;

import de.greenrobot.dao.internal.DaoConfig;
import java.util.ArrayList;
import java.util.List;

/**
 * Extends the raw AbstractDao, so the base-class hooks receive Object and cast to DBComment;
 * passing any other entity type fails with ClassCastException.
 */
public class DBCommentDao extends AbstractDao {

    /**
     * Must match the table name used in the SQL of createTable.
     */
    public static final String TABLENAME = "DBCOMMENT";

    /**
     * Each Property gives its ordinal (the cursor offset, and the bind position minus one), Java
     * type, field name, primary-key flag and column name. Only Id is the key.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "ID");
        public final static Property CourseId = new Property(1, String.class, "courseId", false, "COURSE_ID");
        public final static Property ReplyComId = new Property(2, String.class, "replyComId", false, "REPLY_COM_ID");
        public final static Property ReplyName = new Property(3, String.class, "replyName", false, "REPLY_NAME");
        public final static Property ReplyUid = new Property(4, String.class, "replyUid", false, "REPLY_UID");
        public final static Property Content = new Property(5, String.class, "content", false, "CONTENT");
        public final static Property Imgs = new Property(6, String.class, "imgs", false, "IMGS");
        public final static Property Time = new Property(7, long.class, "time", false, "TIME");
        public final static Property State = new Property(8, int.class, "state", false, "STATE");
        public final static Property Step = new Property(9, int.class, "step", false, "STEP");
        public final static Property Statistics = new Property(10, String.class, "statistics", false, "STATISTICS");
        public final static Property Type = new Property(11, int.class, "type", false, "TYPE");
        public final static Property MomentId = new Property(12, String.class, "momentId", false, "MOMENT_ID");
        public final static Property DbCourse = new Property(13, String.class, "dbCourse", false, "DB_COURSE");
        public final static Property Extra = new Property(14, String.class, "extra", false, "EXTRA");
        public final static Property DiscussionId = new Property(15, String.class, "discussionId", false, "DISCUSSION_ID");
    };


    public DBCommentDao(DaoConfig config, CourseDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement gains IF NOT EXISTS, so calling it on an existing
        // table does nothing instead of raising an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'DBCOMMENT' (" +
                "'ID' INTEGER PRIMARY KEY ASC NOT NULL ," + // 0: id
                "'COURSE_ID' TEXT," + // 1: courseId
                "'REPLY_COM_ID' TEXT," + // 2: replyComId
                "'REPLY_NAME' TEXT," + // 3: replyName
                "'REPLY_UID' TEXT," + // 4: replyUid
                "'CONTENT' TEXT," + // 5: content
                "'IMGS' TEXT," + // 6: imgs
                "'TIME' INTEGER," + // 7: time
                "'STATE' INTEGER," + // 8: state
                "'STEP' INTEGER," + // 9: step
                "'STATISTICS' TEXT," + // 10: statistics
                "'TYPE' INTEGER," + // 11: type
                "'MOMENT_ID' TEXT," + // 12: momentId
                "'DB_COURSE' TEXT," + // 13: dbCourse
                "'EXTRA' TEXT," + // 14: extra
                "'DISCUSSION_ID' TEXT);"); // 15: discussionId
    }

    /**
     * The key sits in the first column of the row, at the given index.
     */
    public Long readId(Cursor cursor, int index) {
        return cursor.getLong(index + 0);
    }

    @Override
    protected boolean isEntityUpdateable() {
        // Tells the base class that stored rows of this type may be updated.
        return true;
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Object entity) {
        bindEntity(stmt, (DBComment) entity);
    }

    protected void bindEntity(SQLiteStatement stmt, DBComment entity) {
        // Clearing first matters because each null field below is skipped rather than bound.
        // Without it, a reused statement would keep the previous entity's value in that slot;
        // after clearing, the slot is bound as NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        // A null id stays unbound, so on insert SQLite assigns one through INTEGER PRIMARY KEY,
        // and updateKey then copies it back.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String courseId = entity.getCourseId();
        if (courseId != null) {
            stmt.bindString(2, courseId);
        }

        String replyComId = entity.getReplyComId();
        if (replyComId != null) {
            stmt.bindString(3, replyComId);
        }

        String replyName = entity.getReplyName();
        if (replyName != null) {
            stmt.bindString(4, replyName);
        }

        String replyUid = entity.getReplyUid();
        if (replyUid != null) {
            stmt.bindString(5, replyUid);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(6, content);
        }

        String imgs = entity.getImgs();
        if (imgs != null) {
            stmt.bindString(7, imgs);
        }
        // Primitive fields are always bound. Positions are the Property ordinal plus one; for
        // example, time at ordinal 7 binds to position 8.
        stmt.bindLong(8, entity.getTime());
        stmt.bindLong(9, entity.getState());
        stmt.bindLong(10, entity.getStep());

        String statistics = entity.getStatistics();
        if (statistics != null) {
            stmt.bindString(11, statistics);
        }
        stmt.bindLong(12, entity.getType());

        String momentId = entity.getMomentId();
        if (momentId != null) {
            stmt.bindString(13, momentId);
        }

        String dbCourse = entity.getDbCourse();
        if (dbCourse != null) {
            stmt.bindString(14, dbCourse);
        }

        String extra = entity.getExtra();
        if (extra != null) {
            stmt.bindString(15, extra);
        }

        String discussionId = entity.getDiscussionId();
        if (discussionId != null) {
            stmt.bindString(16, discussionId);
        }
    }

    public Long keyOf(DBComment entity) {
        return entity != null ? entity.getId() : null;
    }

    public DBComment createEntity(Cursor cursor, int offset) {
        // Reads columns in Properties order starting at offset, so a row read from offset 3 takes
        // courseId from cursor column 4. Nullable text columns turn SQL NULL into null, and
        // primitive columns are read directly.
        DBComment entity = new DBComment(
                cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // courseId
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // replyComId
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // replyName
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // replyUid
                cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // content
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // imgs
                cursor.getLong(offset + 7), // time
                cursor.getInt(offset + 8), // state
                cursor.getInt(offset + 9), // step
                cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // statistics
                cursor.getInt(offset + 11), // type
                cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // momentId
                cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // dbCourse
                cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // extra
                cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15) // discussionId
        );
        return entity;
    }

    public void readEntity(Cursor cursor, DBComment entity, int offset) {
        // Fills an existing entity in place with the same column mapping as createEntity; both
        // must change together when a column is added.
        entity.setId(cursor.getLong(offset + 0));
        entity.setCourseId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setReplyComId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setReplyName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setReplyUid(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setContent(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setImgs(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setTime(cursor.getLong(offset + 7));
        entity.setState(cursor.getInt(offset + 8));
        entity.setStep(cursor.getInt(offset + 9));
        entity.setStatistics(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setType(cursor.getInt(offset + 11));
        entity.setMomentId(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setDbCourse(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setExtra(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setDiscussionId(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
    }

    /**
     * Runs after an insert and stores the row id SQLite assigned, so the entity's key matches its
     * stored row.
     */
    protected Long updateKey(DBComment entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Object updateKeyAfterInsert(Object entity, long rowId) {
        return updateKey((DBComment) entity, rowId);
    }

    @Override
    public Object getKey(Object entity) {
        // Casts like the other hooks; keyOf returns null for a null entity.
        return keyOf((DBComment)entity);
    }

    @Override
    public Object readEntity(Cursor cursor, int offset) {
        return createEntity(cursor, offset);
    }

    @Override
    public Object readKey(Cursor cursor, int offset) {
        return readId(cursor, offset);
    }

    @Override
    public void readEntity(Cursor cursor, Object entity, int offset) {
        readEntity(cursor, (DBComment)entity, offset);
    }

    /** Marks state 0 comments as state 1 and deletes those in state 2. */
    public void applyStateChanges() {
        // Loads every row into memory, then sorts rows into two batches. Rows in any other state,
        // such as 1 or 3, are left untouched.
        List<DBComment> comments = loadAll();
        List<DBComment> updated = new ArrayList<>();
        List<DBComment> deleted = new ArrayList<>();
        for (DBComment comment : comments) {
            if (comment.getState() == 0) {
                comment.setState(1);
                updated.add(comment);
            } else if (comment.getState() == 2) {
                deleted.add(comment);
            }
        }

        if (!updated.isEmpty()) {
            // insertOrReplaceInTx writes the whole batch in one transaction keyed by id, so the
            // new state 1 replaces each stored row. An empty batch skips the call.
            insertOrReplaceInTx(updated);
        }

        if (!deleted.isEmpty()) {
            // Deletion runs after the update batch, in its own transaction. For example, rows in
            // states 0, 2 and 1 end with one rewritten as 1, one deleted and one untouched.
            deleteInTx(deleted);
        }
    }

}
