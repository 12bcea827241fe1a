/*
 * Maps Lecture objects to rows of the LECTURE table for greenDAO. Properties lists eighteen
 * columns with their ordinal, Java type, property name and column name. bindLecture writes a
 * lecture into an insert or update statement by those positions, and readEntityInto and
 * createLecture read a cursor row back using an offset plus the same positions. The lecture id
 * string is the key, returned unchanged after insert. findByLectureId is a separate query that
 * builds a partly filled lecture straight from a cursor. The base class is used raw, so each
 * override takes Object and casts to Lecture.
 */
package cn.welsadex.course.control.download.compat.course.ui.lecture;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import cn.welsadex.course.domain.CourseDaoSession;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * The overrides cast their Object argument, so any entity that is not a Lecture fails with
 * ClassCastException.
 */
public class LectureDao extends AbstractDao {

    public static final String TABLENAME = "LECTURE";

    /**
     * Properties of entity Lecture, used for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key, which the fourth argument true marks. Each ordinal is also
         * the zero-based cursor index used after the offset and, plus one, the statement parameter
         * index. For example, Url has ordinal 3, is read at offset + 3 and is bound at parameter
         * 4.
         */
        public final static Property LectureId = new Property(0, String.class, "lecture_id", true, "LECTURE_ID");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Description = new Property(2, String.class, "description", false, "DESCRIPTION");
        public final static Property Url = new Property(3, String.class, "url", false, "URL");
        public final static Property DataSize = new Property(4, Long.class, "data_size", false, "DATA_SIZE");
        public final static Property Type = new Property(5, Integer.class, "type", false, "TYPE");
        public final static Property AssetType = new Property(6, String.class, "asset_type", false, "ASSET_TYPE");
        public final static Property ProgressStatus = new Property(7, Float.class, "progress_status", false, "PROGRESS_STATUS");
        public final static Property MarkType = new Property(8, Integer.class, "mark_type", false, "MARK_TYPE");
        public final static Property IsOfflineMark = new Property(9, Boolean.class, "is_offline_mark", false, "IS_OFFLINE_MARK");
        public final static Property Length = new Property(10, Long.class, "length", false, "LENGTH");
        public final static Property ChapterIndex = new Property(11, Integer.class, "chapter_index", false, "CHAPTER_INDEX");
        public final static Property LectureIndex = new Property(12, Integer.class, "lecture_index", false, "LECTURE_INDEX");
        public final static Property Index = new Property(13, Integer.class, "index", false, "INDEX");
        public final static Property CanPreview = new Property(14, Boolean.class, "can_preview", false, "CAN_PREVIEW");
        public final static Property VideoId = new Property(15, String.class, "video_id", false, "VIDEO_ID");
        public final static Property VerifyCode = new Property(16, String.class, "verify_code", false, "VERIFY_CODE");
        /**
         * No property is listed for status, so it is neither bound nor read.
         */
        public final static Property CourseId = new Property(17, String.class, "course_id", false, "COURSE_ID");
    }

    public LectureDao(DaoConfig config, CourseDaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Returns the lecture whose LECTURE_ID equals the argument, or null when no row matches.
     */
    public Lecture findByLectureId(String lectureId) {
        Cursor cursor = null;
        Lecture lecture = null;
        try {
            // Passing null as the column list selects every column, and each column is then read
            // by its property's ordinal. This relies on the table's column order matching
            // Properties.
            cursor = getDatabase().query(
                    TABLENAME, null,
                    Properties.LectureId.columnName + "=?",
                    new String[]{lectureId}, null, null, null);
            if (cursor != null) {
                // If several rows match, a new object is built for each row and the last one is
                // returned.
                while (cursor.moveToNext()) {
                    // Only some fields are set here; description, type, markType, isOfflineMark,
                    // chapterIndex, index and status stay null.
                    lecture = new Lecture();
                    lecture.setCourseId(cursor.getString(Properties.CourseId.ordinal));
                    lecture.setLectureId(cursor.getString(Properties.LectureId.ordinal));
                    lecture.setTitle(cursor.getString(Properties.Title.ordinal));
                    lecture.setAssetType(cursor.getString(Properties.AssetType.ordinal));
                    lecture.setUrl(cursor.getString(Properties.Url.ordinal));
                    lecture.setDataSize(cursor.getLong(Properties.DataSize.ordinal));
                    lecture.setLength(cursor.getLong(Properties.Length.ordinal));
                    // Any nonzero stored value counts as previewable, matching the 1 or 0 that
                    // bindLecture writes.
                    lecture.setCanPreview(cursor.getInt(Properties.CanPreview.ordinal) ==0 ? false : true);
                    lecture.setLectureIndex(cursor.getInt(Properties.LectureIndex.ordinal));
                    lecture.setProgressStatus(cursor.getFloat(Properties.ProgressStatus.ordinal));
                    lecture.setVideoId(cursor.getString(Properties.VideoId.ordinal));
                    lecture.setVerifyCode(cursor.getString(Properties.VerifyCode.ordinal));
                }
            }
        }catch (Exception ex){
            ex.printStackTrace();
        }finally {
            if (cursor != null){
                cursor.close();
            }
        }
        return lecture;
    }

    /**
     * Reads the key from the first column of the entity's block, at offset + 0.
     */
    public String readLectureId(Cursor cursor, int offset) {
        return cursor.getString(offset + 0);
    }

    public String getLectureKey(Lecture entity) {
        return entity != null ? entity.getLectureId() : null;
    }

    /**
     * rowId is ignored: the key is the lecture id already on the entity, not the SQLite row id.
     */
    protected String getKeyAfterInsert(Lecture entity, long rowId) {
        return entity.getLectureId();
    }

    @Override
    public Object readEntity(Cursor cursor, int offset) {
        return createLecture(cursor, offset);
    }

    @Override
    public void readEntity(Cursor cursor, Object entity, int offset) {
        readEntityInto(cursor, (Lecture) entity, offset);
    }

    /**
     * Fills an existing lecture from the row block that starts at offset. Nullable columns go
     * through isNull, so SQL NULL becomes a Java null instead of a zero. lectureId, title and
     * courseId are read without that check, and status and previewTime keep whatever values they
     * had.
     */
    public void readEntityInto(Cursor cursor, Lecture entity, int offset) {
        entity.setLectureId(cursor.getString(offset + 0));
        entity.setTitle(cursor.getString(offset + 1));
        entity.setDescription(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDataSize(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setType(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setAssetType(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setProgressStatus(cursor.isNull(offset + 7) ? null : cursor.getFloat(offset + 7));
        entity.setMarkType(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        // Booleans are stored as integers, and any nonzero value reads as true.
        entity.setIsOfflineMark(cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0);
        entity.setLength(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
        entity.setChapterIndex(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setLectureIndex(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        entity.setIndex(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
        entity.setCanPreview(cursor.isNull(offset + 14) ? null : cursor.getShort(offset + 14) != 0);
        entity.setVideoId(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setVerifyCode(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setCourseId(cursor.getString(offset + 17));
    }

    @Override
    public Object readKey(Cursor cursor, int offset) {
        return readLectureId(cursor, offset);
    }

    @Override
    protected Object updateKeyAfterInsert(Object entity, long rowId) {
        return getKeyAfterInsert((Lecture) entity, rowId);
    }

    /** @inheritdoc */
    @Override
    public Object getKey(Object entity) {
        return getLectureKey((Lecture) entity);
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, Object entity) {
        bindLecture(stmt, (Lecture) entity);
    }

    /**
     * Statement parameters are 1-based, so the column with ordinal n is bound at n + 1, and the
     * statement must have all eighteen parameters.
     */
    protected void bindLecture(SQLiteStatement stmt, Lecture entity) {
        // Clearing first resets every parameter to NULL, so a null field skipped below is stored
        // as NULL instead of keeping a value from the statement's previous use.
        stmt.clearBindings();

        // lectureId, title and courseId are bound without null checks. SQLiteStatement.bindString
        // rejects null with IllegalArgumentException, so these three must be set before an insert
        // or update.
        stmt.bindString(1, entity.getLectureId());
        stmt.bindString(2, entity.getTitle());

        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(3, description);
        }

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(4, url);
        }

        Long dataSize = entity.getDataSize();
        if (dataSize != null) {
            stmt.bindLong(5, dataSize);
        }

        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(6, type);
        }

        String assetType = entity.getAssetType();
        if (assetType != null) {
            stmt.bindString(7, assetType);
        }

        Float progressStatus = entity.getProgressStatus();
        if (progressStatus != null) {
            // The float widens to double for binding and is read back with getFloat.
            stmt.bindDouble(8, progressStatus);
        }

        Integer markType = entity.getMarkType();
        if (markType != null) {
            stmt.bindLong(9, markType);
        }

        Boolean isOfflineMark = entity.getIsOfflineMark();
        if (isOfflineMark != null) {
            // Booleans go in as 1 or 0.
            stmt.bindLong(10, isOfflineMark ? 1L: 0L);
        }

        Long length = entity.getLength();
        if (length != null) {
            stmt.bindLong(11, length);
        }

        Integer chapterIndex = entity.getChapterIndex();
        if (chapterIndex != null) {
            stmt.bindLong(12, chapterIndex);
        }

        Integer lectureIndex = entity.getLectureIndex();
        if (lectureIndex != null) {
            stmt.bindLong(13, lectureIndex);
        }

        Integer index = entity.getIndex();
        if (index != null) {
            stmt.bindLong(14, index);
        }

        Boolean canPreview = entity.getCanPreview();
        if (canPreview != null) {
            stmt.bindLong(15, canPreview ? 1L: 0L);
        }

        String videoId = entity.getVideoId();
        if (videoId != null) {
            stmt.bindString(16, videoId);
        }

        String verifyCode = entity.getVerifyCode();
        if (verifyCode != null) {
            stmt.bindString(17, verifyCode);
        }

        stmt.bindString(18, entity.getCourseId());
    }

    /**
     * Builds a new lecture from the row block at offset, passing values in the constructor's
     * argument order. The last column read is course_id at offset + 17. status has no column and
     * is always passed as 0, and the constructor leaves previewTime at 0 and daoSession null.
     */
    public Lecture createLecture(Cursor cursor, int offset) {
        return new Lecture(
                cursor.getString(offset + 0), // lecture_id
                cursor.getString(offset + 1), // title
                cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // description
                cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // url
                cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // data_size
                cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // type
                cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // asset_type
                cursor.isNull(offset + 7) ? null : cursor.getFloat(offset + 7), // progress_status
                cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // mark_type
                cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0, // is_offline_mark
                cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10), // length
                cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // chapter_index
                cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12), // lecture_index
                cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13), // index
                cursor.isNull(offset + 14) ? null : cursor.getShort(offset + 14) != 0, // can_preview
                cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // video_id
                cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // verify_code
                cursor.getString(offset + 17),
                0
        );
    }
}
