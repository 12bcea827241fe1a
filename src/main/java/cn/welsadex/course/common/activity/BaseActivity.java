/*
 * Base for the app's activities: it sets up a tinted translucent status bar, reports page
 * analytics, and turns bus events into a tappable tip header, a token-expiry dialog or nothing.
 * Every instance registers with EventBus in onCreate and unregisters in onDestroy. The static
 * mTopActivity, set in onCreate and onResume, lets only the latest created or resumed instance act
 * on an event. Failure and upload events become a text plus an optional click listener for
 * tipsHeader, which builds one TipsHeaderView lazily. Sharing goes through one reused
 * RepostShareDialog, and its repost option calls the course API with the shared mShareListener,
 * which closes the loading dialog, updates the user's repost count and shows a toast.
 */
package cn.welsadex.course.common.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import cn.welsadex.course.R;
import cn.welsadex.course.common.analytics.AnalyticsHelper;
import cn.welsadex.course.common.widget.dialog.ConfirmDialog2;
import cn.welsadex.course.common.widget.progressBar.LoadingDialog2;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.account.LoginActivity;
import cn.welsadex.course.control.account.credit.CreditHelper;
import cn.welsadex.course.control.api.BaseApi;
import cn.welsadex.course.control.api.CourseApi2;
import cn.welsadex.course.control.api.StatisticApi;
import cn.welsadex.course.control.events.Events.CancelEvent;
import cn.welsadex.course.control.events.Events.TitleHolder;
import cn.welsadex.course.control.c.drafts.UploadTipsEvent;
import cn.welsadex.course.control.c.events.CommentFailure;
import cn.welsadex.course.control.c.params.IntValue;
import cn.welsadex.course.control.comment.CommentActivity;
import cn.welsadex.course.control.course.CourseDetailActivity;
import cn.welsadex.course.control.im.IMHelper;
import cn.welsadex.course.control.me.draft.DraftActivity;
import cn.welsadex.course.control.moment.discuss.MomentDiscussDetailActivity;
import cn.welsadex.course.control.newdonwload.ui.DownloadManagerActivity;
import cn.welsadex.course.control.sendcomment.AddDiscussActivity;
import cn.welsadex.course.control.settings.SettingsStore;
import cn.welsadex.course.control.share.RepostShareDialog;
import cn.welsadex.course.control.share.ShareItemListener;
import cn.welsadex.course.domain.db.CourseDatabase;
import cn.welsadex.course.domain.entity.comment.DBComment;
import cn.welsadex.course.domain.entity.course.Course;
import cn.welsadex.course.domain.entity.user.User;
import cn.welsadex.course.utils.Logger;
import cn.welsadex.course.utils.SystemBarTintManager;
import cn.welsadex.course.utils.ToastUtil;
import cn.welsadex.course.utils.statistics.DialogHelper;

import de.greenrobot.event.EventBus;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 所有Activity的基类
 */
public abstract class BaseActivity extends AppCompatActivity {

    /**
     * 判断 activity 如果在顶部，才响应 event bus
     */
    public static AppCompatActivity mTopActivity = null;

    /**
     * 状态栏顶部边距
     */
    private int mTipsTopMargin;

    /**
     * 状态栏默认文字字体大小
     */
    private int mTipsHeaderTextSize;

    /**
     * Pixel height handed to the tip header; it is -1 until onCreate loads the title bar height.
     */
    private int mTipsHeaderMinHeight = -1;

    /**
     * Built on the first tipsHeader call and then reused, so margin, height or text size set later
     * never reach it.
     */
    private TipsHeaderView mTipsHeaderView;

    /**
     * False from onCreate and true from the start of onDestroy; the repost callbacks check it
     * before touching the UI.
     */
    protected boolean mIsDestroyed = false;

    /**
     * Created by the first showLoadingDialog and reused; the repost callbacks dismiss it.
     */
    private LoadingDialog2 mProgressDialog;

