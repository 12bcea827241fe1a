/*
 * Lets the logged-in user enter an email address and request its verification, showing whether the
 * current address is missing, unverified or verified. onCreate takes a snapshot of the user's
 * email and verified flag and fills the views through bindUser. It then attaches a text watcher
 * that compares the typed text with that snapshot to pick the status line and the send button's
 * text and enabled state. Pressing send validates the address, shows a cancelable loading dialog
 * and calls UserApi.verifyEmail with the address as request tag. saveCallback clears the tag,
 * hides the dialog and either closes the screen or shows an error, and one error code instead
 * saves the address locally as verified.
 */
package cn.welsadex.course.control.account.security.email;

import de.greenrobot.event.EventBus;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.welsadex.course.R;
import cn.welsadex.course.common.activity.SwipeBackBaseActivity;
import cn.welsadex.course.common.network.VolleyHelper;
import cn.welsadex.course.common.validation.EmailValidator;
import cn.welsadex.course.common.widget.progressBar.LoadingDialog2;
import cn.welsadex.course.common.widget.textview.edittext.EditTextFilters;
import cn.welsadex.course.common.widget.toolbar.titlebar.LImageRTextTitle;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.api.BaseApi;
import cn.welsadex.course.control.api.UserApi;
import cn.welsadex.course.control.events.UserInfoUpdateEvent;
import cn.welsadex.course.domain.entity.user.User;
import cn.welsadex.course.utils.Logger;
import cn.welsadex.course.utils.ToastUtil;

import org.json.JSONObject;

public class ModifyEmailActivity extends SwipeBackBaseActivity {

    /**
     * Taken once in onCreate and not changed afterwards, so the text watcher always compares
     * against the address the screen opened with.
     */
    private String currentEmail;
    private Boolean emailVerified;
    private Button sendButton;
    private TextView hintView;
    private EditText emailInput;
    private LoadingDialog2 loadingDialog;
    /**
     * Holds the address of the request in flight and serves as its Volley tag, so the cancel
     * listener cancels exactly that request; null when nothing is pending.
     */
    private Object pendingEmail;
    private LImageRTextTitle titleBar;

