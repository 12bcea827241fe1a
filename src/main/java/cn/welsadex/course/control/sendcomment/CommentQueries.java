/*
 * Static helpers over comments kept in the local database. Each getter loads every comment row and
 * keeps, in load order, those whose type matches (1 moment, 2 discussion, 0 course), whose
 * matching id equals the argument and whose state is not 2. removeDraft deletes a row and queues
 * deletion of its stored files. Without a login the getters return an empty list and removeDraft
 * does nothing.
 */
package cn.welsadex.course.control.sendcomment;

import android.content.Context;

import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.eventbus.JobManagerHolder;
import cn.welsadex.course.control.me.draft.DeleteDraftFileTask;
import cn.welsadex.course.domain.db.CourseDatabase;
import cn.welsadex.course.domain.entity.comment.DBComment;
import cn.welsadex.course.utils.StoragePathUtil;

import java.util.ArrayList;
import java.util.List;

public class CommentQueries {

	public static List<DBComment> getMomentComments(Context context, String momentId) {
		List<DBComment> result = new ArrayList<>();

		if (!AccountManager.getInstance().isLoggedIn()) {
			return result;
		}

		// Filtering happens in memory over all rows, so cost grows with the total number of stored
		// comments.
		List<DBComment> dbComments = CourseDatabase.getInstance(context).getDaoSession().getDBCommentDao().loadAll();

		for (DBComment dbComment : dbComments) {
			if (dbComment.getType() == 1 &&
					dbComment.getMomentId().equals(momentId) &&
					dbComment.getState() != 2) {
				result.add(dbComment);
			}
		}

		return result;
	}

	public static List<DBComment> getDiscussionComments(Context context, String discussionId) {
		List<DBComment> result = new ArrayList<>();

		if (!AccountManager.getInstance().isLoggedIn()) {
			return result;
		}

		// Same filter as getMomentComments, matched on the discussion id instead.
		List<DBComment> dbComments = CourseDatabase.getInstance(context).getDaoSession().getDBCommentDao().loadAll();

		for (DBComment dbComment : dbComments) {
			if (dbComment.getType() == 2 &&
					dbComment.getDiscussionId().equals(discussionId) &&
					dbComment.getState() != 2) {
				result.add(dbComment);
			}
		}

		return result;
	}

	public static List<DBComment> getCourseComments(Context context, String courseId) {
		List<DBComment> result = new ArrayList<>();

		if (!AccountManager.getInstance().isLoggedIn()) {
			return result;
		}

		// Same filter, matched on the course id for type 0 rows.
		List<DBComment> dbComments = CourseDatabase.getInstance(context).getDaoSession().getDBCommentDao().loadAll();

		for (DBComment dbComment : dbComments) {
			if (dbComment.getType() == 0 &&
					dbComment.getCourseId().equals(courseId) &&
					dbComment.getState() != 2) {
				result.add(dbComment);
			}
		}

		return result;
	}



	/**
	 * With needRemoveRecord false the row is kept, but the file deletion is queued either way; the
	 * path is built from the current user id and the comment id.
	 */
	public static void removeDraft(Context context, long dbCommentId, boolean needRemoveRecord) {
		if (AccountManager.getInstance().isLoggedIn()) {
			if (needRemoveRecord) {
				CourseDatabase.getInstance(context).getDaoSession().getDBCommentDao().deleteByKey(dbCommentId);
			}

			JobManagerHolder.getInstance().addJob(
					new DeleteDraftFileTask(StoragePathUtil.getCommentPath(context, AccountManager.getInstance().getUserId(), dbCommentId)));
		}
	}

}
