package cn.welsadex.course.common.widget.progressBar;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import cn.welsadex.course.R;

/**
 * A small modal dialog with a spinning progress bar and an optional line of text under it, in
 * the shape of android.app.ProgressDialog.show. The title argument is kept for that shape; the
 * dialog has no title bar. Without a message the text line is hidden.
 */
public class LoadingDialog2 extends Dialog {

    private final TextView messageView;

    public LoadingDialog2(Context context, CharSequence title, CharSequence message,
                          boolean indeterminate, boolean cancelable,
                          DialogInterface.OnCancelListener cancelListener) {
        super(context, R.style.LoadingDialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The content is set here rather than in onCreate, so its views can be reached before the
        // first show.
        setContentView(R.layout.dialog_loading);
        messageView = (TextView) findViewById(R.id.message);
        setMessage(message);
        setCancelable(cancelable);
        setCanceledOnTouchOutside(false);
        setOnCancelListener(cancelListener);
        // The progress bar always spins; a determinate bar is not supported.
    }

    public LoadingDialog2(Context context, CharSequence title, int messageRes,
                          boolean indeterminate, boolean cancelable,
                          DialogInterface.OnCancelListener cancelListener) {
        this(context, title, context.getText(messageRes), indeterminate, cancelable, cancelListener);
    }

    /**
     * Builds the dialog without showing it.
     */
    public static LoadingDialog2 create(Context context, CharSequence title, CharSequence message,
                                        boolean indeterminate, boolean cancelable,
                                        DialogInterface.OnCancelListener cancelListener) {
        return new LoadingDialog2(context, title, message, indeterminate, cancelable, cancelListener);
    }

    public static LoadingDialog2 show(Context context, CharSequence title, CharSequence message,
                                      boolean indeterminate, boolean cancelable,
                                      DialogInterface.OnCancelListener cancelListener) {
        LoadingDialog2 dialog = create(context, title, message, indeterminate, cancelable, cancelListener);
        dialog.show();
        return dialog;
    }

    /**
     * May be called before or while the dialog shows.
     */
    public void setMessage(CharSequence message) {
        messageView.setText(message);
        messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
    }
}
