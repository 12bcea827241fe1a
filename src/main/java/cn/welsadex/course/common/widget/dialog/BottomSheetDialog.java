package cn.welsadex.course.common.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

import cn.welsadex.course.R;

/**
 * A dialog that sits at the bottom of the screen across its full width and slides up when shown.
 * The content comes from a DialogViewContract given to DialogPlusBuilder. Back, or a touch on
 * the dimmed area above it, closes it.
 */
public class BottomSheetDialog extends Dialog {

    private BottomSheetDialog(DialogPlusBuilder builder) {
        super(builder.context, R.style.BottomSheetDialog);
        DialogViewContract holder = builder.holder;
        FrameLayout root = new FrameLayout(builder.context);
        holder.setBackgroundColor(R.color.bottom_sheet_background);
        holder.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    dismiss();
                    return true;
                }
                return false;
            }
        });
        View content = holder.createView(LayoutInflater.from(builder.context), root);
        root.addView(content);
        setContentView(root);
        setCanceledOnTouchOutside(true);

        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setWindowAnimations(R.style.BottomSheetAnimation);
    }

    public static class DialogPlusBuilder {
        private final Context context;
        private DialogViewContract holder;

        public DialogPlusBuilder(Context context) {
            this.context = context;
        }

        public DialogPlusBuilder setContentHolder(DialogViewContract holder) {
            this.holder = holder;
            return this;
        }

        /**
         * A content holder must be set first.
         */
        public BottomSheetDialog build() {
            return new BottomSheetDialog(this);
        }
    }
}
