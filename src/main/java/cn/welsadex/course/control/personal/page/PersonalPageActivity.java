/*
 * Shows one user's profile page. onCreate reads the target user id and source extras, sets isSelf,
 * builds the title bar, header and bottom bar, and then calls loadUserInfo. userCallback stores
 * the result in the shared user field. If that user allows feeds, it chains a loadFeeds request
 * whose feedCallback shows the data; otherwise it shows the data straight away. The pager's info
 * and feed fragments receive the user and course list through PageAdapter.refreshFragments. Follow
 * clicks, the follow callbacks that roll back on error, and the onEvent handlers all change user
 * in place, and each of them ends by redrawing through updateUserViews. The title bar fades in and
 * out as the StickyNavLayout header scrolls.
 */
package cn.welsadex.course.control.personal.page;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.welsadex.course.utils.PlaceholderUtils;
import cn.welsadex.course.R;
import cn.welsadex.course.common.activity.LoadSwipeBackActivity;
import cn.welsadex.course.common.analytics.AnalyticsHelper;
import cn.welsadex.course.common.fragment.BaseFragment;
import cn.welsadex.course.common.fragment.FragmentHost;
import cn.welsadex.course.common.image.ImageLoadListener;
import cn.welsadex.course.common.image.ImageLoader;
import cn.welsadex.course.common.image.ImageOptions;
import cn.welsadex.course.common.widget.badge.BadgeView;
import cn.welsadex.course.common.widget.dialog.ConfirmDialog2;
import cn.welsadex.course.common.widget.indicator.ScrollableIndicator;
import cn.welsadex.course.common.widget.linearlayout.StickyNavLayout;
import cn.welsadex.course.common.widget.menu.ItemClickListener;
import cn.welsadex.course.common.widget.menu.dialog.MenuDialog;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.account.LoginActivity;
import cn.welsadex.course.control.api.BaseApi;
import cn.welsadex.course.control.api.FriendApi;
import cn.welsadex.course.control.api.ReportApi;
import cn.welsadex.course.control.events.Events;
import cn.welsadex.course.control.events.PagingEvent;
import cn.welsadex.course.control.events.SyncEvent;
import cn.welsadex.course.control.events.UserInfoUpdateEvent;
import cn.welsadex.course.control.me.ModifyPersonalInfoActivity;
import cn.welsadex.course.control.personal.AvatarPreviewActivity;
import cn.welsadex.course.control.personal.attention.AttentionActivity;
import cn.welsadex.course.control.settings.PrivacySettingActivity;
import cn.welsadex.course.domain.dao.user.UserDao;
import cn.welsadex.course.domain.entity.course.CourseItem;
import cn.welsadex.course.domain.entity.user.BaseUser;
import cn.welsadex.course.domain.entity.user.User;
import cn.welsadex.course.utils.FileSizeUtil;
import cn.welsadex.course.utils.ImageUtil;
import cn.welsadex.course.utils.Logger;
import cn.welsadex.course.utils.NetworkUtil;
import cn.welsadex.course.utils.ScreenUtils2;
import cn.welsadex.course.utils.ToastUtil;

import de.greenrobot.event.EventBus;
import io.rong.imkit.RongIM;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 个人主页
 */
public class PersonalPageActivity extends LoadSwipeBackActivity implements View.OnClickListener, FragmentHost {

    /**
     * URI of the last image handed to HeadBgAsyncTask; onLoaded uses it to skip a repeated URI.
     * While it is null, updateUserViews shows the placeholder background.
     */
    private String lastBgUri = null;
    /**
     * Built in onCreate with placeholder and error drawables; used only when the user has an
     * explicit background URL.
     */
    private ImageOptions imageOptions = null;

    /**
     * Source context read from the launch extras by readIntentExtras and passed unchanged to
     * loadHomepage; -1 and null are the defaults when the starter did not supply a value.
     */
    private int opSource = -1;
    private int opSourcePos = -1;
    private String opSourceCourseId = null;
    private String opSourceCategoryId = null;
    private int opSourceCategoryPos = -1;
    private String opSourceMomentId;
    private String opSourceDiscussId;
    private int opSourceTabs = -1;

    /**
     * Indicator height, read lazily by getIndicatorHeight because the view reports 0 before it has
     * been laid out.
     */
    private int cachedHeaderHeight = 0;

    /**
     * Profile being shown; null until userCallback succeeds, which is why most handlers check it
     * first. Follow clicks, callbacks and events change it in place.
     */
    private BaseUser user;
    private String userId;
    /**
     * Last feed list from feedCallback; null before then, and passed to
     * PersonalFeedFragment.newInstance if getItem creates that fragment afterwards.
     */
    private ArrayList<CourseItem> courses;
    private int screenWidth;
    private int avatarSize;

    /**
     * True when the viewer is logged in and the page's user id equals their own; set in onCreate
     * before the init methods, which choose visible controls from it.
     */
    private boolean isSelf = false;

    private StickyNavLayout stickyNavLayout;
    private ScrollableIndicator indicator;
    private ViewPager viewPager;

    private PageAdapter pagerAdapter;
    /**
     * Set either when PageAdapter.getItem creates the fragment or through onFragmentAttached, so
     * refreshFragments reaches the instances the pager actually shows.
     */
    private PersonalInfoFragment infoFragment;
    private PersonalFeedFragment feedFragment;

    // 标题栏
    View titleBar;
    ImageView backImage;
    ImageView editImage;
    ImageView privacyImage;
    ImageView moreImage;

    /**
     * Decoded once in initTitleBar; updateTitleAlpha tints these originals again on every scroll
     * step rather than tinting an already tinted image.
     */
    Bitmap backBitmap;
    Bitmap editBitmap;
    Bitmap privacyBitmap;
    Bitmap moreBitmap;

