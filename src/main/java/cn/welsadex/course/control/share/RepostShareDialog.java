/*
 * Builds a bottom-sheet sharing panel with a fixed row of five share targets, an in-app share
 * button and a cancel button, and turns every tap into one integer share type passed to the
 * registered ShareItemListener. The constructor inflates the layout, wraps it in a
 * BottomSheetDialog and adds one item view per target. Item taps report their own type, while the
 * two fixed buttons go through onClick, which maps them to 0 or 6. Each tap reports first and then
 * dismisses the sheet. show and dismiss check the current state, so repeated calls do nothing
 * extra.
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

/**
 * 转发分享对话框
 */
public class RepostShareDialog implements View.OnClickListener {
    private BottomSheetDialog dialog;
    private ShareItemListener listener;

    public RepostShareDialog(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.view_repost_share, null);
        view.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog = new BottomSheetDialog.DialogPlusBuilder(context)
                .setContentHolder(new DialogViewHolder(view))
                .build();

        // 微信好友、微信朋友圈、新浪微博、QQ、QQ空间
        int[] shareItems = {4, 5, 1, 2, 3};
        // Each item takes a quarter of the screen width, so the five items are wider than the
        // screen: at 1080 px each item is 270 px and the row needs 1350 px.
        final int itemWidth = ScreenUtils2.getScreenWidth(context) / 4;
        LinearLayout scrollview_holder = (LinearLayout) view.findViewById(R.id.scrollview_holder);

        for (int i = 0; i < shareItems.length; i++) {
            // Inflating against the holder with attachToRoot false gives the item LinearLayout
            // params, which are then changed in place to the fixed width.
            View item = LayoutInflater.from(context).inflate(R.layout.view_share_item, scrollview_holder, false);
            scrollview_holder.addView(item);
            ViewGroup.LayoutParams lp = item.getLayoutParams();
            lp.width = itemWidth;

            // Copied to a final local so the click listener below captures this item's type rather
            // than the loop index.
            final int shareType = shareItems[i];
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

            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at click time, so one set after construction still
                    // receives the event.
                    if (listener != null) {
                        listener.onItemSelected(shareType);
                    }
                    dismiss();
                }
            });
        }

        view.findViewById(R.id.share2jaxus).setOnClickListener(this);
        view.findViewById(R.id.cancel).setOnClickListener(this);
        view.setFocusable(true);
    }

    public void setListener(ShareItemListener listener) {
        this.listener = listener;
    }

    public boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void show() {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        if (dialog == null) {
            return;
        }

        // Any view other than the two handled ids reports -1.
        int shareType = -1;
        switch (v.getId()) {
            case R.id.cancel:
                shareType = 0;
                break;
            case R.id.share2jaxus:// 分享到站内
                shareType = 6;
                break;
        }

        if (listener != null) {
            listener.onItemSelected(shareType);
        }

        dismiss();
    }
}