    /**
     * Reused across shareCourse calls, and each call replaces its item listener.
     */
    private RepostShareDialog mShareDialog;
    /**
     * Token-expiry dialog, built once and shown again on each later CancelEvent.
     */
    private ConfirmDialog2 mDialog;

    /**
     * activity 沉浸式状态栏
     */
    protected SystemBarTintManager mTintManager;
    /**
     * activity 是否需要沉浸式状态栏
     */
    protected boolean mTintStatusBar = true;

    /**
     * Page name for analytics; returning null turns off page start and end reporting in onResume
     * and onPause.
     */
    protected abstract String getStatisticTag();

    /**
     * When true, this activity reports no page start or end itself, and only the session resume
     * and pause calls are made.
     */
    protected abstract boolean hasFragment();

    /**
     * Call only after onCreate, which creates mTintManager.
     */
    public int getNavigationBarHeight() {
        // 手机底部导航的高度
        return mTintManager.getConfig().getNavigationBarHeight();
    }

    /**
     * Routed by failure id: 0 is a course comment, 1 a moment discussion and 2 a comment on a
     * discussion. Other ids, and any activity that is not on top, show nothing.
     */
    public void onEventMainThread(CommentFailure failure) {
        if (this == mTopActivity) {
            Logger.debug("base", " comment tips event ");
            if (failure.getId() == 0) {
                handleCourseComment(failure);
            } else if (failure.getId() == 1) {
                handleMomentDiscuss(failure);
            } else if (failure.getId() == 2) {
                handleMomentDiscussComment(failure);
            }
        }
    }

