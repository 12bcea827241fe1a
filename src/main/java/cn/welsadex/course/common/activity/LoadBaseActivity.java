/*
 * Switches an activity among four exclusive states (loading, data, failed and no content) by
 * toggling view visibility. bindViews must run after the layout is set, and setDataView before any
 * show method, because each show call touches loadingView, dataView and loadFailedView directly;
 * only hintView may be null. A tap on the failed view reaches onRetry through a debounced wrapper,
 * and subclasses override onRetry to reload.
 */
package cn.welsadex.course.common.activity;

import android.view.View;
import android.view.View.OnClickListener;

import cn.welsadex.course.R;
import cn.welsadex.course.common.widget.DebouncedClickListener;
import cn.welsadex.course.utils.Logger;

public abstract class LoadBaseActivity extends BaseActivity{

	protected View dataView;
	protected View loadingView;
	protected View loadFailedView;
    protected View hintView;
	
	protected void bindViews(){
    	loadFailedView = findViewById(R.id.load_failed_view);
    	loadingView = findViewById(R.id.loading_view);
    	// hintView may be missing from the layout, so every show method checks it for null.
    	hintView = findViewById(R.id.load_hint_view);
		loadFailedView.setOnClickListener(DebouncedClickListener.wrapListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onRetry();
			}
		}));
	}
	
	protected void setDataView(View view){
		dataView = view;
	}
	
	protected void onRetry(){
		
	}

    /**
     * Replaces the hint view found by bindViews; passing null turns the hint off.
     */
    protected void setHintView(View hintView) {
        this.hintView = hintView;
    }

	protected void showDataView(){
		Logger.debug("LoadBaseActivity","show data view");
		loadingView.setVisibility(View.GONE);
		dataView.setVisibility(View.VISIBLE);
		loadFailedView.setVisibility(View.GONE);
        if (hintView != null) {
            hintView.setVisibility(View.GONE);
        }
	}
	
	protected void showFailedView(){
		Logger.debug("LoadBaseActivity", "show failed view");
		loadingView.setVisibility(View.GONE);
		dataView.setVisibility(View.GONE);
		loadFailedView.setVisibility(View.VISIBLE);
        if (hintView != null) {
            hintView.setVisibility(View.GONE);
        }
	}
	
	protected void showLoadingView(){
		Logger.debug("LoadBaseActivity", "show loading view");
		loadingView.setVisibility(View.VISIBLE);
		dataView.setVisibility(View.GONE);
		loadFailedView.setVisibility(View.GONE);
        if (hintView != null) {
            hintView.setVisibility(View.GONE);
        }
	}

    /**
     * Without a hint view this still hides the other three views, which leaves nothing visible.
     */
    protected void showNoContentView() {
        Logger.debug("LoadBaseActivity", "show no content view");
        if (hintView != null) {
            hintView.setVisibility(View.VISIBLE);
        }
        loadingView.setVisibility(View.GONE);
        dataView.setVisibility(View.GONE);
        loadFailedView.setVisibility(View.GONE);
    }
}
