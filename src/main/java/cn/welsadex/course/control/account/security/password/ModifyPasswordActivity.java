/*
 * Lets a logged-in user change their password by typing the old one and the new one twice. One
 * text watcher on all three fields enables the submit button only while every field length is in
 * the validator's range. On click the inputs are checked in a fixed order, both old and new values
 * go through FileNameUtils.md5, a progress dialog is shown and UserApi.changePassword is called.
 * modifyCallback then dismisses the dialog and either finishes the screen or shows a toast picked
 * by the server's error code, leaving the screen open for another try.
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
import android.widget.TextView;

import cn.welsadex.course.R;
import cn.welsadex.course.common.activity.SwipeBackBaseActivity;
import cn.welsadex.course.common.validation.PasswordValidator;
import cn.welsadex.course.common.widget.progressBar.LoadingDialog2;
import cn.welsadex.course.common.widget.textview.edittext.EditTextFilters;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.api.BaseApi;
import cn.welsadex.course.control.api.UserApi;
import cn.welsadex.course.utils.FileNameUtils;
import cn.welsadex.course.utils.Logger;
import cn.welsadex.course.utils.ToastUtil;
import cn.welsadex.course.utils.statistics.KeyboardUtils;

import org.json.JSONObject;

public class ModifyPasswordActivity extends SwipeBackBaseActivity {

	private TextView accountNameView;
	private EditText oldPasswordEdit;
	private EditText newPasswordEdit;
	private EditText confirmPasswordEdit;
	private Button submitButton;
	/**
	 * Created on the first showProgress call and reused after that; dismissProgress skips the call
	 * while it is still null.
	 */
	private LoadingDialog2 progressDialog;

	private void initViews() {
		submitButton = (Button) findViewById(R.id.button);
        accountNameView = (TextView) findViewById(R.id.account);
		// Each password field is an inner view with id password inside its own container, so the
		// lookup goes through the container; a direct lookup of R.id.password on the activity
		// could not tell the three fields apart.
		oldPasswordEdit = (EditText) findViewById(R.id.oldPassword).findViewById(R.id.password);
		newPasswordEdit = (EditText) findViewById(R.id.newPassword).findViewById(R.id.password);
		EditTextFilters.addNoSpaceFilter(newPasswordEdit);
		confirmPasswordEdit = (EditText) findViewById(R.id.confirm_password).findViewById(R.id.password);
		EditTextFilters.addNoSpaceFilter(confirmPasswordEdit);
		oldPasswordEdit.setHint(getString(R.string.please_enter_password));
		newPasswordEdit.setHint(getString(R.string.please_enter_password));
		confirmPasswordEdit.setHint(getString(R.string.please_enter_password));
		
		// getCurrentUser is used without a null check, so this relies on onCreate calling
		// initViews only after the login check passes.
		accountNameView.setText(AccountManager.getInstance().getCurrentUser().getUserIdName());
		
		// One shared watcher on all three fields, so an edit to any of them re-checks the lengths
		// of all three.
		confirmPasswordEdit.addTextChangedListener(inputWatcher);
		oldPasswordEdit.addTextChangedListener(inputWatcher);
		newPasswordEdit.addTextChangedListener(inputWatcher);

		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				KeyboardUtils.hideKeyboard(ModifyPasswordActivity.this);
				String oldPwd = oldPasswordEdit.getText().toString();
				String newPwd = newPasswordEdit.getText().toString();
				String confirmPwd = confirmPasswordEdit.getText().toString();
				// The old value is hashed before the checks, but it is used only on the branch
				// that sends the request.
				String oldMd5Password = FileNameUtils.md5(oldPwd);
				// Checks run in order: same old and new, then mismatched confirmation, then
				// password rules. For example, old "abc123" and new "abc123" reports the
				// same-password error even if the confirmation also differs.
				if (oldPwd.equals(newPwd)) {
					newPasswordEdit.setError(getString(R.string.same_password_hint));
					newPasswordEdit.requestFocus();
				} else if (!newPwd.equals(confirmPwd)) {
					confirmPasswordEdit.setError(getString(R.string.confirm_password_hint));
					confirmPasswordEdit.requestFocus();
                }else if (!PasswordValidator.getInstance().isValid(newPwd)){
                    newPasswordEdit.setError(getString(R.string.password_hint));
				} else {
					String newMd5Password = FileNameUtils.md5(newPwd);
					// The dialog is shown before the request so both callback paths have a dialog
					// to dismiss.
					showProgress();
					modifyPassword(oldMd5Password, newMd5Password);
				}
			}
		});
	}

	private void modifyPassword(String oldPassword, String newPassword) {
		UserApi.getInstance().changePassword(AccountManager.getInstance().getUserId(), oldPassword, newPassword, modifyCallback, null);
	}

	/**
	 * Does not close the dialog or leave the screen until the server answers; only onSuccess
	 * finishes the activity.
	 */
	private BaseApi.ApiCallback<JSONObject> modifyCallback = new BaseApi.ApiCallback<JSONObject>() {

		@Override
		public void onSuccess(JSONObject data, Object tag) {
			ToastUtil.showLongToast(ModifyPasswordActivity.this, getString(R.string.modify_success));
			dismissProgress();
			finish();
		}

		@Override
		public void onError(Exception e, Object tag) {
			e.printStackTrace();
			int errorCode = BaseApi.getErrorCode(e);
			// Error codes 1901 and 1902 get their own messages; every other failure, including one
			// with no code, gets the generic modify-failed toast.
			if (errorCode == 1901) {
				ToastUtil.showLongToast(ModifyPasswordActivity.this, R.string.oldpassword_error);
			} else if (errorCode == 1902) {
				ToastUtil.showLongToast(ModifyPasswordActivity.this, R.string.same_password_hint);
			} else {
				ToastUtil.showLongToast(ModifyPasswordActivity.this, R.string.modify_failed);
			}
			dismissProgress();
		}
	};

	/**
	 * Adds no extras, so the screen reads all its data from AccountManager.
	 */
	public static void start(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, ModifyPasswordActivity.class);
		context.startActivity(intent);
	}

	private TextWatcher inputWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Uses the current text of all three fields, not just s, so the button state always
			// reflects the full form; if any one length is out of range, the button is disabled.
			if (PasswordValidator.getInstance().isLengthInRange(oldPasswordEdit.getText().toString().length())
					&& PasswordValidator.getInstance().isLengthInRange(newPasswordEdit.getText().toString().length()) && PasswordValidator.getInstance().isLengthInRange(confirmPasswordEdit.getText().toString().length())) {
				submitButton.setEnabled(true);
			} else {
				submitButton.setEnabled(false);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	@Override
	protected String getStatisticTag() {
		return "ModifyPasswordActivity";
	}

	@Override
	protected boolean hasFragment() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.modify_password);
		// The layout is set first, but initViews runs only for a logged-in user; otherwise the
		// screen finishes without wiring any view.
		if (!AccountManager.getInstance().isLoggedIn()) {
			Logger.debug("ModifyPasswordActivity", " error Account not logined ");
			finish();
		} else {
			findViewById(R.id.title_back_image).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
					KeyboardUtils.hideKeyboard(ModifyPasswordActivity.this);
				}
			});
			setFullPageSwipeEnable(true);
			initViews();
		}
	}

	private void showProgress() {
		if (progressDialog == null) {
			progressDialog = LoadingDialog2.show(this, null, getString(R.string.modifying), true, true, null);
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
	 * Every way out, including onSuccess and the title back button, passes through here, so the
	 * keyboard is hidden before the activity closes.
	 */
	@Override
	public void finish() {
		KeyboardUtils.hideKeyboard(this);
		super.finish();
	}
}
