/*
 * Shows one discussion post inside a moment (author, text, one image, an image grid or vote cards,
 * a linked course) above a pull-to-refresh comment list, and lets the user like, vote, join,
 * reply, report or delete. onCreate reads the intent into discussionId, momentId, the
 * pending-reply fields and the op-source numbers, sizes image boxes from the screen, wires the
 * views, then calls loadPage for the first page. loadPage stores the zipped detail and first
 * comment page in discussDetail, comments and totalComments. bindHeader then pushes that shared
 * state into the header views, VoteAdapter and MomentDiscussAdapter. Like, vote and join handlers
 * change discussDetail in place instead of reloading. Comments are typed through InputBar, and
 * EventBus events trigger reloads or merge sent comments into the adapter.
 */
package cn.welsadex.course.control.moment.discuss;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.welsadex.course.MainApplication;
import cn.welsadex.course.R;
import cn.welsadex.course.common.activity.LoadBaseActivity;
import cn.welsadex.course.common.image.ImageLoader;
import cn.welsadex.course.common.image.ImageUrls;
import cn.welsadex.course.common.widget.DebouncedClickListener;
import cn.welsadex.course.common.widget.dialog.ConfirmDialog2.ConfirmDialogBuilder;
import cn.welsadex.course.common.widget.dialog.ConfirmDialog2.ConfirmDialogListener;
import cn.welsadex.course.common.widget.listview.ListViewUtils;
import cn.welsadex.course.common.widget.listview.pulltorefresh.XListView;
import cn.welsadex.course.common.widget.menu.ItemClickListener;
import cn.welsadex.course.common.widget.menu.dialog.MenuDialog;
import cn.welsadex.course.common.widget.progressBar.LoadingDialog2;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.account.LoginActivity;
import cn.welsadex.course.control.api.BaseApi;
import cn.welsadex.course.control.api.MomentApi;
import cn.welsadex.course.control.api.ReportApi;
import cn.welsadex.course.control.api.retrofit.RetrofitClient;
import cn.welsadex.course.control.api.retrofit.RetrofitErrorHelper;
import cn.welsadex.course.control.api.retrofit.RetrofitMomentApi;
import cn.welsadex.course.control.course.AnimatorUtils;
import cn.welsadex.course.control.course.CourseDetailActivity;
import cn.welsadex.course.control.events.CommentEvent;
import cn.welsadex.course.control.events.Events;
import cn.welsadex.course.control.events.UserChangeEvent;
import cn.welsadex.course.control.events.UserEvent;
import cn.welsadex.course.control.c.events.CommentSendEvent;
import cn.welsadex.course.control.input.InputBar;
import cn.welsadex.course.control.input.InputBarPreferences;
import cn.welsadex.course.control.moment.page.MomentHomePageActivity;
import cn.welsadex.course.control.personal.page.PersonalPageActivity;
import cn.welsadex.course.control.publish.display.DisplayOptions;
import cn.welsadex.course.control.publish.preview.MediaPreviewActivity;
import cn.welsadex.course.control.sendcomment.CommentQueries;
import cn.welsadex.course.control.settings.debug.CourseVisibilitySetting;
import cn.welsadex.course.domain.entity.Image;
import cn.welsadex.course.domain.entity.comment.DBComment;
import cn.welsadex.course.domain.entity.course.Course;
import cn.welsadex.course.domain.entity.media.ImageItem;
import cn.welsadex.course.domain.entity.media.MediaItem;
import cn.welsadex.course.domain.entity.moment.discuss.MomentComment;
import cn.welsadex.course.domain.entity.moment.discuss.MomentComments;
import cn.welsadex.course.domain.entity.moment.discuss.MomentDiscussDetail;
import cn.welsadex.course.domain.entity.moment.discuss.MomentDiscussPage;
import cn.welsadex.course.domain.entity.user.BaseUser;
import cn.welsadex.course.utils.AppUtils;
import cn.welsadex.course.utils.FileSizeUtil;
import cn.welsadex.course.utils.Logger;
import cn.welsadex.course.utils.NetworkUtil;
import cn.welsadex.course.utils.ScreenUtils2;
import cn.welsadex.course.utils.TimeUtils2;
import cn.welsadex.course.utils.ToastUtil;

import com.squareup.okhttp.ResponseBody;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

public class MomentDiscussDetailActivity extends LoadBaseActivity implements OnClickListener, XListView.OnXListViewListener, InputBar.ToCommentModeListener {
    // Load modes passed to loadPage
    private static final float TYPE_LOAD_FIRST_PAGE = 0.1F;
    private static final float TYPE_REFRESH = 0.2F;
    private static final float TYPE_LOAD_MORE = 0.3F;
    /**
     * Requested comments per page. A response with exactly this many comments is read as "more may
     * follow", so pull-to-load is enabled only then: 20 returned turns load-more on, 13 turns it
     * off.
     */
    private static final int PAGE_SIZE = 20;
    // Images with an aspect ratio outside these bounds are shown cropped
    private static final float OVERSIZED_HEIGHT_THRESHOLD = 0.33333334F;
    /**
     * With the thresholds at about 1/3 and 16/3, a 100x400 image (ratio 0.25) counts as too tall
     * and a 1000x150 image (ratio about 6.7) as too wide.
     */
    private static final float OVERSIZED_WIDTH_THRESHOLD = 5.3333335F;
    /**
     * Fixes the box shape for extreme images whatever their real ratio: a too-tall image gets a
     * box three times taller than wide, a too-wide one a box three times wider than tall.
     */
    private static final float RATIO_LIMIT = 3.0F;

    private XListView listView;
    private View headerView;
    private MomentDisscussDetailLayout detailLayout;
    private TextView authorName;
    private ImageView avatar;
    private ImageView avatarVerify;
    private TextView postTime;
    private TextView content;
    private ImageView likeImage;
    private TextView likeNum;
    /**
     * Read from the intent; keys every API call, the InputBar draft preferences cleared in
     * onDestroy and the filter in onEventMainThread.
     */
    private String discussionId;
    /**
     * Parent moment id, used for joining, the input bar's course id and the course, profile and
     * moment launches.
     */
    private String momentId;
    private InputBar inputBar;
    /**
     * Null until the first successful load and replaced on each refresh; like, join and vote
     * handlers change it in place so the header stays in step without a reload.
     */
    private MomentDiscussDetail discussDetail;
    private MomentDiscussAdapter commentAdapter;
    /**
     * The same list instance is handed to commentAdapter in bindHeader, so load-more appends to it
     * and then only needs notifyDataSetChanged.
     */
    private List<MomentComment> comments;
    /**
     * Total reported by the server rather than comments.size(); given to the adapter and broadcast
     * in a ChangeHolder event.
     */
    private int totalComments;
    private RetrofitMomentApi momentApi;

    private View oneImageLayout;
    private ImageView oneImage;
    private ViewGroup nineGridLayout;
    /**
     * Nine grid cells filled by initViews in layout order; the index here is the cell index used
     * by showGridImages and showNineGrid.
     */
    private List<ImageView> gridImages = new ArrayList<>();

    private View relativeCourseLayout;
    private View relativeCourseView;
    private ImageView courseCover;
    private TextView courseTitle;
    private TextView courseAuthor;
    private TextView courseDeleteTip;
    private View courseInfoLayout;

    private RecyclerView voteListView;
    private VoteAdapter voteAdapter;

    private int screenWidth;
    private int maxImageWidth;
    private int maxImageHeight;
    /**
     * Box height for images past the tall threshold; the width is then a third of it.
     */
    private int tallImageHeight;
    private int gridImageSize;
    private int voteImageSize;
    private ImageLoader imageLoader;

    private TextView momentTitle;
    private View momentLayout;