    TextView titleText;

    // 头部
    View headTopView;
    private ImageView headBgImage;
    private View avatarLayout;
    private ImageView avatarImage;
    private ImageView providerImage;
    private TextView usernameText;
    private TextView providerText;
    private View attentNumLayout;
    private View fansNumLayout;
    private TextView attentNumText;
    private TextView fansNumText;
    private BadgeView newFansBadge;

    // 底部栏
    private View bottomLayout;
    private View bottomShadow;
    private View attentLayout;
    private View mentionLayout;
    private ImageView attentImage;
    private TextView attentText;

    /**
     * Measured height of the header top view, taken on its first global layout; stays 0 until
     * then, which onLoaded checks before starting the background task.
     */
    private int topViewHeight;

    /**
     * Loaded on the first updateUserViews call and given bounds there, because
     * setCompoundDrawables draws nothing for a drawable without bounds.
     */
    private Drawable maleIcon;
    private Drawable femaleIcon;

    /**
     * First stage of loading: on error the failed view is shown and onRetry can restart the
     * request; on success handleUser decides whether a feed request follows.
     */
    private BaseApi.ApiCallback<BaseUser> userCallback = new BaseApi.ApiCallback<BaseUser>() {

        @Override
        public void onError(Exception e, Object tag) {
            e.printStackTrace();
            showFailedView();
        }

        @Override
        public void onSuccess(BaseUser result, Object tag) {
            handleUser(result, tag);
        }

        // Stores and caches the user. If feeds are allowed, the data view stays hidden until
        // feedCallback finishes the second request; otherwise the page is shown now with an empty
        // course list.
        private void handleUser(BaseUser result, Object tag) {
            user = result;
            cacheUser(user);

            if (user.isFeedAllowed()) {
                //加载动态信息
                String myUserId = null;
                if (isLoggedIn()) myUserId = AccountManager.getInstance().getUserId();
                // The viewer id is null when logged out. The original request tag is forwarded so
                // feedCallback receives it.
                FriendApi.getInstance().loadFeeds(myUserId, 0, 20, userId, feedCallback, tag);
            } else {
                //显示用户个人信息
                showDataView();
                updateUserViews();
                pagerAdapter.refreshFragments(user, new ArrayList<CourseItem>());
            }
        }
    };

    private BaseApi.ApiCallback<ArrayList<CourseItem>> feedCallback = new BaseApi.ApiCallback<ArrayList<CourseItem>>() {

        @Override
        public void onError(Exception e, Object tag) {
            e.printStackTrace();
            showFailedView();
        }

        @Override
        public void onSuccess(ArrayList<CourseItem> result, Object tag) {
            handleCourses(result, tag);
        }

        private void handleCourses(ArrayList<CourseItem> result, Object tag) {
            Object[] params = (Object[]) tag;
            boolean isRefresh = (Boolean) params[1];
            ArrayList<CourseItem> cs = result;
            // Each feed item gets the page's user as its author before the list reaches the feed
            // fragment.
            for (CourseItem c : cs) {
                c.setAuthor(user);
            }

            //全部数据加载完毕，显示数据
            showDataView();
            updateUserViews();

            // Kept so that a feed fragment created later by getItem starts with the same list.
            courses = cs;
            pagerAdapter.refreshFragments(user, courses);
        }
    };

