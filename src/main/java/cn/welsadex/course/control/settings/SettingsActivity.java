/*
 * The main settings screen, which routes to account, general, message, privacy, about and debug
 * screens and handles logout. onCreate sets up the title bar, looks up the rows in initViews and
 * attaches handlers in setupListeners, which needs initViews to have run first. The account and
 * privacy entries send a logged-out user to LoginActivity instead. Logout runs after a confirm
 * dialog: it clears the account, the database, the IM token and the IM session, then opens the
 * login page. The about row shows a red point while UpdatePreferences reports an unclicked new
 * version.
 */
package cn.welsadex.course.control.settings;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import android.content.DialogInterface;

import cn.welsadex.course.R;
import cn.welsadex.course.common.widget.dialog.ConfirmDialog2;
import cn.welsadex.course.common.widget.progressBar.LoadingDialog2;
import cn.welsadex.course.common.widget.swipeback.activity.SwipeBackActionBarActivity;
import cn.welsadex.course.common.widget.toolbar.titlebar.LImageRTextTitle;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.account.LoginActivity;
import cn.welsadex.course.control.events.ExitEvent;
import cn.welsadex.course.control.events.UserEvent;
import cn.welsadex.course.control.im.IMHelper;
import cn.welsadex.course.control.settings.debug.DebugSettingActivity;
import cn.welsadex.course.control.update.UpdatePreferences;
import cn.welsadex.course.domain.db.CourseDatabase;
import cn.welsadex.course.utils.Logger;

public class SettingsActivity extends SwipeBackActionBarActivity {

    private static final String TAG = "SettingsActivity";

    private View accountLayout;
    private View generalLayout;
    private View aboutLayout;
    private View aboutRedPoint;
    private View logoutButton;
    private View messageLayout;
    private View privacyLayout;
    private View privacyDivider;
    private View debugSettings;
    private ConfirmDialog2 logoutDialog;

    private LoadingDialog2 progressDialog;
    private LImageRTextTitle titleBar;

    private void initViews() {
        accountLayout = findViewById(R.id.settings_account_and_safe_layout);
        generalLayout = findViewById(R.id.settings_general_layout);
        aboutLayout = findViewById(R.id.settings_about_layout);
        aboutRedPoint = findViewById(R.id.settings_about_red_point_view);
        debugSettings = findViewById(R.id.debug_settings);
        messageLayout = findViewById(R.id.settings_message_layout);
        privacyDivider = findViewById(R.id.settings_privacy_divide_line);
        privacyLayout = findViewById(R.id.settings_privacy_layout);
        logoutButton = findViewById(R.id.logout_button);
    }

    private void setupListeners() {
        // Login state is read only when onCreate runs, so the logout button keeps this visibility
        // while the screen stays open.
        if (AccountManager.getInstance().isLoggedIn()) {
            logoutButton.setVisibility(View.VISIBLE);
        } else {
            logoutButton.setVisibility(View.GONE);
        }

        accountLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Checked when the row is clicked, so a login made in the meantime opens the
                // account screen.
                if (AccountManager.getInstance().isLoggedIn()) {
                    Intent intent = new Intent(SettingsActivity.this, AccountSecurityActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(SettingsActivity.this, LoginActivity.class);
                    startActivity(intent);
                }
            }
        });

        generalLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingsActivity.this, GeneralSettingActivity.class);
                startActivity(intent);
            }
        });
        aboutLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(SettingsActivity.this, AboutActivity.class);
                startActivity(intent);

            }
        });

        debugSettings.setVisibility(View.GONE);
        debugSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingsActivity.this, DebugSettingActivity.class);
                startActivity(intent);
            }
        });

        messageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingsActivity.this, MessageSettingActivity.class);
                startActivity(intent);
            }
        });

        privacyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!AccountManager.getInstance().isLoggedIn()) {
                    // Privacy settings need a user, because PrivacySettingActivity reads the
                    // current user's id and token.
                    LoginActivity.start((Context) SettingsActivity.this);
                } else {
                    Intent intent = new Intent(SettingsActivity.this, PrivacySettingActivity.class);
                    startActivity(intent);
                }
            }
        });

        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Built once and kept in the field, so later presses reopen the same dialog with
                // the same listener.
                if (logoutDialog == null) {
                    logoutDialog = new ConfirmDialog2.ConfirmDialogBuilder(SettingsActivity.this).setTitle(getString(R.string.tip)).setMessage(getString(R.string.are_you_sure_to_logout))
                        .setPositiveButton(R.string.dialog_confirm).setNegativeButton(R.string.dialog_cancel).build();
                    logoutDialog.setListener(new ConfirmDialog2.ConfirmDialogListener() {
                        @Override
                        public void onPositive(DialogInterface dialog) {
                            // The logout steps below run within this same call, so the progress
                            // dialog is shown and dismissed inside it.
                            showLogoutProgress();

                            // 退出登录
                            AccountManager.getInstance().logout(SettingsActivity.this);
                            CourseDatabase.close2();
                            SettingsStore.setImToken(SettingsActivity.this, null);
                            IMHelper.getInstance(SettingsActivity.this).logout(false);

                            hideLogoutProgress();

                            // 跳转到登录页面
                            final Intent intent = new Intent();
                            intent.setClass(SettingsActivity.this, LoginActivity.class);
                            startActivity(intent);
                            // Finishing removes settings from the back stack, so going back from
                            // the login page does not return here.
                            finish();
                        }
                    });
                }
                logoutDialog.show();
            }
        });
    }

    private void showLogoutProgress() {
        if (progressDialog == null) {
            // Created on the first logout and reused afterwards.
            progressDialog = new LoadingDialog2(this, null, getString(R.string.logouting), true, false, null);
        }
        progressDialog.show();
    }

    private void hideLogoutProgress() {
        if (progressDialog != null) {
            // Dismisses only a showing dialog, so a call before showLogoutProgress or a second
            // call does nothing.
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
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

        setContentView(R.layout.activity_settings);

        initTitleBar();
        initViews();
        setupListeners();

        setFullPageSwipeEnable(true);
    }

    /**
     * The log line records that a login-success message arrived, and the screen then closes.
     */
    public void onEvent(UserEvent event) {
        Logger.info(TAG, "收到了登录成功的消息");
        finish();
    }

    /**
     * In the EventBus naming style, the MainThread suffix asks for delivery on the UI thread,
     * where finish is called.
     */
    public void onEventMainThread(ExitEvent event) {
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        // Checked on every resume, so coming back from AboutActivity updates the red point to the
        // latest state.
        if (UpdatePreferences.getInstance().hasUnclickedNewVersion(this)) {
            aboutRedPoint.setVisibility(View.VISIBLE);
        } else {
            aboutRedPoint.setVisibility(View.GONE);
        }
        super.onResume();
    }
}
