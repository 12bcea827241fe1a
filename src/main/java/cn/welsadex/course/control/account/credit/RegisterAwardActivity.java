/*
 * Shows the page named by the "url" intent extra in the shared web view screen.
 */
package cn.welsadex.course.control.account.credit;

import cn.welsadex.course.common.activity.BaseWebViewActivity;

/**
 * 在webview中显示传入的 url 页面
 */
public class RegisterAwardActivity  extends BaseWebViewActivity{


	@Override
	protected String getStartUrl() {
		// Reads the extra on each call instead of keeping it in a field.
		return getIntent().getStringExtra("url");
	}
	
	@Override
	protected boolean hasFragment() {
		return false;
	}

	@Override
	protected String getStatisticTag() {
		return "RegisterAwardActivity";
	}

}