    private LoadingDialog2 progressDialog;

    /**
     * Set only when the caller passes a comment to reply to; a non-empty replyUserId makes the
     * first successful load open the input bar in reply mode through sendPendingReply.
     */
    private String replyUserId;
    private String replyUsername;
    private String replyCommentId;
    /**
     * Forwarded unchanged to getMomentDiscussDetail; readIntent turns the -1 default into null, so
     * the request gets null for any absent value.
     */
    private Integer opSource = -1;
    private Integer opSourceTabs = -1;
    private Integer opSourcePos = -1;
    /**
     * Message view of the failure state, whose text loadPage picks per error.
     */
    private TextView loadFailedText;

    /**
     * Fetches data for one of the three modes. First load and refresh request the discussion
     * detail and the first comment page in parallel and zip them, so the header and the list are
     * bound together only when both succeed, and either failing goes to the error action.
     * Load-more requests only the next slice and appends it. Work runs on the io scheduler and
     * results arrive on the main thread; each callback checks mIsDestroyed because a response can
     * come after the activity is gone.
     */
    private void loadPage(final float loadType) {
        // Exact float comparison works here because callers pass these constants unchanged.
        if (loadType == TYPE_LOAD_FIRST_PAGE || loadType == TYPE_REFRESH) {
            Observable<MomentDiscussDetail> discussDetailObservable = momentApi.getMomentDiscussDetail(
                    discussionId, AccountManager.getInstance().getUserId(),
                    CourseVisibilitySetting.getDefaultDefinition(),
                    opSource, opSourceTabs, opSourcePos, AppUtils.getUuid(MainApplication.getAppContext()));
            Observable<MomentComments> commentsObservable = momentApi.getMomentDiscussCommentList(
                    discussionId, AccountManager.getInstance().getUserId(),
                    0, PAGE_SIZE, CourseVisibilitySetting.getDefaultDefinition());
            Observable.zip(discussDetailObservable, commentsObservable,
                    new Func2<MomentDiscussDetail, MomentComments, MomentDiscussPage>() {
                        @Override
                        public MomentDiscussPage call(MomentDiscussDetail momentDiscussDetail, MomentComments momentComments) {
                            return new MomentDiscussPage(momentDiscussDetail, momentComments);
                        }
                    }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<MomentDiscussPage>() {
                @Override
                public void call(MomentDiscussPage page) {
                    if (!mIsDestroyed) {
                        if (loadType == TYPE_REFRESH) {
                            listView.stopRefresh();
                        }
                        discussDetail = page.getMomentDiscussDetail();
                        comments = page.getMomentComments().getComments();
                        totalComments = page.getMomentComments().getTotal();
                        // Broadcasts the fresh comment total with ChangeType.REPLACE for any
                        // screen that shows this discussion's count.
                        EventBus.getDefault().post(new Events.ChangeHolder(discussionId, Events.ChangeHolder.ChangeType.REPLACE, totalComments));
                        // Load-more stays off when the first page is null or short, for example 7
                        // comments of 20.
                        listView.setPullLoadEnable(comments != null && comments.size() == PAGE_SIZE);
                        // Local DBComment rows for this discussion are attached only for a
                        // logged-in user; onEvent(UserChangeEvent) clears them when the user
                        // changes.
                        if (AccountManager.getInstance().isLoggedIn()) {
                            List<DBComment> dbComments = CommentQueries.getDiscussionComments(MomentDiscussDetailActivity.this, discussionId);
                            commentAdapter.setDbComments(dbComments);
                        }
                        // Must run after the three fields above are set, since bindHeader reads
                        // discussDetail, comments and totalComments.
                        bindHeader();
                        showDataView();
                        // The pending reply from the intent is applied only on the first load, so
                        // a later refresh does not reopen reply mode.
                        if (loadType == TYPE_LOAD_FIRST_PAGE) {
                            if (!TextUtils.isEmpty(replyUserId)) {
                                sendPendingReply();
                            }
                        }
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    throwable.printStackTrace();
                    if (!mIsDestroyed) {
                        // A failed refresh keeps the data already shown and only ends the pull
                        // animation; just the first load switches to the failure view.
                        if (loadType == TYPE_REFRESH) {
                            listView.stopRefresh();
                        }
                        if (loadType == TYPE_LOAD_FIRST_PAGE) {
                            showFailedView();
                            int errorCode = RetrofitErrorHelper.getErrorCode(throwable);
                            // Server error code 3016 gets the msg_center_discuss_deleted text;
                            // every other code shows the generic load-failed text.
                            if (errorCode == 3016) {
                                loadFailedText.setText(R.string.msg_center_discuss_deleted);
                            } else {
                                loadFailedText.setText(R.string.loadfailed);
                            }
                        }
                    }
                }
            });
        } else if (loadType == TYPE_LOAD_MORE) {
            // The next request starts at the adapter's current count and ends PAGE_SIZE later:
            // with 20 comments shown, the call passes 20 and 40.
            momentApi.getMomentDiscussCommentList(discussionId, AccountManager.getInstance().getUserId(),
                    commentAdapter.getCount(), commentAdapter.getCount() + PAGE_SIZE, CourseVisibilitySetting.getDefaultDefinition()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<MomentComments>() {
                @Override
                public void call(MomentComments momentComments) {
                    if (!mIsDestroyed) {
                        if (loadType == TYPE_LOAD_MORE) {
                            listView.stopLoadMore();
                        }
                        boolean hasMore = momentComments.getComments() != null
                                && momentComments.getComments().size() == PAGE_SIZE;
                        listView.setPullLoadEnable(hasMore);
                        // Appends to the list bound in bindHeader, so the adapter sees the new
                        // rows after the notify below.
                        comments.addAll(momentComments.getComments());
                        commentAdapter.notifyDataSetChanged();
                    }
                }
            }, new Action1<Throwable>() {
                @Override
                public void call(Throwable throwable) {
                    throwable.printStackTrace();
                    if (!mIsDestroyed) {
                        // A failed page leaves the shown comments in place and marks the footer as
                        // failed.
                        if (loadType == TYPE_LOAD_MORE) {
                            listView.stopLoadMore();
                            listView.showLoadMoreFailed();
                        }
                    }
                }
            });
        }

    }

    /**
     * Creates the dialog lazily and reuses it afterwards, updating only its title, so deleting,
     * joining and voting share one dialog instance.
     */
    private void showProgress(int messageId) {
        if (progressDialog == null) {
            progressDialog = new LoadingDialog2(this, null, messageId, true, false, null);
        }
        progressDialog.setTitle(messageId);
        progressDialog.show();
    }

    /**
     * Does nothing if the dialog was never created or is already hidden.
     */
    private void dismissProgress() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * Opens the discussion without a pending reply; the null reply arguments leave those extras
     * unset.
     */
    public static void start(Context context, String discussionId, String momentId, int opSource, int opSourceTabs, int opSourcePos) {
        start(context, discussionId, momentId, null, null, null, opSource, opSourceTabs, opSourcePos);
    }

    /**
     * Writes the extras that readIntent reads back. Reply extras are added only when non-null, so
     * their absence later reads as null, and an op-source value of -1 is treated by readIntent as
     * missing.
     */
    public static void start(Context context, String discussionId, String momentId, String commentId,
                             String username, String userId, int opSource, int opSourceTabs, int opSourcePos) {
        Intent intent = new Intent(context, MomentDiscussDetailActivity.class);
        intent.putExtra("discussion_id", discussionId);
        intent.putExtra("moment_id", momentId);
        if (commentId != null) {
            intent.putExtra("commentId", commentId);
        }
        if (username != null) {
            intent.putExtra("username", username);
        }
        if (userId != null) {
            intent.putExtra("userId", userId);
        }
        intent.putExtra("op_source", opSource);
        intent.putExtra("op_source_tabs", opSourceTabs);
        intent.putExtra("op_source_pos", opSourcePos);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        mTintStatusBar = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_moment_discuss_detail);
        // Must run before initViews, because the comment adapter and the input bar are built with
        // momentId and discussionId.
        readIntent();
        momentApi = RetrofitClient.getInstance().getMomentApi();
        imageLoader = ImageLoader.with(this);
        screenWidth = ScreenUtils2.getScreenWidth(this);

        // Single-image box limits: width at most 78% of screen width, height at most 60% of screen
        // height, and 28% of screen height for very tall images. On a 1080x1920 screen that gives
        // 842, 1152 and 537 pixels.
        maxImageWidth = (int) (screenWidth * 0.78f);
        maxImageHeight = (int) (ScreenUtils2.getScreenHeight(this) * 0.6f);
        tallImageHeight = (int) (ScreenUtils2.getScreenHeight(this) * 0.28f);

        // Three cells per row: content width minus two outer margins and two gaps, split three
        // ways. With 1080 width, 30 px margins and 6 px gaps: (1080 - 60 - 12) / 3 = 336.
        gridImageSize = (screenWidth - 2 * getResources().getDimensionPixelSize(R.dimen.moment_discuss_detail_content_margin)
                - 2 * getResources().getDimensionPixelSize(R.dimen.comment_item_grid_image_margin)) / 3;

        // Vote cards use the same inner width divided by 2.5, so two and a half cards fit across;
        // with the figures above, 1008 / 2.5 = 403.
        voteImageSize = (int) ((screenWidth - 2 * getResources().getDimensionPixelSize(R.dimen.moment_discuss_detail_content_margin)
                - 2 * getResources().getDimensionPixelSize(R.dimen.comment_item_grid_image_margin)) / 2.5f);
        initViews();
        bindViews();
        loadFailedText = (TextView) findViewById(R.id.load_failed_textview);
        // Registers the list as the data view that the base class's loading, data and failure
        // states toggle; the overrides near the end also toggle the input bar.
        setDataView(listView);
        showLoadingView();
        loadPage(TYPE_LOAD_FIRST_PAGE);
    }


