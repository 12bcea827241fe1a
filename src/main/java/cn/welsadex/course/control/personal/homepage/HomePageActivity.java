/*
 * Shows one user's homepage: a header with avatar, background, name, gender, signature, follow and
 * fan counts and follow and chat buttons, above a one-column list of the courses in that user's
 * feed. onCreate builds the toolbar, header, empty hint and list, then loadData asks for the
 * profile and the first 20 courses at the same time. Each request carries a Float tag (initial,
 * refresh or more), and the callbacks read that tag to decide whether to replace or extend the
 * list and which spinner to stop. The loading view gives way to the data view only once both
 * userProfile and courses are set, in whichever callback arrives second. The onEvent handlers
 * change profile fields in place and then rebind the whole header.
 */
package cn.welsadex.course.control.personal.homepage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.welsadex.course.utils.FileSizeUtil;
import cn.welsadex.course.R;
import cn.welsadex.course.common.activity.LoadBaseActivity;
import cn.welsadex.course.common.bitmap.BitmapTransformer;
import cn.welsadex.course.common.analytics.AnalyticsHelper;
import cn.welsadex.course.common.widget.listview.grid.GridListView;
import cn.welsadex.course.common.widget.listview.pulltorefresh.XListView;
import cn.welsadex.course.control.api.CourseApi;
import cn.welsadex.course.control.api.FriendApi;
import cn.welsadex.course.control.api.BaseApi.ApiCallback;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.account.LoginActivity;
import cn.welsadex.course.control.me.ModifyPersonalInfoActivity;
import cn.welsadex.course.control.personal.AvatarPreviewActivity;
import cn.welsadex.course.control.personal.attention.AttentionActivity;
import cn.welsadex.course.control.event.FollowChangeEvent;
import cn.welsadex.course.control.event.FollowCountEvent;
import cn.welsadex.course.control.events.UserInfoUpdateEvent;
import cn.welsadex.course.control.discover.adapter.CourseListAdapter;
import cn.welsadex.course.domain.CourseDatabaseManager;
import cn.welsadex.course.domain.dao.user.UserDao;
import cn.welsadex.course.domain.entity.course.Course;
import cn.welsadex.course.domain.entity.course.CourseItem;
import cn.welsadex.course.domain.entity.user.BaseUser;
import cn.welsadex.course.domain.entity.user.UserProfile;
import cn.welsadex.course.domain.entity.user.UserRecord;
import cn.welsadex.course.domain.entity.user.User;
import cn.welsadex.course.utils.ImageUtil;
import cn.welsadex.course.utils.StoragePathUtil;
import cn.welsadex.course.utils.AppUtils;
import cn.welsadex.course.utils.FileNameUtils;
import cn.welsadex.course.utils.Logger;
import cn.welsadex.course.utils.NetworkUtil;
import cn.welsadex.course.utils.PlaceholderUtils;
import cn.welsadex.course.utils.ToastUtil;
import cn.welsadex.course.utils.statistics.ViewMarginUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import io.rong.imkit.RongIM;

import org.json.JSONObject;

public class HomePageActivity extends LoadBaseActivity implements XListView.OnXListViewListener {

    /**
     * Request tags that come back to the callbacks as the Object context. Only their difference
     * matters, and they are compared with equals because they are boxed Floats.
     */
    static final Float LOAD_INITIAL = 0.1f;
    static final Float LOAD_REFRESH = 0.2f;
    static final Float LOAD_MORE = 0.3f;

    /**
     * The page owner's id, read from the "user_id" extra in onCreate. It is sent with every
     * request and compared against event user ids.
     */
    String userId;
    /**
     * Stays null until ProfileListener succeeds. Every handler that touches it checks for null
     * first, and bindUserInfo hides the header while it is null.
     */
    UserProfile userProfile;

    private Toolbar toolbar;
    /**
     * Set in onCreateOptionsMenu, so it can still be null when setRefreshing runs early.
     * setRefreshing then records the flag and leaves the menu alone.
     */
    private MenuItem editMenuItem;

    GridListView listView;
    private CourseListAdapter adapter;
    HomePageHeader headerView;
    ImageView headBgImage;
    private ImageView headAvatarImage;
    private TextView headUsernameText;
    private ImageView headGenderImage;
    private TextView headSignText;
    private View headAttentNumLayout;
    private View headFansNumLayout;
    private TextView headAttentNumText;
    private TextView headFansNumText;

    private View headButtonLayout;
    private View headAttentButtonLayout;
    private View headMentionButtonLayout;
    private ImageView headAttentButtonImage;
    private TextView headAttentButtonText;
    View noContentHintView;

    /**
     * Decided in onCreate before initHeader runs, because initHeader uses it to choose whether the
     * follow and chat buttons exist on this page.
     */
    private boolean isSelf = false;

