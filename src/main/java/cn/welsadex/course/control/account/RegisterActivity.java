/*
 * Runs phone-number sign-up: the user types a phone number, a password and an SMS code, and the
 * submit button is enabled only once all three fields look complete. Both sending a code and
 * submitting first ask UserApi.checkAccountValid whether the number may register, and only a
 * result of 0 goes on to send the SMS or to check the code. A correct code opens
 * PerfectUserProfileActivity with the number, the hashed password and the code. A successful send
 * starts a 60-second countdown on the resend label, and network callbacks do nothing once the
 * activity is destroyed.
 */
package cn.welsadex.course.control.account;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.welsadex.course.utils.PlaceholderUtils;
import cn.welsadex.course.R;
import cn.welsadex.course.common.activity.SwipeBackBaseActivity;
import cn.welsadex.course.common.analytics.AnalyticsHelper;
import cn.welsadex.course.common.network.VolleyHelper;
import cn.welsadex.course.common.validation.PasswordValidator;
import cn.welsadex.course.common.validation.PhoneValidator;
import cn.welsadex.course.common.widget.ViewUtils;
import cn.welsadex.course.common.widget.progressBar.LoadingDialog2;
import cn.welsadex.course.common.widget.textview.edittext.DeleteAbleEditText;
import cn.welsadex.course.common.widget.textview.edittext.EditTextFilters;
import cn.welsadex.course.common.widget.textview.edittext.EyeEditText;
import cn.welsadex.course.common.widget.textview.link.HighlightClickSpan;
import cn.welsadex.course.control.api.BaseApi;
import cn.welsadex.course.control.api.UserApi;
import cn.welsadex.course.control.guide.register.PerfectUserProfileActivity;
import cn.welsadex.course.control.settings.UserAgreementActivity;
import cn.welsadex.course.utils.FileNameUtils;
import cn.welsadex.course.utils.NetworkUtil;
import cn.welsadex.course.utils.TimeUtils2;
import cn.welsadex.course.utils.ToastUtil;
import cn.welsadex.course.utils.statistics.KeyboardUtils;

public class RegisterActivity extends SwipeBackBaseActivity {

    private DeleteAbleEditText phoneEditText;
    private EyeEditText passwordEditText;
    private EditText authCodeEditText;
    private TextView resendTextView;
    private Button submitButton;
    private TextView agreementTextView;

    /**
     * Completeness flags that textWatcher recomputes on every edit; the submit button is enabled
     * only while all three are true.
     */
    private boolean phoneValid = false;
    private boolean passwordValid = false;
    private boolean codeValid = false;

    /**
     * Set by sendVerifyCode and submitRegister and read later by the callbacks. phoneNumber is
     * also the value passed as the last argument of each UserApi call and to
     * VolleyHelper.cancelRequests.
     */
    private String phoneNumber;
    private String encryptedPassword;
    private String captcha;

    /**
     * Created on first use by showProgress and then reused for every later request.
     */
    private LoadingDialog2 progressDialog;

    /**
     * The running resend countdown, kept so onDestroy can cancel it.
     */
    private CountDownTimer countDownTimer;

    /**
     * The same watcher is attached to all three fields, so each flag is reread from its own field
     * whichever field changed: an 11-character phone number, a password of at least 6 characters
     * and a code of at least 4 characters.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // 11 equals the LengthFilter set in initViews, so the flag is true only when the
            // number has reached its full length.
            if (phoneEditText.getText().length() == 11) {
                phoneValid = true;
            } else {
                phoneValid = false;
            }
            if (passwordEditText.getText().length() >= 6 && s.length() <= 32) {
                passwordValid = true;
            } else {
                passwordValid = false;
            }
            if (authCodeEditText.getText().length() >= 4) {
                codeValid = true;
            } else {
                codeValid = false;
            }

            if (passwordValid && phoneValid && codeValid) {
                submitButton.setEnabled(true);
            } else {
                submitButton.setEnabled(false);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * 发送手机验证码回调
     */
    private BaseApi.ApiCallback<String> sendCodeCallback = new BaseApi.ApiCallback<String>() {
        @Override
        public void onSuccess(String object, Object reference) {
            // The countdown starts only after a successful send; if sending fails the resend label
            // stays clickable.
            if (!mIsDestroyed) {
                dismissProgress();
                ToastUtil.showToast(RegisterActivity.this, R.string.sending_phone_verify_code_success,
                        Toast.LENGTH_LONG);
                startCountdown();
            }
        }

        @Override
        public void onError(Exception error, Object reference) {
            if (!mIsDestroyed) {
                error.printStackTrace();
                dismissProgress();
                // The error code selects the message: 1909 gives the frequency-limit text, 1908
                // already-registered, 26 the service error, and any other code the generic send
                // failure.
                int errorCode = BaseApi.getErrorCode(error);
                if (errorCode == 1909) {
                    ToastUtil.showLongToast(RegisterActivity.this, R.string.sending_captcha_frequency_limited);
                } else if (errorCode == 1908) {
                    ToastUtil.showLongToast(RegisterActivity.this, R.string.phone_number_already_register);
                } else if (errorCode == 26) {
                    ToastUtil.showToast(RegisterActivity.this, R.string.service_error);
                } else {
                    ToastUtil.showToast(RegisterActivity.this, R.string.sending_phone_verify_code_fail);
                }
            }
        }
    };

