/*
 * Shows an article lecture as html in an ArticleWebView and reports reading progress. Content
 * comes from a downloaded file through LectureLoadTask when one exists, otherwise from the server,
 * and both paths end in showHtml, which prefixes a stylesheet and spacer and loads the page
 * against the lecture's download base url. Outside preview, a finished page moves an unstarted
 * lecture to 0.5 and schedules a five-second check that marks a page fitting on the screen as 1.0.
 * Scrolling to the bottom also marks 1.0. After each page finish an asset script is run so image
 * taps reach JavascriptInterface, which opens ImageDisplayActivity.
 */
package cn.welsadex.course.control.my.lecture.article;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.welsadex.course.R;
import cn.welsadex.course.control.api.BaseApi;
import cn.welsadex.course.control.my.download.DownloadPathUtil;
import cn.welsadex.course.control.my.lecture.LectureFragmentBase;
import cn.welsadex.course.control.service.CourseService2;
import cn.welsadex.course.control.task.LectureLoadTask;
import cn.welsadex.course.control.eventbus.JobManagerHolder;
import cn.welsadex.course.control.download.compat.course.ui.lecture.Lecture;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;

public class ArticleLectureFragment extends LectureFragmentBase {

    private View failedView;
    private View loadingView;
    /**
     * Package-visible for the nested static helpers; null after onDestroy, which is why most
     * methods check it before use.
     */
    ArticleWebView webView;

    /**
     * Set by onReceivedError so the onPageFinished that follows an error does not show the page;
     * cleared again by a retry.
     */
    boolean loadFailed = false;
    /**
     * Posted on the web view after each successful page finish and removed in onDestroy.
     */
    private Runnable timeoutTask = new TimeoutRunnable(this);

    /**
     * new instance
     */
    public static ArticleLectureFragment newInstance(Lecture lecture, boolean isPreview) {
        ArticleLectureFragment f = new ArticleLectureFragment();
        Bundle bundle = new Bundle();
        // Written under the same "lecture" and "is_preview" keys that LectureStudyActivity uses
        // for its intent.
        bundle.putParcelable("lecture", lecture);
        bundle.putBoolean("is_preview", isPreview);
        f.setArguments(bundle);
        return f;
    }

    /**
     * prepend the stylesheet link and a top spacer to the html content
     */
    private String wrapHtml(String content) {
        // The stylesheet is resolved from the app's assets, and the empty 45px div pushes the
        // article down before the content starts.
        return "<link rel=\"stylesheet\" href=\"file:///android_asset/rich-text.css\" />"
                + "<div style=\"height:45px;\"></div>" + content;
    }

    /**
     * read asset by name, empty on failure
     */
    private String readAsset(String name) {
        String content = "";
        BufferedReader reader = null;
        try {
            InputStreamReader is = new InputStreamReader(getResources().getAssets()
                    .open(name));
            reader = new BufferedReader(is);
            String line;
            while ((line = reader.readLine()) != null) {
                content += line;
            }
        } catch (Exception e) {
            e.printStackTrace();
            content = "";
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return content;
    }

    /**
     * bind views and set up listener
     */
    @SuppressLint("SetJavaScriptEnabled")
    private void bindViews(View root) {
        webView = (ArticleWebView) root.findViewById(R.id.article_lecture_webview);
        loadingView = root.findViewById(R.id.loading_view);
        failedView = root.findViewById(R.id.load_failed_view);
        failedView.setOnClickListener(new RetryClickListener(this));

        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new PageClient());

        webView.addJavascriptInterface(new JavascriptInterface(), "imagelistener");

        webView.setOnCustomScroolChangeListener(new ScrollHandler(this));

        showLoading();
        loadContent();
    }

    /**
     * check whether the article lecture has already been downloaded locally
     */
    private boolean hasCachedFile() {
        // A null path means no download is known for this lecture.
        String path = DownloadPathUtil.getArticleFilePath(getActivity(), lecture.getLectureId());
        return path != null && new File(path).exists();
    }

    /**
     * load content, try to fetch content if no cache available.
     */
    final void loadContent() {
        if (hasCachedFile()) {
            loadFromCache();
        } else {
            fetchContent();
        }
    }


    /**
     * fetch html content from server
     */
    private void fetchContent() {
        CourseService2.getInstance().fetchArticleContent(lecture.getLectureId(), new FetchCallback(this), null);
    }

    /**
     * load content from cached files
     */
    private void loadFromCache() {
        // Reads the file on the job manager; the text returns through CacheLoadCallback.
        JobManagerHolder.getInstance().addJob(new LectureLoadTask(lecture, new CacheLoadCallback(this)));
    }

