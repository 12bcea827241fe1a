package cn.welsadex.course.domain.dao.download;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import cn.welsadex.course.domain.db.CourseDaoSession;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "DOWNLOAD": one row per downloaded course, keyed by the task id (the course id).
 * The column order in Properties, createTable, bindValues and readEntity must agree.
 *
 * SEQUENCE is the task state the download screens show: 0 waiting or running (the service picks
 * the oldest of these), 1 finished, 2 paused by the user, 3 stopped for want of a network,
 * 4 paused on logout, 5 and up failed (see DownloadHelper2.getErrorMessage).
 */
public class DownloadDao extends AbstractDao<DownloadTask, String> {

    public static final String TABLENAME = "DOWNLOAD";

    public static final int STATE_ACTIVE = 0;
    public static final int STATE_NO_NETWORK = 3;
    public static final int STATE_PAUSED = 4;

    public static class Properties {
        public final static Property TaskId = new Property(0, String.class, "taskId", true, "TASK_ID");
        public final static Property Status = new Property(1, int.class, "status", false, "STATUS");
        public final static Property FilePath = new Property(2, String.class, "filePath", false, "FILE_PATH");
        public final static Property TotalSize = new Property(3, int.class, "totalSize", false, "TOTAL_SIZE");
        public final static Property DownloadedSize = new Property(4, int.class, "downloadedSize", false, "DOWNLOADED_SIZE");
        public final static Property RetryCount = new Property(5, int.class, "retryCount", false, "RETRY_COUNT");
        public final static Property Priority = new Property(6, int.class, "priority", false, "PRIORITY");
        public final static Property ErrorCode = new Property(7, int.class, "errorCode", false, "ERROR_CODE");
        public final static Property FileName = new Property(8, String.class, "fileName", false, "FILE_NAME");
        public final static Property Url = new Property(9, String.class, "url", false, "URL");
        public final static Property Md5 = new Property(10, String.class, "md5", false, "MD5");
        public final static Property Title = new Property(11, String.class, "title", false, "TITLE");
        public final static Property CoverUrl = new Property(12, String.class, "coverUrl", false, "COVER_URL");
        public final static Property Extra = new Property(13, String.class, "extra", false, "EXTRA");
        public final static Property Version = new Property(14, int.class, "version", false, "VERSION");
        public final static Property CreateTime = new Property(15, long.class, "createTime", false, "CREATE_TIME");
        public final static Property PieceCount = new Property(16, int.class, "pieceCount", false, "PIECE_COUNT");
        public final static Property FinishedPieces = new Property(17, int.class, "finishedPieces", false, "FINISHED_PIECES");
        public final static Property Sequence = new Property(18, int.class, "sequence", false, "SEQUENCE");
        public final static Property ExtraInfo = new Property(19, String.class, "extraInfo", false, "EXTRA_INFO");
        public final static Property Category = new Property(20, int.class, "category", false, "CATEGORY");
        public final static Property Liked = new Property(21, int.class, "liked", false, "LIKED");
        public final static Property Digest = new Property(22, String.class, "digest", false, "DIGEST");
    }

    public DownloadDao(DaoConfig config) {
        super(config);
    }

    public DownloadDao(DaoConfig config, CourseDaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'DOWNLOAD' (" +
                "'TASK_ID' TEXT PRIMARY KEY NOT NULL ," + // 0: taskId
                "'STATUS' INTEGER," + // 1: status
                "'FILE_PATH' TEXT," + // 2: filePath
                "'TOTAL_SIZE' INTEGER," + // 3: totalSize
                "'DOWNLOADED_SIZE' INTEGER," + // 4: downloadedSize
                "'RETRY_COUNT' INTEGER," + // 5: retryCount
                "'PRIORITY' INTEGER," + // 6: priority
                "'ERROR_CODE' INTEGER," + // 7: errorCode
                "'FILE_NAME' TEXT," + // 8: fileName
                "'URL' TEXT," + // 9: url
                "'MD5' TEXT," + // 10: md5
                "'TITLE' TEXT," + // 11: title
                "'COVER_URL' TEXT," + // 12: coverUrl
                "'EXTRA' TEXT," + // 13: extra
                "'VERSION' INTEGER," + // 14: version
                "'CREATE_TIME' INTEGER," + // 15: createTime
                "'PIECE_COUNT' INTEGER," + // 16: pieceCount
                "'FINISHED_PIECES' INTEGER," + // 17: finishedPieces
                "'SEQUENCE' INTEGER," + // 18: sequence
                "'EXTRA_INFO' TEXT," + // 19: extraInfo
                "'CATEGORY' INTEGER," + // 20: category
                "'LIKED' INTEGER," + // 21: liked
                "'DIGEST' TEXT);"); // 22: digest
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'DOWNLOAD'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, DownloadTask entity) {
        stmt.clearBindings();

        String taskId = entity.getTaskId();
        if (taskId != null) {
            stmt.bindString(1, taskId);
        }
        stmt.bindLong(2, entity.getStatus());

        String filePath = entity.getFilePath();
        if (filePath != null) {
            stmt.bindString(3, filePath);
        }
        stmt.bindLong(4, entity.getTotalSize());
        stmt.bindLong(5, entity.getDownloadedSize());
        stmt.bindLong(6, entity.getRetryCount());
        stmt.bindLong(7, entity.getPriority());
        stmt.bindLong(8, entity.getErrorCode());

        String fileName = entity.getFileName();
        if (fileName != null) {
            stmt.bindString(9, fileName);
        }

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(10, url);
        }

