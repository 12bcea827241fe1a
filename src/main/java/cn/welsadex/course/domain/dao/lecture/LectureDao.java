/*
 * Stores a course's chapters and lectures in one SQLite table through greenDAO, and builds them
 * from server JSON. parseSections turns a JSON course tree into Section objects that hold Lecture
 * lists. insertSections flattens that tree into rows, marking chapter rows with TYPE 0 and lecture
 * rows with TYPE 1 and linking each lecture to its chapter through CHAPTER_INDEX; loadSections
 * rebuilds the tree from those rows. Other queries read or update rows by id or course, keep a
 * progress value and an offline flag per lecture, and average lecture progress. Column positions
 * are shared by the Properties ordinals, createTable, bindValues and both readEntity methods, so
 * all of them must change together.
 */
package cn.welsadex.course.domain.dao.lecture;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;

import cn.welsadex.course.domain.CourseDaoSession;
import cn.welsadex.course.control.download.compat.course.ui.lecture.Lecture;
import cn.welsadex.course.domain.entity.lecture.Section;

import de.greenrobot.dao.internal.DaoConfig;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The greenDAO DAO for Lecture entities, keyed by the string lecture id rather than a numeric row
 * id.
 */
public class LectureDao extends AbstractDao<Lecture, String> {

    /**
     * Kept so that attachEntity can hand the session to each entity greenDAO attaches.
     */
    private CourseDaoSession session;

    /**
     * Hand-written queries use this constant, but createTable spells 'LECTURE' literally, so a
     * rename must touch both places.
     */
    public static final String TABLENAME = "LECTURE";

    /**
     * Each ordinal is the column's position in CREATE TABLE. The hand-written queries pass a null
     * projection and read columns by these ordinals, which works only because a null projection
     * returns every column in table order.
     */
    public static class Properties {
        /**
         * This is the only primary-key property. Chapter rows and lecture rows share this key
         * space because both are stored in this table.
         */
        public final static Property LectureId = new Property(0, String.class, "lecture_id", true, "LECTURE_ID");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property Description = new Property(2, String.class, "description", false, "DESCRIPTION");
        public final static Property Url = new Property(3, String.class, "url", false, "URL");
        public final static Property DataSize = new Property(4, Long.class, "data_size", false, "DATA_SIZE");
        /**
         * As written by insertSections, 0 marks a chapter row and 1 marks a lecture row;
         * loadSections and averageProgress filter on these values.
         */
        public final static Property Type = new Property(5, Integer.class, "type", false, "TYPE");
        public final static Property AssetType = new Property(6, String.class, "asset_type", false, "ASSET_TYPE");
        public final static Property ProgressStatus = new Property(7, Float.class, "progress_status", false, "PROGRESS_STATUS");
        public final static Property MarkType = new Property(8, Integer.class, "mark_type", false, "MARK_TYPE");
        /**
         * Set by updateProgress, cleared by clearOfflineMark, and matched against 1 by
         * loadOfflineMarked.
         */
        public final static Property IsOfflineMark = new Property(9, Boolean.class, "is_offline_mark", false, "IS_OFFLINE_MARK");
        public final static Property Length = new Property(10, Long.class, "length", false, "LENGTH");
        /**
         * Chapter rows store their 0-based position here, while lecture rows store the 1-based
         * position of the chapter that owns them.
         */
        public final static Property ChapterIndex = new Property(11, Integer.class, "chapter_index", false, "CHAPTER_INDEX");
        public final static Property LectureIndex = new Property(12, Integer.class, "lecture_index", false, "LECTURE_INDEX");
        public final static Property Index = new Property(13, Integer.class, "index", false, "INDEX");
        public final static Property CanPreview = new Property(14, Boolean.class, "can_preview", false, "CAN_PREVIEW");
        public final static Property VideoId = new Property(15, String.class, "video_id", false, "VIDEO_ID");
        public final static Property VerifyCode = new Property(16, String.class, "verify_code", false, "VERIFY_CODE");
        public final static Property CourseId = new Property(17, String.class, "course_id", false, "COURSE_ID");
    }

