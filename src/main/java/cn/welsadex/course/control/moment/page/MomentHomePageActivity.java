/*
 * Activity that shows one moment's home page: a header with cover, icon, title, course and member
 * counts and a join button, above a two-tab pager of discussion lists inside a StickyNavLayout.
 * onCreate reads the moment id and source extras, builds the views and requests the page from
 * MomentApi; a successful load stores momentHomePage, switches to the data view and creates the
 * pager. refreshHeadView draws the header from momentHomePage, so every path that changes that
 * object calls it afterwards. Join and quit requests finish in callbacks that post EventBus
 * events, and the onEvent handlers then update momentHomePage and the header. Member and
 * discussion counts are written to MomentCache after loads, on events and in onDestroy, and
 * scrolling fades the title bar in and slides the add-discussion button in or out.
 */
package cn.welsadex.course.control.moment.page;

import de.greenrobot.event.EventBus;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.welsadex.course.R;
import cn.welsadex.course.common.activity.LoadBaseActivity;
import cn.welsadex.course.common.fragment.FragmentHost;
import cn.welsadex.course.common.image.ImageLoader;
import cn.welsadex.course.common.widget.DebouncedClickListener;
import cn.welsadex.course.common.widget.dialog.ConfirmDialog2;
import cn.welsadex.course.common.widget.indicator.ScrollableIndicator;
import cn.welsadex.course.common.widget.linearlayout.StickyNavLayout;
import cn.welsadex.course.common.widget.linearlayout.StickyNavListener;
import cn.welsadex.course.common.widget.menu.ItemClickListener;
import cn.welsadex.course.common.widget.menu.dialog.MenuDialog;
import cn.welsadex.course.common.widget.progressBar.LoadingDialog2;
import cn.welsadex.course.common.widget.toolbar.titlebar.LImageRImageTitle;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.account.LoginActivity;
import cn.welsadex.course.control.api.BaseApi;
import cn.welsadex.course.control.api.MomentApi;
import cn.welsadex.course.control.comment.ResizeRelativeLayout;
import cn.welsadex.course.control.events.Events;
import cn.welsadex.course.control.events.UserChangeEvent;
import cn.welsadex.course.control.events.UserEvent;
import cn.welsadex.course.control.c.events.CommentSendEvent;
import cn.welsadex.course.control.moment.MomentCache;
import cn.welsadex.course.control.moment.course.MomentCourseActivity;
import cn.welsadex.course.control.moment.info.MomentInfoActivity;
import cn.welsadex.course.control.moment.member.MomentMemberActivity;
import cn.welsadex.course.control.sendcomment.AddDiscussActivity;
import cn.welsadex.course.domain.entity.moment.homepage.MomentHomePage;
import cn.welsadex.course.utils.FileSizeUtil;
import cn.welsadex.course.utils.ImageUtil;
import cn.welsadex.course.utils.Logger;
import cn.welsadex.course.utils.NetworkUtil;
import cn.welsadex.course.utils.ScreenUtils2;
import cn.welsadex.course.utils.ToastUtil;

public class MomentHomePageActivity extends LoadBaseActivity implements View.OnClickListener, FragmentHost {

    private static final String TAG = "MomentHomePageActivity";
    private static final String KEY_MOMENT_ID_EXTRAS = "moment_id";
    private static final String KEY_OP_SOURCE_EXTRAS = "op_source";
    private static final String KEY_OP_SOURCE_DISCUSS_ID_EXTRAS = "op_source_discuss_id";
    private static final String KEY_OP_SOURCE_POS_EXTRAS = "op_source_pos";

    /**
     * Read from the intent in readIntent and sent unchanged with every homepage request; -1
     * matches the intent default used when an extra is missing.
     */
    private String momentId;
    private int opSource = -1;
    private int opSourcePos = -1;
    private String opSourceDiscussId;

    private enum ScrollDirection {
        NONE,
        UP,
        DOWN
    }

    private MomentHomePage momentHomePage;
    private ImageLoader imageLoader;
    private int avatarSize;
    private int coverWidth;
    private MenuDialog menuDialog;
    private LoadingDialog2 progressDialog;
    private AnimatorSet showAnimatorSet;
    private AnimatorSet hideAnimatorSet;

    private LImageRImageTitle titleBar;
    /**
     * Kept untinted so that each tint in updateTitleBar and the show*View methods starts from the
     * original bitmap rather than from an already tinted one.
     */
    private Bitmap backBitmap;
    private Bitmap nextBitmap;

    private ResizeRelativeLayout headTopView;
    private ImageView headBgImage;
    private ImageView headAvatarImage;
    private View headInfoLayout;
    private TextView headTitleText;
    private View headCourseLayout;
    private View headMemberLayout;
    private TextView headCourseNumText;
    private TextView headMemberNumText;
    private View headJoinLayout;
    private Button headJoinButton;
    private View headJoiningView;
    private View newMemberTipsView; // new_member_tips_view
    private View addDiscussImage;

