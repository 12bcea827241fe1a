/*
 * Gates the app behind an invitation code: the user types a code, the confirm button sends it
 * through InvitationApi, and one shared callback handles the reply. On success it records the
 * invited state in InviteStore and moves on to MainActivity; on error it shows a toast chosen by
 * the returned error code. The confirm button is enabled only while the text holds at least three
 * characters. A progress dialog is shown before each request and dismissed in both callback
 * branches, and the back key needs two presses within two seconds to close the screen.
 */
package cn.welsadex.course.control.invite;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.welsadex.course.MainActivity;
import cn.welsadex.course.R;
import cn.welsadex.course.common.activity.BaseActivity;
import cn.welsadex.course.common.widget.progressBar.LoadingDialog2;
import cn.welsadex.course.common.widget.toolbar.titlebar.LImageRTextTitle;
import cn.welsadex.course.control.api.BaseApi;
import cn.welsadex.course.control.api.InvitationApi;
import cn.welsadex.course.utils.ToastUtil;

import org.json.JSONObject;

public class InviteActivity extends BaseActivity
{
    
    private Button confirmButton;
    private EditText inviteEditText;
    
    /**
     * Window in milliseconds within which a second back press closes the screen.
     */
    private long exitIntervalMillis = 2000;
    
    /**
     * Time of the last back press that showed the hint; starting at 0 means the first press always
     * shows the hint.
     */
    private long lastExitTime = 0;
    
    private LoadingDialog2 progressDialog;
    
    private void initTitleBar()
    {
        LImageRTextTitle titleBar = (LImageRTextTitle) findViewById(R.id.titleBar);
        titleBar.getBackView().setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });
    }
    
    /**
     * Builds the dialog on first use and reuses the same instance afterwards, so only later calls
     * reach show() here.
     */
    private void showProgress()
    {
        if (progressDialog == null)
        {
            progressDialog = LoadingDialog2.create(this, null, getString(R.string.please_wait), true, true,
                null);
        }
        else
        {
            progressDialog.show();
        }
    }
    
    private void dismissProgress()
    {
        if (progressDialog != null)
        {
            progressDialog.dismiss();
        }
    }
    
    /**
     * One callback instance serves every confirm click; the cookie argument is not used.
     */
    private BaseApi.ApiCallback<JSONObject> inviteCallback = new BaseApi.ApiCallback<JSONObject>()
    {
        @Override
        public void onSuccess(JSONObject response, Object cookie)
        {
            dismissProgress();
            // Records the invited state before switching screens; the finish() that follows takes
            // this screen off the back stack, so Back from MainActivity does not return here.
            InviteStore.getInstance().setInvited(InviteActivity.this, true);
            Intent intent = new Intent(InviteActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
        }
        
        @Override
        public void onError(Exception e, Object cookie)
        {
            e.printStackTrace();
            // Maps the exception to a server error code, which picks the toast text below.
            int errorCode = BaseApi.getErrorCode(e);
            // 1912: the invite code has already been used
            if (errorCode == 1912)
            {
                ToastUtil.showLongToast(InviteActivity.this, R.string.invite_Code_used);
            }
            else
            {
                ToastUtil.showLongToast(InviteActivity.this, R.string.invite_failed);
            }
            dismissProgress();
        }
    };
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean consume = false;
        
        // Example: a press at 10000 ms is compared against 0, so it shows the hint and stores
        // 10000; a second press at 11500 ms differs by 1500, below 2000, so the screen finishes. A
        // press at 12500 ms would instead show the hint again.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && (KeyEvent.KEYCODE_BACK == keyCode))
        {
            long currentTime = System.currentTimeMillis();
            
            if (currentTime - lastExitTime >= exitIntervalMillis)
            {
                Toast.makeText(this, getString(R.string.once_more_exit), Toast.LENGTH_SHORT).show();
                lastExitTime = currentTime;
            }
            else
            {
                finish();
            }
            
            // Back presses are always consumed, so the default back handling never runs for them.
            consume = true;
        }
        else
        {
            consume = super.onKeyDown(keyCode, event);
        }
        
        return consume;
    }
    
    @Override
    protected String getStatisticTag()
    {
        return "InviteActivity";
    }
    
    @Override
    protected boolean hasFragment()
    {
        return false;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invite_layout);
        
        initTitleBar();
        
        inviteEditText = (EditText) findViewById(R.id.edittext_invite);
        confirmButton = (Button) findViewById(R.id.button_confirm);
        
        inviteEditText.addTextChangedListener(new TextWatcher()
        {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Example: "ab" keeps the button disabled and "abc" enables it; deleting back to
                // two characters disables it again.
                if (s.length() >= 3)
                {
                    confirmButton.setEnabled(true);
                }
                else
                {
                    confirmButton.setEnabled(false);
                }
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
                
            }
            
            @Override
            public void afterTextChanged(Editable s)
            {
                
            }
        });
        
        confirmButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                // The text is sent exactly as typed, without trimming.
                showProgress();
                InvitationApi.getInstance().fetchInvitation(inviteEditText.getText().toString(),
                    inviteCallback, null);
            }
            
        });
        
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean consume = false;
        switch (item.getItemId())
        {
            // The toolbar home item closes the screen, the same as the title bar back view.
            case android.R.id.home:
                finish();
                consume = true;
                break;
            default:
                consume = super.onOptionsItemSelected(item);
                break;
        }
        return consume;
    }
    
}
