/*
 * greenDAO access object for the SEARCH table, which stores each search term once as the text
 * primary key together with the time it was saved. saveSearch writes with an insert-or-replace on
 * the key, and getRecentSearches reads every row, returns up to ten keys newest first and deletes
 * the remaining older rows. The Object-typed AbstractDao callbacks cast to SearchRecord and
 * delegate to the typed helpers, which rely on KEY being column 0 and TIME column 1.
 */
package cn.welsadex.course.domain.dao.search;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import cn.welsadex.course.domain.CourseDaoSession;

import de.greenrobot.dao.internal.DaoConfig;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchDao extends AbstractDao {

    public static final String TABLENAME = "SEARCH";

    /**
     * With ifNotExists true the statement gets "IF NOT EXISTS ", so running it against a database
     * that already has the table does not fail.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'" + TABLENAME + "' (" + //
                "'KEY' TEXT PRIMARY KEY NOT NULL ," + // 0: key
                "'TIME' INTEGER);");
    }

    public SearchDao(DaoConfig config, CourseDaoSession daoSession) {
        super(config, daoSession);
    }


    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }


    /**
     * The key is the first column of the row that starts at offset.
     */
    public String readKeyValue(Cursor cursor, int offset) {
        return cursor.getString(offset + 0);
    }

    public String keyOf(SearchRecord entity) {
        return entity != null ? entity.getKey() : null;
    }

    /**
     * The key is the search text itself rather than a SQLite row id, so rowId is ignored and the
     * entity's key stays as it was.
     */
    protected String keyAfterInsert(SearchRecord entity, long rowId) {
        return entity.getKey();
    }

    /**
     * Every call also trims the table, so reading the list is not side-effect free. Example: with
     * 13 rows the ten newest keys are returned and the three oldest rows are deleted one by one
     * through deleteByKey.
     */
    public ArrayList<String> getRecentSearches() {
        List<SearchRecord> searchRecords = loadAll();
        if (searchRecords == null) {
            return new ArrayList<String>();
        }
        // SearchRecord orders by descending time, so after sorting index 0 is the most recent
        // search.
        Collections.sort(searchRecords);

        int maxResultSize = 10;
        // Fewer than ten rows means no rows are deleted below.
        final int limit = Math.min(maxResultSize, searchRecords.size());

        ArrayList<String> searchRecordStrings = new ArrayList<String>();
        for (int i = 0; i < limit; i++) {
            final String key = searchRecords.get(i).getKey();
            searchRecordStrings.add(key);
        }

        // clear the trashes
        for (int i = limit; i < searchRecords.size(); i++) {
            final String keyToDelete = searchRecords.get(i).getKey();
            deleteByKey(keyToDelete);
        }

        return searchRecordStrings;
    }

    /** @inheritdoc */
    @Override
    public Object readEntity(Cursor cursor, int offset) {
        return readRecord(cursor, offset);
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Object entity, int offset) {
        fillRecord(cursor, (SearchRecord) entity, offset);
    }

    /**
     * Ordinals 0 and 1 match the column order in createTable and the cursor offsets used by
     * readRecord and fillRecord; only KEY is flagged as the primary key.
     */
    public static class Properties {
        public final static Property keyProperty = new Property(0, String.class, "key", true, "KEY");;
        public final static Property timeProperty = new Property(1, Long.class, "time", false, "TIME");;
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Object entity) {
        bindRecord(stmt, (SearchRecord) entity);
    }

    /**
     * clearBindings first so that a null time leaves parameter 2 unbound, which SQLite treats as
     * NULL, instead of keeping a value from an earlier use of the statement.
     */
    protected void bindRecord(SQLiteStatement stmt, SearchRecord entity) {
        stmt.clearBindings();

        stmt.bindString(1, entity.getKey());

        Long time = entity.getTime();
        if (time != null) {
            stmt.bindLong(2, time);
        }

    }

    public void fillRecord(Cursor cursor, SearchRecord record, int offset) {
        record.setKey(cursor.getString(offset + 0));
        // A NULL TIME is kept as a null Long rather than read as 0.
        record.setTime(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
    }

    /**
     * Because KEY is the primary key, replace overwrites the row for a term already saved instead
     * of adding a duplicate; the term then sorts as the newest search.
     */
    public void saveSearch(String key, long time) {
        ContentValues cv = new ContentValues();
        cv.put(Properties.keyProperty.columnName, key);
        cv.put(Properties.timeProperty.columnName, time);
        db.replace(TABLENAME, null, cv);
    }

    /**
     * Builds a new record from the two columns at offset, treating a NULL time the same way
     * fillRecord does.
     */
    public SearchRecord readRecord(Cursor cursor, int offset) {
        SearchRecord record = new SearchRecord( //
                cursor.getString(offset + 0), // key
                cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1) // time
        );
        return record;
    }

    /** @inheritdoc */
    @Override
    public Object getKey(Object entity) {
        return keyOf((SearchRecord) entity);
    }

    /** @inheritdoc */
    @Override
    public Object readKey(Cursor cursor, int offset) {
        return readKeyValue(cursor, offset);
    }

    /** @inheritdoc */
    @Override
    protected Object updateKeyAfterInsert(Object entity, long rowId) {
        return keyAfterInsert((SearchRecord) entity, rowId);
    }
}
