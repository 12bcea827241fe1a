/*
 * Shows the signed-in user's bound email and phone, each followed by a not-verified hint when
 * needed, and opens the screens that change the email, phone or password. onCreate finishes at
 * once when no user is signed in; otherwise it fills both labels from the current user and wires
 * one click listener per bar. On each resume the activity registers with AccountNotifier, whose
 * UserInfoUpdateEvent callbacks refresh one or both labels with the user carried by the event.
 */
package cn.welsadex.course.control.settings;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import cn.welsadex.course.R;
import cn.welsadex.course.common.activity.BaseActivity;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.account.AccountNotifier;
import cn.welsadex.course.control.account.security.email.ModifyEmailActivity;
import cn.welsadex.course.control.account.security.password.ModifyPasswordActivity;
import cn.welsadex.course.control.account.security.phone.ModifyPhoneActivity;
import cn.welsadex.course.control.events.UserInfoUpdateEvent;
import cn.welsadex.course.domain.entity.user.User;
import cn.welsadex.course.utils.Logger;

public class AccountSettingActivity extends BaseActivity {

    private TextView mailText,phoneText;
    private View mailBar,phoneBar,passwordBar;

    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();

        if(actionBar!=null){
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            Drawable drawable = getResources().getDrawable(R.drawable.shaow_icon);
            actionBar.setIcon(drawable);
        }else{
            Logger.warn("AccountSettingActivity","actionbar is null");
        }

    }

    /**
     * Only a null mail counts as unbound, so an empty string would still be shown with the hint.
     * An unverified address is shown with the not-verified text appended.
     */
    private void updateMailText(User user) {

        if (user.getMail()!=null) {
            mailText.setText(user.getMail()+getVerifyHint(user.isMailVerified()));
        } else {
            mailText.setText(getString(R.string.no_binding));
        }
    }

    /**
     * Unlike the mail label, an empty phone string counts as unbound as well as a null one.
     */
    private void updatePhoneText(User user) {
        Logger.debug("AccountSettingActivity","userInfo phone"+user.getPhone());
        if (!TextUtils.isEmpty(user.getPhone())){
            phoneText.setText(user.getPhone()+getVerifyHint(user.isPhoneVerified()));
        } else{
            phoneText.setText(getString(R.string.no_binding));
        }
    }

    /**
     * A verified value gets no suffix; an unverified one gets the not-verified string appended
     * directly after it.
     */
    public String getVerifyHint(boolean success){
        return success?"":getString(R.string.not_Verify);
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_setting);

        // With no signed-in user the activity just finishes, and none of the views, labels or
        // listeners are set up.
        if(AccountManager.getInstance().getCurrentUser()==null){
            finish();
        }else{
            initActionBar();
            User user =AccountManager.getInstance().getCurrentUser();
            mailText = (TextView) findViewById(R.id.mail);
            phoneText = (TextView) findViewById(R.id.phone);
            mailBar = findViewById(R.id.mail_bar);
            mailBar.setOnClickListener(new MailBindClickListener(this));
            phoneBar = findViewById(R.id.phone_bar);
            phoneBar.setOnClickListener(new PhoneBindClickListener(this));
            passwordBar = findViewById(R.id.password_bar);
            passwordBar.setOnClickListener(new PasswordBindClickListener(this));

            updateMailText(user);
            updatePhoneText(user);
        }
    }

    /**
     * Reached through the AccountNotifier registration made in onResume. A null event, or an
     * update type other than the three handled, is ignored, and the labels use the user from the
     * event rather than from AccountManager.
     */
    public void onEvent(UserInfoUpdateEvent event) {
        if (event != null) {

            User userInfo = event.getUser();

            UserInfoUpdateEvent.UpdateType type = event.getType();

            if (type == UserInfoUpdateEvent.UpdateType.MailUpdate) {
                updateMailText(userInfo);
            } else if (type == UserInfoUpdateEvent.UpdateType.PhoneUpdate) {
                updatePhoneText(userInfo);
            } else if (type == UserInfoUpdateEvent.UpdateType.ALLUpdate) {
                updateMailText(userInfo);
                updatePhoneText(userInfo);
            }

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean done = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                done = super.onOptionsItemSelected(item);
        }

        return done;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registers on each resume so that user info updates reach onEvent.
        AccountNotifier.getInstance().register(this);
    }
    /** Opens the screen of one account bar (the twin AccountSecurityActivity does the same with its own checks). */
    private static class BarClickListener implements View.OnClickListener {
        private final AccountSettingActivity activity;
        private final Class<?> target;

        BarClickListener(AccountSettingActivity activity, Class<?> target) {
            this.activity = activity;
            this.target = target;
        }

        @Override
        public void onClick(View v) {
            // Starts the target with a plain intent; the edit screen gets no extras from here.
            activity.startActivity(new Intent(activity, target));
        }
    }

    /**
     * Each subclass only fixes the target screen for one bar.
     */
    private static class MailBindClickListener extends BarClickListener {
        MailBindClickListener(AccountSettingActivity activity) {
            super(activity, ModifyEmailActivity.class);
        }
    }

    private static class PhoneBindClickListener extends BarClickListener {
        PhoneBindClickListener(AccountSettingActivity activity) {
            super(activity, ModifyPhoneActivity.class);
        }
    }

    private static class PasswordBindClickListener extends BarClickListener {
        PasswordBindClickListener(AccountSettingActivity activity) {
            super(activity, ModifyPasswordActivity.class);
        }
    }
}
