/*
 * Final page of the profile-completion flow, listing recommended users that the new account can
 * follow. When the page is shown it requests the list with the pending user's id and token,
 * passing a load-type float that comes back as the callback's extra. It then fills the adapter and
 * shows an empty hint when the list is empty. Pressing next logs the pending user in, clears it,
 * sends the ids still marked as followed in one batch request, and closes the host activity with
 * RESULT_OK. The load callbacks cast the host to PerfectUserProfileActivity, so this page expects
 * to live inside it.
 */
package cn.welsadex.course.control.guide.register;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import android.content.DialogInterface;

import cn.welsadex.course.R;
import cn.welsadex.course.common.analytics.AnalyticsHelper;
import cn.welsadex.course.common.widget.dialog.ConfirmDialog2;
import cn.welsadex.course.common.widget.listview.pulltorefresh.XListView;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.account.AccountStorage;
import cn.welsadex.course.control.account.UserInfoUpdater;
import cn.welsadex.course.control.api.BaseApi;
import cn.welsadex.course.control.api.FriendApi;
import cn.welsadex.course.control.api.UserApi3;
import cn.welsadex.course.control.guide.GuidePreferences;
import cn.welsadex.course.domain.entity.user.BaseUser;
import cn.welsadex.course.domain.entity.user.User;
import cn.welsadex.course.utils.ImageUtil;
import cn.welsadex.course.utils.Logger;
import cn.welsadex.course.utils.NetworkUtil;
import cn.welsadex.course.utils.ScreenUtils2;
import cn.welsadex.course.utils.ToastUtil;
import cn.welsadex.course.utils.statistics.KeyboardUtils;
import cn.welsadex.course.utils.statistics.ViewMarginUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 注册成功选择关注达人
 */
public class FollowProvidersFragment extends RegisterStepFragment implements XListView.OnXListViewListener {

    private XListView listView;
    private FollowProvidersAdapter adapter;
    private View contentView;
    private View emptyHintView;
    private View loadingView;

    /**
     * Exit confirmation, built on first use by readFindTag and reused after that.
     */
    private ConfirmDialog2 exitDialog = null;

    /**
     * Replaced as a whole by each successful load and handed to the adapter by refreshList.
     */
    private List<BaseUser> providers = new ArrayList<>();


    /**
     * Reads the pending user directly, so it must only run while one is set. type travels through
     * as the callback's extra, and handleSuccess uses it to decide whether to stop a pull refresh.
     */
    private void loadProviders(float type) {
        UserApi3.getInstance().loadUserInfo(AccountManager.getInstance().getPendingUser().getId()
                , AccountManager.getInstance().getPendingUser().getToken(), followCallback, type);
    }

    /**
     * Pull refresh and load-more are switched off in initListView, so these listener methods do
     * nothing.
     */
    @Override
    public void onRefresh() {
    }

    @Override
    public void onLoadMore() {
    }

    @Override
    public void onShow() {
        super.onShow();
        // Reloads each time the page is shown. It uses 0.1, so the success path does not stop a
        // pull refresh.
        loadProviders(0.1F);
    }

    private void initListView(View view) {
        listView = (XListView) view.findViewById(R.id.listview);
        // The hint is added as a list header before the adapter is set, so it stays above any rows
        // and is shown or hidden rather than removed.
        addEmptyHint();
        adapter = new FollowProvidersAdapter(getActivity());
        listView.setAdapter(adapter);
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        listView.setXListViewListener(this);
        loadingView = view.findViewById(R.id.loading_view);
        // The loading indicator stays visible until the first load succeeds or fails.
        loadingView.setVisibility(View.VISIBLE);
    }

    private void addEmptyHint() {
        View hint = LayoutInflater.from(getActivity()).inflate(R.layout.no_content_hint_view, listView, false);
        emptyHintView = hint.findViewById(R.id.no_content_hint_view);
        ImageView emptyImage = (ImageView) hint.findViewById(R.id.no_content_hint_imageview);
        TextView emptyText = (TextView) hint.findViewById(R.id.no_content_hint_textview);
        emptyImage.setImageDrawable(ImageUtil.getDrawable(getActivity(), R.drawable.homepage_search));
        emptyText.setText(R.string.add_friends_hint_recommend_no_friends);
        // Pushes the hint down to about mid-screen: the top margin is half the screen height minus
        // the my_course_top dimension. For example, 1920 px / 2 - 200 px = 760 px.
        ViewMarginUtils.setMargins(emptyHintView, 0, (int) (ScreenUtils2.getScreenHeight(getActivity()) / 2 - this.getResources().getDimension(R.dimen.my_course_top)), 0, 0);
        listView.addHeaderView(hint);
        emptyHintView.setVisibility(View.GONE);
    }