    /**
     * Null means no course load has succeeded yet, which is not the same as an empty list. onError
     * shows the failed view only while it is null, and loadData requests courses only while it is
     * null.
     */
    List<Course> courses = null;
    String cursor = null;
    /**
     * Set only through setRefreshing. RestoreListener sends the reload only when it is true, and
     * the edit item is refused while it is true.
     */
    boolean isRefreshing = false;

    private DisplayImageOptions imageOptions = null;


    ApiCallback<JSONObject> userInfoCallback = new UserInfoListener(this);
    /**
     * Shared by follow and unfollow requests. The tag passed with each request is the relation
     * value from before the click.
     */
    ApiCallback<JSONObject> attentCallback = new AttentListener(this);


    private ApiCallback<List<Course>> coursesCallback = new CoursesListener(this);
    ApiCallback<UserProfile> profileCallback = new ProfileListener(this);

    /**
     * Starts the page for userId. onCreate reads the id back from the same extra key.
     */
    public static void start(Context context, String userId) {
        Intent intent = new Intent(context, HomePageActivity.class);
        intent.putExtra("user_id", userId);
        context.startActivity(intent);
    }

    /**
     * Keeps a local record of id, name and avatar after every profile load. insertOrReplace
     * overwrites an existing row with the same key instead of adding a second one.
     */
    private void saveUserProfile(UserProfile profile) {
        UserDao userDao = CourseDatabaseManager.getInstance(this).getDaoSession().getUserDao();
        if (userDao != null) {
            userDao.insertOrReplace(new UserRecord(profile.getId(), profile.getName(), profile.getAvatar()));
        }
    }

    /**
     * A refresh restarts at 0, and every other load continues after the courses already held.
     * limit is offset plus 20, so it is an end position, not a count. Example: with 40 courses,
     * LOAD_MORE asks for 40..60, while LOAD_REFRESH asks for 0..20. A logged-in viewer sends their
     * own id, and a guest sends null. The type goes along as the tag.
     */
    private void loadCourses(Float type) {
        int offset = 0;
        if (courses != null && !type.equals(LOAD_REFRESH)) {
            offset = courses.size();
        }
        int limit = offset + 20;
        if (isLoggedIn()) {
            FriendApi.getInstance().loadFeeds(AccountManager.getInstance().getUserId(), offset, limit, userId,
                    new FeedCourses(coursesCallback), type);
        } else {
            FriendApi.getInstance().loadFeeds(null, offset, limit, userId, new FeedCourses(coursesCallback), type);
        }
    }

    private void updateAdapter(List<Course> data) {
        adapter.setCourses(data);
        adapter.notifyDataSetChanged();
    }

    /**
     * While refreshing, the edit item is made visible on every page, with a transparent icon and a
     * progress action view, so it acts as a spinner. When refreshing ends, the spinner is removed.
     */
    private void setRefreshing(boolean isRefreshing) {
        this.isRefreshing = isRefreshing;
        if (editMenuItem == null) {
            return;
        }
        if (isRefreshing) {
            editMenuItem.setIcon(R.color.transparent);
            MenuItemCompat.setActionView(editMenuItem, R.layout.view_homepage_refreshing);
            editMenuItem.setVisible(true);
        } else {
            // Clears the progress view and restores the edit icon on the user's own page, where the
            // item is shown; on other pages it is hidden.
            if (isSelf) {
                MenuItemCompat.setActionView(editMenuItem, null);
                editMenuItem.setIcon(R.drawable.homepage_edit);
                editMenuItem.setVisible(true);
            } else {
                editMenuItem.setVisible(false);
            }
        }
    }

    final boolean isLoggedIn() {
        return AccountManager.getInstance().isLoggedIn();
    }