    /**
     * Receives the result of checkPhoneCaptcha. On success it hands the phone number, hashed
     * password and code to PerfectUserProfileActivity instead of creating the account on this
     * screen; on error 1903 shows the invalid-code message, 1908 already-registered, and anything
     * else the verify failure.
     */
    private BaseApi.ApiCallback<Boolean> verifyCallback = new BaseApi.ApiCallback<Boolean>() {
        @Override
        public void onSuccess(Boolean object, Object reference) {
            if (!mIsDestroyed) {
                dismissProgress();
                KeyboardUtils.hideKeyboard(RegisterActivity.this);
                PerfectUserProfileActivity.startWithAccount(RegisterActivity.this,
                        phoneNumber, encryptedPassword, captcha);
            }
        }

        @Override
        public void onError(Exception error, Object reference) {
            if (!mIsDestroyed) {
                error.printStackTrace();
                dismissProgress();
                switch (BaseApi.getErrorCode(error)) {
                    case 1903:
                        ToastUtil.showToast(RegisterActivity.this, R.string.invalid_captcha);
                        break;
                    case 1908:
                        ToastUtil.showToast(RegisterActivity.this, R.string.phone_number_already_register);
                        break;
                    default:
                        ToastUtil.showToast(RegisterActivity.this, R.string.verify_failed);
                        break;
                }
            }
        }
    };

