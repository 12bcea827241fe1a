/*
 * Maps Draft objects to the DRAFT SQLite table on top of greenDAO's AbstractDao, supplying the
 * column layout, cursor reads, statement binding and key handling that the base class calls during
 * loads and inserts. Column positions are shared throughout: Property ordinals, the CREATE TABLE
 * order, the cursor offsets in readDraft and fillFromCursor, and bind indices that equal the
 * ordinal plus one. It adds a lookup by course id, a count, and bulk state changes. Each bulk
 * change loads all drafts, edits state in memory and writes back only the changed rows in one
 * transaction.
 */
package cn.welsadex.course.domain.dao.draft;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import cn.welsadex.course.control.upload.UploadController;
import cn.welsadex.course.domain.db.CourseDaoSession;

import de.greenrobot.dao.internal.DaoConfig;
import java.util.ArrayList;
import java.util.List;

public class DraftDao extends AbstractDao {
    public static final String TABLENAME = "DRAFT";

    public DraftDao(DaoConfig config, CourseDaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Both constructors only hand the config and session to the base class; they differ only in
     * which session type they accept.
     */
    public DraftDao(DaoConfig config, cn.welsadex.course.domain.CourseDaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Properties of entity Draft.<br/>
     * Used for referencing column names.<br/>
     */
    public static class Properties {

        /**
         * These ordinals must equal the cursor offsets and column order used below, and the true
         * flag marks ID as the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true,
                "ID");
        public final static Property Categorys = new Property(1, String.class, "categorys", false,
                "CATEGORYS");
        public final static Property Topics = new Property(2, String.class, "topics", false,
                "TOPICS");
        public final static Property Title = new Property(3, String.class, "title", false,
                "TITLE");
        public final static Property EditList = new Property(4, String.class, "edit_list", false,
                "EDIT_LIST");
        public final static Property Progress = new Property(5, int.class, "progress",
                false, "PROGRESS");
        public final static Property Time = new Property(6, long.class, "time", false,
                "TIME");
        public final static Property IsPrior = new Property(7, int.class, "is_prior",
                false, "IS_PRIOR");
        public final static Property State = new Property(8, int.class, "state", false,
                "STATE");
        public final static Property Step = new Property(9, int.class, "step",
                false, "STEP");
        public final static Property MobileNet = new Property(10, int.class, "mobile_net",
                false, "MOBILE_NET");

        public final static Property CourseId = new Property(11, String.class, "course_id",
                false, "COURSE_ID");

    }

	/**
     * Creates the underlying database table.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it
        // against an existing table does nothing instead of failing.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Because ID is INTEGER PRIMARY KEY, SQLite fills it with a new row id whenever an insert
        // leaves it NULL.
        db.execSQL("CREATE TABLE " + constraint + "'DRAFT' (" + //
                "'ID' INTEGER PRIMARY KEY ASC NOT NULL ," + // 0: id
                "'CATEGORYS' TEXT," + // 1: categorys
                "'TOPICS' TEXT," + // 2: topics
                "'TITLE' TEXT," + // 3: title
                "'EDIT_LIST' TEXT," + // 4: editList
                "'PROGRESS' INTEGER," + // 5: progress
                "'TIME' INTEGER," + // 6: time
                "'IS_PRIOR' INTEGER," + // 7: isPrior
                "'STATE' INTEGER," + // 8: state
                "'STEP' INTEGER," + // 9: step
                "'MOBILE_NET' INTEGER," + // 10: mobileNet
                "'COURSE_ID' TEXT);");
    }

    /**
     * Returns the first draft whose COURSE_ID equals courseId, or null when none matches; any
     * further matches are ignored.
     */
    public Draft loadByCourseId(String courseId) {
        // A null column list selects every column in table order, which is what lets readDraft
        // start at offset 0.
        Cursor cursor = db.query(TABLENAME, null, Properties.CourseId.columnName + "=?", new String[]{
                courseId}, null, null, null);
        Draft d = null;
        if (null != cursor && cursor.getCount() > 0) {
            while (cursor.moveToNext()) {
                d = readDraft(cursor, 0);
                break;
            }
        }
        // The cursor is closed on both the match and the no-match path before returning.
        if (null != cursor) cursor.close();
        return d;
    }

    public Long readId(Cursor cursor, int offset) {
        return cursor.getLong(offset + 0);
    }

    public Long keyOf(Draft entity) {
        return entity != null ? entity.getId() : null;
    }

    /**
     * Called after an insert so that a draft saved with a null id picks up the row id SQLite
     * generated.
     */
    protected Long updateId(Draft entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    /**
     * 将满足UploadController条件的草稿状态置为3
     */
    public void requeueDrafts() {
        // Every draft is loaded and checked, and only those for which
        // UploadController.shouldStopFor accepts the current state are set to 3 and saved together
        // in one transaction.
        List<Draft> drafts = loadAll();
        List<Draft> entityList = new ArrayList<Draft>();
        for (Draft draft : drafts) {
            if (UploadController.shouldStopFor(draft.getState())) {
                draft.setState(3);
                entityList.add(draft);
            }
        }

        if (!entityList.isEmpty()) {
            insertOrReplaceInTx(entityList);
        }
    }

    /**
     * Loads by primary key and does nothing when no row has that id; otherwise it rewrites the
     * whole row with the new state.
     */
    public void updateState(long id, int state) {
        Draft draft = (Draft) load(id);
        if (null != draft) {
            draft.setState(state);
            insertOrReplace(draft);
        }
    }

    public void updateStateAndIsPrior(long id, int state, int isPrior) {
        Draft draft = (Draft) load(id);
        if (null != draft) {
            draft.setState(state);
            draft.setIsPrior(isPrior);
            insertOrReplace(draft);
        }
    }

    /**
     * Follows the same load-modify-rewrite pattern as updateState, setting state, isPrior and
     * mobileNet in a single write.
     */
    public void updateStateFlags(long id, int state, int isPrior, int mobileNet) {
        Draft draft = (Draft) load(id);
        if (null != draft) {
            draft.setState(state);
            draft.setIsPrior(isPrior);
            draft.setMobileNet(mobileNet);
            insertOrReplace(draft);
        }
    }

    /**
     * Uses the same column mapping as readDraft but fills an existing Draft in place through its
     * setters.
     */
    public void fillFromCursor(Cursor cursor, Draft entity, int offset) {
        entity.setId(cursor.getLong(offset + 0));
        entity.setCategorys(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTopics(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTitle(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setEditList(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setProgress(cursor.getInt(offset + 5));
        entity.setTime(cursor.getLong(offset + 6));
        entity.setIsPrior(cursor.getInt(offset + 7));
        entity.setState(cursor.getInt(offset + 8));
        entity.setStep(cursor.getInt(offset + 9));
        entity.setMobileNet(cursor.getInt(offset + 10));
        entity.setCourseId(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
    }

    protected void bindDraft(SQLiteStatement stmt, Draft entity) {
        // Bindings stay on a reused statement until cleared, and null fields below are skipped
        // rather than bound. Without this call a null field would carry over the previous draft's
        // value; after it, the field is written as NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        // Leaving id unbound inserts NULL into the primary key, so SQLite assigns a new id.
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String categorys = entity.getCategorys();
        if (categorys != null) {
            stmt.bindString(2, categorys);
        }

        String topics = entity.getTopics();
        if (topics != null) {
            stmt.bindString(3, topics);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(4, title);
        }

        String editList = entity.getEditList();
        if (editList != null) {
            stmt.bindString(5, editList);
        }
        // Primitive fields are always bound, with int values widened to long.
        stmt.bindLong(6, entity.getProgress());
        stmt.bindLong(7, entity.getTime());
        stmt.bindLong(8, entity.getIsPrior());
        stmt.bindLong(9, entity.getState());
        stmt.bindLong(10, entity.getStep());
        stmt.bindLong(11, entity.getMobileNet());
        String courseId = entity.getCourseId();
        if (courseId != null) {
            stmt.bindString(12, courseId);
        }
    }


    /**
     * Builds a new Draft from the twelve columns starting at offset, turning NULL text columns
     * into null strings.
     */
    public Draft readDraft(Cursor cursor, int offset) {
        Draft entity = new Draft( //
                cursor.getLong(offset + 0), // id
                cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // categorys
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // topics
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // title
                cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // editList
                cursor.getInt(offset + 5), // progress
                cursor.getLong(offset + 6), // time
                cursor.getInt(offset + 7), // isPrior
                cursor.getInt(offset + 8), // state
                cursor.getInt(offset + 9), // step
                cursor.getInt(offset + 10), // mobileNet
                cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11) // courseId
        );
        return entity;
    }

    /**
     * The overrides below only cast to Draft and delegate to the typed helpers above.
     */
    @Override
    protected void bindValues(SQLiteStatement stmt, Object entity) {
        bindDraft(stmt, (Draft) entity);
    }

    @Override
    public Object readEntity(Cursor cursor, int offset) {
        return readDraft(cursor, offset);
    }

    @Override
    public void readEntity(Cursor cursor, Object entity, int offset) {
        fillFromCursor(cursor, (Draft) entity, offset);
    }

    /**
     * Returning true lets the base class update existing rows of this entity.
     */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    @Override
    protected Object updateKeyAfterInsert(Object entity, long rowId) {
        return updateId((Draft) entity, rowId);
    }

    @Override
    public Object readKey(Cursor cursor, int offset) {
        return readId(cursor, offset);
    }


    @Override
    public Object getKey(Object entity) {
        return keyOf((Draft) entity);
    }

    /**
     * Moves every draft in state 3 to state 5 in one transaction and leaves other states alone.
     */
    public void archivePending() {
        List<Draft> drafts = loadAll();
        List<Draft> entityList = new ArrayList<Draft>();
        for (Draft draft : drafts) {
            if (draft.getState() == 3) {
                draft.setState(5);
                entityList.add(draft);
            }
        }
        if (!entityList.isEmpty()) insertOrReplaceInTx(entityList);
    }

    /**
     * Moves drafts in state 3 to state 1 and returns how many changed; for example, three drafts
     * in state 3 and two in state 0 give 3.
     */
    public int requeuePending() {
        List<Draft> drafts = loadAll();
        List<Draft> entityList = new ArrayList<Draft>();
        for (Draft draft : drafts) {
            if (draft.getState() == 3) {
                draft.setState(1);
                entityList.add(draft);
            }
        }
        if (!entityList.isEmpty()) insertOrReplaceInTx(entityList);
        return entityList.size();
    }

    /**
     * Performs the same writes as requeuePending, so calling it also changes drafts in state 3 to
     * state 1 rather than only counting them.
     */
    public int requeuePendingCount() {
        List<Draft> drafts = loadAll();
        List<Draft> entityList = new ArrayList<Draft>();
        for (Draft draft : drafts) {
            if (draft.getState() == 3) {
                draft.setState(1);
                entityList.add(draft);
            }
        }
        if (!entityList.isEmpty()) insertOrReplaceInTx(entityList);
        return entityList.size();
    }

    /**
     * Counts rows whose TIME is greater than 0 by querying them and taking the cursor's row count,
     * so rows with TIME 0 or below are excluded.
     */
    public long countWithTime() {
        int count;
        Cursor cursor = db.query(TABLENAME, null, Properties.Time.columnName + ">?", new String[]{Long
                .toString(0)}, null, null, null);
        if (null != cursor) {
            count = cursor.getCount();
            cursor.close();
        } else count = 0;
        return count;
    }
}
