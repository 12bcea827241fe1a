/*
 * Shows a bottom-sheet share panel whose targets come from a caller-supplied list of share type
 * codes, and reports the picked code to a ShareItemListener. The constructor stores the list and
 * calls init. init builds the dialog, then setupItems adds one tile per list entry in list order,
 * and the cancel button is routed through onClick. Every tap reports its code first and then
 * dismisses the sheet. show and dismiss act only when the showing state would change.
 */
package cn.welsadex.course.control.share;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.welsadex.course.R;
import cn.welsadex.course.common.widget.dialog.BottomSheetDialog;
import cn.welsadex.course.common.widget.dialog.DialogViewHolder;
import cn.welsadex.course.utils.ScreenUtils2;

import java.util.List;

/**
 * 分享对话框
 */
public class ShareDialog implements View.OnClickListener {
    private BottomSheetDialog dialog;
    private ShareItemListener listener;
    /**
     * Codes follow ShareItemListener: codes 1 to 5 pick an icon and label, and any other code
     * still gets a clickable tile but keeps the layout's default icon and text.
     */
    private List<Integer> shareItems; // 分享项

    public ShareDialog(Context context, List<Integer> shareItems) {
        this.shareItems = shareItems;
        init(context);
    }

    private void init(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_share, null);
        view.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog = new BottomSheetDialog.DialogPlusBuilder(context)
                .setContentHolder(new DialogViewHolder(view))
                .build();

        setupItems(context, view);

        view.findViewById(R.id.cancel).setOnClickListener(this);
    }

    private void setupItems(Context context, View view) {
        // A null list leaves the panel with only the cancel button, and an empty list behaves the
        // same.
        if (shareItems != null) {
            // Each tile gets a quarter of the screen width, so a fifth entry runs past the screen
            // edge; on a 720 px screen each tile is 180 px.
            final int itemWidth = ScreenUtils2.getScreenWidth(context) / 4;
            LinearLayout scrollview_holder = (LinearLayout) view.findViewById(R.id.scrollview_holder);

            for(int i = 0; i < shareItems.size(); i ++) {
                View item = LayoutInflater.from(context).inflate(R.layout.view_share_item, scrollview_holder, false);
                scrollview_holder.addView(item);
                ViewGroup.LayoutParams lp = item.getLayoutParams();
                lp.width = itemWidth;

                // Duplicate codes produce duplicate tiles that report the same value.
                final int shareType = shareItems.get(i);
                ImageView imageView = (ImageView) item.findViewById(R.id.share_item_logo);
                TextView textView = (TextView) item.findViewById(R.id.share_item_text);

                if (shareType == 2) {
                    imageView.setImageResource(R.drawable.login_qq);
                    textView.setText(R.string.share_qq);
                } else if (shareType == 3) {
                    imageView.setImageResource(R.drawable.share_qzone);
                    textView.setText(R.string.share_qzone);
                } else if (shareType == 4) {
                    imageView.setImageResource(R.drawable.login_wechat);
                    textView.setText(R.string.share_wechat_friends);
                } else if (shareType == 5) {
                    imageView.setImageResource(R.drawable.share_moment);
                    textView.setText(R.string.share_wechat_moment);
                } else if (shareType == 1) {
                    imageView.setImageResource(R.drawable.login_weibo);
                    textView.setText(R.string.share_weibo);
                }

                // Reports the captured code, not the position, so reordering the list changes the
                // layout but not the reported values.
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onItemSelected(shareType);
                        }
                        dismiss();
                    }
                });
            }
        }
    }

    public void show() {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    public void setListener(ShareItemListener listener) {
        this.listener = listener;
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    @Override
    public void onClick(View v) {
        if (dialog == null) {
            return;
        }

        // Only the cancel button is registered here, giving 0; -1 is reported for any other view
        // routed to this handler.
        int shareType = -1;
        switch (v.getId()) {
            case R.id.cancel:
                shareType = 0;
                break;
        }

        if (listener != null) {
            listener.onItemSelected(shareType);
        }

        dismiss();
    }
}
