/*
 * Handles uncaught exceptions. Every throwable's stack trace is printed, but only a crash on the
 * thread whose id was given at construction shows an error toast and then kills the process.
 * Crashes on other threads end after the print.
 */
package cn.welsadex.course.control.crash;

import android.content.Context;
import android.os.Looper;
import android.os.Process;
import android.widget.Toast;

import cn.welsadex.course.R;
import cn.welsadex.course.utils.ToastUtil;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private Context context;
    /**
     * Id of the thread whose crash ends the process. BuglyInitializer passes the thread that
     * called init.
     */
    private long threadId;

    public CrashHandler(Context context, long threadId) {
        this.context = context;
        this.threadId = threadId;
    }

    @Override
    public void uncaughtException(Thread thread, final Throwable ex) {
        ex.printStackTrace();
        if (thread.getId() == threadId) {
            // The toast is shown from a fresh thread with its own Looper, because Toast needs a
            // looper on the calling thread. Looper.loop keeps that thread serving the toast until
            // the process is killed.
            new Thread() {
                @Override
                public void run() {
                    Looper.prepare();
                    ToastUtil.showToast(
                            context,
                            context.getResources()
                                    .getString(
                                            R.string.app_unknown_error),
                            Toast.LENGTH_SHORT);
                    Looper.loop();
                }
            }.start();
            try {
                // Waits three seconds so the toast stays visible before the process is killed.
                Thread.sleep(3 * 1000);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            Process.killProcess(Process.myPid());
        }
    }

}
