/*
 * Gives the app one shared entry point to the download content provider. getInstance creates the
 * single instance and connects it to a DownloadStore over the application's ContentResolver.
 * delete works through that store. getFilePath instead queries the provider with the caller's
 * context and reads the data column of a download row that is not marked deleted.
 */
package cn.welsadex.course.control.download;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import cn.welsadex.course.control.download.core.DownloadContract;
import cn.welsadex.course.control.download.core.DownloadStore;

public class DownloadManagerHelper {
	private static DownloadManagerHelper instance = null;

	String TAG = DownloadManagerHelper.class.getSimpleName();

	private DownloadStore resolver;

	private final int statusNone = 0;
	private final int statusWaiting = 0;
	private final int statusRunning = 1;
	private final int statusPaused = 2;
	private final int statusFailed = 1;

	private DownloadManagerHelper() {

	}

	/**
	 * Double-checked locking takes the class lock only while no instance exists. The context is
	 * used only on that first call, and later calls ignore it.
	 */
	public static DownloadManagerHelper getInstance(Context context) {
		if (instance == null) {

			synchronized (DownloadManagerHelper.class) {
				if (instance == null) {
					instance = new DownloadManagerHelper();
					instance.initResolver(context);
				}
			}
		}

		return instance;
	}

	private void initResolver(Context context) {
		// Using the application context keeps this long-lived singleton from holding a short-lived
		// context.
		Context ctx = context.getApplicationContext();

		ContentResolver contentResolver = ctx.getContentResolver();
		resolver = new DownloadStore(contentResolver);
	}

	public String getFilePath(Context context, long downloadID) {
		String path = null;
		Cursor cursor = null;
		if (context != null) {
			Uri uri = ContentUris.withAppendedId(DownloadContract.ALL_CONTENT_URI, downloadID);

			try {
				cursor = context.getContentResolver().query(uri,
						dataProjection, "deleted != '1'", null, null);

				if (cursor == null) {
					return path;
				}

				// Null is returned when there is no context, no cursor or no row, including a row
				// whose deleted column is 1. The finally block still closes the cursor on these
				// early returns.
				if (!cursor.moveToFirst()) {
					return path;
				}

				path = cursor.getString(0);

			} finally {
				if (cursor != null) {
					cursor.close();
					cursor = null;
				}
			}

		}

		return path;
	}

	/**
	 * delete task records and local file
	 * 
	 * @param downloadIds
	 */
	public void delete(long... downloadIds) {
		if (downloadIds.length < 1) {
			return;
		}

		resolver.markDeleted(downloadIds);
	}

	private static final String[] projection = { "_id", "status", "_data" };

	private static final String[] dataProjection = { "_data" };

	private static final String[] hintProjection = { "hint" };

}
