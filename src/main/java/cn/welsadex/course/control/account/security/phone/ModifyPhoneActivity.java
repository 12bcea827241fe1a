/*
 * Lets the signed-in user enter a phone number and request a verification code for it, then hands
 * off to VerifyPhoneActivity. When that activity returns RESULT_OK for REQUEST_VERIFY, this screen
 * finishes. The fields boundPhone and phoneVerified come from AccountManager's current user and
 * drive the hint and the send button in refreshPhoneState and in the text watcher. While a code
 * request is pending, pendingPhone holds the number as the request's tag so cancelling the loading
 * dialog can cancel it. When sendPhoneCode fails with error code 1910, the number is saved locally
 * as bound and verified and a UserInfoUpdateEvent is posted.
 */
package cn.welsadex.course.control.account.security.phone;

import de.greenrobot.event.EventBus;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.welsadex.course.R;
import cn.welsadex.course.common.activity.SwipeBackBaseActivity;
import cn.welsadex.course.common.validation.PhoneValidator;
import cn.welsadex.course.common.network.VolleyHelper;
import cn.welsadex.course.common.widget.progressBar.LoadingDialog2;
import cn.welsadex.course.common.widget.toolbar.titlebar.LImageRTextTitle;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.api.BaseApi;
import cn.welsadex.course.control.api.UserApi;
import cn.welsadex.course.control.events.UserInfoUpdateEvent;
import cn.welsadex.course.domain.entity.user.User;
import cn.welsadex.course.utils.Logger;
import cn.welsadex.course.utils.ToastUtil;

public class ModifyPhoneActivity extends SwipeBackBaseActivity {

    private LImageRTextTitle titleBar;
    private Button submitButton;
    private TextView hintText;
    private EditText phoneEdit;
    /**
     * Set to the number just before sendPhoneCode, cleared in both callback paths, and handed to
     * VolleyHelper.cancelRequests when the dialog is cancelled.
     */
    private Object pendingPhone;
    /**
     * Null means the user has no bound phone. It changes only in onCreate and savePhone.
     */
    private String boundPhone;
    private LoadingDialog2 loadingDialog;

    private Boolean phoneVerified;

    private void initTitleBar() {
        titleBar = (LImageRTextTitle) findViewById(R.id.titleBar);
        titleBar.getBackView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setTitle(R.string.enter_phone);
    }

    /**
     * Handles three cases. With no bound phone the field is cleared and sending is disabled. With
     * a verified phone the field shows it and sending is disabled. With an unverified phone
     * sending stays enabled so a code can be requested.
     */
    private void refreshPhoneState(User user) {
        if (boundPhone == null) {
            phoneEdit.setText(null);
            hintText.setText(R.string.phone_have_not_enter);
            submitButton.setText(R.string.phone_button_send_captcha);
            submitButton.setEnabled(false);
        } else {
            if (phoneVerified) {
                phoneEdit.setText(boundPhone);
                hintText.setText(R.string.phone_have_bind_and_verify);
                submitButton.setText(R.string.phone_button_send_captcha);
                submitButton.setEnabled(false);
            } else {
                phoneEdit.setText(boundPhone);
                hintText.setText(R.string.phone_have_bind_and_not_verify);
                submitButton.setText(R.string.phone_button_send_captcha);
                submitButton.setEnabled(true);
            }
        }
    }

    /**
     * Does nothing if there is no current user or the phone is null. Otherwise it marks the phone
     * as bound and verified both on the user and in this screen's fields, saves the user and
     * broadcasts a PhoneUpdate event.
     */
    private void savePhone(String boundPhone) {
        User user = AccountManager.getInstance().getCurrentUser();
        if (user != null && boundPhone != null) {
            user.setPhone(boundPhone);
            user.setPhoneVerified(true);
            this.boundPhone = boundPhone;
            this.phoneVerified = true;
            AccountManager.getInstance().updateUser(this, user);
            EventBus.getDefault().post(new UserInfoUpdateEvent(UserInfoUpdateEvent.UpdateType.PhoneUpdate, user));
            // The watcher is registered by now, so setText here fires it first. The hint and
            // button values set afterwards in refreshPhoneState are the ones that stick.
            refreshPhoneState(user);
        }
    }

    /**
     * The object argument is the phone string that was passed as pendingPhone when the request was
     * sent.
     */
    private BaseApi.ApiCallback<String> sendCodeCallback = new BaseApi.ApiCallback<String>() {

        public void handleSuccess(String response, Object object) {
            pendingPhone = null;
            hideLoading();
            // Forwards the requested number to VerifyPhoneActivity, whose REQUEST_VERIFY result is
            // handled in onActivityResult.
            VerifyPhoneActivity.start(ModifyPhoneActivity.this, 2, (String) object, null);
        }

        @Override
        public void onError(Exception error, Object object) {
            pendingPhone = null;
            hideLoading();
            String phone = ((String) object);
            int code = BaseApi.getErrorCode(error);

            // Code 1908 only shows a message. Code 1910 also saves the number as bound and
            // verified, and any other code gets the generic failure message.
            if (code == 1908) {
                ToastUtil.showLongToast(ModifyPhoneActivity.this, R.string.phone_is_binded);
            } else if (code == 1909) {
                ToastUtil.showLongToast(ModifyPhoneActivity.this, R.string.sending_captcha_frequency_limited);
            } else if (code == 1910) {
                ToastUtil.showLongToast(ModifyPhoneActivity.this, R.string.you_have_already_binded_phone);
                savePhone(phone);
            } else {
                ToastUtil.showLongToast(ModifyPhoneActivity.this, R.string.sending_phone_verify_code_fail);
            }

        }

        @Override
        public void onSuccess(String response, Object object) {
            handleSuccess(response, object);
        }
    };

