/*
 * Compound title bar. Each constructor inflates one shared layout into this LinearLayout and
 * caches the back button, the title text and the inner RelativeLayout found in it, so the setters
 * and attachToRoot depend on that construction step. Callers set the title text and attach a
 * back-click handler. They can also add extra views, which are pinned to the right edge and
 * centered vertically inside the inner RelativeLayout, also exposed through getParentView.
 */
package cn.welsadex.course.common.widget.toolbar.titlebar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.welsadex.course.R;

public class TitleBar extends LinearLayout {
	
	private View backButton;
	private TextView titleText;
	private RelativeLayout rootView;
	
	public TitleBar(Context context) {
		super(context);
		initViews();
	}

	public TitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}
	
	@SuppressLint("NewApi") 
	public TitleBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	/**
	 * Runs after super() in every constructor because inflate attaches the children to this view.
	 * If the layout lacks any of these ids, the field stays null and the matching setter throws
	 * NullPointerException.
	 */
	private void initViews() {
		LayoutInflater.from(getContext()).inflate(R.layout.common_title_bar_layout, this);
		backButton = findViewById(R.id.common_title_bar_back_btn);
		titleText = (TextView) findViewById(R.id.common_title_bar_title);
		rootView = (RelativeLayout) findViewById(R.id.rootview);
	}
	
	
	/**
	 * 添加view到TitleBar右侧.
	 */
	public void attachToRoot(View view) {
		RelativeLayout.LayoutParams params = null;
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		// RelativeLayout params the caller already set are reused, so their size and margins
		// survive. Any other params type, or none, is replaced with wrap_content on both axes
		// before the two alignment rules are added.
		if (lp instanceof RelativeLayout.LayoutParams) {
			params = (RelativeLayout.LayoutParams)lp;
		} else {
			params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		view.setLayoutParams(params);
		rootView.addView(view);
	}
	
	public ViewGroup getParentView() {
		return rootView;
	}
	
	
	/**
	 * 设置返回按钮点击事件. 
	 */
	public void setOnBackClickListener(View.OnClickListener listener) {
		backButton.setOnClickListener(listener);
	}
	
	/**
	 * 设置标题. 
	 */
	public void setTitle(String title) {
		titleText.setText(title);
	}
}
