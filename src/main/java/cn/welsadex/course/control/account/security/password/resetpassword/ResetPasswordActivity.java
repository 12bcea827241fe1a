/*
 * Starts a password reset from one field that holds either a phone number or an email. The next
 * button is enabled once at least four characters are entered, and on click the text is tested as
 * a phone number first and then as an email. The phone path asks UserApi.checkAccountValid about
 * the account and, only for a result of 2, requests an SMS code, then opens
 * ResetPasswordByPhoneActivity with the number carried as the request tag. The email path asks the
 * server to send a reset email and finishes on success. One progress dialog spans each path, and
 * every callback drops its work once mIsDestroyed is set.
 */
package cn.welsadex.course.control.account.security.password.resetpassword;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.welsadex.course.utils.PlaceholderUtils;
import cn.welsadex.course.R;
import cn.welsadex.course.common.activity.BaseActivity;
import cn.welsadex.course.common.validation.EmailValidator;
import cn.welsadex.course.common.validation.PhoneValidator;
import cn.welsadex.course.common.widget.ViewUtils;
import cn.welsadex.course.common.widget.progressBar.LoadingDialog2;
import cn.welsadex.course.common.widget.textview.edittext.EditTextFilters;
import cn.welsadex.course.control.api.BaseApi;
import cn.welsadex.course.control.api.UserApi;
import cn.welsadex.course.control.events.Events;
import cn.welsadex.course.utils.ToastUtil;
import cn.welsadex.course.utils.statistics.KeyboardUtils;

import org.json.JSONObject;

public class ResetPasswordActivity extends BaseActivity {

	private Button nextButton;
	private TextView userNameView;
	private LoadingDialog2 progressDialog;
	
	@Override
	protected String getStatisticTag() {
		return "ResetPasswordActivity";
	}

