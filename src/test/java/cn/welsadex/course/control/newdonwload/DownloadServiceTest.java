package cn.welsadex.course.control.newdonwload;

import cn.welsadex.course.control.account.AccountTests;
import cn.welsadex.course.AppTestRunner;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.eventbus.JobManagerHolder;
import cn.welsadex.course.domain.dao.download.DownloadTask;
import cn.welsadex.course.domain.db.CourseDatabase;
import cn.welsadex.course.domain.entity.course.CourseDetail;
import cn.welsadex.course.domain.entity.cover.Cover;
import cn.welsadex.course.domain.entity.user.BaseUser;
import cn.welsadex.course.domain.entity.user.User;
import cn.welsadex.course.utils.FileNameUtils;
import cn.welsadex.course.utils.StoragePathUtil;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowStatFs;

import backend.BackendServer;

/**
 * A course queued from the detail screen is downloaded file by file from the backend and stored as done.
 * (The plain Application: MainApplication installs the default EventBus, which a JVM allows once.)
 */
@RunWith(AppTestRunner.class)
@Config(application = Application.class)
public class DownloadServiceTest {
    static final File DATA = new File("src/test/resources/download-data");
    static final String AVATAR = "http://app.service.example/media/avatar.png";
    static final String COVER = "http://app.service.example/media/cover.png";

    private Application app;

    @Before
    public void setUp() throws Exception {
        BackendServer.start(DATA);
        app = RuntimeEnvironment.getApplication();
        JobManagerHolder.init(app);
        // An earlier test's MainApplication in this JVM would still answer isAppInBackground.
        java.lang.reflect.Field instance = cn.welsadex.course.MainApplication.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        AccountTests.signIn("u1", "token");
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        CourseDatabase.getInstance(app).getDaoSession().getDownloadTaskDao().deleteAll();
    }

    /** The task the detail screen queues (CourseDetailActivity.enqueueDownload) for a course with an image cover. */
    public static DownloadTask queueCourse(Application app, String courseId, String title) {
        CourseDetail course = new CourseDetail();
        course.setId(courseId);
        course.setTitle(title);
        BaseUser author = new BaseUser();
        author.setId("a1");
        author.setName("作者");
        author.setAvatarUrl(AVATAR);
        course.setAuthor(author);
        Cover cover = new Cover();
        cover.setType(0);
        cover.setImgUrl(COVER);
        cover.setWidth(320);
        cover.setHeight(180);
        course.setCover(cover);
        String dir = StoragePathUtil.getDownloadPath(app, "u1", courseId, null);
        DownloadTask task = DownloadHelper2.createDownloadEntity(course, 100, 720, 405, 720, 0, 0, dir);
        CourseDatabase.getInstance(app).getDaoSession().getDownloadTaskDao().insertOrReplace(task);
        return task;
    }

    static void idleUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void downloadsQueuedCourseAndStoresItDone() throws Exception {
        final DownloadTask task = queueCourse(app, "c1", "下载的课程");
        DownloadService.start(app);
        Intent started = shadowOf(app).getNextStartedService();
        Robolectric.buildService(DownloadService.class, started).create().startCommand(0, 1);

        idleUntil(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return load("c1").getSequence() != 0;
            }
        });

        DownloadTask stored = load("c1");
        assertEquals(1, stored.getSequence());
        assertEquals(100, stored.getFinishedPieces());
        assertArrayEquals(Files.readAllBytes(new File(DATA, "media/avatar.png").toPath()),
                Files.readAllBytes(new File(task.getExtraInfo(), FileNameUtils.md5(AVATAR)).toPath()));
        assertArrayEquals(Files.readAllBytes(new File(DATA, "media/cover.png").toPath()),
                Files.readAllBytes(new File(task.getExtraInfo(), FileNameUtils.md5(COVER)).toPath()));
        assertEquals(1, DownloadStats.getSuccessCount(app, "u1"));
    }

    @Test
    public void missingFileOnBackendFailsTheTask() throws Exception {
        DownloadTask task = queueCourse(app, "c2", "缺文件的课程");
        task.setFilePath(task.getFilePath().replace("avatar.png", "missing.png"));
        CourseDatabase.getInstance(app).getDaoSession().getDownloadTaskDao().insertOrReplace(task);
        DownloadService.start(app);
        Robolectric.buildService(DownloadService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);

        idleUntil(new java.util.concurrent.Callable<Boolean>() {
            public Boolean call() {
                return load("c2").getSequence() != 0;
            }
        });

        assertEquals(11, load("c2").getSequence());
        assertTrue(DownloadHelper2.isErrorState(load("c2").getSequence()));
        assertEquals(1, DownloadStats.getFailedCount(app, "u1"));
    }

    private DownloadTask load(String id) {
        return CourseDatabase.getInstance(app).getDaoSession().getDownloadTaskDao().load(id);
    }
}
