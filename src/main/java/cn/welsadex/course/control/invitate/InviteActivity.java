/*
 * Asks for an invitation code before the main screen can be used. Typing enables Confirm. Confirm
 * shows a progress dialog and sends the typed text to InvitationApi. InviteCallback then either
 * stores the invited flag, opens MainActivity and closes this screen, or shows an error toast
 * chosen by the error code. The back key must be pressed twice within exitIntervalMillis to leave.
 */
package cn.welsadex.course.control.invitate;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.welsadex.course.MainActivity;
import cn.welsadex.course.R;
import cn.welsadex.course.common.widget.progressBar.LoadingDialog2;
import cn.welsadex.course.control.api.BaseApi;
import cn.welsadex.course.control.api.InvitationApi;
import cn.welsadex.course.control.invite.InviteStore;
import cn.welsadex.course.utils.ToastUtil;

import org.json.JSONObject;

public class InviteActivity extends ActionBarActivity   {
    EditText inviteEditText;
    Button confirmButton;
    private LoadingDialog2 progressDialog;

    // 按返回键消息响应的时间间隔
    private long exitIntervalMillis = 2000;
    /**
     * Starts at 0, so the first back press always gives a difference above 2000 ms and only shows
     * the toast.
     */
    private long lastBackPressTime = 0;
    /**
     * A single callback instance serves every confirm attempt.
     */
    BaseApi.ApiCallback<JSONObject> inviteCallback = new InviteCallback(this);
    
    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * The dialog is built on the first call and reshown on later calls, so repeated attempts reuse
     * one instance.
     */
    final void showProgress() {
        if (progressDialog == null) {
            progressDialog = LoadingDialog2.show(this, null, getString(R.string.please_wait),
                    true, true, null);
        } else {
            progressDialog.show();
        }
    }

    /**
     * Does nothing if the dialog was never created.
     */
    final void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.invite_layout);
        
        setupActionBar();
                
        inviteEditText = (EditText) findViewById(R.id.edittext_invite);
        confirmButton = (Button) findViewById(R.id.button_confirm);
        
        inviteEditText.addTextChangedListener(new InviteTextWatcher(this));
        confirmButton.setOnClickListener(new ConfirmClickListener(this));
    }
    
    /**
     * 监听返回按钮
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Example: a press at 10000 ms shows the toast and stores 10000. A press at 11500 is 1500
        // ms later, under 2000, and finishes. A press at 12500 would instead show the toast again
        // and restart the interval.
        if (event.getAction() == KeyEvent.ACTION_DOWN && KeyEvent.KEYCODE_BACK == keyCode) {
            long currentTime = System.currentTimeMillis();
            if ((currentTime - lastBackPressTime) >= exitIntervalMillis) {
                Toast.makeText(InviteActivity.this,
                        getString(R.string.once_more_exit), Toast.LENGTH_LONG).show();
                lastBackPressTime = currentTime;
            } else {
                finish();
            }
            // Both back branches consume the key, so the system's own back handling never runs
            // here.
            return true;
        } else {
            // Other keys, and back key-up events, fall through to the default handling.
            return super.onKeyDown(keyCode, event);
        }
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
        case android.R.id.home:
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Success records the invited state and opens the main screen; 1912 means the code was used.
     */
    static class InviteCallback implements BaseApi.ApiCallback<JSONObject> {
        private final InviteActivity activity;

        InviteCallback(InviteActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSuccess(JSONObject response, Object tag) {
            activity.hideProgress();
            // The flag is saved before MainActivity starts, and finish removes this screen from
            // the back stack.
            InviteStore.getInstance().setInvited(activity, true);
            activity.startActivity(new Intent(activity, MainActivity.class));
            activity.finish();
        }

        @Override
        public void onError(Exception e, Object tag) {
            e.printStackTrace();
            // Any error other than this code gets the generic failure toast.
            if (BaseApi.getErrorCode(e) == 1912) {
                ToastUtil.showLongToast(activity, R.string.invite_Code_used);
            } else {
                ToastUtil.showLongToast(activity, R.string.invite_failed);
            }
            // The dialog closes after the toast, on every error path.
            activity.hideProgress();
        }
    }

    /**
     * Confirm is enabled while the code has at least 3 characters.
     */
    static class InviteTextWatcher implements TextWatcher {
        private final InviteActivity activity;

        InviteTextWatcher(InviteActivity activity) {
            this.activity = activity;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // For example, "ab" leaves Confirm disabled and "abc" enables it. Confirm's state
            // before any typing comes from the layout.
            activity.confirmButton.setEnabled(s.length() >= 3);
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    static class ConfirmClickListener implements View.OnClickListener {
        private final InviteActivity activity;

        ConfirmClickListener(InviteActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.showProgress();
            // The code is sent exactly as typed, without trimming.
            InvitationApi.getInstance().fetchInvitation(activity.inviteEditText.getText().toString(),
                    activity.inviteCallback, null);
        }
    }
}