    /**
     * show failed tip
     */
    final void showFailed() {
        // Does nothing once the view is destroyed, so a late callback is harmless.
        if (webView != null) {
            loadingView.setVisibility(View.INVISIBLE);
            failedView.setVisibility(View.VISIBLE);
            webView.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * show lecture content
     */
    final void showContent() {
        if (webView != null) {
            loadingView.setVisibility(View.INVISIBLE);
            failedView.setVisibility(View.INVISIBLE);
            webView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * show loading view
     */
    final void showLoading() {
        // No null check: only bindViews and the retry listener call this, and both run while the
        // views exist.
        loadingView.setVisibility(View.VISIBLE);
        failedView.setVisibility(View.INVISIBLE);
        webView.setVisibility(View.INVISIBLE);
    }

    private class PageClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // The page is revealed only when no error was reported for this load.
            if (!loadFailed) {
                loadFailed = false;
                showContent();

                if (!isPreview) {
                    // Only a null or 0 rating is raised to 0.5, with update type 0; progress
                    // already recorded is left alone.
                    if (lecture.getRating() == null || lecture.getRating() == 0) {
                        updateProgress(0.5f, 0);
                    }
                    // After 5000 ms TimeoutRunnable checks whether the whole article is already in
                    // view.
                    webView.postDelayed(timeoutTask, 5000);
                }
            }
            // Runs even after an error, as long as the asset could be read.
            injectImageScript();
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Marks the load failed before onPageFinished runs for the same page.
            super.onReceivedError(view, errorCode, description, failingUrl);
            loadFailed = true;
            showFailed();
        }
    }

    /**
     * insert image script to html content
     */
    private void injectImageScript() {
        // The asset text itself is handed to loadUrl.
        String set = readAsset("imageload.js");
        if (!TextUtils.isEmpty(set)) {
            webView.loadUrl(set);
        }
    }

    /**
     * javascript interface
     */
    public class JavascriptInterface {
        /**
         * open image in viewpager
         */
        @android.webkit.JavascriptInterface
        public void openImage(String urlSet, int position) {
            // Called from the page's script with a comma-joined list of image urls, which
            // ImageDisplayActivity splits, and the index of the tapped image. The base url lets
            // relative image paths resolve against the download folder.
            Intent intent = new Intent();
            intent.putExtra("base_url", DownloadPathUtil.getArticleBaseUrl(getActivity(),
                    lecture.getLectureId()));
            intent.putExtra("image_urls", urlSet);
            intent.putExtra("position", position);

            intent.setClass(getActivity(), ImageDisplayActivity.class);
            getActivity().startActivity(intent);
        }
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_article_lecture, container, false);
        bindViews(root);

        return root;
    }

    @Override
    public String getPageName() {
        return "ArticleLectureFragment";
    }

    @Override
    public void onDestroy() {
        // The pending timeout is removed and the field nulled before the view is gone, so later
        // callbacks turn into no-ops.
        super.onDestroy();
        if (webView != null) {
            webView.removeAllViews();
            webView.clearHistory();
            webView.removeCallbacks(timeoutTask);
            webView.destroy();
            webView = null;
        }
    }

    /**
     * Shows the article html in the page, its relative links resolved against the lecture's
     * downloaded folder.
     */
    final void showHtml(String content) {
        if (webView != null) {
            // Relative links in the article resolve against this base url.
            webView.loadDataWithBaseURL(DownloadPathUtil.getArticleBaseUrl(getActivity(), lecture.getLectureId()),
                    wrapHtml(content), "text/html", "utf-8", null);
        }
    }

    /**
     * Whether the reader has reached the end of the article: nothing is left below the shown part.
     */
    final boolean isAtEnd(int scrollY) {
        // Content height is scaled to screen pixels before comparing: with contentHeight 1000 and
        // scale 1.5 the page is 1500px, so scrollY 700 with a view height of 800 reaches 1500 and
        // counts as the end.
        return webView != null
                && scrollY + webView.getHeight() >= (int) (webView.getContentHeight() * webView.getScale());
    }

    /**
     * Five seconds after the page showed, an article that fits on the screen counts as read.
     */
    static class TimeoutRunnable implements Runnable {
        private final ArticleLectureFragment fragment;

        TimeoutRunnable(ArticleLectureFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void run() {
            if (fragment.webView != null && fragment.isAtEnd(fragment.webView.getScrollY())) {
                fragment.updateProgress(1.0f, 0);
            }
        }
    }

    /**
     * Scrolling to the end of the article marks the lecture complete, once.
     */
    static class ScrollHandler implements ArticleWebView.ScrollListener {
        private final ArticleLectureFragment fragment;

        ScrollHandler(ArticleLectureFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onScroll(int l, int t, int oldl, int oldt) {
            Float rating = fragment.lecture.getRating();
            // A lecture already at 1.0 is skipped, so further scrolling sends no repeated reports.
            if ((rating == null || rating != 1.0f) && fragment.isAtEnd(t)) {
                fragment.updateProgress(1.0f, 0);
            }
        }
    }

    /**
     * A tap on the failed view loads the article again.
     */
    static class RetryClickListener implements View.OnClickListener {
        private final ArticleLectureFragment fragment;

        RetryClickListener(ArticleLectureFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onClick(View v) {
            // Cleared so the next successful page finish can show the content.
            fragment.loadFailed = false;
            fragment.showLoading();
            fragment.loadContent();
        }
    }

    /**
     * The article fetched from the server.
     */
    static class FetchCallback implements BaseApi.ApiCallback<String> {
        private final ArticleLectureFragment fragment;

        FetchCallback(ArticleLectureFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onSuccess(String content, Object tag) {
            fragment.showHtml(content);
        }

        @Override
        public void onError(Exception e, Object tag) {
            fragment.showFailed();
        }
    }

    /**
     * The article read from its downloaded file.
     */
    static class CacheLoadCallback implements LectureLoadTask.Callback {
        private final ArticleLectureFragment fragment;

        CacheLoadCallback(ArticleLectureFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public void onLoaded(String content) {
            fragment.showHtml(content);
        }

        @Override
        public void onError(Exception e) {
            fragment.showFailed();
        }
    }
}