	@Override
	protected boolean hasFragment() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.reset_password);
		ViewUtils.setBackgroundCompat(findViewById(R.id.rootview), PlaceholderUtils.getDefaultDrawable(this));
		initBackButton();
		initViews();
	}

	private void initViews() {
		userNameView = (TextView) findViewById(R.id.editTextUserName);
		// The cast requires the layout's editTextUserName view to be an EditText; any other
		// TextView would throw a ClassCastException here.
		EditTextFilters.addNoSpaceFilter((EditText) userNameView);
		nextButton = (Button) findViewById(R.id.nextStep);
		userNameView.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// "abc" leaves the button disabled and "abcd" enables it; this is only a length
				// gate, and the format is checked on click.
				if (s.length() >= 4) {
					nextButton.setEnabled(true);
				}else {
					nextButton.setEnabled(false);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		nextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String userName = userNameView.getText().toString();
				// A value that passes the phone check never reaches the email check.
				if (PhoneValidator.getInstance().isValid(userName)) {
					showProgress();
					sendSmsCode(userName);
				} else if (EmailValidator.getInstance().isValid(userName)) {
					showProgress();
					sendResetEmail(userName);
				} else {
					// No progress dialog is shown on this branch, so there is nothing to dismiss.
					userNameView.setError(getString(R.string.enter_correct_phone_or_email));
				}
			}
		});
	}

	private void sendResetEmail(String email) {
		// The email is passed as the tag, but emailCallback does not read it.
		UserApi.getInstance().sendEmailReset(email, emailCallback, email);
	}

	private void initBackButton() {
		findViewById(R.id.title_back_image).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
				KeyboardUtils.hideKeyboard(ResetPasswordActivity.this);
			}
		});
	}

	private void sendSmsCode(final String account) {
		UserApi.getInstance().checkAccountValid(account, new BaseApi.ApiCallback<Integer>() {

			@Override
			public void onSuccess(Integer data, Object tag) {
				// Results that arrive after the activity is destroyed are ignored, so no dialog or
				// toast touches a dead activity.
				if (mIsDestroyed) {
					return;
				}
				switch (data.intValue()) {
				case 0:
					dismissProgress();
					ToastUtil.showToast(ResetPasswordActivity.this, R.string.user_not_found);
					break;
				// The dialog stays up across this second request; sendCodeCallback dismisses it.
				case 2:
					// The account is passed as the tag so the callback can recover the number
					// without a field.
					UserApi.getInstance().sendSignedSmsCode(account, sendCodeCallback, account);
					break;
				default:
					dismissProgress();
					ToastUtil.showToast(ResetPasswordActivity.this, R.string.sending_phone_verify_code_fail);
					break;
				}
			}

			@Override
			public void onError(Exception e, Object tag) {
				if (mIsDestroyed) {
					return;
				}
				e.printStackTrace();
				dismissProgress();
				ToastUtil.showToast(ResetPasswordActivity.this, R.string.sending_phone_verify_code_fail);
			}
		}, null);
	}

	private BaseApi.ApiCallback<String> sendCodeCallback = new BaseApi.ApiCallback<String>() {

		@Override
		public void onSuccess(String data, Object tag) {
			if (mIsDestroyed) {
				return;
			}
			dismissProgress();
			// The tag is the account string given to sendSignedSmsCode, so this cast matches what
			// was sent.
			String phone = (String) tag;
			ResetPasswordByPhoneActivity.start(ResetPasswordActivity.this, phone);
		}

		@Override
		public void onError(Exception e, Object tag) {
			if (mIsDestroyed) {
				return;
			}
			dismissProgress();
			int errorCode = BaseApi.getErrorCode(e);
			// Codes 1909 and 1904 get their own messages; any other code falls back to the generic
			// send-failure toast.
			if (errorCode == 1909) {
				ToastUtil.showLongToast(ResetPasswordActivity.this, R.string.sending_captcha_frequency_limited);
			} else if (errorCode == 1904) {
				ToastUtil.showLongToast(ResetPasswordActivity.this, R.string.user_not_found);
			} else {
				ToastUtil.showLongToast(ResetPasswordActivity.this, R.string.sending_phone_verify_code_fail);
			}
		}
	};

	private BaseApi.ApiCallback<JSONObject> emailCallback = new BaseApi.ApiCallback<JSONObject>() {

		@Override
		public void onSuccess(JSONObject data, Object tag) {
			if (mIsDestroyed) {
				return;
			}
			dismissProgress();
			// The application context is used because the activity finishes on the next line,
			// while the toast still needs a live context.
			ToastUtil.showLongToast(getApplicationContext(), R.string.have_send_email);
			finish();
		}

		@Override
		public void onError(Exception e, Object tag) {
			if (mIsDestroyed) {
				return;
			}
			e.printStackTrace();
			dismissProgress();
			int errorCode = BaseApi.getErrorCode(e);
			if (errorCode == 1905) {
				ToastUtil.showLongToast(ResetPasswordActivity.this, R.string.email_invalid);
			} else if (errorCode == 1906) {
				ToastUtil.showLongToast(ResetPasswordActivity.this, R.string.email_not_valified);
			} else if (errorCode == 1907) {
				ToastUtil.showLongToast(ResetPasswordActivity.this, R.string.send_email_error);
			} else if (errorCode == 1904) {
				ToastUtil.showLongToast(ResetPasswordActivity.this, R.string.user_not_found);
			} else {
				// Code 1907 and any unlisted code show the same send-error message.
				ToastUtil.showLongToast(ResetPasswordActivity.this, R.string.send_email_error);
			}
		}
	};

	/**
	 * Created on first use and reused after that, so repeated taps reopen the same dialog.
	 */
	private void showProgress() {
		if (progressDialog == null) {
			progressDialog = LoadingDialog2.show(this, null, getString(R.string.please_wait), true, true, null);
		} else {
			progressDialog.show();
		}
	}

	private void dismissProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
	
	/**
	 * Whenever a DismissEvent is delivered to this handler, this screen closes.
	 */
	public void onEvent(Events.DismissEvent event) {
		finish();
    }
}
