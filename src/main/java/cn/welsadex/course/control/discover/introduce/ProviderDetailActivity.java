/*
 * Shows one provider's page: a header with avatar, name, intro, expandable details and a blurred
 * copy of the avatar as background, above a one-column list of that provider's courses fetched
 * twenty at a time. Each call to loadCourses asks for both the provider and a page of courses, and
 * tags each request with a mode constant. The callbacks read that constant back to decide whether
 * to replace or append the list and which spinner to stop. A pull-down only makes the toolbar
 * spinner item visible; the reload starts when the header springs back, in HeadRestoreListener.
 * The loaded avatar bitmap goes to BlurBackgroundTask, which crops, blurs, fits and caches the
 * background off the main thread.
 */
package cn.welsadex.course.control.discover.introduce;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.welsadex.course.R;
import cn.welsadex.course.common.activity.LoadBaseActivity;
import cn.welsadex.course.common.bitmap.BitmapTransformer;
import cn.welsadex.course.common.widget.textview.ExpandableTextView;
import cn.welsadex.course.common.widget.listview.grid.GridListView;
import cn.welsadex.course.common.widget.listview.pulltorefresh.XListView;
import cn.welsadex.course.control.discover.adapter.CourseListAdapter;
import cn.welsadex.course.control.api.BaseApi;
import cn.welsadex.course.control.personal.AvatarPreviewActivity;
import cn.welsadex.course.control.personal.homepage.HomePageHeader;
import cn.welsadex.course.control.request.CourseRequester;
import cn.welsadex.course.domain.entity.course.Course;
import cn.welsadex.course.domain.entity.course.ProviderEntity;
import cn.welsadex.course.utils.ImageUtil;
import cn.welsadex.course.utils.StoragePathUtil;
import cn.welsadex.course.utils.AppUtils;
import cn.welsadex.course.utils.FileNameUtils;
import cn.welsadex.course.utils.Logger;
import cn.welsadex.course.utils.NetworkUtil;
import cn.welsadex.course.utils.PlaceholderUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ProviderDetailActivity extends LoadBaseActivity implements XListView.OnXListViewListener {

    private Toolbar toolbar;
    /**
     * Toolbar item that is turned into a progress action view. Its visibility doubles as the sign
     * that a pull-to-refresh is pending or running.
     */
    private MenuItem editMenuItem;

    GridListView listView;
    CourseListAdapter adapter;
    HomePageHeader headView;
    ImageView bgImage;
    private ImageView avatarImage;
    private TextView usernameText;
    private TextView introduceText;
    private ExpandableTextView expandText;
    /**
     * Provider shown in the header. It starts from the optional "provider" extra and is replaced
     * by each successful provider request.
     */
    ProviderEntity provider;
    private String providerId;
    /**
     * Courses gathered across pages. It stays null until the first page arrives, and the error
     * path uses that to tell a first load from a later one.
     */
    List<Course> courses;
    String sourceTag = null;
    /**
     * Set while a course page is in flight and cleared by either callback outcome. It keeps
     * HeadRestoreListener from starting a second reload.
     */
    boolean isLoading = false;
    boolean hasRequested = false;

    /**
     * Request modes go through the requester and come back as the callback context. They are
     * compared by reference (== and !=), so only these same constant objects may be passed, not
     * equal Float values.
     */
    static final Float REFRESH_MODE = 0.1f;
    static final Float RELOAD_MODE = 1.1f;
    static final Float LOAD_MORE_MODE = 2.1f;

    /**
     * Passes only the provider id, so the header fields stay empty until the provider request
     * returns.
     */
    public static void start(Context context, String userId) {

        Intent intent = new Intent(context, ProviderDetailActivity.class);
        intent.putExtra("provider_id", userId);
        context.startActivity(intent);
    }

    private BaseApi.ApiCallback<ProviderEntity> providerCallback = new ProviderLoadCallback(this);
    private BaseApi.ApiCallback<List<Course>> courseListCallback = new CourseListLoadCallback(this);

    private com.nostra13.universalimageloader.core.listener.ImageLoadingListener imageLoadListener = new AvatarLoadListener(this);


    /**
     * Re-requests the provider along with a course page on every call, so each refresh also
     * redraws the header. The device id from AppUtils.getUuid goes with each course request.
     */
    private void loadCourses(Float mode) {
        hasRequested = true;
        isLoading = true;
        CourseRequester.getInstance().requestProvider(providerId, providerCallback, mode);
        int start = 0;
        // start counts whole pages of 20 already held, using integer division: 40 courses give 2,
        // and 45 also give 2. RELOAD_MODE and a list that was never loaded start at 0.
        if (courses != null && mode != RELOAD_MODE) {
            start = courses.size() / 20;
        }
        CourseRequester.getInstance().requestProviderCourses(providerId, AppUtils.getUuid(this),
                start, 20, courseListCallback, mode);
    }


    @Override
    protected String getStatisticTag() {
        return "ProviderDetailActivity";
    }


    @Override
    protected boolean hasFragment() {
        return false;
    }

    /**
     * Order matters here. readIntentExtras supplies provider and providerId, and initListView
     * creates headView, the header fields and expandText, which bindProviderInfo writes to. With
     * no "provider" extra, bindProviderInfo does nothing and the header waits for the network.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_provider_detail_layout);
        initToolbar();
        readIntentExtras();
        initListView();
        bindProviderInfo();
        showLoadingView();
        loadCourses(REFRESH_MODE);
    }


    /**
     * Does nothing until onCreateOptionsMenu has stored the item. A refresh that begins before the
     * menu exists therefore shows no spinner, and HeadRestoreListener will not reload for it.
     */
    private void setEditMenuVisible(boolean visible) {
        if (editMenuItem != null) {
            if (visible) {
                editMenuItem.setVisible(true);
            } else {
                editMenuItem.setVisible(false);
            }
        }

    }

    /**
     * Must run after initListView has created headView. It finds the header's views and wires the
     * avatar tap, the layout-time background fitting and the reload after a pull.
     */
    private void initHeadView() {
        bgImage = (ImageView) headView.findViewById(R.id.provider_head_bg_image);
        avatarImage = (ImageView) headView.findViewById(R.id.provider_head_avatar_image);
        usernameText = (TextView) headView.findViewById(R.id.provider_head_username_text);
        introduceText = (TextView) headView.findViewById(R.id.provider_head_introduce_text);

        avatarImage.setOnClickListener(new AvatarClickListener(this));

        // A HomePageHeader.BackgroundFitter built from bgImage and this layout is added as a
        // global layout listener, so it runs on each layout pass of the tree.
        View baseInfoLayout = headView.findViewById(R.id.provider_head_baseinfo_layout);
        baseInfoLayout
                .getViewTreeObserver()
                .addOnGlobalLayoutListener(new BaseInfoLayoutListener(this, baseInfoLayout));
        // 头部的个人信息框点击不能响应
        baseInfoLayout.setOnClickListener(null);


        // The restore callback is where a pending pull-to-refresh actually starts loading.
        headView.setOnRestoreListener(new HeadRestoreListener(this));


    }

    /**
     * 绑定用户信息到头部
     */
    final void bindProviderInfo() {

        // Skipped while provider is null, as on a first open without the extra.
        if (provider != null) {
            headView.setVisibility(View.VISIBLE);

            String avatarUrl = provider.getAvatarUrl();
            // The avatar URL is fetched twice. displayImage puts it in the avatar view, and
            // loadImage delivers the bitmap to AvatarLoadListener, which either shows the
            // placeholder background or starts the blur task.
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(avatarUrl, new com.nostra13.universalimageloader.core.imageaware.ImageViewAware(avatarImage), null, null, null);
            com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImage(avatarUrl, imageLoadListener);

            usernameText.setText(provider.getName());
            introduceText.setText(provider.getIntro());
            expandText.setText(provider.getDetails());

        }


    }

    private void initListView() {
        listView = (GridListView) findViewById(R.id.listview);
        // One column makes the grid list behave like a plain list. Two headers sit above the
        // courses: the HomePageHeader with background and avatar, and a second inflated header
        // that holds the expandable details text.
        listView.setRequestColumns(1);

        headView = new HomePageHeader(this, R.layout.view_provider_header);
        listView.setHeadView(headView);
        listView.setScrollDuration(270);
        listView.setReleaseExtraHeight(getResources().getDimensionPixelSize(R.dimen.homepage_listview_refresh_need_height));

        initHeadView();
        View v = LayoutInflater.from(this).inflate(R.layout.provider_detail_second_head, listView, false);
        expandText = (ExpandableTextView) v.findViewById(R.id.expand_text_view);
        listView.addHeaderView(v);

        // Load-more stays off until a course page of exactly 20 arrives. Pull-to-refresh is on
        // from the start.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);

        adapter = new CourseListAdapter(this, listView, 9);
        listView.setAdapter(adapter);

        bindViews();
        setDataView(listView);
    }


    /**
     * Takes the loaded avatar bitmap as its single parameter and produces the header background.
     * blurBackground runs in doInBackground, and showBackground runs in onPostExecute on the main
     * thread. Because the AsyncTask is raw, both ends cast to Bitmap.
     */
    class BlurBackgroundTask extends AsyncTask {

        /**
         * Image URI used to name the cache file, so each avatar URL maps to one blurred file.
         */
        private String avatarKey;

        public BlurBackgroundTask(String avatarKey) {
            this.avatarKey = avatarKey;
        }

        protected Bitmap blurBackground(Bitmap... strings) {
            Bitmap blurBackgroundBitmap = null;
            // A null bitmap skips all work and returns null, which showBackground turns into the
            // placeholder drawable.
            if (strings[0] != null) {
                String blurAvatarPath = StoragePathUtil.getImageCachePath(ProviderDetailActivity.this) + FileNameUtils.md5(avatarKey) + "_1";
                File blurAvatarFile = new File(blurAvatarPath);
                // A file cached by an earlier run is decoded instead of blurring again. If
                // decoding throws or runs out of memory, the result stays null and the placeholder
                // is shown.
                if (blurAvatarFile.exists()) {
                    try {
                        blurBackgroundBitmap = ImageUtil.decodeFile(blurAvatarFile);

                    } catch (Exception e) {
                        e.printStackTrace();
                    } catch (OutOfMemoryError error) {
                        error.printStackTrace();
                    }
                } else {
                    // The target shape comes from the view's width and the header's original
                    // background height.
                    int bgWidth = bgImage.getWidth();
                    int bgHeight = headView.getBgOriginalHeight();
                    //截取图片中间3/4的区域
                    int w = strings[0].getWidth();
                    int h = strings[0].getHeight();
                    // Example: a 400x400 avatar gives x = y = 50 and a 300x300 crop.
                    int fw = w * 3 / 4;
                    int fh = h * 3 / 4;
                    int x = w / 8;
                    int y = h / 8;
                    Bitmap blurForegroundBitmap = Bitmap.createBitmap(strings[0], x, y, fw, fh);

                    BitmapTransformer blurTransformation = new BitmapTransformer(blurForegroundBitmap);
                    blurBackgroundBitmap = blurTransformation.transform(60);
                    // The crop is recycled as soon as the blur has produced its own bitmap.
                    blurForegroundBitmap.recycle();
                    //进一步处理截取大小
                    if (blurBackgroundBitmap != null) {
                        int bw = blurBackgroundBitmap.getWidth();
                        int bh = blurBackgroundBitmap.getHeight();
                        double rv = bgHeight * 1.0 / bgWidth;
                        double rb = bh * 1.0 / bw;
                        // Example: a 1080x540 view gives rv = 0.5, and a blurred 300x300 bitmap
                        // gives rb = 1.0. Since rv < rb, the second branch keeps the full width
                        // and cuts the height to 540*300/1080 = 150, starting at (300-150)/2 = 75.
                        // The result is 300x150, the view's 2:1 shape. Equal ratios skip cropping.
                        if (rv > rb) {
                            //以高为基准
                            Logger.debug("ProviderDetailActivity", "toWidth");
                            int newBgWidth = bgWidth * bh / bgHeight;
                            Bitmap toBitmap = Bitmap.createBitmap(blurBackgroundBitmap, (bw - newBgWidth) / 2, 0, newBgWidth, bh);
                            if (toBitmap != null) {
                                // The old bitmap is recycled only after the cropped copy exists,
                                // and the variable then points at the copy.
                                blurBackgroundBitmap.recycle();
                                blurBackgroundBitmap = toBitmap;
                            }
                        } else if (rv < rb) {
                            Logger.debug("ProviderDetailActivity", "toHeight");
                            //以宽为基准
                            int newBgheight = bgHeight * bw / bgWidth;
                            Bitmap toBitmap = Bitmap.createBitmap(blurBackgroundBitmap, 0, (bh - newBgheight) / 2, bw, newBgheight);
                            if (toBitmap != null) {
                                blurBackgroundBitmap.recycle();
                                blurBackgroundBitmap = toBitmap;
                            }
                        }
                        Logger.debug("ProviderDetailActivity", "bgWidth:" + bgWidth + "   bgHeight:" + bgHeight);
                        Logger.debug("ProviderDetailActivity", "w:" + blurBackgroundBitmap.getWidth() + "   h:" + blurBackgroundBitmap.getHeight());
                        try {
                            // The fitted bitmap is written as PNG under the same md5-based name
                            // checked above, so later opens for this avatar load it from disk. On
                            // an IO failure the partial file is deleted, but the bitmap is still
                            // returned for display.
                            String cacheDir = StoragePathUtil.getImageCachePath(ProviderDetailActivity.this);
                            File parentFile = new File(cacheDir);
                            if (!parentFile.exists()) {
                                parentFile.mkdirs();
                            }
                            blurAvatarFile = new File(blurAvatarPath);
                            blurAvatarFile.createNewFile();
                            ImageUtil.writePng(blurBackgroundBitmap, blurAvatarFile);
                        } catch (IOException e) {
                            e.printStackTrace();
                            blurAvatarFile.delete();
                        }
                    }
                }
            }
            return blurBackgroundBitmap;
        }

        protected void showBackground(Bitmap bitmap) {
            if (bitmap == null) {
                bgImage.setImageDrawable(PlaceholderUtils.getDefaultDrawable(ProviderDetailActivity.this));
            } else {
                bgImage.setImageBitmap(bitmap);
            }

        }

        @Override
        protected Object doInBackground(Object[] params) {
            return blurBackground((Bitmap) params[0]);
        }

        @Override
        protected void onPostExecute(Object o) {
            showBackground((Bitmap) o);
        }
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(" ");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(getResources().getDimension(R.dimen.actionbar_shadow));
        toolbar.setNavigationIcon(R.drawable.md_back_white);
        // The back arrow finishes the activity through NavigationClickListener.
        toolbar.setNavigationOnClickListener(new NavigationClickListener(this));
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_homepage, menu);
        // The edit item is reused as a refresh spinner: its icon is made transparent, its action
        // view becomes the refreshing layout, and it starts hidden.
        editMenuItem = menu.findItem(R.id.action_edit);
        editMenuItem.setIcon(R.color.transparent);
        MenuItemCompat.setActionView(editMenuItem, R.layout.view_homepage_refreshing);
        editMenuItem.setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Hides the spinner each time the menu is prepared, so after an invalidation it stays hidden
     * until setEditMenuVisible(true) runs again.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        editMenuItem.setVisible(false);
        return super.onPrepareOptionsMenu(menu);
    }


    /**
     * Offline, a retry does nothing and the current view stays. Otherwise the page loads again in
     * REFRESH_MODE, as on create.
     */
    @Override
    protected void onRetry() {
        if (NetworkUtil.isNetworkAvailable(this)) {
            showLoadingView();
            loadCourses(REFRESH_MODE);
        }
    }


    /**
     * No request starts here. The visible spinner is what HeadRestoreListener checks when the head
     * settles, and it then calls loadCourses(RELOAD_MODE). Offline, the pull is simply stopped.
     */
    @Override
    public void onRefresh() {
        // 下拉刷新
        if (NetworkUtil.isNetworkAvailable(this)) {
            setEditMenuVisible(true);
        } else {
            listView.stopRefresh();
        }
    }


    /**
     * Asks for the next page, whose index loadCourses derives from the courses already held.
     */
    @Override
    public void onLoadMore() {
        Logger.info("ProviderDetailActivity", " load more");
        loadCourses(LOAD_MORE_MODE);
    }

    /**
     * Reads two optional extras: a full provider for an immediate header, and the id used for
     * every request.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            provider = intent.getParcelableExtra("provider");
            providerId = intent.getStringExtra("provider_id");
        }

    }

    /** The provider's own data, shown in the head. */
    static class ProviderLoadCallback implements BaseApi.ApiCallback<ProviderEntity> {
        private final ProviderDetailActivity activity;

        ProviderLoadCallback(ProviderDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSuccess(ProviderEntity result, Object context) {
            // Replaces the provider and redraws the header, which also fetches the avatar again
            // and so rebuilds or reloads the blurred background.
            activity.provider = result;
            activity.bindProviderInfo();
        }

        @Override
        public void onError(Exception e, Object context) {
            e.printStackTrace();
        }
    }

    /**
     * A page of the provider's courses: RELOAD_MODE and the first load replace the list, load-more
     * adds to it.
     */
    static class CourseListLoadCallback implements BaseApi.ApiCallback<List<Course>> {
        private final ProviderDetailActivity activity;

        CourseListLoadCallback(ProviderDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSuccess(List<Course> result, Object context) {
            activity.isLoading = false;
            // A reload or a first page starts a fresh list. LOAD_MORE_MODE appends, and so does
            // REFRESH_MODE when courses already exist. The check is by reference against the
            // constant.
            if (activity.courses == null || context == RELOAD_MODE) {
                activity.courses = new ArrayList<Course>();
            }
            activity.courses.addAll(result);
            activity.adapter.setCourses(activity.courses);
            activity.adapter.notifyDataSetChanged();
            // A full page of 20 means there may be more.
            activity.listView.setPullLoadEnable(result.size() == 20);
            finish(context);
            activity.showDataView();
        }

        @Override
        public void onError(Exception e, Object context) {
            e.printStackTrace();
            activity.isLoading = false;
            finish(context);
            // A failed page keeps any courses already shown. The failed view appears only when no
            // page has ever arrived.
            if (activity.courses == null) {
                activity.showFailedView();
            }
        }

        /**
         * Load-more stops the footer. Refresh and reload stop the pull header and hide the toolbar
         * spinner, which ends the pending-refresh state that HeadRestoreListener looks for.
         */
        private void finish(Object context) {
            if (context == LOAD_MORE_MODE) {
                activity.listView.stopLoadMore();
            } else {
                activity.listView.stopRefresh();
                activity.setEditMenuVisible(false);
            }
        }
    }

    /** The avatar, loaded to build the blurred head background. */
    static class AvatarLoadListener implements com.nostra13.universalimageloader.core.listener.ImageLoadingListener {
        private final ProviderDetailActivity activity;

        AvatarLoadListener(ProviderDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {
        }

        @Override
        public void onLoadingFailed(String imageUri, View view,
                com.nostra13.universalimageloader.core.assist.FailReason failReason) {
            // A failed avatar fetch gives the default background. A successful one hands the
            // bitmap to a new BlurBackgroundTask keyed by its URI.
            activity.bgImage.setImageDrawable(PlaceholderUtils.getDefaultDrawable(activity));
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            activity.new BlurBackgroundTask(imageUri).execute(loadedImage);
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
        }
    }

    /** Shows the avatar full screen. */
    static class AvatarClickListener implements View.OnClickListener {
        private final ProviderDetailActivity activity;

        AvatarClickListener(ProviderDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Nothing opens while the provider or its avatar URL is still unknown.
            if (activity.provider != null && activity.provider.getAvatarUrl() != null) {
                AvatarPreviewActivity.start(activity, activity.provider.getAvatarUrl());
            }
        }
    }

    /** The toolbar's back arrow. */
    static class NavigationClickListener implements View.OnClickListener {
        private final ProviderDetailActivity activity;

        NavigationClickListener(ProviderDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.finish();
        }
    }

    /**
     * Adapts HomePageHeader.BackgroundFitter to this page by passing the header background image
     * and the base info layout it is registered on. bgImage must already be set, which
     * initHeadView does before creating this listener.
     */
    static class BaseInfoLayoutListener extends HomePageHeader.BackgroundFitter {
        BaseInfoLayoutListener(ProviderDetailActivity activity, View baseInfoLayout) {
            super(activity.bgImage, baseInfoLayout);
        }
    }

    /**
     * The head is back after a pull: a pull that started a refresh (the spinner shows) reloads
     * the provider and the first page.
     */
    static class HeadRestoreListener implements HomePageHeader.OnRestoreListener {
        private final ProviderDetailActivity activity;

        HeadRestoreListener(ProviderDetailActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onRestore() {
            // All three checks are needed: the menu item exists, the spinner is visible (set by
            // onRefresh), and no course page is in flight. A head that restores twice during one
            // load therefore starts only one request.
            if (activity.editMenuItem != null && activity.editMenuItem.isVisible() && !activity.isLoading) {
                activity.loadCourses(RELOAD_MODE);
            }
        }
    }
}
