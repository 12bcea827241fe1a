/*
 * Base for queued jobs that split their work into a background part and a result part. onRun
 * executes runInBackground on a job queue consumer thread and posts the outcome as a message to a
 * handler. That handler then calls onSuccess or onError on its own thread. Failures are never
 * retried.
 */
package cn.welsadex.course.control.eventbus;

import android.os.Handler;
import android.os.Message;

import com.path.android.jobqueue.Job;
import com.path.android.jobqueue.Params;

@Deprecated
public abstract class BaseTask extends Job {
    private static final String TAG = BaseTask.class.getSimpleName();

    private ResultHandler handler;

    public BaseTask() {
        super(new Params(500));
        initHandler();
    }

    protected BaseTask(Params params) {
        super(params);
        initHandler();
    }

    private void initHandler() {
        // The handler uses the no-argument Handler constructor, so it binds to the Looper of the
        // thread that constructs the task, and results are delivered there.
        handler = new ResultHandler(this);
    }

    public abstract void runInBackground() throws Throwable;

    public abstract void onError(Exception exception);

    public abstract void onSuccess();

    @Override
    public void onAdded() {
    }

    @Override
    protected boolean shouldReRunOnThrowable(Throwable throwable) {
        // Task errors are already caught in onRun, so returning false here only means a failing
        // job is never re-run.
        return false;
    }

    @Override
    protected void onCancel() {
    }

    @Override
    public final void onRun() throws Throwable {
        // what 1 marks success, and what 0 marks failure with the Throwable in obj. Catching
        // everything here keeps task errors from escaping onRun.
        Message msg = handler.obtainMessage();
        try {
            runInBackground();
            msg.what = 1;
            msg.sendToTarget();
        } catch (Throwable throwable) {
            msg.what = 0;
            msg.obj = throwable;
            msg.sendToTarget();
        }
    }

    private static class ResultHandler extends Handler {
        private BaseTask task;

        public ResultHandler(BaseTask task) {
            this.task = task;
        }

        @Override
        public void handleMessage(Message msg) {
            if (task != null) {
                switch (msg.what) {
                    case 0:
                        // A Throwable that is not an Exception, such as an Error, is wrapped in a
                        // new Exception so onError keeps one parameter type.
                        task.onError(msg.obj instanceof Exception ? (Exception) msg.obj
                                : new Exception((Throwable) msg.obj));
                        break;
                    case 1:
                        task.onSuccess();
                        break;
                }
                // Dropping the task reference after the first message means each task reports once
                // and the handler no longer holds the task.
                task = null;
            }
        }

    }
}
