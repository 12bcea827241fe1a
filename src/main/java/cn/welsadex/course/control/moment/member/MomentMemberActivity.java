/*
 * Shows the members of one moment in a pull-to-refresh list, with a horizontal strip of newly
 * joined users as the list header. onCreate reads the moment id, builds the views, shows the
 * loading view and calls loadMembers with ACTION_INIT. Each load sends two requests: a paged
 * member request and a new-user request, both tagged with the same action float. Each callback
 * reads that tag back to decide whether to clear rows, stop the refresh or load-more indicator, or
 * show the failed view. The activity owns the members and newUsers lists and hands the same
 * instances to the two adapters, so the callbacks change those lists in place and then notify the
 * adapters.
 */
package cn.welsadex.course.control.moment.member;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.welsadex.course.R;
import cn.welsadex.course.common.activity.LoadSwipeBackActivity;
import cn.welsadex.course.common.widget.listview.pulltorefresh.XListView;
import cn.welsadex.course.common.widget.toolbar.titlebar.LImageRTextTitle;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.api.BaseApi;
import cn.welsadex.course.control.api.MomentApi;
import cn.welsadex.course.control.events.Events;
import cn.welsadex.course.control.events.UserChangeEvent;
import cn.welsadex.course.control.moment.MomentCache;
import cn.welsadex.course.domain.entity.user.BaseUser;
import cn.welsadex.course.utils.NetworkUtil;