    /**
     * Receives the avatar that updateUserViews preloads when the user has no background URL, and
     * turns it into the header background through HeadBgAsyncTask.
     */
    private ImageLoadListener imageLoadListener = new ImageLoadListener() {
        @Override
        public boolean onLoaded(Bitmap loadedImage, String imageUri) {
            if (loadedImage == null) {
                Logger.error(getStatisticTag(), "loadedImage null");
                return false;
            }
            Logger.info(getStatisticTag(), "imageUri: " + imageUri
                    + " w:" + loadedImage.getWidth()
                    + "  h:" + loadedImage.getHeight());
            // The same URI arriving again (for example, after every updateUserViews call) does
            // nothing, so the task runs once per distinct image.
            if (lastBgUri == null || !lastBgUri.equals(imageUri)) {
                lastBgUri = imageUri;
                final Bitmap bitmap = loadedImage;
                final String uri = imageUri;
                // Before the header has been measured, the task is posted 100 ms later.
                // topViewHeight and the image width are read when the runnable runs, not when it
                // is posted, so a layout that finishes in that window supplies the real height.
                if (topViewHeight <= 0) {
                    headTopView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            HeadBgAsyncTask task = new HeadBgAsyncTask(uri, PersonalPageActivity.this,
                                    headBgImage, headBgImage.getWidth(), topViewHeight);
                            task.execute(bitmap);
                        }
                    }, 100);
                } else {
                    HeadBgAsyncTask task = new HeadBgAsyncTask(uri, PersonalPageActivity.this,
                            headBgImage, headBgImage.getWidth(), topViewHeight);
                    task.execute(bitmap);
                }
            }
            // true tells the loader the image was handled; a null bitmap returns false above and
            // leaves lastBgUri unchanged.
            return true;
        }

        @Override
        public boolean onFailed(Exception e, String imageUri) {
            // lastBgUri is not touched on failure, so a later preload of the same URI is still
            // processed.
            return false;
        }
    };

    /**
     * 取消关注回调
     */
    private BaseApi.ApiCallback<JSONObject> unfollowCallback = new BaseApi.ApiCallback<JSONObject>() {

        /**
         * 取消关注成功
         */
        public void handleUnfollow(final JSONObject jsonObject, final Object tag) {
            Logger.info(getStatisticTag(), "取消关注成功了");
            // The tag is the user object that onClick passed to unfollowUser. The INGORE_DELETE
            // event is one this activity's own SyncEvent handler skips, so the fans count already
            // changed in onClick is not changed twice.
            BaseUser followFriend = (BaseUser) tag;
            if (followFriend != null) {
                AccountManager.getInstance().decrementFollowNum(PersonalPageActivity.this);
                // 同步UI
                EventBus.getDefault().post(new SyncEvent(SyncEvent.SyncAction.INGORE_DELETE, followFriend.getId()));
            }
        }

        // Undoes the optimistic change onClick made before the request: with 10 fans, the click
        // shows 9 and this error path restores 10 and the followed state.
        @Override
        public void onError(Exception e, Object tag) {
            e.printStackTrace();
            BaseUser followFriend = (BaseUser) tag;
            if (followFriend != null) {
                user.addAttent();
                user.setFansNum(user.getFansNum() + 1);
                updateUserViews();

                ToastUtil.showLongToast(PersonalPageActivity.this, R.string.del_attent_failed);
            }
        }

        @Override
        public void onSuccess(JSONObject result, Object tag) {
            handleUnfollow(result, tag);
        }
    };

    /**
     * 加关注回调
     */
    private BaseApi.ApiCallback<JSONObject> followCallback = new BaseApi.ApiCallback<JSONObject>() {

        /**
         * 加关注成功
         */
        public void handleFollow(final JSONObject jsonObject, final Object tag) {
            Logger.info(getStatisticTag(), "加关注成功了");

            // Same tag contract as unfollow: the user object passed to followUserWithSource.
            // INGORE_ADD is likewise skipped by this activity's SyncEvent handler.
            BaseUser followFriend = (BaseUser) tag;
            if (followFriend != null) {
                AccountManager.getInstance().incrementFollowNum(PersonalPageActivity.this);
                // 同步UI
                EventBus.getDefault().post(new SyncEvent(SyncEvent.SyncAction.INGORE_ADD, followFriend.getId()));
            }
        }

        // Undoes the optimistic follow: 10 fans went to 11 on click and return to max(0, 10) = 10
        // here, with the follow state removed.
        @Override
        public void onError(Exception e, Object tag) {
            e.printStackTrace();
            BaseUser followFriend = (BaseUser) tag;
            if (followFriend != null) {
                user.delAttent();
                user.setFansNum(Math.max(0, user.getFansNum() - 1));
                updateUserViews();

                ToastUtil.showLongToast(PersonalPageActivity.this, R.string.add_attent_failed);
            }
        }

        @Override
        public void onSuccess(JSONObject result, Object tag) {
            handleFollow(result, tag);
        }
    };

    /**
     * Positions match the two-entry array (report, cancel) that onClick builds for the more menu.
     */
    private ItemClickListener moreMenuListener = new ItemClickListener() {
        @Override
        public void onClick(int position) {
            switch (position) {
                case 0:
                    //举报
                    MenuDialog.createFromResources(PersonalPageActivity.this, ReportApi.REPORT_TYPES, null,
                            reportMenuListener, R.style.animation_bottom_dialog_style).show();
                    break;
                case 1:
                    //取消
                    break;
            }
        }
    };

    /**
     * Positions index ReportApi.REPORT_TYPES. Position 3 opens a dialog for a typed reason,
     * position 4 only closes the menu, and any other position sends that type's string as the
     * report content.
     */
    private ItemClickListener reportMenuListener = new ItemClickListener() {
        @Override
        public void onClick(int position) {
            switch (position) {
                case 3: {
                    ConfirmDialog2.ConfirmDialogBuilder builder = new ConfirmDialog2.ConfirmDialogBuilder(PersonalPageActivity.this);
                    builder.setTitle(R.string.report_reason_others);
                    builder.setNegativeButton(R.string.cancel);
                    builder.setPositiveButton(R.string.report_commit);
                    View contentView = LayoutInflater.from(PersonalPageActivity.this).inflate(R.layout.report_layout, null);
                    final EditText reportEditText = (EditText) contentView.findViewById(R.id.report_edittext);
                    builder.setView(contentView, false);
                    builder.setListener(new ConfirmDialog2.ConfirmDialogListener() {
                        @Override
                        public void onNegative(DialogInterface dialog) {
                            super.onNegative(dialog);
                        }

                        @Override
                        public void onNeutral(DialogInterface dialog) {
                            super.onNeutral(dialog);
                        }

                        @Override
                        public void onPositive(DialogInterface dialog) {
                            super.onPositive(dialog);
                            // The dialog's typed text becomes the report content as entered.
                            reportUser(reportEditText.getText().toString());
                        }
                    });
                    ConfirmDialog2 dialog = builder.build();
                    dialog.show();
                    break;
                }
                case 4:
                    //取消
                    break;
                default:
                    reportUser(getString(ReportApi.REPORT_TYPES[position]));
                    break;
            }
        }
    };

    /**
     * distance is how far the title bar should be toward opaque, capped at the indicator height.
     * With an indicator 120 px high and distance 60, alpha is 0.5, the background alpha is 127,
     * the icon grey is (int)(138*0.5)+117 = 186 and the title alpha is (int)(178*0.5) = 89. At
     * distance 0 the title is hidden, the background is transparent and the icons are white; at
     * full distance the background is opaque white and the icons are grey 117.
     */
    private void updateTitleAlpha(int distance) {
        if (distance <= 0) {
            titleText.setVisibility(View.GONE);
        } else {
            titleText.setVisibility(View.VISIBLE);
        }

        distance = Math.max(0, distance);

        float alpha = Math.min(getIndicatorHeight(), distance) * 1.f / getIndicatorHeight();
        int alphaR = (int) (255 * alpha);//透明度
        int alphaA = (int) (138 * (1 - alpha)) + 117;
        Bitmap bitmap;
        titleBar.setBackgroundColor(Color.argb(alphaR, 255, 255, 255));
        // Only the icons visible for this page kind are tinted: edit and privacy for the own page,
        // more for others, matching the visibility set in initTitleBar.
        bitmap = backBitmap;
        backImage.setImageBitmap(ImageUtil.tintBitmap(bitmap, Color.argb(255, alphaA, alphaA, alphaA)));
        if (isSelf) {
            bitmap = editBitmap;
            editImage.setImageBitmap(ImageUtil.tintBitmap(bitmap, Color.argb(255, alphaA, alphaA, alphaA)));
            bitmap = privacyBitmap;
            privacyImage.setImageBitmap(ImageUtil.tintBitmap(bitmap, Color.argb(255, alphaA, alphaA, alphaA)));
        } else {
            bitmap = moreBitmap;
            moreImage.setImageBitmap(ImageUtil.tintBitmap(bitmap, Color.argb(255, alphaA, alphaA, alphaA)));
        }
        alphaR = (int) (178 * alpha);
        titleText.setTextColor(Color.argb(alphaR, 0, 0, 0));
    }

    /**
     * Every start overload refuses an empty user id with a toast and a log entry and starts
     * nothing. The extra keys here must match those read in readIntentExtras.
     */
    public static void start(Context from, String userId) {
        if (TextUtils.isEmpty(userId)) {
            Logger.error("PersonalPageActivity", "uid enpty");
            ToastUtil.showToast(from, R.string.homepage_uid_empty);
            return;
        }

        Intent intent = new Intent(from, PersonalPageActivity.class);
        intent.putExtra("user_id", userId);
        from.startActivity(intent);
    }

    /**
     * Adds source and position; the course, category, moment and discuss extras are absent, so
     * readIntentExtras leaves them null or -1.
     */
    public static void start(Context from, String userId, int opSource, int opSourcePos) {
        if (TextUtils.isEmpty(userId)) {
            Logger.error("PersonalPageActivity", "uid enpty");
            ToastUtil.showToast(from, R.string.homepage_uid_empty);
            return;
        }

        Intent intent = new Intent(from, PersonalPageActivity.class);
        intent.putExtra("user_id", userId);
        intent.putExtra("op_source", opSource);
        intent.putExtra("op_source_pos", opSourcePos);
        from.startActivity(intent);
    }

    /**
     * Source, position and course id; the category and tab extras default to -1 or null on the
     * receiving side.
     */
    public static void start(Context from, String userId, int opSource, int opSourcePos, String opSourceCourseId) {
        if (TextUtils.isEmpty(userId)) {
            Logger.error("PersonalPageActivity", "uid enpty");
            ToastUtil.showToast(from, R.string.homepage_uid_empty);
            return;
        }

        Intent intent = new Intent(from, PersonalPageActivity.class);
        intent.putExtra("user_id", userId);
        intent.putExtra("op_source", opSource);
        intent.putExtra("op_source_pos", opSourcePos);
        intent.putExtra("op_source_course_id", opSourceCourseId);
        from.startActivity(intent);
    }

    /**
     * No position is sent, so opSourcePos reads back as -1.
     */
    public static void start(Context from, String userId, int opSource, String opSourceCourseId) {
        if (TextUtils.isEmpty(userId)) {
            Logger.error("PersonalPageActivity", "uid enpty");
            ToastUtil.showToast(from, R.string.homepage_uid_empty);
            return;
        }

        Intent intent = new Intent(from, PersonalPageActivity.class);
        intent.putExtra("user_id", userId);
        intent.putExtra("op_source", opSource);
        intent.putExtra("op_source_course_id", opSourceCourseId);
        from.startActivity(intent);
    }

    /**
     * Category variant: category id and position plus the item position.
     */
    public static void start(Context from, String userId, int opSource,
                             String opSourceCategoryId, int opSourceCategoryPos, int opSourcePos) {
        if (TextUtils.isEmpty(userId)) {
            Logger.error("PersonalPageActivity", "uid enpty");
            ToastUtil.showToast(from, R.string.homepage_uid_empty);
            return;
        }

        Intent intent = new Intent(from, PersonalPageActivity.class);
        intent.putExtra("user_id", userId);
        intent.putExtra("op_source", opSource);
        intent.putExtra("op_source_category_id", opSourceCategoryId);
        intent.putExtra("op_source_category_pos", opSourceCategoryPos);
        intent.putExtra("op_source_pos", opSourcePos);
        from.startActivity(intent);
    }

    /**
     * Null moment or discuss ids are not put at all, which reads back the same as null through
     * getStringExtra.
     */
    public static void start(Context from, String userId, int opSource, String opSourceMomentId,
                             String opSourceDiscussId, int opSourceTabs, int opSourcePos) {
        if (TextUtils.isEmpty(userId)) {
            Logger.error("PersonalPageActivity", "uid enpty");
            ToastUtil.showToast(from, R.string.homepage_uid_empty);
            return;
        }

        Intent intent = new Intent(from, PersonalPageActivity.class);
        intent.putExtra("user_id", userId);
        intent.putExtra("op_source", opSource);
        if (opSourceMomentId != null) intent.putExtra("op_source_moment_id", opSourceMomentId);
        if (opSourceDiscussId != null) intent.putExtra("op_source_discuss_id", opSourceDiscussId);
        intent.putExtra("op_source_tabs", opSourceTabs);
        intent.putExtra("op_source_pos", opSourcePos);
        from.startActivity(intent);
    }


    /**
     * Saves a reduced copy holding only id, name, avatar URL and provider flag; no other field of
     * the loaded user goes to UserDao.
     */
    private void cacheUser(BaseUser user) {
        BaseUser u = new BaseUser(user.getId(), user.getName(),
                user.getAvatarUrl(), user.getmIsProvider());
        UserDao.saveUser(this, u);
    }

    /**
     * Sends report type 0 against the page's user id, with the statistic tag as request tag; both
     * outcomes end in a toast only.
     */
    private void reportUser(String content) {
        ReportApi.getInstance().sendReport(0, content,
                userId, new BaseApi.ApiCallback<String>() {

                    @Override
                    public void onError(Exception e, Object tag) {
                        e.printStackTrace();
                        ToastUtil.showToast(PersonalPageActivity.this, R.string.report_error);
                    }

                    @Override
                    public void onSuccess(String result, Object tag) {
                        handleReport(result, tag);
                    }

                    private void handleReport(String tip, Object tag) {
                        ToastUtil.showToast(PersonalPageActivity.this, R.string.report_success);
                    }
                }, getStatisticTag());
    }

    private boolean isLoggedIn() {
        return AccountManager.getInstance().isLoggedIn();
    }

    /**
     * 去登陆
     */
    private void goToLogin() {
        final Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }

    /**
     * Binds the header views and measures the top view once. The layout listener removes itself on
     * its first call, using the pre-16 method name on older APIs, so topViewHeight is taken from
     * the first layout only.
     */
    private void initHeader() {
        headTopView = findViewById(R.id.id_stickynavlayout_topview);
        headBgImage = (ImageView) headTopView.findViewById(R.id.personal_page_head_bg_image);
        avatarLayout = headTopView.findViewById(R.id.personal_page_head_avatar_layout);
        avatarImage = (ImageView) headTopView.findViewById(R.id.personal_page_head_avatar_image);
        providerImage = (ImageView) headTopView.findViewById(R.id.personal_page_head_provider_image);
        usernameText = (TextView) headTopView.findViewById(R.id.personal_page_head_username_text);
        providerText = (TextView) headTopView.findViewById(R.id.personal_page_head_provider_text);
        attentNumLayout = headTopView.findViewById(R.id.personal_page_head_attent_num_layout);
        attentNumText = (TextView) headTopView.findViewById(R.id.personal_page_head_attent_num_text);
        fansNumLayout = headTopView.findViewById(R.id.personal_page_head_fans_num_layout);
        fansNumText = (TextView) headTopView.findViewById(R.id.personal_page_head_fans_num_text);
        newFansBadge = (BadgeView) headTopView.findViewById(R.id.personal_page_head_new_fans_view);
        newFansBadge.setTextColor(getResources().getColor(R.color.personal_page_head_badgeview_text_color));

        avatarLayout.setOnClickListener(this);
        attentNumLayout.setOnClickListener(this);
        fansNumLayout.setOnClickListener(this);

        headTopView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressLint("NewApi")
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT < 16) {
                    headTopView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                } else {
                    headTopView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
                topViewHeight = headTopView.getMeasuredHeight();
            }
        });
    }

    /**
     * Depends on isSelf already being set: the own page hides the follow/chat bar and never
     * attaches its click listeners.
     */
    private void initBottomBar() {
        bottomLayout = findViewById(R.id.bottom_layout);
        bottomShadow = findViewById(R.id.bottom_bar_sharow);
        attentLayout = findViewById(R.id.bottom_attent_layout);
        attentImage = (ImageView) findViewById(R.id.bottom_attent_image);
        attentText = (TextView) findViewById(R.id.bottom_attent_text);
        mentionLayout = findViewById(R.id.bottom_mention_layout);
        if (isSelf) {
            bottomLayout.setVisibility(View.GONE);
            bottomShadow.setVisibility(View.GONE);
        } else {
            bottomLayout.setVisibility(View.VISIBLE);
            bottomShadow.setVisibility(View.VISIBLE);

            attentLayout.setOnClickListener(this);
            mentionLayout.setOnClickListener(this);
        }
    }

    /**
     * Redraws every user-dependent view from the user field and does nothing while it is null. It
     * is called after loading, after each follow change and after every event, so work such as
     * loading the icons happens only on the first call.
     */
    private void updateUserViews() {
        if (user == null) return;

        titleText.setText(user.getName());

        if (maleIcon == null) {
            maleIcon = getResources().getDrawable(R.drawable.icon_male);
            maleIcon.setBounds(0, 0, maleIcon.getMinimumWidth(),
                    maleIcon.getMinimumHeight());
        }
        if (femaleIcon == null) {
            femaleIcon = getResources().getDrawable(R.drawable.icon_female);
            femaleIcon.setBounds(0, 0, femaleIcon.getMinimumWidth(),
                    femaleIcon.getMinimumHeight());
        }

        // Shows the bottom bar for other users' pages.
        if (!isSelf) {
            bottomLayout.setVisibility(View.VISIBLE);
            bottomShadow.setVisibility(View.VISIBLE);
        }

        ImageLoader.with(this).displayAtWidth(user.getAvatarUrl(), avatarImage, avatarSize, ImageLoader.DEFAULT_OPTIONS);
        // Without a background URL, the placeholder is set only while no generated background
        // exists, and the avatar is preloaded at screen width for imageLoadListener to build the
        // background. With a URL, the image loads straight into the header.
        if (TextUtils.isEmpty(user.getBgUrl())) {
            if (lastBgUri == null) {
                headBgImage.setImageDrawable(PlaceholderUtils.getDefaultDrawable(this));
            }
            ImageLoader.with(this).preload(user.getAvatarUrl(), screenWidth, imageLoadListener);
        } else {
            ImageLoader.with(this).displayAtWidth(user.getBgUrl(), headBgImage, screenWidth, imageOptions);
        }

        BaseUser.setVerifyView(providerImage, user.isProvider(), userId, R.drawable.icon_verify_personal_page);
        if (user.isProvider() && !TextUtils.isEmpty(user.getProviderTitle())) {
            providerText.setVisibility(View.VISIBLE);
            providerText.setText(user.getProviderTitle());
        } else {
            providerText.setVisibility(View.GONE);
        }

        usernameText.setText(user.getName());
        // Gender 1 shows the male icon, 0 the female icon, and any other value clears the
        // drawable.
        if (user.getGender() == 1) {
            usernameText.setCompoundDrawables(null, null, maleIcon, null);
        } else if (user.getGender() == 0) {
            usernameText.setCompoundDrawables(null, null, femaleIcon, null);
        } else {
            usernameText.setCompoundDrawables(null, null, null, null);
        }

        attentNumText.setText(FileSizeUtil.formatCount(this, user.getFollowNum()));
        fansNumText.setText(FileSizeUtil.formatCount(this, user.getFansNum()));
        // The unread follow badge appears only on the own page and only for a positive count; the
        // Events.ScrollEvent handler clears it.
        if (isSelf && user.getUnReadFollowMsg() > 0) {
            newFansBadge.setVisibility(View.VISIBLE);
            newFansBadge.setText(FileSizeUtil.formatCount(this, user.getUnReadFollowMsg()));
        } else {
            newFansBadge.setVisibility(View.GONE);
        }

        // Follow button state for others: logged-out viewers always see the follow prompt;
        // otherwise mutual following takes precedence over a one-way follow, and neither shows the
        // follow prompt.
        if (!isSelf) {
            if (!isLoggedIn()) {
                attentText.setText(R.string.attent_to);
                attentText.setTextColor(getResources().getColor(R.color.theme_complementary_colour));
                attentImage.setImageResource(R.drawable.follow);
            } else {
                if (user.isAttentEach()) {
                    attentText.setText(R.string.attent_each);
                    attentText.setTextColor(getResources().getColor(R.color.followed_each_other_text_color));
                    attentImage.setImageResource(R.drawable.followed_each_other);
                } else if (user.isMyAttent()) {
                    attentText.setText(R.string.attent_already);
                    attentText.setTextColor(getResources().getColor(R.color.theme_color));
                    attentImage.setImageResource(R.drawable.followed);
                } else {
                    attentText.setText(R.string.attent_to);
                    attentText.setTextColor(getResources().getColor(R.color.theme_complementary_colour));
                    attentImage.setImageResource(R.drawable.follow);
                }
            }
        }
    }

    private void initTitleBar() {
        titleBar = findViewById(R.id.title_bar);
        backImage = (ImageView) findViewById(R.id.title_back_image);
        editImage = (ImageView) findViewById(R.id.title_edit_image);
        privacyImage = (ImageView) findViewById(R.id.title_privacy_image);
        moreImage = (ImageView) findViewById(R.id.title_more_image);
        titleText = (TextView) findViewById(R.id.title_title_text);

        // Limits the title width by the icon slots. With a 1080 px screen and 120 px icons, the
        // own page allows 1080 - 480 = 600 px and another user's page allows 1080 - 240 = 840 px.
        int sw = ScreenUtils2.getScreenWidth((Context) this);
        int imageW = getResources().getDimensionPixelSize(R.dimen.title_image_width);
        int maxW = sw - (isSelf ? (4 * imageW) : (2 * imageW));
        titleText.setMaxWidth(maxW);
        titleText.setVisibility(View.GONE);

        backBitmap = ImageUtil.decodeResource(PersonalPageActivity.this, R.drawable.personal_page_back);
        editBitmap = ImageUtil.decodeResource(PersonalPageActivity.this, R.drawable.personal_page_edit);
        privacyBitmap = ImageUtil.decodeResource(PersonalPageActivity.this, R.drawable.personal_page_privacy);
        moreBitmap = ImageUtil.decodeResource(this, R.drawable.personal_page_more);

        backImage.setOnClickListener(this);
        editImage.setOnClickListener(this);
        privacyImage.setOnClickListener(this);
        moreImage.setOnClickListener(this);

        if (isSelf) {
            editImage.setVisibility(View.VISIBLE);
            privacyImage.setVisibility(View.VISIBLE);
            moreImage.setVisibility(View.GONE);
        } else {
            editImage.setVisibility(View.GONE);
            privacyImage.setVisibility(View.GONE);
            moreImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Defaults (-1 for ints) match the field initialisers, so a missing extra leaves a field as it
     * was declared.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            userId = intent.getExtras().getString("user_id");

            opSource = intent.getIntExtra("op_source", -1);
            opSourcePos = intent.getIntExtra("op_source_pos", -1);

            opSourceTabs = intent.getIntExtra("op_source_tabs", -1);

            opSourceCourseId = intent.getStringExtra("op_source_course_id");

            opSourceCategoryId = intent.getStringExtra("op_source_category_id");
            opSourceCategoryPos = intent.getIntExtra("op_source_category_pos", -1);

            opSourceMomentId = intent.getStringExtra("op_source_moment_id");
            opSourceDiscussId = intent.getStringExtra("op_source_discuss_id");
        }
    }

    /**
     * Caches only a positive height; until the indicator has been laid out getHeight returns 0 and
     * the value is read again on the next call.
     */
    private int getIndicatorHeight() {
        if (cachedHeaderHeight <= 0) {
            cachedHeaderHeight = indicator.getHeight();
        }
        return cachedHeaderHeight;
    }

    /**
     * Sends the viewer id (null when logged out) together with every source field from the launch
     * intent.
     */
    private void loadUserInfo() {
        String myUserId = null;
        if (isLoggedIn()) myUserId = AccountManager.getInstance().getUserId();
        FriendApi.getInstance().loadHomepage(myUserId, userId, opSource,
                opSourceCategoryId, opSourceCategoryPos, opSourcePos,
                opSourceMomentId, opSourceDiscussId, opSourceTabs, opSourceCourseId,
                userCallback, getStatisticTag());
    }

    /**
     * Records whichever info or feed fragment attaches, so the adapter's refresh calls reach the
     * live instances.
     */
    @Override
    public void onFragmentAttached(Fragment fragment) {
        if (fragment instanceof PersonalInfoFragment) {
            infoFragment = (PersonalInfoFragment) fragment;
        } else if (fragment instanceof PersonalFeedFragment) {
            feedFragment = (PersonalFeedFragment) fragment;
        }
    }


    /**
     * Without network a toast is shown and the failed view stays; otherwise the whole two-stage
     * load starts again.
     */
    @Override
    protected void onRetry() {
        if (!NetworkUtil.checkNetworkAndShowToast(this)) return;
        showLoadingView();
        loadUserInfo();
    }

    @Override
    protected String getStatisticTag() {
        return "PersonalPageActivity";
    }

    @Override
    protected boolean hasFragment() {
        return true;
    }

    /**
     * The edit and privacy icons do nothing for logged-out viewers. A follow click updates user
     * and the views first, then sends the request with user as tag, so the callbacks can roll the
     * change back on error.
     */
    @Override
    public void onClick(View view) {
        if (view == backImage) {
            finish();
        } else if (view == editImage) {
            if (AccountManager.getInstance().isLoggedIn() == true) {
                AnalyticsHelper.onEvent(this, "event_personal_info_edit_page_show");
                startActivity(new Intent(this, ModifyPersonalInfoActivity.class));
            }
        } else if (view == privacyImage) {
            if (AccountManager.getInstance().isLoggedIn() == true) {
                startActivity(new Intent(this, PrivacySettingActivity.class));
            }
        } else if (view == avatarLayout) {
            // Avatar, follow count and fan count clicks read from user, which is filled by
            // userCallback.
            AvatarPreviewActivity.start(this, user.getAvatarUrl());
        } else if (view == attentNumLayout) {
            // The third argument selects the list: 0 from the follow count, 1 from the fan count.
            AttentionActivity.startWithCounts(this, userId, user.getName(), 0,
                    user.getFollowNum(), user.getFansNum());
        } else if (view == fansNumLayout) {
            AttentionActivity.startWithCounts(this, userId, user.getName(), 1,
                    user.getFollowNum(), user.getFansNum());
        } else if (view == attentLayout) {
            if (!isLoggedIn()) {
                AnalyticsHelper.onEvent(this, "eventID_click_followbutton");
                goToLogin();
            } else if (user.isMyAttent()) {
                Logger.info(getStatisticTag(), "取消关注");

                user.delAttent();
                user.setFansNum(Math.max(0, user.getFansNum() - 1));
                updateUserViews();

                FriendApi.getInstance().unfollowUser(AccountManager.getInstance().getUserId(),
                        userId, AccountManager.getInstance().getToken(), unfollowCallback, user);
            } else {
                Logger.info(getStatisticTag(), "加关注");

                AnalyticsHelper.onEvent(this, "eventID_click_followbutton");
                user.addAttent();
                user.setFansNum(user.getFansNum() + 1);
                updateUserViews();

                FriendApi.getInstance().followUserWithSource(AccountManager.getInstance().getUserId(),
                        userId, AccountManager.getInstance().getToken(), 5, -1, followCallback, user);
            }
        } else if (view == mentionLayout) {
            AnalyticsHelper.onEvent(this, "event_chat_btn_click");
            if (!isLoggedIn()) {
                goToLogin();
            } else {
                RongIM.startPrivateChat(this, user.getId(), user.getName());
            }
        } else if (view == moreImage) {
            MenuDialog.createFromResources(this,
                    new int[]{R.string.report, R.string.cancel}, null,
                    moreMenuListener, R.style.animation_bottom_dialog_style).show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_page);

        readIntentExtras();
        // isSelf must be decided before initTitleBar and initBottomBar, which pick the visible
        // controls from it.
        if (isLoggedIn() && AccountManager.getInstance().getUserId().equals(userId)) {
            isSelf = true;
            AnalyticsHelper.onEvent(this, "event_homepage_show");
        } else {
            isSelf = false;
            AnalyticsHelper.onEvent(this, "event_homepage_show_others");
        }

        initTitleBar();

        avatarSize = getResources().getDimensionPixelSize(R.dimen.personal_page_head_avatar_size);
        screenWidth = ScreenUtils2.getScreenWidth(this);
        imageOptions = new ImageOptions()
                .setPlaceholderDrawable(PlaceholderUtils.getDefaultDrawable(this))
                .setErrorDrawable(PlaceholderUtils.getDefaultDrawable(this));
        initHeader();

        initBottomBar();

        bindViews();
        View vg = findViewById(R.id.data_layout);
        setDataView(vg);

        indicator = (ScrollableIndicator) findViewById(R.id.id_stickynavlayout_indicator);
        viewPager = (ViewPager) findViewById(R.id.id_stickynavlayout_viewpager);

        // The adapter has two pages; setCurrentItem(1) opens on the feed page, as position 1 is
        // the feed in getItem and getPageTitle.
        pagerAdapter = new PageAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        indicator.setViewPager(viewPager);
        viewPager.setCurrentItem(1);

        stickyNavLayout = (StickyNavLayout) findViewById(R.id.stickynavlayout);
        // Expanded passes the full indicator height, giving alpha 1. Scrolling passes height minus
        // scrollY, so a scrollY at or above the indicator height hides the title and makes the bar
        // transparent.
        stickyNavLayout.setTopViewStateListener(new StickyNavLayout.TopViewStateListener() {
            @Override
            public void onTopViewExpanded() {
                updateTitleAlpha(0 + getIndicatorHeight());
            }

            @Override
            public void onTopViewScrolled(int scrollY) {
                updateTitleAlpha(getIndicatorHeight() - scrollY);
            }
        });

        // The loading view stays until userCallback or feedCallback shows data, or an error shows
        // the failed view.
        showLoadingView();
        loadUserInfo();

        AnalyticsHelper.onEvent(this, "eventID_click_ownerspage");
    }

    @Override
    protected void onDestroy() {
        // Clears both image views before the superclass teardown.
        if (avatarImage != null) avatarImage.setImageDrawable(null);
        if (headBgImage != null) headBgImage.setImageDrawable(null);
        super.onDestroy();
    }


    // --------------------------------------------------------------------
    // 事件处理函数
    public void onEvent(Events.UserHolder userHolder) {
        // Replaces the profile only after a first load and only when the event's user has this
        // page's id.
        if (userHolder != null) {
            if (user != null) {
                BaseUser newUser = userHolder.getUser();
                if (userId.equals(newUser.getId())) {
                    user = newUser;
                    updateUserViews();
                }
            }
        }
    }

    /**
     * On the own page, any scroll event marks unread follow messages as read and hides the badge.
     */
    public void onEvent(Events.ScrollEvent scrollEvent) {
        if (scrollEvent != null && user != null && isSelf) {
            user.setUnReadFollowMsg(0);
            newFansBadge.setVisibility(View.GONE);
        }
    }


    /**
     * INGORE_ADD and INGORE_DELETE come from this activity's own follow callbacks and are ignored.
     * On the own page, ADD raises the follow count and any other action lowers it, floored at 0.
     * On another user's page, only events whose tag equals this user id change the fans count, for
     * example 5 fans becomes 6 on ADD.
     */
    public void onEvent(SyncEvent syncEvent) {
        if (syncEvent != null && user != null
                && syncEvent.getAction() != SyncEvent.SyncAction.INGORE_ADD
                && syncEvent.getAction() != SyncEvent.SyncAction.INGORE_DELETE) {
            if (isSelf) {
                if (syncEvent.getAction() == SyncEvent.SyncAction.ADD) {
                    user.setFollowNum(user.getFollowNum() + 1);
                } else {
                    user.setFollowNum(Math.max(0, user.getFollowNum() - 1));
                }
            } else {
                if (!userId.equals(syncEvent.getTag())) return;
                if (syncEvent.getAction() == SyncEvent.SyncAction.ADD) {
                    user.setFansNum(user.getFansNum() + 1);
                } else {
                    user.setFansNum(Math.max(0, user.getFansNum() - 1));
                }
            }
            updateUserViews();
        }
    }

    /**
     * When the keyword equals this user id, the event's page index becomes the follow count and
     * its page size becomes the fans count.
     */
    public void onEvent(PagingEvent pagingEvent) {
        if (pagingEvent != null && user != null && pagingEvent.getKeyword().equals(userId)) {
            user.setFollowNum(pagingEvent.getPageIndex());
            user.setFansNum(pagingEvent.getPageSize());
            updateUserViews();
        }
    }

    /**
     * Applies only on the own page. The edited profile fields are copied into the existing user
     * object, then the header and the info fragment are refreshed; the feed fragment is not
     * updated here.
     */
    public void onEvent(UserInfoUpdateEvent event) {
        if (event == null) return;
        if (!isSelf) return;

        if (user != null) {
            User u = event.getUser();
            user.setAvatarUrl(u.getAvatarUrl());
            user.setBgUrl(u.getBgUrl());
            user.setName(u.getName());
            user.setGender(u.getGender());
            user.setFollowNum(u.getFollowNum());
            user.setFansNum(u.getFansNum());

            user.setCountry(u.getCountry());
            user.setState(u.getState());
            user.setCity(u.getCity());

            user.setBirthDate(u.getBirthDate());
            user.setSignature(u.getSignature());

            updateUserViews();
            pagerAdapter.refreshInfoFragment();
        }
    }


    /**
     * Serves the two fixed pages from the activity's fragment fields, so getItem creates each
     * fragment at most once while the field is set.
     */
    private class PageAdapter extends FragmentPagerAdapter {

        public PageAdapter(FragmentManager fm) {
            super(fm);
        }

        public void refreshInfoFragment() {
            if (infoFragment != null) {
                infoFragment.updateUser(userId, user);
            }
        }

        /**
         * Pushes the activity's user to the info fragment, and the given courses plus the feed
         * permission to the feed fragment. A fragment not created yet gets its data from getItem
         * instead.
         */
        public void refreshFragments(BaseUser user, ArrayList<CourseItem> courses) {
            if (infoFragment != null) {
                infoFragment.updateUser(userId, PersonalPageActivity.this.user);
            }
            if (feedFragment != null) {
                feedFragment.updateArguments(userId, courses, PersonalPageActivity.this.user,
                        PersonalPageActivity.this.user.isFeedAllowed());
            }
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 is the info page and any other position the feed page. If getItem runs
            // before the user has loaded, the feed fragment starts with a null user and feeds not
            // allowed, until refreshFragments updates it.
            BaseFragment fragment;
            if (position == 0) {
                if (infoFragment == null) {
                    infoFragment = PersonalInfoFragment.newInstance(userId, user);
                }
                fragment = infoFragment;
            } else {
                if (feedFragment == null) {
                    feedFragment = PersonalFeedFragment.newInstance(userId, courses,
                            user, (user == null) ? false : user.isFeedAllowed());
                }
                fragment = feedFragment;
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles follow the same order as getItem: info first, then feed.
            return position == 0 ? getString(R.string.info) : getString(R.string.feed);
        }
    }
}