    private StickyNavLayout stickyNavLayout;
    private ScrollableIndicator pagerIndicator;
    private ViewPager viewPager;
    private HomePagerAdapter pagerAdapter;
    private DiscussListFragment newFragment;
    private DiscussListFragment hotFragment;

    /**
     * Join result. Success posts an event carrying the moment id and the returned number, which
     * onEvent(Events.LabeledIndex) uses to mark the page entered and reset the join button. It
     * posts even if this activity is already destroyed, so other subscribers still learn of the
     * join.
     */
    private BaseApi.ApiCallback<Integer> joinCallback = new BaseApi.ApiCallback<Integer>() {

        @Override
        public void onSuccess(Integer userNo, Object identity) {
            EventBus.getDefault().post(new Events.LabeledIndex(momentId, userNo));

            // update moments
            MomentCache.clearMomentPage(getApplication());
        }

        @Override
        public void onError(Exception exception, Object identity) {
            // After onDestroy the views must not be touched, so only the logging and UI reset
            // below are skipped.
            if (mIsDestroyed) {
                return;
            }
            exception.printStackTrace();

            // Undoes the busy state that joinMoment set before sending the request, so the user
            // can try again.
            headJoinButton.setEnabled(true);
            headJoinButton.setText(R.string.join_moment);
            headJoiningView.setVisibility(View.GONE);

            // Error code 2901 is reported with the moment_deleted message; any other error code
            // gets the generic join failure text.
            if (BaseApi.getErrorCode(exception) == 2901) {
                ToastUtil.showLongToast(MomentHomePageActivity.this, R.string.moment_deleted);
            } else {
                ToastUtil.showLongToast(MomentHomePageActivity.this, R.string.join_moment_failed);
            }
        }
    };

    /**
     * Quit result. The cache updates and the event are done before the mIsDestroyed check, so the
     * moment list and other subscribers learn of the quit even when this screen has closed; only
     * the dialog dismissal needs a live activity.
     */
    private BaseApi.ApiCallback<Integer> quitCallback = new BaseApi.ApiCallback<Integer>() {

        @Override
        public void onSuccess(Integer userNo, Object identity) {
            if (isLoggedIn()) {
                // Only a logged-in user has cached counts keyed by user id, so the reset is
                // skipped otherwise.
                MomentCache.resetMomentCounts(null, AccountManager.getInstance().getUserId(), momentId);
            }
            MomentCache.clearMomentPage(getApplication());

            // Delivered to onEvent(Events.NamedPosition), which marks the page as not entered and
            // redraws the header.
            EventBus.getDefault().post(new Events.NamedPosition(momentId, userNo));
            if (mIsDestroyed) {
                return;
            }
            hideProgress();
        }

        @Override
        public void onError(Exception exception, Object identity) {
            if (mIsDestroyed) {
                return;
            }
            exception.printStackTrace();

            hideProgress();

            if (BaseApi.getErrorCode(exception) == 2901) {
                ToastUtil.showLongToast(MomentHomePageActivity.this, R.string.moment_deleted);
            } else {
                ToastUtil.showLongToast(MomentHomePageActivity.this, R.string.quit_moment_failed);
            }
        }
    };


    /**
     * Entry point for other screens. The source discussion id, source code and position are passed
     * through untouched to MomentApi.getHomepage on each load.
     */
    public static void start(Context context, String id, String opSourceDiscussId, int opSource, int pos) {
        Intent intent = new Intent(context, MomentHomePageActivity.class);
        intent.putExtra(KEY_MOMENT_ID_EXTRAS, id);
        intent.putExtra(KEY_OP_SOURCE_DISCUSS_ID_EXTRAS, opSourceDiscussId);
        intent.putExtra(KEY_OP_SOURCE_EXTRAS, opSource);
        intent.putExtra(KEY_OP_SOURCE_POS_EXTRAS, pos);
        context.startActivity(intent);
    }

    private boolean isLoggedIn() {
        return AccountManager.getInstance().isLoggedIn();
    }

