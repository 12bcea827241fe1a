package cn.welsadex.course.common.widget.listview.pulltorefresh;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.welsadex.course.R;

/**
 * The refresh header of XListView: a row whose visible height follows the pull, with a hint text
 * and a spinner while refreshing.
 */
class XListViewHeader extends LinearLayout {
    static final int STATE_NORMAL = 0;
    static final int STATE_READY = 1;
    static final int STATE_REFRESHING = 2;

    private static final int CONTENT_HEIGHT_DP = 60;

    private final LinearLayout container;
    private final ProgressBar progressBar;
    private final TextView hintView;
    private final int contentHeight;
    private int state = -1;

    XListViewHeader(Context context) {
        super(context);
        setOrientation(VERTICAL);
        contentHeight = (int) (CONTENT_HEIGHT_DP * context.getResources().getDisplayMetrics().density);

        container = new LinearLayout(context);
        container.setOrientation(HORIZONTAL);
        container.setGravity(Gravity.CENTER);
        progressBar = new ProgressBar(context);
        int spinner = contentHeight / 2;
        container.addView(progressBar, new LayoutParams(spinner, spinner));
        hintView = new TextView(context);
        hintView.setTextColor(getResources().getColor(R.color.xlistview_hint_text));
        LayoutParams hintParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        hintParams.leftMargin = spinner / 2;
        container.addView(hintView, hintParams);
        // the header starts with no visible height
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        setState(STATE_NORMAL);
    }

    void setState(int newState) {
        if (newState == state) {
            return;
        }
        state = newState;
        progressBar.setVisibility(newState == STATE_REFRESHING ? View.VISIBLE : View.GONE);
        switch (newState) {
            case STATE_READY:
                hintView.setText(R.string.xlistview_header_hint_ready);
                break;
            case STATE_REFRESHING:
                hintView.setText(R.string.xlistview_header_hint_loading);
                break;
            default:
                hintView.setText(R.string.xlistview_header_hint_normal);
                break;
        }
    }

    int getState() {
        return state;
    }

    void setContentVisible(boolean visible) {
        container.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    void setVisibleHeight(int height) {
        LayoutParams lp = (LayoutParams) container.getLayoutParams();
        lp.height = Math.max(0, height);
        container.setLayoutParams(lp);
    }

    int getVisibleHeight() {
        return container.getLayoutParams().height;
    }

    int getContentHeight() {
        return contentHeight;
    }
}
