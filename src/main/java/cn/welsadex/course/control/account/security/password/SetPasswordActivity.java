/*
 * Lets the current user set a password without giving an old one, then may send them on to bind an
 * email or a phone. onCreate reads the type from the launching intent, which start put there, and
 * navigateNext uses it to decide where to go once the password is stored. Two fields share one
 * text watcher that enables submit while both lengths are in range. On click the fields are
 * checked for a match and for the password rules, the new value goes through FileNameUtils.md5,
 * and UserApi.resetPassword is called with the user id and token. Success, and also error code
 * 1901, mark the local user as having a password and move on.
 */
package cn.welsadex.course.control.account.security.password;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.welsadex.course.R;
import cn.welsadex.course.common.activity.SwipeBackBaseActivity;
import cn.welsadex.course.common.validation.PasswordValidator;
import cn.welsadex.course.common.widget.progressBar.LoadingDialog2;
import cn.welsadex.course.common.widget.toolbar.titlebar.LImageRTextTitle;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.account.security.email.ModifyEmailActivity;
import cn.welsadex.course.control.account.security.phone.ModifyPhoneActivity;
import cn.welsadex.course.control.api.BaseApi;
import cn.welsadex.course.control.api.UserApi;
import cn.welsadex.course.domain.entity.user.User;
import cn.welsadex.course.utils.FileNameUtils;
import cn.welsadex.course.utils.ToastUtil;
import cn.welsadex.course.utils.statistics.KeyboardUtils;

import org.json.JSONObject;

public class SetPasswordActivity extends SwipeBackBaseActivity {

	private LImageRTextTitle titleBar;
	private EditText newPasswordEdit;
	private EditText confirmPasswordEdit;
	private Button submitButton;
	private int passwordType;// 类型分1:需要绑定手机，2:需要绑定邮箱，0:啥都不需要绑定
	private LoadingDialog2 progressDialog;

	private void initViews() {
		submitButton = (Button) findViewById(R.id.button);
		newPasswordEdit = (EditText) findViewById(R.id.newPassword).findViewById(R.id.password);
		// Both fields use the same inner id password, so each is found through its own container.
		confirmPasswordEdit = (EditText) findViewById(R.id.confirm_password).findViewById(R.id.password);
		newPasswordEdit.setHint(getString(R.string.please_enter_password));
		confirmPasswordEdit.setHint(getString(R.string.please_enter_password));
		confirmPasswordEdit.addTextChangedListener(inputWatcher);
		newPasswordEdit.addTextChangedListener(inputWatcher);
		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				KeyboardUtils.hideKeyboard(SetPasswordActivity.this);
				String newPwd = newPasswordEdit.getText().toString();
				String confirmPwd = confirmPasswordEdit.getText().toString();
				// No old password is involved here, so the checks are a confirmation match first
				// and then the validator's rules.
				if (!newPwd.equals(confirmPwd)) {
					confirmPasswordEdit.setError(getString(R.string.confirm_password_hint));
					confirmPasswordEdit.requestFocus();
				}else if (!PasswordValidator.getInstance().isValid(newPwd)){
                    newPasswordEdit.setError(getString(R.string.password_hint));
				} else {
					String newMd5Password = FileNameUtils.md5(newPwd);
					showProgress();
					setPassword(newMd5Password);
				}
			}
		});
	}

	/**
	 * The type is stored under "key_type", the same key readPasswordType reads.
	 */
	public static void start(Context context, int type) {
		Intent intent = new Intent();
		intent.setClass(context, SetPasswordActivity.class);
		intent.putExtra("key_type", type);
		context.startActivity(intent);
	}

	private void setPassword(String newPassword) {
		// Authenticates with the stored token instead of an old password.
		UserApi.getInstance().resetPassword(AccountManager.getInstance().getUserId(), AccountManager.getInstance().getToken(), newPassword, setPasswordCallback, null);
	}

	private BaseApi.ApiCallback<JSONObject> setPasswordCallback = new BaseApi.ApiCallback<JSONObject>() {

		@Override
		public void onSuccess(JSONObject data, Object tag) {
			ToastUtil.showLongToast(SetPasswordActivity.this, getString(R.string.set_password_success));
			dismissProgress();
			navigateNext();
		}

		@Override
		public void onError(Exception e, Object tag) {
			e.printStackTrace();
			int errorCode = BaseApi.getErrorCode(e);
			// The dialog is dismissed before branching so it closes on both paths.
			dismissProgress();
			// Code 1901 takes the same path as success but without the success toast; any other
			// code keeps the user on this screen.
			if (errorCode == 1901) {
				navigateNext();
			} else {
				ToastUtil.showLongToast(SetPasswordActivity.this, getString(R.string.set_password_failed));
			}
		}
	};

	/**
	 * The local user is flagged first so screens opened next see hasPassword set. Type 2 opens
	 * email binding, type 1 opens phone binding, and any other value, such as 0, only closes this
	 * screen. finish runs in every case, so this screen leaves the back stack.
	 */
	private void navigateNext() {
		User user = AccountManager.getInstance().getCurrentUser();
		// With no current user the flag update is skipped, but navigation still goes ahead.
		if (user != null) {
			user.setHasPassword(true);
			AccountManager.getInstance().updateUser(this, user);
		}
		if (passwordType == 2) {// 需要注册邮箱
			Intent intent = new Intent();
			intent.setClass(this, ModifyEmailActivity.class);
			startActivity(intent);
		} else if (passwordType == 1) {// 需要注册手机
			Intent intent = new Intent();
			intent.setClass(this, ModifyPhoneActivity.class);
			startActivity(intent);
		}
		finish();
	}

	private TextWatcher inputWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Both lengths must pass isLengthInRange; if either fails, the button is disabled.
			if (PasswordValidator.getInstance().isLengthInRange(newPasswordEdit.getText().toString().length()) && PasswordValidator.getInstance().isLengthInRange(confirmPasswordEdit.getText().toString().length())) {
				submitButton.setEnabled(true);
			} else {
				submitButton.setEnabled(false);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	private void showProgress() {
		if (progressDialog == null) {
			progressDialog = LoadingDialog2.show(this, null, getString(R.string.commiting), true, true, null);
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
	 * The title bar's back view just finishes the screen, without checking whether a request is
	 * still running.
	 */
	private void initTitleBar() {
		titleBar = (LImageRTextTitle) findViewById(R.id.titleBar);
		titleBar.getBackView().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void readPasswordType() {
		// Falls back to 2 when the intent has no "key_type", so such a launch goes on to email
		// binding after the password is set.
		passwordType = getIntent().getIntExtra("key_type", 2);
	}

	@Override
	protected String getStatisticTag() {
		return "SetPasswordActivity";
	}

	@Override
	protected boolean hasFragment() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		readPasswordType();
		setContentView(R.layout.activity_set_password);
		initTitleBar();
		initViews();
	}
}
