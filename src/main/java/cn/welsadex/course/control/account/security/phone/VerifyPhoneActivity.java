package cn.welsadex.course.control.account.security.phone;

import de.greenrobot.event.EventBus;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;

import cn.welsadex.course.R;
import cn.welsadex.course.common.activity.SwipeBackBaseActivity;
import cn.welsadex.course.common.widget.toolbar.titlebar.LImageRTextTitle;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.api.BaseApi;
import cn.welsadex.course.control.api.UserApi;
import cn.welsadex.course.control.events.UserInfoUpdateEvent;
import cn.welsadex.course.domain.entity.user.User;
import cn.welsadex.course.utils.ToastUtil;

/**
 * The SMS-code step of binding a phone: the code sent to the number (ModifyPhoneActivity) is entered here and
 * checked by the server; on success the user's phone is stored as verified.
 */
public class VerifyPhoneActivity extends SwipeBackBaseActivity {
    private static final String EXTRA_TYPE = "type";
    private static final String EXTRA_PHONE = "phone";
    private static final String EXTRA_SESSION = "session";
    /** The request code ModifyPhoneActivity waits for: a verified phone closes it too. */
    static final int REQUEST_VERIFY = 1434;

    private String phone;
    private EditText codeEdit;
    private Button submitButton;

    public static void start(Context context, int type, String phone, String session) {
        Intent intent = new Intent(context, VerifyPhoneActivity.class);
        intent.putExtra(EXTRA_TYPE, type);
        intent.putExtra(EXTRA_PHONE, phone);
        intent.putExtra(EXTRA_SESSION, session);
        if (context instanceof Activity) {
            ((Activity) context).startActivityForResult(intent, REQUEST_VERIFY);
        } else {
            context.startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify_phone);
        phone = getIntent().getStringExtra(EXTRA_PHONE);
        LImageRTextTitle titleBar = (LImageRTextTitle) findViewById(R.id.titleBar);
        titleBar.setTitle(R.string.enter_phone);
        titleBar.getBackView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.phone)).setText(phone);
        codeEdit = (EditText) findViewById(R.id.captcha);
        submitButton = (Button) findViewById(R.id.button);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        String code = codeEdit.getText().toString().trim();
        User user = AccountManager.getInstance().getCurrentUser();
        if (TextUtils.isEmpty(code) || user == null) {
            return;
        }
        submitButton.setEnabled(false);
        UserApi.getInstance().verifyPhone(user.getUserId(), user.getSessionKey(), phone, code, new BaseApi.ApiCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject result, Object tag) {
                User current = AccountManager.getInstance().getCurrentUser();
                if (current != null) {
                    current.setPhone(phone);
                    current.setPhoneVerified(true);
                    AccountManager.getInstance().updateUser(VerifyPhoneActivity.this, current);
                    EventBus.getDefault().post(new UserInfoUpdateEvent(UserInfoUpdateEvent.UpdateType.PhoneUpdate, current));
                }
                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onError(Exception e, Object tag) {
                submitButton.setEnabled(true);
                ToastUtil.showLongToast(VerifyPhoneActivity.this, R.string.verify_phone_failed);
            }
        }, this);
    }

    @Override
    protected String getStatisticTag() {
        return "VerifyPhoneActivity";
    }

    @Override
    protected boolean hasFragment() {
        return false;
    }
}
