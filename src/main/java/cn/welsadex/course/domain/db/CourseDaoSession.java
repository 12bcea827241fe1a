/*
 * Holds one DAO per entity (drafts, download tasks and comments) for a single session. Each config
 * from the master's map is cloned and given its own identity scope, so sessions do not share
 * cached entities; a DAO is then built on it and registered under its entity class.
 */
package cn.welsadex.course.domain.db;

import android.database.sqlite.SQLiteDatabase;

import cn.welsadex.course.domain.dao.comment.DBCommentDao;
import cn.welsadex.course.domain.dao.download.DownloadDao;
import cn.welsadex.course.domain.dao.download.DownloadTask;
import cn.welsadex.course.domain.dao.draft.Draft;
import cn.welsadex.course.domain.dao.draft.DraftDao;
import cn.welsadex.course.domain.entity.comment.DBComment;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class CourseDaoSession extends AbstractDaoSession {

	private final DaoConfig draftDaoConfig;
	private final DaoConfig downloadDaoConfig;
	private final DaoConfig commentDaoConfig;

	private final DraftDao draftDao;
	private final DownloadDao downloadDao;
	private final DBCommentDao commentDao;

	public CourseDaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
		super(db);

		// get returns null for a DAO class the master never registered, and clone then throws, so
		// every DAO used here must be registered in the CourseDaoMaster constructor.
		draftDaoConfig = daoConfigMap.get(DraftDao.class).clone();
		draftDaoConfig.initIdentityScope(type);
		downloadDaoConfig = daoConfigMap.get(DownloadDao.class).clone();
		downloadDaoConfig.initIdentityScope(type);
		commentDaoConfig = daoConfigMap.get(DBCommentDao.class).clone();
		commentDaoConfig.initIdentityScope(type);

		draftDao = new DraftDao(draftDaoConfig, this);
		downloadDao = new DownloadDao(downloadDaoConfig, this);
		commentDao = new DBCommentDao(commentDaoConfig, this);

		// Registration lets the session's generic insert, load and delete calls find the right DAO
		// from an entity's class.
		registerDao(Draft.class, draftDao);
		registerDao(DownloadTask.class, downloadDao);
		registerDao(DBComment.class, commentDao);
	}

	public DraftDao getDraftDao() {
		return draftDao;
	}

	public DownloadDao getDownloadTaskDao() {
		return downloadDao;
	}

	public DBCommentDao getDBCommentDao() {
		return commentDao;
	}
}
