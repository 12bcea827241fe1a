/*
 * Lets a logged-in user change the nickname on their profile. The length cap comes from the
 * integer resource max_username_length and is read before the login check. After that check
 * onCreate applies the cap, sets a hint and fills in the current name. It then attaches a
 * SubmitEnabler and a SubmitField that sends the text under the field name "username".
 * NickNameSubmitClickListener's keep puts the value it receives in nickName, and
 * NickNameResultCallback's apply writes the saved value to the User's name. The progress dialog is
 * built with cancelListener, a CancelRequests handler on this activity.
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
 * 用户信息修改昵称界面
 */
public class ModifyNickNameActivity extends BaseActivity implements ProfileFieldListeners.Editor {
    private Toolbar toolbar;
    /**
     * Package-private, along with submitButton and resultCallback, because the nested listener
     * constructors read these fields directly.
     */
    EditText editText;
    Button submitButton;
    private LoadingDialog2 progressDialog;
    /**
     * Written only by NickNameSubmitClickListener.keep.
     */
    String nickName;
    /**
     * Maximum nickname length, applied to the box in onCreate.
     */
    private int maxLength;

    BaseApi.ApiCallback<String> resultCallback = new NickNameResultCallback(this);
    /**
     * Field initialisers run before onCreate, so both handlers exist before they are handed to the
     * click listener or the dialog.
     */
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

    @Override
    public final void showProgress() {
        // The first call creates the dialog with cancelListener; later calls show that same
        // instance again.
        if (progressDialog == null) {
            progressDialog = LoadingDialog2.create(this, null,
                    getString(R.string.modifying), true, true, cancelListener);
        } else {
            progressDialog.show();
        }
    }

    @Override
    public final void hideProgress() {
        // No dialog exists before the first showProgress, so this is then a no-op.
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
        // Loaded before the login check, so it is set even when the screen finishes at once.
        maxLength = getResources().getInteger(R.integer.max_username_length);
        if (!AccountManager.getInstance().isLoggedIn()) {
            finish();
            return;
        }
        editText = (EditText) findViewById(R.id.modify_editText);
        submitButton = (Button) findViewById(R.id.modify_button);
        EditTextUtils.setMaxLength(editText, maxLength);
        editText.setHint(getString(R.string.please_enter_nickname));
        // The box starts with the current User's name, the same property apply later replaces
        // through setName.
        editText.setText(AccountManager.getInstance().getCurrentUser().getName());

        // Attached after setText, so loading the current name does not reach the watcher.
        editText.addTextChangedListener(new NickNameTextWatcher(this));
        submitButton.setOnClickListener(new NickNameSubmitClickListener(this));
    }


    static class NickNameResultCallback extends ProfileFieldListeners.SaveResult<ModifyNickNameActivity> {

        NickNameResultCallback(ModifyNickNameActivity activity) {
            super(activity);
        }

        @Override
        void apply(User user, String value) {
            // Stores the saved text as the User's name, with no conversion.
            user.setName(value);
        }
    }

    static class NickNameTextWatcher extends ProfileFieldListeners.SubmitEnabler {

        NickNameTextWatcher(ModifyNickNameActivity activity) {
            super(activity.submitButton);
        }
    }

    static class NickNameSubmitClickListener extends ProfileFieldListeners.SubmitField<ModifyNickNameActivity> {

        NickNameSubmitClickListener(ModifyNickNameActivity activity) {
            // The request field is "username", while the activity keeps the value in nickName.
            super(activity, activity.editText, activity.resultCallback, "username");
        }

        @Override
        void keep(String value) {
            // Receives the field value from SubmitField and stores it on the activity.
            activity.nickName = value;
        }
    }

    static class NickNameMenuItemClickListener extends ProfileFieldListeners.MenuItemForwarder {

        NickNameMenuItemClickListener(ModifyNickNameActivity activity) {
            super(activity);
        }
    }

    static class NickNameNavigationClickListener extends ProfileFieldListeners.Close {

        NickNameNavigationClickListener(ModifyNickNameActivity activity) {
            super(activity);
        }
    }

    static class NickNameCancelListener extends ProfileFieldListeners.CancelRequests {

        NickNameCancelListener(ModifyNickNameActivity activity) {
            super(activity);
        }
    }
}
