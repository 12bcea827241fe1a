/*
 * Controls push notifications and, for a signed-in user, who may send chat messages. The rule
 * values 0, 1 and 2 map to the accept-all, interest and accept-none toggles. The push toggle flips
 * a SettingsStore flag and mirrors it into the IM kit's notice blocking. For the chat rule,
 * onCreate first shows the locally stored value, then loadChatConfig fetches the server value,
 * stores it and shows it. A tap updates the toggles at once and saveChatConfig sends the option.
 * The local store changes only when the save succeeds; on an error, the toggles are restored from
 * the stored rule.
 */
package cn.welsadex.course.control.settings;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ToggleButton;

import cn.welsadex.course.R;
import cn.welsadex.course.common.activity.SwipeBackBaseActivity;
import cn.welsadex.course.common.analytics.AnalyticsHelper;
import cn.welsadex.course.common.widget.toolbar.titlebar.LImageRTextTitle;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.api.BaseApi;
import cn.welsadex.course.control.api.UserApi;
import cn.welsadex.course.domain.entity.user.User;
import cn.welsadex.course.utils.Logger;

import io.rong.imkit.common.RongConst;

public class MessageSettingActivity extends SwipeBackBaseActivity {

    private View pushItem;
    private View acceptAllItem;
    private View acceptInterestItem;
    private View acceptNoneItem;
    private ToggleButton pushToggle;
    private ToggleButton acceptAllToggle;
    private ToggleButton interestToggle;
    private ToggleButton acceptNoneToggle;
    private View interestDivider;
    private View acceptNoneDivider;
    
    private void loadChatConfig(){
        // Without a signed-in user nothing is requested, and the toggles keep whatever they
        // already show.
        User user = AccountManager.getInstance().getCurrentUser();
        if(user == null)
            return;
        
        UserApi.getInstance().getImStatus(user.getId(), user.getToken(), new BaseApi.ApiCallback(){
            
            // The result is cast to Integer. It is stored before the toggles change, so a later
            // failed save rolls back to this server value.
            public void onConfigLoaded(Integer status, Object tag) {
                SettingsStore.setImAcceptRule(MessageSettingActivity.this, status.intValue());
                updateAcceptOption(status.intValue());
            }

            @Override
            public void onError(Exception exception, Object tag) {
                // A failed load only prints the error, and the locally stored rule stays on
                // screen.
                exception.printStackTrace();
            }

            @Override
            public void onSuccess(Object result, Object tag) {
                onConfigLoaded((Integer) result, tag);
            }
            
        }, "ChatSettingActivity");
    }
    
    /**
     * Checks exactly one toggle for 0, 1 or 2. Any other value falls through the switch and leaves
     * all three toggles as they were, for example 3 keeps the previous state shown.
     */
    private void updateAcceptOption(int option){
        switch(option){
        case 0:
            acceptAllToggle.setChecked(true);
            interestToggle.setChecked(false);
            acceptNoneToggle.setChecked(false);
            break;
        case 1:
            acceptAllToggle.setChecked(false);
            interestToggle.setChecked(true);
            acceptNoneToggle.setChecked(false);
            break;
        case 2:
            acceptAllToggle.setChecked(false);
            interestToggle.setChecked(false);
            acceptNoneToggle.setChecked(true);
            break;
        }
    }

    private LImageRTextTitle titleBar;
    
