/*
 * Takes a recharge amount, builds a recharge order and hands it to a payment client for Alipay or
 * UnionPay, depending on which radio button is checked. Input is trimmed as it is typed to at most
 * two decimals; on submit it is converted to hundredths and range-checked. The payment client
 * reports progress through payCallback, which shows and hides one shared loading dialog. On
 * success it posts a CountEvent carrying the order's fee so the balance screen can update, and one
 * error code swaps the form for the account-verification prompt.
 */
package cn.welsadex.course.control.wallet.balance;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import cn.welsadex.pay.PayException;
import cn.welsadex.order.AlipayOrder;
import cn.welsadex.order.OrderBase;
import cn.welsadex.order.PaymentOrder;
import cn.welsadex.pay.util.MoneyUtils;
import cn.welsadex.course.R;
import cn.welsadex.course.common.activity.SwipeBackBaseActivity;
import cn.welsadex.course.common.analytics.AnalyticsHelper;
import cn.welsadex.course.common.widget.progressBar.LoadingDialog2;
import cn.welsadex.course.common.widget.toolbar.titlebar.LImageRTextTitle;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.api.config.ApiUrls;
import cn.welsadex.course.control.events.CountEvent;
import cn.welsadex.course.control.pay.PayClientFactory;
import cn.welsadex.course.control.settings.AccountSecurityActivity;
import cn.welsadex.course.domain.entity.user.User;
import cn.welsadex.course.utils.AppUtils;
import cn.welsadex.course.utils.Logger;
import cn.welsadex.course.utils.statistics.KeyboardUtils;
import cn.welsadex.pay.channel.PayCallback;
import cn.welsadex.pay.channel.PaymentManager;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;

public class ReChargeActivity extends SwipeBackBaseActivity {

	private EditText amountEdit;
	private Button rechargeButton;
	private RadioButton alipayRadio;
	private RadioButton unionpayRadio;
	private View accountNotVerifyView;
	private LoadingDialog2 progressDialog;
	private View rechargeView;

	private PaymentManager paymentManager;
	private ChargeHandler handler;
	/**
	 * Kept in a field so payCallback.onResult can read the fee of the order just paid.
	 */
	private OrderBase order;

	private void initTitleBar() {
		LImageRTextTitle titleBar = (LImageRTextTitle) findViewById(R.id.titleBar);
		titleBar.getBackView().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected String getStatisticTag() {
		return "ReChargeActivity";
	}

	@Override
	protected boolean hasFragment() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge);

		initTitleBar();
		amountEdit = (EditText) findViewById(R.id.recharge_edittext);
		rechargeButton = (Button) findViewById(R.id.recharge_btn);
		alipayRadio = (RadioButton) findViewById(R.id.alipay_radiobutton);
		unionpayRadio = (RadioButton) findViewById(R.id.unionpay_radiobutton);
		accountNotVerifyView = findViewById(R.id.account_not_verify_view);
		rechargeView = findViewById(R.id.rechare_view);
		// The handler must exist before initPayment, which gives it to the payment manager.
		handler = new ChargeHandler(this);

