package cn.welsadex.course.domain.db;

import cn.welsadex.course.AppTestRunner;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import cn.welsadex.course.domain.dao.course.CourseDao;
import cn.welsadex.course.domain.dao.download.DownloadDao;
import cn.welsadex.course.domain.dao.download.DownloadTask;
import cn.welsadex.course.domain.dao.draft.Draft;
import cn.welsadex.course.domain.dao.draft.DraftDao;
import cn.welsadex.course.domain.entity.course.Course;

import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/** The greenDAO tables on SQLite: courses, drafts and downloads written, read back and updated. */
@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class CourseDaoSessionTest {

    private SQLiteDatabase db;
    private CourseDaoSession session;

    @Before
    public void open() {
        db = SQLiteDatabase.create(null);
        CourseDaoMaster.createAllTables(db, false);
        // No identity scope, so every load reads the row back from SQLite.
        session = new CourseDaoMaster(db).createSession(IdentityScopeType.None);
    }

    @After
    public void close() {
        db.close();
    }

    @Test
    public void courseRoundTrip() {
        CourseDao.createTable(db, false);
        CourseDao dao = new CourseDao(new DaoConfig(db, CourseDao.class), null);
        Course finished = new Course("c1", "皮具", null, null, null, null, "http://img/c1.jpg", null, "老王", 1.0f, 12, 30,
                3600L, null, 4.5f, true, 200L, 9.9f, null, null, "v1", false, true);
        Course learning = new Course();
        learning.setCourseId("c2");
        learning.setTitle("木工");
        learning.setProgress(0.5f);
        learning.setEnrollTime(100L);
        dao.insertOrReplace(finished);
        dao.insertOrReplace(learning);

        Course loaded = dao.load("c1");
        assertEquals("皮具", loaded.getTitle());
        assertEquals(4.5f, loaded.getAvgRatting(), 0f);
        assertTrue(loaded.isEnrolled());
        assertEquals(Float.valueOf(9.9f), loaded.getPrice());
        assertNull(loaded.getOriginalPrice());
        assertNull(loaded.getOverview());

        List<Course> done = dao.queryCoursesExact(0, 10);
        assertEquals(1, done.size());
        assertEquals("c1", done.get(0).getId());
        assertTrue(done.get(0).getHasBusiness());
        List<Course> open = dao.queryCourses(0, 10);
        assertEquals(1, open.size());
        assertEquals("c2", open.get(0).getId());
    }

    @Test
    public void draftRoundTrip() {
        DraftDao dao = session.getDraftDao();
        Draft draft = new Draft(null, "[]", "[]", "草稿", "[]", 40, 1000L, 0, 1, 2, 1, "c9");
        dao.insertOrReplace(draft);
        Long id = draft.getId();

        Draft loaded = dao.loadByCourseId("c9");
        assertEquals(id, loaded.getId());
        assertEquals("草稿", loaded.getTitle());
        assertEquals(40, loaded.getProgress());
        assertEquals(1, loaded.getMobileNet());

        // A paused draft (1) is queued again (3) when uploads resume; a draft being edited (0) is not.
        dao.insertOrReplace(new Draft(null, null, null, "编辑中", null, 0, 2000L, 0, 0, 0, 0, null));
        dao.requeueDrafts();
        assertEquals(3, ((Draft) dao.load(id)).getState());
        assertEquals(1, dao.requeuePending());
        assertEquals(1, ((Draft) dao.load(id)).getState());
    }

    @Test
    public void downloadRoundTrip() {
        DownloadDao dao = session.getDownloadTaskDao();
        DownloadTask task = new DownloadTask();
        task.setTaskId("c5");
        task.setTitle("下载的课");
        task.setDefinition(3);
        task.setLiked(1);
        task.setDigest("摘要");
        task.setExtraInfo("/sdcard/course/c5/");
        task.setCreateTime(5000L);
        dao.insertOrReplace(task);
        DownloadTask other = new DownloadTask();
        other.setTaskId("c6");
        other.setSequence(1);
        dao.insertOrReplace(other);

        DownloadTask loaded = dao.load("c5");
        assertEquals("下载的课", loaded.getTitle());
        assertEquals(3, loaded.getStatus());
        assertEquals(1, loaded.getLiked());
        assertEquals("摘要", loaded.getDigest());
        assertEquals(5000L, loaded.getCreateTime());
        assertEquals(1, dao.countUnfinished());

        dao.updateStatus("c5", 2, 1);
        assertEquals(2, dao.load("c5").getSequence());
        assertEquals(1, dao.load("c5").getVersion());
        assertEquals(0, dao.countUnfinished());

        // Losing the network stops the queue; wifi puts it back; a user pause (2) stays, a finished task (1) too.
        dao.updateStatus("c5", 0);
        dao.cancelAll();
        assertEquals(DownloadDao.STATE_NO_NETWORK, dao.load("c5").getSequence());
        dao.startAll();
        assertEquals(0, dao.load("c5").getSequence());
        dao.pauseAll();
        assertEquals(DownloadDao.STATE_PAUSED, dao.load("c5").getSequence());
        assertEquals(1, dao.load("c6").getSequence());

        dao.deleteByKey("c5");
        assertNull(dao.load("c5"));
    }
}
