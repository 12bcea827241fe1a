package cn.welsadex.course;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

import de.greenrobot.event.EventBus;

import android.app.ActivityManager;
import android.content.Context;

import java.lang.reflect.Field;
import java.util.Collections;

import org.robolectric.Shadows;

/**
 * The application Robolectric boots for every test (it takes "Test" + the manifest's application class when one is
 * on the test class path). The app's own onCreate runs whole; only EventBus's default instance, which the app
 * installs once per process, is cleared first, since every test starts the application again in one JVM; the
 * request queue is cancelled and stopped when the test ends, so its late answers don't reach a later test; and the
 * host lists the app's own process as running in the foreground, as a device does.
 */
public class TestMainApplication extends MainApplication {
    @Override
    public void onCreate() {
        try {
            Field field = EventBus.class.getDeclaredField("defaultInstance");
            field.setAccessible(true);
            field.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                getPackageName(), android.os.Process.myPid(), null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        Shadows.shadowOf((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(process));
        super.onCreate();
    }

    /** Robolectric's teardown of each test calls this, before the next test's setup runs the main looper. */
    @Override
    public void onTerminate() {
        getImageLoader().cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return true;
            }
        });
        getImageLoader().stop();
        super.onTerminate();
    }
}