    private void gotoLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }

    /**
     * Looks up the header views inside the sticky layout's top view and routes their clicks
     * through onClick behind a debounce wrapper. The resize listener reads stickyNavLayout, which
     * onCreate assigns after this method, so it relies on no resize arriving before then.
     */
    private void initHeadView() {
        headTopView = (ResizeRelativeLayout) findViewById(R.id.id_stickynavlayout_topview);
        headBgImage = (ImageView) headTopView.findViewById(R.id.moment_homepage_head_bg_image);
        headAvatarImage = (ImageView) headTopView.findViewById(R.id.moment_homepage_head_avatar_image);
        headInfoLayout = headTopView.findViewById(R.id.moment_homepage_head_info_layout);
        headTitleText = (TextView) headTopView.findViewById(R.id.moment_homepage_head_info_title_text);
        headCourseLayout = headTopView.findViewById(R.id.moment_homepage_head_info_course_layout);
        headMemberLayout = headTopView.findViewById(R.id.moment_homepage_head_info_member_layout);
        headCourseNumText = (TextView) headTopView
                .findViewById(R.id.moment_homepage_head_info_course_num_text);
        headMemberNumText = (TextView) headTopView
                .findViewById(R.id.moment_homepage_head_info_member_num_text);
        headJoinLayout = headTopView.findViewById(R.id.moment_homepage_head_join_layout);
        headJoinButton = (Button) headTopView.findViewById(R.id.moment_homepage_head_join_button);
        headJoiningView = headTopView.findViewById(R.id.moment_homepage_head_joining_view);
        newMemberTipsView = headTopView.findViewById(R.id.new_member_tips_view);

        headInfoLayout.setOnClickListener(DebouncedClickListener.wrapListener(this));
        headCourseLayout.setOnClickListener(DebouncedClickListener.wrapListener(this));
        headMemberLayout.setOnClickListener(DebouncedClickListener.wrapListener(this));
        headJoinButton.setOnClickListener(DebouncedClickListener.wrapListener(this));
        headTopView.setOnResizeListener(new ResizeRelativeLayout.ResizeListener() {
            @Override
            public void onResize(int left, int top, int right, int bottom) {
                // The header's height changes when its text or counts change, and the sticky
                // layout must learn the new height to know how far the top view can collapse.
                stickyNavLayout.updateTopViewHeight();
            }
        });
    }

    /**
     * Does nothing until a page has loaded. The cover is loaded at screen width and the icon at
     * the avatar dimension, both computed in onCreate.
     */
    private void refreshHeadView() {
        if (momentHomePage != null) {
            imageLoader.displayAtWidth(momentHomePage.getMoment().getCover().getUrl(), headBgImage, coverWidth);
            imageLoader.displayAtWidth(momentHomePage.getMoment().getIcon().getUrl(), headAvatarImage, avatarSize,
                    ImageLoader.DEFAULT_OPTIONS);
            headTitleText.setText(momentHomePage.getMoment().getTitle());
            titleBar.getTitleView().setText(momentHomePage.getMoment().getTitle());
            headCourseNumText.setText(FileSizeUtil.formatCount(this, momentHomePage.getMoment().getCourseNo
                    ()));
            headMemberNumText.setText(FileSizeUtil.formatCount(this, momentHomePage.getMoment().getUserNo()));

            // The new-member tip depends on userNewNo, which updateNewCount computes before this
            // method runs in each load path.
            newMemberTipsView.setVisibility(isLoggedIn() && momentHomePage.getMoment().getUserNewNo() > 0 ?
                    View.VISIBLE : View.GONE);

            // A member sees the more button, which opens the quit menu, unless they created the
            // moment; a non-member sees the join layout and no menu.
            if (momentHomePage.isEntered()) {
                headJoinLayout.setVisibility(View.GONE);

                if (isLoggedIn() && AccountManager.getInstance().getUserId().equals(momentHomePage.getMoment().getCreator())) {
                    titleBar.getNextView().setVisibility(View.GONE);
                } else {
                    titleBar.getNextView().setVisibility(View.VISIBLE);
                }
            } else {
                headJoinLayout.setVisibility(View.VISIBLE);
                titleBar.getNextView().setVisibility(View.GONE);
            }
        }
    }

    /**
     * Prepares the title bar for the expanded-header state: title hidden, menu hidden until
     * refreshHeadView decides, and a background with zero alpha so the cover shows through.
     */
    private void initTitleBar() {
        titleBar = (LImageRImageTitle) findViewById(R.id.title_bar);

        int screenWidth = ScreenUtils2.getScreenWidth(this);
        int titleImageWidth = getResources().getDimensionPixelSize(R.dimen.title_image_width);
        // Leaves room for the back and more icons on both sides, e.g. a 1080 px screen with 144 px
        // icons gives 1080 - 2 * 144 = 792 px for the title.
        int maxTextWidth = screenWidth - 2 * titleImageWidth;
        titleBar.getTitleView().setMaxWidth(maxTextWidth);
        titleBar.getTitleView().setVisibility(View.GONE);

        backBitmap = ImageUtil.decodeResource(this, R.drawable.personal_page_back);
        nextBitmap = ImageUtil.decodeResource(this, R.drawable.personal_page_more);
        titleBar.getBackView().setOnClickListener(DebouncedClickListener.wrapListener(this));
        titleBar.getNextView().setOnClickListener(DebouncedClickListener.wrapListener(this));
        titleBar.getNextView().setVisibility(View.GONE);

        int titleBarColor = Color.argb(0, 255, 255, 255);
        titleBar.getTitleBar().setBackgroundColor(titleBarColor);
    }

    /**
     * Must run before loadMomentHomePage, since every request and event filter uses momentId.
     */
    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            momentId = intent.getExtras().getString(KEY_MOMENT_ID_EXTRAS);
            opSource = intent.getIntExtra(KEY_OP_SOURCE_EXTRAS, -1);
            opSourcePos = intent.getIntExtra(KEY_OP_SOURCE_POS_EXTRAS, -1);
            opSourceDiscussId = intent.getStringExtra(KEY_OP_SOURCE_DISCUSS_ID_EXTRAS);
        }
    }

    private int getTitleBarHeight() {
        return titleBar.getHeight();
    }

    /**
     * First load. On success it computes the new-member count before drawing the header, switches
     * to the data view, and only then creates the pager adapter, because the fragments are built
     * from momentHomePage.
     */
    private void loadMomentHomePage() {
        MomentApi.getInstance().getHomepage(momentId, opSourceDiscussId, opSource, opSourcePos,
                new BaseApi.ApiCallback<MomentHomePage>() {

                    @Override
                    public void onSuccess(MomentHomePage result, Object identity) {
                        if (mIsDestroyed) {
                            return;
                        }

                        momentHomePage = result;

                        // updateNewCount needs the user id and only matters to members, so it is
                        // skipped for guests and non-members.
                        if (isLoggedIn() && momentHomePage.isEntered()) {
                            updateNewCount();
                        }
                        showDataView();

                        refreshHeadView();

                        pagerAdapter = new HomePagerAdapter(getSupportFragmentManager());
                        viewPager.setAdapter(pagerAdapter);
                        pagerIndicator.setViewPager(viewPager);
                        viewPager.setCurrentItem(0);

                        // For members the current member and discussion totals are cached under
                        // the user id and momentId, and Events.KeyHolder is posted with the moment
                        // id.
                        if (isLoggedIn() && momentHomePage.isEntered()) {
                            MomentCache.setUserMomentNum(MomentHomePageActivity.this,
                                    AccountManager.getInstance().getUserId(), momentId, momentHomePage
                                            .getMoment().getUserNo());
                            MomentCache.setDiscussNum(MomentHomePageActivity.this,
                                    AccountManager.getInstance().getUserId(), momentId, momentHomePage
                                            .getMoment().getDiscussionNo());

                            EventBus.getDefault().post(new Events.KeyHolder(momentId));
                        }
                    }

                    @Override
                    public void onError(Exception exception, Object identity) {
                        if (mIsDestroyed) {
                            return;
                        }
                        exception.printStackTrace();

                        // Error code 3015 switches to the no-content view, whose hint text
                        // onCreate set to the moment_deleted string; any other failure shows the
                        // retry view.
                        int errorCode = BaseApi.getErrorCode(exception);
                        if (errorCode == 3015) {
                            showNoContentView();
                        } else {
                            showFailedView();
                        }
                    }
                }, TAG);
    }

    /**
     * Compares the live member count with the count last stored as seen. Example: 120 members now
     * and 100 seen gives a new count of 20; a stored value below zero counts as none stored and
     * gives 0, and a stored 130 is clamped to 0 by Math.max. The seen value is only stored when
     * the new count is 0, so the tip stays until onEvent(Events.TextHolder) records it.
     */
    private void updateNewCount() {
        int seenMemberCount = MomentCache.getHomepageUserNum(this, AccountManager.getInstance().getUserId
                (), momentId);
        if (seenMemberCount < 0) {
            seenMemberCount = momentHomePage.getMoment().getUserNo();
        }
        momentHomePage.getMoment().setUserNewNo(Math.max(0, momentHomePage.getMoment().getUserNo() -
                seenMemberCount));

        if (momentHomePage.getMoment().getUserNewNo() == 0) {
            MomentCache.setHomepageUserNum(this, AccountManager.getInstance().getUserId(), momentId,
                    momentHomePage.getMoment().getUserNo());
        }
    }

    /**
     * Refresh after the user changes. Unlike the first load it keeps the existing pager and only
     * hands the new page to the newest-discussions fragment; a failure is logged and leaves the
     * current view as it is.
     */
    private void reloadMomentHomePage() {
        Logger.debug(TAG, "reget");
        MomentApi.getInstance().getHomepage(momentId, opSourceDiscussId, opSource, opSourcePos,
                new BaseApi.ApiCallback<MomentHomePage>() {

                    @Override
                    public void onSuccess(MomentHomePage result, Object identity) {
                        if (mIsDestroyed) {
                            return;
                        }

                        momentHomePage = result;

                        if (isLoggedIn() && momentHomePage.isEntered()) {
                            updateNewCount();
                        }
                        refreshHeadView();

                        newFragment.setHomePage(momentHomePage);

                        if (isLoggedIn() && momentHomePage.isEntered()) {
                            MomentCache.setUserMomentNum(MomentHomePageActivity.this,
                                    AccountManager.getInstance().getUserId(), momentId, momentHomePage
                                            .getMoment().getUserNo());
                            MomentCache.setDiscussNum(MomentHomePageActivity.this,
                                    AccountManager.getInstance().getUserId(), momentId, momentHomePage
                                            .getMoment().getDiscussionNo());
                        }
                    }

                    @Override
                    public void onError(Exception exception, Object identity) {
                        if (mIsDestroyed) {
                            return;
                        }
                        exception.printStackTrace();
                    }

                }, TAG);
    }

    /**
     * Guests are sent to login. Otherwise the button is disabled and its text cleared while the
     * joining indicator shows, which blocks repeat taps until joinCallback's error path or the
     * LabeledIndex event restores it.
     */
    private void joinMoment() {
        if (!isLoggedIn()) {
            gotoLogin();
        } else {
            headJoinButton.setEnabled(false);
            headJoinButton.setText(null);
            headJoiningView.setVisibility(View.VISIBLE);

            MomentApi.getInstance().getUserNo(AccountManager.getInstance().getUserId(),
                    AccountManager.getInstance().getToken(), momentId, joinCallback, TAG);
        }
    }

    /**
     * The null check keeps a second tap from opening a second menu; the dismiss listener clears
     * the field so the next tap builds a fresh one.
     */
    private void showMenu() {
        if (null == menuDialog) {
            menuDialog = MenuDialog.createFromResources(this, new int[]{R.string.quit_moment, R.string.cancel}, null,
                    menuClickListener, R.style.animation_bottom_dialog_style);
            menuDialog.setOnDismissListener(menuDismissListener);
            menuDialog.show();
        }
    }

    private DialogInterface.OnDismissListener menuDismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface arg0) {
            menuDialog = null;
        }
    };

    /**
     * Item ids follow the order of the resource array, so 0 is the quit entry; any other id, such
     * as the cancel entry at 1, falls through this switch with no action.
     */
    private ItemClickListener menuClickListener = new ItemClickListener() {
        @Override
        public void onClick(int id) {
            switch (id) {
                case 0:
                    new ConfirmDialog2.ConfirmDialogBuilder(MomentHomePageActivity.this)
                            .setTitle(R.string.tip)
                            .setMessage(R.string.do_you_want_to_leave_us)
                            .setNegativeButton(R.string.dialog_no)
                            .setPositiveButton(R.string.dialog_yes)
                            .setListener(new com.afollestad.materialdialogs.MaterialDialog.ButtonCallback() {
                                @Override
                                public void onPositive(com.afollestad.materialdialogs.MaterialDialog dialog) {
                                    // Login is checked again because the user id and token are
                                    // read at confirmation time; the progress dialog opened here
                                    // is closed by quitCallback.
                                    if (AccountManager.getInstance().isLoggedIn()) {
                                        showProgress();
                                        MomentApi.getInstance()
                                                .getUserNoAsync(AccountManager.getInstance().getUserId(), AccountManager.getInstance().getToken(), momentId, quitCallback, TAG);
                                    }
                                }
                            }).show();
                    break;
            }
        }
    };


    @Override
    protected boolean hasFragment() {
        return true;
    }

    /**
     * Two fixed tabs: position 0 builds the newest list with type 0, any other position the hot
     * list with type 1. Existing fragments held in the fields are returned instead of new ones, so
     * instances restored through onFragmentAttached are reused.
     */
    private class HomePagerAdapter extends FragmentPagerAdapter {

        public HomePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            if (position == 0) {
                if (null == newFragment) {
                    newFragment = DiscussListFragment.newInstance(momentHomePage, 0);
                }
                fragment = newFragment;
            } else {
                if (null == hotFragment) {
                    hotFragment = DiscussListFragment.newInstance(momentHomePage, 1);
                }
                fragment = hotFragment;
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return position == 0 ? getString(R.string.the_new)
                    : getString(R.string.the_hot);
        }
    }

    /**
     * Acts only when the direction changes, so the stream of scroll callbacks in one direction
     * starts a single animation rather than restarting it each time.
     */
    private StickyNavListener stickyNavListener = new StickyNavListener() {
        @Override
        public void onScrollUp() {
            if (scrollDirection != ScrollDirection.UP) {
                scrollDirection = ScrollDirection.UP;
                hideBottomButton();
            }
        }

        @Override
        public void onScrollDown() {
            if (scrollDirection != ScrollDirection.DOWN) {
                scrollDirection = ScrollDirection.DOWN;
                showBottomButton();
            }
        }
    };

    /**
     * One loading dialog is created lazily and reused for later quit requests.
     */
    private void showProgress() {
        if (progressDialog == null) {
            progressDialog = new LoadingDialog2(this, null, R.string.please_wait, true, true, null);
        }
        progressDialog.show();
    }

    private void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Starts as NONE so the first scroll in either direction triggers an animation.
     */
    private ScrollDirection scrollDirection = ScrollDirection.NONE;

    /**
     * The add button is made visible only by showDataView, which runs only after momentHomePage is
     * set, so the page is non-null here. Non-members are offered to join first, and the confirm
     * button reuses joinMoment with its login check.
     */
    private void onAddDiscussClick() {
        if (!isLoggedIn()) {
            LoginActivity.start(this);
        } else if (!momentHomePage.isEntered()) {
            new ConfirmDialog2.ConfirmDialogBuilder(this)
                    .setTitle(R.string.tip)
                    .setMessage(R.string.join_to_add_discuss_tips)
                    .setNegativeButton(R.string.dialog_cancel)
                    .setPositiveButton(R.string.join)
                    .setListener(new ConfirmDialog2.ConfirmDialogListener() {
                        @Override
                        public void onPositive(DialogInterface dialog) {
                            joinMoment();
                        }
                    })
                    .show();
        } else {
            AddDiscussActivity.start(this, momentId, 0);
        }
    }

    /**
     * Cancels a running hide and animates from the current translation back to 0 over 300 ms, so a
     * reversal mid-way continues smoothly from where the button is. If a show is already running
     * it is left alone.
     */
    private void showBottomButton() {
        if (hideAnimatorSet != null && hideAnimatorSet.isRunning()) {
            hideAnimatorSet.cancel();
        }
        if (showAnimatorSet == null || !showAnimatorSet.isRunning()) {
            showAnimatorSet = new AnimatorSet();
            ObjectAnimator buttonAnim = ObjectAnimator.ofFloat(addDiscussImage, "translationY",
                    addDiscussImage.getTranslationY(), 0);
            showAnimatorSet.setDuration(300);
            showAnimatorSet.playTogether(buttonAnim);
            showAnimatorSet.start();
        }
    }

    /**
     * Mirror of showBottomButton: moves the button down by its height plus its bottom margin so it
     * ends fully below its resting place, over a shorter 200 ms.
     */
    private void hideBottomButton() {
        if (showAnimatorSet != null && showAnimatorSet.isRunning()) {
            showAnimatorSet.cancel();
        }
        if (hideAnimatorSet == null || !hideAnimatorSet.isRunning()) {
            hideAnimatorSet = new AnimatorSet();
            ObjectAnimator buttonAnim = ObjectAnimator.ofFloat(addDiscussImage, "translationY",
                    addDiscussImage.getTranslationY(),
                    addDiscussImage.getHeight() + getResources()
                            .getDimensionPixelSize(R.dimen.publish_btn_margin_bottom));
            hideAnimatorSet.setDuration(200);
            hideAnimatorSet.playTogether(buttonAnim);
            hideAnimatorSet.start();
        }
    }

    /**
     * Called as fragments attach, including ones the FragmentManager restores after recreation.
     * Matching find tags "0" and "1" puts them back into newFragment and hotFragment so the
     * adapter returns them instead of building duplicates.
     */
    @Override
    public void onFragmentAttached(Fragment fragment) {
        if (fragment instanceof DiscussListFragment) {
            DiscussListFragment discussListFragment = (DiscussListFragment) fragment;
            String findTag = discussListFragment.getFindTag();
            if (!TextUtils.isEmpty(findTag)) {
                if (findTag.equals(String.valueOf(0))) {
                    newFragment = discussListFragment;
                } else if (findTag.equals(String.valueOf(1))) {
                    hotFragment = discussListFragment;
                }
            }
        }
    }

    @Override
    protected void onRetry() {
        if (NetworkUtil.checkNetworkAndShowToast(this)) {
            showLoadingView();
            loadMomentHomePage();
        }
    }

    /**
     * On the data view the back icon is tinted white to stand on the cover image, and the
     * add-discussion button appears.
     */
    @Override
    protected void showDataView() {
        super.showDataView();
        addDiscussImage.setVisibility(View.VISIBLE);

        int titleIconColor = Color.argb(255, 255, 255, 255);
        titleBar.getBackView().setImageBitmap(ImageUtil.tintBitmap(backBitmap,
                titleIconColor));
    }

    /**
     * Without a cover behind it the back icon is tinted grey, and the add button stays hidden
     * because no page has loaded. The loading and no-content views below do the same.
     */
    @Override
    protected void showFailedView() {
        super.showFailedView();
        addDiscussImage.setVisibility(View.GONE);

        int titleIconColor = Color.argb(255, 117, 117, 117);
        titleBar.getBackView().setImageBitmap(ImageUtil.tintBitmap(backBitmap,
                titleIconColor));
    }

    @Override
    protected void showLoadingView() {
        super.showLoadingView();
        addDiscussImage.setVisibility(View.GONE);

        int titleIconColor = Color.argb(255, 117, 117, 117);
        titleBar.getBackView().setImageBitmap(ImageUtil.tintBitmap(backBitmap,
                titleIconColor));
    }

    @Override
    protected void showNoContentView() {
        super.showNoContentView();
        addDiscussImage.setVisibility(View.GONE);

        int titleIconColor = Color.argb(255, 117, 117, 117);
        titleBar.getBackView().setImageBitmap(ImageUtil.tintBitmap(backBitmap,
                titleIconColor));
    }

    @Override
    public void onClick(View view) {
        if (view == titleBar.getBackView()) {
            MomentHomePageActivity.this.finish();
        } else if (view == titleBar.getNextView()) {
            showMenu();
        } else if (view == headJoinButton) {
            joinMoment();
        } else if (view == headInfoLayout) {
            MomentInfoActivity.start(view.getContext(), momentId);
        } else if (view == headCourseLayout) {
            MomentCourseActivity.start(view.getContext(), momentId);
        } else if (view == headMemberLayout) {
            MomentMemberActivity.start(view.getContext(), momentId);
        } else if (view == addDiscussImage) {
            onAddDiscussClick();
        }
    }


    /**
     * Order matters: the intent is read before any request, and addDiscussImage and the title bar
     * must exist before showLoadingView, since every show*View override touches them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moment_homepage);
        readIntent();

        imageLoader = ImageLoader.with(this);

        avatarSize = getResources().getDimensionPixelSize(
                R.dimen.moment_homepage_head_avatar_size);
        coverWidth = ScreenUtils2.getScreenWidth(this);

        initTitleBar();
        initHeadView();

        addDiscussImage = findViewById(R.id.moment_homepage_add_discuss_image);
        addDiscussImage.setOnClickListener(DebouncedClickListener.wrapListener(this));

        bindViews();
        // Registers the sticky layout as the data view and the tips layout as the hint view for
        // the base class's state switching.
        setDataView(findViewById(R.id.stickynavlayout));
        View hintView = findViewById(R.id.common_image_text_tips_layout);
        ((TextView) findViewById(R.id.common_image_text_tips_text)).setText(R.string.moment_deleted);
        setHintView(hintView);

        pagerIndicator = (ScrollableIndicator) findViewById(R.id.id_stickynavlayout_indicator);
        viewPager = (ViewPager) findViewById(R.id.id_stickynavlayout_viewpager);
        stickyNavLayout = (StickyNavLayout) findViewById(R.id.stickynavlayout);
        stickyNavLayout.setTopViewStateListener(new StickyNavLayout.TopViewStateListener() {
            @Override
            public void onTopViewExpanded() {
                // Offset is how much of the header lies beyond the cover image, reduced by the
                // current scroll, e.g. a 600 px header, 400 px cover and 150 px scroll give 600 -
                // 400 - 150 = 50.
                int offset = headTopView.getHeight() - headBgImage.getHeight() + 0;
                updateTitleBar(offset);
            }

            @Override
            public void onTopViewScrolled(int scrollY) {
                int offset = headTopView.getHeight() - headBgImage.getHeight() - scrollY;
                updateTitleBar(offset);
            }
        });
        stickyNavLayout.setStickyNavListener(stickyNavListener);

        showLoadingView();
        loadMomentHomePage();
    }

    /**
     * Maps the offset to a progress from 0 to 1 over one title bar height. With a 100 px bar and
     * offset 50, progress is 0.5: background alpha 127, icon grey 117 + 69 = 186, text alpha 89.
     * At offset 0 or below the bar is transparent, the icons white and the title hidden; at 100 or
     * more the bar is opaque white, the icons grey 117 and the text alpha 178.
     */
    private void updateTitleBar(int offset) {
        if (offset <= 0) {
            titleBar.getTitleView().setVisibility(View.GONE);
        } else {
            titleBar.getTitleView().setVisibility(View.VISIBLE);
        }

        // Negative offsets are clamped before the ratio so progress never drops below 0.
        offset = Math.max(0, offset);
        float progress = (float) Math.min(getTitleBarHeight(), offset) / getTitleBarHeight();
        int titleBarColor = Color.argb((int) (255 * progress), 255, 255, 255);
        titleBar.getTitleBar().setBackgroundColor(titleBarColor);

        int titleIconButtonColorValue = (int) (138 * (1 - progress)) + 117;
        int titleIconColor = Color.argb(255, titleIconButtonColorValue, titleIconButtonColorValue, titleIconButtonColorValue);
        titleBar.getBackView().setImageBitmap(ImageUtil.tintBitmap(backBitmap,
                titleIconColor));
        titleBar.getNextView().setImageBitmap(ImageUtil.tintBitmap(nextBitmap,
                titleIconColor));

        int titleTextColor = Color.argb((int) (178 * progress), 0, 0, 0);
        titleBar.getTitleView().setTextColor(titleTextColor);
    }

    /**
     * The image views are cleared before super.onDestroy, and members' counts are saved once more
     * so that changes from events, such as a sent discussion, reach the cache.
     */
    @Override
    protected void onDestroy() {
        if (headAvatarImage != null) {
            headAvatarImage.setImageDrawable(null);
        }
        if (headBgImage != null) {
            headBgImage.setImageDrawable(null);
        }
        if (momentHomePage != null && isLoggedIn()
                && momentHomePage.isEntered()) {
            MomentCache.setUserMomentNum(this, AccountManager.getInstance().getUserId(), momentId, momentHomePage
                    .getMoment().getUserNo());
            MomentCache.setDiscussNum(this, AccountManager.getInstance().getUserId(), momentId, momentHomePage
                    .getMoment().getDiscussionNo());
        }
        super.onDestroy();
    }

    @Override
    protected String getStatisticTag() {
        return TAG;
    }

    /**
     * Join confirmed: for the matching moment the page is marked entered, the member count taken
     * from the event, the new-member tip cleared and the join button reset from its busy state.
     */
    public void onEvent(Events.LabeledIndex event) {
        if (!AccountManager.getInstance().isLoggedIn()) {
            return;
        }
        if (momentId.equals(event.getLabel()) && momentHomePage != null) {
            momentHomePage.setEntered(true);
            momentHomePage.getMoment().setUserNo(event.getIndex());
            momentHomePage.getMoment().setUserNewNo(0);

            headJoinButton.setEnabled(true);
            headJoinButton.setText(R.string.join_moment);
            headJoiningView.setVisibility(View.GONE);

            refreshHeadView();
        }
    }

    /**
     * Quit confirmed: marks the matching moment as not entered and takes the member count from the
     * event.
     */
    public void onEvent(Events.NamedPosition event) {
        if (!AccountManager.getInstance().isLoggedIn()) {
            return;
        }
        if (momentId.equals(event.getName()) && momentHomePage != null) {
            momentHomePage.setEntered(false);
            momentHomePage.getMoment().setUserNo(event.getPosition());
            momentHomePage.getMoment().setUserNewNo(0);

            refreshHeadView();
        }
    }

    /**
     * Records the current member count as seen, which clears the tip on later loads through
     * updateNewCount, and hides the tip now.
     */
    public void onEvent(Events.TextHolder event) {
        if (!AccountManager.getInstance().isLoggedIn()) {
            return;
        }
        if (momentId.equals(event.getText()) && momentHomePage != null) {
            MomentCache.setHomepageUserNum(this, AccountManager.getInstance().getUserId(), momentId, momentHomePage
                    .getMoment().getUserNo());
            momentHomePage.getMoment().setUserNewNo(0);

            newMemberTipsView.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the page with one delivered from elsewhere, but only for the same moment id and
     * only once this screen has loaded its own page, so the pager is never missing.
     */
    public void onEvent(Events.HomePageHolder event) {
        if (event != null && event.getHomePage() != null && momentId.equals(event.getHomePage().getMoment().get_id()) && momentHomePage != null) {
            momentHomePage = event.getHomePage();

            if (isLoggedIn() && momentHomePage.isEntered()) {
                updateNewCount();
            }

            refreshHeadView();

            if (isLoggedIn() && momentHomePage.isEntered()) {
                MomentCache.setUserMomentNum(this,
                        AccountManager.getInstance().getUserId(), momentId, momentHomePage
                                .getMoment().getUserNo());
                MomentCache.setDiscussNum(this,
                        AccountManager.getInstance().getUserId(), momentId, momentHomePage
                                .getMoment().getDiscussionNo());
            }
        }
    }

    /**
     * A user event triggers a refetch only if a page was already shown; before that the first load
     * is still pending or failed.
     */
    public void onEvent(UserEvent event) {
        if (momentHomePage != null) {
            reloadMomentHomePage();
        }
    }

    /**
     * Treats the new user as a non-member until a reload says otherwise, and passes the changed
     * page to the newest-discussions fragment.
     */
    public void onEvent(UserChangeEvent event) {
        if (momentHomePage != null) {
            momentHomePage.setEntered(false);
            momentHomePage.getMoment().setUserNewNo(0);
            refreshHeadView();
            newFragment.setHomePage(momentHomePage);
        }
    }

    /**
     * Runs on the main thread by EventBus naming. A successfully sent type 1 comment on this
     * moment, by a logged-in member, adds one to the local discussion count, which is cached later
     * by onDestroy or the next load.
     */
    public void onEventMainThread(CommentSendEvent event) {
        if (event.getComment().getType() == 1 && AccountManager.getInstance().isLoggedIn()
                && momentHomePage != null && event.getComment().getMomentId().equals(momentHomePage.getMoment().get_id())
                && momentHomePage.isEntered() && event.getStatus() == CommentSendEvent.SendStatus.SUCCESS) {
            momentHomePage.getMoment().setDiscussionNo(momentHomePage.getMoment().getDiscussionNo() + 1);
        }
    }

}
