/*
 * Task base built with BaseTask's default priority 500 params that forwards the outcome to an
 * optional Callback set through setCallback. Subclasses supply runInBackground but cannot override
 * the final onSuccess, and with no callback set both outcomes are ignored.
 */
package cn.welsadex.course.control.eventbus;

public abstract class CallbackTask extends BaseTask {
    private static final String TAG2 = CallbackTask.class.getSimpleName();

    private Callback callback;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void onError(Exception exception) {
        if (callback != null) {
            callback.onError(exception);
        }
    }

    @Override
    public final void onSuccess() {
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public interface Callback {
        void onSuccess();

        void onError(Exception exception);
    }
}