    public LectureDao(DaoConfig config, CourseDaoSession daoSession) {
        super(config, daoSession);
        this.session = daoSession;
    }

    /**
     * Builds Sections and their Lectures from the "sections" array. Nothing is written to the
     * database. A missing required key throws JSONException and aborts the whole parse.
     */
    public static List<Section> parseSections(JSONObject params) throws JSONException{
        // A null input returns null, not an empty list, and callers must handle that.
        if (params == null) return null;
        JSONArray sectionsJa = params.getJSONArray("sections");
        List<Section> sections = new ArrayList<Section>();
        // lecture index keeps counting across all sections of the course
        int lectureIndex = 0;
        // Example: if the first section has 3 lectures and the second has 2, their LectureIndex
        // values are 0, 1, 2 and then 3, 4.
        for (int i = 0,len = sectionsJa.length(); i < len; i++) {
            JSONObject sectionJo = sectionsJa.getJSONObject(i);
            Section section = new Section();
            // "_id" and "title" are required for each section, and likewise for each lecture
            // below.
            section.setId(sectionJo.getString("_id"));
            section.setTitle(sectionJo.getString("title"));

            List<Lecture> lectures =
                    new ArrayList<Lecture>();
            JSONArray lecturesJa = sectionJo.getJSONArray("lectures");

            for (int j = 0,len2 = lecturesJa.length(); j < len2; j++) {
                //章或节，每节为一个Lecture对象
                JSONObject lectureJo = lecturesJa.getJSONObject(j);
                Lecture lecture
                        = new Lecture();

                lecture.setLectureId(lectureJo.getString("_id"));
                lecture.setTitle(lectureJo.getString("title"));
                // "rType" is required. url, videoMd5 and status stay unset when absent, whereas
                // size and length default to 0 and videoId defaults to the empty string.
                lecture.setAssetType(lectureJo.getString("rType"));
                if (lectureJo.has("url"))
                    lecture.setUrl(lectureJo.getString("url"));
                lecture.setDataSize(lectureJo.optLong("size",0));
                lecture.setLength(lectureJo.optLong("length",0));

                lecture.setVideoId(lectureJo.optString("videoId",""));

                if (lectureJo.has("videoMd5"))
                    lecture.setVerifyCode(lectureJo.getString("videoMd5"));
                if (lectureJo.has("status"))
                    lecture.setProgressStatus((float)lectureJo.getDouble("status"));
                // Post-increment, so the first lecture of the course gets 0 and the counter keeps
                // counting across sections.
                lecture.setLectureIndex(lectureIndex++);
                // previewTime is read only when "preview" is present; without it, neither
                // CanPreview nor the preview time is set.
                if(lectureJo.has("preview")){
                    lecture.setCanPreview(lectureJo.getBoolean("preview"));
                    lecture.setPreviewTime(lectureJo.optInt("previewTime",0));
                }

                lectures.add(lecture);
            }

            section.setLectures(lectures);

            sections.add(section);
        }

        return sections;
    }

