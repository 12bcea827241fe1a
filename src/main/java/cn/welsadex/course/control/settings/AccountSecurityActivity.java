/*
 * Shows the signed-in user's email and phone, adding a not-verified suffix where needed, and
 * routes taps to screens that change the email, phone or password. onCreate finishes at once when
 * no user is signed in; otherwise it fills both rows from the current user. Later changes arrive
 * through onEvent, which redraws the email row, the phone row or both, depending on the update
 * type. onResume asks UserInfoUpdater for a refresh every time the screen comes back. Email and
 * phone edits both require a password first: without one, the user goes to SetPasswordActivity
 * with request code 2 for email or 1 for phone.
 */
package cn.welsadex.course.control.settings;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import cn.welsadex.course.R;
import cn.welsadex.course.common.activity.SwipeBackBaseActivity;
import cn.welsadex.course.common.widget.toolbar.titlebar.LImageRTextTitle;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.account.UserInfoUpdater;
import cn.welsadex.course.control.account.security.email.ModifyEmailActivity;
import cn.welsadex.course.control.account.security.password.ModifyPasswordActivity;
import cn.welsadex.course.control.account.security.password.SetPasswordActivity;
import cn.welsadex.course.control.account.security.phone.ModifyPhoneActivity;
import cn.welsadex.course.control.events.UserInfoUpdateEvent;
import cn.welsadex.course.domain.entity.user.User;
import cn.welsadex.course.utils.Logger;
import cn.welsadex.course.utils.ToastUtil;

public class AccountSecurityActivity extends SwipeBackBaseActivity {

	private View mailBar;
	private View phoneBar;
	private LImageRTextTitle titleBar;
	private TextView phoneText;

	private TextView mailText;
	private View passwordBar;
	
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
	 * The screen is started for a result. The home menu item sets RESULT_OK before finishing,
	 * while the title bar's back view finishes without setting any result.
	 */
	public static void start(Activity activity, int requestCode){
        Intent intent = new Intent();
        intent.setClass(activity,AccountSecurityActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

	@Override
	protected String getStatisticTag() {
		return "AccountSettingActivity";
	}

	@Override
	protected boolean hasFragment() {
		return false;
	}

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_account_setting);
		
		// The layout is set before this check, but nothing is wired when there is no user.
		// Returning here keeps showEmail and showPhone from calling methods on a null user.
		if(AccountManager.getInstance().getCurrentUser() == null){
		    finish();
		    return;
		}
		
		this.initTitleBar();

		setFullPageSwipeEnable(true);

		User user = AccountManager.getInstance().getCurrentUser();
		this.mailText = ((TextView) findViewById(R.id.mail));
		this.phoneText = ((TextView) findViewById(R.id.phone));
		this.mailBar = findViewById(R.id.mail_bar);
		this.mailBar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
			    
			    // The current user is read again at click time rather than taken from onCreate. If
			    // no user is signed in any more, the screen closes instead of opening an editor.
			    User user = AccountManager.getInstance().getCurrentUser();
			    if(user == null){
			        finish();
			        return;
			    }
			    
			    if(!user.hasPassword()){
			        SetPasswordActivity.start(AccountSecurityActivity.this, 2);
			        return;
			    }

			    Intent intent = new Intent();
                intent.setClass(AccountSecurityActivity.this, ModifyEmailActivity.class);
                startActivity(intent);
			}
		});

		this.phoneBar = findViewById(R.id.phone_bar);
		this.phoneBar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

			    User user = AccountManager.getInstance().getCurrentUser();
                if(user == null){
                    Logger.debug("AccountSettingActivity", " user not logined ");
                }else if(user.getEmail() != null && !user.isEmailVerified() && (user.getPhone() == null || !user.isPhoneVerified())){
                    ToastUtil.showLongToast(AccountSecurityActivity.this, R.string.please_verify_email_first);
                }else{
                    if(!user.hasPassword()){
                        SetPasswordActivity.start(AccountSecurityActivity.this, 1);
                    }else{
                        Intent intent = new Intent();
                        intent.setClass(AccountSecurityActivity.this, ModifyPhoneActivity.class);
                        startActivity(intent);
                    }
                }
			}
		});
		
		this.passwordBar = findViewById(R.id.password_bar);
		passwordBar.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // Changing the password needs a login and a non-null getUserIdName. A null value
                // shows the bind-phone-or-email toast instead of opening ModifyPasswordActivity.
                if(!AccountManager.getInstance().isLoggedIn()){
                    Logger.debug("AccountSettingActivity", " user not logined "); 
                } else if(AccountManager.getInstance().getCurrentUser().getUserIdName() == null){
                    ToastUtil.showLongToast(AccountSecurityActivity.this, getString(R.string.please_bind_phone_or_email));
                } else{
                    ModifyPasswordActivity.start(AccountSecurityActivity.this);
                }
            }
        });
		
		this.showEmail(user);
		this.showPhone(user);
	}


	public void onEvent(UserInfoUpdateEvent event){
	    // A null event, or a type outside the three handled ones, leaves both rows unchanged.
	    if(event != null){
	    	User user = event.getUser();
	    	UserInfoUpdateEvent.UpdateType type = event.getType();
			if (type == UserInfoUpdateEvent.UpdateType.MailUpdate) {
				this.showEmail(user);
			} else if (type == UserInfoUpdateEvent.UpdateType.PhoneUpdate) {
				this.showPhone(user);
			} else if (type == UserInfoUpdateEvent.UpdateType.ALLUpdate){
				this.showEmail(user);
				this.showPhone(user);
			}
	    }
    }

	private void showEmail(User user) {
		// The email uses a null check while the phone uses TextUtils.isEmpty. So an empty email
		// string is shown with its suffix, while an empty phone shows the no-binding text.
		if (user.getEmail() != null) {
			mailText.setText(user.getEmail()+getVerifyStatusText(user.isEmailVerified()));
		} else {
			mailText.setText(getString(R.string.no_binding));
		}
	}
	
	private void showPhone(User user){
        Logger.debug("AccountSettingActivity", "userInfo phone" + user.getPhone());
        if(!TextUtils.isEmpty(user.getPhone())) {
            phoneText.setText(user.getPhone()+getVerifyStatusText(user.isPhoneVerified()));
        } else {
            phoneText.setText(getString(R.string.no_binding));
        }
    }
	
	/**
	 * Returns an empty suffix for a verified value, so a verified address appears bare and an
	 * unverified one gets the not-verify string appended.
	 */
	public String getVerifyStatusText(boolean isVerified){
	    return isVerified?"":getString(R.string.not_Verify);
	}
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        switch (item.getItemId()) {
        case android.R.id.home:
            this.setResult(RESULT_OK);
            this.finish();
            break;

        default:
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		// The refresh is requested on every resume, including the first one right after onCreate,
		// and it runs after the base class has resumed.
		UserInfoUpdater.getInstance().refreshUserInfo(this);
	}
}
