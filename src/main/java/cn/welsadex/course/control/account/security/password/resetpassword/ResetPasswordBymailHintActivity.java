/*
 * Shows a hint screen built from an email address that start() puts in the "email" extra. onCreate
 * sets the layout, configures the action bar, reads the extra and then formats it into the hint,
 * so readEmailExtra has to run before showEmailHint. The screen finishes when the up button is
 * pressed or a LoginSuccessEvent arrives.
 */
package cn.welsadex.course.control.account.security.password.resetpassword;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.MenuItem;
import android.widget.TextView;

import cn.welsadex.course.R;
import cn.welsadex.course.common.activity.BaseActivity;
import cn.welsadex.course.control.event.LoginSuccessEvent;
import cn.welsadex.course.utils.Logger;

/**
 * 密码重置
 */
public class ResetPasswordBymailHintActivity extends BaseActivity {

    private TextView emailHint;
    private String email;

    /**
     * Entry point for callers, so the extra key is set in one place.
     */
    public static void start(Context context, String email) {
        Intent intent = new Intent(context, ResetPasswordBymailHintActivity.class);
        intent.putExtra("email", email);
        context.startActivity(intent);
    }

    @Override
    protected String getStatisticTag() {
        return "ResetPasswordBymailHintActivity";
    }

    @Override
    protected boolean hasFragment() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reset_password_mail);
        initActionBar();
        readEmailExtra();
        showEmailHint();
    }

    /**
     * 初始化 Actionbar
     */
    private void initActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setIcon(getResources().getDrawable(R.drawable.shaow_icon));
    }

    /**
     * 显示邮箱提示文字
     */
    private void showEmailHint() {
        emailHint = (TextView) findViewById(R.id.email_hint);
        // The resource string is a format pattern whose placeholder receives email. A missing
        // extra leaves email null, which String.format renders as "null".
        String hintText = String.format(getString(R.string.reset_password_email_hint), email);
        emailHint.setText(hintText);
    }

    /**
     * 获取目标邮箱，显示在提示中
     */
    private void readEmailExtra() {
        Intent intent = getIntent();
        if (intent != null) {
            email = intent.getStringExtra("email");
        }
    }

    /**
     * Closes this screen when a LoginSuccessEvent is delivered, after logging that it arrived.
     */
    public void onEvent(LoginSuccessEvent event) {
        Logger.info("ResetPasswordBymailHintActivity", "收到了登录成功的消息");
        ResetPasswordBymailHintActivity.this.finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            // The up arrow finishes the screen. Every other item is left to the base class and its
            // result is returned.
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

}
