/*
 * Shows one subject: a cover header, a description header and a list of its commodities and
 * related subjects. The title bar fades in over the cover as the user scrolls. onCreate reads the
 * subject id and optional source extras, builds the list and headers, then calls
 * loadSubjectDetail. When that succeeds, it binds the detail into the headers and adapter and then
 * calls loadCommodities, which appends further commodity pages. Each request carries a float
 * action code (0.1 first load, 0.2 refresh, 0.3 load more) that comes back as the extra and
 * decides which indicator stops and whether a failure view appears.
 */
package cn.welsadex.course.control.commodity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.welsadex.course.R;
import cn.welsadex.course.common.activity.LoadSwipeBackActivity;
import cn.welsadex.course.common.analytics.AnalyticsHelper;
import cn.welsadex.course.common.image.ImageLoader;
import cn.welsadex.course.common.widget.cover.AspectRatio;
import cn.welsadex.course.common.widget.listview.pulltorefresh.XListView;
import cn.welsadex.course.common.widget.toolbar.titlebar.LImageRTextTitle;
import cn.welsadex.course.control.api.BaseApi;
import cn.welsadex.course.control.api.SubjectApi;
import cn.welsadex.course.domain.entity.commodity.Commodity;
import cn.welsadex.course.domain.entity.commodity.SubjectDetail;
import cn.welsadex.course.utils.ScreenUtils2;

import java.util.List;

/**
 * 主题详情页面
 */
public class SubjectDetailActivity extends LoadSwipeBackActivity implements XListView.OnXListViewListener  {

    private LImageRTextTitle titleBar;
    private TextView descriptionView;
    private XListView listView;
    private ImageView coverView;

    /**
     * Title bar height, used as the fade distance. It can be 0 until layout has run.
     */
    private int titleBarHeight;

    private int coverWidth;
    private int coverHeight;

    private CommodityListAdapter adapter;

    private String subjectId;
    /**
     * Source context from the intent. -1 and null mean it was not given.
     */
    private int opSource = -1;
    private int opSourcePos = -1;
    private String opSourceSubjectId;

    /**
     * Latest detail response. bindSubjectDetail reads it, so it must be set first.
     */
    private SubjectDetail subjectDetail;

    // 0.1F: 首次加载, 0.2F: 下拉刷新
    private void loadSubjectDetail(float loadAction) {
        // Sends the subject id together with the source extras. loadAction comes back as the
        // callback's extra.
        SubjectApi.getInstance().loadSubjectDetail(subjectId, opSource, opSourceSubjectId, opSourcePos, new BaseApi.ApiCallback<SubjectDetail>() {
            public void handleSubjectDetail(SubjectDetail data, Object extra) {
                // Only a refresh has a pull spinner to stop here. A first load ends when
                // showDataView is called.
                if ((Float) extra == 0.2F) {
                    listView.stopRefresh();
                }
                subjectDetail = data;
                bindSubjectDetail();
                showDataView();
                // Load more stays off until the commodities request below reports a full page.
                // Commodities are fetched only after the detail, so the adapter already holds its
                // items and the page offset is counted from them.
                listView.setPullLoadEnable(false);

                //然后加载商品列表
                loadCommodities(0.1F);
            }

            @Override
            public void onSuccess(SubjectDetail data, Object extra) {
                handleSubjectDetail(data, extra);
            }

            @Override
            public void onError(Exception e, Object extra) {
                e.printStackTrace();
                float loadAction = (Float) extra;
                listView.stopRefresh();
                // Only a failed first load switches to the failure view. A failed refresh keeps
                // the old content.
                if (loadAction == 0.1F) {
                    showFailedView();
                }
            }
        }, loadAction);
    }

    /**
     * Overlay style used over the cover: the given background, a separate back icon and a hidden
     * title.
     */
    private void setTitleBarColor(int color) {
        titleBar.getTitleBar().setBackgroundColor(color);
        titleBar.getBackView().setImageResource(R.drawable.course_detail_back_selector);
        titleBar.getTitleView().setVisibility(View.INVISIBLE);
    }

