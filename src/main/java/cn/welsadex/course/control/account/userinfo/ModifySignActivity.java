/*
 * Lets a logged-in user change the signature on their profile. onCreate leaves at once when no
 * account is logged in. Otherwise it caps the box at 16 characters, shows the default-signature
 * string as the hint and fills in the current signature. It then attaches a SubmitEnabler and a
 * SubmitField that sends the text under "signature". SignSubmitClickListener's keep places the
 * value it receives in signature, and SignResultCallback's apply sets it on the User. The progress
 * dialog is created with cancelListener, a CancelRequests handler bound to this activity.
 */
package cn.welsadex.course.control.account.userinfo;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.widget.Button;
import android.widget.EditText;

import cn.welsadex.course.R;
import cn.welsadex.course.common.activity.BaseActivity;
import cn.welsadex.course.common.widget.progressBar.LoadingDialog2;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.api.BaseApi;
import cn.welsadex.course.domain.entity.user.User;
import cn.welsadex.course.utils.statistics.EditTextUtils;

/**
 * 用户信息签名修改界面
 */
public class ModifySignActivity extends BaseActivity implements ProfileFieldListeners.Editor {
    private Toolbar toolbar;

    /**
     * Package-private so the nested listeners, which take the activity in their constructors, can
     * read these fields.
     */
    EditText editText;
    Button submitButton;
    private LoadingDialog2 progressDialog;
    /**
     * Assigned only by SignSubmitClickListener.keep.
     */
    String signature;

    /**
     * Exists from construction, so it is ready when onCreate builds SignSubmitClickListener.
     */
    BaseApi.ApiCallback<String> resultCallback = new SignResultCallback(this);

    /**
     * Given to the progress dialog when it is first created.
     */
    private DialogInterface.OnCancelListener cancelListener = new SignCancelListener(this);

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(getResources().getDimension(R.dimen.actionbar_shadow));
        toolbar.setNavigationIcon(R.drawable.md_back);
        // Both toolbar handlers are ProfileFieldListeners classes bound to this activity.
        toolbar.setOnMenuItemClickListener(new SignMenuItemClickListener(this));
        toolbar.setNavigationOnClickListener(new SignNavigationClickListener(this));
    }

    @Override
    public final void showProgress() {
        // Built once with cancelListener; each later call shows that dialog again instead of
        // creating another.
        if (progressDialog == null) {
            progressDialog = LoadingDialog2.create(this, null,
                    getString(R.string.modifying), true, true, cancelListener);
        } else {
            progressDialog.show();
        }
    }

    @Override
    public final void hideProgress() {
        // Before any showProgress there is no dialog and nothing happens.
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
        // The current user is read below, so this check stops a logged-out screen before it gets
        // there.
        if (!AccountManager.getInstance().isLoggedIn()) {
            finish();
            return;
        }

        editText = (EditText) findViewById(R.id.modify_editText);
        submitButton = (Button) findViewById(R.id.modify_button);

        // The signature text is limited to 16 characters.
        EditTextUtils.setMaxLength(editText, 16);
        // The hint is the default signature string, visible while the box is empty.
        editText.setHint(getString(R.string.default_signature));
        editText.setText(AccountManager.getInstance().getCurrentUser().getSignature());
        // Attached after the prefill, so setting the current signature does not fire the watcher.
        editText.addTextChangedListener(new SignTextWatcher(this));
        submitButton.setOnClickListener(new SignSubmitClickListener(this));
    }

    static class SignResultCallback extends ProfileFieldListeners.SaveResult<ModifySignActivity> {

        SignResultCallback(ModifySignActivity activity) {
            super(activity);
        }

        @Override
        void apply(User user, String value) {
            // The text is stored on the User as given, with no parsing.
            user.setSignature(value);
        }
    }

    static class SignTextWatcher extends ProfileFieldListeners.SubmitEnabler {

        SignTextWatcher(ModifySignActivity activity) {
            super(activity.submitButton);
        }
    }

    static class SignSubmitClickListener extends ProfileFieldListeners.SubmitField<ModifySignActivity> {

        SignSubmitClickListener(ModifySignActivity activity) {
            // The value is sent under the field name "signature", with resultCallback receiving
            // the server reply.
            super(activity, activity.editText, activity.resultCallback, "signature");
        }

        @Override
        void keep(String value) {
            activity.signature = value;
        }
    }

    static class SignMenuItemClickListener extends ProfileFieldListeners.MenuItemForwarder {

        SignMenuItemClickListener(ModifySignActivity activity) {
            super(activity);
        }
    }

    static class SignNavigationClickListener extends ProfileFieldListeners.Close {

        SignNavigationClickListener(ModifySignActivity activity) {
            super(activity);
        }
    }

    static class SignCancelListener extends ProfileFieldListeners.CancelRequests {

        SignCancelListener(ModifySignActivity activity) {
            super(activity);
        }
    }
}