        String md5 = entity.getMd5();
        if (md5 != null) {
            stmt.bindString(11, md5);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(12, title);
        }

        String coverUrl = entity.getCoverUrl();
        if (coverUrl != null) {
            stmt.bindString(13, coverUrl);
        }

        String extra = entity.getExtra();
        if (extra != null) {
            stmt.bindString(14, extra);
        }
        stmt.bindLong(15, entity.getVersion());
        stmt.bindLong(16, entity.getCreateTime());
        stmt.bindLong(17, entity.getPieceCount());
        stmt.bindLong(18, entity.getFinishedPieces());
        stmt.bindLong(19, entity.getSequence());

        String extraInfo = entity.getExtraInfo();
        if (extraInfo != null) {
            stmt.bindString(20, extraInfo);
        }
        stmt.bindLong(21, entity.getCategory());
        stmt.bindLong(22, entity.getLiked());

        String digest = entity.getDigest();
        if (digest != null) {
            stmt.bindString(23, digest);
        }
    }

    @Override
    protected String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }

    @Override
    protected DownloadTask readEntity(Cursor cursor, int offset) {
        DownloadTask entity = new DownloadTask();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    protected void readEntity(Cursor cursor, DownloadTask entity, int offset) {
        entity.setTaskId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setStatus(cursor.getInt(offset + 1));
        entity.setFilePath(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTotalSize(cursor.getInt(offset + 3));
        entity.setDownloadedSize(cursor.getInt(offset + 4));
        entity.setRetryCount(cursor.getInt(offset + 5));
        entity.setPriority(cursor.getInt(offset + 6));
        entity.setErrorCode(cursor.getInt(offset + 7));
        entity.setFileName(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setUrl(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setMd5(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setTitle(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setCoverUrl(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setExtra(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setVersion(cursor.getInt(offset + 14));
        entity.setCreateTime(cursor.getLong(offset + 15));
        entity.setPieceCount(cursor.getInt(offset + 16));
        entity.setFinishedPieces(cursor.getInt(offset + 17));
        entity.setSequence(cursor.getInt(offset + 18));
        entity.setExtraInfo(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setCategory(cursor.getInt(offset + 20));
        entity.setLiked(cursor.getInt(offset + 21));
        entity.setDigest(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
    }

    @Override
    protected String updateKeyAfterInsert(DownloadTask entity, long rowId) {
        return entity.getTaskId();
    }

    @Override
    protected String getKey(DownloadTask entity) {
        return entity != null ? entity.getTaskId() : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Sets the state of one task, leaving its other columns as they are.
     */
    public void updateStatus(String taskId, int sequence) {
        db.execSQL("UPDATE " + TABLENAME + " SET " + Properties.Sequence.columnName + "=? WHERE "
                + Properties.TaskId.columnName + "=?", new Object[]{sequence, taskId});
        refreshCached(taskId);
    }

    /**
     * Sets the state and the version of one task (version 1 marks a restart the user confirmed).
     */
    public void updateStatus(String taskId, int sequence, int version) {
        db.execSQL("UPDATE " + TABLENAME + " SET " + Properties.Sequence.columnName + "=?, "
                + Properties.Version.columnName + "=? WHERE " + Properties.TaskId.columnName + "=?",
                new Object[]{sequence, version, taskId});
        refreshCached(taskId);
    }

    /** Puts the tasks stopped for want of a network or by logout back in the queue. */
    public void startAll() {
        moveState(STATE_NO_NETWORK, STATE_ACTIVE);
        moveState(STATE_PAUSED, STATE_ACTIVE);
    }

    /** Pauses every waiting or running task (on logout). */
    public void pauseAll() {
        moveState(STATE_ACTIVE, STATE_PAUSED);
    }

    /** Stops every waiting or running task because the network is gone. */
    public void cancelAll() {
        moveState(STATE_ACTIVE, STATE_NO_NETWORK);
    }

    /** The number of tasks waiting or running. */
    public int countUnfinished() {
        Cursor cursor = db.rawQuery("SELECT COUNT(*) FROM " + TABLENAME + " WHERE "
                + Properties.Sequence.columnName + "=?", new String[]{Integer.toString(STATE_ACTIVE)});
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    private void moveState(int from, int to) {
        db.execSQL("UPDATE " + TABLENAME + " SET " + Properties.Sequence.columnName + "=? WHERE "
                + Properties.Sequence.columnName + "=?", new Object[]{to, from});
        if (identityScope != null) {
            identityScope.clear();
        }
    }

    /** Drops a task from the identity scope so the next load reads the updated row. */
    private void refreshCached(String taskId) {
        if (identityScope != null) {
            identityScope.remove(taskId);
        }
    }
}