    /**
     * Cancels the Volley requests tagged with the pending phone when the user backs out of the
     * loading dialog.
     */
    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            VolleyHelper.cancelRequests(pendingPhone);
        }
    };

    /**
     * The dialog is built once with a fixed "sending code" message and cancelListener attached,
     * and later calls just show it again.
     */
    private void showLoading(){
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog2.show(this, null, getString(R.string.sending_phone_verify_code), true, true, cancelListener);
        }else {
            loadingDialog.show();
        }

    }

    private void hideLoading(){
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected String getStatisticTag() {
        return "ModifyPhoneActivity";
    }

    @Override
    protected boolean hasFragment() {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code, or a result other than RESULT_OK, leaves this screen open.
        if (VerifyPhoneActivity.REQUEST_VERIFY == requestCode) {
            if (resultCode == RESULT_OK) {
                Logger.debug("ModifyPhoneActivity", "phone is verified ");
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modify_email);
        initTitleBar();
        setFullPageSwipeEnable(true);

        submitButton = (Button) findViewById(R.id.email_button);
        hintText = (TextView) findViewById(R.id.email_hint);
        phoneEdit = (EditText) findViewById(R.id.email_editText);
        phoneEdit.setHint(getString(R.string.enter_phone));
        phoneEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        User user = AccountManager.getInstance().getCurrentUser();
        // Without a signed-in user the screen closes before any listeners are attached.
        if (user == null) {
            finish();
            return;
        }
        boundPhone = user.getPhone();
        // Both fields must be set before refreshPhoneState, which reads them.
        phoneVerified = user.isPhoneVerified();
        refreshPhoneState(user);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = phoneEdit.getText().toString();
                // An invalid number only shows a field error, and no request or dialog is started.
                if (!PhoneValidator.getInstance().isValid(phone)) {
                    phoneEdit.setError(getString(R.string.phone_is_not_valid));
                } else {
                    showLoading();
                    // Stored before the call so the cancel listener can target this request, and
                    // passed as the tag that comes back in the callback.
                    pendingPhone = phone;
                    UserApi.getInstance().sendPhoneCode(AccountManager.getInstance().getUserId(), phone, sendCodeCallback, pendingPhone);
                }
            }
        });
        // Added after the first refreshPhoneState call, so the initial setText does not run it.
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // With text present, sending is enabled except when the typed number equals a
                // verified bound phone. Example: with a verified bound phone, typing a different
                // number enables the button, and retyping the bound one disables it.
                if (charSequence.length() > 0) {
                    if (boundPhone == null) {
                        hintText.setText(R.string.phone_please_enter_correct_phone);
                        submitButton.setText(R.string.phone_button_send_captcha);
                        submitButton.setEnabled(true);
                    } else if (phoneVerified) {
                        if (charSequence.toString().equals(boundPhone)) {
                            hintText.setText(R.string.phone_have_bind_and_verify);
                            submitButton.setText(R.string.phone_button_send_captcha);
                            submitButton.setEnabled(false);
                        } else {
                            hintText.setText(R.string.phone_please_enter_correct_phone);
                            submitButton.setText(R.string.phone_button_send_captcha);
                            submitButton.setEnabled(true);
                        }
                    } else {
                        if (charSequence.toString().equals(boundPhone)) {
                            hintText.setText(R.string.phone_have_bind_and_not_verify);
                            submitButton.setText(R.string.phone_button_send_captcha);
                            submitButton.setEnabled(true);
                        } else {
                            hintText.setText(R.string.phone_please_enter_correct_phone);
                            submitButton.setText(R.string.phone_button_send_captcha);
                            submitButton.setEnabled(true);
                        }
                    }
                } else {
                    // An empty field always disables sending. Only the hint changes, depending on
                    // whether a phone is bound.
                    if (boundPhone == null) {
                        hintText.setText(R.string.phone_have_not_enter);
                        submitButton.setText(R.string.phone_button_send_captcha);
                        submitButton.setEnabled(false);
                    } else if (phoneVerified) {
                        hintText.setText(R.string.phone_please_enter_correct_phone);
                        submitButton.setText(R.string.phone_button_send_captcha);
                        submitButton.setEnabled(false);
                    } else {
                        hintText.setText(R.string.phone_please_enter_correct_phone);
                        submitButton.setText(R.string.phone_button_send_captcha);
                        submitButton.setEnabled(false);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });
    }
}
