/*
 * Runs the reset-password-by-SMS screen for the phone number passed in the "phone" extra: it shows
 * the number, lets the user resend a code behind a 60-second countdown, and submits the code with
 * a new password. onCreate must call loadPhone before initViews, because initViews shows the phone
 * and the send and reset calls read it. The two ApiCallback fields report send and reset results
 * back to the screen through toasts, the shared loading dialog and the countdown. On a successful
 * reset the screen posts Events.DismissEvent and finishes.
 */
package cn.welsadex.course.control.account.security.password.resetpassword;

import de.greenrobot.event.EventBus;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.welsadex.course.utils.PlaceholderUtils;
import cn.welsadex.course.R;
import cn.welsadex.course.common.activity.BaseActivity;
import cn.welsadex.course.common.validation.PasswordValidator;
import cn.welsadex.course.common.widget.progressBar.LoadingDialog2;
import cn.welsadex.course.common.widget.textview.edittext.DeleteAbleEditText;
import cn.welsadex.course.common.widget.textview.edittext.EditTextFilters;
import cn.welsadex.course.control.api.BaseApi;
import cn.welsadex.course.control.api.UserApi;
import cn.welsadex.course.control.events.Events;
import cn.welsadex.course.common.widget.ViewUtils;
import cn.welsadex.course.utils.FileNameUtils;
import cn.welsadex.course.utils.Logger;
import cn.welsadex.course.utils.TimeUtils2;
import cn.welsadex.course.utils.ToastUtil;
import cn.welsadex.course.utils.statistics.KeyboardUtils;

import org.json.JSONObject;

/**
 * 通过手机找回密码
 *
 */
public class ResetPasswordByPhoneActivity extends BaseActivity {

    private TextView phoneHintText;
    private EditText codeEdit;
    private TextView resendText;
    private DeleteAbleEditText newPasswordEdit;
    private DeleteAbleEditText confirmPasswordEdit;
    private Button submitButton;

    /**
     * A single dialog is created lazily and reused for both the "sending code" and "modifying"
     * messages.
     */
    private LoadingDialog2 loadingDialog;
    /**
     * Kept in a field so a resend can replace it and onDestroy can cancel it.
     */
    private CountDownTimer countdownTimer;
    /**
     * Read from the launch intent. It is shown in the hint and sent with both the code request and
     * the reset request.
     */
    private String phone;

    /**
     * Enables submit only on length: a code of at least 4 characters and both password fields at
     * least PasswordValidator.minLength. Whether the passwords match and are valid is checked on
     * click.
     */
    private TextWatcher inputWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if (newPasswordEdit.getText().length() >= PasswordValidator.minLength &&
                    codeEdit.getText().length() >= 4 &&
                    confirmPasswordEdit.getText().length() >= PasswordValidator.minLength) {
                submitButton.setEnabled(true);
            }else {
                submitButton.setEnabled(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Yields null when the activity was launched without the "phone" extra, which start always
     * supplies.
     */
    private void loadPhone(){
        Intent intent = getIntent();
        phone = intent.getStringExtra("phone");
    }

    /**
     * Disables the resend link on every call. A positive value shows the seconds plus the
     * R.string.second suffix, and zero shows the send-captcha text but leaves the link disabled.
     */
    private void showCountdown( long second ){
        resendText.setEnabled(false);
        if (second > 0) {
            resendText.setText(second + getString(R.string.second));
        }else {
            resendText.setText(R.string.phone_button_send_captcha);
        }
    }

    private void startCountdown(){
        // Counts 60000 ms down in 1000 ms ticks. Each tick shows the remaining time in whole
        // seconds as converted by TimeUtils2.toSeconds.
        final CountDownTimer timer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                long second = TimeUtils2.toSeconds(millisUntilFinished);
                showCountdown(second);
            }

            @Override
            public void onFinish() {
                // showCountdown(0) always disables the link, so it has to be re-enabled after that
                // call for the user to resend.
                showCountdown(0);
                resendText.setEnabled(true);
            }
        };
        // An earlier timer on the same link is cancelled before the new one starts.
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        countdownTimer = timer;
        timer.start();
    }

