/*
 * Turns a course detail into a stored download task record, and wraps the operations that act on
 * the stored download tasks. createDownloadEntity flattens the author, cover and content into JSON
 * strings and counters held in task columns, and picks image URLs sized by the private helpers.
 * The start, pause, cancel and restart methods check the login state, call bulk methods on the
 * task DAO, and coordinate the running DownloadService and EventBus listeners; deleteDownload does
 * the same for a single course. getErrorMessage and isErrorState interpret the integer status
 * codes.
 */
package cn.welsadex.course.control.newdonwload;

import android.content.Context;

import cn.welsadex.course.MainApplication;
import cn.welsadex.course.R;
import cn.welsadex.course.common.image.ImageUrls;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.c.params.EmptyHolder;
import cn.welsadex.course.control.c.params.StringValue;
import cn.welsadex.course.control.eventbus.JobManagerHolder;
import cn.welsadex.course.control.me.draft.DeleteDraftFileTask;
import cn.welsadex.course.control.settings.SettingsStore;
import cn.welsadex.course.domain.db.CourseDatabase;
import cn.welsadex.course.domain.dao.download.DownloadTask;
import cn.welsadex.course.domain.dao.download.RichMessage;
import cn.welsadex.course.domain.dao.download.UserProfile;
import cn.welsadex.course.domain.entity.category.Category;
import cn.welsadex.course.domain.entity.course.CourseDetail;
import cn.welsadex.course.domain.entity.media.ImageItem;
import cn.welsadex.course.domain.entity.media.MediaItem;
import cn.welsadex.course.domain.entity.media.TextItem;
import cn.welsadex.course.domain.entity.media.VideoItem;
import cn.welsadex.course.domain.entity.topic.Topic;
import cn.welsadex.course.utils.FileNameUtils;
import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class  DownloadHelper2 {

	/**
	 * Returns null only when courseDetail is null; author and cover are dereferenced without
	 * checks. Columns are reused as a record: filePath holds the author JSON, md5 the cover JSON,
	 * extra the content JSON array, totalSize the favorite flag as 1 or 0, retryCount, priority
	 * and errorCode the like, comment and repost counts, fileName and url the topic and category
	 * strings, and extraInfo the course URL.
	 */
	public static DownloadTask createDownloadEntity(CourseDetail courseDetail, int authorAvatarSize,
			int bgMaxWidth, int bgMaxheight, int mediaMaxSize, int version, int pieceCount, String courseUrl) {
		DownloadTask entity = null;
		if (courseDetail == null)
			return entity;

		// avatarSize
		authorAvatarSize = Math.min(authorAvatarSize, 1080);
		authorAvatarSize = Math.min(authorAvatarSize, 1920);
		// background
		bgMaxWidth = Math.min(bgMaxWidth, 1080);
		bgMaxheight = Math.min(bgMaxheight, 1920);

		entity = new DownloadTask();
		// task id
		entity.setTaskId(courseDetail.getId());
		// definition
		entity.setDefinition(SettingsStore.getDownloadDefinition(MainApplication.getAppContext()));
		// user profile
		UserProfile userProfile = new UserProfile();
		userProfile.setUserId(courseDetail.getAuthor().getId());
		userProfile.setName(courseDetail.getAuthor().getName());
		userProfile.setAvatar(courseDetail.getAuthor().getAvatarUrl());
		userProfile.setRelation(courseDetail.getAuthor().getRelation());
		userProfile.setIsOk(0);
		userProfile.setSmallUrl(ImageUrls.resizeUrlSize(courseDetail.getAuthor().getAvatarUrl(), authorAvatarSize, authorAvatarSize));
		entity.setFilePath(UserProfile.toJsonString(userProfile));
		// like(favorite)
		entity.setTotalSize(courseDetail.isFavorited() ? 1 : 0);
		entity.setLiked(courseDetail.isLiked() ? 1 : 0);
		entity.setRetryCount(courseDetail.getLikeNum());
		entity.setPriority(courseDetail.getCommentNum());
		entity.setErrorCode(courseDetail.getRepostNum());
		entity.setFileName(Topic.listToString(courseDetail.getTopics()));
		entity.setUrl(Category.listToString(courseDetail.getCategories()));
		// rich messages
		RichMessage coverMsg = new RichMessage();
		// Cover type 0 becomes an image message (type 1). Any other cover type becomes a video
		// message (type 2), whose still image comes from the video cover fields.
		if (courseDetail.getCover().getType() == 0) {
			// image
			coverMsg.setType(1);
			coverMsg.setImgUrl(courseDetail.getCover().getImgUrl());
			coverMsg.setImgId(courseDetail.getCover().getImgId());
			coverMsg.setSmallUrl(ImageUrls.resizeUrlSize(courseDetail.getCover().getImgUrl(), bgMaxWidth, bgMaxheight));
		} else {
			// video
			coverMsg.setType(2);
			coverMsg.setImgUrl(courseDetail.getCover().getVideoImgUrl());
			coverMsg.setImgId(courseDetail.getCover().getVideoImgId());
			coverMsg.setSmallUrl(ImageUrls.resizeUrlSize(courseDetail.getCover().getVideoImgUrl(), bgMaxWidth, bgMaxheight));
			coverMsg.setVideoId(courseDetail.getCover().getVideoId());
			coverMsg.setIsVideoOk(0);
		}
		coverMsg.setIsSmallOk(0);
		coverMsg.setIsBigOk(0);
		coverMsg.setWidth(courseDetail.getCover().getWidth());
		coverMsg.setHeight(courseDetail.getCover().getHeight());

		entity.setMd5(RichMessage.toJsonString(coverMsg));

		entity.setDigest(courseDetail.getDigest());
		ArrayList<RichMessage> msgInfoList = new ArrayList<RichMessage>();
		if (courseDetail.getContent() != null) {
			for (MediaItem mdItem : courseDetail.getContent()) {
				RichMessage msg = new RichMessage();
				// Content messages use 0 for text and the cover's 1 and 2 for image and video;
				// text messages carry no image-ready flags.
				if (mdItem.isText()) {
					TextItem item = mdItem.toTextItem();
					msg.setType(0);
					msg.setText(item.getText());
					msg.setTextType(item.getTextType());
				} else {
					if (mdItem.isImage()) {
						ImageItem item = mdItem.toImageItem();
						msg.setType(1);
						msg.setImgUrl(item.getUsedPath());
						msg.setImgId(item.getUsedId());
						// Inline images get aspect-aware sizing, while video covers below use a
						// fixed 16:9 box.
						msg.setSmallUrl(getCoverImageUrl(item.getUsedPath(), item.getUsedWidth(), item.getUsedHeight(), mediaMaxSize));
						msg.setWidth(item.getUsedWidth());
						msg.setHeight(item.getUsedHeight());
						msg.setTags(item.getTags());
					} else {
						VideoItem item = mdItem.toVideoItem();
						msg.setType(2);
						msg.setImgUrl(item.getCoverPath());
						msg.setImgId(item.getCoverId());
						msg.setSmallUrl(getScaledImageUrl(item.getCoverPath(), mediaMaxSize));
						msg.setVideoId(item.getUsedId());
						msg.setIsVideoOk(0);
						msg.setWidth(item.getUsedWidth());
						msg.setHeight(item.getUsedHeight());
					}
					msg.setIsSmallOk(0);
					msg.setIsBigOk(0);
				}
				msgInfoList.add(msg);
			}
		}
		entity.setExtra(RichMessage.toJsonArrayString(msgInfoList));

		entity.setVersion(version);
		entity.setCreateTime(System.currentTimeMillis());
		entity.setPieceCount(pieceCount);
		entity.setTitle(courseDetail.getTitle());
		// Sequence 0 places a new record in TaskListLoader's list, which takes every record whose
		// sequence is not 1.
		entity.setSequence(0);
		// deleteDownload later hands this course URL to DeleteDraftFileTask.
		entity.setExtraInfo(courseUrl);
		return entity;
	}

	/**
	 * Statuses 5 and 10 give the network message, 6 and 7 external storage missing or full, and 8
	 * and 9 internal storage missing or full. 11, 12 and every other value fall back to the
	 * generic failure text.
	 */
	public static String getErrorMessage(Context context, int state) {
		String message = null;
		switch (state) {
		case 12:
		case 11:
			message = context.getResources().getString(R.string.downloading_failed);
			break;
		case 10:
		case 5:
			message = context.getResources().getString(R.string.download_fail_by_net);
			break;
		case 6:
			message = context.getResources().getString(R.string.download_fail_by_extra_sd_not_exist);
			break;
		case 7:
			message = context.getResources().getString(R.string.download_fail_by_extra_sd_full);
			break;
		case 8:
			message = context.getResources().getString(R.string.download_fail_by_inner_sd_not_exist);
			break;
		case 9:
			message = context.getResources().getString(R.string.download_fail_by_inner_sd_full);
			break;
		default:
			message = context.getResources().getString(R.string.downloading_failed);
			break;
		}
		return message;
	}

	/**
	 * Fits a 16:9 box whose width is the limit capped at 1080; a limit of 720 gives 720 by about
	 * 405.
	 */
	private static String getScaledImageUrl(final String url, final int maxWidthOrHeight) {
		final int width = Math.min(maxWidthOrHeight, 1080);
		final int height = Math.min((int) (maxWidthOrHeight / 1.7777778f), 1920);
		return ImageUrls.resizeUrlSize(url, width, height);
	}

	// very tall or very wide images are cropped, the others are resized
	private static String getCoverImageUrl(final String url, final int width, final int height, final int mediaMaxSize) {
		int targetHeight;
		float rate;
		// The bounds are ratios of 1:3 and 16:3. With a limit of 720, a 1000 by 500 image has rate
		// 2.0 and targetHeight 360, and resizes to 720 by 360. Missing dimensions fall back to a
		// 16:9 rate, which always takes the resize path.
		if (width > 0 && height > 0) {
			rate = width * 1.0f / height;
			if (rate < 1 / 3.f || rate > 16 / 3.f) {
				targetHeight = (int) (mediaMaxSize / 1.7777778f);
			} else {
				targetHeight = (int) (mediaMaxSize / rate);
			}
		} else {
			targetHeight = (int) (mediaMaxSize / 1.7777778f);
			rate = 16 / 9.f;
		}

		// A very tall image is cropped to a 16:9 window as wide as the smaller of the limit and
		// the image width; a 300 by 1200 image with limit 720 becomes 300 by 168.
		if (rate < 1 / 3.f) {
			int side = mediaMaxSize <= width ? mediaMaxSize : width;
			return ImageUrls.cropUrl(url, side, (int) (side * 9 / 16.f));
		}
		// A very wide image is cropped to a 16:9 window as tall as the smaller of the image height
		// and targetHeight; a 2000 by 300 image with limit 720 becomes 533 by 300.
		if (rate > 16 / 3.f) {
			int side = height <= targetHeight ? height : targetHeight;
			return ImageUrls.cropUrl(url, (int) (side * 1.7777778f), side);
		}
		return ImageUrls.resizeUrlSize(url, Math.min(mediaMaxSize, 1080), Math.min(targetHeight, 1920));
	}

	/**
	 * The url is hashed and appended directly, so dir must already end with a separator; the same
	 * url always gives the same name.
	 */
	public static String buildPath(String dir, String url) {
		return dir + FileNameUtils.md5(url);
	}

	/**
	 * Does nothing when the user is logged out or no record exists. The record is loaded before it
	 * is deleted because its course URL feeds the file cleanup job. A running service refreshes
	 * that task, and then a StringValue carrying the course id is posted.
	 */
	public static void deleteDownload(Context context, String courseId) {
		if (AccountManager.getInstance().isLoggedIn()) {
			if (context == null) {
				context = MainApplication.getAppContext();
			}

			if (context != null) {
				DownloadTask entity = CourseDatabase.getInstance(context).getDaoSession().getDownloadTaskDao().load(courseId);
				if (entity != null) {
					CourseDatabase.getInstance(context).getDaoSession().getDownloadTaskDao().deleteByKey(courseId);

					if (DownloadService.getInstance() != null)
						DownloadService.getInstance().refreshTask(courseId);

					// add delete local file job
					DeleteDraftFileTask task = new DeleteDraftFileTask(entity.getExtraInfo());
					JobManagerHolder.getInstance().addJob(task);
					EventBus.getDefault().post(new StringValue(courseId));
				}
			}
		}
	}

	/**
	 * True for every status from 3 to 12 inclusive, and false for everything else.
	 */
	public static boolean isErrorState(int status) {
		switch (status) {
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
		case 11:
		case 12:
			return true;
		}
		return false;
	}

	public static boolean isDownloadEnabled(final Context context) {
		return SettingsStore.isDownloadUseMobileData(context);
	}

	public static void startDownloads(Context context) {
		if (AccountManager.getInstance().isLoggedIn()) {
			CourseDatabase.getInstance(context).getDaoSession().getDownloadTaskDao().startAll();
			// check download service
			DownloadService.start(context);
		}
	}

	public static void pauseDownloads(Context context) {
		if (AccountManager.getInstance().isLoggedIn()) {
			CourseDatabase.getInstance(context).getDaoSession().getDownloadTaskDao().pauseAll();
		}
		// Notifications are cleared even when the user is logged out, unlike the database pause.
		DownloadNotification.cancelAll2(context);
	}

	public static void cancelDownloads(Context context) {
		if (AccountManager.getInstance().isLoggedIn()) {
			// Any running service is shut down before the rows are cancelled, and then an
			// EmptyHolder event is posted.
			if (DownloadService.getInstance() != null)
				DownloadService.getInstance().shutdown();
			CourseDatabase.getInstance(context).getDaoSession().getDownloadTaskDao().cancelAll();
			EventBus.getDefault().post(new EmptyHolder());
		}
	}

	public static void restartDownloads(Context context) {
		if (AccountManager.getInstance().isLoggedIn()) {
			if (DownloadService.getInstance() != null)
				DownloadService.getInstance().shutdown();
			// After the shutdown, a new service starts only when unfinished tasks remain; the
			// EmptyHolder event is posted either way.
			if (CourseDatabase.getInstance(context).getDaoSession().getDownloadTaskDao().countUnfinished() > 0) {
				DownloadService.start(context);
			}
			EventBus.getDefault().post(new EmptyHolder());
		}
	}

}
