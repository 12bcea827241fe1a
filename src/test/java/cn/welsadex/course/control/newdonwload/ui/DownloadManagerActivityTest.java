package cn.welsadex.course.control.newdonwload.ui;

import cn.welsadex.course.control.account.AccountTests;
import cn.welsadex.course.AppTestRunner;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.welsadex.course.R;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.course.CourseDetailActivity;
import cn.welsadex.course.control.download.cache.DownloadInfoCache;
import cn.welsadex.course.control.download.compat.course.CourseDownloadCompat;
import cn.welsadex.course.control.download.compat.course.database.CourseDownloadEntity;
import cn.welsadex.course.control.download.compat.course.database.CourseDownloadManager;
import cn.welsadex.course.control.download.compat.course.database.DownloadDaoMaster;
import cn.welsadex.course.control.download.compat.course.database.DownloadDaoSession;
import cn.welsadex.course.control.download.compat.course.database.LectureDownloadEntity;
import cn.welsadex.course.control.download.compat.course.ui.lecture.Lecture;
import cn.welsadex.course.control.download.core.DownloadContract;
import cn.welsadex.course.control.download.course.ui.lecture.LectureDownloadActivity;
import cn.welsadex.course.control.newdonwload.DownloadService;
import cn.welsadex.course.control.newdonwload.DownloadServiceTest;
import cn.welsadex.course.control.player.PlayerActivity;
import cn.welsadex.course.domain.CourseDatabaseManager;
import cn.welsadex.course.domain.dao.lecture.LectureDao;
import cn.welsadex.course.domain.dao.download.DownloadTask;
import cn.welsadex.course.domain.dao.download.RichMessage;
import cn.welsadex.course.domain.db.CourseDatabase;
import cn.welsadex.course.domain.entity.media.VideoItem;
import cn.welsadex.course.domain.entity.user.User;
import cn.welsadex.course.utils.FileNameUtils;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import backend.BackendServer;

/**
 * My downloads: a course downloaded from its detail screen shows as downloading, completes from the backend, then
 * shows as downloaded; tapping rows pauses, opens a downloaded course, or lists and plays legacy lectures.
 */