import de.greenrobot.event.EventBus;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MomentMemberActivity extends LoadSwipeBackActivity implements XListView.OnXListViewListener {

    // Load actions, passed to the API as the request tag
    private static final float ACTION_INIT = 0.1F;
    private static final float ACTION_REFRESH = 0.2F;
    private static final float ACTION_LOAD_MORE = 0.3F;

    /**
     * Read from the "moment_id" extra and passed to both API calls and both adapters.
     */
    private String momentId;
    /**
     * Ids already placed in newUsers; every load refetches new users, so this set keeps repeated
     * responses from adding the same user twice.
     */
    private Set<String> newUserIds;
    /**
     * The same instance is given to memberAdapter, so it is only cleared and appended to, never
     * reassigned.
     */
    private List<BaseUser> members;
    /**
     * Shared in the same way with newUserAdapter; each new batch is inserted at the front.
     */
    private List<BaseUser> newUsers;

    private XListView memberList;
    private TextView newUserCount;
    private View newUserLayout;

    private MomentNewUserAdapter newUserAdapter;
    private MomentMemberAdapter memberAdapter;

    /**
     * Launch helper that puts the moment id under the extra key that readMomentId reads.
     */
    public static void start(Context context, String momentId) {
        Intent intent = new Intent(context, MomentMemberActivity.class);
        intent.putExtra("moment_id", momentId);
        context.startActivity(intent);
    }

    private BaseApi.ApiCallback<List<BaseUser>> memberCallback = new BaseApi.ApiCallback<List<BaseUser>>() {

        public void handleResult(List<BaseUser> users, Object tag) {
            // Unboxes the tag given in loadMembers so the == checks below match the exact
            // constant; a tag of another type would throw ClassCastException.
            float action = (Float) tag;
            // The refresh indicator is stopped for every action, not only ACTION_REFRESH.
            memberList.stopRefresh();
            // The first load, including a retry, swaps the loading view for the list and drops any
            // earlier rows.
            if (ACTION_INIT == action) {
                showDataView();
                members.clear();
            } else if (ACTION_LOAD_MORE == action) {
                memberList.stopLoadMore();
            } else if (ACTION_REFRESH == action) {
                members.clear();
            }
            // A full page means more may follow: 20 users enables pull-up loading, while 13 marks
            // the last page and disables it.
            memberList.setPullLoadEnable(20 == users.size());
            members.addAll(users);
            memberAdapter.notifyDataSetChanged();
        }

        @Override
        public void onError(Exception e, Object tag) {
            float action = (Float) tag;
            memberList.stopRefresh();
            // Only a failed first load shows the failed view; a failed refresh or load-more keeps
            // the rows already shown.
            if (action == ACTION_INIT) {
                showFailedView();
            } else if (action == ACTION_LOAD_MORE) {
                memberList.stopLoadMore();
            }
        }

        @Override
        public void onSuccess(List<BaseUser> users, Object tag) {
            handleResult(users, tag);
        }
    };

    private BaseApi.ApiCallback<List<BaseUser>> newUserCallback = new BaseApi.ApiCallback<List<BaseUser>>() {

        public void handleResult(List<BaseUser> users, Object tag) {
            // Runs on every successful response, even an empty one, and before any filtering.
            MomentCache.markNewMember(getApplication(), momentId);
            if (users.size() > 0) {
                // Drop users that are already shown
                for (int i = users.size() - 1; i >= 0; i--) {
                    String id = users.get(i).getId();
                    if (newUserIds.contains(id)) {
                        users.remove(i);
                    } else {
                        newUserIds.add(id);
                    }
                }
            }
            // Prepends the filtered batch so the newest arrivals come first; the response list
            // itself has been changed above.
            newUsers.addAll(0, users);
            if (newUsers.isEmpty()) {
                setNewUserVisible(false);
            } else {
                setNewUserVisible(true);
                // The badge shows the exact count below 99, so 42 gives "42", while 99 or more
                // gives "99+".
                String count = newUsers.size() < 99 ? String.valueOf(newUsers.size()) : "99+";
                newUserCount.setText(count);
                newUserAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onError(Exception exception, Object tag) {
            exception.printStackTrace();
            // A failed fetch hides the strip only if no new users were ever shown.
            if (newUsers.isEmpty()) {
                setNewUserVisible(false);
            }
        }

        @Override
        public void onSuccess(List<BaseUser> data, Object tag) {
            handleResult(data, tag);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.moment_member_activity);
        members = new ArrayList<>();
        newUsers = new ArrayList<>();
        newUserIds = new HashSet<>();
        // Must run before initViews, because both adapters take momentId in their constructors.
        readMomentId();
        initViews();
        showLoadingView();
        loadMembers(ACTION_INIT);
        // Posts an event carrying the moment id on the default bus, only for a logged-in account.
        if (AccountManager.getInstance().isLoggedIn()) {
            EventBus.getDefault().post(new Events.TextHolder(momentId));
        }
    }

    /**
     * Hides the strip by setting its height to 0 rather than removing the header, so it can be
     * shown again by restoring the dimension height.
     */
    private void setNewUserVisible(boolean visible) {
        ViewGroup.LayoutParams params = newUserLayout.getLayoutParams();
        params.height = visible ? getResources().getDimensionPixelSize(R.dimen.moment_member_new_user_height) : 0;
        newUserLayout.setLayoutParams(params);
    }

    private void readMomentId() {
        // Expects the launch intent to carry the extra, as start provides.
        momentId = getIntent().getExtras().getString("moment_id");
    }

    private void initViews() {
        LImageRTextTitle titleBar = (LImageRTextTitle) findViewById(R.id.title_bar);
        titleBar.getBackView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        bindViews();

        memberList = (XListView) findViewById(R.id.listView);
        memberList.setEmptyView(hintView);
        memberAdapter = new MomentMemberAdapter(this, momentId);
        memberAdapter.setMembers(members);
        memberList.setAdapter(memberAdapter);
        memberList.setXListViewListener(this);
        // Pull-up loading stays off until a first page of 20 users turns it on in memberCallback.
        memberList.setPullLoadEnable(false);
        memberList.setPullRefreshEnable(true);
        // Inflated against memberList without attaching it, so it gets list layout params and is
        // then added as a header below.
        View header = LayoutInflater.from(this).inflate(R.layout.moment_member_activity_header_new_user, memberList, false);
        newUserLayout = header.findViewById(R.id.moment_member_new_user_layout);
        RecyclerView newUserList = (RecyclerView) newUserLayout.findViewById(R.id.moment_member_new_user_list);
        newUserList.setHasFixedSize(true);
        newUserList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // Sets the item change animation to zero length for the strip.
        newUserList.getItemAnimator().setChangeDuration(0);
        newUserAdapter = new MomentNewUserAdapter(this, momentId);
        newUserAdapter.setUsers(newUsers);
        newUserList.setAdapter(newUserAdapter);
        newUserCount = (TextView) newUserLayout.findViewById(R.id.moment_member_new_user);
        memberList.addHeaderView(header);
        ((TextView) hintView.findViewById(R.id.no_content_hint_textview)).setText(R.string.moment_member_no_user);
        setDataView(memberList);
    }

    @Override
    protected void onRetry() {
        // A retry goes back through the loading view and the ACTION_INIT path.
        super.onRetry();
        showLoadingView();
        loadMembers(ACTION_INIT);
    }

    @Override
    public void onRefresh() {
        loadMembers(ACTION_REFRESH);
    }

    @Override
    public void onLoadMore() {
        loadMembers(ACTION_LOAD_MORE);
    }

    private void loadMembers(float action) {
        // Init and refresh start at offset 0; load-more continues after the rows held, so 40
        // loaded members give offset 40.
        int offset = memberAdapter == null || action == ACTION_INIT || action == ACTION_REFRESH ? 0 : members.size();
        // Its result is not checked; both requests below are sent either way.
        NetworkUtil.checkNetworkAndShowToast(getApplicationContext());
        MomentApi.getInstance().getUsers(momentId, offset, memberCallback, action);
        // New users are refetched with every action, which is why newUserCallback filters by
        // newUserIds.
        MomentApi.getInstance().getNewUsers(momentId, newUserCallback, action);
    }

    @Override
    protected String getStatisticTag() {
        return "MomentMemberActivity";
    }

    /**
     * Named after greenrobot EventBus's main-thread convention; a user change hides the new-user
     * strip.
     */
    public void onEventMainThread(UserChangeEvent event) {
        setNewUserVisible(false);
    }

    @Override
    protected boolean hasFragment() {
        return false;
    }
}