    /**
     * Handles the result of sendCode. A success starts a new 60-second countdown.
     */
    private BaseApi.ApiCallback<String> sendCodeCallback = new BaseApi.ApiCallback<String>() {

        public void handleSendSuccess(String response, Object object) {
            // mIsDestroyed comes from BaseActivity, and checking it keeps a late response from
            // touching views or toasting after the screen is gone.
            if (!mIsDestroyed) {
                Logger.debug("ResetPwdByPhoneActivity", "发送验证码成功了");
                hideLoading();
                ToastUtil.showToast(ResetPasswordByPhoneActivity.this, R.string.sending_phone_verify_code_success, Toast.LENGTH_LONG);
                startCountdown();
            }
        }

        @Override
        public void onError(Exception error, Object object) {
            if (!mIsDestroyed) {
                hideLoading();
                int code = BaseApi.getErrorCode(error);
                // Error code 1909 gets the frequency-limited message, and any other code gets the
                // generic send-failure message.
                if (code == 1909) {
                    ToastUtil.showToast(ResetPasswordByPhoneActivity.this, R.string.sending_captcha_frequency_limited, Toast.LENGTH_LONG);
                } else {
                    ToastUtil.showToast(ResetPasswordByPhoneActivity.this, R.string.sending_phone_verify_code_fail, Toast.LENGTH_LONG);
                }
            }
        }

        @Override
        public void onSuccess(String response, Object object) {
            handleSendSuccess(response, object);
        }
    };

    /**
     * Handles the result of resetPassword. On success it toasts, hides the dialog, posts
     * DismissEvent on the default EventBus and then finishes.
     */
    private BaseApi.ApiCallback<JSONObject> resetCallback = new BaseApi.ApiCallback<JSONObject>() {

        public void handleResetSuccess(JSONObject json, Object object) {
            if (!mIsDestroyed) {
                ToastUtil.showLongToast(ResetPasswordByPhoneActivity.this, R.string.reset_password_success);
                hideLoading();
                EventBus.getDefault().post(new Events.DismissEvent());
                finish();
            }
        }

        @Override
        public void onError(Exception error, Object object) {
            if (!mIsDestroyed) {
                hideLoading();
                int code = BaseApi.getErrorCode(error);
                // Each known error code has its own message, and anything else falls back to the
                // retry message. The dialog is hidden first so the user can try again.
                if (code == 1904) {
                    ToastUtil.showLongToast(ResetPasswordByPhoneActivity.this, R.string.wrong_user_or_passwd);
                }else if (code == 1903){
                    ToastUtil.showLongToast(ResetPasswordByPhoneActivity.this, R.string.invalid_captcha);
                } else {
                    ToastUtil.showLongToast(ResetPasswordByPhoneActivity.this, R.string.send_failed_please_retry);
                }
            }
        }

        @Override
        public void onSuccess(JSONObject response, Object object) {
            handleResetSuccess(response, object);
        }

    };

