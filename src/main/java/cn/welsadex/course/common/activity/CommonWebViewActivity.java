/*
 * Opens a WebView page for one URL, which start puts in the intent's "url" extra and getStartUrl
 * reads back. start also adds the new-task flag through ActivityIntentHelper when the context is
 * not an Activity.
 */
package cn.welsadex.course.common.activity;

import android.content.Context;
import android.content.Intent;

public class CommonWebViewActivity extends BaseWebViewActivity {

    @Override
    protected String getStatisticTag() {
        return "CommonWebViewActivity";
    }

    /**
     * 传入需要跳转的url即可跳转到指定WebView页面
     *
     * <p/>
     * 在onStart ，onResume中可以使用
     *
     * @link getStartUrl() 来获得启动时传入的URL
     */
    public static void start(Context context, String url) {
        Intent intent = new Intent(context, CommonWebViewActivity.class);
        ActivityIntentHelper.addNewTaskFlag(context, intent);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    @Override
    protected String getStartUrl() {
        return getIntent().getStringExtra("url");
    }

    /**
     * Tells the base class that this page hosts no fragment.
     */
    @Override
    protected boolean hasFragment() {
        return false;
    }
}
