package cn.welsadex.course;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import cn.welsadex.course.control.account.LoginActivity;
import cn.welsadex.course.control.guide.GuidePreferences;
import cn.welsadex.course.control.guide.startup.GuideActivity;
import cn.welsadex.course.control.home.HomeFragment;
import cn.welsadex.course.control.openpage.OpenPageActivity;
import cn.welsadex.course.control.openpage.OpenPageCacheManager;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import backend.BackendServer;
import de.greenrobot.event.EventBus;

/** The start: the launcher splash, then the startup guide, the open page or the main screen. */
@RunWith(AppTestRunner.class)
public class StartFlowTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Each test starts the application again in this JVM; its onCreate installs the default EventBus. */
    @After
    public void dropDefaultEventBus() throws Exception {
        java.lang.reflect.Field field = EventBus.class.getDeclaredField("defaultInstance");
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Opens the launcher activity, lets its 1.5 s pass and returns what it started. */
    private Intent launch() {
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup().get();
        ShadowLooper.idleMainLooper(1600, TimeUnit.MILLISECONDS);
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    private static void assertStarts(Class<?> expected, Intent intent) {
        assertNotNull(intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
    }

    private void guided() {
        GuidePreferences.markVersionGuided(context);
        GuidePreferences.clearNeedToLogin(context);
    }

    @Test
    public void launcherOpensMainWithFourTabsHomeFirst() throws Exception {
        BackendServer.start(new File("src/test/resources/start-data"));
        guided();
        Intent next = launch();
        assertStarts(MainActivity.class, next);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        for (int id : new int[] {R.id.tab_home, R.id.tab_discover, R.id.tab_moment, R.id.tab_me}) {
            assertNotNull(main.findViewById(id));
        }
        assertTrue(main.getCurrentTabFragment() instanceof HomeFragment);
    }

    @Test
    public void backOnTheSplashOpensNothingLater() throws Exception {
        BackendServer.start(new File("src/test/resources/start-data"));
        guided();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, launcher).setup();
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        splash.get().onBackPressed();
        splash.pause().stop().destroy();
        ShadowLooper.idleMainLooper(1600, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash.get()).getNextStartedActivity());
    }

    @Test
    public void freshInstallShowsGuideWhoseButtonGoesOn() throws Exception {
        BackendServer.start(new File("src/test/resources/start-data"));
        Intent next = launch();
        assertStarts(GuideActivity.class, next);
        Activity guide = Robolectric.buildActivity(GuideActivity.class, next).setup().get();
        guide.findViewById(R.id.guide_start).performClick();
        assertFalse(GuidePreferences.needsVersionGuide(context));
        // nobody is logged in on a fresh install: the main screen opens with the login screen over it
        java.util.Set<String> started = new java.util.HashSet<String>();
        for (Intent i; (i = shadowOf(guide).getNextStartedActivity()) != null; ) {
            started.add(i.getComponent().getClassName());
        }
        assertTrue(started.toString(), started.contains(MainActivity.class.getName()));
        assertTrue(started.toString(), started.contains(LoginActivity.class.getName()));
        assertTrue(guide.isFinishing());
    }

    @Test
    public void cachedOpenPageShowsBeforeMain() throws Exception {
        BackendServer.start(new File("src/test/resources/openpage-data"));
        guided();
        // the open page as an earlier start fetched and stored it: that start's answer is kept and its image
        // downloaded; this start's fetch then answers the same data and leaves the cache as it is
        launch();
        long end = System.currentTimeMillis() + 15000;
        while (!OpenPageCacheManager.hasCache(context) && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(OpenPageCacheManager.hasCache(context));
        Intent next = launch();
        assertStarts(OpenPageActivity.class, next);
        Activity openPage = Robolectric.buildActivity(OpenPageActivity.class, next).setup().get();
        assertNull(shadowOf(openPage).getNextStartedActivity());
        ShadowLooper.idleMainLooper(3100, TimeUnit.MILLISECONDS);
        assertStarts(MainActivity.class, shadowOf(openPage).getNextStartedActivity());
        assertTrue(openPage.isFinishing());
    }
}