    /**
     * Cancelling the progress dialog cancels pending Volley requests that were given the current
     * phone number, which every UserApi call here passes as its last argument.
     */
    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            VolleyHelper.cancelRequests(phoneNumber);
        }
    };

    @Override
    protected String getStatisticTag() {
        return "RegisterActivity";
    }

    @Override
    protected boolean hasFragment() {
        return false;
    }

    /**
     * Finishes with RESULT_OK only when request code 1433 comes back with RESULT_OK, passing the
     * success on to whoever started this screen; any other result leaves the user here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (1433 == requestCode) {
            if (Activity.RESULT_OK == resultCode) {
                finishWithResult();
            }
        }
    }

    /**
     * The analytics event is sent each time the screen is created, including after re-creation.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        View rootView = findViewById(R.id.rootview);
        ViewUtils.setBackgroundCompat(rootView, PlaceholderUtils.getDefaultDrawable(this));

        bindBackButton();
        initViews();
        AnalyticsHelper.onEvent(this, "eventID_click_signuppage");
    }

    /**
     * Hides the keyboard before finishing so it does not stay open over the previous screen.
     */
    private void bindBackButton() {
        findViewById(R.id.title_back_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideKeyboard(RegisterActivity.this);
                finish();
            }
        });
    }

    /**
     * Always disables the label, and only the timer's onFinish enables it again, after calling
     * this with 0. A positive time shows the number followed by the seconds unit string, and 0
     * restores the send-code text.
     */
    private void updateCountdownLabel(long time) {
        resendTextView.setEnabled(false);

        if (time > 0) {
            resendTextView.setText(time + getString(R.string.second));
        } else {
            resendTextView.setText(R.string.phone_button_send_captcha);
        }
    }

    /**
     * Starts the screen for a result with request code 1432, so the caller receives the RESULT_OK
     * that finishWithResult sets.
     */
    public static void start2(Activity context) {
        context.startActivityForResult(new Intent(context, RegisterActivity.class),
                1432);
    }

    /**
     * The first call creates the dialog with cancelListener attached. Later calls reuse it,
     * replace the message and show it again if it was dismissed.
     */
    private void showProgress(String message) {
        if (progressDialog == null) {
            progressDialog = LoadingDialog2.create(this, null, message, true, true, cancelListener);
        } else {
            progressDialog.setMessage(message);
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }

    private void initViews() {
        phoneEditText = (DeleteAbleEditText) findViewById(R.id.regis_phone);
        // Spaces are rejected and the length is capped at 11, the length the watcher treats as
        // complete.
        EditTextFilters.addNoSpaceFilter(phoneEditText.getEditText(), new InputFilter.LengthFilter(11));
        phoneEditText.setHint(R.string.mobile_number);
        phoneEditText.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        phoneEditText.addWatcher(textWatcher);

        passwordEditText = (EyeEditText) findViewById(R.id.delete_all_edittext);
        // The password cap comes from the max_password_length integer resource, and spaces are
        // rejected here too.
        EditTextFilters.addNoSpaceFilter(passwordEditText.getEditText(),
                new InputFilter.LengthFilter(getResources().getInteger(R.integer.max_password_length)));
        passwordEditText.setHint(R.string.password_tips);
        passwordEditText.addWatcher(textWatcher);

        authCodeEditText = (EditText) findViewById(R.id.auth_code);
        authCodeEditText.addTextChangedListener(textWatcher);

        resendTextView = (TextView) findViewById(R.id.auth_resent);
        resendTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendVerifyCode();
            }
        });

        submitButton = (Button) findViewById(R.id.regis_button);
        submitButton.setEnabled(false);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitRegister();
            }
        });

        agreementTextView = (TextView) findViewById(R.id.register_agrement_tip);
        String text = getString(R.string.register_agrement_tip);
        SpannableString spannableString = new SpannableString(text);
        HighlightClickSpan highlightClickSpan = new HighlightClickSpan(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.clearFocus();
                openUserAgreement();
            }
        });
        // Only the last 8 characters of the tip are clickable: for a 20-character tip the span
        // covers indexes 12 to 20. LinkMovementMethod below is what lets the span receive taps,
        // and the transparent highlight hides the tap background.
        spannableString.setSpan(highlightClickSpan, text.length() - 8, text.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreementTextView.setText(spannableString);
        agreementTextView.setHighlightColor(getResources().getColor(R.color.transparent));
        agreementTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Checks the number locally, then asks the server whether it can register before any SMS is
     * sent. The progress dialog stays up across both requests and is dismissed by whichever
     * callback ends the chain.
     */
    private void sendVerifyCode() {
        phoneNumber = phoneEditText.getText().toString().trim();
        if (!PhoneValidator.getInstance().isValid(phoneNumber)) {
            ToastUtil.showLongToast(this, R.string.please_input_right_phone);
        } else {
            KeyboardUtils.hideKeyboard(this);
            showProgress(getString(R.string.sending_phone_verify_code));
            UserApi.getInstance().checkAccountValid(phoneNumber, new BaseApi.ApiCallback<Integer>() {
                @Override
                public void onSuccess(Integer object, Object reference) {
                    if (!mIsDestroyed) {
                        // Result 0 sends the code through sendCodeCallback; 1 and 2 show the
                        // invalid-number and already-registered messages, and any other value the
                        // send failure.
                        switch (object) {
                            case 0:
                                UserApi.getInstance().sendSmsCode(phoneNumber, sendCodeCallback, phoneNumber);
                                break;
                            case 1:
                                dismissProgress();
                                ToastUtil.showToast(RegisterActivity.this, R.string.please_input_right_phone);
                                break;
                            case 2:
                                dismissProgress();
                                ToastUtil.showToast(RegisterActivity.this, R.string.phone_number_already_register);
                                break;
                            default:
                                dismissProgress();
                                ToastUtil.showToast(RegisterActivity.this, R.string.sending_phone_verify_code_fail);
                                break;
                        }
                    }
                }

                @Override
                public void onError(Exception error, Object reference) {
                    if (!mIsDestroyed) {
                        error.printStackTrace();
                        dismissProgress();
                        ToastUtil.showToast(RegisterActivity.this, R.string.sending_phone_verify_code_fail);
                    }
                }
            }, phoneNumber);
        }
    }

    /**
     * The password is checked before the phone number, so when both fail the phone field ends up
     * focused. Nothing is sent unless both pass and NetworkUtil reports a connection; the code
     * field is only bound by the watcher's length rule for enabling the button.
     */
    private void submitRegister() {
        View focusView = null;
        boolean cancel = false;

        phoneEditText.setError(null);
        passwordEditText.setError(null);

        String password = passwordEditText.getText().toString();
        if (!PasswordValidator.getInstance().isValid(password)) {
            passwordEditText.setError(getString(R.string.password_hint));
            focusView = passwordEditText;
            cancel = true;
        }
        String userName = phoneEditText.getText().toString().trim();
        if (!PhoneValidator.getInstance().isValid(userName)) {
            phoneEditText.setError(getString(R.string.please_input_right_phone));
            focusView = phoneEditText;
            cancel = true;
        }

        if (cancel) {
            focusView.requestFocus();
        } else if (NetworkUtil.checkNetworkAndShowToast(RegisterActivity.this)) {
            KeyboardUtils.hideKeyboard(RegisterActivity.this);
            phoneNumber = userName;
            // The value kept and passed on is the hash returned by FileNameUtils.md5; the typed
            // password is not kept in a field.
            encryptedPassword = FileNameUtils.md5(password);
            captcha = authCodeEditText.getText().toString().trim();
            showProgress(getString(R.string.verifying));
            // 检查账号是否存在, 如果不存在, 则检查验证码是否正确
            UserApi.getInstance().checkAccountValid(phoneNumber, new BaseApi.ApiCallback<Integer>() {
                @Override
                public void onSuccess(Integer object, Object reference) {
                    if (!mIsDestroyed) {
                        // Only 0 leads to the code check through verifyCallback; 1 and 2 show the
                        // invalid-number and already-registered messages, and any other value the
                        // verify failure.
                        switch (object) {
                            case 0:
                                UserApi.getInstance().checkPhoneCaptcha(phoneNumber,
                                        captcha, verifyCallback, phoneNumber);
                                break;
                            case 1:
                                dismissProgress();
                                ToastUtil.showToast(RegisterActivity.this, R.string.please_input_right_phone);
                                break;
                            case 2:
                                dismissProgress();
                                ToastUtil.showToast(RegisterActivity.this, R.string.phone_number_already_register);
                                break;
                            default:
                                dismissProgress();
                                ToastUtil.showToast(RegisterActivity.this, R.string.verify_failed);
                                break;
                        }
                    }
                }

                @Override
                public void onError(Exception error, Object reference) {
                    if (!mIsDestroyed) {
                        error.printStackTrace();
                        dismissProgress();
                        ToastUtil.showToast(RegisterActivity.this, R.string.verify_failed);
                    }
                }
            }, phoneNumber);
        }
    }

    /**
     * Hides the keyboard first so it does not cover the agreement screen.
     */
    private void openUserAgreement() {
        KeyboardUtils.hideKeyboard(this);
        Intent intent = new Intent(RegisterActivity.this, UserAgreementActivity.class);
        RegisterActivity.this.startActivity(intent);
    }

    /**
     * Does nothing when the dialog was never created or is already hidden.
     */
    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * The RESULT_OK set here reaches the screen that started this one through start2.
     */
    private void finishWithResult() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Cancelling the countdown here stops later ticks from updating resendTextView after the
        // activity is gone.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        super.onDestroy();
    }

    /**
     * Counts down 60000 ms with a tick every 1000 ms, showing the remaining time converted by
     * TimeUtils2.toSeconds. onFinish resets the label and then enables it, and that order matters
     * because updateCountdownLabel disables the label.
     */
    private void startCountdown() {
        countDownTimer = new CountDownTimer(60000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                updateCountdownLabel(TimeUtils2.toSeconds(millisUntilFinished));
            }

            @Override
            public void onFinish() {
                updateCountdownLabel(0);
                resendTextView.setEnabled(true);
            }
        }.start();
    }
}
