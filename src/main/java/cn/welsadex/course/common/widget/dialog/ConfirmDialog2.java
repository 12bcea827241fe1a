package cn.welsadex.course.common.widget.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

/**
 * A confirm dialog on top of MaterialDialog: a title, a message or a custom view, and up to three
 * buttons. Built with ConfirmDialogBuilder; only the buttons given a text are shown, and a tap on
 * any of them closes the dialog after the listener has run. The listener can be replaced on a
 * built dialog, so one instance can be reused with new actions.
 */
public class ConfirmDialog2 {

    /**
     * Button callbacks. Each one does nothing unless overridden.
     */
    public static abstract class ConfirmDialogListener {
        public void onPositive(DialogInterface dialog) {
        }

        public void onNegative(DialogInterface dialog) {
        }

        public void onNeutral(DialogInterface dialog) {
        }
    }

    private final MaterialDialog dialog;
    private ConfirmDialogListener listener;
    private MaterialDialog.ButtonCallback buttonCallback;

    private ConfirmDialog2(ConfirmDialogBuilder builder) {
        this.listener = builder.listener;
        this.buttonCallback = builder.buttonCallback;
        MaterialDialog.Builder md = new MaterialDialog.Builder(builder.context);
        if (builder.title != null) {
            md.title(builder.title);
        }
        if (builder.message != null && builder.customView == null) {
            md.content(builder.message);
        }
        if (builder.positiveText != null) {
            md.positiveText(builder.positiveText);
        }
        if (builder.negativeText != null) {
            md.negativeText(builder.negativeText);
        }
        if (builder.neutralText != null) {
            md.neutralText(builder.neutralText);
        }
        if (builder.customView != null) {
            md.customView(builder.customView, builder.wrapInScrollView);
        }
        md.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog d) {
                if (listener != null) {
                    listener.onPositive(d);
                }
                if (buttonCallback != null) {
                    buttonCallback.onPositive(d);
                }
            }

            @Override
            public void onNegative(MaterialDialog d) {
                if (listener != null) {
                    listener.onNegative(d);
                }
                if (buttonCallback != null) {
                    buttonCallback.onNegative(d);
                }
            }

            @Override
            public void onNeutral(MaterialDialog d) {
                if (listener != null) {
                    listener.onNeutral(d);
                }
                if (buttonCallback != null) {
                    buttonCallback.onNeutral(d);
                }
            }
        });
        dialog = md.build();
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void setTitle(CharSequence title) {
        dialog.setTitle(title);
    }

    public void setMessage(CharSequence message) {
        dialog.setContent(message);
    }

    /**
     * Replaces the button listener of this dialog.
     */
    public void setListener(ConfirmDialogListener listener) {
        this.listener = listener;
    }

    /**
     * Called when the dialog is closed with back or a touch outside, not on a button.
     */
    public void setOnCancelListener(DialogInterface.OnCancelListener cancelListener) {
        dialog.setOnCancelListener(cancelListener);
    }

    public static class ConfirmDialogBuilder {
        private final Context context;
        private CharSequence title;
        private CharSequence message;
        private CharSequence positiveText;
        private CharSequence negativeText;
        private CharSequence neutralText;
        private View customView;
        private boolean wrapInScrollView;
        private ConfirmDialogListener listener;
        private MaterialDialog.ButtonCallback buttonCallback;

        public ConfirmDialogBuilder(Context context) {
            this.context = context;
        }

        public ConfirmDialogBuilder setTitle(int titleRes) {
            return setTitle(context.getText(titleRes));
        }

        public ConfirmDialogBuilder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public ConfirmDialogBuilder setMessage(int messageRes) {
            return setMessage(context.getText(messageRes));
        }

        public ConfirmDialogBuilder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public ConfirmDialogBuilder setPositiveButton(int textRes) {
            positiveText = context.getText(textRes);
            return this;
        }

        public ConfirmDialogBuilder setNegativeButton(int textRes) {
            negativeText = context.getText(textRes);
            return this;
        }

        public ConfirmDialogBuilder setNeutralButton(int textRes) {
            neutralText = context.getText(textRes);
            return this;
        }

        /**
         * Shown in place of the message area; wrapInScrollView puts it inside a ScrollView.
         */
        public ConfirmDialogBuilder setView(View view, boolean wrapInScrollView) {
            this.customView = view;
            this.wrapInScrollView = wrapInScrollView;
            return this;
        }

        public ConfirmDialogBuilder setListener(ConfirmDialogListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * For callers written against MaterialDialog's own callback; it receives the same button
         * taps, after any ConfirmDialogListener.
         */
        public ConfirmDialogBuilder setListener(MaterialDialog.ButtonCallback callback) {
            this.buttonCallback = callback;
            return this;
        }

        public ConfirmDialog2 build() {
            return new ConfirmDialog2(this);
        }

        public ConfirmDialog2 show() {
            ConfirmDialog2 dialog = build();
            dialog.show();
            return dialog;
        }
    }
}
