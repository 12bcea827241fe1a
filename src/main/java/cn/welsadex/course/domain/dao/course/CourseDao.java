/*
 * Maps Course entities to and from the COURSE SQLite table through greenDAO's AbstractDao, and
 * builds Course objects from server JSON. The Properties ordinals, the column order in
 * createTable, the cursor offsets in readEntity and the bind indexes in bindValues must stay
 * aligned: the column with ordinal n is read at offset + n and bound at parameter n + 1. The
 * primary key is the string course id, so no key is taken from SQLite's row id after an insert.
 * The static JSON parsers differ mainly in which fields are required (getX throws JSONException
 * when a key is missing) and which fall back to defaults, and the list parsers hand each array
 * element to one of them. The two paging queries split stored rows by whether progress equals 1.0.
 */
package cn.welsadex.course.domain.dao.course;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import cn.welsadex.course.domain.CourseDaoSession;
import cn.welsadex.course.domain.dao.MarkParser;
import cn.welsadex.course.domain.entity.course.Course;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 
 * DAO for table "COURSE".
*/
public class CourseDao extends AbstractDao<Course, String> {

	/**
	 * The paging queries use this name, but createTable spells 'COURSE' literally, so a rename
	 * must change both.
	 */
	public static final String TABLENAME = "COURSE";

	/**
	 * Each ordinal is the column's position in the table and cursor; columnName is what the paging
	 * queries put into their selection and order clauses.
	 */
	public static class Properties {

		/**
		 * The only property flagged as primary key; it maps to a TEXT column, so keys are strings,
		 * not row ids.
		 */
		public final static Property courseId = new Property(0, String.class,
				"course_id", true, "COURSE_ID");
		public final static Property title = new Property(1, String.class,
				"title", false, "TITLE");
		public final static Property overview = new Property(2, String.class,
				"overview", false, "OVERVIEW");
		public final static Property detail = new Property(3, String.class,
				"detail", false, "DETAIL");
		public final static Property url = new Property(4, String.class, "url",
				false, "URL");
		public final static Property iconUrl = new Property(5, String.class,
				"icon_url", false, "ICON_URL");
		public final static Property coverUrl = new Property(6, String.class,
				"cover_url", false, "COVER_URL");
		public final static Property providerId = new Property(7, String.class,
				"provider_id", false, "PROVIDER_ID");
		public final static Property providerName = new Property(8,
				String.class, "provider_name", false, "PROVIDER_NAME");
		public final static Property progress = new Property(9, Float.class,
				"progress", false, "PROGRESS");
		public final static Property numLectures = new Property(10,
				Integer.class, "num_lectures", false, "NUM_LECTURES");
		public final static Property numSubscribers = new Property(11,
				Integer.class, "num_subscribers", false, "NUM_SUBSCRIBERS");
		public final static Property length = new Property(12, Long.class,
				"length", false, "LENGTH");
		public final static Property dataSize = new Property(13, Long.class,
				"data_size", false, "DATA_SIZE");
		public final static Property avgRatting = new Property(14, Float.class,
				"avg_ratting", false, "AVG_RATTING");
		/**
		 * Boolean properties are stored as INTEGER columns holding 1 or 0 and are turned back into
		 * Booleans by comparing with zero.
		 */
		public final static Property isMyCourse = new Property(15,
				Boolean.class, "is_my_course", false, "IS_MY_COURSE");
		public final static Property enrollTime = new Property(16, Long.class,
				"enroll_time", false, "ENROLL_TIME");
		/**
		 * Float properties map to REAL columns and are written with bindDouble, which widens them
		 * to double.
		 */
		public final static Property inAppPurchasePrice = new Property(17,
				Float.class, "in_app_purchase_price", false,
				"IN_APP_PURCHASE_PRICE");
		public final static Property originalPrice = new Property(18,
				Float.class, "original_price", false, "ORIGINAL_PRICE");
		public final static Property lastAccessTime = new Property(19,
				Long.class, "last_access_time", false, "LAST_ACCESS_TIME");
		public final static Property introduceVideoId = new Property(20,
				String.class, "introduce_videoid", false, "INTRODUCE_VIDEOID");
		public final static Property hidden = new Property(21, Boolean.class,
				"hidden", false, "HIDDEN");
		public final static Property hasBusiness = new Property(22,
				Boolean.class, "has_business", false, "HAS_BUSINESS");
	};

