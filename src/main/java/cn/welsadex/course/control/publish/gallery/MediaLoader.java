/*
 * Reads local images and MP4 videos from the Android MediaStore external tables and turns each row
 * into a media item. loadAllMedia calls loadImages and then loadVideos, sorts the merged list by
 * MultiMediaItem's natural order and returns it typed by the base class. Both loaders skip rows
 * whose file no longer exists on disk. They set the source and used paths to the same local path,
 * mark both as not from the network, and close the cursor in a finally block even if a row throws.
 */
package cn.welsadex.course.control.publish.gallery;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import cn.welsadex.course.domain.entity.media.ImageItem;
import cn.welsadex.course.domain.entity.media.MediaItem;
import cn.welsadex.course.domain.entity.media.MultiMediaItem;
import cn.welsadex.course.domain.entity.media.VideoItem;
import cn.welsadex.course.utils.ImageFormatUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class MediaLoader {
	/**
	 * Returns a new list each call; it is empty when neither query yields a usable row.
	 */
	public static ArrayList<MediaItem> loadAllMedia(Context context) {
		ArrayList<MultiMediaItem> source = new ArrayList<MultiMediaItem>();

		ArrayList<MultiMediaItem> images = MediaLoader.loadImages(context);
		source.addAll(images);

		ArrayList<MultiMediaItem> videos = MediaLoader.loadVideos(context);
		source.addAll(videos);

		// Images and videos are merged before sorting, so one ordering from MultiMediaItem's compareTo
		// interleaves both kinds.
		Collections.sort(source);

		// ArrayList<MultiMediaItem> cannot be passed where ArrayList<MediaItem> is expected
		// because Java generics are invariant, so the sorted items are copied into a list of the
		// base type.
		ArrayList<MediaItem> items = new ArrayList<MediaItem>();
		items.addAll(source);

		return items;
	}

	/**
	 * ContentResolver.query may return null, so both loaders close through this null check.
	 */
	private static void closeCursor(Cursor cursor) {
		if (cursor != null) {
			cursor.close();
		}
	}

	/**
	 * The projection order fixes the column indexes read below: 0 path, 1 modification time, 2
	 * width, 3 height, 4 duration.
	 */
	public static ArrayList<MultiMediaItem> loadVideos(Context context) {
		ArrayList<MultiMediaItem> items = new ArrayList<MultiMediaItem>();

		ContentResolver cr = context.getContentResolver();
		Cursor cursor = null;

		String[] project = {MediaStore.Video.Media.DATA, MediaStore.Video.Media.DATE_MODIFIED, MediaStore.Video.Media.WIDTH, MediaStore.Video.Media.HEIGHT, MediaStore.Video.Media.DURATION};
		// Narrows the query by the MIME type column; the file's own content is checked again
		// further down.
		String mime = MediaStore.Video.Media.MIME_TYPE + " = \"video/mp4\"";

		cursor = cr.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, project, mime, null, null);

		try {
		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				String path = cursor.getString(0);

				// MediaStore rows can outlive their files; such rows are dropped rather than
				// turned into items with dead paths.
				File file = new File(path);
				if (!file.exists()) {
					continue;
				}
				// A row passes only if both the MediaStore MIME type and the type detected from
				// the file agree; a null result also drops the row.
				ImageFormatUtils.MediaFileInfo info = ImageFormatUtils.getFileType(path);
				// 21 is the MP4 file type
				if (info != null && info.fileType == 21) {
					VideoItem item = MediaItem.createItem(MediaItem.TYPE_VIDEO).toVideoItem();
					item.setSrcPath(path);
					item.setIsSrcNet(false);
					item.setUsedPath(path);
					item.setIsUsedNet(false);

					item.setUsedWidth(cursor.getInt(2));
					item.setUsedHeight(cursor.getInt(3));
					item.setTime(cursor.getLong(1));
					item.setDuration(cursor.getLong(4));
					// The source duration starts equal to the used duration taken from the row.
					item.setSrcDuration(item.getDuration());
					
					items.add(item);
				}
			}
		}
		} finally {
			closeCursor(cursor);
		}

		return items;
	}

	/**
	 * The selection is null, so every image MIME type is returned; the GIF flag comes from
	 * inspecting the file itself.
	 */
	public static ArrayList<MultiMediaItem> loadImages(Context context) {
		ArrayList<MultiMediaItem> items = new ArrayList<MultiMediaItem>();

		ContentResolver cr = context.getContentResolver();
		Cursor cursor = null;

		String[] project = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_MODIFIED, MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT};
		String mime = null;

		cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, project, mime, null, null);

		try {

		if (cursor != null && cursor.getCount() > 0) {
			while (cursor.moveToNext()) {
				String path = cursor.getString(0);

				File file = new File(path);
				if (!file.exists()) {
					continue;
				}

				ImageItem item = MediaItem.createItem(MediaItem.TYPE_IMAGE).toImageItem();
				item.setSrcPath(path);
				item.setIsSrcNet(false);
				item.setUsedPath(path);
				item.setIsUsedNet(false);

				item.setUsedWidth(cursor.getInt(2));
				item.setUsedHeight(cursor.getInt(3));
				item.setTime(cursor.getLong(1));
				item.setIsGif(ImageFormatUtils.isGif(path));

				// When MediaStore reports a zero or negative width or height, inJustDecodeBounds
				// reads only the header without allocating pixels; if that decode fails, outWidth
				// and outHeight come back as -1.
				if (item.getUsedWidth() <= 0 || item.getUsedHeight() <= 0) {
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(path, options);
					item.setUsedWidth(options.outWidth);
					item.setUsedHeight(options.outHeight);
				}

				items.add(item);
			}
		}
		} finally {
			closeCursor(cursor);
		}

		return items;
	}
}
