package cn.welsadex.course.control.account.userinfo;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.welsadex.course.R;
import cn.welsadex.course.common.network.VolleyHelper;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.api.BaseApi;
import cn.welsadex.course.control.api.UserApi;
import cn.welsadex.course.domain.entity.user.User;
import cn.welsadex.course.utils.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The listeners the profile field editors (age, job, nickname, signature) share; each editor's own nested classes
 * name what differs: the field and where its value goes.
 */
final class ProfileFieldListeners {

    private ProfileFieldListeners() {
    }

    /** An editor screen with its progress dialog. */
    interface Editor {
        void showProgress();

        void hideProgress();
    }

    /**
     * Applies the saved value to the signed-in user, then closes the editor.
     */
    abstract static class SaveResult<A extends Activity & Editor> implements BaseApi.ApiCallback<String> {

        final A activity;

        SaveResult(A activity) {
            this.activity = activity;
        }

        abstract void apply(User user, String value);

        @Override
        public void onSuccess(String value, Object context) {
            activity.hideProgress();
            User user = AccountManager.getInstance().getCurrentUser();
            if (user != null) {
                apply(user, value);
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

    /** The submit button is enabled while the input holds more than blanks. */
    static class SubmitEnabler implements TextWatcher {

        private final Button submitButton;

        SubmitEnabler(Button submitButton) {
            this.submitButton = submitButton;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            submitButton.setEnabled(s.toString().trim().length() > 0);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /**
     * Sends the typed value as the given profile field; the answer goes to the editor's result callback.
     */
    static class SubmitField<A extends Activity & Editor> implements View.OnClickListener {

        final A activity;
        private final EditText editText;
        private final BaseApi.ApiCallback<String> resultCallback;
        private final String field;

        SubmitField(A activity, EditText editText, BaseApi.ApiCallback<String> resultCallback, String field) {
            this.activity = activity;
            this.editText = editText;
            this.resultCallback = resultCallback;
            this.field = field;
        }

        /** Keeps the value being sent on the editor. */
        void keep(String value) {
        }

        @Override
        public void onClick(View v) {
            final String value = editText.getText().toString().trim();
            if (value.length() == 0) {
                return;
            }
            keep(value);
            activity.showProgress();
            Map<String, String> params = new HashMap<String, String>();
            params.put("userId", AccountManager.getInstance().getUserId());
            params.put(field, value);
            UserApi.getInstance().updateProfile(AccountManager.getInstance().getToken(), params, null,
                    new BaseApi.ApiCallback<JSONObject>() {
                        @Override
                        public void onSuccess(JSONObject result, Object context) {
                            resultCallback.onSuccess(value, context);
                        }

                        @Override
                        public void onError(Exception e, Object context) {
                            resultCallback.onError(e, context);
                        }
                    }, activity);
        }
    }

    static class MenuItemForwarder implements Toolbar.OnMenuItemClickListener {

        private final Activity activity;

        MenuItemForwarder(Activity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            return activity.onOptionsItemSelected(item);
        }
    }

    static class Close implements View.OnClickListener {

        private final Activity activity;

        Close(Activity activity) {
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
    static class CancelRequests implements DialogInterface.OnCancelListener {

        private final Activity activity;

        CancelRequests(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            VolleyHelper.cancelRequests(activity);
        }
    }
}