    final void goToLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }

    /**
     * Builds a header background from the avatar when the user has none. The avatar is cropped and
     * transformed off the main thread, fitted to the header's proportions and cached as a PNG.
     * onPostExecute then shows the result, or a placeholder if there is none.
     */
    class BackgroundBlurTask extends AsyncTask<Bitmap, Integer, Bitmap> {
        private String imageUrl;

        public BackgroundBlurTask(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        protected Bitmap generateBackground(Bitmap... bitmaps) {
            Bitmap output = null;
            if (bitmaps[0] != null) {

                // The cache file is keyed by the md5 of the image URL, so the same avatar URL
                // reuses the earlier result instead of transforming again.
                String fname = StoragePathUtil.getImageCachePath(HomePageActivity.this) + FileNameUtils.md5(imageUrl) + "_1";
                File temp = new File(fname);
                if (temp.exists()) {
                    try {
                        // Out-of-memory while decoding is caught like any other failure, and
                        // output stays null so the placeholder is shown.
                        output = ImageUtil.decodeFile(temp);
                    } catch (Exception e) {
                        e.printStackTrace();
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                    }
                } else {

                    int bgMeasuredWidth = headBgImage.getWidth();
                    int bgOriginalHeight = headerView.getBgOriginalHeight();
                    int w = bitmaps[0].getWidth();
                    int h = bitmaps[0].getHeight();
                    // Keeps the central three quarters of the image. Example: a 200x200 avatar
                    // becomes the 150x150 region starting at (25,25).
                    bitmaps[0] = Bitmap.createBitmap(bitmaps[0], w/8, h/8, w*3/4, h*3/4);
                    output = new BitmapTransformer(bitmaps[0]).transform(60);

                    // The cropped copy is released once the transform has produced output. The
                    // bitmap originally passed in is not recycled here.
                    bitmaps[0].recycle();

                    if (output != null) {
                        w = output.getWidth();
                        h = output.getHeight();
                        // Both values are height over width. Example: a 1080-wide header with a
                        // 600 base height gives 0.556. If the image is proportionally wider
                        // (150x60, 0.4), its width is cut to 1080*60/600 = 108, centred at x = 21.
                        // If it is taller (150x150, 1.0), its height is cut to 600*150/1080 = 83,
                        // centred at y = 33. Equal ratios keep the whole image.
                        double scaleLimit = 1.0 * bgOriginalHeight / bgMeasuredWidth;
                        double scaleCrop = 1.0 * h / w;

                        if (scaleLimit > scaleCrop) {
                            Logger.debug("HomePageActivity", "toWidth");
                            int targetToWidth = bgMeasuredWidth * h / bgOriginalHeight;
                            Bitmap temp2 = Bitmap.createBitmap(output, (w - targetToWidth) / 2, 0, targetToWidth, h);
                            // The old bitmap is recycled only when a new one replaced it, so
                            // output always refers to a live bitmap.
                            if (temp2 != null) {
                                output.recycle();
                                output = temp2;
                            }

                        } else if (scaleLimit < scaleCrop) {
                            Logger.debug("HomePageActivity", "toHeight");
                            int targetToHeight = bgOriginalHeight * w / bgMeasuredWidth;
                            Bitmap temp2 = Bitmap.createBitmap(output, 0, (h - targetToHeight) / 2, w, targetToHeight);
                            if (temp2 != null) {
                                output.recycle();
                                output = temp2;
                            }
                        }
                        Logger.debug("HomePageActivity", "bgWidth:" + bgMeasuredWidth + "   bgHeight:" + bgOriginalHeight);
                        Logger.debug("HomePageActivity", "w:" + output.getWidth() + "   h:" + output.getHeight());


                        // Creates the cache directory if needed and writes the PNG. If writing
                        // fails, the partial file is deleted so the exists() check does not later
                        // decode a broken file.
                        try {

                            String path = StoragePathUtil.getImageCachePath(HomePageActivity.this);
                            File dir = new File(path);
                            if (!dir.exists()) {
                                dir.mkdirs();
                            }
                            File file = new File(fname);
                            file.createNewFile();
                            ImageUtil.writePng(output, file);
                        } catch (IOException e) {
                            e.printStackTrace();
                            new File(fname).delete();
                        }

                    }
                }

            }

            // Stays null when no bitmap was passed in or the cached file could not be decoded.
            return output;
        }

        protected void applyBackground(Bitmap result) {
            if (result == null) {
                headBgImage.setImageDrawable(PlaceholderUtils.getDefaultDrawable(HomePageActivity.this));
            } else {
                headBgImage.setImageBitmap(result);
            }
        }

        @Override
        protected Bitmap doInBackground(Bitmap... params) {
            return generateBackground(params);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            applyBackground(result);
        }
    }


    private ImageLoadingListener imageLoadListener = new BackgroundLoadingListener(this);


    /**
     * Expects isSelf and headerView to be set already. The follow and fans areas always open the
     * lists, and the avatar always opens the preview. On the user's own page, the button row is
     * hidden and gets no listeners.
     */
    private void initHeader() {
        headBgImage = (ImageView) headerView.findViewById(R.id.homepage_head_bg_image);
        headAvatarImage = (ImageView) headerView.findViewById(R.id.homepage_head_avatar_image);
        headUsernameText = (TextView) headerView.findViewById(R.id.homepage_head_username_text);
        headGenderImage = (ImageView) headerView.findViewById(R.id.homepage_head_gender_image);
        headSignText = (TextView) headerView.findViewById(R.id.homepage_head_sign_text);

        headAttentNumLayout = headerView.findViewById(R.id.homepage_head_attent_num_layout);
        headAttentNumText = (TextView) headerView.findViewById(R.id.homepage_head_attent_num_text);
        headFansNumLayout = headerView.findViewById(R.id.homepage_head_fans_num_layout);
        headFansNumText = (TextView) headerView.findViewById(R.id.homepage_head_fans_num_text);

        headButtonLayout = headerView.findViewById(R.id.homepage_head_button_layout);
        headAttentButtonLayout = headerView.findViewById(R.id.homepage_head_attent_button_layout);
        headAttentButtonImage = (ImageView) headerView.findViewById(R.id.homepage_head_attent_button_image);
        headAttentButtonText = (TextView) headerView.findViewById(R.id.homepage_head_attent_button_text);
        headMentionButtonLayout = headerView.findViewById(R.id.homepage_head_mention_button_layout);




        headAttentNumLayout.setOnClickListener(new GotoAttentListener(this));

        headFansNumLayout.setOnClickListener(new GotoFansListener(this));

        headAvatarImage.setOnClickListener(new AvatarClickListener(this));

        if (isSelf) {
            headButtonLayout.setVisibility(View.GONE);
        } else {
            headButtonLayout.setVisibility(View.VISIBLE);
            headAttentButtonLayout.setOnClickListener(new AttentButtonListener(this));
            headMentionButtonLayout.setOnClickListener(new MentionButtonListener(this));
        }


        final View baseInfoLayout = headerView.findViewById(R.id.homepage_head_baseinfo_layout);
        // The fitter receives headBgImage, which was looked up above, so this must stay after that
        // lookup.
        baseInfoLayout.getViewTreeObserver().addOnGlobalLayoutListener(new GlobalLayoutListener(this, baseInfoLayout));

        // setOnClickListener makes a view clickable even with a null listener, so taps on the base
        // info area are consumed there.
        baseInfoLayout.setOnClickListener(null);


        headerView.setOnRestoreListener(new RestoreListener(this));
    }


    /**
     * The hint is added to the list as a header view, so it scrolls with the list below the pull
     * header. It stays hidden until a course load returns an empty list.
     */
    private void initNoContentHint() {

        View conentView = LayoutInflater.from(this)
                .inflate(R.layout.view_homepage_no_content_hint, listView, false);

        noContentHintView = conentView.findViewById(R.id.no_content_hint_view);
        ImageView img = (ImageView) conentView.findViewById(R.id.no_content_hint_imageview);
        TextView text = (TextView) conentView.findViewById(R.id.no_content_hint_textview);

        img.setImageResource(R.drawable.homepage_search);
        text.setText(getString(R.string.homepage_empty_hint));

        int dp = getResources().getDimensionPixelSize(R.dimen.homepage_hint_top);
        ViewMarginUtils.setMargins(noContentHintView, 0, dp, 0, 0);  //设置自身顶部间距

        noContentHintView.setOnClickListener(new NoContentListener(this));
        listView.addHeaderView(conentView);
        noContentHintView.setVisibility(View.GONE);
    }

    /**
     * Rebuilds the whole header from userProfile and is called after every change to it. A null
     * profile makes the header INVISIBLE, which keeps its space.
     */
    final void bindUserInfo() {
        if (userProfile == null) {
            headerView.setVisibility(View.INVISIBLE);
        } else {
            headerView.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(userProfile.getAvatar(), new ImageViewAware(headAvatarImage),
                    null, null, null);
            // With no background URL, the avatar is loaded through imageLoadListener, which
            // produces the transformed background. Otherwise the background URL is displayed
            // directly with imageOptions.
            if (TextUtils.isEmpty(userProfile.getBackground())) {

                ImageLoader.getInstance().loadImage(userProfile.getAvatar(), imageLoadListener);
            } else {
                ImageLoader.getInstance().displayImage(userProfile.getBackground(), headBgImage, imageOptions);
            }
            headUsernameText.setText(userProfile.getName());
            // Gender 1 shows the male icon and 0 the female icon. Any other value hides the icon.
            if (userProfile.getGender() == 1) {
                headGenderImage.setVisibility(View.VISIBLE);
                headGenderImage.setImageResource(R.drawable.male);
            } else if (userProfile.getGender() == 0) {
                headGenderImage.setVisibility(View.VISIBLE);
                headGenderImage.setImageResource(R.drawable.female);
            } else {
                headGenderImage.setVisibility(View.GONE);
            }


            headSignText.setText(TextUtils.isEmpty(userProfile.getSignature())
                    ? getString(R.string.default_signature)
                    : userProfile.getSignature());
            headAttentNumText.setText(FileSizeUtil.formatCount(this, userProfile.getAttentCount()));
            headFansNumText.setText(FileSizeUtil.formatCount(this, userProfile.getFansCount()));

            // The follow button is only set up on other users' pages. A guest always sees
            // "follow". For a logged-in viewer, mutual following is checked before one-way
            // following.
            if (!isSelf) {
                if (!isLoggedIn()) {
                    headAttentButtonText.setText(getString(R.string.attent_to));
                    headAttentButtonImage.setImageResource(R.drawable.homepage_attent_to);
                } else {

                    if (userProfile.isAttentEachOther()) {
                        headAttentButtonText.setText(getString(R.string.attent_each));
                        headAttentButtonImage.setImageResource(R.drawable.homepage_attent_each);
                    } else if (userProfile.isAttented()) {
                        headAttentButtonText.setText(getString(R.string.attent_already));
                        headAttentButtonImage.setImageResource(R.drawable.homepage_attent_already);
                    } else {
                        headAttentButtonText.setText(getString(R.string.attent_to));
                        headAttentButtonImage.setImageResource(R.drawable.homepage_attent_to);
                    }
                }
            }


        }
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(" ");  //空格，用于不显示
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(getResources().getDimension(R.dimen.actionbar_shadow));
        toolbar.setNavigationIcon(R.drawable.md_back_white);
        toolbar.setOnMenuItemClickListener(new ToolbarMenuListener(this));
        toolbar.setNavigationOnClickListener(new NavigationClickListener(this));
    }

    /**
     * Requests only what is still missing. After one of the two loads fails, a retry resends only
     * that one. Both requests are tagged LOAD_INITIAL.
     */
    private void loadData() {
        if (userProfile == null) {
            if (isLoggedIn()) {
                FriendApi.getInstance().loadHomepageDefault(AccountManager.getInstance().getUserId(), userId,
                        new HomepageProfile(profileCallback), LOAD_INITIAL);
            } else {
                FriendApi.getInstance().loadHomepageDefault(null, userId, new HomepageProfile(profileCallback), LOAD_INITIAL);
            }
        }
        if (courses == null) {
            loadCourses(LOAD_INITIAL);
        }
    }

    /**
     * Without a network this does nothing, and the failed view stays on screen.
     */
    @Override
    protected void onRetry() {
        if (NetworkUtil.isNetworkAvailable(this)) {
            showLoadingView();
            loadData();
        }
    }

    /**
     * Only starts the spinner and sets isRefreshing. The requests themselves are sent by
     * RestoreListener once the pulled header springs back. Without a network the pull is stopped
     * at once, isRefreshing stays false, and the later restore sends nothing.
     */
    @Override
    public void onRefresh() {
        if (NetworkUtil.isNetworkAvailable(this)) {
            setRefreshing(true);
        } else {
            listView.stopRefresh();
        }
    }

    @Override
    public void onLoadMore() {
        Logger.info("HomePageActivity", " load more");
        loadCourses(LOAD_MORE);
    }

    @Override
    protected String getStatisticTag() {
        return "HomePageActivity";
    }

    @Override
    protected boolean hasFragment() {
        return false;
    }

    /**
     * Order matters here. The toolbar comes first, isSelf is set before initHeader, and listView
     * and headerView exist before initHeader and initNoContentHint use them. Loading more is
     * disabled until a full page arrives. bindUserInfo with no profile yet hides the header behind
     * the loading view.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AnalyticsHelper.onEvent(this, "event_homepage_show");
        setContentView(R.layout.activity_homepage);

        initToolbar();

        userId = getIntent().getExtras().getString("user_id");
        // isSelf requires a logged-in account whose id equals the page's id. A guest never gets
        // the own-page layout.
        if (isLoggedIn() && AccountManager.getInstance().getUserId().equals(userId)) {
            isSelf = true;
        } else {
            isSelf = false;
        }

        // Used only when showing a background URL directly. The placeholder is shown while loading
        // and when the URI is empty.
        imageOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .showImageOnLoading(PlaceholderUtils.getDefaultDrawable(this))
                .showImageForEmptyUri(PlaceholderUtils.getDefaultDrawable(this))
                .build();

        listView = (GridListView) findViewById(android.R.id.list);
        listView.setRequestColumns(1);
        headerView = new HomePageHeader(this);
        listView.setHeadView(headerView);
        listView.setScrollDuration(270);
        listView.setReleaseExtraHeight(getResources()
                .getDimensionPixelSize(R.dimen.homepage_listview_refresh_need_height));
        initHeader();
        initNoContentHint();
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        adapter = new CourseListAdapter(this, listView, 6);
        listView.setAdapter(adapter);

        bindViews();
        setDataView(listView);
        TextView textView = (TextView) hintView.findViewById(R.id.content_hint_text);
        textView.setText(R.string.homepage_forbidden_hint);

        bindUserInfo();
        showLoadingView();
        loadData();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_homepage, menu);
        // Keeps the item so setRefreshing can turn it into a spinner or the edit icon later.
        editMenuItem = menu.findItem(R.id.action_edit);
        return super.onCreateOptionsMenu(menu);
    }

    //status1——1 只有关注才操作，status2——userProfile 必须不为null
    @SuppressWarnings("unused")
    public void onEvent(FollowChangeEvent event) {
        if (event != null && userProfile != null && event.getType() != FollowChangeEvent.ChangeType.INGORE) {
            if (isSelf) {
                if (event.getType() == FollowChangeEvent.ChangeType.ADD) {
                    userProfile.setAttentCount(userProfile.getAttentCount() + 1);
                } else {
                    userProfile.setAttentCount(Math.max(0, userProfile.getAttentCount() - 1));
                }
            } else {
                if (!userId.equals(event.getUserId())) {
                    return;
                }
                if (event.getType() == FollowChangeEvent.ChangeType.ADD) {
                    userProfile.setFansCount(userProfile.getFansCount() + 1);
                } else {
                    userProfile.setFansCount(Math.max(0, userProfile.getFansCount() - 1));
                }
            }
            bindUserInfo();
        }
    }

    @SuppressWarnings("unused")
    public void onEvent(FollowCountEvent followCountEvent) {
        if (followCountEvent != null && userProfile != null) {
            if (followCountEvent.getUserId().equals(userId)) {
                userProfile.setAttentCount(followCountEvent.getAttentCount());
                userProfile.setFansCount(followCountEvent.getFansCount());
                bindUserInfo();
            }
        }
    }


    /**
     * 收到EventBus事件，更新个人资料、头像信息。
     */
    @SuppressWarnings("unused")
    public void onEvent(UserInfoUpdateEvent event) {
        if (event != null && isSelf && userProfile != null) {
            User userEntity = event.getUser();
            UserInfoUpdateEvent.UpdateType type = event.getType();
            if (type == UserInfoUpdateEvent.UpdateType.AvatarUpdate) {
                userProfile.setAvatar(userEntity.getAvatar());
                userProfile.setBackground(userEntity.getBackground());
                bindUserInfo();
            } else if (type == UserInfoUpdateEvent.UpdateType.NickNameUpdate) {
                userProfile.setName(userEntity.getName());
                bindUserInfo();
            } else if (type == UserInfoUpdateEvent.UpdateType.ALLUpdate) {
                userProfile.setAvatar(userEntity.getAvatar());
                userProfile.setName(userEntity.getName());
                userProfile.setGender(userEntity.getGender());
                userProfile.setAttentCount(userEntity.getAttentCount());
                userProfile.setFansCount(userEntity.getFansCount());
                bindUserInfo();
            } else if (type == UserInfoUpdateEvent.UpdateType.GenderUpdate) {
                userProfile.setGender(userEntity.getGender());
                bindUserInfo();
            } else if (type == UserInfoUpdateEvent.UpdateType.SignatureUpdate) {
                userProfile.setSignature(userEntity.getSignature());
                bindUserInfo();
            }
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        //初始隐藏编辑按钮
        editMenuItem.setVisible(false);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Answer of a user info request: only logged, nothing on the page depends on it.
     */
    static class UserInfoListener implements ApiCallback<JSONObject> {
        private final HomePageActivity activity;

        UserInfoListener(HomePageActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSuccess(JSONObject result, Object context) {
            Logger.debug("HomePageActivity", "user info " + result);
        }

        @Override
        public void onError(Exception e, Object context) {
            e.printStackTrace();
        }
    }

    /**
     * Answer of a follow or unfollow request; the tag is the relation to restore when it fails.
     */
    static class AttentListener implements ApiCallback<JSONObject> {
        private final HomePageActivity activity;

        AttentListener(HomePageActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSuccess(JSONObject result, Object context) {
            UserProfile profile = activity.userProfile;
            if (profile != null) {
                EventBus.getDefault().post(new FollowChangeEvent(profile.isAttented()
                        ? FollowChangeEvent.ChangeType.ADD : FollowChangeEvent.ChangeType.DELETE, activity.userId));
            }
        }

        @Override
        public void onError(Exception e, Object context) {
            e.printStackTrace();
            UserProfile profile = activity.userProfile;
            if (profile != null && context instanceof Integer) {
                int oldRelation = (Integer) context;
                int change = (oldRelation & 1) - (profile.getRelation() & 1);
                profile.setRelation(oldRelation);
                profile.setFansCount(Math.max(0, profile.getFansCount() + change));
                activity.bindUserInfo();
            }
            ToastUtil.showToast(activity, R.string.add_attent_failed);
        }
    }

    /**
     * Courses of the user: a refresh replaces the list, the other loads add to it.
     */
    static class CoursesListener implements ApiCallback<List<Course>> {
        private final HomePageActivity activity;

        CoursesListener(HomePageActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSuccess(List<Course> result, Object context) {
            // A new list is made for the first result and for any refresh. All other results are
            // appended to the existing list.
            if (activity.courses == null || LOAD_REFRESH.equals(context)) {
                activity.courses = new ArrayList<Course>();
            }
            activity.courses.addAll(result);
            activity.updateAdapter(activity.courses);
            // A full page of 20 means there may be more.
            activity.listView.setPullLoadEnable(result.size() == 20);
            // The empty hint tracks the whole list, not just this page, so an empty LOAD_MORE
            // result leaves it hidden.
            activity.noContentHintView.setVisibility(activity.courses.isEmpty() ? View.VISIBLE : View.GONE);
            finish(context);
            // The data view is shown only once the profile is present. Otherwise ProfileListener
            // shows it when the profile arrives.
            if (activity.userProfile != null) {
                activity.showDataView();
            }
        }

        @Override
        public void onError(Exception e, Object context) {
            e.printStackTrace();
            finish(context);
            // A failed refresh or load-more keeps the current list. Only a page that never
            // received courses switches to the failed view.
            if (activity.courses == null) {
                activity.showFailedView();
            }
        }

        /**
         * Stops whichever spinner belongs to the tag. A refresh also clears isRefreshing, which
         * re-enables the edit item.
         */
        private void finish(Object context) {
            if (LOAD_MORE.equals(context)) {
                activity.listView.stopLoadMore();
            } else if (LOAD_REFRESH.equals(context)) {
                activity.listView.stopRefresh();
                activity.setRefreshing(false);
            } else {
                // The first load ends as a refresh does, so the own page's edit item shows.
                activity.setRefreshing(false);
            }
        }
    }

    /**
     * The user's profile: stored, then shown in the head once the courses are there too.
     */
    static class ProfileListener implements ApiCallback<UserProfile> {
        private final HomePageActivity activity;

        ProfileListener(HomePageActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSuccess(UserProfile result, Object context) {
            // A refresh replaces the whole profile object, so state changed locally since the last
            // load is overwritten by the server's values.
            activity.userProfile = result;
            activity.saveUserProfile(result);
            activity.bindUserInfo();
            if (activity.courses != null) {
                activity.showDataView();
            }
        }

        @Override
        public void onError(Exception e, Object context) {
            e.printStackTrace();
            if (activity.userProfile == null) {
                activity.showFailedView();
            }
        }
    }

    /**
     * The avatar, loaded to build the blurred head background when the user has none.
     */
    static class BackgroundLoadingListener implements ImageLoadingListener {
        private final HomePageActivity activity;

        BackgroundLoadingListener(HomePageActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            // If the avatar cannot be loaded, the header falls back to the same placeholder
            // drawable the blur task uses.
            activity.headBgImage.setImageDrawable(PlaceholderUtils.getDefaultDrawable(activity));
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A new task is started for every completed load. imageUri is passed so the task can
            // key its cache file on it.
            activity.new BackgroundBlurTask(imageUri).execute(loadedImage);
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
        }
    }

    /** Opens the user's follows. */
    static class GotoAttentListener implements View.OnClickListener {
        private final HomePageActivity activity;

        GotoAttentListener(HomePageActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // The name can be null before the profile loads. The list screen opens anyway, and the
            // last argument 0 selects follows.
            String name = activity.userProfile == null ? null : activity.userProfile.getName();
            AttentionActivity.start(activity, activity.userId, name, 0);
        }
    }

    /** Opens the user's fans. */
    static class GotoFansListener implements View.OnClickListener {
        private final HomePageActivity activity;

        GotoFansListener(HomePageActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            String name = activity.userProfile == null ? null : activity.userProfile.getName();
            // Same as the follows area, except the last argument 1 selects fans.
            AttentionActivity.start(activity, activity.userId, name, 1);
        }
    }

    /** Shows the avatar full screen. */
    static class AvatarClickListener implements View.OnClickListener {
        private final HomePageActivity activity;

        AvatarClickListener(HomePageActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Does nothing until a profile with a non-empty avatar URL exists.
            if (activity.userProfile != null && !TextUtils.isEmpty(activity.userProfile.getAvatar())) {
                AvatarPreviewActivity.start(activity, activity.userProfile.getAvatar());
            }
        }
    }

    /**
     * Follows or unfollows the user. The head changes at once; the relation before the change goes
     * with the request so that a failure can restore it.
     */
    static class AttentButtonListener implements View.OnClickListener {
        private final HomePageActivity activity;

        AttentButtonListener(HomePageActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // A guest is sent to login, and nothing else changes.
            if (!activity.isLoggedIn()) {
                activity.goToLogin();
                return;
            }
            UserProfile profile = activity.userProfile;
            if (profile == null) {
                return;
            }
            // The code treats bit 0 of the relation as the follow state: it clears the bit to
            // unfollow and sets it to follow. The fan count moves by one to match, floored at 0.
            // The unchanged relation is sent as the tag, boxed as an Integer, which is what
            // AttentListener.onError checks for.
            int oldRelation = profile.getRelation();
            AccountManager account = AccountManager.getInstance();
            if (profile.isAttented()) {
                profile.setRelation(oldRelation & ~1);
                profile.setFansCount(Math.max(0, profile.getFansCount() - 1));
                FriendApi.getInstance().unfollowUser(account.getUserId(), activity.userId, account.getToken(),
                        activity.attentCallback, oldRelation);
            } else {
                profile.setRelation(oldRelation | 1);
                profile.setFansCount(profile.getFansCount() + 1);
                FriendApi.getInstance().followUserWithSource(account.getUserId(), activity.userId, account.getToken(),
                        5, -1, activity.attentCallback, oldRelation);
            }
            activity.bindUserInfo();
        }
    }

    /** Starts a private chat with the user. */
    static class MentionButtonListener implements View.OnClickListener {
        private final HomePageActivity activity;

        MentionButtonListener(HomePageActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // A guest is sent to login. A logged-in viewer can open the chat only once the
            // profile, which supplies the display name, has loaded.
            if (!activity.isLoggedIn()) {
                activity.goToLogin();
            } else if (activity.userProfile != null) {
                RongIM.startPrivateChat(activity, activity.userId, activity.userProfile.getName());
            }
        }
    }

    /** A tap on the empty hint asks for the courses again. */
    static class NoContentListener implements View.OnClickListener {
        private final HomePageActivity activity;

        NoContentListener(HomePageActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            // Reloads from offset 0 with the refresh tag, so the result replaces the list.
            // isRefreshing is not set, but finishing still runs stopRefresh and
            // setRefreshing(false).
            if (NetworkUtil.isNetworkAvailable(activity)) {
                activity.loadCourses(LOAD_REFRESH);
            }
        }
    }

    /** The toolbar's back arrow. */
    static class NavigationClickListener implements View.OnClickListener {
        private final HomePageActivity activity;

        NavigationClickListener(HomePageActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.finish();
        }
    }

    /**
     * Hands this page's background image and base info layout to HomePageHeader.BackgroundFitter.
     * What it does on layout is defined there.
     */
    static class GlobalLayoutListener extends HomePageHeader.BackgroundFitter {
        GlobalLayoutListener(HomePageActivity activity, View baseInfoLayout) {
            super(activity.headBgImage, baseInfoLayout);
        }
    }

    /**
     * The head is back after a pull: a pull that started a refresh reloads the profile and the
     * first page of courses.
     */
    static class RestoreListener implements HomePageHeader.OnRestoreListener {
        private final HomePageActivity activity;

        RestoreListener(HomePageActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onRestore() {
            // A restore after a pull that did not start a refresh sends nothing.
            if (!activity.isRefreshing) {
                return;
            }
            AccountManager account = AccountManager.getInstance();
            if (activity.isLoggedIn()) {
                FriendApi.getInstance().loadHomepageDefault(account.getUserId(), activity.userId,
                        new HomepageProfile(activity.profileCallback), LOAD_REFRESH);
            } else {
                FriendApi.getInstance().loadHomepageDefault(null, activity.userId, new HomepageProfile(activity.profileCallback), LOAD_REFRESH);
            }
            activity.loadCourses(LOAD_REFRESH);
        }
    }

    /** The edit item opens the profile editor on the user's own page. */
    static class ToolbarMenuListener implements Toolbar.OnMenuItemClickListener {
        private final HomePageActivity activity;

        ToolbarMenuListener(HomePageActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // Refused while a refresh is running, because the item then shows a spinner instead of
            // the edit icon.
            if (item.getItemId() == R.id.action_edit && activity.isSelf && !activity.isRefreshing) {
                ModifyPersonalInfoActivity.start(activity);
                return true;
            }
            return false;
        }
    }

    /**
     * The user's courses come from their feed (FriendApi.loadFeeds); the page lists the course of each item.
     */
    static class FeedCourses implements ApiCallback<ArrayList<CourseItem>> {
        private final ApiCallback<List<Course>> callback;

        FeedCourses(ApiCallback<List<Course>> callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess(ArrayList<CourseItem> items, Object tag) {
            List<Course> courses = new ArrayList<Course>();
            for (CourseItem item : items) {
                if (item.getBaseCourse() != null) {
                    courses.add(item.getBaseCourse());
                }
            }
            callback.onSuccess(courses, tag);
        }

        @Override
        public void onError(Exception e, Object tag) {
            callback.onError(e, tag);
        }
    }

    /**
     * The head's profile comes from the user's homepage answer (FriendApi.loadHomepageDefault).
     */
    static class HomepageProfile implements ApiCallback<BaseUser> {
        private final ApiCallback<UserProfile> callback;

        HomepageProfile(ApiCallback<UserProfile> callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess(BaseUser user, Object tag) {
            // Copies the answer field by field into a new UserProfile, and the tag passes through
            // unchanged. The follow count comes from getFollowNum and the fan count from
            // getFansNum.
            UserProfile profile = new UserProfile();
            profile.setId(user.getId());
            profile.setName(user.getName());
            profile.setAvatar(user.getAvatarUrl());
            profile.setBackground(user.getBgUrl());
            profile.setGender(user.getGender());
            profile.setSignature(user.getSignature());
            profile.setAttentCount(user.getFollowNum());
            profile.setFansCount(user.getFansNum());
            profile.setRelation(user.getRelation());
            callback.onSuccess(profile, tag);
        }

        @Override
        public void onError(Exception e, Object tag) {
            callback.onError(e, tag);
        }
    }
}
