/*
 * Switches a screen between loading, failed, hint, content and content-with-tips states by setting
 * which views are visible. initViews finds the state views in the inflated root and makes a click
 * on the failed view call onReload, and setContentView supplies the content view. Each show method
 * makes one state visible and hides the rest. The optional loading, tips and hint views are
 * skipped when the layout lacks them.
 */
package cn.welsadex.course.common.fragment;

import android.view.View;

import cn.welsadex.course.R;
import cn.welsadex.course.common.widget.DebouncedClickListener;
import cn.welsadex.course.utils.Logger;

public abstract class StateViewFragment extends BaseFragment {

    protected View failedView;
    protected View loadingView;
    protected View contentView;

    protected View tipsLayout;
    protected View hintView;

    /**
     * Must run before any show method. The failed view must exist in this layout and contentView
     * must be set through setContentView, because every show method uses both directly.
     */
    protected void initViews(View view) {
        failedView = view.findViewById(R.id.load_failed_view);
        loadingView = view.findViewById(R.id.loading_view);
        hintView = view.findViewById(R.id.load_hint_view);
        tipsLayout = view.findViewById(R.id.common_image_text_tips_layout);

        // The click listener is wrapped by DebouncedClickListener and calls onReload, which
        // subclasses override to retry their load.
        failedView.setOnClickListener(DebouncedClickListener.wrapListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onReload();
            }
        }));
    }

    protected void setContentView(View view) {
        contentView = view;
    }

    // Called when the failed view is clicked
    protected void onReload(){
    }

    /**
     * Differs from showContent only in that tipsLayout is left visible.
     */
    protected void showTipsAndContent() {
        Logger.verbose(getPageName(), "show tips view and data view");
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        if (tipsLayout != null) {
            tipsLayout.setVisibility(View.VISIBLE);
        }
        contentView.setVisibility(View.VISIBLE);
        failedView.setVisibility(View.GONE);
        if (hintView != null) {
            hintView.setVisibility(View.GONE);
        }
    }

    protected void showContent() {
        Logger.verbose(getPageName(), "show data view");
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        if (tipsLayout != null) {
            tipsLayout.setVisibility(View.GONE);
        }
        contentView.setVisibility(View.VISIBLE);
        failedView.setVisibility(View.GONE);
        if (hintView != null) {
            hintView.setVisibility(View.GONE);
        }
    }

    protected void showFailed() {
        Logger.verbose(getPageName(), "show failed view");
        if (loadingView != null) {
            loadingView.setVisibility(View.GONE);
        }
        if (tipsLayout != null) {
            tipsLayout.setVisibility(View.GONE);
        }
        contentView.setVisibility(View.GONE);
        failedView.setVisibility(View.VISIBLE);
        if (hintView != null) {
            hintView.setVisibility(View.GONE);
        }
    }

    /**
     * Only the loading view is made visible; if the layout has no loading view, all state views
     * end up hidden.
     */
    protected void showLoading() {
        Logger.verbose(getPageName(), "show loading view");
        if (loadingView != null) {
            loadingView.setVisibility(View.VISIBLE);
        }
        if (tipsLayout != null) {
            tipsLayout.setVisibility(View.GONE);
        }
        contentView.setVisibility(View.GONE);
        failedView.setVisibility(View.GONE);
        if (hintView != null) {
            hintView.setVisibility(View.GONE);
        }
    }

    /**
     * Changes nothing when the layout has no hint view, so the previous state stays on screen.
     */
    protected void showHint() {
        Logger.verbose(getPageName(), "show hint view");
        if (hintView != null) {
            if (loadingView != null) {
                loadingView.setVisibility(View.GONE);
            }
            if (tipsLayout != null) {
                tipsLayout.setVisibility(View.GONE);
            }
            contentView.setVisibility(View.GONE);
            failedView.setVisibility(View.GONE);
            hintView.setVisibility(View.VISIBLE);
        }
    }

}
