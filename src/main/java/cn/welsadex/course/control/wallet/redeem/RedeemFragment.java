/*
 * Lets the user type a red-envelope code and redeem it. The submit button stays disabled until the
 * text has at least eight characters. Tapping it calls readFindTag, which, for a logged-in user,
 * shows a progress dialog and sends the user's id, token and typed text to RedEnvelopeApi. On
 * success it shows the amount, posts a RedEnvelopeEvent on the default EventBus and finishes the
 * host activity; on failure it maps the API error code to a toast. Both callbacks return early if
 * the fragment no longer has an activity.
 */
package cn.welsadex.course.control.wallet.redeem;

import de.greenrobot.event.EventBus;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import cn.welsadex.course.R;
import cn.welsadex.course.common.widget.progressBar.LoadingDialog2;
import cn.welsadex.course.common.fragment.BaseFragment;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.api.BaseApi;
import cn.welsadex.course.control.api.RedEnvelopeApi;
import cn.welsadex.course.control.events.RedEnvelopeEvent;
import cn.welsadex.course.domain.entity.RedEnvelopeEntity;
import cn.welsadex.course.domain.entity.user.User;
import cn.welsadex.course.utils.ToastUtil;

/**
 * Redeem red-envelope.
 */
public class RedeemFragment extends BaseFragment {

    // EditText for input find tag of red-envelope
    private EditText editText;
	private Button submitButton;

    private LoadingDialog2 progressDialog;
	
	/**
	 * Show exchange error
	 */
	private void showRedeemError(Exception error) {
		// The error code from BaseApi picks the toast, and codes that share a message fall through
		// together. For example, 8003 and 8011 both show the already-used text, and any unlisted
		// code shows the generic failure text.
		int code = BaseApi.getErrorCode(error);
		switch (code) {
        case 8001:
            ToastUtil.showToast(getActivity(), R.string.redeem_failed_not_exist);
            break;
        case 8002:
            ToastUtil.showToast(getActivity(), R.string.redeem_failed_expired);
            break;
        case 8003:
        case 8011:
            ToastUtil.showToast(getActivity(), R.string.redeem_failed_been_used);
            break;
        case 8006:
        case 8007:
            ToastUtil.showToast(getActivity(), R.string.redeem_failed_canceled);
            break;
        case 8008:
        case 9010:
            ToastUtil.showToast(getActivity(), R.string.redeem_failed_invalid);
            break;
        case 8009:
            ToastUtil.showToast(getActivity(), R.string.redeem_failed_out_of_usage);
            break;
		default:
            ToastUtil.showToast(getActivity(), R.string.redeem_failed);
			break;
		}
	}

    /**
     * 读取暗标
     */
    private void readFindTag() {
    	// With no current user nothing happens at all: no dialog, no request and no message.
    	User user = AccountManager.getInstance().getCurrentUser();
    	if (user != null) {
			// The dialog is shown before the request is sent and is dismissed in both callbacks.
			showProgressDialog();
			RedEnvelopeApi.getInstance().getRedEnvelope(user.getId(), user.getToken(), editText
                    .getText().toString(), new BaseApi.ApiCallback<RedEnvelopeEntity>() {

                @Override
                public void onSuccess(RedEnvelopeEntity result, Object context) {
                    // If the fragment has been detached by the time the response arrives,
                    // getActivity is null and the result is dropped without touching the UI or
                    // finishing anything.
                    if (getActivity() == null) {
                        return;
                    }
                    dismissProgressDialog();
                    // The title is set before the event is posted, so subscribers receive the
                    // entity with the redeem string as its title.
                    result.setTitle(getActivity().getString(R.string.redeem));
                    // The amount is divided by 100.0 for display; for example, an amount of 1250
                    // is passed to the format string as 12.5.
                    ToastUtil.showToast(getActivity(), String.format(
                            getString(R.string.redeem_redenvelope_success),
                            result.getAmount() / 100.0f));
                    EventBus.getDefault().post(new RedEnvelopeEvent(result));

                    // The activity finishes only after the event has been posted.
                    getActivity().finish();
                }

                @Override
                public void onError(final Exception error, Object context) {
                    // The stack trace is printed even when the fragment is already detached.
                    error.printStackTrace();
                    if (getActivity() == null) {
                        return;
                    }
                    dismissProgressDialog();
                    showRedeemError(error);
                }
            }, "RedEnvelopeExchangeFragment");
    	}
    }

    private void showProgressDialog() {
        // The dialog is created once on first use with the activity current at that time, and is
        // reused on later submits.
        if (progressDialog == null) {
            progressDialog = new LoadingDialog2(getActivity(), null, R.string.redeeming, true, false, null);
        }
        progressDialog.show();
    }

    private void dismissProgressDialog() {
        // Does nothing when the dialog was never created or is already hidden, so both callbacks
        // can call it unconditionally.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public String getPageName() {
        return "RedEnvelopeExchangeFragment";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_redeem, container, false);
        editText = (EditText) view.findViewById(R.id.edittext);
        submitButton = (Button) view.findViewById(R.id.redeem_btn);
        // Starts disabled because the field is empty until the user types.
        submitButton.setEnabled(false);
        // 监听输入，控制兑换按钮的显示状态
        editText.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 输入至少八位
                if (s.length() < 8) {
                    // Seven characters or fewer keep the button disabled; from eight on, for
                    // example a pasted eight-character code, it is enabled. Deleting back below
                    // eight disables it again.
                    submitButton.setEnabled(false);
                } else {
                    submitButton.setEnabled(true);
                }
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
		submitButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Sends the text exactly as entered, without trimming.
				readFindTag();
			}
		});
		return view;
	}

}
