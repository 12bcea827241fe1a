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
 * 用户信息职业修改界面
 */
public class ModifyJobActivity extends BaseActivity {
    private Toolbar toolbar;

    EditText editText;
    Button submitButton;
    private LoadingDialog2 progressDialog;
    String job;

    BaseApi.ApiCallback<String> resultCallback = new JobResultCallback(this);

    private DialogInterface.OnCancelListener cancelListener = new JobCancelListener(this);

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(getResources().getDimension(R.dimen.actionbar_shadow));
        toolbar.setNavigationIcon(R.drawable.md_back);
        toolbar.setOnMenuItemClickListener(new JobMenuItemClickListener(this));
        toolbar.setNavigationOnClickListener(new JobNavigationClickListener(this));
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
        return "ModifyJobActivity";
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

        EditTextUtils.setMaxLength(editText, 15);
        editText.setHint(getString(R.string.please_enter_job));
        editText.setText(AccountManager.getInstance().getCurrentUser().getJob());
        editText.addTextChangedListener(new JobTextWatcher(this));
        submitButton.setOnClickListener(new JobSubmitClickListener(this));
    }

    /**
     * Applies the saved value to the signed-in user, then closes the editor.
     */
    static class JobResultCallback implements BaseApi.ApiCallback<String> {

        private final ModifyJobActivity activity;

        JobResultCallback(ModifyJobActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSuccess(String value, Object context) {
            activity.hideProgress();
            User user = AccountManager.getInstance().getCurrentUser();
            if (user != null) {
                user.setJob(value);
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

    static class JobTextWatcher implements TextWatcher {

        private final ModifyJobActivity activity;

        JobTextWatcher(ModifyJobActivity activity) {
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
     * Sends the typed value as the profile field "job"; the answer goes to resultCallback.
     */
    static class JobSubmitClickListener implements View.OnClickListener {

        private final ModifyJobActivity activity;

        JobSubmitClickListener(ModifyJobActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            final String value = activity.editText.getText().toString().trim();
            if (value.length() == 0) {
                return;
            }
            activity.job = value;
            activity.showProgress();
            Map<String, String> params = new HashMap<String, String>();
            params.put("userId", AccountManager.getInstance().getUserId());
            params.put("job", value);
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

    static class JobMenuItemClickListener implements Toolbar.OnMenuItemClickListener {

        private final ModifyJobActivity activity;

        JobMenuItemClickListener(ModifyJobActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            return activity.onOptionsItemSelected(item);
        }
    }

    static class JobNavigationClickListener implements View.OnClickListener {

        private final ModifyJobActivity activity;

        JobNavigationClickListener(ModifyJobActivity activity) {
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
    static class JobCancelListener implements DialogInterface.OnCancelListener {

        private final ModifyJobActivity activity;

        JobCancelListener(ModifyJobActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            VolleyHelper.cancelRequests(activity);
        }
    }
}
