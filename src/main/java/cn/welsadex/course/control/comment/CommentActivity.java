/*
 * Shows a course's comment list with pull-to-refresh and paging, plus an input bar for writing or
 * replying. onCreate reads the launch extras, builds the views and loads the first page.
 * loadComments passes a float tag through CommentApi, and loadCallback uses that tag to decide
 * whether to replace or append the shared comments list and which loading indicator to stop. Local
 * DBComment entries from CommentQueries go to the adapter next to the server entries and are
 * updated on send and user events. Reply actions from the adapter build a DBComment and hand it to
 * the InputBar.
 */
package cn.welsadex.course.control.comment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.welsadex.course.R;
import cn.welsadex.course.common.activity.LoadBaseActivity;
import cn.welsadex.course.common.analytics.AnalyticsHelper;
import cn.welsadex.course.common.widget.DebouncedClickListener;
import cn.welsadex.course.common.widget.listview.ListViewUtils;
import cn.welsadex.course.common.widget.listview.pulltorefresh.XListView;
import cn.welsadex.course.common.widget.toolbar.titlebar.LImageRTextTitle;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.api.BaseApi;
import cn.welsadex.course.control.api.CommentApi;
import cn.welsadex.course.control.events.UserChangeEvent;
import cn.welsadex.course.control.events.UserEvent;
import cn.welsadex.course.control.c.events.CommentSendEvent;
import cn.welsadex.course.control.course.CourseDetailActivity;
import cn.welsadex.course.control.input.InputBar;
import cn.welsadex.course.control.input.InputBarPreferences;
import cn.welsadex.course.control.sendcomment.CommentQueries;
import cn.welsadex.course.domain.entity.comment.CommentEntity;
import cn.welsadex.course.domain.entity.comment.DBComment;
import cn.welsadex.course.utils.NetworkUtil;
import cn.welsadex.course.utils.ToastUtil;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Serves as the list's refresh and load-more listener, and as the InputBar's listener for
 * switching into plain comment mode.
 */
public class CommentActivity extends LoadBaseActivity implements XListView.OnXListViewListener, InputBar.ToCommentModeListener {

    private XListView listView;
    private CommentListAdapter adapter;

    private InputBar inputBar;

    /**
     * 当没有评论时显示
     */
    private View emptyTips;

    /**
     * 课程id
     */
    private String courseId;

    /**
     * 该参数指定用户操作路径
     */
    private int opSource = -1;

    /**
     * Position in the source screen, or -1 when the extra is missing; it is copied into
     * statistics.
     */
    private int opSourcePos = -1;

    /**
     * User id of the source screen; it is used only to fill statistics.
     */
    private String opSourceUserId;

    /**
     * 从分类过来的要传分类id
     */
    private String opSourceCategoryId;

    /**
     * 从分类过来时分类的位置
     */
    private String opSourceCategoryPos;

    /**
     * JSON of the op_source fields built in readIntent. Its string form is attached to each
     * DBComment this screen creates, and onReplyRequested overrides op_source_pos in a copy.
     */
    private JSONObject statistics;

    private LImageRTextTitle titleBar;

    /**
     * 要回复的评论id
     */
    private String commentId;

    /**
     * 传入的待编辑评论，首次加载完成后放入InputBar
     */
    private DBComment comment;

    /**
     * 输入评论面板
     */
    private CourseCommentLayout courseCommentLayout;

    /**
     * 评论列表数据
     */
    private List<CommentEntity> comments;

    /**
     * 要回复的用户id
     */
    private String userId;