    /**
     * The first call creates the dialog. Later calls only swap the message and re-show it if it
     * was dismissed.
     */
    private void showLoading( String message ){
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog2.show(this, null, message, true,
                    true, null);
        }else {
            loadingDialog.setMessage(message);
            if (!loadingDialog.isShowing()) {
                loadingDialog.show();
            }
        }
    }

    /**
     * The only entry point shown that puts the "phone" extra loadPhone expects.
     */
    public static void start(Context context, String phone ) {
        Intent intent = new Intent(context, ResetPasswordByPhoneActivity.class);
        intent.putExtra("phone", phone);
        context.startActivity(intent);
    }

    /**
     * Safe to call before any dialog exists, because a null or already hidden dialog is left
     * alone.
     */
    private void hideLoading(){
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private void resetPassword( String code, String password ){
        // Passes null as the request object, unlike sendCode, which passes the phone.
        UserApi.getInstance().resetPasswordByPhone(phone, code, password ,resetCallback, null);
    }


    /**
     * Requires phone to be loaded already, because the hint text is set from it right away.
     */
    private void initViews(){
        phoneHintText = (TextView) findViewById(R.id.auth_phone_hint);
        phoneHintText.setText(phone);
        codeEdit = (EditText) findViewById(R.id.auth_code);
        resendText = (TextView) findViewById(R.id.auth_resent);
        submitButton = (Button) findViewById(R.id.auth_button);
        int maxLength = getResources().getInteger(R.integer.max_password_length);
        newPasswordEdit = (DeleteAbleEditText) findViewById(R.id.delete_all_edittext);
        newPasswordEdit.getEditText().setHint(R.string.new_password_tips);
        // Both password fields reject spaces and are capped at R.integer.max_password_length
        // characters.
        EditTextFilters.addNoSpaceFilter(newPasswordEdit.getEditText(), new InputFilter.LengthFilter(maxLength));
        confirmPasswordEdit = (DeleteAbleEditText) findViewById(R.id.delete_all_edittext_confirm);
        confirmPasswordEdit.getEditText().setHint(R.string.confirm_new_password_tips);
        EditTextFilters.addNoSpaceFilter(confirmPasswordEdit.getEditText(), new InputFilter.LengthFilter(maxLength));

        resendText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLoading(getString(R.string.sending_phone_verify_code));
                sendCode();
            }
        });
        // The resend link is disabled and the countdown is started as soon as the screen opens. A
        // new code can therefore be requested only after the first 60 seconds run out.
        resendText.setEnabled(false);
        startCountdown();
        // One watcher is shared by all three fields, so editing any of them re-checks the lengths
        // of all three.
        codeEdit.addTextChangedListener(inputWatcher);
        newPasswordEdit.addWatcher(inputWatcher);
        confirmPasswordEdit.addWatcher(inputWatcher);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = newPasswordEdit.getText().toString();
                // A mismatch is reported on the confirm field before validity is checked. When
                // both checks fail, only the mismatch error shows.
                if (!TextUtils.equals(password, confirmPasswordEdit.getText().toString())) {
                    confirmPasswordEdit.setError(getString(R.string.confirm_password_hint));
                    confirmPasswordEdit.requestFocus();
                }else if (!PasswordValidator.getInstance().isValid(password)) {
                    newPasswordEdit.requestFocus();
                    newPasswordEdit.setError(getString(R.string.password_hint));
                } else {
                    showLoading(getString(R.string.modifying));
                    // The code is trimmed but the password is not. The server gets the password
                    // after FileNameUtils.md5, while validation ran on the raw text.
                    resetPassword(codeEdit.getText().toString().trim(), FileNameUtils.md5(password));
                }
            }
        });
    }

    /**
     * Hides the soft keyboard before finishing so it does not stay open over the previous screen.
     */
    private void initTitleBar(){
        findViewById(R.id.title_back_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideKeyboard(ResetPasswordByPhoneActivity.this);
                finish();
            }
        });
    }

    private void sendCode(){
        // Passes the phone number both as the target and as the request's extra object argument.
        UserApi.getInstance().sendSignedSmsCode(phone, sendCodeCallback, phone);
    }

    @Override
    protected boolean hasFragment() {
        return false;
    }

    @Override
    protected String getStatisticTag() {
        return "ResetPwdByPhoneActivity";
    }


    /**
     * The title bar is wired first, then the phone is loaded, then views are built, and that last
     * order matters.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.resetpassword_phone);
        ViewUtils.setBackgroundCompat(findViewById(R.id.rootview), PlaceholderUtils.getDefaultDrawable(this));
        initTitleBar();
        loadPhone();
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Cancelling here stops onTick and onFinish from updating resendText after the activity is
        // destroyed.
        if (countdownTimer != null) {
            countdownTimer.cancel();
            countdownTimer = null;
        }
        super.onDestroy();
    }
}
