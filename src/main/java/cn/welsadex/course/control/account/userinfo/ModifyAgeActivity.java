/*
 * Lets a logged-in user change the age on their profile. onCreate finishes at once when no account
 * is logged in. Otherwise it fills the box with the current age and wires ProfileFieldListeners
 * helpers: a SubmitEnabler built on submitButton, a SubmitField that sends the text under the
 * field name "age" with resultCallback, and toolbar menu and navigation handlers.
 * AgeResultCallback's apply writes the saved value to the User as an int. showProgress and
 * hideProgress implement ProfileFieldListeners.Editor.
 */
package cn.welsadex.course.control.account.userinfo;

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

/**
 * 用户信息年龄修改界面
 */
public class ModifyAgeActivity extends BaseActivity implements ProfileFieldListeners.Editor {
    private Toolbar toolbar;

    /**
     * Package-private, like submitButton and resultCallback, because the nested listener
     * constructors read these fields straight off the activity.
     */
    EditText editText;
    Button submitButton;
    private LoadingDialog2 progressDialog;

    /**
     * Built during field initialisation, so it exists before onCreate creates
     * AgeSubmitClickListener.
     */
    BaseApi.ApiCallback<String> resultCallback = new AgeResultCallback(this);

    @Override
    public final void showProgress() {
        // The first call builds the dialog, with no cancel listener; later calls show the same
        // instance again.
        if (progressDialog == null) {
            progressDialog = LoadingDialog2.create(this, null,
                    getString(R.string.modifying), true, true, null);
        } else {
            progressDialog.show();
        }
    }

    @Override
    public final void hideProgress() {
        // Does nothing before the first showProgress, since no dialog exists yet.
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
        // The lines below call getCurrentUser(), so without a logged-in account the screen ends
        // here with only the toolbar set up.
        if (!AccountManager.getInstance().isLoggedIn()) {
            finish();
            return;
        }
        editText = (EditText) findViewById(R.id.modify_editText);
        submitButton = (Button) findViewById(R.id.modify_button);
        // The watcher and the click listener read editText and submitButton in their constructors,
        // so both views must be found first. The watcher is added before the prefill below, so
        // setting the current age also goes through it.
        editText.addTextChangedListener(new AgeTextWatcher(this));
        // Only ages of zero or more are shown: 0 shows "0", while -1 leaves the box empty.
        if (AccountManager.getInstance().getCurrentUser().getAge() >= 0) {
            editText.setText(String.valueOf(AccountManager.getInstance().getCurrentUser().getAge()));
        }
        submitButton.setOnClickListener(new AgeSubmitClickListener(this));
    }

    static class AgeResultCallback extends ProfileFieldListeners.SaveResult<ModifyAgeActivity> {

        AgeResultCallback(ModifyAgeActivity activity) {
            super(activity);
        }

        @Override
        void apply(User user, String value) {
            // value has to be a decimal int string. "25" sets 25, but text such as "" or
            // "2147483648" makes Integer.parseInt throw NumberFormatException.
            user.setAge(Integer.parseInt(value));
        }
    }

    static class AgeTextWatcher extends ProfileFieldListeners.SubmitEnabler {

        AgeTextWatcher(ModifyAgeActivity activity) {
            super(activity.submitButton);
        }
    }

    static class AgeSubmitClickListener extends ProfileFieldListeners.SubmitField<ModifyAgeActivity> {

        AgeSubmitClickListener(ModifyAgeActivity activity) {
            super(activity, activity.editText, activity.resultCallback, "age");
        }
    }

    static class AgeMenuItemClickListener extends ProfileFieldListeners.MenuItemForwarder {

        AgeMenuItemClickListener(ModifyAgeActivity activity) {
            super(activity);
        }
    }

    static class AgeNavigationClickListener extends ProfileFieldListeners.Close {

        AgeNavigationClickListener(ModifyAgeActivity activity) {
            super(activity);
        }
    }
}