    /**
     * Called from the failure view; repeats the first-page load, which also reapplies the pending
     * reply if it succeeds.
     */
    @Override
    protected void onRetry() {
        super.onRetry();
        showLoadingView();
        loadPage(TYPE_LOAD_FIRST_PAGE);
    }

    /**
     * Finds the views, inflates the header into the list, builds the vote and comment adapters and
     * wires the click targets that onClick handles.
     */
    private void initViews() {
        detailLayout = (MomentDisscussDetailLayout) findViewById(R.id.moment_discuss_detail_layout);
        likeNum = (TextView) findViewById(R.id.moment_discuss_detail_like_num);
        likeImage = (ImageView) findViewById(R.id.moment_discuss_like_image);
        listView = (XListView) findViewById(R.id.listview);
        listView.setXListViewListener(this);
        // Load-more starts disabled; loadPage turns it on only when a full page arrives.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        // Inflated with the list as parent only for layout params and not attached; addHeaderView
        // attaches it.
        headerView = LayoutInflater.from(this).inflate(R.layout.moment_discuss_header, listView, false);
        authorName = (TextView) headerView.findViewById(R.id.moment_discuss_author_name);
        avatar = (ImageView) headerView.findViewById(R.id.moment_discuss_avatar);
        avatarVerify = (ImageView) headerView.findViewById(R.id.moment_discuss_avatar_verify_image);
        postTime = (TextView) headerView.findViewById(R.id.moment_discuss_post_time);
        listView.addHeaderView(headerView);
        content = (TextView) headerView.findViewById(R.id.moment_discuss_content);

        oneImage = (ImageView) headerView.findViewById(R.id.moment_discuss_one_imageview);
        oneImageLayout = headerView.findViewById(R.id.moment_discuss_one_image_layout);
        nineGridLayout = (ViewGroup) headerView.findViewById(R.id.moment_discuss_detail_nine_grid_layout);

        // The order of these nine lookups defines the cell indices that showGridImages and
        // showNineGrid rely on.
        gridImages.add((ImageView) headerView.findViewById(R.id.moment_discuss_grid_image0));
        gridImages.add((ImageView) headerView.findViewById(R.id.moment_discuss_grid_image1));
        gridImages.add((ImageView) headerView.findViewById(R.id.moment_discuss_grid_image2));
        gridImages.add((ImageView) headerView.findViewById(R.id.moment_discuss_grid_image3));
        gridImages.add((ImageView) headerView.findViewById(R.id.moment_discuss_grid_image4));
        gridImages.add((ImageView) headerView.findViewById(R.id.moment_discuss_grid_image5));
        gridImages.add((ImageView) headerView.findViewById(R.id.moment_discuss_grid_image6));
        gridImages.add((ImageView) headerView.findViewById(R.id.moment_discuss_grid_image7));
        gridImages.add((ImageView) headerView.findViewById(R.id.moment_discuss_grid_image8));

        relativeCourseLayout = headerView.findViewById(R.id.moment_discuss_relative_course_layout);
        relativeCourseView = headerView.findViewById(R.id.moment_discuss_relative_course);
        courseCover = (ImageView) headerView.findViewById(R.id.moment_discuss_relative_course_cover);
        courseTitle = (TextView) headerView.findViewById(R.id.moment_discuss_relative_course_title);
        courseAuthor = (TextView) headerView.findViewById(R.id.moment_discuss_relative_course_author);
        courseDeleteTip = (TextView) headerView.findViewById(R.id.moment_discuss_relative_course_delete_tip);
        courseInfoLayout = headerView.findViewById(R.id.moment_discuss_relative_course_info_layout);

        voteListView = (RecyclerView) headerView.findViewById(R.id.moment_discuss_vote_listview);
        voteListView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        voteAdapter = new VoteAdapter(this);
        voteListView.setAdapter(voteAdapter);

        // The comment adapter also serves as the list's scroll listener.
        commentAdapter = new MomentDiscussAdapter(this, momentId, discussionId);
        commentAdapter.setListener(commentReplyListener);
        listView.setAdapter(commentAdapter);
        listView.setOnScrollListener(commentAdapter);

        // The vote list is one card tall (the square image plus the bottom strip), matching the
        // card height VoteAdapter sets.
        voteListView.getLayoutParams().height = voteImageSize +
                getResources().getDimensionPixelSize(R.dimen.moment_discuss_detail_vote_bottom_height);

        headerView.findViewById(R.id.moment_discuss_avatar_layout).setOnClickListener(this);
        authorName.setOnClickListener(this);
        likeImage.setOnClickListener(this);
        findViewById(R.id.title_back_image).setOnClickListener(this);
        findViewById(R.id.title_more_image).setOnClickListener(this);
        inputBar = (InputBar) findViewById(R.id.inputbar);
        inputBar.setOnToCommentModeListener(this);
        // The input bar's join button leads to the same join dialog that liking or voting without
        // membership shows.
        inputBar.setOnJoinClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showJoinDialog();
            }
        });
        // Source info (1, discussionId) is the same key pair used for InputBarPreferences drafts
        // here and cleared in onDestroy; register pairs with unregister there.
        inputBar.setSourceInfo(1, discussionId);
        inputBar.register();

        momentTitle = (TextView) findViewById(R.id.moment_discuss_moment_title);
        momentLayout = findViewById(R.id.moment_discuss_moment_layout);
    }

    /**
     * A null intent leaves every id null. Op-source extras default to -1 and are turned into null,
     * so getMomentDiscussDetail receives null for any missing or -1 value.
     */
    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            discussionId = intent.getStringExtra("discussion_id");
            momentId = intent.getStringExtra("moment_id");
            replyUsername = intent.getStringExtra("username");
            replyUserId = intent.getStringExtra("userId");
            replyCommentId = intent.getStringExtra("commentId");
            opSource = intent.getIntExtra("op_source", -1);
            if (opSource == -1) {
                opSource = null;
            }
            opSourcePos = intent.getIntExtra("op_source_pos", -1);
            if (opSourcePos == -1) {
                opSourcePos = null;
            }
            opSourceTabs = intent.getIntExtra("op_source_tabs", -1);
            if (opSourceTabs == -1) {
                opSourceTabs = null;
            }
        }
    }

    /**
     * Pushes discussDetail, comments and totalComments into the header and the comment adapter
     * after each successful first load or refresh. Every media branch sets the visibility of all
     * three media views, so a refresh that switches from vote to grid or to no images leaves
     * nothing stale. Media is chosen in order: vote cards for a vote, otherwise nothing, a single
     * sized image or the grid.
     */
    private void bindHeader() {
        if (discussDetail.isLiked()) {
            likeImage.setImageResource(R.drawable.course_detail_like);
        } else {
            likeImage.setImageResource(R.drawable.moment_discuss_unlike);
        }
        // The like count goes through FileSizeUtil.formatCount, the same formatting toggleLike
        // uses.
        likeNum.setText(FileSizeUtil.formatCount(this, discussDetail.getLikeNo()));

        authorName.setText(discussDetail.getUser().getName());
        int avatarSize = getResources().getDimensionPixelOffset(R.dimen.course_detail_avatar_size);
        ImageLoader.with(this).displaySized(discussDetail.getUser().getAvatarUrl(), avatar,
                avatarSize, avatarSize, ImageLoader.DEFAULT_OPTIONS);
        BaseUser.setVerifyView(avatarVerify, discussDetail.getUser().isProvider(), discussDetail.getUser().getId(),
                R.drawable.icon_verify);
        postTime.setText(TimeUtils2.formatTime(this, discussDetail.getCreateTime()));
        if (TextUtils.isEmpty(discussDetail.getContent())) {
            content.setVisibility(View.GONE);
        } else {
            content.setVisibility(View.VISIBLE);
            content.setText(discussDetail.getContent());
        }
        if (discussDetail.isIfVote()) {
            voteListView.setVisibility(View.VISIBLE);
            oneImageLayout.setVisibility(View.GONE);
            nineGridLayout.setVisibility(View.GONE);
            // setVotes recomputes ranks, and the notify afterwards redraws the cards.
            voteAdapter.setVotes(discussDetail.getImages(), discussDetail.getVotes());
            voteAdapter.notifyDataSetChanged();
        } else {
            voteListView.setVisibility(View.GONE);
            if (discussDetail.getImages() == null || discussDetail.getImages().size() == 0) {
                oneImageLayout.setVisibility(View.GONE);
                nineGridLayout.setVisibility(View.GONE);
            } else {
                // One image gets a box sized to its aspect ratio; two or more use the square grid
                // cells.
                if (discussDetail.getImages().size() == 1) {
                    bindSingleImage();
                } else {
                    showNineGrid();
                }
            }
        }

        // Tells the input bar whether the user has joined the moment.
        inputBar.setCourseId(momentId, discussDetail.isEntered());
        bindCourse();
        commentAdapter.setMomentComments(comments);
        commentAdapter.setCommentCount(totalComments);
        // Passes the discussion author's id.
        commentAdapter.setCurrentUserId(discussDetail.getUser().getId());
        commentAdapter.notifyDataSetChanged();

        momentTitle.setText(discussDetail.getMoment().getTitle());
        momentLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {
                openMoment();
            }
        });
    }

    /**
     * Callbacks from the comment adapter. A reply is set up only when the user has joined the
     * moment; otherwise the tap does nothing here. The draft is restored from InputBarPreferences
     * keyed by discussion and comment id, so text typed earlier for the same comment comes back.
     */
    private MomentDiscussAdapter.CommentActionListener commentReplyListener = new MomentDiscussAdapter.CommentActionListener() {
        @Override
        public void onReplyRequested(final int position, String discussionId, String commentId, String userId, String username,
                                     int opSource, int opSourcePos) {
            if (discussDetail.isEntered()) {
                DBComment comment = new DBComment();
                comment.setType(2);
                // Qualified with the outer class because the parameter of the same name shadows
                // the field.
                comment.setDiscussionId(MomentDiscussDetailActivity.this.discussionId);
                comment.setReplyComId(commentId);
                comment.setReplyUid(userId);
                comment.setReplyName(username);
                comment.setContent(InputBarPreferences.getPreferenceText(1,
                        MomentDiscussDetailActivity.this.discussionId, commentId));
                comment.setStatistics(null);
                inputBar.setComment(comment, true);
                // Posted to the list's queue so it runs after the input-bar update returns. The
                // header count is added because adapter positions exclude the header: with one
                // header, comment 5 is list row 6.
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        ListViewUtils.scrollToPosition(listView, position + listView.getHeaderViewsCount());
                    }
                });
            }
        }

        @Override
        public void onResendRequested(DBComment comment) {
            inputBar.setComment(comment, true);
        }
    };

    /**
     * Builds a reply to the comment named in the intent and opens the input bar for it. Unlike the
     * in-list reply, it sets the moment id, does not check membership and starts with no restored
     * draft.
     */
    private void sendPendingReply() {
        if (!TextUtils.isEmpty(replyUserId)) {
            DBComment comment = new DBComment();
            comment.setType(2);
            comment.setMomentId(momentId);
            comment.setDiscussionId(discussionId);
            comment.setReplyComId(replyCommentId);
            comment.setReplyUid(replyUserId);
            comment.setReplyName(replyUsername);
            comment.setStatistics(null);
            inputBar.setComment(comment, true);
        }
    }

    /**
     * Shows only the first linked course. A course that is not visible gets a placeholder cover
     * and the delete tip, and taps on it do nothing. Cover type 0 loads the image URL, and any
     * other type loads the video image URL.
     */
    private void bindCourse() {
        if (discussDetail.getCourses() == null || discussDetail.getCourses().size() == 0) {
            relativeCourseLayout.setVisibility(View.GONE);
        } else {
            relativeCourseLayout.setVisibility(View.VISIBLE);
            // Final so the click listener can capture it; the listener checks visibility again at
            // tap time.
            final Course course = discussDetail.getCourses().get(0);

            int coverWidth = getResources().getDimensionPixelSize(R.dimen.moment_discuss_detail_course_cover_width);
            int coverHeight = getResources().getDimensionPixelSize(R.dimen.moment_discuss_detail_course_cover_height);

            if (course.isVisible()) {
                if (course.getCover().getType() == 0) {
                    imageLoader.displaySized(course.getCover().getImgUrl(), courseCover, coverWidth, coverHeight,
                            DisplayOptions.DEFAULT);
                } else {
                    imageLoader.displaySized(course.getCover().getVideoImgUrl(), courseCover, coverWidth, coverHeight,
                            DisplayOptions.DEFAULT);
                }
                courseDeleteTip.setVisibility(View.GONE);
                courseInfoLayout.setVisibility(View.VISIBLE);
                courseTitle.setText(course.getTitle());
                courseAuthor.setText(course.getAuthor().getName());
            } else {
                courseCover.setImageResource(R.drawable.comment_course_deleted_bg);
                courseDeleteTip.setVisibility(View.VISIBLE);
                courseInfoLayout.setVisibility(View.GONE);
            }
            relativeCourseView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (course.isVisible()) {
                        CourseDetailActivity.launchFromMoment(v.getContext(), course.getId(), 20, momentId, discussionId, -1, -1);
                    }
                }
            });
        }
    }

    /**
     * Fits one image into a box by aspect ratio, assuming 16:9 when either size is not positive.
     * Normal ratios take the full max width and shrink to the max height if needed. Using the
     * 1080x1920 limits: a 1000x500 image (ratio 2) gets 842x421, and a 500x1000 image (ratio 0.5)
     * first gets 842x1684, which exceeds 1152, so it becomes 576x1152.
     */
    private void bindSingleImage() {
        oneImageLayout.setVisibility(View.VISIBLE);
        nineGridLayout.setVisibility(View.GONE);

        Image image = discussDetail.getImages().get(0);
        float ratio;
        if (image.getWidth() > 0 && image.getHeight() > 0) {
            ratio = image.getWidth() * 1.0f / image.getHeight();
        } else {
            ratio = 16f / 9f;
        }

        int w, h;
        if (ratio < OVERSIZED_HEIGHT_THRESHOLD) {
            // Too tall: on that screen 537 high and 537 / 3 = 179 wide.
            h = tallImageHeight;
            w = (int) (h * 1.0f / RATIO_LIMIT);
        } else if (ratio > OVERSIZED_WIDTH_THRESHOLD) {
            // Too wide: 842 wide and 842 / 3 = 280 high.
            w = maxImageWidth;
            h = (int) (w * 1.0f / RATIO_LIMIT);
        } else {
            w = maxImageWidth;
            h = (int) (w * 1.0f / ratio);
            if (h > maxImageHeight) {
                h = maxImageHeight;
                w = (int) (h * ratio);
            }
        }

        // The layout params are changed in place; the new size takes effect on the header's next
        // layout pass.
        oneImageLayout.getLayoutParams().width = w;
        oneImageLayout.getLayoutParams().height = h;

        // Extreme images hand both the uncropped URL and a cropped URL matching the box to
        // displayWithCdnFallback; other images load the uncropped URL sized to the box.
        if (ratio < OVERSIZED_HEIGHT_THRESHOLD || ratio > OVERSIZED_WIDTH_THRESHOLD) {
            String imageUrl = ImageUrls.cropUrl(image.getUrl(), w, h);
            imageLoader.displayWithCdnFallback(image.getUrl(), imageUrl, oneImage, DisplayOptions.DEFAULT);
        } else {
            ImageLoader.with(oneImage.getContext()).displaySized(image.getUrl(), oneImage, w, h, DisplayOptions.DEFAULT);
        }

        // Opens the preview at index 0 and reads discussDetail at tap time, so after a refresh it
        // previews the new images.
        oneImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                previewImages(discussDetail.getImages(), 0);
            }
        });
    }

    /**
     * Wraps each URL as a network ImageItem in the same order, so position indexes directly into
     * images.
     */
    private void previewImages(List<Image> images, int position) {
        ArrayList<MediaItem> mediaItems = new ArrayList<>();
        for (int i = 0; i < images.size(); i++) {
            ImageItem imageItem = MediaItem.createItem(MediaItem.TYPE_IMAGE).toImageItem();
            imageItem.setUsedPath(images.get(i).getUrl());
            imageItem.setIsUsedNet(true);
            mediaItems.add(imageItem);
        }
        MediaPreviewActivity.startPreview(this, mediaItems, null, position, false, 1);
    }

    /**
     * Gives all nine cells the square size, including cells that hideGridImages then hides.
     */
    private void resizeGridImages() {
        for (int i = 0; i < gridImages.size(); i++) {
            gridImages.get(i).getLayoutParams().width = gridImageSize;
            gridImages.get(i).getLayoutParams().height = gridImageSize;
        }
    }

    /**
     * For any count other than four, images fill cells 0 to n-1, and the remaining cells stay as
     * hideGridImages left them. With preload true, cells get only the placeholder and no load
     * starts; showNineGrid passes false.
     */
    public void showGridImages(List<Image> images, boolean preload) {
        // Four images are laid out two by two, leaving the third grid cell empty
        if (images.size() == 4) {
            bindImage(gridImages.get(0), images.get(0), preload);
            bindImage(gridImages.get(1), images.get(1), preload);
            bindImage(gridImages.get(3), images.get(2), preload);
            bindImage(gridImages.get(4), images.get(3), preload);
        } else {
            for (int i = 0; i < images.size(); i++) {
                bindImage(gridImages.get(i), images.get(i), preload);
            }
        }
    }

    /**
     * Makes the cell visible, then either shows the placeholder or clears the view through
     * ImageLoader and loads the image at cell size. Extreme ratios get the cropped URL, as in
     * bindSingleImage; the ratio is computed only for that choice.
     */
    private void bindImage(ImageView imageView, Image image, boolean preload) {
        imageView.setVisibility(View.VISIBLE);
        float ratio;
        if (image.getWidth() > 0 && image.getHeight() > 0) {
            ratio = image.getWidth() * 1.0f / image.getHeight();
        } else {
            ratio = 16f / 9f;
        }
        if (preload) {
            imageView.setImageResource(DisplayOptions.DEFAULT.getPlaceholderResId());
        } else {
            ImageLoader.clear(imageView);
            if (ratio < OVERSIZED_HEIGHT_THRESHOLD || ratio > OVERSIZED_WIDTH_THRESHOLD) {
                String imageUrl = ImageUrls.cropUrl(image.getUrl(), gridImageSize, gridImageSize);
                imageLoader.displayWithCdnFallback(image.getUrl(), imageUrl, imageView, DisplayOptions.DEFAULT);
            } else {
                imageLoader.displaySized(image.getUrl(), imageView, gridImageSize, gridImageSize, DisplayOptions.DEFAULT);
            }
        }
    }

    /**
     * Hides all nine cells so that a refresh with fewer images does not leave earlier ones
     * showing.
     */
    private void hideGridImages() {
        for (int i = 0; i < gridImages.size(); i++) {
            gridImages.get(i).setVisibility(View.GONE);
        }
    }

    /**
     * Reads discussDetail, which is set before bindHeader gives the moment layout its listener.
     */
    private void openMoment() {
        MomentHomePageActivity.start(this, discussDetail.getMoment().get_id(), discussionId,
                3, -1);
    }

    /**
     * Asks the user to join the parent moment. On confirm it calls getUserNo for momentId. On
     * success it marks discussDetail as entered locally, so later like, vote and reply checks pass
     * without a reload, and posts Events.LabeledIndex with the returned number. Both outcomes
     * close the progress dialog and show a toast.
     */
    private void showJoinDialog() {
        ConfirmDialogBuilder builder = new ConfirmDialogBuilder(this);
        builder.setTitle(R.string.tip);
        builder.setMessage(R.string.join_moment_to_discuss);
        builder.setNegativeButton(R.string.cancel);
        builder.setPositiveButton(R.string.join);
        builder.setListener(new ConfirmDialogListener() {
            @Override
            public void onNegative(DialogInterface dialogInterface) {
                super.onNegative(dialogInterface);
            }

            @Override
            public void onNeutral(DialogInterface dialogInterface) {
                super.onNeutral(dialogInterface);
            }

            @Override
            public void onPositive(DialogInterface dialogInterface) {
                super.onPositive(dialogInterface);
                showProgress(R.string.loading);
                MomentApi.getInstance().getUserNo(AccountManager.getInstance().getUserId(),
                        AccountManager.getInstance().getToken(), momentId, new BaseApi.ApiCallback<Integer>() {
                            @Override
                            public void onSuccess(Integer integer, Object sender) {
                                dismissProgress();
                                discussDetail.setEntered(true);
                                EventBus.getDefault().post(new Events.LabeledIndex(momentId, integer));
                                ToastUtil.showToast(MomentDiscussDetailActivity.this, R.string.join_moment_success);
                            }

                            @Override
                            public void onError(Exception e, Object sender) {
                                dismissProgress();
                                ToastUtil.showToast(MomentDiscussDetailActivity.this, R.string.join_moment_failed);
                            }
                        }, "MomentDiscussDetailActivity");
            }
        });
        builder.build().show();
    }

    /**
     * Optimistic like toggle: icon, count and liked flag change first, the request is sent, and on
     * failure the same three are rolled back. The guards run in order (login, network,
     * membership), and each one ends the tap. With the post liked at 12, a tap shows 11 unliked;
     * if the unlike call fails, it shows 12 liked again.
     */
    private void toggleLike() {
        if (discussDetail != null) {
            if (!AccountManager.getInstance().isLoggedIn()) {
                LoginActivity.start(this);
                return;
            }
            if (!NetworkUtil.checkNetworkAndShowToast(this)) {
                return;
            }
            if (!discussDetail.isEntered()) {
                showJoinDialog();
                return;
            }
            if (discussDetail.isLiked()) {
                likeImage.setImageResource(R.drawable.moment_discuss_unlike);
                discussDetail.setLikeNo(discussDetail.getLikeNo() - 1);
                discussDetail.setLiked(false);
                likeNum.setText(FileSizeUtil.formatCount(this, discussDetail.getLikeNo()));
                momentApi.unLikeMomentDiscussion(discussionId, AccountManager.getInstance().getUserId(),
                        AccountManager.getInstance().getToken(), CourseVisibilitySetting.getDefaultDefinition()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ResponseBody>() {
                    @Override
                    public void call(ResponseBody momentComment) {

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                        if (!mIsDestroyed) {
                            likeImage.setImageResource(R.drawable.course_detail_like);
                            discussDetail.setLikeNo(discussDetail.getLikeNo() + 1);
                            discussDetail.setLiked(true);
                            likeNum.setText(FileSizeUtil.formatCount(MomentDiscussDetailActivity.this, discussDetail.getLikeNo()));
                        }
                    }
                });
            } else {
                likeImage.setImageResource(R.drawable.course_detail_like);
                discussDetail.setLikeNo(discussDetail.getLikeNo() + 1);
                discussDetail.setLiked(true);
                likeNum.setText(FileSizeUtil.formatCount(this, discussDetail.getLikeNo()));
                // The start callback sets the liked icon again only if the discussion is still
                // liked, so the icon follows the state at the moment the animation begins.
                AnimatorUtils.playEntryAnimation(likeImage, new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        if (!mIsDestroyed && discussDetail != null) {
                            if (discussDetail.isLiked()) {
                                likeImage.setImageResource(R.drawable.course_detail_like);
                            }
                        }
                    }
                });
                momentApi.likeMomentDiscussion(discussionId, AccountManager.getInstance().getUserId(),
                        AccountManager.getInstance().getToken(), CourseVisibilitySetting.getDefaultDefinition()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ResponseBody>() {
                    @Override
                    public void call(ResponseBody momentComment) {

                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        throwable.printStackTrace();
                        if (!mIsDestroyed) {
                            likeImage.setImageResource(R.drawable.moment_discuss_unlike);
                            discussDetail.setLikeNo(discussDetail.getLikeNo() - 1);
                            discussDetail.setLiked(false);
                            likeNum.setText(FileSizeUtil.formatCount(MomentDiscussDetailActivity.this, discussDetail.getLikeNo()));
                        }
                    }
                });
            }
        }
    }

    /**
     * The logged-in author gets Delete and Cancel; everyone else, including logged-out users, gets
     * Report and Cancel. Positions in the listeners below follow these arrays: 0 is the action and
     * 1 is Cancel.
     */
    private void showMoreMenu() {
        if (discussDetail != null) {
            if (AccountManager.getInstance().isLoggedIn() &&
                    discussDetail.getUser().getId().equals(AccountManager.getInstance().getUserId())) {
                MenuDialog.createFromResources(this,
                        new int[]{R.string.delete, R.string.cancel},
                        null, ownerMenuListener, R.style.animation_bottom_dialog_style).show();
            } else {
                MenuDialog.createFromResources(this,
                        new int[]{R.string.report, R.string.cancel},
                        null, otherMenuListener, R.style.animation_bottom_dialog_style).show();
            }
        }
    }

    /**
     * Report opens a second menu built from ReportApi.REPORT_TYPES, which reportMenuListener
     * handles; Cancel does nothing.
     */
    private ItemClickListener otherMenuListener = new ItemClickListener() {
        @Override
        public void onClick(int position) {
            if (position == 1) {

            } else if (position == 0) {
                MenuDialog.createFromResources(MomentDiscussDetailActivity.this, ReportApi.REPORT_TYPES, null, reportMenuListener, R.style.animation_bottom_dialog_style).show();
            }
        }
    };

    /**
     * Delete needs network and a confirmation. On success it toasts, posts a CommentEvent with the
     * moment and discussion ids and closes the screen; on failure it only toasts. The progress
     * dialog is dismissed in both paths.
     */
    private ItemClickListener ownerMenuListener = new ItemClickListener() {
        @Override
        public void onClick(int position) {
            if (position == 1) {

            } else if (position == 0) {
                if (NetworkUtil.checkNetworkAndShowToast(MomentDiscussDetailActivity.this)) {
                    ConfirmDialogBuilder builder = new ConfirmDialogBuilder(MomentDiscussDetailActivity.this);
                    builder.setTitle(R.string.tip);
                    builder.setMessage(R.string.sure_to_delete_discussion);
                    builder.setNegativeButton(R.string.cancel);
                    builder.setPositiveButton(R.string.delete);
                    builder.setListener(new ConfirmDialogListener() {
                        @Override
                        public void onNegative(DialogInterface dialogInterface) {
                            super.onNegative(dialogInterface);
                        }

                        @Override
                        public void onNeutral(DialogInterface dialogInterface) {
                            super.onNeutral(dialogInterface);
                        }

                        @Override
                        public void onPositive(DialogInterface dialogInterface) {
                            super.onPositive(dialogInterface);
                            showProgress(R.string.deleting);
                            momentApi.deleteMomentDiscussion(discussionId, AccountManager.getInstance().getUserId(),
                                    AccountManager.getInstance().getToken()).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ResponseBody>() {
                                @Override
                                public void call(ResponseBody responseBody) {
                                    dismissProgress();
                                    if (!mIsDestroyed) {
                                        ToastUtil.showToast(MomentDiscussDetailActivity.this, R.string.delete_success);
                                    }
                                    EventBus.getDefault().post(new CommentEvent(momentId, discussionId));
                                    finish();
                                }
                            }, new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    if (!mIsDestroyed) {
                                        ToastUtil.showToast(MomentDiscussDetailActivity.this, R.string.delete_failed);
                                    }
                                    throwable.printStackTrace();
                                    dismissProgress();
                                }
                            });
                        }
                    });
                    builder.build().show();
                }
            }
        }
    };

    /**
     * Index 4 does nothing, and index 3 asks for free text in a dialog. Any other index reports
     * the string of REPORT_TYPES at that index. The keyboard is hidden on both cancel and submit
     * because the dialog's EditText may have raised it.
     */
    private ItemClickListener reportMenuListener = new ItemClickListener() {
        @Override
        public void onClick(int position) {
            if (position != 4) {
                if (position == 3) {
                    ConfirmDialogBuilder builder = new ConfirmDialogBuilder(MomentDiscussDetailActivity.this);
                    builder.setTitle(R.string.report_reason_others);
                    builder.setNegativeButton(R.string.cancel);
                    builder.setPositiveButton(R.string.report_commit);
                    View view = LayoutInflater.from(MomentDiscussDetailActivity.this).inflate(R.layout.report_layout, null);
                    final EditText editText = (EditText) view.findViewById(R.id.report_edittext);
                    builder.setView(view, false);
                    builder.setListener(new ConfirmDialogListener() {
                        @Override
                        public void onNegative(DialogInterface dialogInterface) {
                            super.onNegative(dialogInterface);
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                        }

                        @Override
                        public void onNeutral(DialogInterface dialogInterface) {
                            super.onNeutral(dialogInterface);
                        }

                        @Override
                        public void onPositive(DialogInterface dialogInterface) {
                            super.onPositive(dialogInterface);
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                            report(editText.getText().toString());
                        }
                    });
                    builder.build().show();
                } else {
                    report(getString(ReportApi.REPORT_TYPES[position]));
                }
            }
        }
    };

    /**
     * Sends content for discussionId through ReportApi; the result toasts are skipped once the
     * activity is destroyed.
     */
    private void report(String content) {
        ReportApi.getInstance().sendReport(2, content, discussionId,
                new BaseApi.ApiCallback<String>() {
                    @Override
                    public void onSuccess(String result, Object sender) {
                        if (!mIsDestroyed) {
                            ToastUtil.showToast(MomentDiscussDetailActivity.this, R.string.report_success);
                        }
                    }

                    @Override
                    public void onError(Exception exception, Object sender) {
                        if (!mIsDestroyed) {
                            exception.printStackTrace();
                            ToastUtil.showToast(MomentDiscussDetailActivity.this, R.string.report_error);
                        }
                    }
                }, "MomentDiscussDetailActivity"
        );
    }

    /**
     * Shared handler for the views that initViews gives this listener. The avatar area and the
     * name both open the author's personal page.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.moment_discuss_like_image:
                toggleLike();
                break;
            case R.id.moment_discuss_moment_layout:
                openMoment();
                break;
            case R.id.moment_discuss_avatar_layout:
            case R.id.moment_discuss_author_name:
                PersonalPageActivity.start(this, discussDetail.getUser().getId(),
                        19, momentId, discussionId, -1, -1);
                break;
            case R.id.title_back_image:
                finish();
                break;
            case R.id.title_more_image:
                showMoreMenu();
                break;
        }
    }

    /**
     * Hides the input bar's keyboard before every finish, including the back arrow and the delete
     * path.
     */
    @Override
    public void finish() {
        if (inputBar != null) {
            inputBar.hideKeyboard();
        }
        super.finish();
    }

    /**
     * Pull-down from XListView: reloads the detail and the first page while keeping the current
     * data on failure.
     */
    @Override
    public void onRefresh() {
        loadPage(TYPE_REFRESH);
    }

    /**
     * Pull-up from XListView: loadPage appends the next slice.
     */
    @Override
    public void onLoadMore() {
        loadPage(TYPE_LOAD_MORE);
    }

    @Override
    protected String getStatisticTag() {
        return "MomentDiscussDetailActivity";
    }

    @Override
    protected boolean hasFragment() {
        return false;
    }

    /**
     * Switches the input bar to a top-level comment on the discussion, restoring the draft keyed
     * by a null comment id; it passes false where the reply paths pass true.
     */
    @Override
    public void onToCommentMode() {
        DBComment comment = new DBComment();
        comment.setType(2);
        comment.setDiscussionId(discussionId);
        comment.setContent(InputBarPreferences.getPreferenceText(1,
                discussionId, null));
        comment.setStatistics(null);
        inputBar.setComment(comment, false);
    }

    /**
     * Horizontal vote cards, one per image, with its vote count. Before this user votes, each card
     * shows the vote button. Afterwards each card shows counts, a mark on the chosen card and a
     * rank badge on cards with votes. It reads voteImageSize and discussDetail from the activity,
     * and ranks are recomputed whenever votes change.
     */
    private class VoteAdapter extends RecyclerView.Adapter<VoteViewHolder> {
        private ImageLoader imageLoader;
        private List<Image> images;
        private List<Integer> votes;
        private List<Integer> voteRanks;
        private int itemMargin;
        private int itemGap;
        private int bottomHeight;

        public VoteAdapter(Context context) {
            initData(context, null, null);
        }

        /**
         * Ranks by descending count, and tied counts share the best rank. Votes [3, 7, 3, 0] sort
         * to [7, 3, 3, 0], giving ranks [2, 1, 2, 4]. A null votes list leaves voteRanks as it
         * was.
         */
        private void computeRanks() {
            if (votes != null) {
                List<Integer> tempVotes = new ArrayList<>();
                for (int i = 0; i < votes.size(); i++) {
                    tempVotes.add(votes.get(i));
                }
                Collections.sort(tempVotes, Collections.reverseOrder());
                voteRanks = new ArrayList<>();
                for (int i = 0; i < votes.size(); i++) {
                    for (int j = 0; j < tempVotes.size(); j++) {
                        // equals rather than == because these are boxed Integers, and == would
                        // compare identities for larger counts.
                        if (votes.get(i).equals(tempVotes.get(j))) {
                            voteRanks.add(j + 1);
                            break;
                        }
                    }
                }
            }
        }

        /**
         * Reads the spacing dimensions; the constructor passes null lists, so the adapter stays
         * empty until setVotes.
         */
        private void initData(Context context, List<Image> images, List<Integer> voteNums) {
            imageLoader = ImageLoader.with(context);
            this.images = images;
            this.votes = voteNums;
            itemMargin = context.getResources().getDimensionPixelSize(
                    R.dimen.moment_discuss_detail_content_margin);
            itemGap = context.getResources().getDimensionPixelSize(
                    R.dimen.comment_item_grid_image_margin);
            bottomHeight = context.getResources().getDimensionPixelSize(
                    R.dimen.moment_discuss_detail_vote_bottom_height);
            computeRanks();
        }

        @Override
        public VoteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.moment_discuss_vote_item, parent, false);
            return new VoteViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(VoteViewHolder holder, final int position) {
            final Image image = images.get(position);
            holder.itemBackground.getLayoutParams().height = voteImageSize + bottomHeight;
            holder.voteImage.getLayoutParams().width = voteImageSize;
            holder.voteImage.getLayoutParams().height = voteImageSize;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(voteImageSize, voteImageSize + bottomHeight);
            if (position == 0) {
                params.setMargins(itemMargin, 0, 0, 0);
            } else if (position == images.size() - 1) {
                params.setMargins(itemGap, 0, itemMargin, 0);
            } else {
                params.setMargins(itemGap, 0, 0, 0);
            }
            holder.itemBackground.setLayoutParams(params);
            ImageLoader.clear(holder.voteImage);
            imageLoader.displaySized(image.getUrl(), holder.voteImage, voteImageSize, voteImageSize, DisplayOptions.DEFAULT);

            holder.voteImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    previewImages(images, position);
                }
            });
            // Results are shown only after this user has voted.
            if (discussDetail.isVoted()) {
                holder.voteText.setVisibility(View.GONE);
                holder.resultLayout.setVisibility(View.VISIBLE);
                holder.resultText.setText(Integer.toString(votes.get(position)));
                if (discussDetail.getVotePosition() == position) {
                    holder.meFlag.setVisibility(View.VISIBLE);
                } else {
                    holder.meFlag.setVisibility(View.GONE);
                }
                // Cards with zero votes get no badge, though computeRanks still ranks them.
                if (votes.get(position) != 0) {
                    holder.rankText.setVisibility(View.VISIBLE);
                    holder.rankText.setText(Integer.toString(
                            voteRanks.get(position)));
                    // Ranks 1 to 3 look up a drawable by name, bg_moment_discuss_vote_item_rank_1
                    // to _3; lower ranks use the normal badge.
                    if (voteRanks.get(position) <= 3) {
                        holder.rankText.setBackgroundResource(getResources().getIdentifier
                                ("bg_moment_discuss_vote_item_rank_" + String.valueOf(voteRanks.get(position)),
                                        "drawable", getApplicationInfo().packageName));
                    } else {
                        holder.rankText.setBackgroundResource(R.drawable.bg_moment_discuss_vote_item_rank_normal);
                    }
                } else {
                    holder.rankText.setVisibility(View.GONE);
                }
            } else {
                holder.voteText.setVisibility(View.VISIBLE);
                holder.resultLayout.setVisibility(View.GONE);
                holder.rankText.setVisibility(View.GONE);
            }
            // Voting requires login and membership. On success the count at this position rises by
            // one, the choice is recorded on discussDetail and ranks are recomputed locally
            // instead of reloading; on failure only the dialog closes.
            holder.voteText.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!AccountManager.getInstance().isLoggedIn()) {
                        LoginActivity.start(MomentDiscussDetailActivity.this);
                    } else if (!discussDetail.isEntered()) {
                        showJoinDialog();
                    } else {
                        showProgress(R.string.moment_discuss_voting);
                        momentApi.vote(discussionId, AccountManager.getInstance().getUserId(),
                                AccountManager.getInstance().getToken(), position, CourseVisibilitySetting.getDefaultDefinition()).subscribeOn(Schedulers
                                .io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ResponseBody>() {
                            @Override
                            public void call(ResponseBody responseBody) {
                                Logger.debug("MomentDiscussDetailActivity", "vote success");
                                discussDetail.setIsVoted(true);
                                discussDetail.setVotePosition(position);
                                votes.set(position, votes.get(position) + 1);
                                discussDetail.setIsVoted(true);
                                computeRanks();
                                notifyDataSetChanged();
                                dismissProgress();
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable throwable) {
                                throwable.printStackTrace();
                                dismissProgress();
                            }
                        });
                    }
                }
            });
        }

        /**
         * Replaces both lists and recomputes ranks; the caller then calls notifyDataSetChanged, as
         * bindHeader does.
         */
        public void setVotes(List<Image> images, List<Integer> votes) {
            this.images = images;
            this.votes = votes;
            computeRanks();
        }

        @Override
        public int getItemCount() {
            return images == null ? 0 : images.size();
        }
    }

    /**
     * Holds the views of one vote card, looked up once per inflated item.
     */
    public class VoteViewHolder extends RecyclerView.ViewHolder {
        public View itemBackground;
        public ImageView voteImage;
        public TextView voteText;
        public View resultLayout;
        public TextView resultText;
        public TextView meFlag;
        public TextView rankText;

        public VoteViewHolder(View itemView) {
            super(itemView);
            itemBackground = itemView.findViewById(R.id.moment_discuss_item_bg);
            voteImage = (ImageView) itemView.findViewById(R.id.moment_discuss_vote_item_image);
            voteText = (TextView) itemView.findViewById(R.id.moment_discuss_vote_text);
            resultLayout = itemView.findViewById(R.id.moment_discuss_vote_result_layout);
            resultText = (TextView) itemView.findViewById(R.id.moment_discuss_vote_result_text);
            meFlag = (TextView) itemView.findViewById(R.id.moment_discuss_result_me_flag);
            rankText = (TextView) itemView.findViewById(R.id.moment_discuss_vote_item_rank_text);
        }
    }

    public String getDiscussionId2() {
        return discussionId;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (inputBar.handleActivityResult(requestCode, resultCode, data)) {

        }
    }

    /**
     * While the input bar's extra panel is shown, back is ignored here and the activity stays
     * open.
     */
    @Override
    public void onBackPressed() {
        if (!inputBar.isMoreViewShown()) {
            super.onBackPressed();
        }
    }

    /**
     * When the input bar is visible and holds a comment, a finger down above its top edge resets
     * the bar and is consumed, so that tap does not reach the list. With the bar's top at y=1500,
     * a tap at y=800 only resets the bar. All other events pass through normally.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean consume = true;
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (inputBar.getVisibility() == View.VISIBLE) {
                if (inputBar.getDBCommentWhenTouch() != null) {
                    int[] location = new int[2];
                    inputBar.getLocationOnScreen(location);
                    if (ev.getY() < location[1]) {
                        inputBar.reset();
                    } else {
                        consume = super.dispatchTouchEvent(ev);
                    }
                } else {
                    consume = super.dispatchTouchEvent(ev);
                }
            } else {
                consume = super.dispatchTouchEvent(ev);
            }
        } else {
            consume = super.dispatchTouchEvent(ev);
        }
        return consume;
    }

    /**
     * The input bar follows the data view: invisible while loading or after a failure, and visible
     * only once data is shown.
     */
    @Override
    protected void showLoadingView() {
        super.showLoadingView();
        inputBar.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void showDataView() {
        super.showDataView();
        inputBar.setVisibility(View.VISIBLE);
    }

    @Override
    protected void showFailedView() {
        super.showFailedView();
        inputBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Resets and fills the grid, then attaches the previews. With four images, images 2 and 3 sit
     * in cells 3 and 4, so their listeners go on cell i+1 while the preview still opens at image
     * index i; tapping cell 4 previews image 3.
     */
    public void showNineGrid() {
        oneImageLayout.setVisibility(View.GONE);
        nineGridLayout.setVisibility(View.VISIBLE);
        resizeGridImages();
        hideGridImages();
        showGridImages(discussDetail.getImages(), false);
        for (int i = 0; i < discussDetail.getImages().size(); i++) {
            if (discussDetail.getImages().size() == 4 && i >= 2) {
                final int position = i;
                gridImages.get(i + 1).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        previewImages(discussDetail.getImages(), position);
                    }
                });
            } else {
                final int position = i;
                gridImages.get(i).setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        previewImages(discussDetail.getImages(), position);
                    }
                });
            }
        }
    }

    /**
     * Unregisters the input bar and clears the drafts stored under (1, discussionId), so drafts do
     * not outlive this screen.
     */
    @Override
    protected void onDestroy() {
        if (inputBar != null) {
            inputBar.unregister();
        }
        InputBarPreferences.clearPreferences(1, discussionId);
        super.onDestroy();
    }

    /**
     * greenrobot EventBus calls onEvent on the posting thread; loadPage only builds and subscribes
     * the request, and results are delivered on the main thread.
     */
    public void onEvent(UserEvent event) {
        loadPage(TYPE_REFRESH);
    }

    /**
     * Drops the adapter's local DBComment rows when data is showing, then reloads; the reload
     * reattaches rows only if someone is logged in.
     */
    public void onEvent(UserChangeEvent event) {
        if (dataView.getVisibility() == View.VISIBLE) {
            commentAdapter.setDbComments(null);
            commentAdapter.notifyDataSetChanged();
        }
        loadPage(TYPE_REFRESH);
    }

    /**
     * Merges a sent or failed comment of type 2, the type every comment built here uses, when the
     * user is logged in, data is showing and the discussion matches. On SUCCESS the event's
     * content is stored as the comment id before the merge; other statuses merge the comment as it
     * is.
     */
    public void onEventMainThread(CommentSendEvent event) {
        if (event.getComment().getType() == 2) {
            if (AccountManager.getInstance().isLoggedIn()) {
                if (dataView.getVisibility() == View.VISIBLE) {
                    if (event.getComment().getDiscussionId().equals(discussionId)) {
                        if (event.getStatus() == CommentSendEvent.SendStatus.SUCCESS) {
                            event.getComment().setCommentId(event.getContent());
                        }
                        commentAdapter.addOrUpdateComment(event.getComment());
                    }
                }
            }
        }
    }
}
