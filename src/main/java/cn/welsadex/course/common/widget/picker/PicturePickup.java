/*
 * Shows a bottom sheet with two buttons. Each button first dismisses the sheet and then, if a
 * listener is set, reports a code: 1 for the picture_pickup_camera button and 2 for the
 * picture_pickup_picture button. The listener can be set or replaced at any time before a click.
 */
package cn.welsadex.course.common.widget.picker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import cn.welsadex.course.R;
import cn.welsadex.course.common.widget.dialog.BottomSheetDialog;
import cn.welsadex.course.common.widget.dialog.DialogViewHolder;

/**
 * Picture Pickup
 */
public class PicturePickup {

    private BottomSheetDialog dialog;
    private PictureListener listener;

    public PicturePickup(Context context) {
        View contentView = LayoutInflater.from(context).inflate(R.layout.view_picture_pickup, null);
        contentView.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        Button bt1 = (Button) contentView.findViewById(R.id.picture_pickup_camera);
        Button bt2 = (Button) contentView.findViewById(R.id.picture_pickup_picture);
        dialog = new BottomSheetDialog.DialogPlusBuilder(context)
                .setContentHolder(new DialogViewHolder(contentView))
                .build();
        bt1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The sheet closes even when no listener has been set.
                dismiss();
                if (listener != null) {
                    listener.onPick(1);
                }
            }
        });
        bt2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                if (listener != null) {
                    listener.onPick(2);
                }
            }
        });
    }

    /**
     * show and dismiss each check the dialog's current state, so calling either one twice does
     * nothing the second time.
     */
    public void show() {
        if ((dialog != null) && (!dialog.isShowing())) {
            dialog.show();
        }
    }

    public void setListener(PictureListener listener) {
        this.listener = listener;
    }

    public void dismiss() {
        if ((dialog != null) && (dialog.isShowing())) {
            dialog.dismiss();
        }
    }

    public interface PictureListener {
        /**
         * method is 1 or 2, depending on which button was pressed.
         */
        void onPick(int method);
    }
}