    /**
     * With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS 'LECTURE' (...), so a
     * second call does nothing instead of failing. TITLE and COURSE_ID are NOT NULL, so inserts
     * must supply them.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "'LECTURE' (" +
                "'LECTURE_ID' TEXT PRIMARY KEY NOT NULL ," + // 0: lecture_id
                "'TITLE' TEXT NOT NULL ," + // 1: title
                "'DESCRIPTION' TEXT," + // 2: description
                "'URL' TEXT," + // 3: url
                "'DATA_SIZE' INTEGER," + // 4: data_size
                "'TYPE' INTEGER," + // 5: type
                "'ASSET_TYPE' TEXT," + // 6: asset_type
                "'PROGRESS_STATUS' REAL," + // 7: progress_status
                "'MARK_TYPE' INTEGER," + // 8: mark_type
                "'IS_OFFLINE_MARK' INTEGER," + // 9: is_offline_mark
                "'LENGTH' INTEGER," + // 10: length
                "'CHAPTER_INDEX' INTEGER," + // 11: chapter_index
                "'LECTURE_INDEX' INTEGER," + // 12: lecture_index
                "'INDEX' INTEGER," + // 13: index
                "'CAN_PREVIEW' INTEGER," + // 14: can_preview
                "'VIDEO_ID' TEXT," +  // 15: video_id
                "'VERIFY_CODE' TEXT," + // 16: verify_code
                "'COURSE_ID' TEXT NOT NULL );"); // 17: course_id
    }

    /**
     * Builds one lecture from a flat JSON object. "_id", "courseId", "title" and "lectureNo" are
     * required. Unlike parseSections, the index comes from the server's "lectureNo", and status,
     * videoId, videoMd5 and rType fall back to 0 or the empty string. Type and chapter index are
     * not set.
     */
    public static Lecture fromJson(JSONObject jo) throws JSONException {
        Lecture le = new Lecture();
        le.setLectureId(jo.getString("_id"));
        le.setCourseId(jo.getString("courseId"));
        le.setProgressStatus((float)jo.optDouble("status", 0));
        le.setTitle(jo.getString("title"));
        le.setVideoId(jo.optString("videoId", ""));
        le.setVerifyCode(jo.optString("videoMd5", ""));
        le.setLectureIndex(jo.getInt("lectureNo"));
        le.setAssetType(jo.optString("rType", ""));
        return le;
    }

