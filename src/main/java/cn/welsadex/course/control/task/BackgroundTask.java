package cn.welsadex.course.control.task;

import cn.welsadex.course.control.eventbus.BaseTask;

/**
 * A job in the AsyncTask manner: onPreExecute runs on the thread that adds the task to the job
 * manager, doInBackground on a job thread, then onPostExecute, or onError with what it threw, on
 * the thread that built the task.
 */
public abstract class BackgroundTask extends BaseTask {

    public void onPreExecute() {
    }

    public abstract void doInBackground() throws Throwable;

    public abstract void onPostExecute();

    @Override
    public void onAdded() {
        onPreExecute();
    }

    @Override
    public final void runInBackground() throws Throwable {
        doInBackground();
    }

    @Override
    public final void onSuccess() {
        onPostExecute();
    }
}
