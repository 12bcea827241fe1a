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
 * 用户信息签名修改界面
 */
public class ModifySignActivity extends BaseActivity {
    private Toolbar toolbar;

    EditText editText;
    Button submitButton;
    private LoadingDialog2 progressDialog;
    String signature;

    BaseApi.ApiCallback<String> resultCallback = new SignResultCallback(this);

    private DialogInterface.OnCancelListener cancelListener = new SignCancelListener(this);

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(getResources().getDimension(R.dimen.actionbar_shadow));
        toolbar.setNavigationIcon(R.drawable.md_back);
        toolbar.setOnMenuItemClickListener(new SignMenuItemClickListener(this));
        toolbar.setNavigationOnClickListener(new SignNavigationClickListener(this));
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
        return "ModifySignActivity";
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
        if (!AccountManager.getInstance().isLoggedIn()) {
            finish();
            return;
        }

        editText = (EditText) findViewById(R.id.modify_editText);
        submitButton = (Button) findViewById(R.id.modify_button);

        EditTextUtils.setMaxLength(editText, 16);
        editText.setHint(getString(R.string.default_signature));
        editText.setText(AccountManager.getInstance().getCurrentUser().getSignature());
        editText.addTextChangedListener(new SignTextWatcher(this));
        submitButton.setOnClickListener(new SignSubmitClickListener(this));
    }

    /**
     * Applies the saved value to the signed-in user, then closes the editor.
     */
    static class SignResultCallback implements BaseApi.ApiCallback<String> {

        private final ModifySignActivity activity;

        SignResultCallback(ModifySignActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSuccess(String value, Object context) {
            activity.hideProgress();
            User user = AccountManager.getInstance().getCurrentUser();
            if (user != null) {
                user.setSignature(value);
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

    static class SignTextWatcher implements TextWatcher {

        private final ModifySignActivity activity;

        SignTextWatcher(ModifySignActivity activity) {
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
     * Sends the typed value as the profile field "signature"; the answer goes to resultCallback.
     */
    static class SignSubmitClickListener implements View.OnClickListener {

        private final ModifySignActivity activity;

        SignSubmitClickListener(ModifySignActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            final String value = activity.editText.getText().toString().trim();
            if (value.length() == 0) {
                return;
            }
            activity.signature = value;
            activity.showProgress();
            Map<String, String> params = new HashMap<String, String>();
            params.put("userId", AccountManager.getInstance().getUserId());
            params.put("signature", value);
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

    static class SignMenuItemClickListener implements Toolbar.OnMenuItemClickListener {

        private final ModifySignActivity activity;

        SignMenuItemClickListener(ModifySignActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            return activity.onOptionsItemSelected(item);
        }
    }

    static class SignNavigationClickListener implements View.OnClickListener {

        private final ModifySignActivity activity;

        SignNavigationClickListener(ModifySignActivity activity) {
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
    static class SignCancelListener implements DialogInterface.OnCancelListener {

        private final ModifySignActivity activity;

        SignCancelListener(ModifySignActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            VolleyHelper.cancelRequests(activity);
        }
    }
}