    /**
     * Opens the screen without source context, so op_source and op_source_pos default to -1 and
     * the source subject id is null.
     */
    public static void start(Context context, String subjectId) {
        Intent intent = new Intent(context, SubjectDetailActivity.class);
        intent.putExtra("subject_id", subjectId);
        context.startActivity(intent);
    }

    public static void start(Context context, String subjectId, int opSource, String opSourceSubjectId, int opSourcePos) {
        Intent intent = new Intent(context, SubjectDetailActivity.class);
        intent.putExtra("subject_id", subjectId);
        intent.putExtra("op_source", opSource);
        intent.putExtra("op_source_pos", opSourcePos);
        intent.putExtra("op_source_subject_id", opSourceSubjectId);
        context.startActivity(intent);
    }

    public static void start(Context context, String subjectId, int opSource, int opSourcePos) {
        Intent intent = new Intent(context, SubjectDetailActivity.class);
        intent.putExtra("subject_id", subjectId);
        intent.putExtra("op_source", opSource);
        intent.putExtra("op_source_pos", opSourcePos);
        context.startActivity(intent);
    }

    // 0.1F: 首次加载, 0.3F: 加载更多
    private void loadCommodities(float loadAction) {
        if (adapter == null) return;
        // The next page starts at the adapter's count of trailing commodities and asks for 20
        // more, e.g. offset 20 requests 20 to 40.
        int offset = adapter.countTrailingCommodities();
        SubjectApi.getInstance().loadSubjectCommodities(subjectId, offset, offset + 20, new BaseApi.ApiCallback<List<Commodity>>() {

            public void handleCommodities(List<Commodity> data, Object extra) {
                // Responses that arrive after the activity is destroyed are ignored, since its
                // views are gone.
                if (mIsDestroyed) return;
                float loadAction = (Float) extra;
                int count = data.size();
                if (loadAction == 0.3F) {
                    listView.stopLoadMore();
                }
                // Exactly 20 items turn load more on. A shorter page turns it off.
                listView.setPullLoadEnable(count == 20);
                adapter.appendCommodityPairs(data);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onSuccess(List<Commodity> data, Object extra) {
                handleCommodities(data, extra);
            }

            @Override
            public void onError(Exception e, Object extra) {
                if (mIsDestroyed) return;
                e.printStackTrace();
                float loadAction = (Float) extra;
                listView.stopRefresh();
                if (loadAction == 0.3F) {
                    listView.showLoadMoreFailed();
                }
            }

        }, loadAction);
    }

    /**
     * Solid style once the cover has scrolled away: normal background, normal back icon and a
     * visible title.
     */
    private void setTitleBarDefault() {
        titleBar.getTitleBar().setBackgroundColor(getResources().getColor(R.color.bg_title_bar));
        titleBar.getBackView().setImageResource(R.drawable.title_back_image_normal);
        titleBar.getTitleView().setVisibility(View.VISIBLE);
    }

    private void initTitleBar() {
        titleBar = (LImageRTextTitle) findViewById(R.id.titleBar);
        titleBar.getBackView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // This is often 0 here because the view has not been measured yet. onScroll reads it again
        // when needed.
        titleBarHeight = titleBar.getMeasuredHeight();
        setTitleBarColor(getResources().getColor(R.color.transparent));
    }

    private void readIntentExtras() {
        subjectId = getIntent().getStringExtra("subject_id");
        opSource = getIntent().getIntExtra("op_source", -1);
        opSourcePos = getIntent().getIntExtra("op_source_pos", -1);
        opSourceSubjectId = getIntent().getStringExtra("op_source_subject_id");
    }

    private void initListView() {
        initTitleBar();
        bindViews();
        listView = (XListView) findViewById(R.id.listview);
        View descriptionView = LayoutInflater.from(this).inflate(R.layout.commodity_subject_detail_description, null);
        View subjectHeaderView = LayoutInflater.from(this).inflate(R.layout.commodity_subject_item, null);
        // The cover header is added before the description header, and onScroll's position checks
        // rely on this order.
        listView.addHeaderView(subjectHeaderView);
        listView.addHeaderView(descriptionView);
        listView.setAdapter(adapter);
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        listView.setXListViewListener(this);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {}

            // While the first visible position is before the last header, the bar's alpha follows
            // the cover. Past that point the solid style is used.
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // 封面可见时标题栏随滚动逐渐变为不透明
                if (firstVisibleItem < (listView.getHeaderViewsCount() - 1)) {
                    if (titleBarHeight <= 0) {
                        titleBarHeight = titleBar.getMeasuredHeight();
                    }
                    int startYAlpha = titleBarHeight;
                    // At position 1, the first child on screen is taken as the cover. Its visible
                    // height, capped at the bar height, decides how transparent the bar stays.
                    if (firstVisibleItem == 1) {
                        View subjectCover = listView.getChildAt(0);
                        startYAlpha = Math.min(subjectCover.getHeight() - Math.abs(subjectCover.getTop()), titleBarHeight);
                        startYAlpha = Math.max(startYAlpha, 0);
                    }
                    // Example: with a 100 px bar and a 300 px cover whose top is at -250, 50 px is
                    // visible, so alpha is (100-50)*255/100 = 127. At position 0, startYAlpha
                    // equals the bar height and alpha is 0.
                    int alpha = (titleBarHeight - startYAlpha) * 255 / titleBarHeight;
                    int color = Color.argb(alpha, 255, 255, 255);
                    setTitleBarColor(color);
                } else {
                    setTitleBarDefault();
                }
            }
        });
        // From here on the list uses this adapter instance, and later loads fill it.
        adapter = new CommodityListAdapter(this, subjectId);
        listView.setAdapter(adapter);

        this.descriptionView = (TextView) descriptionView.findViewById(R.id.subject_description);

        coverView = (ImageView) subjectHeaderView.findViewById(R.id.subject_cover);
        coverWidth = ScreenUtils2.getScreenWidth(this);
        // The cover header is sized to the full screen width with the same aspect helper that
        // SubjectAdapter uses for its rows.
        coverHeight = AspectRatio.scaleBy8x19Alt(coverWidth);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) coverView.getLayoutParams();
        params.height = coverHeight;
        params.width = coverWidth;
        coverView.setLayoutParams(params);

        setDataView(listView);
    }

    private void bindSubjectDetail() {
        String description = subjectDetail.getDescription();
        // An empty or null description hides the description text completely.
        if (!TextUtils.isEmpty(description)) {
            this.descriptionView.setVisibility(View.VISIBLE);
            this.descriptionView.setText(description);
        } else {
            this.descriptionView.setVisibility(View.GONE);
        }
        ImageLoader.with(this).displaySized(subjectDetail.getCover(), coverView, coverWidth, coverHeight, null);

        // The title view is inside the inflated cover header. The activity can find it because the
        // header is part of the list.
        TextView titleTextView = (TextView) findViewById(R.id.subject_title);
        titleTextView.getPaint().setFakeBoldText(true);
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.subject_detail_title_text));
        titleTextView.setText(subjectDetail.getTitle());
        // An empty title makes the title bar show the generic subject detail string.
        if (TextUtils.isEmpty(subjectDetail.getTitle())) {
            titleBar.setTitle(R.string.subject_detail);
        } else {
            titleBar.setTitle(subjectDetail.getTitle());
        }
        // Replaces the adapter contents with the detail's commodities and related subjects.
        // loadCommodities appends later pages.
        adapter.setItems(subjectDetail.getCommodities(), subjectDetail.getRelativeSubjects());
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onRetry() {
        super.onRetry();
        showLoadingView();
        loadSubjectDetail(0.1F);
    }

    @Override
    public void onRefresh() {
        loadSubjectDetail(0.2F);
    }

    @Override
    public void onLoadMore() {
        loadCommodities(0.3F);
    }

    @Override
    protected String getStatisticTag() {
        return "SubjectDetailActivity";
    }

    @Override
    protected boolean hasFragment() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subject_detail);
        readIntentExtras();
        initListView();
        showLoadingView();
        loadSubjectDetail(0.1F);
        AnalyticsHelper.onEvent(this, "eventID_click_purchaseListPage");
    }
}
