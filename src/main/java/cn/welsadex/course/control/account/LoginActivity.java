/*
 * Runs the login screen: an account-and-password form plus QQ, WeChat and Weibo sign-in, each
 * ending in a logged-in user or a hand-off to profile completion. Account login checks the fields,
 * hashes the password and calls loginByAccount with loginListener. The third-party flows get a
 * platform id and token (QQ through TencentLoginListener, Weibo through WeiboLoginListener, WeChat
 * through a StringPairHolder event) and call loginByThirdParty with thirdPartyLoginListener. Both
 * auth callbacks then load the profile through FriendApi, and the profile callbacks either resume
 * registration when a register progress is stored or log the user in and call finishLoginSuccess.
 * showProgress swaps the form and the status view throughout, and each ApiCallback returns early
 * once mIsDestroyed is set.
 */
package cn.welsadex.course.control.account;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import cn.welsadex.course.utils.PlaceholderUtils;
import cn.welsadex.course.R;
import cn.welsadex.course.common.activity.BaseActivity;
import cn.welsadex.course.common.analytics.AnalyticsHelper;
import cn.welsadex.course.common.validation.PhoneValidator;
import cn.welsadex.course.common.widget.ViewUtils;
import cn.welsadex.course.common.widget.textview.edittext.DeleteAbleEditText;
import cn.welsadex.course.common.widget.textview.edittext.EditTextFilters;
import cn.welsadex.course.control.account.security.password.resetpassword.ResetPasswordActivity;
import cn.welsadex.course.control.account.thirdparty.wechat.WechatAuthHelper;
import cn.welsadex.course.control.api.BaseApi;
import cn.welsadex.course.control.api.FriendApi;
import cn.welsadex.course.control.api.UserApi;
import cn.welsadex.course.control.eventbus.JobManagerHolder;
import cn.welsadex.course.control.events.Events;
import cn.welsadex.course.control.guide.GuidePreferences;
import cn.welsadex.course.control.guide.likesetting.PersonalPreferenceActivity;
import cn.welsadex.course.control.guide.register.PerfectUserProfileActivity;
import cn.welsadex.course.control.me.draft.DraftMigrateTask;
import cn.welsadex.course.domain.entity.user.User;
import cn.welsadex.course.domain.entity.user.UserAuthResponce;
import cn.welsadex.course.utils.AppUtils;
import cn.welsadex.course.utils.FileNameUtils;
import cn.welsadex.course.utils.Logger;
import cn.welsadex.course.utils.NetworkUtil;
import cn.welsadex.course.utils.ToastUtil;
import cn.welsadex.course.utils.statistics.KeyboardUtils;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * mIsDestroyed, used by every ApiCallback below, is not declared here and comes from BaseActivity.
 */
public class LoginActivity extends BaseActivity {

    private static final String mLogTag = "LoginActivity";
    /**
     * Intent extra key read into isPublish in onCreate; only startPublishForResult sets it.
     */
    private static final String IS_PUBLISH = "is_publish";
    private DeleteAbleEditText userNameInput;
    private DeleteAbleEditText passwordInput;
    private View loginForm;
    private View loginStatusView;
    private TextView loginStatusMessage;
    private View registerView;
    private View qqLoginLayout;
    private View wechatLoginLayout;
    private View sinaLoginLayout;
    private View forgetPasswordView;

    private Button signInButton;

    private IWXAPI wxApi;
    private com.sina.weibo.sdk.auth.sso.SsoHandler weiboSsoHandler;
    private Tencent tencentApi;
    /**
     * One instance is shared by tencentApi.login and by Tencent.handleResultData in
     * onActivityResult, so QQ results from either route reach the same handler.
     */
    private TencentLoginListener tencentLoginListener = new TencentLoginListener();

    /**
     * Together with isPasswordValid this gates signInButton: the text watchers update the flags
     * and enable the button only when both are true.
     */
    private boolean isUserNameValid = false;
    private boolean isPasswordValid = false;

    /**
     * Starts as the last saved user name, is replaced with the typed text by attemptLogin, and is
     * saved again by loginListener only after a valid server response.
     */
    private String userName;
    /**
     * After attemptLogin this holds the value FileNameUtils.md5 returns for the typed password,
     * not the typed text; that value is what loginByAccount receives.
     */
    private String password;
    /**
     * When true, finishLoginSuccess skips queuing the DraftMigrateTask.
     */
    private boolean isPublish;