    private DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
        @Override
        public void onCancel(DialogInterface dialog) {
            // Dismissing the loading dialog by cancelling it cancels the request tagged with
            // pendingEmail.
            VolleyHelper.cancelRequests(pendingEmail);
        }
    };

    private BaseApi.ApiCallback<JSONObject> saveCallback = new BaseApi.ApiCallback<JSONObject>() {
        @Override
        public void onSuccess(JSONObject object, Object reqData) {
            handleSaveSuccess(object, reqData);
        }

        @Override
        public void onError(Exception error, Object reqData) {
            // Cleared first so a later cancel does not target a request that has already finished.
            pendingEmail = null;
            hideLoading();
            // The request data is the email string passed as pendingEmail when sending.
            String email = (String) reqData;
            int errorCode = BaseApi.getErrorCode(error);
            // Codes 1908 and 1909 each show their own message and 1910 shows another and also
            // updates the user; any other error gets the generic modify-failed toast.
            if (errorCode == 1908) {
                ToastUtil.showLongToast(ModifyEmailActivity.this, R.string.email_used);
            } else if (errorCode == 1909) {
                ToastUtil.showLongToast(ModifyEmailActivity.this, R.string.today_frequency_limited);
            } else if (errorCode == 1910) {
                ToastUtil.showLongToast(ModifyEmailActivity.this, R.string.you_have_already_binded);
                Logger.error("ModifyEmailActivity", " you have already bind this email ");
                // For this code the address that was sent is stored on the cached user as
                // verified, and the views are redrawn.
                updateEmail(email);
            } else {
                ToastUtil.showLongToast(ModifyEmailActivity.this, getString(R.string.email_modify_failed));

            }
        }

        private void handleSaveSuccess(JSONObject object, Object reqData) {
            pendingEmail = null;
            hideLoading();
            // The screen closes on success, and the success toast follows.
            finish();
            ToastUtil.showLongToast(ModifyEmailActivity.this, getString(R.string.email_modify_success));
        }
    };

    private void initViews() {
        titleBar = (LImageRTextTitle) findViewById(R.id.titleBar);
        titleBar.getBackView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                finish();
            }
        });
        titleBar.setTitle(R.string.enter_email);
    }


    /**
     * Sets hint, input text, status line and button for three states: no email (empty input, send
     * disabled), verified (address shown, send disabled) and unverified (address shown, resend
     * enabled).
     */
    private void bindUser(User user) {
        if (user.getEmail() == null) {
            emailInput.setHint(getString(R.string.please_enter_email));
            emailInput.setText(null);
            hintView.setText(R.string.email_have_not_enter);
            sendButton.setText(R.string.email_button_send_email);
            sendButton.setEnabled(false);
        } else {
            if (user.isEmailVerified()) {
                emailInput.setHint(getString(R.string.please_enter_email));
                emailInput.setText(user.getEmail());
                hintView.setText(R.string.email_verified);
                sendButton.setText(R.string.email_button_send_email);
                sendButton.setEnabled(false);
            } else {
                emailInput.setHint(getString(R.string.please_enter_email));
                emailInput.setText(user.getEmail());
                hintView.setText(R.string.email_notverified);
                sendButton.setText(R.string.email_button_resend_email);
                sendButton.setEnabled(true);
            }
        }

    }

    /**
     * Marks the address verified on the cached user, saves it, posts a mail update event and
     * redraws the views; a null user or address changes nothing.
     */
    private void updateEmail(String email) {
        User user = AccountManager.getInstance().getCurrentUser();
        if (user != null) {
            if (email != null) {
                user.setEmail(email);
                user.setEmailVerified(true);
                AccountManager.getInstance().updateUser(ModifyEmailActivity.this, user);
                EventBus.getDefault().post(new UserInfoUpdateEvent(
                        UserInfoUpdateEvent.UpdateType.MailUpdate, user));
                // The setText inside bindUser fires the watcher added in onCreate, which then sets
                // the status line and button again from the opening snapshot.
                bindUser(user);
            }
        }
    }


    private void showLoading() {
        // The dialog is built once, with the cancel listener attached, and reused for later sends.
        if (loadingDialog == null) {
            loadingDialog = LoadingDialog2.create(ModifyEmailActivity.this,
                    null, getString(R.string.modifying), true, true, cancelListener);
        }
        loadingDialog.show();
    }

    private void hideLoading() {
        // Does nothing if the dialog was never created.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected String getStatisticTag() {
        return "ModifyEmailActivity";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls that follow, including the title
        // bar lookup in initViews.
        setContentView(R.layout.modify_email);
        initViews();
        setFullPageSwipeEnable(true);
        sendButton = (Button) findViewById(R.id.email_button);
        hintView = (TextView) findViewById(R.id.email_hint);
        emailInput = (EditText) findViewById(R.id.email_editText);
        final User user = AccountManager.getInstance().getCurrentUser();
        // Without a logged-in user the screen closes and no listeners are attached.
        if (user == null) {
            finish();
        } else {
            currentEmail = user.getEmail();
            emailVerified = user.isEmailVerified();
            bindUser(user);
            sendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String email = emailInput.getText().toString();
                    // An invalid address only marks the field with an error; no request is sent
                    // and no dialog is shown.
                    if (!EmailValidator.getInstance().isValid(email)) {
                        emailInput.setError(getString(R.string.email_not_valid));
                    } else {
                        showLoading();
                        pendingEmail = email;
                        // pendingEmail is both the tag used for cancelling and the reqData handed
                        // back to saveCallback.
                        UserApi.getInstance().verifyEmail(user.getId(), user.getToken(), email,
                                saveCallback, pendingEmail);
                    }
                }
            });

            EditTextFilters.addNoSpaceFilter(emailInput);
            // Added after bindUser has already set the text, so the first fill does not trigger
            // it.
            emailInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (s.length() > 0) {
                        // With no stored email, any non-empty text enables send.
                        if (currentEmail == null) {
                            hintView.setText(R.string.email_need_verify_after_enter);
                            sendButton.setText(R.string.email_button_send_email);
                            sendButton.setEnabled(true);
                        } else if (emailVerified) {
                            if (!s.toString().equals(currentEmail)) {
                                hintView.setText(R.string.email_need_verify);
                                sendButton.setText(R.string.email_button_send_email);
                                sendButton.setEnabled(true);
                            } else {
                                hintView.setText(R.string.email_verified);
                                sendButton.setText(R.string.email_button_send_email);
                                sendButton.setEnabled(false);
                            }
                        } else {
                            // Unverified snapshot: a different address enables send, and the same
                            // address offers resend, also enabled.
                            if (!s.toString().equals(currentEmail)) {
                                hintView.setText(R.string.email_need_verify);
                                sendButton.setText(R.string.email_button_send_email);
                                sendButton.setEnabled(true);
                            } else {
                                hintView.setText(R.string.email_notverified);
                                sendButton.setText(R.string.email_button_resend_email);
                                sendButton.setEnabled(true);
                            }

                        }
                    } else {
                        // Empty input disables the button in every state; only the status text and
                        // hint differ.
                        if (currentEmail == null) {
                            emailInput.setHint(getString(R.string.please_enter_email));
                            hintView.setText(R.string.email_have_not_enter);
                            sendButton.setText(R.string.email_button_send_email);
                            sendButton.setEnabled(false);
                        } else if (emailVerified) {
                            hintView.setText(R.string.email_need_verify);
                            sendButton.setText(R.string.email_button_send_email);
                            sendButton.setEnabled(false);
                        } else {
                            hintView.setText(R.string.email_need_verify);
                            sendButton.setText(R.string.email_button_send_email);
                            sendButton.setEnabled(false);
                        }
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }
    }

    @Override
    protected boolean hasFragment() {
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up item closes the screen like the title bar's back view, and other items go to the
        // superclass.
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
}
