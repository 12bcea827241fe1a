/*
 * Shows which phone contacts come back from the server as friends, strangers or unregistered
 * numbers. Loading runs in two stages: loadFriends reads the device contacts on an io thread, then
 * queryByPhones sends their joined, encoded numbers to the server. friendsCallback merges the
 * reply with the contact names, saves it to friendsStore, sorts it and hands it to the adapter.
 * Each request carries a float tag for its cause, 0.1f for a full load and 0.2f for
 * pull-to-refresh, and the tag decides which spinner or failure view is cleared. EventBus user
 * events either restart loading or show the login hint.
 */
package cn.welsadex.course.control.addfriends.phone;

import de.greenrobot.event.EventBus;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.welsadex.course.R;
import cn.welsadex.course.common.fragment.StateViewFragment;
import cn.welsadex.course.common.widget.listview.pulltorefresh.XListView;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.account.LoginActivity;
import cn.welsadex.course.control.api.BaseApi;
import cn.welsadex.course.control.api.UserApi3;
import cn.welsadex.course.control.events.SyncEvent;
import cn.welsadex.course.control.events.UserChangeEvent;
import cn.welsadex.course.control.events.UserEvent;
import cn.welsadex.course.domain.entity.addfriends.AddFriends;
import cn.welsadex.course.domain.entity.user.User;
import cn.welsadex.course.utils.DataUtils;
import cn.welsadex.course.utils.FriendListManager;
import cn.welsadex.course.utils.Logger;
import cn.welsadex.course.utils.UserUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AddFriendsPhoneFragment extends StateViewFragment implements XListView.OnXListViewListener {
    private View rootView = null;
    private XListView listView;
    /**
     * Set by the first onShow so later shows do not reload; after that only onReload, a hint tap
     * and UserEvent start full loads.
     */
    private boolean hasLoaded = false;

    private PhoneFriendsAdapter adapter;
    /**
     * True while the contact read runs; loadFriends returns at once while it is set, so a second
     * load started meanwhile is dropped.
     */
    private boolean loading = false;

    private List<User> phoneUsers;
    private AddFriends friends;
    private TextView hintText;

    /**
     * Receives the server's match for the contact numbers; param is the float tag given to
     * findFriendsByPhones. The getActivity check skips all view work once the fragment is
     * detached.
     */
    private BaseApi.ApiCallback<AddFriends> friendsCallback = new BaseApi.ApiCallback<AddFriends>() {

        @Override
        public void onSuccess(AddFriends data, Object param) {
            if (getActivity() != null) {
                friends = data;
                //合并手机通讯录信息和返回数据
                mergeContacts();

                float type = (Float) param;
                // stopRefresh runs for every tag, so the header spinner is cleared whether the
                // call came from a pull or a full load.
                listView.stopRefresh();
                if (type == 0.3f) {
                    listView.stopLoadMore();
                }
                //对数据进行排序
                friends.sort();
                refreshList();
            }
        }

        @Override
        public void onError(Exception e, Object tag) {
            e.printStackTrace();
            if (getActivity() != null) {
                float type = (Float) tag;
                listView.stopRefresh();
                // Only the full-load tag 0.1f swaps the list for the failure view; a failed pull
                // keeps the rows already shown.
                if (type == 0.1f) {
                    showFailed();
                } else if (type == 0.3f) {
                    listView.stopLoadMore();
                }
            }
        }
    };
    private FriendListManager friendsStore;

    public void onEmpty() {

    }

    /**
     * Reads the contacts and continues in queryByPhones. When not logged in it shows the login
     * hint and sends no request.
     */
    private void loadFriends(final float type) {
        if (loading) {
            return;
        }
        //没有登陆
        if (!AccountManager.getInstance().isLoggedIn()) {
            loading = false;
            showNotLoggedIn();
            return;
        }
        loading = true;
        // subscribeOn(io) runs getPhoneContacts in the background, and observeOn(mainThread)
        // delivers onNext, and so queryByPhones and its view calls, on the UI thread.
        Observable.create(new Observable.OnSubscribe<List<User>>() {
            @Override
            public void call(Subscriber<? super List<User>> subs) {
                subs.onNext(UserUtils.getPhoneContacts(getActivity()));
                subs.onCompleted();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<List<User>>() {
            @Override
            public void onCompleted() {
                // onCompleted comes after onNext has already started the server query, so loading
                // is false again before the reply arrives.
                loading = false;
            }

            @Override
            public void onError(Throwable e) {
                // A failed contact read with tag 0.1f shows the failure view; with 0.2f it only
                // stops the pull spinner.
                if (type == 0.1f) {
                    showFailed();
                } else if (type == 0.2f) {
                    listView.stopRefresh();
                }
                e.printStackTrace();
                loading = false;
                Logger.error("AddFriendsWithPhoneNumberFragment", "通讯录读取失败");
            }

            @Override
            public void onNext(List<User> users) {
                phoneUsers = users;
                queryByPhones(type);
            }
        });
    }

    private void queryByPhones(float type) {
        // With no contacts it shows the empty hint and makes no request.
        if (phoneUsers.isEmpty()) {
            listView.stopRefresh();
            showNoContacts();
            return;
        }
        // Each number is prefixed with a comma and substring(1) drops the first one: contacts 111
        // and 222 give ",111,222", then "111,222" before encoding.
        String phones = "";
        for (User phoneUser : phoneUsers) {
            //多个号码加逗号,分隔
            phones+=("," + phoneUser.getPhone());
        }
        try {
            phones = DataUtils.encode(phones.substring(1));
        } catch (Exception e) {
            e.printStackTrace();
            showFailed();
            return;
        }

        UserApi3.getInstance().findFriendsByPhones(phones, friendsCallback, type);
    }

    private void initViews() {
        listView = (XListView) rootView.findViewById(R.id.listview);
        adapter = new PhoneFriendsAdapter(getActivity(), 5);
        listView.setAdapter(adapter);
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(true);
        listView.setXListViewListener(this);

        initViews(rootView);
        hintText = (TextView) rootView.findViewById(R.id.content_hint_text);
        // The hint view serves both the not-logged-in and the no-contacts state: a tap reloads
        // when logged in and opens login otherwise.
        hintView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AccountManager.getInstance().isLoggedIn()) {
                    loadFriends(0.1f);
                } else {
                    LoginActivity.start(v.getContext());
                }
            }
        });
        setContentView(listView);
    }

    /**
     * Rebuilds the unregistered list from the local contact entries whose numbers the server
     * returned, in address-book order, so a number listed twice is added twice. Friends and
     * strangers get the contact name as third-party name, null where the number is not among the
     * contacts; for a repeated number the later contact's name wins. All three lists are then
     * saved to friendsStore. Empty input returns before anything is changed or saved.
     */
    private void mergeContacts() {

        if (friends.isEmpty() || phoneUsers.isEmpty()) {
            return;
        }
        //返回的数据
        Set<String> data = new HashSet<String>();
        //手机通讯录的名字
        Map<String, String> names = new HashMap<String, String>();
        for (User user : friends.getUnregister()) {
            data.add(user.getPhone());
        }
        List<User> unreg = new ArrayList<User>();
        for (User user : phoneUsers) {
            if (data.contains(user.getPhone())) {
                unreg.add(user);
            }
            names.put(user.getPhone(), user.getName());
        }

        friends.setUnregister(unreg);

        List<User> friendList = friends.getFriends();
        if (friendList != null && !friendList.isEmpty()) {
            for (User user : friendList) {
                user.setThirdPartyName(names.get(user.getPhone()));
            }
        }
        List<User> strangerList = friends.getStrangers();
        if (strangerList != null && !strangerList.isEmpty()) {
            for (User user : strangerList) {
                user.setThirdPartyName(names.get(user.getPhone()));
            }
        }

        friendsStore.save(friends.getFriends());
        friendsStore.save(friends.getStrangers());
        friendsStore.save(friends.getUnregister());

    }

    private void refreshList() {
        // Null or empty data shows the no-contacts hint instead of the list.
        if (friends == null || friends.isEmpty()) {
            showNoContacts();
        } else {
            showContent();
            adapter.setAddFriends(friends);
            adapter.notifyDataSetChanged();
        }
    }

    private void showNotLoggedIn() {
        hintText.setText(R.string.not_login_tip);
        showHint();
    }

    private void showNoContacts() {
        hintText.setText(R.string.add_friends_hint_no_contacts);
        showHint();
    }

    @Override
    public void onShow() {
        super.onShow();
        if (!hasLoaded) {
            hasLoaded = true;
            showLoading();
            loadFriends(0.1f);
        }
    }

    @Override
    public void onLoadMore() {
    }

    @Override
    public void onRefresh() {
        loadFriends(0.2f);
    }

    @Override
    public String getPageName() {
        return "AddFriendsWithPhoneNumberFragment";
    }

    @Override
    protected void onReload() {
        super.onReload();
        showLoading();
        loadFriends(0.1f);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        friendsStore = FriendListManager.getInstance();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        rootView = inflater.inflate(R.layout.add_friend_phone_fragment, container, false);
        initViews();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        rootView = null;
    }

    public void onEvent(SyncEvent event) {
        if (adapter != null) {
            adapter.onFollowEvent(event);
        }
    }

    public void onEvent(UserEvent event) {
        // Clears loading first so that a contact read still running cannot block this full reload.
        showLoading();
        loading = false;
        loadFriends(0.1f);
    }

    public void onEvent(UserChangeEvent event) {
        // Drops the loading guard and shows the login hint, with no request.
        loading = false;
        showNotLoggedIn();
    }
}