    private void initTitleBar(){
        titleBar = (LImageRTextTitle) findViewById(R.id.titleBar);
        titleBar.getBackView().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * option is final so the success callback can store it once the server confirms.
     */
    private void saveChatConfig(final int option){
        User user = AccountManager.getInstance().getCurrentUser();
        if(user == null)
            return;
        
        UserApi.getInstance().sendImMessage(user.getId(), user.getToken(), option, new BaseApi.ApiCallback(){
            
            public void onConfigSaved(String result, Object tag) {
                Logger.debug("ChatSettingActivity", "set chat config success");
                SettingsStore.setImAcceptRule(MessageSettingActivity.this, option);
            }

            @Override
            public void onError(Exception exception, Object tag) {
                // The click handler has already checked the new option, so this rolls the toggles
                // back to the last rule that was confirmed and stored.
                updateAcceptOption(SettingsStore.getImAcceptRule(MessageSettingActivity.this));
            }

            @Override
            public void onSuccess(Object result, Object tag) {
                onConfigSaved((String) result, tag);
            }
            
        }, "ChatSettingActivity");
    }

    @Override
    protected String getStatisticTag() {
        return "ChatSettingActivity";
    }

    @Override
    protected boolean hasFragment() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullPageSwipeEnable(true);
        setContentView(R.layout.activity_message_settings);
        
        this.initTitleBar();
        pushItem = findViewById(R.id.settings_push_message);
        acceptAllItem = findViewById(R.id.im_settings_accept_all_view);
        acceptInterestItem = findViewById(R.id.im_settings_accept_interest_view);
        acceptNoneItem = findViewById(R.id.im_settings_accept_none_view);
        acceptAllToggle = (ToggleButton) findViewById(R.id.im_settings_toggle_accept_all);
        interestToggle = (ToggleButton) findViewById(R.id.im_settings_toggle_interest);
        acceptNoneToggle = (ToggleButton) findViewById(R.id.im_settings_toggle_accept_none);
        pushToggle = (ToggleButton) findViewById(R.id.settings_Toggle_Push);
        interestDivider = findViewById(R.id.im_settings_accept_interest_divide_line);
        acceptNoneDivider = findViewById(R.id.im_settings_accept_none_divide_line);

        pushToggle.setChecked(SettingsStore.isPushEnabled(this));

        pushItem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				boolean check = SettingsStore.isPushEnabled(MessageSettingActivity.this);
				SettingsStore.setPushEnabled(MessageSettingActivity.this, !check);
				// check holds the old value. Turning push on (check false) sets blocking to false,
				// and turning push off (check true) sets blocking to true.
				RongConst.SYS.BLOCK_MESSAGE_NOTICE = check;
				pushToggle.setChecked(!check);
				if (!check) {
					AnalyticsHelper.onEvent(MessageSettingActivity.this, "event_settings_enable_push");
				} else {
					AnalyticsHelper.onEvent(MessageSettingActivity.this, "event_settings_disable_push");
				}
			}
		});
        
        acceptAllItem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The toggles change before the network call, giving immediate feedback that
				// onError in saveChatConfig can undo.
				updateAcceptOption(0);
				saveChatConfig(0);
			}
		});
        acceptInterestItem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				updateAcceptOption(1);
				saveChatConfig(1);
			}
		});
        acceptNoneItem.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				updateAcceptOption(2);
				saveChatConfig(2);
			}
		});
        
        // Signed-out users see only the push row. The accept rows, their dividers and the server
        // fetch are all skipped.
        if(!AccountManager.getInstance().isLoggedIn()){
            acceptAllItem.setVisibility(View.GONE);
            acceptInterestItem.setVisibility(View.GONE);
            acceptNoneItem.setVisibility(View.GONE);
            interestDivider.setVisibility(View.GONE);
            acceptNoneDivider.setVisibility(View.GONE);
        }else{
            acceptAllItem.setVisibility(View.VISIBLE);
            acceptInterestItem.setVisibility(View.VISIBLE);
            acceptNoneItem.setVisibility(View.VISIBLE);
            interestDivider.setVisibility(View.VISIBLE);
            acceptNoneDivider.setVisibility(View.VISIBLE);
            // The cached rule is shown first so the toggles have a state while loadChatConfig
            // waits for the server.
            updateAcceptOption(SettingsStore.getImAcceptRule(this));
            loadChatConfig();
        }
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        // The home item closes the screen; every other item is passed to the base class, and its
        // return value is used.
        switch (item.getItemId()) {
        case android.R.id.home:
            this.finish();
            break;

        default:
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }
    
}
