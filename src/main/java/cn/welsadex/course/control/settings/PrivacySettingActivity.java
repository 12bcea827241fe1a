/*
 * Lets a logged-in user choose who may see their profile data and their trends, with the choice
 * drawn by PrivacyAdapter. onCreate first shows the Privacy cached in SettingsStore, and then
 * loadPrivacy asks UserApi for the server copy, caches it and redraws. A child click changes the
 * in-memory Privacy at once, redraws the list and sends the value through savePrivacy. On success
 * the store is updated; on failure the list is redrawn from the store. In this file the store is
 * written only after the server returns or accepts a value.
 */
package cn.welsadex.course.control.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Toast;

import cn.welsadex.course.R;
import cn.welsadex.course.common.activity.SwipeBackBaseActivity;
import cn.welsadex.course.common.analytics.AnalyticsHelper;
import cn.welsadex.course.common.widget.toolbar.titlebar.LImageRTextTitle;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.api.BaseApi;
import cn.welsadex.course.control.api.UserApi;
import cn.welsadex.course.domain.entity.Privacy;
import cn.welsadex.course.domain.entity.user.User;
import cn.welsadex.course.utils.Logger;
import cn.welsadex.course.utils.NetworkUtil;
import cn.welsadex.course.utils.ToastUtil;

public class PrivacySettingActivity extends SwipeBackBaseActivity {

    private static final String TAG = "PrivacySettingActivity";

    private ExpandableListView listView;
    private LImageRTextTitle titleBar;
    private PrivacyAdapter adapter;

    /**
     * Returning true marks the click as handled, so taps never collapse a group and the groups
     * stay as onCreate expanded them.
     */
    private ExpandableListView.OnGroupClickListener groupClickListener = new ExpandableListView.OnGroupClickListener() {
        @Override
        public boolean onGroupClick(ExpandableListView elistview,
                                    View view, int groupPosition, long rowId) {
            return true;
        }
    };

    /**
     * Every path returns false, so the list's default child-click handling still runs after this
     * one.
     */
    private ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener() {

        @Override
        public boolean onChildClick(ExpandableListView elistview, View view,
                                    int groupPosition, int childPosition, long rowId) {
            User user = AccountManager.getInstance().getCurrentUser();
            if (user == null) {
                ToastUtil.showToast(PrivacySettingActivity.this, R.string.please_login_first, Toast.LENGTH_LONG);
            } else {
                if (!NetworkUtil.checkNetworkAndShowToast(PrivacySettingActivity.this)) {
                    // With no network, checkNetworkAndShowToast has already informed the user, and
                    // the selection stays unchanged.
                    return false;
                }
                // The adapter's own object is changed in place, so the redraw below shows the new
                // choice before the server answers.
                Privacy privacy = adapter.getPrivacy();
                switch (groupPosition) {
                    case 0:
                        // Clicking the row that is already selected does nothing and sends no
                        // request; for example, with profile config 1, clicking child 1 returns at
                        // once.
                        if (privacy.getProfileConfig() != childPosition) {
                            privacy.setProfileConfig(childPosition);
                        } else {
                            return false;
                        }
                        break;
                    case 1:
                        if (privacy.getFeedConfig() != childPosition) {
                            privacy.setFeedConfig(childPosition);
                        } else {
                            return false;
                        }
                        break;
                    // Any other group still reaches the redraw and the save, with its values
                    // unchanged.
                    default:
                        break;
                }

                adapter.setPrivacy(privacy);
                adapter.notifyDataSetChanged();
                savePrivacy(privacy, user.getId(), user.getToken());
            }
            return false;
        }
    };

    private void loadPrivacy() {
        User user = AccountManager.getInstance().getCurrentUser();
        if (user == null) {
            // Without a user, the cached value set up in onCreate stays on screen and no request
            // is made.
            Logger.debug(TAG, "user not login");
        } else {
            if (!NetworkUtil.checkNetworkAndShowToast(this)) {
                return;
            }
            // TAG is passed as the request tag together with the callback.
            UserApi.getInstance().getPrivacy(user.getId(), user.getToken(), new BaseApi.ApiCallback<Privacy>() {

                @Override
                public void onSuccess(Privacy data, Object extra) {
                    final Privacy privacy = data;
                    // Cached before display, so a later save failure reverts to this server copy.
                    SettingsStore.setPrivacy(PrivacySettingActivity.this, privacy);
                    adapter.setPrivacy(privacy);
                    adapter.notifyDataSetChanged();
                }

                @Override
                public void onError(Exception error, Object extra) {
                    error.printStackTrace();
                    ToastUtil.showToast(PrivacySettingActivity.this, R.string.privacy_get_failed, Toast.LENGTH_LONG);
                }
            }, TAG);
        }
    }

    private void savePrivacy(final Privacy privacy, String userId, String token) {
        UserApi.getInstance().updatePrivacy(userId, token, privacy, new BaseApi.ApiCallback<String>() {

            @Override
            public void onSuccess(String data, Object extra) {
                SettingsStore.setPrivacy(PrivacySettingActivity.this, privacy);
            }

            @Override
            public void onError(Exception error, Object extra) {
                // Rolls the screen back to the stored value and tells the user the change was not
                // saved.
                Privacy p = SettingsStore.getPrivacy(PrivacySettingActivity.this);
                adapter.setPrivacy(p);
                adapter.notifyDataSetChanged();
                ToastUtil.showToast(PrivacySettingActivity.this, R.string.settings_failed, Toast.LENGTH_LONG);
            }
        }, TAG);
    }

    @Override
    protected String getStatisticTag() {
        return TAG;
    }

    @Override
    protected boolean hasFragment() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_privacy_settings);

        initTitleBar();

        listView = (ExpandableListView) findViewById(R.id.expandable_listview);
        listView.setGroupIndicator(null);

        // Shows the cached value at once, and loadPrivacy may replace it when the server replies.
        Privacy privacy = SettingsStore.getPrivacy(this);
        adapter = new PrivacyAdapter(this, privacy);
        listView.setAdapter(adapter);
        // Expanded here because the group click listener blocks expanding and collapsing by tap.
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            listView.expandGroup(i);
        }
        listView.setOnGroupClickListener(groupClickListener);
        listView.setOnChildClickListener(childClickListener);

        loadPrivacy();

        AnalyticsHelper.onEvent(this, "eventID_click_privacySettingPage");
    }

    private void initTitleBar() {
        titleBar = (LImageRTextTitle) findViewById(R.id.titleBar);
        titleBar.getBackView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

}