    /**
     * Returns null when no row matches or an exception occurs. If several rows match, the last one
     * read wins. Only the columns copied below are filled.
     */
    public Lecture loadByCourseAndIndex(String courseId, int index) {
        Cursor cursor = null;
        Lecture lecture = null;
        try {
            // The index is bound as text. SQLite applies the INTEGER column's affinity to the
            // parameter, so "3" compares equal to a stored 3.
            cursor = getDatabase().query(TABLENAME, null,
                    Properties.LectureIndex.columnName + "=? and " + Properties.CourseId.columnName + "=?",
                    new String[]{Integer.toString(index), courseId}, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    lecture = new Lecture();
                    lecture.setCourseId(cursor.getString(Properties.CourseId.ordinal));
                    lecture.setLectureId(cursor.getString(Properties.LectureId.ordinal));
                    lecture.setTitle(cursor.getString(Properties.Title.ordinal));
                    lecture.setAssetType(cursor.getString(Properties.AssetType.ordinal));
                    lecture.setUrl(cursor.getString(Properties.Url.ordinal));
                    lecture.setDataSize(cursor.getLong(Properties.DataSize.ordinal));
                    lecture.setLength(cursor.getLong(Properties.Length.ordinal));
                    lecture.setCanPreview(cursor.getInt(Properties.CanPreview.ordinal) == 0 ? false : true);
                    lecture.setLectureIndex(cursor.getInt(Properties.LectureIndex.ordinal));
                    lecture.setProgressStatus(cursor.getFloat(Properties.ProgressStatus.ordinal));
                    lecture.setVideoId(cursor.getString(Properties.VideoId.ordinal));
                    lecture.setVerifyCode(cursor.getString(Properties.VerifyCode.ordinal));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The cursor is closed on every path, including after a swallowed exception.
            if (cursor != null)
                cursor.close();
        }
        return lecture;
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.getString(0 + offset);
    }

    @Override
    protected String updateKeyAfterInsert(Lecture entity, long rowId) {
        return entity.getLectureId();
    }

    /**
     * Rebuilds the Section tree for a course from chapter and lecture rows. Exceptions are printed
     * and swallowed, so a failure can leave sections without lectures rather than reach the
     * caller.
     */
    public List<Section> loadSections(String courseId) {
        // Reads chapter rows only (TYPE 0), fetching just the id and title, ordered by their
        // 0-based CHAPTER_INDEX.
        Cursor cursor = getDatabase().query(TABLENAME, new String[]{"LECTURE_ID", "TITLE"}, "COURSE_ID=? and TYPE=?",
                new String[]{courseId, String.valueOf(0)}, null,null, "CHAPTER_INDEX ASC");
        List<Section> sections = new ArrayList<Section>();
        try {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    Section section = new Section();
                    section.setId(cursor.getString(0));
                    section.setTitle(cursor.getString(1));
                    sections.add(section);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }

        // The i-th chapter in sorted order receives the lecture rows whose CHAPTER_INDEX is i+1.
        // Example: chapter rows with CHAPTER_INDEX 0 and 1 pick up lectures stored with 1 and 2.
        // This relies on chapter indexes being contiguous from 0, as insertSections writes them.
        for(int i = 0; i < sections.size(); i++) {
            Cursor lecCursor = getDatabase().query(TABLENAME, null, "COURSE_ID=? AND TYPE=? AND CHAPTER_INDEX=? ",
                    new String[]{courseId, String.valueOf(1), String.valueOf(i+1)}, null, null, "LECTURE_INDEX ASC");
            try {
                List<Lecture> list = new ArrayList<Lecture>();
                if (lecCursor != null) {
                    // The numeric positions here are table column positions from the null
                    // projection, and they equal the Properties ordinals.
                    while (lecCursor.moveToNext()) {
                        Lecture lec = new Lecture();
                        lec.setLectureId(lecCursor.getString(0));
                        lec.setTitle(lecCursor.getString(1));
                        lec.setAssetType(lecCursor.getString(6));
                        lec.setUrl(lecCursor.getString(3));
                        lec.setDataSize(lecCursor.getLong(4));
                        lec.setLength(lecCursor.getLong(10));
                        lec.setCanPreview(lecCursor.getInt(14) == 0 ? false : true);
                        lec.setLectureIndex(lecCursor.getInt(12));
                        lec.setProgressStatus(lecCursor.getFloat(7));

                        lec.setVideoId(lecCursor.getString(15));
                        lec.setVerifyCode(lecCursor.getString(16));

                        list.add(lec);
                    }
                }
                // Reached only if reading the rows did not throw; otherwise this section keeps no
                // lecture list set.
                sections.get(i).setLectures(list);
            } catch (Exception e ) {
                e.printStackTrace();
            } finally {
                lecCursor.close();
            }
        }

        return sections;
    }

    @Override
    public void readEntity(Cursor cursor, Lecture entity, int offset) {
        entity.setLectureId(cursor.getString(offset + 0));
        entity.setTitle(cursor.getString(offset + 1));
        entity.setDescription(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setDataSize(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setType(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setAssetType(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setProgressStatus(cursor.isNull(offset + 7) ? null : cursor.getFloat(offset + 7));
        entity.setMarkType(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setIsOfflineMark(cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0);
        entity.setLength(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
        entity.setChapterIndex(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setLectureIndex(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        entity.setIndex(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
        entity.setCanPreview(cursor.isNull(offset + 14) ? null : cursor.getShort(offset + 14) != 0);
        entity.setVideoId(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setVerifyCode(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        // No null check is made because COURSE_ID is declared NOT NULL.
        entity.setCourseId(cursor.getString(offset + 17));
     }

    @Override
    protected void bindValues(SQLiteStatement stmt, Lecture entity) {
        stmt.clearBindings();
        // Id, title and course id are bound without checks, and Android's bindString throws
        // IllegalArgumentException on null.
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
 
        Long data_size = entity.getDataSize();
        if (data_size != null) {
            stmt.bindLong(5, data_size);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(6, type);
        }
 
        String asset_type = entity.getAssetType();
        if (asset_type != null) {
            stmt.bindString(7, asset_type);
        }
 
        Float progress_status = entity.getProgressStatus();
        if (progress_status != null) {
            // The Float is widened to double because SQLite REAL is bound as double.
            stmt.bindDouble(8, progress_status);
        }
 
        Integer mark_type = entity.getMarkType();
        if (mark_type != null) {
            stmt.bindLong(9, mark_type);
        }
 
        Boolean is_offline_mark = entity.getIsOfflineMark();
        if (is_offline_mark != null) {
            // Booleans are stored as 1 or 0, and readEntity turns any nonzero value back into
            // true.
            stmt.bindLong(10, is_offline_mark ? 1L: 0L);
        }
 
        Long length = entity.getLength();
        if (length != null) {
            stmt.bindLong(11, length);
        }
 
        Integer chapter_index = entity.getChapterIndex();
        if (chapter_index != null) {
            stmt.bindLong(12, chapter_index);
        }
 
        Integer lecture_index = entity.getLectureIndex();
        if (lecture_index != null) {
            stmt.bindLong(13, lecture_index);
        }
 
        Integer index = entity.getIndex();
        if (index != null) {
            stmt.bindLong(14, index);
        }
 
        Boolean can_preview = entity.getCanPreview();
        if (can_preview != null) {
            stmt.bindLong(15, can_preview ? 1L: 0L);
        }
 
        String video_id = entity.getVideoId();
        if (video_id != null) {
            stmt.bindString(16, video_id);
        }
 
        String verify_code = entity.getVerifyCode();
        if (verify_code != null) {
            stmt.bindString(17, verify_code);
        }
        stmt.bindString(18, entity.getCourseId());
    }

    @Override
    protected void attachEntity(Lecture entity) {
        // The session is attached after greenDAO's own bookkeeping.
        super.attachEntity(entity);
        entity.setDaoSession(session);
    }

    /**
     * Writes the progress and mark type and sets the offline flag to true in one update. The
     * update matches by primary key, so it touches at most one row. An unknown id changes nothing,
     * and exceptions are only printed.
     */
    public void updateProgress(String lectureId, float status, int markType) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(Properties.ProgressStatus.columnName, status);
            contentValues.put(Properties.MarkType.columnName, markType);
            contentValues.put(Properties.IsOfflineMark.columnName,true);
            getDatabase().update(TABLENAME,contentValues,Properties.LectureId.columnName + "=?", new String[]{lectureId});
        } catch (Exception e) {
             e.printStackTrace();
        }
    }

    /**
     * Example: for two sections, the chapter rows get CHAPTER_INDEX 0 and 1 and INDEX 1 and 2, and
     * their lectures get CHAPTER_INDEX 1 and 2. insertOrReplace overwrites any row with the same
     * id, so saving the same course again refreshes its rows. The passed Lecture objects are
     * modified.
     */
    public void insertSections(String courseId, List<Section> sections) {
        for (int i = 0; i < sections.size(); i++) {
            //将Section转为Lecture, 同时将章的信息也保存到lecture表
            Section section = sections.get(i);
            Lecture lecture = new Lecture();
            lecture.setLectureId(section.getId());
            lecture.setCourseId(courseId);
            lecture.setTitle(section.getTitle());
            // A chapter row sets only its id, course, title, type and indexes, and leaves the
            // other columns at what a fresh Lecture holds.
            lecture.setType(0);
            lecture.setChapterIndex(i);
            lecture.setIndex(i+1);
            this.insertOrReplace(lecture);
            List<Lecture> lectures = sections.get(i).getLectures();

            for (int j = 0; j < lectures.size(); j++) {
                Lecture le = lectures.get(j);

                le.setCourseId(courseId);
                //所属章的索引
                le.setChapterIndex(i+1);
                // Lecture rows are TYPE 1, which is what loadSections and averageProgress select.
                le.setType(1);
                this.insertOrReplace(le);
            }
        }
    }

    /**
     * Sets the offline flag to false on the row with this id, so loadOfflineMarked no longer
     * returns it. Exceptions are printed only.
     */
    public void clearOfflineMark(String lectureId) {
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put(Properties.IsOfflineMark.columnName,false);
            getDatabase().update(TABLENAME,contentValues,Properties.LectureId.columnName + "=?", new String[]{lectureId});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Lecture readEntity(Cursor cursor, int offset) {
        Lecture entity = new Lecture(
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
                cursor.getString(offset + 17), // course_id
                0
        );
        return entity;
    }
 
    @Override
    public String getKey(Lecture entity) {
        // A null entity gives a null key instead of throwing.
        return entity != null ? entity.getLectureId() : null;
    }    

    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Returns rows of the course whose offline flag is 1, and fills only the id, progress and mark
     * type of each. The result is an empty list when no row matches.
     */
    public List<Lecture> loadOfflineMarked(String courseId) {
        Cursor cursor = getDatabase().query(TABLENAME, null,
                Properties.CourseId.columnName + "=? and " + Properties.IsOfflineMark.columnName + "=?",
                new String[]{courseId, Integer.toString(1)}, null, null, null);
        List<Lecture> list = new ArrayList<Lecture>();

        try {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    Lecture lecture = new Lecture();
                    lecture.setLectureId(cursor.getString(Properties.LectureId.ordinal));
                    lecture.setProgressStatus(cursor.getFloat(Properties.ProgressStatus.ordinal));
                    lecture.setMarkType(cursor.getInt(Properties.MarkType.ordinal));
                    list.add(lecture);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * Averages PROGRESS_STATUS over the course's lecture rows (TYPE 1), leaving chapter rows out.
     * Example: progress values 0.5, 1.0 and 0 give a sum of 1.5 and a count of 3, so the result is
     * 0.5.
     */
    public float averageProgress(String courseId) {
        Cursor cursor = getDatabase().query(TABLENAME, null,
                Properties.CourseId.columnName + "=? and " + Properties.Type.columnName  + "=?",
                new String[]{courseId, Integer.toString(1)}, null, null, null);
        float sum = 0;
        float cou = 0;
        try {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    sum += cursor.getFloat(Properties.ProgressStatus.ordinal);
                    cou++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
        // With no lecture rows, 0 is returned instead of 0/0, which would be NaN in float
        // division.
        return cou == 0 ? 0 : sum/cou;
    }

    /**
     * Matches on the primary key, so at most one row is read. Returns null when the id is absent
     * or the query throws, and fills the same columns as loadByCourseAndIndex.
     */
    public Lecture loadByLectureId(String lectureId) {
        Cursor cursor = null;
        Lecture lecture = null;
        try {
            cursor = getDatabase().query(TABLENAME, null,
                    Properties.LectureId.columnName + "=?", new String[]{lectureId}, null, null, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    lecture = new Lecture();
                    lecture.setCourseId(cursor.getString(Properties.CourseId.ordinal));
                    lecture.setLectureId(cursor.getString(Properties.LectureId.ordinal));
                    lecture.setTitle(cursor.getString(Properties.Title.ordinal));
                    lecture.setAssetType(cursor.getString(Properties.AssetType.ordinal));
                    lecture.setUrl(cursor.getString(Properties.Url.ordinal));
                    lecture.setDataSize(cursor.getLong(Properties.DataSize.ordinal));
                    lecture.setLength(cursor.getLong(Properties.Length.ordinal));
                    lecture.setCanPreview(cursor.getInt(Properties.CanPreview.ordinal) == 0 ? false : true);
                    lecture.setLectureIndex(cursor.getInt(Properties.LectureIndex.ordinal));
                    lecture.setProgressStatus(cursor.getFloat(Properties.ProgressStatus.ordinal));
                    lecture.setVideoId(cursor.getString(Properties.VideoId.ordinal));
                    lecture.setVerifyCode(cursor.getString(Properties.VerifyCode.ordinal));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return lecture;
    }

    public void deleteByCourse(String courseId) {
        try {
            // Removes both chapter rows and lecture rows, because both carry COURSE_ID.
            getDatabase().delete(TABLENAME,Properties.CourseId.columnName + "=?",new String[]{courseId});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