    public static void startForResult(Activity activity) {
        // Uses the same request code as startPublishForResult, so the caller's onActivityResult
        // gets one code from either entry.
        activity.startActivityForResult(new Intent(activity, LoginActivity.class), 1431);
    }

    public static void start(Context context) {
        // Started without a result and without IS_PUBLISH, so drafts are migrated on success.
        context.startActivity(new Intent(context, LoginActivity.class));
    }

    /**
     * 设置密码输入框的错误信息
     */
    private void setPasswordError(String error) {
        passwordInput.setError(error);
    }

    /**
     * Shows the progress UI and hides the login form.
     */
    @SuppressLint("NewApi")
    private void showProgress(final boolean show, final View view) {
        // On Honeycomb MR2 we have the ViewPropertyAnimator APIs, which allow
        // for very easy animations. If available, use these APIs to fade-in
        // the progress spinner.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            // Both fades use this one duration, so the status view and the form cross-fade in
            // step.
            int shortAnimTime = getResources().getInteger(
                    android.R.integer.config_shortAnimTime);

            // The view is made visible before its alpha animates, so a fade-in is seen; the final
            // visibility is set in onAnimationEnd, so a view that fades out becomes GONE only
            // after reaching alpha 0.
            loginStatusView.setVisibility(View.VISIBLE);
            loginStatusView
                    .animate()
                    .setDuration(shortAnimTime)
                    .alpha(show ? 1 : 0)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            loginStatusView.setVisibility(show ? View.VISIBLE
                                    : View.GONE);
                        }
                    });

            // The given view fades the opposite way: with show true the status view goes to alpha
            // 1 and the form to 0 and then GONE; with show false the reverse.
            view.setVisibility(View.VISIBLE);
            view.animate().setDuration(shortAnimTime).alpha(show ? 0 : 1)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            view.setVisibility(show ? View.GONE
                                    : View.VISIBLE);
                        }
                    });
        } else {
            // The ViewPropertyAnimator APIs are not available, so simply show
            // and hide the relevant UI components.
            loginStatusView.setVisibility(show ? View.VISIBLE : View.GONE);
            // Without the animator APIs the same end state is set at once, with no fade.
            view.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Handles the account-login reply; success needs a non-null response with both an id and a
     * token, and anything else is reported as a login failure.
     */
    private BaseApi.ApiCallback<UserAuthResponce> loginListener = new BaseApi.ApiCallback<UserAuthResponce>() {
        @Override
        public void onSuccess(UserAuthResponce response, Object context) {
            if (mIsDestroyed) {
                return;
            }
            if (response != null && response.getId() != null && response.getToken() != null) {
                // The name is saved only here, after a usable reply, and initViews prefills it on
                // the next visit.
                AccountStorage.getInstance().saveLastUserName(LoginActivity.this, userName);
                User user = new User();
                user.setId(response.getId());
                user.setToken(response.getToken());

                // A first login stores register progress 1 for this id; the profile callbacks read
                // it and send the user to PerfectUserProfileActivity instead of logging in.
                if (response.isFirstWelsadex2Login()) {
                    AccountStorage.getInstance()
                            .saveRegisterProgress(LoginActivity.this, user.getId(), 1);
                }

                // The partly filled user is passed as context so the profile callbacks can fall
                // back to its id and token when the profile comes back null or fails.
                FriendApi.getInstance().loadProfile(user.getId(), user.getToken(), loginUserInfoListener, user);

            } else {
                // The spinner stays up while the profile loads and is hidden here only because the
                // reply was unusable.
                showProgress(false, loginForm);
                Toast.makeText(LoginActivity.this, getString(R.string.loginfailure),
                        Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(Exception error, Object context) {
            if (mIsDestroyed) {
                return;
            }
            error.printStackTrace();
            showProgress(false, loginForm);
            // The error code picks the message: -999995 and 26 share the service-error toast, 1006
            // marks the user-name field and focuses it, 1001 and 1007 each show their own toast,
            // and any other code shows the general failure text.
            int errorNo = BaseApi.getErrorCode(error);
            Logger.info(mLogTag, " error " + errorNo);
            switch (errorNo) {

                case -999995:
                case 26:
                    Toast.makeText(LoginActivity.this, getString(R.string.service_error),
                            Toast.LENGTH_SHORT).show();
                    break;
                case 1006:
                    userNameInput.setError(getString(R.string.wrong_user_or_passwd));
                    userNameInput.requestFocus();
                    break;

                case 1001:
                    Toast.makeText(LoginActivity.this, getString(R.string.wrong_user_or_passwd),
                            Toast.LENGTH_SHORT).show();
                    break;
                case 1007:
                    Toast.makeText(LoginActivity.this, getString(R.string.auth_error),
                            Toast.LENGTH_SHORT).show();
                    break;
                default:
                    Toast.makeText(LoginActivity.this, getString(R.string.loginfailure),
                            Toast.LENGTH_SHORT).show();
            }

        }
    };

    /**
     * Handles third-party login replies; a non-empty token means an existing account, while a
     * reply without a token opens profile completion with the platform's name, avatar, gender and
     * ids.
     */
    BaseApi.ApiCallback<UserAuthResponce> thirdPartyLoginListener = new BaseApi.ApiCallback<UserAuthResponce>() {

        @Override
        public void onSuccess(UserAuthResponce response, Object context) {
            if (mIsDestroyed) {
                return;
            }
            // A null reply is the only case reported as failure here; an empty token is not an
            // error.
            if (response == null) {
                showProgress(false, loginForm);
                Toast.makeText(LoginActivity.this, getString(R.string.loginfailure),
                        Toast.LENGTH_SHORT).show();
            } else if (!TextUtils.isEmpty(response.getToken())) {
                // Same path as account login, except that no user name is saved, since the
                // platform supplied the identity.
                User user = new User();
                user.setId(response.getId());
                user.setToken(response.getToken());
                if (response.isFirstWelsadex2Login()) {
                    AccountStorage.getInstance().saveRegisterProgress(LoginActivity.this, user.getId(), 1);
                }
                FriendApi.getInstance().loadProfile(user.getId(), user.getToken(), thirdPartyUserInfoListener, user);
            } else {
                // The spinner is hidden before the registration screen opens, so the form is
                // usable if the user comes back.
                showProgress(false, loginForm);
                // The context is cast to String: each loginByThirdParty caller passes the
                // platform name ("qq", "wechat", "weibo") as context, which registration needs.
                PerfectUserProfileActivity.startWithProfile(LoginActivity.this, response.getUsername(), response.getAvatarUrl(), response.isGender(), response.getPToken(),
                        response.getPId(), (String) context);
            }
        }

        @Override
        public void onError(Exception error, Object context) {
            if (mIsDestroyed) {
                return;
            }
            error.printStackTrace();
            showProgress(false, loginForm);
            Toast.makeText(LoginActivity.this, getString(R.string.loginfailure),
                    Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Receives the profile after account login and decides between resuming registration and
     * finishing the login.
     */
    private BaseApi.ApiCallback<User> loginUserInfoListener = new BaseApi.ApiCallback<User>() {
        @Override
        public void onSuccess(User response, Object context) {
            if (mIsDestroyed) {
                return;
            }
            showProgress(false, loginForm);
            // The profile can be null when the server returns empty data; the context user then
            // stands in, carrying only the id and token set in loginListener.
            User user = response;
            // 防止服务器 返回data为空
            if (response == null && context instanceof User) {
                Logger.debug(mLogTag, " mLoginGetUerInfoListener response is null");
                user = (User) context;
            }
            // A progress above zero means registration is unfinished, e.g. 1 after a first login,
            // so the user goes back to profile completion and is not logged in here.
            int progress = AccountStorage.getInstance()
                    .getRegisterProgress(LoginActivity.this, user.getId());
            if (progress > 0) {
                PerfectUserProfileActivity.startWithUser(LoginActivity.this, progress, user);
            } else {
                // loginUser runs before finishLoginSuccess because finishLoginSuccess reads the
                // user id from AccountManager when it clears the like setting.
                AccountManager.getInstance().loginUser(LoginActivity.this, user);
                ToastUtil.showLongToast(LoginActivity.this,
                        getString(R.string.login_success));
                finishLoginSuccess();
            }
        }

        @Override
        public void onError(Exception error, Object context) {
            if (mIsDestroyed) {
                return;
            }
            // A failed profile load does not block login: the id and token carried in the context
            // are enough to proceed exactly as on success.
            showProgress(false, loginForm);
            Logger.error(mLogTag, "没有得到用户信息");
            // Without a User context there is nothing to log in with, so the only visible result
            // is the hidden spinner.
            if (context == null || !(context instanceof User)) {
                return;
            }
            User user = (User) context;
            int progress = AccountStorage.getInstance().getRegisterProgress(LoginActivity.this, user.getId());
            if (progress > 0) {
                PerfectUserProfileActivity.startWithUser(LoginActivity.this, progress, user);
            } else {
                AccountManager.getInstance().loginUser(LoginActivity.this, user);
                ToastUtil.showLongToast(LoginActivity.this,
                        getString(R.string.login_success));
                finishLoginSuccess();
            }
        }
    };

    /**
     * Same decision logic as loginUserInfoListener, kept as a separate instance for the
     * third-party path with its own log message.
     */
    private BaseApi.ApiCallback<User> thirdPartyUserInfoListener = new BaseApi.ApiCallback<User>() {
        @Override
        public void onSuccess(User response, Object context) {
            if (mIsDestroyed) {
                return;
            }
            showProgress(false, loginForm);
            User user = response;
            // 防止服务器 返回data为空
            if (response == null && context instanceof User) {
                Logger.debug(mLogTag, " mThridGetUerInfoListener response is null");
                user = (User) context;
            }
            int progress = AccountStorage.getInstance()
                    .getRegisterProgress(LoginActivity.this, user.getId());
            if (progress > 0) {
                PerfectUserProfileActivity.startWithUser(LoginActivity.this, progress, user);
            } else {
                AccountManager.getInstance().loginUser(LoginActivity.this, user);
                ToastUtil.showLongToast(LoginActivity.this,
                        getString(R.string.login_success));
                finishLoginSuccess();
            }
        }

        @Override
        public void onError(Exception error, Object context) {
            if (mIsDestroyed) {
                return;
            }
            showProgress(false, loginForm);
            Logger.error(mLogTag, "没有得到用户信息");
            if (context == null || !(context instanceof User)) {
                return;
            }

            User user = (User) context;
            int progress = AccountStorage.getInstance()
                    .getRegisterProgress(LoginActivity.this, user.getId());
            if (progress > 0) {
                PerfectUserProfileActivity.startWithUser(LoginActivity.this, progress, user);
            } else {
                AccountManager.getInstance().loginUser(LoginActivity.this, user);
                ToastUtil.showLongToast(LoginActivity.this,
                        getString(R.string.login_success));
                finishLoginSuccess();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the logged-in check so that an early finishLoginSuccess still honours the
        // publish flag.
        isPublish = getIntent().getBooleanExtra(IS_PUBLISH, false);

        // An already logged-in user leaves at once with RESULT_OK; no layout is inflated and no
        // SDK is set up, so later view and SDK fields stay null.
        if (AccountManager.getInstance().isLoggedIn()) {
            finishLoginSuccess();
            return;
        }
        setContentView(R.layout.activity_login);

        ViewUtils.setBackgroundCompat(findViewById(R.id.rootview), PlaceholderUtils.getDefaultDrawable(this));
        // initViews sets click listeners that use the SDK objects, which is safe only because
        // initSdks runs before any click can arrive.
        initCloseListeners();
        initViews();
        initSdks();
        AnalyticsHelper.onEvent(this, "eventID_click_signinpage");
    }

    private void initSdks() {
        // The WeChat API object is registered here and handed to WechatAuthHelper.launchAuth on
        // click; the shown code takes the WeChat result from a StringPairHolder event.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
        // The Weibo SSO handler is built with an app key, a redirect URL and a scope list; its
        // result returns through authorizeCallBack in onActivityResult.
        weiboSsoHandler = new com.sina.weibo.sdk.auth.sso.SsoHandler(
                this,
                new com.sina.weibo.sdk.auth.AuthInfo(this, "YOUR_WEIBO_APP_KEY",
                        "http://www.baidu.com",
                        "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write"));
        // Tencent instance used by the QQ click listener and, through the static handleResultData,
        // in onActivityResult.
        tencentApi = Tencent.createInstance("YOUR_QQ_APP_ID", this);

    }

    /**
     * 从发表入口进入的登录页面，登录成功后不迁移草稿
     */
    public static void startPublishForResult(Activity activity) {
        // Same request code as startForResult, but the extra makes finishLoginSuccess skip draft
        // migration.
        Intent intent = new Intent(activity, LoginActivity.class);
        intent.putExtra(IS_PUBLISH, true);
        activity.startActivityForResult(intent, 1431);
    }

    private void initCloseListeners() {
        // Both close controls hide the keyboard and finish without calling setResult, so a
        // startForResult caller gets the default cancelled result.
        findViewById(R.id.login_close_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideKeyboard(LoginActivity.this);
                LoginActivity.this.finish();
            }
        });
        findViewById(R.id.login_suibian).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideKeyboard(LoginActivity.this);
                LoginActivity.this.finish();
            }
        });
    }

    private void initViews() {
        // The last saved name prefills the user-name field; it may be null on a first visit.
        userName = AccountStorage.getInstance().getLastUserName(this);
        // Set up the login form.
        userNameInput = (DeleteAbleEditText) findViewById(R.id.delete_all_edittext_userName);
        userNameInput.setHint(R.string.mail_or_phone);
        // Spaces are filtered out of the user-name field as it is typed.
        EditTextFilters.addNoSpaceFilter(userNameInput.getEditText());
        userNameInput.setText(userName);
        // Seeds the flag from the prefilled name, since setText alone is not relied on to set it.
        if (userName != null && userName.length() > 4) {
            isUserNameValid = true;
        } else {
            isUserNameValid = false;
        }
        userNameInput.addWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Example: "abc" sets the flag false and "abcd" sets it true; the button follows
                // both flags after every change.
                if (s.length() >= 4) {
                    isUserNameValid = true;
                } else {
                    isUserNameValid = false;
                }
                signInButton.setEnabled(isPasswordValid && isUserNameValid);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        passwordInput = (DeleteAbleEditText) findViewById(R.id.delete_all_edittext);
        passwordInput.addWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Example: "12345" keeps the flag false and "123456" makes it true, the same
                // six-character minimum attemptLogin enforces.
                if (s.length() >= 6) {
                    isPasswordValid = true;
                } else {
                    isPasswordValid = false;
                }
                signInButton.setEnabled(isPasswordValid && isUserNameValid);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        passwordInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // The keyboard's login action, or IME_NULL as sent for the Enter key, submits the
                // form; any other action is left to the default handling.
                if (id == R.id.login || id == EditorInfo.IME_NULL) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });
        // With a prefilled name the cursor starts in the password field.
        if (!TextUtils.isEmpty(userName)) {
            passwordInput.requestFocus();
        }
        registerView = findViewById(R.id.register);
        registerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KeyboardUtils.hideKeyboard(LoginActivity.this);
                RegisterActivity.start2(LoginActivity.this);
            }
        });

        forgetPasswordView = findViewById(R.id.forgetpasswordtextview);
        forgetPasswordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this, ResetPasswordActivity.class);
                startActivity(intent);
            }
        });

        loginForm = findViewById(R.id.login_form);
        loginStatusView = findViewById(R.id.login_status);
        loginStatusMessage = (TextView) findViewById(R.id.login_status_message);

        signInButton = ((Button) findViewById(R.id.sign_in_button));
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                KeyboardUtils.hideKeyboard(LoginActivity.this);
                attemptLogin();
            }
        });
        qqLoginLayout = findViewById(R.id.qq_login_layout);
        qqLoginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // QQ login needs a network; the spinner goes up before tencentApi.login, and the
                // result comes to tencentLoginListener either directly or through
                // onActivityResult.
                if (NetworkUtil.checkNetworkAndShowToast(LoginActivity.this)) {
                    showProgress(true, loginForm);
                    tencentApi.login(LoginActivity.this, "all", tencentLoginListener);
                }

            }
        });
        wechatLoginLayout = findViewById(R.id.wechat_login_layout);
        wechatLoginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // WeChat login first requires the WeChat client, checked by its package name;
                // without it only a toast is shown and no spinner starts.
                if (!AppUtils.isAppInstalled(LoginActivity.this, "com.tencent.mm")) {
                    ToastUtil.showToast(LoginActivity.this,
                            R.string.please_install_wechat_client);
                } else if (NetworkUtil.checkNetworkAndShowToast(LoginActivity.this)) {
                    showProgress(true, loginForm);
                    // The shown code hides the spinner again on a RefreshEvent or ReloadEvent, or
                    // through thirdPartyLoginListener after a StringPairHolder event.
                    WechatAuthHelper.launchAuth(LoginActivity.this, wxApi);
                }

            }
        });
        sinaLoginLayout = findViewById(R.id.sina_login_layout);
        sinaLoginLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtil.checkNetworkAndShowToast(LoginActivity.this)) {
                    showProgress(true, loginForm);
                    // A new WeiboLoginListener is made for each click; its methods report through
                    // onLoginCancel, onLoginError or thirdPartyLoginListener.
                    weiboSsoHandler.authorize(new WeiboLoginListener());
                }
            }
        });
    }

    /**
     * Common exit for every successful login, including the already-logged-in case in onCreate and
     * RESULT_OK results for 1432 and 1433.
     */
    private void finishLoginSuccess() {
        if (!isPublish) {
            // The migration job gets the application context, not this activity, so it can run
            // after this screen finishes.
            JobManagerHolder.getInstance().addJob(new DraftMigrateTask(getApplicationContext()));
        }
        // RESULT_OK is set before finish so callers of startForResult and startPublishForResult
        // see the success.
        setResult(RESULT_OK);


        // 需要时为首次登录设置喜好
        if (GuidePreferences.isNeedLikeSetting(this)) {
            // The like setting is cleared before the preference screen opens, so the next login
            // does not open it again; this activity still finishes afterwards.
            GuidePreferences.clearLikeSetting(this, AccountManager.getInstance().getUserId());
            PersonalPreferenceActivity.start(this);
        }

        finish();
    }


    /**
     * Cancel and error differ only in their toast text; both restore the form.
     */
    private void onLoginCancel() {
        showProgress(false, loginForm);
        Toast.makeText(this, R.string.auth_cancel, Toast.LENGTH_SHORT).show();
    }

    private void onLoginError() {
        showProgress(false, loginForm);
        Toast.makeText(this, R.string.auth_error, Toast.LENGTH_SHORT).show();

    }

    /**
     * Results for 1432 and 1433 with RESULT_OK end the login. Any other request code goes to the
     * Weibo handler, and the pair 10100/10101 also goes to Tencent.handleResultData with the shared
     * tencentLoginListener.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (1432 == requestCode) {
            super.onActivityResult(requestCode, resultCode, data);
            if (Activity.RESULT_OK == resultCode) {
                finishLoginSuccess();
            }
        } else if (1433 == requestCode) {
            super.onActivityResult(requestCode, resultCode, data);
            if (Activity.RESULT_OK == resultCode) {
                finishLoginSuccess();
            }
        } else {
            // The handler is null when onCreate returned early for a logged-in user, so the check
            // avoids a crash on any result arriving then.
            if (weiboSsoHandler != null) {
                weiboSsoHandler.authorizeCallBack(requestCode, resultCode, data);
            }
            Logger.info(mLogTag, "-->onActivityResult " + requestCode + " resultCode=" + resultCode);
            if (requestCode == 10100
                    && resultCode == 10101) {
                Tencent.handleResultData(data, tencentLoginListener);
                Logger.info(mLogTag, "-->onActivityResult handle logindata");
            }
            // super runs after the SDK handlers have seen the result.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void attemptLogin() {
        // Reset errors.
        userNameInput.setError(null);
        passwordInput.setError(null);

        userName = userNameInput.getText().toString();
        password = passwordInput.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // The password is checked before the user name; when both fail, the later user-name check
        // sets focusView, e.g. an empty name and a three-character password show both errors and
        // focus the name.
        if (TextUtils.isEmpty(password)) {
            setPasswordError(getString(R.string.error_field_required));
            focusView = passwordInput;
            cancel = true;
        } else if (password.length() < 6) {
            setPasswordError(getString(R.string.error_invalid_password));
            focusView = passwordInput;
            cancel = true;
        }

        // Only the hash is kept in the field and sent to loginByAccount.
        password = FileNameUtils.md5(password);

        if (TextUtils.isEmpty(userName)) {
            userNameInput.setError(getString(R.string.error_field_required));
            focusView = userNameInput;
            cancel = true;
        } else if (!userName.contains("@") && !PhoneValidator.getInstance().isValid(userName)) {
            userNameInput.setError(getString(R.string.error_invalid_email));
            focusView = userNameInput;
            cancel = true;
        } else if (userName.contains("@") || !PhoneValidator.getInstance().isValid(userName)) {

        }

        // The network check comes first: without a network only the toast appears, although any
        // field errors set above stay on screen.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.no_network_retry, Toast.LENGTH_SHORT).show();
        } else if (cancel) {
            focusView.requestFocus();
        } else {
            // The user name also goes in as the callback context; loginListener itself reads the
            // userName field instead.
            showProgress(true, loginForm);
            String channelKey = AppUtils.getChannel(getApplicationContext());
            UserApi.getInstance().loginByAccount(userName, password, channelKey, loginListener,
                    userName);
        }

    }

    /**
     * A RefreshEvent is treated as a cancelled third-party login.
     */
    public void onEventMainThread(Events.RefreshEvent event) {
        showProgress(false, loginForm);
        onLoginCancel();
    }

    /**
     * A ReloadEvent is treated as a failed third-party login.
     */
    public void onEventMainThread(Events.ReloadEvent event) {
        showProgress(false, loginForm);
        onLoginError();
    }

    /**
     * The pair's first and second values fill the same id and token arguments that the QQ and
     * Weibo paths fill with openid/uid and access token; a null event is ignored and the spinner
     * stays up.
     */
    public void onEventMainThread(Events.StringPairHolder response) {
        if (response != null) {
            String channelKey = AppUtils.getChannel(LoginActivity.this);
            UserApi.getInstance().loginByThirdParty("wechat", response.getFirst(),
                    response.getSecond(), channelKey, thirdPartyLoginListener, "wechat");
        }
    }

    @Override
    protected boolean hasFragment() {
        return false;
    }

    class WeiboLoginListener implements com.sina.weibo.sdk.auth.WeiboAuthListener {

        @Override
        public void onComplete(Bundle bundle) {
            // The token is parsed from the SDK's bundle; only a valid session sends the uid and
            // token on to the server, otherwise the bundle's "code" value is logged and the error
            // toast is shown.
            com.sina.weibo.sdk.auth.Oauth2AccessToken ouath = com.sina.weibo.sdk.auth.Oauth2AccessToken.parseAccessToken(bundle);
            if (ouath.isSessionValid()) {
                String channelKey = AppUtils.getChannel(LoginActivity.this);
                UserApi.getInstance().loginByThirdParty("weibo", ouath.getUid(), ouath.getToken(), channelKey,
                        thirdPartyLoginListener, "weibo");
            } else {
                Logger.info(mLogTag, "get weibo token fail " + bundle.getString("code"));
                onLoginError();
            }
        }

        @Override
        public void onWeiboException(com.sina.weibo.sdk.exception.WeiboException exception) {
            // SDK exceptions end the attempt through the same error path as an invalid token.
            exception.printStackTrace();
            Logger.info(mLogTag, "weibo login excepton ");
            onLoginError();
        }

        @Override
        public void onCancel() {
            Logger.info(mLogTag, "weibo login cancel");
            onLoginCancel();
        }

    }

    /**
     * Receives QQ login results from both tencentApi.login and Tencent.handleResultData.
     */
    private class TencentLoginListener implements IUiListener {

        @Override
        public void onCancel() {
            onLoginCancel();
        }

        @Override
        public void onComplete(Object response) {
            if (response == null) {
                showProgress(false, loginForm);
                Toast.makeText(LoginActivity.this, R.string.loginfailure, Toast.LENGTH_SHORT)
                        .show();
                return;
            }
            // The SDK result is cast to JSONObject; an empty object is reported as a login
            // failure.
            JSONObject obj = (JSONObject) response;

            if (null != obj) {
                if (obj.length() == 0) {
                    showProgress(false, loginForm);
                    Toast.makeText(LoginActivity.this, R.string.loginfailure, Toast.LENGTH_SHORT)
                            .show();
                } else {
                    try {
                        // A missing "openid" or "access_token" key throws JSONException, which the
                        // catch below turns into a failure toast and restores the form.
                        String openId = obj.getString("openid");
                        String accessToken = obj.getString("access_token");
                        String channelKey = AppUtils.getChannel(LoginActivity.this);
                        UserApi.getInstance().loginByThirdParty("qq", openId, accessToken,
                                channelKey, thirdPartyLoginListener, "qq");
                    } catch (JSONException e) {
                        e.printStackTrace();
                        showProgress(false, loginForm);
                        Toast.makeText(LoginActivity.this, getString(R.string.loginfailure),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }

        @Override
        public void onError(UiError error) {
            onLoginError();
        }
    }

    @Override
    protected String getStatisticTag() {
        return mLogTag;
    }

}
