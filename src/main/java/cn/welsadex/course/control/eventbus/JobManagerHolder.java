package cn.welsadex.course.control.eventbus;

import android.content.Context;
import android.util.Log;

import com.f.a.a.e_2;

import cn.welsadex.course.common.NotInitializedException;

/**
 * Single shared instance. init(Context) must run before getInstance, which throws
 * NotInitializedException otherwise.
 */
public class JobManagerHolder extends e_2 {

    private static JobManagerHolder instance;

    private JobManagerHolder(Context context, com.f.a.a.b.a_2 configuration) {
        super(context, configuration);
    }

    public static JobManagerHolder getInstance() {
        if (instance == null) {
            throw new NotInitializedException(JobManagerHolder.class.getSimpleName());
        }
        return instance;
    }

    /**
     * Calling this again replaces the instance rather than reusing it.
     */
    public static void init(Context context) {
        com.f.a.a.b.a_2 configuration = new com.f.a.a.b.a_2.a_3(context)
                .a(new com.f.a.a.e.a_2() {

                    @Override
                    public void a(String text, Object... args) {
                        // Every message goes through String.format. A literal '%' in text with no
                        // matching args will throw.
                        Log.d("JOBS", String.format(text, args));
                    }

                    @Override
                    public void a(Throwable t, String text, Object... args) {
                        Log.e("JOBS", String.format(text, args), t);
                    }

                    @Override
                    public boolean a() {
                        return true;
                    }

                    @Override
                    public void b(String text, Object... args) {
                        // Logged at error level under the same "JOBS" tag.
                        Log.e("JOBS", String.format(text, args));
                    }
                })
                .c(1)
                .b(3)
                .d(3)
                .a(120)
                .a();
        instance = new JobManagerHolder(context, configuration);
    }
}