@RunWith(AppTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class DownloadManagerActivityTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        BackendServer.start(new File("src/test/resources/download-data"));
        app = RuntimeEnvironment.getApplication();
        AccountTests.signIn("u1", "token");
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
        CourseDatabase.getInstance(app).getDaoSession().getDownloadTaskDao().deleteAll();
    }

    /** Opened as the Me tab opens it. */
    private DownloadManagerActivity open() {
        android.app.Activity me = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        DownloadManagerActivity.start(me, 0, 3, 0);
        Intent intent = shadowOf(me).getNextStartedActivity();
        return Robolectric.buildActivity(DownloadManagerActivity.class, intent).setup().get();
    }

    @Test
    public void courseDownloadedFromDetailScreenMovesToDownloaded() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Intent detailIntent = new Intent(app, CourseDetailActivity.class).putExtra("courseId", "c1").putExtra("op_source", 1);
        final CourseDetailActivity detail = Robolectric.buildActivity(CourseDetailActivity.class, detailIntent).setup().visible().get();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return "下载的课程".contentEquals(((TextView) detail.findViewById(R.id.course_detail_title)).getText());
            }
        });
        detail.findViewById(R.id.title_download_layout).performClick();
        Intent service;
        do {
            service = shadowOf(app).getNextStartedService();
        } while (service != null && !DownloadService.class.getName().equals(service.getComponent().getClassName()));

        final DownloadManagerActivity activity = open();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return find(pageView(activity, 0), "下载的课程") != null;
            }
        });
        assertNotNull(find(pageView(activity, 0), "下载的课程"));

        Robolectric.buildService(DownloadService.class, service).create().startCommand(0, 1);
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return find(pageView(activity, 1), "下载的课程") != null;
            }
        });

        assertNull(find(pageView(activity, 0), "下载的课程"));
        assertNotNull(find(pageView(activity, 1), "下载的课程"));
        File dir = new File(load("c1").getExtraInfo());
        assertArrayEquals(Files.readAllBytes(new File("src/test/resources/download-data/media/cover.png").toPath()),
                Files.readAllBytes(new File(dir, FileNameUtils.md5("http://app.service.example/media/cover.png")).toPath()));
    }

    @Test
    public void tappingDownloadingCoursePausesIt() throws Exception {
        DownloadServiceTest.queueCourse(app, "c2", "暂停的课程");
        final DownloadManagerActivity activity = open();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return find(pageView(activity, 0), "暂停的课程") != null;
            }
        });
        View row = activity.findViewById(R.id.downloading_item_root_view);
        row.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, load("c2").getSequence());
        assertNotNull(find(pageView(activity, 0), "已暂停"));
    }

    @Test
    public void tappingDownloadedCourseOpensItOffline() throws Exception {
        DownloadTask task = DownloadServiceTest.queueCourse(app, "c3", "已下载的课程");
        task.setSequence(1);
        CourseDatabase.getInstance(app).getDaoSession().getDownloadTaskDao().insertOrReplace(task);
        final DownloadManagerActivity activity = open();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return find(pageView(activity, 1), "已下载的课程") != null;
            }
        });
        tap(find(pageView(activity, 1), "已下载的课程"));

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(CourseDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("c3", opened.getStringExtra("courseId"));
        assertTrue(opened.getBooleanExtra("is_from_downloaded", false));
    }

    /** The play info of the cover video names no address: the download fails instead of asking again without end. */
    @Test
    public void videoWithoutAddressFailsTheDownload() throws Exception {
        DownloadTask task = DownloadServiceTest.queueCourse(app, "c4", "无地址的视频");
        RichMessage cover = RichMessage.fromJsonString(task.getMd5());
        cover.setType(2);
        cover.setVideoId("v1");
        task.setMd5(RichMessage.toJsonString(cover));
        CourseDatabase.getInstance(app).getDaoSession().getDownloadTaskDao().insertOrReplace(task);
        DownloadService.start(app);
        Intent service;
        do {
            service = shadowOf(app).getNextStartedService();
        } while (!DownloadService.class.getName().equals(service.getComponent().getClassName()));
        Robolectric.buildService(DownloadService.class, service).create().startCommand(0, 1);
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return load("c4").getSequence() != 0;
            }
        });

        assertEquals(10, load("c4").getSequence());
    }

    /** A course of the legacy download system opens its lecture list; a lecture plays from its file on disk. */
    @Test
    public void legacyCourseListsItsLecturesAndPlaysOne() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File video = new File(Environment.getExternalStorageDirectory(), "lectures/lecture1.mp4");
        video.getParentFile().mkdirs();
        Files.copy(new File("src/test/resources/download-data/media/lecture1.mp4").toPath(), video.toPath());
        ContentValues row = new ContentValues();
        row.put("uri", "http://app.service.example/media/lecture1.mp4");
        row.put("_data", video.getPath());
        row.put("status", 200);
        row.put("title", "旧课节");
        row.put("lecture_ID", "l1");
        row.put("user_id", "u1");
        row.put("total_bytes", video.length());
        row.put("current_bytes", video.length());
        row.put("mimetype", "video/mp4");
        app.getContentResolver().insert(DownloadContract.ALL_CONTENT_URI, row);
        // the legacy store of the signed-in user: course, lecture and the lecture's verify code
        CourseDownloadManager.getInstance(app).switchDb(app, "nobody");
        CourseDownloadManager.getInstance(app);
        DownloadDaoSession legacy = new DownloadDaoMaster(
                new DownloadDaoMaster.UpgradeOpenHelper(app, "DownloadCourseu1", null).getWritableDatabase()).newDaoSession();
        legacy.getCourseDao().insertOrReplace(new CourseDownloadEntity("old1", "", "旧版课程", 1, video.length(), 1L));
        legacy.getLectureDao().insertOrReplace(new LectureDownloadEntity("l1", "old1", 0, 1L));
        Lecture lecture = new Lecture();
        lecture.setLectureId("l1");
        lecture.setCourseId("old1");
        lecture.setTitle("旧课节");
        lecture.setVerifyCode("v1");
        // the lecture table is left in course_db by the version that made these downloads
        LectureDao.createTable(CourseDatabaseManager.getInstance(app).getDaoSession().getDatabase(), true);
        CourseDatabaseManager.getInstance(app).getDaoSession().getLectureDao().insertOrReplace(lecture);
        // MainApplication starts the legacy service on sign-in; it reads the provider's rows
        Intent started;
        do {
            started = shadowOf(app).getNextStartedService();
        } while (started != null && !cn.welsadex.course.control.download.core.DownloadService.class.getName()
                .equals(started.getComponent().getClassName()));
        Robolectric.buildService(cn.welsadex.course.control.download.core.DownloadService.class, started).create().startCommand(0, 1);
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return DownloadInfoCache.getInstance().get("l1") != null;
            }
        });

        final DownloadManagerActivity activity = open();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return find(pageView(activity, 1), "旧版课程") != null;
            }
        });
        tap(find(pageView(activity, 1), "旧版课程"));
        Intent oldIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(OldDownloadActivity.class.getName(), oldIntent.getComponent().getClassName());
        final OldDownloadActivity old = Robolectric.buildActivity(OldDownloadActivity.class, oldIntent).setup().visible().get();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return find(old.findViewById(R.id.recyclerview), "1.旧课节") != null;
            }
        });
        tap(find(old.findViewById(R.id.recyclerview), "1.旧课节"));

        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
        VideoItem item = (VideoItem) play.getParcelableExtra("media_entity");
        assertEquals(video.getPath(), item.getUsedPath());
    }

    /** The old per-course lecture screen lists a lecture of the legacy store whose download is done under 已下载. */
    @Test
    public void oldLectureScreenListsTheDownloadedLecture() throws Exception {
        ContentValues row = new ContentValues();
        row.put("uri", "http://app.service.example/media/lecture1.mp4");
        row.put("status", 200);
        row.put("title", "旧课节");
        row.put("lecture_ID", "l1");
        row.put("user_id", "u1");
        app.getContentResolver().insert(DownloadContract.ALL_CONTENT_URI, row);
        DownloadDaoSession legacy = new DownloadDaoMaster(
                new DownloadDaoMaster.UpgradeOpenHelper(app, "DownloadCourseu1", null).getWritableDatabase()).newDaoSession();
        legacy.getCourseDao().insertOrReplace(new CourseDownloadEntity("old1", "", "旧版课程", 1, 1L, 1L));
        legacy.getLectureDao().insertOrReplace(new LectureDownloadEntity("l1", "old1", 0, 1L));
        android.app.Activity caller = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        LectureDownloadActivity.start(caller,
                new cn.welsadex.course.control.download.course.database.CourseDownloadEntity("old1", "", "旧版课程", 1, 1L));
        final LectureDownloadActivity lectures = Robolectric.buildActivity(LectureDownloadActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().visible().get();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return find(pageView(lectures, 1), "1. 旧课节") != null;
            }
        });
        assertNotNull(find(pageView(lectures, 1), "1. 旧课节"));
    }

    /** A lecture of the legacy store is deleted also where its course row holds no download count; no courses hold no lectures. */
    @Test
    public void legacyLectureOfCourseWithoutCountIsDeleted() throws Exception {
        CourseDownloadManager.getInstance(app).switchDb(app, "nobody");
        CourseDownloadManager manager = CourseDownloadManager.getInstance(app);
        DownloadDaoSession legacy = new DownloadDaoMaster(
                new DownloadDaoMaster.UpgradeOpenHelper(app, "DownloadCourseu1", null).getWritableDatabase()).newDaoSession();
        legacy.getCourseDao().insertOrReplace(new CourseDownloadEntity("old1", "", "旧版课程", null, 1L, 1L));
        legacy.getLectureDao().insertOrReplace(new LectureDownloadEntity("l1", "old1", 0, 1L));

        CourseDownloadCompat.deleteDownloads(app, "l1");

        assertTrue(manager.queryLectureIds("old1").isEmpty());
        assertTrue(manager.queryLectureIds().isEmpty());
    }

    /** Taps the row that holds the text. */
    private static void tap(View view) {
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private DownloadTask load(String id) {
        return CourseDatabase.getInstance(app).getDaoSession().getDownloadTaskDao().load(id);
    }

    private static View pageView(android.support.v4.app.FragmentActivity activity, int page) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        return activity.getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + page).getView();
    }

    static TextView find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static void idleUntil(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!done.call() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
