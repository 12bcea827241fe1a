package cn.welsadex.course.control.account.userinfo;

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
import cn.welsadex.course.common.widget.progressBar.LoadingDialog2;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.api.BaseApi;
import cn.welsadex.course.control.api.UserApi;
import cn.welsadex.course.domain.entity.user.User;
import cn.welsadex.course.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 用户信息年龄修改界面
 */
public class ModifyAgeActivity extends BaseActivity {
    private Toolbar toolbar;

    EditText editText;
    Button submitButton;
    private LoadingDialog2 progressDialog;

    BaseApi.ApiCallback<String> resultCallback = new AgeResultCallback(this);

    final void showProgress() {
        if (progressDialog == null) {
            progressDialog = LoadingDialog2.create(this, null,
                    getString(R.string.modifying), true, true, null);
        } else {
            progressDialog.show();
        }
    }

    final void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(getResources().getDimension(R.dimen.actionbar_shadow));
        toolbar.setNavigationIcon(R.drawable.md_back);
        toolbar.setOnMenuItemClickListener(new AgeMenuItemClickListener(this));
        toolbar.setNavigationOnClickListener(new AgeNavigationClickListener(this));
    }


    @Override
    protected String getStatisticTag() {
        return "ModifyAgeActivity";
    }

    @Override
    protected boolean hasFragment() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_age);
        initToolbar();
        if (!AccountManager.getInstance().isLoggedIn()) {
            finish();
            return;
        }
        editText = (EditText) findViewById(R.id.modify_editText);
        submitButton = (Button) findViewById(R.id.modify_button);
        editText.addTextChangedListener(new AgeTextWatcher(this));
        if (AccountManager.getInstance().getCurrentUser().getAge() >= 0) {
            editText.setText(String.valueOf(AccountManager.getInstance().getCurrentUser().getAge()));
        }
        submitButton.setOnClickListener(new AgeSubmitClickListener(this));
    }

    /**
     * Applies the saved value to the signed-in user, then closes the editor.
     */
    static class AgeResultCallback implements BaseApi.ApiCallback<String> {

        private final ModifyAgeActivity activity;

        AgeResultCallback(ModifyAgeActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSuccess(String value, Object context) {
            activity.hideProgress();
            User user = AccountManager.getInstance().getCurrentUser();
            if (user != null) {
                user.setAge(Integer.parseInt(value));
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

    static class AgeTextWatcher implements TextWatcher {

        private final ModifyAgeActivity activity;

        AgeTextWatcher(ModifyAgeActivity activity) {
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
     * Sends the typed value as the profile field "age"; the answer goes to resultCallback.
     */
    static class AgeSubmitClickListener implements View.OnClickListener {

        private final ModifyAgeActivity activity;

        AgeSubmitClickListener(ModifyAgeActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            final String value = activity.editText.getText().toString().trim();
            if (value.length() == 0) {
                return;
            }
            activity.showProgress();
            Map<String, String> params = new HashMap<String, String>();
            params.put("userId", AccountManager.getInstance().getUserId());
            params.put("age", value);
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

    static class AgeMenuItemClickListener implements Toolbar.OnMenuItemClickListener {

        private final ModifyAgeActivity activity;

        AgeMenuItemClickListener(ModifyAgeActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            return activity.onOptionsItemSelected(item);
        }
    }

    static class AgeNavigationClickListener implements View.OnClickListener {

        private final ModifyAgeActivity activity;

        AgeNavigationClickListener(ModifyAgeActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.finish();
        }
    }
}
