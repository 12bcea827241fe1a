/*
 * Loads and submits the user's interest categories for the preference screen. onCreateView builds
 * a three-column grid with a tips header, shows the loading view and starts loadCategories. That
 * call refreshes the user profile first, then fetches recommended categories into the adapter,
 * preselecting the ids already stored on the current user. A failure at either step shows the
 * failed view, and tapping it retries. onNextRequested sends the selected ids to the server. On
 * success it stores them on the current user, posts a LogoutEvent and closes the activity.
 */
package cn.welsadex.course.control.guide.likesetting;

import de.greenrobot.event.EventBus;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.welsadex.course.R;
import cn.welsadex.course.common.activity.BaseActivity;
import cn.welsadex.course.common.analytics.AnalyticsHelper;
import cn.welsadex.course.common.widget.listview.grid.GridListView;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.api.BaseApi;
import cn.welsadex.course.control.api.CourseApi;
import cn.welsadex.course.control.api.FriendApi;
import cn.welsadex.course.control.api.UserApi;
import cn.welsadex.course.control.events.Events.LogoutEvent;
import cn.welsadex.course.control.guide.register.InterestGridAdapter;
import cn.welsadex.course.control.guide.register.RegisterStepFragment;
import cn.welsadex.course.domain.entity.category.Category;
import cn.welsadex.course.domain.entity.user.User;
import cn.welsadex.course.utils.Logger;
import cn.welsadex.course.utils.ToastUtil;

import java.util.List;

public class PersonalPreferenceFragment extends RegisterStepFragment {

    private GridListView gridList;

    /**
     * Only one of the loading, content and failed views is visible at a time; contentView is the
     * grid itself.
     */
    private View failedView;
    private View loadingView;
    private View contentView;
    private TextView tipsText;

    private InterestGridAdapter adapter;

