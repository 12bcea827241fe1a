/*
 * Maps CourseDownloadEntity to the COURSE_DOWNLOAD_ENTITY SQLite table through greenDAO's
 * AbstractDao. The Properties ordinals, the column order in createTable, bindValues and both
 * readEntity methods all follow one six-column order, with COURSE_ID as the text primary key.
 * Entities read through attachEntity, including those from loadAllOrderByAddTime, get the session,
 * which lets getLectures reach the lecture DAO.
 */
package cn.welsadex.course.control.download.course.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;

import de.greenrobot.dao.internal.DaoConfig;
import java.util.ArrayList;
import java.util.List;

/**
 * DAO for table COURSE_DOWNLOAD_ENTITY.
 */
public class CourseDownloadEntityDao extends AbstractDao<CourseDownloadEntity, String> {

    /**
     * Kept so that attachEntity can hand the session to each entity it reads.
     */
    private DaoSession daoSession;

    public static final String TABLENAME = "COURSE_DOWNLOAD_ENTITY";

    /**
     * Properties of entity CourseDownloadEntity, used for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the 0-based column index; true marks the primary key.
         */
        public final static Property courseId = new Property(0, String.class, "CourseId", true, "COURSE_ID");
        public final static Property iconUrl = new Property(1, String.class, "iconUrl", false, "ICON_URL");
        public final static Property courseTitle = new Property(2, String.class, "courseTitle", false, "COURSE_TITLE");
        public final static Property totalDownload = new Property(3, Integer.class, "totalDownload", false, "TOTAL_DOWNLOAD");
        public final static Property totalSize = new Property(4, Long.class, "totalSize", false, "TOTAL_SIZE");
        public final static Property addTime = new Property(5, Long.class, "addTime", false, "ADD_TIME");
    };

    public CourseDownloadEntityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // When ifNotExists is true, creating over an existing table is a no-op instead of an SQL
        // error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'COURSE_DOWNLOAD_ENTITY' (" +
                "'COURSE_ID' TEXT PRIMARY KEY NOT NULL ," + // 0: CourseId
                "'ICON_URL' TEXT," + // 1: iconUrl
                "'COURSE_TITLE' TEXT," + // 2: courseTitle
                "'TOTAL_DOWNLOAD' INTEGER," + // 3: totalDownload
                "'TOTAL_SIZE' INTEGER," + // 4: totalSize
                "'ADD_TIME' INTEGER);"); // 5: addTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'COURSE_DOWNLOAD_ENTITY'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, CourseDownloadEntity entity) {
        // Clearing first means a null field leaves its parameter NULL rather than keeping the
        // previous entity's value. Statement indexes are 1-based, one above the Property ordinal.
        stmt.clearBindings();
        // Bound without a null check because the column is declared NOT NULL PRIMARY KEY.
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

    @Override
    protected void attachEntity(CourseDownloadEntity entity) {
        super.attachEntity(entity);
        // The base class attaches the entity first, then the session is set on the entity so its
        // getLectures works.
        entity.setDaoSession(daoSession);
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.getString(offset + 0);
    }    
    
    @Override
    public CourseDownloadEntity readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row. Each nullable column is
        // checked with isNull so that NULL stays null rather than becoming 0 or an empty value.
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
     
    @Override
    public void readEntity(Cursor cursor, CourseDownloadEntity entity, int offset) {
        // Overwrites every field of an existing entity from the row, using the same null handling
        // as the constructor version.
        entity.setCourseId(cursor.getString(offset + 0));
        entity.setIconUrl(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCourseTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTotalDownload(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setTotalSize(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setAddTime(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
     }
    
    @Override
    protected String updateKeyAfterInsert(CourseDownloadEntity entity, long rowId) {
        // The key is the text course id the entity already has, so the SQLite row id is not used.
        return entity.getCourseId();
    }
    
    @Override
    public String getKey(CourseDownloadEntity entity) {
        if(entity != null) {
            return entity.getCourseId();
        } else {
            return null;
        }
    }

    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /** Loads all entities, newest added first. */
    public List<CourseDownloadEntity> loadAllOrderByAddTime() {
		List<CourseDownloadEntity> entities = new ArrayList<CourseDownloadEntity>();
		// Without an open database an empty list is returned.
		if (db != null) {
			Cursor cursor = null;
			try {
				// A null projection returns every column in table order, so the Property ordinals
				// serve as column indexes. Ordering is by ADD_TIME descending, and rows with a
				// NULL ADD_TIME come last because SQLite sorts NULL lowest.
				cursor = db.query(TABLENAME, null, null, null, null, null,
						Properties.addTime.columnName + " DESC");
				if (cursor != null) {
					// On an empty result the cursor is already after the last row, so the loop
					// never runs and an empty list is returned.
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						// Each record is attached to the DAO session so getLectures works on it. A
						// NULL numeric column becomes null rather than 0.
						CourseDownloadEntity record = new CourseDownloadEntity();
						record.setCourseId(cursor.getString(Properties.courseId.ordinal));
						record.setCourseTitle(cursor.getString(Properties.courseTitle.ordinal));
						record.setAddTime(cursor.isNull(Properties.addTime.ordinal) ? null : cursor.getLong(Properties.addTime.ordinal));
						record.setIconUrl(cursor.getString(Properties.iconUrl.ordinal));
						record.setTotalDownload(cursor.isNull(Properties.totalDownload.ordinal) ? null : cursor.getInt(Properties.totalDownload.ordinal));
						record.setTotalSize(cursor.isNull(Properties.totalSize.ordinal) ? null : cursor.getLong(Properties.totalSize.ordinal));
						attachEntity(record);
						entities.add(record);
						cursor.moveToNext();
					}
				}
			} finally {
				// The cursor is closed even if reading a row throws.
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return entities;
	}

}
