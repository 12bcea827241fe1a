/*
 * Adds a scroll hook to WebView: every scroll change is passed, after the normal handling, to the
 * one ScrollListener set through setOnCustomScroolChangeListener.
 */
package cn.welsadex.course.control.my.lecture.article;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class ArticleWebView extends WebView {

    public ArticleWebView(Context context) {
        super(context);
    }

    public ArticleWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ArticleWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ScrollListener scrollListener;

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        // The listener must be set before the view scrolls; ArticleLectureFragment sets it in
        // bindViews.
        scrollListener.onScroll(l, t, oldl, oldt);
    }

    public void setOnCustomScroolChangeListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    public interface ScrollListener {
        void onScroll(int l, int t, int oldl, int oldt);
    }
}