    /**
     * Final step of loadCategories. Both branches return early when the activity is gone or
     * destroyed, because the views and adapter belong to that activity.
     */
    private BaseApi.ApiCallback<List<Category>> categoryCallback = new BaseApi.ApiCallback<List<Category>>() {

        @Override
        public void onSuccess(List<Category> data, Object userData) {
            if (getActivity() == null || ((BaseActivity) getActivity()).hasDestroyed()) return;

            adapter.setCategories(data);
            // Preselection uses the category ids on the current user, which loadCategories
            // refreshed just before this request; a null or empty array leaves nothing selected.
            if (AccountManager.getInstance().isLoggedIn()) {
                String[] categories = AccountManager.getInstance().getCurrentUser().getCategoryIds();
                if (categories != null && categories.length > 0) {
                    adapter.setSelectedIds(categories);
                }
            }
            adapter.notifyDataSetChanged();
            showDataView();
            // The tips text is changed 200 ms after the grid is shown, posted through the grid
            // view.
            gridList.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tipsText.setText(R.string.register_select_interest);
                }
            }, 200);
        }

        @Override
        public void onError(Exception error, Object userData) {
            if (getActivity() == null || ((BaseActivity) getActivity()).hasDestroyed()) return;

            error.printStackTrace();
            showFailedView();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without an activity the layout is not built and the superclass view is returned, so none
        // of the view fields are set.
        if (getActivity() == null) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        Logger.debug("PersonalPreferenceFragment", "onCreateView");

        // The superclass view is created but not used; this fragment returns its own layout.
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.fragment_register_select_instertests, container, false);

        failedView = v.findViewById(R.id.load_failed_view);
        loadingView = v.findViewById(R.id.loading_view);

        gridList = (GridListView) v.findViewById(R.id.listview);
        contentView = gridList;

        gridList.setPullRefreshEnable(false);
        gridList.setPullLoadEnable(false);

        int marginLeft = getResources().getDimensionPixelSize(R.dimen.like_setting_grid_space);
        gridList.setHorizontalSpacing(marginLeft);//设置水平间隙
        gridList.setRowItemMarginLeft(marginLeft);//设置每个Item距离左边界的距离
        gridList.setRowItemMarginRight(marginLeft);//设置每个Item距离右边界的距离
        gridList.setRequestColumns(3);//设置每行的列数

        // Inflated with the grid as parent but not attached, so the header gets layout params from
        // the grid and is added only through addHeaderView.
        View header = inflater.inflate(R.layout.view_head_like_setting, gridList, false);
        tipsText = (TextView) header.findViewById(R.id.tips_textview);
        gridList.addHeaderView(header);

        adapter = new InterestGridAdapter(getActivity());

        gridList.setAdapter(adapter);

        failedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showLoadingView();
                loadCategories();
            }
        });

        // Starts in the loading state; the callbacks later switch to the data or failed view.
        showLoadingView();
        loadCategories();

        return v;
    }

    /**
     * 先刷新当前用户资料，再请求推荐分类信息
     */
    private void loadCategories() {
        // Profile first, categories second, so the preselection reads fresh category ids; the
        // second request is only made if the activity is still alive.
        FriendApi.getInstance().loadProfile(AccountManager.getInstance().getUserId(), AccountManager.getInstance().getToken(),
                new BaseApi.ApiCallback<User>() {
                    @Override
                    public void onSuccess(User data, Object userData) {

                        // The refreshed profile is stored before the activity check, so it is kept
                        // even if the screen was closed meanwhile.
                        AccountManager.getInstance().updateUser(null, data);

                        if (getActivity() == null || ((BaseActivity) getActivity()).hasDestroyed()) return;
                        CourseApi.getInstance().getRecommendCategories(categoryCallback, "PersonalPreferenceFragment");
                    }

                    @Override
                    public void onError(Exception error, Object usrData) {
                        if (getActivity() == null || ((BaseActivity) getActivity()).hasDestroyed()) return;
                        error.printStackTrace();
                        showFailedView();
                    }
                }, "PersonalPreferenceFragment");
    }

    private boolean hasSelection() {
        // False before onCreateView creates the adapter, and false with nothing selected.
        return adapter != null && adapter.getSelectedCount() > 0;
    }

    @Override
    public String getPageName() {
        return "PersonalPreferenceFragment";
    }

    @Override
    public void readFindTag() {
        // Back from either the toolbar or the back key just closes the screen without saving the
        // selection.
        getActivity().finish();
    }

    @Override
    public void onNextRequested() {
        // At least one category must be selected; otherwise only a toast is shown and nothing is
        // sent.
        if (!hasSelection()) {
            ToastUtil.showToast(getActivity(), R.string.please_select_more_than_one_like);
        } else {
            // The same selection goes out twice: as one id string for the request, and as an array
            // passed as the last argument, which the success callback receives back as userData.
            String sendId = adapter.getSelectedIdString();
            final String[] categories = adapter.getSelectedIds();
            UserApi.getInstance().updateCategories(AccountManager.getInstance().getToken(), AccountManager.getInstance().getUserId(), sendId, new BaseApi.ApiCallback<String>() {
                @Override
                public void onSuccess(String data, Object userData) {
                    //把分类的数据设置到当前登录的用户实体中
                    String[] categories = (String[]) userData;
                    // Stores the ids read back from userData on the current user, then posts
                    // LogoutEvent on the default EventBus; both happen even if the activity is
                    // already gone.
                    AccountManager.getInstance().getCurrentUser().setCategoryIds(categories);
                    EventBus.getDefault().post(new LogoutEvent());

                    if (getActivity() == null || ((BaseActivity) getActivity()).hasDestroyed()) return;
                    getActivity().finish();
                }

                @Override
                public void onError(Exception error, Object userData) {
                    if (getActivity() == null || ((BaseActivity) getActivity()).hasDestroyed()) return;
                    error.printStackTrace();

                    // On failure the screen stays open with the selection kept, so the user can
                    // submit again.
                    ToastUtil.showToast(getActivity(), R.string.commit_fail);
                }
            }, categories);
        }
    }

    /**
     * The three show methods rely on the views found in onCreateView.
     */
    protected void showDataView() {
        Logger.debug("PersonalPreferenceFragment", "show data view");
        loadingView.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
        failedView.setVisibility(View.GONE);
    }

    protected void showFailedView() {
        Logger.debug("PersonalPreferenceFragment", "show failed view");
        loadingView.setVisibility(View.GONE);
        contentView.setVisibility(View.GONE);
        failedView.setVisibility(View.VISIBLE);
    }

    protected void showLoadingView() {
        Logger.debug("PersonalPreferenceFragment", "show loading view");
        loadingView.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.GONE);
        failedView.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logs the category-page analytics event each time the fragment is created.
        AnalyticsHelper.onEvent(getActivity(), "eventID_click_signup_categorypage");
    }
}
