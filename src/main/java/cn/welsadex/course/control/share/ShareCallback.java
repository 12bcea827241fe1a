/*
 * Receives the outcome of a share: success, failure with a cause, or cancellation.
 */
package cn.welsadex.course.control.share;

public interface ShareCallback {
    void onSuccess();
    void onError(Throwable t);
    void onCancel();
}