    private BaseApi.ApiCallback<List<BaseUser>> followCallback = new BaseApi.ApiCallback<List<BaseUser>>() {
        @Override
        public void onSuccess(List<BaseUser> content, Object extra) {
            handleSuccess(content, extra);
        }

        public void handleSuccess(List<BaseUser> content, Object extra) {
            // Drops responses that arrive after the host activity is gone or destroyed, since the
            // views below may no longer be usable.
            if ((getActivity() == null) || ((PerfectUserProfileActivity)getActivity()).hasDestroyed()) {
                return;
            }
            Float pullType = (Float) extra;
            // A null body goes to onError, which stops the refresh and hides the loading view but
            // leaves the current list as it was.
            if (content == null) {
                onError(new Exception(" response is null "), extra);
            } else {
                providers = content;
                // Only load type 0.2 ends a pull refresh; the 0.1 used by onShow skips this step.
                if (pullType.equals(0.2F)) {
                    listView.stopRefresh();
                }
                refreshList();
                loadingView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onError(Exception e, Object extra) {
            if ((getActivity() == null) || ((PerfectUserProfileActivity)getActivity()).hasDestroyed()) {
                return;
            }
            e.printStackTrace();
            listView.stopRefresh();
            loadingView.setVisibility(View.GONE);
        }
    };

    private BaseApi.ApiCallback<List<String>> registerCallback = new BaseApi.ApiCallback<List<String>>() {
        @Override
        public void onSuccess(List<String> strings, Object o) {
            handleSuccess(strings, o);
        }

        // The logged-in user's info is refreshed whether the batch follow succeeds or fails.
        public void handleSuccess(List<String> strings, Object o) {
            UserInfoUpdater.getInstance().refreshUserInfo(null);
        }

        @Override
        public void onError(Exception e, Object o) {
            e.printStackTrace();
            UserInfoUpdater.getInstance().refreshUserInfo(null);
        }
    };

    private void refreshList() {
        adapter.setUsers(providers);
        adapter.notifyDataSetChanged();
        // The adapter holds the same list instance as this field, so both read the same data.
        if (providers.isEmpty()) {
            emptyHintView.setVisibility(View.VISIBLE);
        } else {
            emptyHintView.setVisibility(View.GONE);
        }
    }

    private int getFollowedCount() {
        return adapter != null ? adapter.getCheckedCount() : 0;
    }

    @Override
    public String getPageName() {
        return "RegFollowProvidersFragment";
    }

    /**
     * Runs when back is pressed on the page the flow started on. Confirming discards the pending
     * user, hides the keyboard and finishes the activity; cancelling only closes the dialog.
     */
    @Override
    public void readFindTag() {
        if (exitDialog == null) {
            exitDialog = new ConfirmDialog2.ConfirmDialogBuilder(getActivity()).setTitle(getString(R.string.tip)).setMessage(getString(R.string.perfect_profile_save_personal_data))
                        .setPositiveButton(R.string.dialog_confirm).setNegativeButton(R.string.dialog_cancel).build();
            exitDialog.setListener(new ConfirmDialog2.ConfirmDialogListener() {
                @Override
                public void onPositive(DialogInterface dialog) {
                    exitDialog.dismiss();
                    AccountManager.getInstance().setPendingUser((User) null);
                    KeyboardUtils.hideKeyboard(getActivity());
                    getActivity().finish();
                }

                @Override
                public void onNegative(DialogInterface dialog) {
                    exitDialog.dismiss();
                }
            });
        }
        exitDialog.show();
    }

    @Override
    public void onNextRequested() {
        // Everything below reads the pending user, so without one this step only logs and returns.
        if (AccountManager.getInstance().getPendingUser() == null) {
            Logger.debug("RegFollowProvidersFragment", "temp user null");
            return;
        }

        if (getFollowedCount() >= 0) {
            // Continues only when the network check passes; otherwise the user stays on this page.
            if (NetworkUtil.checkNetworkAndShowToast(getActivity())) {
                // Saves progress -1 for the pending user's id and then clears that user's like
                // setting.
                AccountStorage.getInstance().saveRegisterProgress(getActivity(), AccountManager.getInstance().getPendingUser().getId(), -1);
                GuidePreferences.clearLikeSetting(getActivity(), AccountManager.getInstance().getPendingUser().getId());
                // Order matters here. The pending user must be read for login before it is
                // cleared, and the follow request below takes its id and token from the account
                // manager after login.
                AccountManager.getInstance().loginUser(getActivity(), AccountManager.getInstance().getPendingUser());
                AccountManager.getInstance().setPendingUser((User) null);
                // Sends every row that is still flagged, which by default means all of them, as
                // one comma-joined id string, and the callback then refreshes user info. The
                // activity finishes without waiting for the response.
                FriendApi.getInstance().followUsersBatch(AccountManager.getInstance().getUserId(),
                        adapter.getCheckedIds(),
                        AccountManager.getInstance().getToken(),
                        4,
                        registerCallback, "RegFollowProvidersFragment");
                getActivity().setResult(Activity.RESULT_OK);
                getActivity().finish();
            }
        } else {
            ToastUtil.showToast(getActivity(), "请至少关注0人");
        }
    }

    @Override
    public void onHide() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The analytics event is recorded only when a host activity is attached.
        if(getActivity() == null){
            return;
        }
        AnalyticsHelper.onEvent(getActivity(),"eventID_click_signup_followingpage");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        contentView = inflater.inflate(R.layout.fragment_register_follow_providers, container, false);
        initListView(contentView);
        return contentView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops the reference to the inflated layout when the view is torn down; the list and the
        // other view fields keep their references.
        contentView = null;
    }

}