		addAmountWatcher(amountEdit);
		rechargeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				KeyboardUtils.hideKeyboard(ReChargeActivity.this);
				User u = AccountManager.getInstance().getCurrentUser();
				if (null == u) {
					Logger.debug("ReChargeActivity", " user info entity is null ");
					return;
				}
				try {

					// Parsing throws on empty or non-numeric text, and the catch shows the same
					// input-error toast. A valid amount is scaled to hundredths; for example,
					// 12.34 becomes 1234.
					BigDecimal amount = new BigDecimal(amountEdit.getText().toString());
					int ammountDouble = (int) MoneyUtils.multiply(amount.doubleValue(), 100.0);
					// Zero and anything above 100000000 hundredths are rejected.
					if (ammountDouble > 100000000 || ammountDouble == 0) {
						Toast.makeText(ReChargeActivity.this, getString(R.string.pay_input_error), Toast.LENGTH_SHORT).show();
						return;
					} else {
						submitRecharge(ammountDouble);
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(ReChargeActivity.this, getString(R.string.pay_input_error), Toast.LENGTH_SHORT).show();
				}
				// Logged after a submit or a parse failure, but not when the user is missing or
				// the amount is out of range, since those paths return first.
				AnalyticsHelper.onEvent(ReChargeActivity.this, "eventID_click_rechargebutton");
			}
		});

		accountNotVerifyView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ReChargeActivity.this, AccountSecurityActivity.class);
				startActivity(intent);
			}
		});

		// Runs after the views are found because payCallback touches the dialog and the form
		// views.
		initPayment();
	}

	private void initPayment() {
		paymentManager = PayClientFactory.createPaymentClient(this);
		paymentManager.setHandler(handler);
		paymentManager.setCallback(payCallback);
		progressDialog = new LoadingDialog2(this,null, null, true, false, null);
	}

	private void submitRecharge(int amount) {
		order = new OrderBase();
		order.setUserId(AccountManager.getInstance().getUserId());
		order.setCourseId(AccountManager.getInstance().getUserId());
		order.setOrderType("recharge");
		order.setTransferType(Integer.toString(1));
		order.setToken(AccountManager.getInstance().getToken());
		// The fee is in hundredths, as checked in the click handler.
		order.setFee(amount);
		order.setChannel(AppUtils.getChannel(this));

		// If neither radio button is checked, nothing is paid. Any failure closes the dialog and
		// toasts the exception message, or the exception text when the message is null.
		try {
			if (alipayRadio.isChecked())
				payAlipay(order);
			else if (unionpayRadio.isChecked()) {
				payUnionpay(order);

			}
		} catch (Exception e) {
			e.printStackTrace();
			dismissLoading();
			Toast.makeText(ReChargeActivity.this, e.getMessage() != null ? e.getMessage() : e.toString(),
					Toast.LENGTH_SHORT).show();
		}
	}

	private void payUnionpay(OrderBase order) throws PayException {
		// The UnionPay order copies fee, user, course and transfer type from the base order and
		// uses the UnionPay notify URL.
		PaymentOrder porder = new PaymentOrder(order);
		porder.setTitle(getString(R.string.welsadex_recharge));
		porder.setNotifyUrl(ApiUrls.unionPayCallbackUrl());
		porder.setFee(order.getFee());
		porder.setUserId(order.getUserId());
		porder.setCourseId(order.getCourseId());
		porder.setTransferType(order.getTransferType());
		paymentManager.pay(porder);
	}

	private void payAlipay(OrderBase order) throws PayException {

		// The same recharge string serves as both subject and body.
		AlipayOrder porder = new AlipayOrder(order);
		porder.setSubject(getString(R.string.welsadex_recharge));
		porder.setBody(getString(R.string.welsadex_recharge));
		porder.setNotifyUrl(ApiUrls.alipayCallbackUrl());
		paymentManager.pay(porder);
	}

	/**
	 * Holds the activity only through a WeakReference, so a queued message does not keep a
	 * finished activity alive. handleMessage only returns.
	 */
	private static class ChargeHandler extends Handler {

		private WeakReference<ReChargeActivity> activityRef;

		public ChargeHandler(ReChargeActivity activity) {
			this.activityRef = new WeakReference<ReChargeActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			if (null == activityRef || null == activityRef.get())
				return;
		}
	};

	private void showLoading() {
		progressDialog.setMessage(getString(R.string.loading));
		progressDialog.show();
	}

	private void showVerifying() {
		progressDialog.setMessage(getString(R.string.pay_verify_pay_result));
		progressDialog.show();
	}

	private void dismissLoading() {
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
	}

	/**
	 * The payment client calls onStart to show the loading dialog and onFinish to switch it to the
	 * verifying message; onResult, onError and onVerified dismiss it.
	 */
	private PayCallback payCallback = new PayCallback() {

		@Override
		public void onStart() {
			showLoading();
		}

		@Override
		public void onResult(int retCode) {
			dismissLoading();
			// Only return code 300002 is handled as success; any other code is shown in the
			// failure toast.
			if (retCode == 300002) {
				// 支付成功后 更新用户的余额
				EventBus.getDefault().post(new CountEvent(order.getFee()));

				Toast.makeText(ReChargeActivity.this, getString(R.string.pay_recharge_success), Toast.LENGTH_SHORT).show();
			} else
				Toast.makeText(ReChargeActivity.this,
						String.format(getString(R.string.pay_unsuccess_retrun_code), retCode), Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onError(int type, int retCode, String desc) {
			dismissLoading();
			// This code hides the recharge form and shows the verification view, whose click opens
			// AccountSecurityActivity.
			if (retCode == 120001) {
				rechargeView.setVisibility(View.INVISIBLE);
				accountNotVerifyView.setVisibility(View.VISIBLE);
			} else {
				Toast.makeText(ReChargeActivity.this, String.format(getString(R.string.pay_unsuccess_retrun_code), retCode),
						Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		public void onVerified() {
			dismissLoading();
		}

		@Override
		public void onFinish() {
			showVerifying();
		}
	};

	/**
	 * Corrects the text as it is typed: "12.345" becomes "12.34", "." becomes "0." and "05"
	 * becomes "0". Each setText re-enters onTextChanged, but the corrected text passes every
	 * check, so the calls stop.
	 */
	public void addAmountWatcher(final EditText amountEdit) {

		amountEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// 删除“.”后面超过2位后的数据
				if (s.toString().contains(".")) {
					// The digit count after the dot is the length minus 1 minus the dot's index;
					// for "12.345" that is 6 - 1 - 2 = 3, so the text is cut at index + 3 to
					// "12.34".
					if (s.length() - 1 - s.toString().indexOf(".") > 2) {
						s = s.toString()
								.subSequence(0, s.toString().indexOf(".") + 3);
						amountEdit.setText(s);
						amountEdit.setSelection(s.length());
					}
				}
				// 只输入“.”时，在前面补0
				if (s.toString().trim().substring(0).equals(".")) {
					s = "0" + s;
					amountEdit.setText(s);
					amountEdit.setSelection(2);
				}

				// 如果第一个数字为0，第二个不为点，就不允许输入
				if (s.toString().startsWith("0")
						&& s.toString().trim().length() > 1) {
					if (!s.toString().substring(1, 2).equals(".")) {
						amountEdit.setText(s.subSequence(0, 1));
						amountEdit.setSelection(1);
					}
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}
}
