/*
 * Holds one DAO per course table for a session, each DAO working on its own copy of the master's
 * config. The constructor clones each registered config, gives the clone an identity scope of the
 * requested type, builds the DAO on it and registers the DAO under its entity class. After that
 * the getters return ready DAOs for users, search records, drafts and lectures.
 */
package cn.welsadex.course.domain;

import android.database.sqlite.SQLiteDatabase;

import cn.welsadex.course.control.download.compat.course.ui.lecture.Lecture;
import cn.welsadex.course.domain.dao.lecture.LectureDao;
import cn.welsadex.course.domain.dao.draft.Draft;
import cn.welsadex.course.domain.dao.draft.DraftDao;
import cn.welsadex.course.domain.dao.search.SearchDao;
import cn.welsadex.course.domain.dao.search.SearchRecord;
import cn.welsadex.course.domain.dao.user.UserDao;
import cn.welsadex.course.domain.entity.user.BaseUser;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;
import java.util.Map;

public class CourseDaoSession extends AbstractDaoSession {

    private final DaoConfig userDaoConfig;
    private final DaoConfig searchDaoConfig;
    private final DaoConfig draftDaoConfig;
    private final DaoConfig lectureDaoConfig;

    private final UserDao userDao;
    private final SearchDao searchDao;
    private final DraftDao draftDao;
    private final LectureDao lectureDao;

    public CourseDaoSession(SQLiteDatabase db, IdentityScopeType type,
                            Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);

        // Cloning puts this session's identity scope on its own copy rather than on the config
        // held by the master. A DAO class missing from daoConfigMap gives null here and throws on
        // clone.
        userDaoConfig = daoConfigMap.get(UserDao.class).clone();
        userDaoConfig.initIdentityScope(type);

        searchDaoConfig = daoConfigMap.get(SearchDao.class).clone();
        searchDaoConfig.initIdentityScope(type);

        draftDaoConfig = daoConfigMap.get(DraftDao.class).clone();
        draftDaoConfig.initIdentityScope(type);

        lectureDaoConfig = daoConfigMap.get(LectureDao.class).clone();
        lectureDaoConfig.initIdentityScope(type);

        userDao = new UserDao(userDaoConfig, this);
        searchDao = new SearchDao(searchDaoConfig, this);
        draftDao = new DraftDao(draftDaoConfig, this);
        lectureDao = new LectureDao(lectureDaoConfig, this);
        // Registration maps each entity class to its DAO so the base session's generic entity
        // methods can find it; the user DAO is keyed by BaseUser.
        registerDao(BaseUser.class, userDao);
        registerDao(SearchRecord.class, searchDao);
        registerDao(Draft.class, draftDao);
        registerDao(Lecture.class, lectureDao);
    }

    public UserDao getUserDao() {
        return userDao;
    }

    public SearchDao getSearchHistoryDao() {
        return searchDao;
    }

    public DraftDao getLocalDraftDao() {
        return draftDao;
    }

    public LectureDao getLectureDao() {
        return lectureDao;
    }
}
