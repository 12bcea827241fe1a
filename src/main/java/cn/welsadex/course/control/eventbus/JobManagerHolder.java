/*
 * Process-wide JobManager that init creates with a fixed configuration and getInstance returns.
 * Calling getInstance before init throws NotInitializedException, and calling init again replaces
 * the held instance.
 */
package cn.welsadex.course.control.eventbus;

import android.content.Context;
import android.util.Log;

import com.path.android.jobqueue.JobManager;

import cn.welsadex.course.common.NotInitializedException;
import com.path.android.jobqueue.config.Configuration;
import com.path.android.jobqueue.log.CustomLogger;

public class JobManagerHolder extends JobManager {

    private static JobManagerHolder instance;

    private JobManagerHolder(Context context, Configuration configuration) {
        super(context, configuration);
    }

    public static JobManagerHolder getInstance() {
        if (instance == null) {
            throw new NotInitializedException(JobManagerHolder.class.getSimpleName());
        }
        return instance;
    }

    public static void init(Context context) {
        // Job queue log lines go to Android Log under the JOBS tag, with the text formatted by
        // String.format from the given args; debug output is always on.
        Configuration configuration = new Configuration.Builder(context)
                .customLogger(new CustomLogger() {

                    @Override
                    public void d(String text, Object... args) {
                        Log.d("JOBS", String.format(text, args));
                    }

                    @Override
                    public void e(Throwable t, String text, Object... args) {
                        Log.e("JOBS", String.format(text, args), t);
                    }

                    @Override
                    public boolean isDebugEnabled() {
                        return true;
                    }

                    @Override
                    public void e(String text, Object... args) {
                        Log.e("JOBS", String.format(text, args));
                    }
                })
                .minConsumerCount(1)
                .maxConsumerCount(3)
                .loadFactor(3)
                .consumerKeepAlive(120)
                .build();
        instance = new JobManagerHolder(context, configuration);
    }
}
