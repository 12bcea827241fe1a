package cn.welsadex.course.control.invitate;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.welsadex.course.R;
import cn.welsadex.course.common.widget.progressBar.ProgressDialog;
import cn.welsadex.course.control.api.BaseApi;

import org.json.JSONObject;

/**
 * The back key must be pressed twice within exitIntervalMillis to leave this screen.
 */
public class InviteActivity extends ActionBarActivity   {
    EditText inviteEditText;
    Button confirmButton;
    private ProgressDialog progressDialog;

    // 按返回键消息响应的时间间隔
    private long exitIntervalMillis = 2000;
    /**
     * Starting at 0 makes the first press always count as the first of a pair, since now minus 0
     * is far above 2000.
     */
    private long lastBackPressTime = 0;
    BaseApi.ApiCallback<JSONObject> inviteCallback = new InviteCallback(this);
    
    private void setupActionBar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * One dialog is created on first use and shown again on later calls.
     */
    final void showProgress() {
        if (progressDialog == null) {
            progressDialog = ProgressDialog.show(this, null, getString(R.string.please_wait),
                    true, true, null);
        } else {
            progressDialog.show();
        }
    }

    /**
     * Does nothing if showProgress was never called.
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
        if (event.getAction() == KeyEvent.ACTION_DOWN && KeyEvent.KEYCODE_BACK == keyCode) {
            long currentTime = System.currentTimeMillis();
            // Example: presses at 10000 and 11500 ms are 1500 apart, which is under 2000, so the
            // screen finishes. A second press at 12100 instead shows the toast again and restarts
            // the window.
            if ((currentTime - lastBackPressTime) >= exitIntervalMillis) {
                Toast.makeText(InviteActivity.this,
                        getString(R.string.once_more_exit), Toast.LENGTH_LONG).show();
                lastBackPressTime = currentTime;
            } else {
                finish();
            }
            // Back is consumed in both branches, so the default handler never finishes the
            // activity on its own.
            return true;
        } else {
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
}