    /**
     * 要回复的用户名
     */
    private String username;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the value is already in place for anything the base
        // class does during creation.
        mTintStatusBar = false;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment);

        // Order matters: readIntent fills courseId and opSource, which initViews uses for the
        // adapter, the input bar and the title bar. initViews must create emptyTips and inputBar
        // before showLoadingView touches them.
        readIntent();
        initViews();
        inputBar.register();
        showLoadingView();
        loadComments(0.1f);

        AnalyticsHelper.onEvent(this, "eventID_click_commentpage");
    }

    /**
     * Launch helper whose extras are read back by readIntent; this variant records the source user
     * id for statistics.
     */
    public static void startWithUserSource(Context context, String courseId, String opSourceUserId, int opSource, int opSourcePos) {
        Intent intent = new Intent(context, CommentActivity.class);
        intent.putExtra("courseId", courseId);
        intent.putExtra("op_source_user_id", opSourceUserId);
        intent.putExtra("op_source", opSource);
        intent.putExtra("op_source_pos", opSourcePos);
        context.startActivity(intent);
    }

    /**
     * Launch variant that records the source category id and position along with the usual source
     * fields.
     */
    public static void startWithCategory(Context context, String courseId, String opSourceCategoryId, int opSource, int opSourceCategoryPos,
                                         int opSourcePos) {
        Intent intent = new Intent(context, CommentActivity.class);
        intent.putExtra("courseId", courseId);
        intent.putExtra("op_source", opSource);
        intent.putExtra("op_source_pos", opSourcePos);
        intent.putExtra("op_source_category_id", opSourceCategoryId);
        intent.putExtra("op_source_category_pos", opSourceCategoryPos);
        context.startActivity(intent);
    }

    /**
     * Launch variant with a reply target. After the first load, the input bar is set to reply to
     * commentId and the list scrolls to it, unless the server reports the comment deleted.
     */
    public static void startWithCommentId(Context context, String courseId, int opSource, int opSourcePos, String username, String userId,
                                          String commentId) {
        Intent intent = new Intent(context, CommentActivity.class);
        intent.putExtra("courseId", courseId);
        intent.putExtra("op_source", opSource);
        intent.putExtra("op_source_pos", opSourcePos);
        intent.putExtra("username", username);
        intent.putExtra("userId", userId);
        intent.putExtra("commentId", commentId);
        context.startActivity(intent);
    }

    /**
     * Launch variant that passes an existing DBComment as a Parcelable. After the first successful
     * load it goes into the input bar, but only when no userId extra is present.
     */
    public static void startWithComment(Context context, String courseId, DBComment comment) {
        Intent intent = new Intent(context, CommentActivity.class);
        intent.putExtra("courseId", courseId);
        intent.putExtra("comment", comment);
        context.startActivity(intent);
    }

    /**
     * Called after each successful load with the full list to display.
     */
    private void showComments(List<CommentEntity> comments) {
        adapter.setCommentEntities(comments);
        adapter.notifyDataSetChanged();
    }

    /**
     * Missing int extras default to -1 and missing strings to null. JSONObject.put with a null
     * value removes the key, so absent source fields simply do not appear in statistics.
     */
    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            courseId = intent.getStringExtra("courseId");
            opSource = intent.getIntExtra("op_source", -1);
            statistics = new JSONObject();
            // JSONObject.put declares JSONException, hence the catch; a failure is only logged and
            // can leave statistics partly filled.
            try {
                opSourcePos = intent.getIntExtra("op_source_pos", -1);
                opSourceUserId = intent.getStringExtra("op_source_user_id");
                opSourceCategoryId = intent.getStringExtra("op_source_category_id");
                opSourceCategoryPos = intent.getStringExtra("op_source_category_pos");

                statistics.put("op_source", opSource).put("op_source_pos", opSourcePos).put("op_source_user_id", opSourceUserId)
                        .put("op_source_category_id", opSourceCategoryId).put("op_source_category_pos", opSourceCategoryPos);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The reply target and the passed comment are read outside the try, so they are still
            // set if building statistics fails.
            userId = intent.getStringExtra("userId");
            username = intent.getStringExtra("username");
            commentId = intent.getStringExtra("commentId");
            // DBComment is read back as a Parcelable, the same form startWithComment writes.
            comment = intent.getParcelableExtra("comment");
        }
    }

    // tag: 0.1f 首次加载，0.2f 重新加载第一页，0.3f 追加下一页
    private BaseApi.ApiCallback<List<CommentEntity>> loadCallback = new BaseApi.ApiCallback<List<CommentEntity>>() {
        // On success the extra is a map, which handleSuccess unpacks.
        @Override
        public void onSuccess(List<CommentEntity> result, Object extra) {
            handleSuccess(result, extra);
        }

        @Override
        public void onError(Exception e, Object extra) {
            // The request can finish after the screen is gone, so all UI work is skipped once it
            // is destroyed.
            if (hasDestroyed())
                return;
            e.printStackTrace();
            // On error the extra is the Float tag itself, not the map used on success.
            float tag = (Float) extra;
            // Stops the refresh header for every tag, so a failed 0.2f refresh needs nothing more.
            listView.stopRefresh();
            // A failed page append shows a failure footer and keeps the entries already loaded.
            if (tag == 0.3f) {
                listView.showLoadMoreFailed();
            } else if (tag == 0.1f) {
                // A failed first load replaces the content with the failed view. Error code 1803
                // gets the course-deleted text, and any other error gets the generic load-failed
                // text.
                showFailedView();
                TextView loadFailedTextView = (TextView) loadFailedView.findViewById(R.id.load_failed_textview);
                if (BaseApi.getErrorCode(e) == 1803) {
                    loadFailedTextView.setText(R.string.course_has_been_deleted);
                } else {
                    loadFailedTextView.setText(R.string.loadfailed);
                }
            }
        }

        public void handleSuccess(List<CommentEntity> result, Object extra) {
            if (hasDestroyed())
                return;
            // The map carries tag, a deleted flag for the reply target and total, which becomes
            // the adapter's newest-comment count.
            Map<String, Object> maps = (Map<String, Object>) extra;
            float tag = (Float) maps.get("tag");
            Boolean hasDeleted = (Boolean) maps.get("deleted");
            int total = (Integer) maps.get("total");
            List<DBComment> dbComments;
            // Local DBComment entries are reloaded only on the first load or a refresh, and only
            // for a logged-in user; paging keeps the set already in the adapter.
            if ((tag == 0.1f || tag == 0.2f) && AccountManager.getInstance().isLoggedIn()) {
                dbComments = CommentQueries.getCourseComments(CommentActivity.this, courseId);
                adapter.setDbComments(dbComments);
            }
            // A full page of 20 means more may exist. For example, a page of 13 entries disables
            // pull-to-load.
            boolean hasLoadMore = result.size() == 20;
            listView.setPullLoadEnable(hasLoadMore);
            // The first load and a refresh replace the list, while 0.3f appends to it. Appending
            // can only follow a success that set comments, because pull-to-load starts disabled
            // and is turned on only here.
            if (tag == 0.1f || tag == 0.2f) {
                if (comments != null) {
                    comments.clear();
                }
                comments = result;
            } else {
                comments.addAll(result);
            }
            adapter.setNewestCommentCount(total);
            showComments(comments);

            // Only the indicator that matches the request is stopped; a 0.1f load instead switches
            // from the loading view to the data view below.
            if (tag == 0.3f) {
                listView.stopLoadMore();
            } else if (tag == 0.2f) {
                listView.stopRefresh();
            }

            // showDataView also shows the input bar and updates the empty tip for the new adapter
            // count.
            if (tag == 0.1f || tag == 0.2f) {
                showDataView();
            }

            // On the first load with a reply target, a reply DBComment is prepared with the shared
            // statistics. If the server marks the target deleted, a toast is shown instead.
            if (tag == 0.1f && !TextUtils.isEmpty(userId)) {
                if (!hasDeleted) {
                    DBComment dbComment = new DBComment();
                    dbComment.setType(0);
                    dbComment.setCourseId(courseId);
                    dbComment.setReplyComId(commentId);
                    dbComment.setReplyUid(userId);
                    dbComment.setReplyName(username);
                    dbComment.setStatistics(statistics.toString());
                    inputBar.setComment(dbComment, true);

                    // 定位到要回复的评论
                    for (int i = 0; i < adapter.getCommentEntities().size(); i++) {
                        if (adapter.getCommentEntities().get(i).getId().equals(commentId)) {
                            // The target's index among the server entries is offset by the
                            // adapter's local DB comment count and by the header views. For
                            // example, index 3 with 2 local entries and 1 header selects row 6.
                            int position = i + adapter.getDbComments().size();
                            listView.setSelection(position + listView.getHeaderViewsCount());
                            break;
                        }
                    }
                } else {
                    ToastUtil.showToast(CommentActivity.this, R.string.comment_had_deleted);
                }
            } else if (tag == 0.1f && comment != null) {
                // A comment passed by startWithComment is placed in the input bar only after the
                // first load, and only when there is no reply target.
                inputBar.setComment(comment, true);
            }
        }

    };

    @Override
    protected String getStatisticTag() {
        return "CommentActivity";
    }

    @Override
    protected void onDestroy() {
        // inputBar can be null if onCreate never reached initViews. The saved input text for type
        // 0 and this course is cleared when the screen is destroyed.
        if (inputBar != null) {
            inputBar.unregister();
        }
        InputBarPreferences.clearPreferences(0, courseId);
        super.onDestroy();
    }

    private void updateEmptyTips() {
        // Does nothing unless the data view is showing; then the tip is visible only when the
        // adapter reports no rows.
        if (dataView.getVisibility() == View.VISIBLE) {
            if (adapter.getCount() <= 0) {
                emptyTips.setVisibility(View.VISIBLE);
            } else {
                emptyTips.setVisibility(View.GONE);
            }
        }
    }

    private void initTitleBar() {
        titleBar = (LImageRTextTitle) findViewById(R.id.titlebar);
        // The back icon calls finish, whose override hides the keyboard first.
        titleBar.getBackView().setOnClickListener(DebouncedClickListener.wrapListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        }));
        // op_source values 6 and 7 get a right-hand title action that opens the course detail
        // screen; other sources hide it.
        if (opSource == 6 || opSource == 7) {
            titleBar.getRightText().setVisibility(View.VISIBLE);
            titleBar.getRightText().setText(R.string.enter_course);
            titleBar.getRightText().setOnClickListener(DebouncedClickListener.wrapListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CourseDetailActivity.launch(CommentActivity.this, courseId, 15);
                }
            }));
        } else {
            titleBar.getRightText().setVisibility(View.GONE);
        }
    }

    /**
     * Fills the shared image-and-text tip layout with the no-comment image and text.
     */
    private void initEmptyTips() {
        emptyTips = findViewById(R.id.common_image_text_tips_layout);
        ImageView image = (ImageView) findViewById(R.id.common_image_text_tips_image);
        TextView text = (TextView) findViewById(R.id.common_image_text_tips_text);
        image.setImageResource(R.drawable.empty_discuss_view);
        text.setText(R.string.have_no_comment);
    }

    private void initViews() {
        courseCommentLayout = (CourseCommentLayout) findViewById(R.id.course_comment_layout);
        initTitleBar();
        listView = (XListView) findViewById(R.id.listview);
        bindViews();
        setDataView(listView);
        initEmptyTips();
        // The adapter also acts as the list's scroll listener.
        adapter = new CommentListAdapter(this, courseId, replyCallback);
        listView.setOnScrollListener(adapter);
        listView.setAdapter(adapter);
        listView.setXListViewListener(this);
        // Load-more starts disabled and is turned on by handleSuccess once a full page arrives.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);

        inputBar = (InputBar) findViewById(R.id.inputbar);
        inputBar.setOnToCommentModeListener(this);
        // The (0, courseId) pair given here is the same key this screen uses with
        // InputBarPreferences.
        inputBar.setSourceInfo(0, courseId);
    }

    private CommentListAdapter.CommentActionListener replyCallback = new CommentListAdapter.CommentActionListener() {
        // Adapter callbacks. Each one puts a comment into the input bar, then posts the scroll so
        // it runs after the current call returns.
        @Override
        public void onDbCommentSelected(final int position, DBComment comment) {
            // A local DBComment is handed to the input bar as it is.
            inputBar.setComment(comment, true);
            listView.post(new Runnable() {
                @Override
                public void run() {
                    ListViewUtils.scrollToPosition(listView, position + listView.getHeaderViewsCount());
                }
            });
        }

        @Override
        public void onReplyRequested(final int position, String content, String comId, String targetUserId, String targetUserName, int targetPosition, int commentSourcePos) {
            DBComment comment = new DBComment();
            comment.setType(0);
            comment.setCourseId(courseId);
            comment.setReplyComId(comId);
            comment.setReplyUid(targetUserId);
            comment.setReplyName(targetUserName);
            comment.setContent(InputBarPreferences.getPreferenceText(0, courseId, comId));
            try {
                JSONObject _json = new JSONObject(statistics.toString());
                _json.put("op_source_pos", commentSourcePos);
                comment.setStatistics(_json.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            inputBar.setComment(comment, true);

            // The header count is added because the list positions include header views.
            listView.post(new Runnable() {
                @Override
                public void run() {
                    ListViewUtils.scrollToPosition(listView, position + listView.getHeaderViewsCount());
                }
            });
        }
    };

    @Override
    protected void onRetry() {
        // Retries only when the network is available, starting again from the loading view with a
        // first-load tag.
        if (NetworkUtil.checkNetworkAndShowToast(this)) {
            showLoadingView();
            loadComments(0.1f);
        }
    }

    @Override
    public void onRefresh() {
        if (NetworkUtil.checkNetworkAndShowToast(this)) {
            loadComments(0.2f);
        } else {
            // With no network, no request is sent, and the refresh header is collapsed after 200
            // ms.
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.stopRefresh();
                }
            }, 200);
        }
    }

    /**
     * Requests entries from alreadyCount to alreadyCount + 20. The start is 0 for a first load or
     * refresh and the current size when paging, so 40 loaded entries ask for 40 to 60.
     */
    private void loadComments(float tag) {
        int alreadyCount = 0;
        if (0.3f == tag && comments != null) {
            alreadyCount = comments.size();
        }
        String uid;
        // uid is null for a logged-out user.
        if (AccountManager.getInstance().isLoggedIn()) {
            uid = AccountManager.getInstance().getUserId();
        } else {
            uid = null;
        }
        // Only the first load sends commentId; refresh and paging send null.
        if (tag == 0.1f) {
            CommentApi.getInstance().getComments(courseId, commentId, uid, alreadyCount, alreadyCount + 20, loadCallback, tag);
        } else {
            CommentApi.getInstance().getComments(courseId, null, uid, alreadyCount, alreadyCount + 20, loadCallback, tag);
        }
    }

    /**
     * Besides the base behaviour, refreshes the empty tip and shows the input bar.
     */
    @Override
    protected void showDataView() {
        super.showDataView();
        updateEmptyTips();
        inputBar.setVisibility(View.VISIBLE);
    }

    /**
     * INVISIBLE keeps the input bar's space in the layout, unlike GONE; the same holds in
     * showLoadingView.
     */
    @Override
    protected void showFailedView() {
        super.showFailedView();
        emptyTips.setVisibility(View.GONE);
        inputBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // InputBar正在编辑评论时，点击InputBar上方区域则恢复InputBar并消费该事件
        if (ev.getAction() == MotionEvent.ACTION_DOWN && inputBar.getVisibility() == View.VISIBLE && inputBar.getDBCommentWhenTouch() != null) {
            // Screen y of the input bar's top edge. A press above it resets the bar and is
            // consumed, so the list never receives it.
            int[] location = new int[2];
            inputBar.getLocationOnScreen(location);
            if (ev.getY() < location[1]) {
                inputBar.reset();
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void showLoadingView() {
        super.showLoadingView();
        emptyTips.setVisibility(View.GONE);
        inputBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void finish() {
        // The null check covers finish being called before initViews has run.
        if (inputBar != null) {
            inputBar.hideKeyboard();
        }
        super.finish();
    }

    /**
     * Uses the page-append tag, so handleSuccess adds the results to the existing list.
     */
    @Override
    public void onLoadMore() {
        loadComments(0.3f);
    }

    public String getCourseId2() {
        return courseId;
    }

    @Override
    protected boolean hasFragment() {
        return false;
    }

    /**
     * Starts a top-level comment with no reply fields. Its text is restored from preferences keyed
     * with a null comment id.
     */
    @Override
    public void onToCommentMode() {
        DBComment dbComment = new DBComment();
        dbComment.setType(0);
        dbComment.setCourseId(courseId);
        dbComment.setContent(InputBarPreferences.getPreferenceText(0, courseId, null));
        dbComment.setStatistics(statistics.toString());
        inputBar.setComment(dbComment, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The input bar sees each result after the base handling.
        if (inputBar.handleActivityResult(requestCode, resultCode, data)) {

        }
    }

    @Override
    public void onBackPressed() {
        // While the input bar's more panel is shown, the back press is not passed on, so the
        // screen stays open.
        if (!inputBar.isMoreViewShown()) {
            super.onBackPressed();
        }
    }

    /**
     * On a UserEvent, reloads this course's local DB comments, but only while the data view is
     * shown.
     */
    public void onEvent(UserEvent userEvent) {
        if (dataView.getVisibility() == View.VISIBLE) {
            List<DBComment> dbComments = CommentQueries.getCourseComments(CommentActivity.this, courseId);
            adapter.setDbComments(dbComments);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * On a UserChangeEvent, clears the local DB comments from the adapter while the data view is
     * shown.
     */
    public void onEvent(UserChangeEvent userChangeEvent) {
        if (dataView.getVisibility() == View.VISIBLE) {
            adapter.setDbComments(null);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Acts only on type-0 comments for this course, while the user is logged in and the data view
     * is shown; getCourseId must not be null here.
     */
    public void onEventMainThread(CommentSendEvent event) {
        if (event.getComment().getType() == 0 && AccountManager.getInstance().isLoggedIn() && dataView.getVisibility() == View.VISIBLE && event.getComment().getCourseId().equals(courseId)) {
            if (event.getStatus() == CommentSendEvent.SendStatus.SUCCESS) {
                // On SUCCESS the event content is stored as the comment id before the adapter adds
                // or updates the entry. Other statuses pass the comment through unchanged.
                event.getComment().setCommentId(event.getContent());
            }
            adapter.addOrUpdateDbComment(event.getComment());
            updateEmptyTips();
        }
    }

}
