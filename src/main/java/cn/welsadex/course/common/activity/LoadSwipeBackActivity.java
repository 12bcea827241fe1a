/*
 * Gives the same loading, data, failed and no-content view switching on top of the swipe-back
 * base. bindViews must run after the layout is set, and setDataView before any show call; hintView
 * may be null. Unlike the non-swipe variant, a tap on the failed view reaches onRetry without
 * debouncing.
 */
package cn.welsadex.course.common.activity;

import android.view.View;
import android.view.View.OnClickListener;

import cn.welsadex.course.R;
import cn.welsadex.course.utils.Logger;

public abstract class LoadSwipeBackActivity extends SwipeBackBaseActivity{

	protected View dataView;
	protected View loadingView;
	protected View loadFailedView;
    protected View hintView;
	
	protected void bindViews(){
    	loadFailedView = findViewById(R.id.load_failed_view);
    	loadingView = findViewById(R.id.loading_view);
    	hintView = findViewById(R.id.load_hint_view);
		loadFailedView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onRetry();
			}
		});
	}
	
	protected void setDataView(View view){
		dataView = view;
	}
	
	/**
	 * Empty by default; subclasses override it to reload.
	 */
	protected void onRetry(){
		
	}

	protected void showDataView(){
		Logger.debug("LoadSwipeBackActivity","show data view");
		loadingView.setVisibility(View.GONE);
		dataView.setVisibility(View.VISIBLE);
		loadFailedView.setVisibility(View.GONE);
        if (hintView != null) {
            hintView.setVisibility(View.GONE);
        }
	}
	
	protected void showFailedView(){
		Logger.debug("LoadSwipeBackActivity", "show failed view");
		loadingView.setVisibility(View.GONE);
		dataView.setVisibility(View.GONE);
		loadFailedView.setVisibility(View.VISIBLE);
        if (hintView != null) {
            hintView.setVisibility(View.GONE);
        }
	}
	
	protected void showLoadingView(){
		Logger.debug("LoadSwipeBackActivity", "show loading view");
		loadingView.setVisibility(View.VISIBLE);
		dataView.setVisibility(View.GONE);
		loadFailedView.setVisibility(View.GONE);
        if (hintView != null) {
            hintView.setVisibility(View.GONE);
        }
	}

    /**
     * With no hint view this returns without changing anything, so the previous state stays on
     * screen.
     */
    protected void showNoContentView() {
        Logger.debug("LoadSwipeBackActivity", "show no content view");
        if (hintView != null) {
            loadingView.setVisibility(View.GONE);
            dataView.setVisibility(View.GONE);
            loadFailedView.setVisibility(View.GONE);
            hintView.setVisibility(View.VISIBLE);
        }
    }
}
