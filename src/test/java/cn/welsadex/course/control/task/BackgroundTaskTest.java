package cn.welsadex.course.control.task;

import cn.welsadex.course.AppTestRunner;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.welsadex.course.control.eventbus.JobManagerHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A task added to the job manager: prepared on the adding thread, run on a job thread, finished or failed back on it. */
@RunWith(AppTestRunner.class)
@Config(application = android.app.Application.class)
public class BackgroundTaskTest {

    private final List<String> steps = Collections.synchronizedList(new ArrayList<String>());

    private class Task extends BackgroundTask {
        private final boolean fail;

        Task(boolean fail) {
            this.fail = fail;
        }

        @Override
        public void onPreExecute() {
            steps.add("pre " + (Looper.myLooper() == Looper.getMainLooper()));
        }

        @Override
        public void doInBackground() throws Throwable {
            steps.add("work " + (Looper.myLooper() == Looper.getMainLooper()));
            if (fail) {
                throw new IllegalStateException("no space");
            }
        }

        @Override
        public void onPostExecute() {
            steps.add("post " + (Looper.myLooper() == Looper.getMainLooper()));
        }

        @Override
        public void onError(Exception e) {
            steps.add("error " + e.getMessage());
        }
    }

    private void runToEnd(Task task) throws InterruptedException {
        JobManagerHolder.init(RuntimeEnvironment.getApplication());
        JobManagerHolder.getInstance().addJob(task);
        for (int i = 0; i < 500 && steps.size() < 3; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void runsInOrderAcrossThreads() throws Exception {
        runToEnd(new Task(false));
        assertEquals("[pre true, work false, post true]", steps.toString());
    }

    @Test
    public void failureGoesToOnError() throws Exception {
        runToEnd(new Task(true));
        assertEquals("[pre true, work false, error no space]", steps.toString());
    }
}
