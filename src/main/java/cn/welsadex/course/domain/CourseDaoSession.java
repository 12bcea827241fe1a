package cn.welsadex.course.domain;

import android.database.sqlite.SQLiteDatabase;

import cn.welsadex.course.control.download.compat.course.ui.lecture.Lecture;
import cn.welsadex.course.control.download.compat.course.ui.lecture.LectureDao;
import cn.welsadex.course.domain.dao.draft.Draft;
import cn.welsadex.course.domain.dao.draft.DraftDao;
import cn.welsadex.course.domain.dao.search.SearchDao;
import cn.welsadex.course.domain.dao.search.SearchRecord;
import cn.welsadex.course.domain.dao.user.UserDao;
import cn.welsadex.course.domain.entity.user.BaseUser;

import java.util.Map;

public class CourseDaoSession extends a.a.a.c_2 {

    private final a.a.a.c.a_2 userDaoConfig;
    private final a.a.a.c.a_2 searchDaoConfig;
    private final a.a.a.c.a_2 draftDaoConfig;
    private final a.a.a.c.a_2 lectureDaoConfig;

    private final UserDao userDao;
    private final SearchDao searchDao;
    private final DraftDao draftDao;
    private final LectureDao lectureDao;

    /**
     * Every DAO class looked up here must be registered in the CourseDaoMaster constructor; a
     * missing entry makes get() return null and construction fail.
     */
    public CourseDaoSession(SQLiteDatabase db, a.a.a.b.d_2 type,
                            Map<Class<? extends a.a.a.a_2<?, ?>>, a.a.a.c.a_2> daoConfigMap) {
        super(db);

        userDaoConfig = daoConfigMap.get(UserDao.class).a();
        userDaoConfig.a(type);

        searchDaoConfig = daoConfigMap.get(SearchDao.class).a();
        searchDaoConfig.a(type);

        draftDaoConfig = daoConfigMap.get(DraftDao.class).a();
        draftDaoConfig.a(type);

        lectureDaoConfig = daoConfigMap.get(LectureDao.class).a();
        lectureDaoConfig.a(type);

        // Configurations are prepared above before the DAOs that use them are created.
        userDao = new UserDao(userDaoConfig, this);
        searchDao = new SearchDao(searchDaoConfig, this);
        draftDao = new DraftDao(draftDaoConfig, this);
        lectureDao = new LectureDao(lectureDaoConfig, this);
        // UserDao is registered under BaseUser, the entity it is keyed to here.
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
