package cn.welsadex.course.control.account.userinfo;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.welsadex.course.R;
import cn.welsadex.course.common.activity.BaseActivity;
import cn.welsadex.course.common.network.VolleyHelper;
import cn.welsadex.course.common.widget.progressBar.LoadingDialog2;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.api.BaseApi;
import cn.welsadex.course.control.api.UserApi;
import cn.welsadex.course.domain.entity.user.User;
import cn.welsadex.course.utils.ToastUtil;
import cn.welsadex.course.utils.statistics.EditTextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 用户信息修改昵称界面
 */
public class ModifyNickNameActivity extends BaseActivity {
    private Toolbar toolbar;
    EditText editText;
    Button submitButton;
    private LoadingDialog2 progressDialog;
    String nickName;
    private int maxLength;

    BaseApi.ApiCallback<String> resultCallback = new NickNameResultCallback(this);
    private DialogInterface.OnCancelListener cancelListener = new NickNameCancelListener(this);

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(getResources().getDimension(R.dimen.actionbar_shadow));
        toolbar.setNavigationIcon(R.drawable.md_back);
        toolbar.setOnMenuItemClickListener(new NickNameMenuItemClickListener(this));
        toolbar.setNavigationOnClickListener(new NickNameNavigationClickListener(this));
    }

    final void showProgress() {
        if (progressDialog == null) {
            progressDialog = LoadingDialog2.create(this, null,
                    getString(R.string.modifying), true, true, cancelListener);
        } else {
            progressDialog.show();
        }
    }

    final void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected String getStatisticTag() {
        return "ModifyNickNameActivity";
    }

    @Override
    protected boolean hasFragment() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.modify_info);

        initToolbar();
        maxLength = getResources().getInteger(R.integer.max_username_length);
        if (!AccountManager.getInstance().isLoggedIn()) {
            finish();
            return;
        }
        editText = (EditText) findViewById(R.id.modify_editText);
        submitButton = (Button) findViewById(R.id.modify_button);
        EditTextUtils.setMaxLength(editText, maxLength);
        editText.setHint(getString(R.string.please_enter_nickname));
        editText.setText(AccountManager.getInstance().getCurrentUser().getName());

        editText.addTextChangedListener(new NickNameTextWatcher(this));
        submitButton.setOnClickListener(new NickNameSubmitClickListener(this));
    }


    /**
     * Applies the saved value to the signed-in user, then closes the editor.
     */
    static class NickNameResultCallback implements BaseApi.ApiCallback<String> {

        private final ModifyNickNameActivity activity;

        NickNameResultCallback(ModifyNickNameActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSuccess(String value, Object context) {
            activity.hideProgress();
            User user = AccountManager.getInstance().getCurrentUser();
            if (user != null) {
                user.setName(value);
                AccountManager.getInstance().updateUser(activity, user);
            }
            ToastUtil.showToast(activity, R.string.modify_success);
            activity.finish();
        }

        @Override
        public void onError(Exception e, Object context) {
            activity.hideProgress();
            ToastUtil.showToast(activity, R.string.modify_failed);
        }
    }

    static class NickNameTextWatcher implements TextWatcher {

        private final ModifyNickNameActivity activity;

        NickNameTextWatcher(ModifyNickNameActivity activity) {
            this.activity = activity;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            activity.submitButton.setEnabled(s.toString().trim().length() > 0);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * Sends the typed value as the profile field "username"; the answer goes to resultCallback.
     */
    static class NickNameSubmitClickListener implements View.OnClickListener {

        private final ModifyNickNameActivity activity;

        NickNameSubmitClickListener(ModifyNickNameActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            final String value = activity.editText.getText().toString().trim();
            if (value.length() == 0) {
                return;
            }
            activity.nickName = value;
            activity.showProgress();
            Map<String, String> params = new HashMap<String, String>();
            params.put("userId", AccountManager.getInstance().getUserId());
            params.put("username", value);
            UserApi.getInstance().updateProfile(AccountManager.getInstance().getToken(), params, null,
                    new BaseApi.ApiCallback<JSONObject>() {
                        @Override
                        public void onSuccess(JSONObject result, Object context) {
                            activity.resultCallback.onSuccess(value, context);
                        }

                        @Override
                        public void onError(Exception e, Object context) {
                            activity.resultCallback.onError(e, context);
                        }
                    }, activity);
        }
    }

    static class NickNameMenuItemClickListener implements Toolbar.OnMenuItemClickListener {

        private final ModifyNickNameActivity activity;

        NickNameMenuItemClickListener(ModifyNickNameActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            return activity.onOptionsItemSelected(item);
        }
    }

    static class NickNameNavigationClickListener implements View.OnClickListener {

        private final ModifyNickNameActivity activity;

        NickNameNavigationClickListener(ModifyNickNameActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.finish();
        }
    }

    /**
     * Cancelling the progress dialog drops the request still running.
     */
    static class NickNameCancelListener implements DialogInterface.OnCancelListener {

        private final ModifyNickNameActivity activity;

        NickNameCancelListener(ModifyNickNameActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            VolleyHelper.cancelRequests(activity);
        }
    }
}
