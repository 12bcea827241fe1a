package cn.welsadex.course.control.download.core;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Provider-backed access to download rows for queries, soft deletion and restarting.
 */
public class DownloadStore {
    /**
     * The columns we retrieve when querying the database.
     */
    private static final String[] PROJECTION = new String[]{"_id",
            "title",
            "description",
            "icon_url",
            "uri",
            "mimetype",
            "total_bytes",
            "status",
            "current_bytes",
            "lastmod",
            "hint",
            "_data"};

    private static volatile DownloadStore instance;
    public static DownloadStore getInstance(Context context){
        // While no instance exists, a null context makes this return null.
        if (instance == null){
            synchronized (DownloadStore.class){
                if (instance == null && context != null){
                    instance = new DownloadStore(context.getContentResolver());
                }
            }
        }
        return instance;
    }
    private ContentResolver resolver;
    public DownloadStore(ContentResolver resolver) {
        this.resolver = resolver;
    }

    private Uri baseUri = DownloadContract.CONTENT_URI;

    private long[] toLongArray(List<Long> list) {
        long[] result = new long[list.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = list.get(i).longValue();
        }
        return result;
    }
    /**
     * Builds a selection that matches any of the given download IDs.
     */
    static String buildWhereClause(long[] ids) {
        StringBuilder whereClause = new StringBuilder();
        whereClause.append("(");
        for (int i = 0; i < ids.length; i++) {
            if (i > 0) {
                whereClause.append("OR ");
            }
            whereClause.append("_id");
            whereClause.append(" = ? ");
        }
        whereClause.append(")");
        return whereClause.toString();
    }
    static String[] toStringArray(long[] ids) {
        String[] result = new String[ids.length];
        for (int i = 0; i < result.length; i++) {
            result[i] = Long.toString(ids[i]);
        }
        return result;
    }


    /**
     * @param ids the IDs of the downloads to be marked deleted
     * @return the number of downloads actually updated
     */
    public int markDeleted(long... ids) {
        int count;
        if (ids == null || ids.length <= 0) {
            count =  0; // called with nothing to remove!
        } else {
            ContentValues values = new ContentValues();
            values.put("deleted", 1);
            count =  resolver.update(baseUri, values, buildWhereClause(ids), toStringArray(ids));
        }
        return count;
    }

    public Cursor query(DownloadQuery query) {
        // Only rows with deleted not equal to 1 are returned, newest lastmod first.
        Cursor cursor = query.query(resolver, PROJECTION, baseUri);
        if (cursor == null) {
            return null;
        }
        return cursor;
    }
    
    public void restartAll(List<Long> tasks){
        restart(toLongArray(tasks));
    }
    
    public void restart(long... ids){
        if (ids == null || ids.length <= 0) {
            return; // called with nothing to update
        }
        // If no row matches or none is in progress, nothing is updated.
        List<Long> inProgress = new ArrayList<>();
        Cursor cursor = query(new DownloadQuery().withIds(ids));
        try {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                // Each row's own status decides whether that row is updated below.
                int status =cursor.getInt(cursor.getColumnIndex("status"));
                if (DownloadContract.isInProgress(status)) {
                    inProgress.add(cursor.getLong(cursor.getColumnIndex("_id")));
                }
                cursor.moveToNext();
            }
        } finally {
            cursor.close();
        }
        
        // The in-progress ids are paused together as 193 with control 1 and no_integrity 1.
        if (!inProgress.isEmpty()) {
            long[] progressIds = toLongArray(inProgress);
            ContentValues values = new ContentValues();
            values.put("control", 1);
            values.put("status", 193);
            values.put("no_integrity", 1);
            resolver.update(baseUri, values, buildWhereClause(progressIds), toStringArray(progressIds));
        }
    }

    private static class DownloadQuery {
        /**
         * Limits the query to IDs in the given set.
         */
        private long[] ids = null;
        /**
         * The column to sort by.
         */
        private String orderColumn = "lastmod";
        /**
         * The direction to sort: 1 ascending, otherwise descending.
         */
        private int sortDirection = 2;

        private String join(String separator, Iterable<String> parts) {
            StringBuilder result = new StringBuilder();
            boolean first = true;
            for (String part : parts) {
                if (!first) {
                    result.append(separator);
                }
                result.append(part);
                first = false;
            }
            return result.toString();
        }
        /**
         * Exposes {@link DownloadQuery} as a {@link ContentResolver} query.
         */
        Cursor query(ContentResolver resolver, String[] DOWNLOADS_PROJECTION, Uri baseUri) {
            List<String> selectionParts = new ArrayList<>();
            String[] selectionArgs = null;

            if (ids != null && ids.length > 0) {
                selectionParts.add(buildWhereClause(ids));
                selectionArgs = toStringArray(ids);
            }

            // only return rows which are not marked 'deleted = 1'
            selectionParts.add("deleted != '1'");

            String selection = join(" AND ", selectionParts);
            String direction = sortDirection == 1 ? "ASC" : "DESC";

            return resolver.query(baseUri, DOWNLOADS_PROJECTION, selection, selectionArgs, orderColumn + " " + direction);
        }

        /**
         * Include only the downloads with the given IDs.
         *
         * @return this object
         */
        public DownloadQuery withIds(long... ids) {
            this.ids = ids;
            return this;
        }
    }
}