    /**
     * On an expired token the local database is closed, IM is logged out and its stored token is
     * cleared, even if no dialog can be shown afterwards.
     */
    public void onEventMainThread(CancelEvent cancelEvent) {
        if (this == mTopActivity) {
            Logger.debug("base", " token out of date event ");
            CourseDatabase.close2();
            IMHelper.getInstance(getApplicationContext()).logout(false);
            SettingsStore.setImToken((Context) this, (String) null);

            if (!DialogHelper.isContextValid(this)) {
                Logger.debug("base", " can't show dialog");
                return;
            }

            // The dialog is built once. If it is already on screen, its title and message are set
            // again and no second dialog is created.
            if (mDialog == null) {
                mDialog = new ConfirmDialog2.ConfirmDialogBuilder(this)
                        .setTitle(R.string.Token_out_of_date_promote)
                        .setMessage(R.string.Token_update_of_date_message)
                        .setPositiveButton(R.string.dialog_confirm)
                        .setNegativeButton(R.string.dialog_cancel)
                        .build();
            } else if (mDialog.isShowing()) {
                mDialog.setTitle(getString(R.string.Token_out_of_date_promote));
                mDialog.setMessage(getString(R.string.Token_update_of_date_message));
            }

            // Confirm defers to onTokenOutDateDialogConfirm and opens LoginActivity only when that
            // hook returns false. The negative button and a cancel both end in
            // onTokenOutDateDialogCancel.
            mDialog.setListener(new ConfirmDialog2.ConfirmDialogListener() {
                @Override
                public void onPositive(DialogInterface dialog) {
                    if (!onTokenOutDateDialogConfirm()) {
                        LoginActivity.start((Context) BaseActivity.this);
                    }
                }

                @Override
                public void onNegative(DialogInterface dialog) {
                    onTokenOutDateDialogCancel();
                }
            });

            mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    onTokenOutDateDialogCancel();
                }
            });

            mDialog.show();
        }
    }

    /**
     * Hook for subclasses: return true to handle the confirm yourself and skip the default
     * LoginActivity start.
     */
    protected boolean onTokenOutDateDialogConfirm() {
        return false;
    }

    /**
     * Hook for subclasses, called both for the negative button and for a cancel of the token
     * dialog; it does nothing by default.
     */
    protected void onTokenOutDateDialogCancel() {

    }

    /**
     * Only value 0 shows a tip: a download failure that links to DownloadManagerActivity. It is
     * skipped while that activity is itself on top.
     */
    public void onEventMainThread(IntValue value) {
        if (this == mTopActivity) {
            Logger.debug("base", " download tips event ");
            switch (value.getValue()) {
                case 0:
                    if (!(this instanceof DownloadManagerActivity)) {
                        tipsToDownloadActivity(R.string.download_failed_notification);
                    }
                    break;
            }
        }
    }

    /**
     * Type 0, the failure, is skipped inside DraftActivity, but type 2 shows its drafts tip even
     * there. Type 1 shows a success tip that names the title and opens that course.
     */
    public void onEventMainThread(UploadTipsEvent event) {
        if (this == mTopActivity) {
            Logger.debug("base", " upload tips event ");
            switch (event.getType()) {
                case 0:
                    if (!(this instanceof DraftActivity)) {
                        tipsToDraftActivity(R.string.upload_failed_notification);
                    }
                    break;
                case 1:
                    tipsToCourseActivity(event.getTitle(), event.getCourseId());
                    break;
                case 2:
                    tipsToDraftActivity(R.string.upload_auto_stop_tips);
                    break;
            }
        }
    }

    /**
     * Shared callback for both repost requests; the object passed back is the course id given as
     * the request's last argument.
     */
    private BaseApi.ApiCallback<String> mShareListener = new BaseApi.ApiCallback<String>() {
        // Reached through onSuccess. The loading dialog closes first. The repost count and the
        // TitleHolder event follow only for a logged-in user whose reply has isRepost true, and a
        // reply that fails to parse is printed and skipped.
        public void onShareResult(String result, Object object) {
            dismissLoadingDialog();
            String courseId = (String) object;
            if (AccountManager.getInstance().isLoggedIn()) {
                try {
                    JSONObject jo = new JSONObject(result);
                    User user = AccountManager.getInstance().getCurrentUser();
                    boolean isRepost = jo.optBoolean("isRepost", false);
                    // Adds 1 when isRepost is true and 0 otherwise, so a count of 4 becomes 5 only
                    // for a counted repost.
                    user.setRepostNum(user.getRepostNum() + (isRepost ? 1 : 0));
                    if (isRepost) {
                        EventBus.getDefault().post(new TitleHolder(courseId));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The success toast shows whether or not the reply parsed, unless the activity is
            // destroyed.
            if (!mIsDestroyed)
                ToastUtil.showLongToast(BaseActivity.this,
                        getString(R.string.repost_success));
        }

        @Override
        public void onError(Exception e, Object obj) {
            // Everything here, including closing the loading dialog, is skipped once the activity
            // is destroyed.
            if (!mIsDestroyed) {
                e.printStackTrace();
                dismissLoadingDialog();
                // Error code 1302 gets the course-operation-failed message, and any other code
                // gets the generic repost failure.
                if (BaseApi.getErrorCode(e) == 1302) {
                    ToastUtil.showLongToast(BaseActivity.this, getString(R.string.course_operaton_failed_tips));
                } else {
                    ToastUtil.showLongToast(BaseActivity.this, getString(R.string.repost_failed));
                }
            }
        }

        @Override
        public void onSuccess(String result, Object object) {
            onShareResult(result, object);
        }
    };

    /**
     * Registration and mTopActivity come first so events can reach this activity. mTintStatusBar
     * is read here, so a subclass must change it before calling super.onCreate.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mIsDestroyed = false;
        EventBus.getDefault().register(this);
        mTopActivity = this;

        mTintManager = new SystemBarTintManager(this);
        // FLAG_TRANSLUCENT_STATUS exists from KitKat on; on older versions the window keeps its
        // normal status bar.
        if (mTintStatusBar && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // 透明状态栏
            setTranslucentStatus(true);
        }
        mTintManager = new SystemBarTintManager(this);
        if (mTintStatusBar) {
            // 页面状态栏的颜色设置
            mTintManager.setStatusBarTintEnabled(true);
            mTintManager.setTranslucentStatus(true, this);
            // The window now lies under the status bar: its content starts below the tint.
            getWindow().findViewById(android.R.id.content).setPadding(0, mTintManager.getConfig().getStatusBarHeight(), 0, 0);
        }

        // Tip header defaults are no extra margin, the title bar height as minimum height and the
        // medium tips text size. The setters below change them only before the first tip is shown.
        mTipsTopMargin = 0;
        mTipsHeaderMinHeight = getResources().getDimensionPixelSize(R.dimen.title_bar_height);
        mTipsHeaderTextSize = getResources().getDimensionPixelSize(R.dimen.tips_header_text_size_m);
    }

    /**
     * A translucent status bar gives the window stable layout, in which an action bar lays the content under itself
     * and hands it the bar's height as insets: the content's root takes them as its top padding.
     */
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        // Only the first child of the content frame is changed, so the layout root must already be
        // set. Activities without a support action bar are left as they are.
        if (mTintStatusBar && getSupportActionBar() != null) {
            ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0).setFitsSystemWindows(true);
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        // Only the translucent-status bit is set or cleared, other window flags are kept, and the
        // change takes effect when the attributes are written back.
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * mIsDestroyed is set before super.onDestroy so callbacks that arrive during teardown already
     * see it. Unregistering stops further bus delivery to this instance.
     */
    protected void onDestroy() {
        mIsDestroyed = true;
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        // Set before super.onResume so a returning activity takes events again, for example after
        // a screen above it finishes.
        mTopActivity = this;
        super.onResume();
        // A page start is reported only with no fragments and a non-null tag. onPause uses the
        // same test, so each start has a matching end.
        if (!hasFragment() && getStatisticTag() != null) {
            AnalyticsHelper.onPageStart(this, getStatisticTag());
        }
        AnalyticsHelper.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (!hasFragment() && getStatisticTag() != null) {
            AnalyticsHelper.onPageEnd(this, getStatisticTag());
        }
        AnalyticsHelper.onPause(this);
    }

    /**
     * Margin in pixels, added to the status bar height when the tip header is first created.
     */
    public void setTipsTopMargin(int margin) {
        mTipsTopMargin = margin;
    }

    public void setTipsHeaderMinHeight(int h) {
        // 自定义状态栏的最小高度
        mTipsHeaderMinHeight = h;
    }

    public void setTipsHeaderTextSize(int s) {
        mTipsHeaderTextSize = s;
    }

    /**
     * Builds the tip for a failed course comment; the value from getTime is the key of the stored
     * DBComment.
     */
    private void handleCourseComment(CommentFailure failure) {
        final long commentId = failure.getTime();
        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap does nothing when the user is logged out or when the stored comment no
                // longer exists.
                if (!AccountManager.getInstance().isLoggedIn()) {
                    //未登陆
                    return;
                }
                CourseDatabase db = CourseDatabase.getInstance(BaseActivity.this);
                DBComment dbComment = (DBComment) db.getDaoSession().getDBCommentDao().load(commentId);
                if (dbComment != null) {
                    // Inside CommentActivity for the same course nothing opens; otherwise the
                    // comment screen opens with the failed comment.
                    if (BaseActivity.this instanceof CommentActivity) {
                        CommentActivity activity = (CommentActivity) BaseActivity.this;
                        if (activity.getCourseId2().equals(dbComment.getCourseId())) {
                            return;
                        }
                    }
                    CommentActivity.startWithComment(BaseActivity.this, dbComment.getCourseId(), dbComment);
                }
            }
        };

        String text;
        // For a deleted comment or course the tip gets only a message and no listener. Any other
        // reason keeps the listener that reopens the comment.
        if (failure.getReason() == DBComment.FAILED_REASON.COMMENT_DELETED) {
            text = getString(R.string.comment_failed_by_comment_deleted);
            listener = null;
        } else if (failure.getReason() == DBComment.FAILED_REASON.COURSE_DELETED) {
            text = getString(R.string.course_operaton_failed_tips);
            listener = null;
        } else {
            text = getString(R.string.comment_failed);
        }
        tipsHeader(text, listener);
    }

    /**
     * A failed moment discussion follows the same pattern: a tap reopens AddDiscussActivity with
     * the stored DBComment. A deleted or not-entered moment drops the listener.
     */
    private void handleMomentDiscuss(CommentFailure failure) {
        final long commentId = failure.getTime();
        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AccountManager.getInstance().isLoggedIn()) {
                    //未登陆
                    return;
                }
                CourseDatabase db = CourseDatabase.getInstance(BaseActivity.this);
                DBComment dbComment = (DBComment) db.getDaoSession().getDBCommentDao().load(commentId);
                if (dbComment != null) {

                    AddDiscussActivity.startFromFailed(BaseActivity.this, dbComment);
                }
            }
        };

        String text;
        if (failure.getReason() == DBComment.FAILED_REASON.MOMENT_DELETED) {
            text = getString(R.string.add_discuss_fail_by_moment_deleted);
            listener = null;
        } else if (failure.getReason() == DBComment.FAILED_REASON.MOMENT_NOT_ENTER) {
            text = getString(R.string.add_discuss_fail_by_moment_not_enter);
            listener = null;
        } else {
            text = getString(R.string.add_discuss_fail);
        }
        tipsHeader(text, listener);
    }

    /**
     * For a failed comment on a discussion, a tap opens the discussion detail unless this activity
     * already shows that discussion. Four specific reasons drop the listener and get their own
     * text.
     */
    private void handleMomentDiscussComment(CommentFailure failure) {
        final long commentId = failure.getTime();
        OnClickListener listener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AccountManager.getInstance().isLoggedIn()) {
                    //未登陆
                    return;
                }
                CourseDatabase db = CourseDatabase.getInstance(BaseActivity.this);
                DBComment dbComment = (DBComment) db.getDaoSession().getDBCommentDao().load(commentId);
                if (dbComment != null) {
                    if (BaseActivity.this instanceof MomentDiscussDetailActivity) {
                        MomentDiscussDetailActivity activity = (MomentDiscussDetailActivity) BaseActivity.this;
                        if (activity.getDiscussionId2().equals(dbComment.getDiscussionId())) {
                            return;
                        }
                    }
                    MomentDiscussDetailActivity.start(BaseActivity.this, dbComment.getDiscussionId(), dbComment.getMomentId(),
                            -1, -1, -1);
                }
            }
        };

        String text;
        if (failure.getReason() == DBComment.FAILED_REASON.MOMENT_DELETED) {
            text = getString(R.string.add_discuss_comment_fail_by_moment_deleted);
            listener = null;
        } else if (failure.getReason() == DBComment.FAILED_REASON.MOMENT_NOT_ENTER) {
            text = getString(R.string.add_discuss_comment_fail_by_moment_not_enter);
            listener = null;
        } else if (failure.getReason() == DBComment.FAILED_REASON.MOMENT_DISCUSS_DELETED) {
            text = getString(R.string.add_discuss_comment_fail_by_discuss_deleted);
            listener = null;
        } else if (failure.getReason() == DBComment.FAILED_REASON.COMMENT_DELETED) {
            text = getString(R.string.add_discuss_comment_fail_by_comment_deleted);
            listener = null;
        } else {
            text = getString(R.string.add_discuss_comment_fail);
        }
        tipsHeader(text, listener);
    }

    /**
     * 显示状态栏
     *
     * @param resId
     * @param listener
     */
    public void tipsHeader(int resId, OnClickListener listener) {
        tipsHeader(getString(resId), listener);
    }

    /**
     * The header view is built once, and margin, minimum height and text size are read only then.
     * For example, margin 0 and a 72px status bar give a top margin of 72 on KitKat and later.
     */
    public void tipsHeader(String text, OnClickListener listener) {
        if (mTipsHeaderView == null) {
            int topMagin = mTipsTopMargin;
            // mTintManager is null before onCreate, and in that case only the set margin is used.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && mTintManager != null) {
                // 顶部边距加上状态栏的高度
                topMagin += mTintManager.getConfig().getStatusBarHeight();
            }
            mTipsHeaderView = new TipsHeaderView(this, topMagin, mTipsHeaderMinHeight, mTipsHeaderTextSize);
        }
        mTipsHeaderView.show(text, listener);
    }

    private void tipsToDraftActivity(int resId) {
        tipsHeader(getString(resId),
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DraftActivity.start(BaseActivity.this);
                    }
                }
        );
    }

    private void tipsToDownloadActivity(int resId) {
        tipsHeader(getString(resId),
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DownloadManagerActivity.start(BaseActivity.this, 0, -1, -1);
                    }
                }
        );
    }

    private void tipsToCourseActivity(String title, final String courseId) {
        // The title is formatted into the success string, and a tap opens the course by its id.
        tipsHeader(String.format(getString(R.string.upload_success_notification), title),
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CourseDetailActivity.launch(BaseActivity.this, courseId);
                    }
                }
        );
    }

    /**
     * Does nothing when the dialog was never created or is already hidden.
     */
    private void dismissLoadingDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    public boolean hasDestroyed() {
        return mIsDestroyed;
    }

    /**
     * 显示加载对话框
     */
    private void showLoadingDialog() {
        // Created once with the loading text and reused for every repost request.
        if (mProgressDialog == null) {
            mProgressDialog = new LoadingDialog2(BaseActivity.this, null, R.string.loading, true, false, null);
        }
        mProgressDialog.show();
    }

    /**
     * The overloads fill missing arguments with null for ids and -1 for numbers before calling the
     * full version.
     */
    public void shareCourse(Course course, int opSource) {
        shareCourse(course, opSource, null, -1, -1, null);
    }

    public void shareCourse(Course course, int opSource, int tabType) {
        shareCourse(course, opSource, null, -1, tabType, null);
    }

    public void shareCourse(Course course, int opSource, String opSourceCategoryId, int opSourcePos, int tabType) {
        shareCourse(course, opSource, opSourceCategoryId, opSourcePos, tabType, null);
    }

    /**
     * The click is reported, then the reused dialog gets a listener bound to this call's
     * arguments, so the last shareCourse call decides what an item does.
     */
    public void shareCourse(final Course course, final int opSource, final String opSourceCategoryId, final int opSourcePos, final int tabType, final String userId) {
        AnalyticsHelper.onEvent(this, "eventID_click_sharebutton");
        if (mShareDialog == null) {
            mShareDialog = new RepostShareDialog(this);
        }
        mShareDialog.setListener(new ShareItemListener() {
            @Override
            public void onItemSelected(int item) {
                // Items 1 to 5 hand the course to ShareActivity's platform methods. Item 6
                // reposts, using the category variant only when opSource is 6. Any other item is
                // ignored.
                switch (item) {
                    case 1:
                        ShareActivity.shareCourseToWechat(BaseActivity.this, course, opSource, tabType, opSourceCategoryId, opSourcePos, userId);
                        break;
                    case 2:
                        ShareActivity.shareCourseToWechatTimeline(BaseActivity.this, course, opSource, tabType, opSourceCategoryId, opSourcePos, userId);
                        break;
                    case 3:
                        ShareActivity.shareCourseToQq(BaseActivity.this, course, opSource, tabType, opSourceCategoryId, opSourcePos, userId);
                        break;
                    case 4:
                        ShareActivity.shareCourseToQzone(BaseActivity.this, course, opSource, tabType, opSourceCategoryId, opSourcePos, userId);
                        break;
                    case 5:
                        ShareActivity.shareCourseToWeibo(BaseActivity.this, course, opSource, tabType, opSourceCategoryId, opSourcePos, userId);
                        break;
                    case 6:
                        if (opSource == 6) {
                            repostCourse(course, opSource, opSourceCategoryId, opSourcePos, tabType);
                        } else {
                            repostCourse(course, opSource, tabType, userId);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
        mShareDialog.show();
    }

    /**
     * 关闭分享对话框
     */
    public void closeShareCourseDialog() {
        if (mShareDialog != null) {
            mShareDialog.dismiss();
        }
    }

    /**
     * 判断分享对话框是否显示
     *
     * @return
     */
    public boolean isShareDialogShowing() {
        return mShareDialog != null && mShareDialog.isShowing();
    }

    /**
     * 转发课程
     *
     * @param course
     * @param opSource
     * @param tabType
     * @param opSourceUserId
     */
    private void repostCourse(Course course, int opSource, int tabType, String opSourceUserId) {
        // A logged-out user is sent to LoginActivity and no request is made. Otherwise the loading
        // dialog shows until mShareListener closes it.
        if (AccountManager.getInstance().isLoggedIn()) {
            showLoadingDialog();
            User user = AccountManager.getInstance().getCurrentUser();
            CourseApi2.getInstance().purchaseWithSource(
                    user.getId(),
                    user.getToken(),
                    course.getId(),
                    opSource, tabType, opSourceUserId,
                    mShareListener, course.getId());
        } else {
            LoginActivity.start((Context) this);
        }
    }

    /**
     * 转发课程
     *
     * @param course
     * @param opSource
     * @param opSourceCategoryId
     * @param opSourcePos
     * @param tabType
     */
    private void repostCourse(Course course, int opSource, String opSourceCategoryId, int opSourcePos, int tabType) {
        // Works like the other repost, but sends the category id and position instead of the user
        // id, through purchaseWithCategory.
        if (AccountManager.getInstance().isLoggedIn()) {
            showLoadingDialog();
            User user = AccountManager.getInstance().getCurrentUser();
            CourseApi2.getInstance().purchaseWithCategory(
                    user.getId(),
                    user.getToken(),
                    course.getId(),
                    opSource, opSourceCategoryId, opSourcePos, tabType,
                    mShareListener, course.getId());
        } else {
            LoginActivity.start((Context) this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on request code 0 with result 1100 and non-null data. Share types 5 to 9
        // report credit for the course and post an opShare statistic.
        if (requestCode == 0 && resultCode ==
                1100 && data != null) {
            int type = data.getIntExtra("share_type", -1);
            switch (type) {
                case 5:
                case 6:
                case 7:
                case 8:
                case 9:
                    Course course = data.getParcelableExtra("course");
                    CreditHelper.reportCredit(course.getId());
                    int opSource = data.getIntExtra("op_source", -1);
                    // The category position extra is kept as tabType and sent as
                    // opSourceCategoryPos.
                    int tabType = data.getIntExtra("op_source_category_pos", -1);
                    String opSourceCategoryId = data.getStringExtra("op_source_category_id");
                    String opSourceUserId = data.getStringExtra("op_source_user_id");
                    int opSourcePos = data.getIntExtra("op_source_pos", -1);

                    // The share type sets the tab type: 9 gives 0, 5 gives 1, 6 gives 2 and 7
                    // gives 3, while type 8 keeps -1. For example, type 6 sends opSourceTabType 2.
                    int opSourceTabType = -1;
                    if (type == 9) {
                        opSourceTabType = 0;
                    } else if (type == 5) {
                        opSourceTabType = 1;
                    } else if (type == 6) {
                        opSourceTabType = 2;
                    } else if (type == 7) {
                        opSourceTabType = 3;
                    }

                    Map<String, String> param = new HashMap<String, String>();
                    param.put("opSource", Integer.toString(opSource));
                    // Optional values go in only when present, with -1 for numbers and null for
                    // strings meaning absent. The map always has opSource, opSourceTabType and
                    // opSourceCourseId.
                    if (opSourcePos != -1)
                        param.put("opSourcePos", Integer.toString(opSourcePos));
                    if (tabType != -1)
                        param.put("opSourceCategoryPos", Integer.toString(tabType));
                    if (opSourceCategoryId != null)
                        param.put("opSourceCategoryId", opSourceCategoryId);
                    if (opSourceUserId != null)
                        param.put("opSourceUserId", opSourceUserId);
                    param.put("opSourceTabType", Integer.toString(opSourceTabType));
                    param.put("opSourceCourseId", course.getId());

                    StatisticApi.getInstance().postStatistic("opShare", param);
                    break;
            }
        }
    }
}
