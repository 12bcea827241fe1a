package cn.welsadex.course.common.widget.listview.pulltorefresh;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.welsadex.course.R;

/**
 * The load-more footer of XListView. Its bottom margin grows while the list is pulled up.
 */
class XListViewFooter extends LinearLayout {
    static final int STATE_NORMAL = 0;
    static final int STATE_READY = 1;
    static final int STATE_LOADING = 2;
    static final int STATE_FAILED = 3;

    private static final int CONTENT_HEIGHT_DP = 50;

    private final LinearLayout container;
    private final ProgressBar progressBar;
    private final TextView hintView;
    private final int contentHeight;
    private int state = -1;

    XListViewFooter(Context context) {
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
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, contentHeight));
        setState(STATE_NORMAL);
    }

    void setState(int newState) {
        state = newState;
        progressBar.setVisibility(newState == STATE_LOADING ? View.VISIBLE : View.GONE);
        switch (newState) {
            case STATE_READY:
                hintView.setText(R.string.xlistview_footer_hint_ready);
                break;
            case STATE_LOADING:
                hintView.setText(R.string.xlistview_footer_hint_loading);
                break;
            case STATE_FAILED:
                hintView.setText(R.string.xlistview_footer_hint_failed);
                break;
            default:
                hintView.setText(R.string.xlistview_footer_hint_normal);
                break;
        }
    }

    int getState() {
        return state;
    }

    void setBottomMargin(int height) {
        LayoutParams lp = (LayoutParams) container.getLayoutParams();
        lp.bottomMargin = Math.max(0, height);
        container.setLayoutParams(lp);
    }

    int getBottomMargin() {
        return ((LayoutParams) container.getLayoutParams()).bottomMargin;
    }

    /** Collapses the footer to no height, so a list without paging shows no footer row. */
    void hide() {
        LayoutParams lp = (LayoutParams) container.getLayoutParams();
        lp.height = 0;
        container.setLayoutParams(lp);
        container.setVisibility(View.GONE);
        setClickable(false);
    }

    void show() {
        LayoutParams lp = (LayoutParams) container.getLayoutParams();
        lp.height = contentHeight;
        container.setLayoutParams(lp);
        container.setVisibility(View.VISIBLE);
        setClickable(true);
    }
}
