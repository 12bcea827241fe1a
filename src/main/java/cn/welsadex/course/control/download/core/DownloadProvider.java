package cn.welsadex.course.control.download.core;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The content provider of the legacy download core (content://cn.welsadex.course.download.content.provider):
 * the download rows that DownloadService, DownloadStore and DownloadInfo read and write, kept in a
 * SQLite table with the columns they name, and each row's request headers under .../#/headers.
 * Every change is told to observers of both my_downloads and all_downloads.
 */
public class DownloadProvider extends ContentProvider {
    private static final String AUTHORITY = "cn.welsadex.course.download.content.provider";
    private static final String TABLE = "downloads";
    private static final String HEADERS = "request_headers";

    private static final int DOWNLOADS = 1;
    private static final int DOWNLOAD_ID = 2;
    private static final int DOWNLOAD_HEADERS = 3;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        for (String path : new String[]{"my_downloads", "all_downloads"}) {
            MATCHER.addURI(AUTHORITY, path, DOWNLOADS);
            MATCHER.addURI(AUTHORITY, path + "/#", DOWNLOAD_ID);
            MATCHER.addURI(AUTHORITY, path + "/#/headers", DOWNLOAD_HEADERS);
        }
    }

    private SQLiteOpenHelper helper;

    private static class DatabaseHelper extends SQLiteOpenHelper {
        DatabaseHelper(Context context) {
            super(context, "downloads.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, uri TEXT, "
                    + "no_integrity INTEGER DEFAULT 0, hint TEXT, _data TEXT, mimetype TEXT, "
                    + "visibility INTEGER DEFAULT 1, status INTEGER DEFAULT 190, numfailed INTEGER DEFAULT 0, "
                    + "method INTEGER DEFAULT 0, lastmod INTEGER DEFAULT 0, video_id TEXT, cookiedata TEXT, "
                    + "referer TEXT, total_bytes INTEGER DEFAULT -1, current_bytes INTEGER DEFAULT 0, etag TEXT, "
                    + "deleted INTEGER DEFAULT 0, title TEXT, description TEXT, icon_url TEXT, lecture_ID TEXT, "
                    + "user_id TEXT, download_type INTEGER DEFAULT 0, quality INTEGER DEFAULT 0, "
                    + "control INTEGER DEFAULT 0)");
            db.execSQL("CREATE TABLE " + HEADERS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + "download_id INTEGER NOT NULL, header TEXT NOT NULL, value TEXT NOT NULL)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    @Override
    public boolean onCreate() {
        helper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return MATCHER.match(uri) == DOWNLOAD_ID ? "vnd.android.cursor.item/download"
                : "vnd.android.cursor.dir/download";
    }

    /** The row id of a .../# or .../#/headers uri joined to the caller's selection. */
    private static String where(Uri uri, String selection, List<String> args, String idColumn) {
        String id = uri.getPathSegments().get(1);
        args.add(0, id);
        return idColumn + " = ?" + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")");
    }

    private static List<String> list(String[] selectionArgs) {
        return selectionArgs == null ? new ArrayList<String>() : new ArrayList<String>(Arrays.asList(selectionArgs));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = helper.getReadableDatabase();
        List<String> args = list(selectionArgs);
        Cursor cursor;
        switch (MATCHER.match(uri)) {
            case DOWNLOADS:
                cursor = db.query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
                break;
            case DOWNLOAD_ID:
                selection = where(uri, selection, args, "_id");
                cursor = db.query(TABLE, projection, selection, args.toArray(new String[0]), null, null, sortOrder);
                break;
            case DOWNLOAD_HEADERS:
                selection = where(uri, selection, args, "download_id");
                cursor = db.query(HEADERS, projection, selection, args.toArray(new String[0]), null, null, sortOrder);
                break;
            default:
                throw new IllegalArgumentException("Unknown uri " + uri);
        }
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = helper.getWritableDatabase();
        Uri result;
        switch (MATCHER.match(uri)) {
            case DOWNLOADS:
                ContentValues row = new ContentValues(values);
                if (!row.containsKey("lastmod")) {
                    row.put("lastmod", System.currentTimeMillis());
                }
                result = ContentUris.withAppendedId(DownloadContract.ALL_CONTENT_URI, db.insert(TABLE, null, row));
                break;
            case DOWNLOAD_HEADERS:
                ContentValues header = new ContentValues(values);
                header.put("download_id", Long.parseLong(uri.getPathSegments().get(1)));
                db.insert(HEADERS, null, header);
                result = uri;
                break;
            default:
                throw new IllegalArgumentException("Cannot insert into " + uri);
        }
        notifyChange();
        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        List<String> args = list(selectionArgs);
        int count;
        switch (MATCHER.match(uri)) {
            case DOWNLOADS:
                count = db.update(TABLE, values, selection, selectionArgs);
                break;
            case DOWNLOAD_ID:
                selection = where(uri, selection, args, "_id");
                count = db.update(TABLE, values, selection, args.toArray(new String[0]));
                break;
            default:
                throw new IllegalArgumentException("Cannot update " + uri);
        }
        if (count > 0) {
            notifyChange();
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = helper.getWritableDatabase();
        List<String> args = list(selectionArgs);
        int count;
        switch (MATCHER.match(uri)) {
            case DOWNLOADS:
                count = db.delete(TABLE, selection, selectionArgs);
                break;
            case DOWNLOAD_ID:
                selection = where(uri, selection, args, "_id");
                count = db.delete(TABLE, selection, args.toArray(new String[0]));
                db.delete(HEADERS, "download_id = ?", new String[]{uri.getPathSegments().get(1)});
                break;
            default:
                throw new IllegalArgumentException("Cannot delete " + uri);
        }
        if (count > 0) {
            notifyChange();
        }
        return count;
    }

    private void notifyChange() {
        getContext().getContentResolver().notifyChange(DownloadContract.CONTENT_URI, null);
        getContext().getContentResolver().notifyChange(DownloadContract.ALL_CONTENT_URI, null);
    }
}
