/*
 * Lets a logged-in user change the job on their profile, using the same ProfileFieldListeners
 * pieces as the age editor. onCreate leaves when no account is logged in. Otherwise it caps the
 * box at 15 characters, sets a hint, prefills the current job, and attaches a SubmitEnabler and a
 * SubmitField that sends the text under "job". JobSubmitClickListener's keep stores the value it
 * receives in job, and JobResultCallback's apply writes the saved value to the User. The progress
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
 * 用户信息职业修改界面
 */
public class ModifyJobActivity extends BaseActivity implements ProfileFieldListeners.Editor {
    private Toolbar toolbar;

    /**
     * Package-private so the nested listeners can read these fields in their constructors.
     */
    EditText editText;
    Button submitButton;
    private LoadingDialog2 progressDialog;
    /**
     * Set only through JobSubmitClickListener.keep.
     */
    String job;

    /**
     * Created at construction time, before onCreate hands it to JobSubmitClickListener.
     */
    BaseApi.ApiCallback<String> resultCallback = new JobResultCallback(this);

    /**
     * Created up front, so showProgress never passes null to the dialog.
     */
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

    @Override
    public final void showProgress() {
        // Only the first call creates the dialog. Later calls show that same instance, which keeps
        // the cancelListener given here.
        if (progressDialog == null) {
            progressDialog = LoadingDialog2.create(this, null,
                    getString(R.string.modifying), true, true, cancelListener);
        } else {
            progressDialog.show();
        }
    }

    @Override
    public final void hideProgress() {
        // Safe to call before any showProgress; with no dialog it does nothing.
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
        // getCurrentUser() is used below, so when no one is logged in the screen finishes here
        // with only the toolbar built.
        if (!AccountManager.getInstance().isLoggedIn()) {
            finish();
            return;
        }

        editText = (EditText) findViewById(R.id.modify_editText);
        submitButton = (Button) findViewById(R.id.modify_button);

        // The job text is limited to 15 characters.
        EditTextUtils.setMaxLength(editText, 15);
        editText.setHint(getString(R.string.please_enter_job));
        editText.setText(AccountManager.getInstance().getCurrentUser().getJob());
        // Added after setText, so filling in the current job does not pass through the watcher.
        editText.addTextChangedListener(new JobTextWatcher(this));
        submitButton.setOnClickListener(new JobSubmitClickListener(this));
    }

    static class JobResultCallback extends ProfileFieldListeners.SaveResult<ModifyJobActivity> {

        JobResultCallback(ModifyJobActivity activity) {
            super(activity);
        }

        @Override
        void apply(User user, String value) {
            // Unlike the age screen, the text is stored as given, with no parsing.
            user.setJob(value);
        }
    }

    static class JobTextWatcher extends ProfileFieldListeners.SubmitEnabler {

        JobTextWatcher(ModifyJobActivity activity) {
            super(activity.submitButton);
        }
    }

    static class JobSubmitClickListener extends ProfileFieldListeners.SubmitField<ModifyJobActivity> {

        JobSubmitClickListener(ModifyJobActivity activity) {
            super(activity, activity.editText, activity.resultCallback, "job");
        }

        /**
         * Stores the value SubmitField passes in, keeping it on the activity.
         */
        @Override
        void keep(String value) {
            activity.job = value;
        }
    }

    static class JobMenuItemClickListener extends ProfileFieldListeners.MenuItemForwarder {

        JobMenuItemClickListener(ModifyJobActivity activity) {
            super(activity);
        }
    }

    static class JobNavigationClickListener extends ProfileFieldListeners.Close {

        JobNavigationClickListener(ModifyJobActivity activity) {
            super(activity);
        }
    }

    static class JobCancelListener extends ProfileFieldListeners.CancelRequests {

        JobCancelListener(ModifyJobActivity activity) {
            super(activity);
        }
    }
}