	/**
	 * The config supplies the database and statements that the inherited query and insert methods
	 * use.
	 */
	public CourseDao(DaoConfig config, CourseDaoSession daoSession) {
		super(config, daoSession);
	}

	/** 创建表 */
	public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
		// With ifNotExists true, a second call on a database that already has the table does
		// nothing; with false, execSQL throws if the table exists.
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		// Only COURSE_ID and TITLE are NOT NULL; every other column accepts NULL, which readEntity
		// turns back into a null field.
		db.execSQL("CREATE TABLE "
				+ constraint
				+ "'COURSE' ("
				+ "'COURSE_ID' TEXT PRIMARY KEY NOT NULL ,"
				+ "'TITLE' TEXT NOT NULL ,"
				+ "'OVERVIEW' TEXT," + "'DETAIL' TEXT,"
				+ "'URL' TEXT," + "'ICON_URL' TEXT," + "'COVER_URL' TEXT,"
				+ "'PROVIDER_ID' TEXT," + "'PROVIDER_NAME' TEXT,"
				+ "'PROGRESS' REAL," + "'NUM_LECTURES' INTEGER,"
				+ "'NUM_SUBSCRIBERS' INTEGER," + "'LENGTH' INTEGER,"
				+ "'DATA_SIZE' INTEGER," + "'AVG_RATTING' REAL,"
				+ "'IS_MY_COURSE' INTEGER," + "'ENROLL_TIME' INTEGER,"
				+ "'IN_APP_PURCHASE_PRICE' REAL," + "'ORIGINAL_PRICE' REAL,"
				+ "'LAST_ACCESS_TIME' INTEGER," + "'INTRODUCE_VIDEOID' TEXT," + "'HIDDEN' INTEGER,"
				+ "'HAS_BUSINESS' INTEGER);");
	}

	/** Reads the values from the cursor and creates a new entity. */
	public Course readEntity(Cursor cursor, int offset) {
		// Offset lets this row start part-way through a wider cursor; courseId and title skip the
		// isNull check because the schema forbids NULL there, and a boolean column reads true for
		// any nonzero value, e.g. a stored 2.
		Course course = new Course(cursor.getString(offset + 0), // courseId
				cursor.getString(offset + 1), // title
				cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // overview
				cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // detail
				cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // url
				cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // iconUrl
				cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // coverUrl
				cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // providerId
				cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // providerName
				cursor.isNull(offset + 9) ? null : cursor.getFloat(offset + 9), // progress
				cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // numLectures
				cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // numSubscribers
				cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12), // length
				cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13), // dataSize
				cursor.isNull(offset + 14) ? null : cursor.getFloat(offset + 14), // avgRatting
				cursor.isNull(offset + 15) ? null : cursor.getShort(offset + 15) != 0, // isMyCourse
				cursor.isNull(offset + 16) ? null : cursor.getLong(offset + 16), // enrollTime
				cursor.isNull(offset + 17) ? null : cursor.getFloat(offset + 17), // inAppPurchasePrice
				cursor.isNull(offset + 18) ? null : cursor.getFloat(offset + 18), // originalPrice
				cursor.isNull(offset + 19) ? null : cursor.getLong(offset + 19), // lastAccessTime
				cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // introduceVideoId
				cursor.isNull(offset + 21) ? null :  cursor.getShort(offset + 21) != 0, // hidden
				cursor.isNull(offset + 22) ? null : cursor.getShort(offset + 22) != 0  // hasBusiness
		);
		return course;
	}

	/** Reads the values from the cursor into an existing entity. */
	public void readEntity(Cursor cursor, Course entity, int offset) {
		// Every field is overwritten, so a NULL column clears a value the entity held before
		// rather than keeping it.
		entity.setCourseId(cursor.getString(offset + 0)); // courseId
		entity.setTitle(cursor.getString(offset + 1)); // title
		entity.setOverview(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2)); // overview
		entity.setDetail(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3)); // detail
		entity.setUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4)); // url
		entity.setIconUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5)); // iconUrl
		entity.setCoverUrl(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6)); // coverUrl
		entity.setProviderId(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7)); // providerId
		entity.setProviderName(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8)); // providerName
		entity.setProgress(cursor.isNull(offset + 9) ? null : cursor.getFloat(offset + 9)); // progress
		entity.setNumLectures(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10)); // numLectures
		entity.setNumSubscribers(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11)); // numSubscribers
		entity.setLength(cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12)); // length
		entity.setDataSize(cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13)); // dataSize
		entity.setAvgRatting(cursor.isNull(offset + 14) ? null : cursor.getFloat(offset + 14)); // avgRatting
		entity.setIsMyCourse(cursor.isNull(offset + 15) ? null : cursor.getShort(offset + 15) != 0); // isMyCourse
		entity.setEnrollTime(cursor.isNull(offset + 16) ? null : cursor.getLong(offset + 16)); // enrollTime
		entity.setInAppPurchasePrice(cursor.isNull(offset + 17) ? null : cursor.getFloat(offset + 17)); // inAppPurchasePrice
		entity.setOriginalPrice(cursor.isNull(offset + 18) ? null : cursor.getFloat(offset + 18)); // originalPrice
		entity.setLastAccessTime(cursor.isNull(offset + 19) ? null : cursor.getLong(offset + 19)); // lastAccessTime
		entity.setIntroduceVideoId(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20)); // introduceVideoId
		entity.setHidden(cursor.isNull(offset + 21) ? null :  cursor.getShort(offset + 21) != 0);  // hidden
		entity.setHasBusiness(cursor.isNull(offset + 22) ? null : cursor.getShort(offset + 22) != 0); // hasBusiness
	}

	/** Binds the entity data to the insert statement. */
	@Override
	protected void bindValues(SQLiteStatement stmt, Course entity) {
		// The statement is reused between entities, so clearing first keeps a null field as NULL
		// instead of inheriting the previous entity's bound value.
		stmt.clearBindings();

		// Bound without a null check because both columns are NOT NULL; Android's bindString
		// throws IllegalArgumentException when given null.
		stmt.bindString(1, entity.getCourseId());
		stmt.bindString(2, entity.getTitle());

		String overview = entity.getOverview();
		if (overview != null) {
			stmt.bindString(3, overview);
		}

		String detail = entity.getDetail();
		if (detail != null) {
			stmt.bindString(4, detail);
		}

		 String url = entity.getUrl();
		 if (url != null) {
		 stmt.bindString(5, url);
		 }

		String iconUrl = entity.getIconUrl();
		if (iconUrl != null) {
			stmt.bindString(6, iconUrl);
		}

		String coverUrl = entity.getCoverUrl();
		if (coverUrl != null) {
			stmt.bindString(7, coverUrl);
		}

		 String providerId = entity.getProviderId();
		 if (providerId != null) {
		 stmt.bindString(8, providerId);
		 }

		 String providerName = entity.getProviderName();
		 if (providerName != null) {
		 stmt.bindString(9, providerName);
		 }

		Float progress = entity.getProgress();
		if (progress != null) {
			// Skipping a null field leaves parameter 10 unbound, which clearBindings has already
			// reset to NULL.
			stmt.bindDouble(10, progress);
		}

		 Integer numLectures = entity.getNumLectures();
		 if (numLectures != null) {
		 stmt.bindLong(11, numLectures);
		 }

		Integer numSubscribers = entity.getNumSubscribers();
		if (numSubscribers != null) {
			stmt.bindLong(12, numSubscribers);
		}

		 Long length = entity.getLength();
		 if (length != null) {
		 stmt.bindLong(13, length);
		 }

		Long dataSize = entity.getDataSize();
		if (dataSize != null) {
			stmt.bindLong(14, dataSize);
		}

		Float avgRatting = entity.getAvgRatting();
		if (avgRatting != null) {
			stmt.bindDouble(15, avgRatting);
		}

		 Boolean isMyCourse = entity.getIsMyCourse();
		 if (isMyCourse != null) {
		 // Writes 1 or 0, which readEntity reads back through its nonzero test.
		 stmt.bindLong(16, isMyCourse ? 1l : 0l);
		 }

		 Long enrollTime = entity.getEnrollTime();
		 if (enrollTime != null) {
		 stmt.bindLong(17, enrollTime);
		 }

		Float inAppPurchasePrice = entity.getInAppPurchasePrice();
		if (inAppPurchasePrice != null) {
			stmt.bindDouble(18, inAppPurchasePrice);
		}

		Float originalPrice = entity.getOriginalPrice();
		if (originalPrice != null) {
			stmt.bindDouble(19, originalPrice);
		}

		 Long lastAccessTime = entity.getLastAccessTime();
		 if (lastAccessTime != null) {
		 stmt.bindLong(20, lastAccessTime);
		 }
		 
		 String introduceVideoId = entity.getIntroduceVideoId();
		 if (introduceVideoId != null) {
			 stmt.bindString(21, introduceVideoId);
		 }
		 
		 Boolean hidden = entity.getHidden();  
		 if(hidden != null){
			 stmt.bindLong(22, hidden?1l:0l);
		 }
		 Boolean hasBusiness = entity.getHasBusiness(); 
		 if(hasBusiness != null){
			 // The last parameter, 23, matches ordinal 22 plus one; adding a column means
			 // extending createTable, both readEntity methods and this method in the same order.
			 stmt.bindLong(23, hasBusiness?1l:0l); 
		 }
	}

	/** @inheritdoc */
	@Override
	public String readKey(Cursor cursor, int offset) {
		// Column 0 is COURSE_ID, the primary key.
		return cursor.getString(offset + 0);
	}

	/** @inheritdoc */
	@Override
	public String getKey(Course entity) {
		// A null entity yields a null key instead of throwing.
		return entity != null ? entity.getCourseId() : null;
	}

	/** @inheritdoc */
	@Override
	protected boolean isEntityUpdateable() {
		// Lets the inherited update paths write an existing row by its key.
		return true;
	}

	@Override
	protected String updateKeyAfterInsert(Course entity, long rowId) {
		// rowId is ignored because the key is the string course id the entity already carries.
		return entity.getCourseId();
	}

	public static List<Course> parseCoursesWithProgress(JSONArray array)
			throws JSONException {
		List<Course> list = new ArrayList<Course>();
		// getJSONObject throws when an element is not an object, and that JSONException aborts the
		// whole list.
		for (int i = 0; i < array.length(); i++) {
			list.add(parseCourseWithProgress(array.getJSONObject(i)));
		}
		return list;
	}

	public static List<Course> parseCourses(JSONArray array)
			throws JSONException {
		List<Course> list = new ArrayList<Course>();
		for (int i = 0; i < array.length(); i++) {
			list.add(parseCourse(array.getJSONObject(i)));
		}
		return list;
	}

	/**
	 * A null object gives null rather than an empty list; a missing "courses" array throws.
	 */
	public static List<Course> parseCourseList(JSONObject jObj)
			throws JSONException {
		if (jObj == null) {
			return null;
		}
		return parseCourses(jObj.getJSONArray("courses"));
	}

	/**
	 * Same as parseCourseList but reads the "relativeCourses" array.
	 */
	public static List<Course> parseRelativeCourses(JSONObject jObj)
			throws JSONException {
		if (jObj == null) {
			return null;
		}
		return parseCourses(jObj.getJSONArray("relativeCourses"));
	}

	/**
	 * Like parseCourseList, but each element also gets progress filled in.
	 */
	public static List<Course> parseCourseListWithProgress(JSONObject jObj)
			throws JSONException {
		if (jObj == null) {
			return null;
		}
		JSONArray array = jObj.getJSONArray("courses");
		return parseCoursesWithProgress(array);
	}
	
	/**
	 * 严格检查每个字段
	 */
	public static Course parseCourseStrict(JSONObject course) 
			throws JSONException {
		// Stricter than parseCourse: _id, enrollNum, iconUrl, price, title and rate are required,
		// and any one missing throws JSONException.
		if (course == null) {
			return null;
		}

		Course c = new Course();
		c.setCourseId(course.getString("_id"));
		c.setNumSubscribers(course.getInt("enrollNum"));
		// org.json's optString returns an empty string, not null, when the key is absent, so
		// details and overview are never null here.
		c.setDetail(course.optString("details"));
		c.setIconUrl(course.getString("iconUrl"));
		c.setCoverUrl(course.optString("bgUrl"));
		// optDouble without a fallback gives NaN when listPrice is absent, so the stored price
		// becomes Float.NaN, not null.
		c.setOriginalPrice((float) course.optDouble("listPrice"));
		c.setInAppPurchasePrice((float) course.getDouble("price"));
		c.setOverview(course.optString("overview"));
		c.setTitle(course.getString("title"));
		c.setAvgRatting((float) course.getDouble("rate"));
		// Missing length, totalLectures, enrolled, hidden and progress default to 0 or false, so
		// these fields are never null after parsing.
		c.setLength(course.optLong("length", 0));
		c.setNumLectures(course.optInt("totalLectures", 0));
		c.setIsMyCourse(course.optBoolean("enrolled", false));
		c.setHidden(course.optBoolean("hidden", false));
		c.setProgress((float) course.optDouble("progress", 0));
		// isBusiness defaults to false when absent.
		c.setHasBusiness((course.optBoolean("isBusiness", false)) ? true : false);
		// Marks are set only when the key exists; otherwise the Course keeps whatever its
		// constructor gives.
		if (course.has("marks")) {
			c.setMarks(MarkParser.parseList(course.getJSONArray("marks")));
		}

		if (course.has("videoId")) {
			c.setIntroduceVideoId(course.getString("videoId"));
		}
		return c;
	}
	
	/**
	 * 没有进度
	 */
	public static Course parseCourse(JSONObject course) throws JSONException {
		// Lenient variant: only _id, price and title are required; progress and hasBusiness are
		// never set.
		if (course == null) {
			return null;
		}

		Course c = new Course();
		c.setCourseId(course.getString("_id"));
		c.setNumSubscribers(course.optInt("enrollNum", 0));
		c.setDetail(course.optString("details"));
		// The explicit null fallback makes a missing iconUrl or bgUrl come out as null, unlike
		// optString without a fallback, which gives an empty string.
		c.setIconUrl(course.optString("iconUrl", null));
		c.setCoverUrl(course.optString("bgUrl", null));
		c.setOriginalPrice((float) course.optDouble("listPrice"));
		c.setInAppPurchasePrice((float) course.getDouble("price"));
		c.setOverview(course.optString("overview"));
		c.setProviderName(course.optString("providerName", ""));
		c.setTitle(course.getString("title"));
		// A missing rate becomes 0 instead of throwing as in parseCourseStrict.
		c.setAvgRatting((float) course.optDouble("rate", 0));
		c.setLength(course.optLong("length", 0));
		c.setNumLectures(course.optInt("totalLectures", 0));
		// optBoolean without a fallback gives false when enrolled is absent.
		c.setIsMyCourse(course.optBoolean("enrolled"));
		c.setHidden(course.optBoolean("hidden", false));
		if (course.has("videoId")) {
			c.setIntroduceVideoId(course.getString("videoId"));
		}
		// optJSONArray returns null when marks is absent or not an array, and that null is handed
		// straight to MarkParser.parseList.
		c.setMarks(MarkParser.parseList(course.optJSONArray("marks")));

		return c;
	}

	/**
	 * Same field handling as parseCourse except that progress is read (default 0), rate is
	 * required, and price and hasBusiness are not set.
	 */
	public static Course parseCourseWithProgress(JSONObject course)
			throws JSONException {
		if (course == null) {
			return null;
		}

		Course c = new Course();
		c.setCourseId(course.getString("_id"));
		c.setNumSubscribers(course.optInt("enrollNum", 0));
		c.setDetail(course.optString("details"));
		c.setIconUrl(course.optString("iconUrl", null));
		// Unlike parseCourse, a missing bgUrl gives an empty string here, not null.
		c.setCoverUrl(course.optString("bgUrl"));
		c.setOriginalPrice((float) course.optDouble("listPrice"));
		c.setProgress((float) course.optDouble("progress", 0));
		c.setOverview(course.optString("overview"));
		c.setProviderName(course.optString("providerName", ""));
		c.setTitle(course.getString("title"));
		c.setAvgRatting((float) course.getDouble("rate"));
		c.setLength(course.optLong("length", 0));
		c.setNumLectures(course.optInt("totalLectures", 0));
		c.setIsMyCourse(course.optBoolean("enrolled"));
		c.setHidden(course.optBoolean("hidden", false));
		if (course.has("videoId")) {
			c.setIntroduceVideoId(course.getString("videoId"));
		}
		c.setMarks(MarkParser.parseList(course.optJSONArray("marks")));

		return c;
	}

	/**
	 * 从数据库获取已学完的课程列表
	 */
	public List<Course> queryCoursesExact(int pageStart, int pageLimit){
		// Returns finished courses, those whose progress is exactly 1.0, newest enrollment first.
		List<Course> myCourses = new ArrayList<Course>();
		
		// 查询所有已学完的课程
		String selection = Properties.progress.columnName + "=?";
		// The parameter is bound as the text "1.0"; because PROGRESS has REAL affinity, SQLite
		// converts it to a number before comparing, so rows holding 1.0 match, while NULL progress
		// rows match neither this query nor the <> query in queryCourses.
		String[] selectionArgs = new String[] { Float.toString(1.0f) };
		String groupBy = null;
		String having = null;
		String orderBy = Properties.enrollTime.columnName + "  DESC";
		// SQLite reads "offset,count", so pageLimit acts as an exclusive end index: pageStart 20
		// and pageLimit 40 give "20,20", skipping 20 rows and returning at most 20; a pageLimit
		// below pageStart gives a negative count, which SQLite treats as no upper bound.
		String limit = pageStart + "," + (pageLimit - pageStart);
	// db is the database inherited from AbstractDao; a null column list selects every column in
	// table order, which is what lets Properties ordinals be used as cursor indexes below.
	Cursor learingCourse = db.query(TABLENAME, null, selection, selectionArgs,
			groupBy, having, orderBy, limit);

		if (learingCourse != null) {
			try {
				// Only the columns a list screen shows are copied; overview, prices, ratings and
				// the other fields stay as the no-argument constructor leaves them.
				while (learingCourse.moveToNext()) {
					Course course = new Course();
					course.setCourseId(learingCourse.getString(Properties.courseId.ordinal));
					course.setTitle(learingCourse.getString(Properties.title.ordinal));
					course.setIconUrl(learingCourse.getString(Properties.iconUrl.ordinal));
					course.setCoverUrl(learingCourse.getString(Properties.coverUrl.ordinal));
					course.setProgress(learingCourse.getFloat(Properties.progress.ordinal));
					course.setProviderId(learingCourse.getString(Properties.providerId.ordinal));
					course.setProviderName(learingCourse.getString(Properties.providerName.ordinal));
					course.setEnrollTime(learingCourse.getLong(Properties.enrollTime.ordinal));
					course.setNumLectures(learingCourse.getInt(Properties.numLectures.ordinal));
					course.setLength(learingCourse.getLong(Properties.length.ordinal));
					// getLong returns a primitive that is boxed here, so the null check never
					// fails; a stored 1 gives true and a stored 0 gives false.
					Long hasBusiness = learingCourse.getLong(Properties.hasBusiness.ordinal);
					course.setHasBusiness(hasBusiness != null && hasBusiness >= 1);
					myCourses.add(course);
				}
			} catch (Exception e) {
				// An exception part-way through is printed and the courses read so far are still
				// returned; finally closes the cursor on both paths.
				e.printStackTrace();
			} finally {
				learingCourse.close();
			}
		}

		return myCourses;
	}
	
	/**
	 * 从数据库获取课程列表
	 * 
	 * @return 课程列表
	 */
	public List<Course> queryCourses(int pageStart, int pageLimit) {
		// Returns courses still in progress: every row whose progress is not 1.0, ordered by
		// newest enrollment.
		List<Course> myCourses = new ArrayList<Course>();
		
		// 查询所有学习中的课程
		String selection = Properties.progress.columnName + "<>?";
		String[] selectionArgs = new String[] { Float.toString(1.0f) };
		String groupBy = null;
		String having = null;
		String orderBy = Properties.enrollTime.columnName + "  DESC";
		// Same paging arithmetic as queryCoursesExact: the count is pageLimit minus pageStart.
		String limit = pageStart + "," + (pageLimit - pageStart);
	Cursor learingCourse = db.query(TABLENAME, null, selection, selectionArgs,
			groupBy, having, orderBy, limit);

		if (learingCourse != null) {
			try {
				while (learingCourse.moveToNext()) {
					Course course = new Course();
					course.setCourseId(learingCourse.getString(Properties.courseId.ordinal));
					course.setTitle(learingCourse.getString(Properties.title.ordinal));
					course.setCoverUrl(learingCourse.getString(Properties.coverUrl.ordinal));
					course.setIconUrl(learingCourse.getString(Properties.iconUrl.ordinal));
					course.setProgress(learingCourse.getFloat(Properties.progress.ordinal));
					course.setProviderId(learingCourse.getString(Properties.providerId.ordinal));
					course.setProviderName(learingCourse.getString(Properties.providerName.ordinal));
					course.setEnrollTime(learingCourse.getLong(Properties.enrollTime.ordinal));
					course.setNumLectures(learingCourse.getInt(Properties.numLectures.ordinal));
					course.setLength(learingCourse.getLong(Properties.length.ordinal));
					Long hasBusiness = learingCourse.getLong(Properties.hasBusiness.ordinal);
					course.setHasBusiness(hasBusiness != null && hasBusiness >= 1);
					myCourses.add(course);
				}
			} catch (Exception e) {
				// As in queryCoursesExact, failures are printed, partial results returned and the
				// cursor always closed.
				e.printStackTrace();
			} finally {
				learingCourse.close();
			}
		}

		return myCourses;
	}

	/**
	 * 解析包含进度和报名时间的课程列表
	 */
	public List<Course> parseCourseListWithMarks(JSONObject jObj)
			throws JSONException {
		// Unlike the other parsers this is an instance method, though it reads no DAO state; a
		// null object returns null.
		if (jObj == null) {
			return null;
		}
		List<Course> courses = new ArrayList<Course>();
		JSONArray array_courses = jObj.getJSONArray("courses");
		for (int i = 0; i < array_courses.length(); i++) {
			JSONObject course = array_courses.getJSONObject(i);
			Course c = new Course();
			// _id, title, bgUrl, iconUrl, progress, providerId, enrollTime, enrollNum and
			// totalLectures are all required, and one missing key in any element throws and drops
			// the whole list.
			c.setCourseId(course.getString("_id"));
			c.setTitle(course.getString("title"));
			c.setCoverUrl(course.getString("bgUrl"));
			c.setIconUrl(course.getString("iconUrl"));
			c.setProgress((float) course.getDouble("progress"));
			c.setProviderId(course.getString("providerId"));
			// A missing providerName becomes an empty string and a missing length becomes 0.
			c.setProviderName(course.optString("providerName", ""));
			c.setEnrollTime(course.getLong("enrollTime"));
			c.setNumSubscribers(course.getInt("enrollNum"));
			c.setLength(course.optLong("length", 0));
			c.setNumLectures(course.getInt("totalLectures"));
			// isBusiness defaults to false when absent.
			c.setHasBusiness((course.optBoolean("isBusiness", false)) ? true : false);
			// Marks and videoId are set only when their keys exist, so an absent key leaves those
			// fields untouched.
			if (course.has("marks")) {
				c.setMarks(MarkParser.parseList(course.getJSONArray("marks")));
			}
			if (course.has("videoId")) {
				c.setIntroduceVideoId(course.getString("videoId"));
			}
			courses.add(c);
		}

		return courses;
	}
	
}
