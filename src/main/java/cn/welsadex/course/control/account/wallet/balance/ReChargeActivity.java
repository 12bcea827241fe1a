/*
 * Recharges the signed-in user's balance through one of two payment channels, picked by radio
 * button. AmountWatcher filters the amount field while it is typed. SubmitClickListener converts
 * the amount to cents, checks the range and calls submitRecharge, which fills a RechargeOrder and
 * hands it to the Alipay or Unionpay PaymentManager. Both managers share one PayCallback, which
 * drives the shared progress dialog and reports the outcome by toast, by a CountEvent on the
 * EventBus, or by swapping the form for the account-not-verified view. rechargeOrder stays in its
 * field so the callback can read the paid amount.
 */
package cn.welsadex.course.control.account.wallet.balance;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import cn.welsadex.pay.PayException;
import cn.welsadex.order.AlipayOrder;
import cn.welsadex.pay.model.RechargeOrder;
import cn.welsadex.pay.model.UnionpayRequest;
import cn.welsadex.pay.channel.PaymentManager;
import cn.welsadex.course.R;
import cn.welsadex.course.common.activity.BaseActivity;
import cn.welsadex.course.common.widget.progressBar.LoadingDialog2;
import cn.welsadex.course.control.request.CourseSearchCallbacks;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.events.CountEvent;
import cn.welsadex.pay.util.MoneyUtils;
import cn.welsadex.course.utils.statistics.KeyboardUtils;
import cn.welsadex.course.utils.AppUtils;
import cn.welsadex.course.utils.Logger;

import java.lang.ref.WeakReference;
import java.math.BigDecimal;

public class ReChargeActivity extends BaseActivity{

    EditText amountEdit;
    private Button rechargeButton;
    private RadioButton alipayRadio;
    private RadioButton unionpayRadio;
    /**
     * Set by submitRecharge before pay is called; PayCallback.onResult reads its total amount when
     * posting the CountEvent.
     */
    RechargeOrder rechargeOrder;

    private PaymentManager alipayTask;
    private PaymentManager unionpayTask;
    private LoadingDialog2 progressDialog;

    View accountNotVerifyView;
    View rechargeView;

    private RechargeHandler handler;
    private cn.welsadex.pay.channel.PayCallback payCallback;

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
        initActionBar();
        amountEdit = (EditText) findViewById(R.id.recharge_edittext);
        rechargeButton = (Button) findViewById(R.id.recharge_btn);
        alipayRadio = (RadioButton) findViewById(R.id.alipay_radiobutton);
        unionpayRadio = (RadioButton) findViewById(R.id.unionpay_radiobutton);
        accountNotVerifyView = findViewById(R.id.account_not_verify_view);
        rechargeView = findViewById(R.id.rechare_view);

        handler = new RechargeHandler(this);

        watchAmount(amountEdit);

        rechargeButton.setOnClickListener(new SubmitClickListener(this));
        // This view is the one shown when the account is not verified; tapping it finishes the
        // screen.
        accountNotVerifyView.setOnClickListener(new BackClickListener(this));

        // Runs after the handler is created, since both payment managers receive it here.
        initPayTasks();

    }

    private void initPayTasks() {
        alipayTask = new PaymentManager(this, "1000000", CourseSearchCallbacks.PAY_APP_KEY);
        alipayTask.setHandler(handler);
        unionpayTask = new PaymentManager(this, "1000000", CourseSearchCallbacks.PAY_APP_KEY);
        unionpayTask.setHandler(handler);
        progressDialog = new LoadingDialog2(
                this,
                null,
                null,
                true,
                false,
                null);
        // One callback instance for both channels, so onResult and onError read the same
        // rechargeOrder field whichever channel was used.
        payCallback = new PayCallback(this);
        alipayTask.setCallback(payCallback);
        unionpayTask.setCallback(payCallback);
    }

    /**
     * type is the amount in cents validated by SubmitClickListener and is set as both the order
     * type and its fee. User, payer and token come from AccountManager, whose current user
     * SubmitClickListener has already checked is not null.
     */
    private void submitRecharge(int type) {
        rechargeOrder = new RechargeOrder();
        rechargeOrder.setUserId(AccountManager.getInstance().getUserId());
        rechargeOrder.setPayerId(AccountManager.getInstance().getUserId());
        rechargeOrder.setTradeType("recharge");
        rechargeOrder.setQuantity(Integer.toString(1));
        rechargeOrder.setUserName(AccountManager.getInstance().getCurrentUser().getUserIdName());
        rechargeOrder.setType(type);
        rechargeOrder.setFee(type);
        rechargeOrder.setToken(AccountManager.getInstance().getToken());
        rechargeOrder.setChannel(AppUtils.getChannel(this));
        rechargeOrder.setCourseId(AccountManager.getInstance().getUserId());
        rechargeOrder.setTransferType(Integer.toString(1));
        rechargeOrder.setDeviceId(AppUtils.getUuid(this));

        // If neither radio button is checked, the order is built and stored but no payment starts.
        if(alipayRadio.isChecked()) {
            payByAlipay(rechargeOrder);
        }else if(unionpayRadio.isChecked()) {
            payByUnionpay(rechargeOrder);
        }
    }
    
    /**
     * Any exception thrown by pay is printed and shown to the user in a toast, so the user learns
     * that the payment did not start.
     */
    private void payByAlipay(RechargeOrder order) {
        AlipayOrder alipayRequest = new AlipayOrder(order);
        alipayRequest.setSubject(getString(R.string.welsadex_recharge));
        alipayRequest.setBody(getString(R.string.welsadex_recharge));
        alipayRequest.setNotifyUrl("http://payments.example/api/alipay/callback/balance");
        try {
            alipayTask.pay(alipayRequest);
        } catch (Exception e) {
            e.printStackTrace();
            // hideProgress only dismisses the dialog when it is showing, so this is harmless if
            // onStart never ran.
            hideProgress();
            Toast.makeText(this, e.getMessage() != null ? e.getMessage() : e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    private void initActionBar() {
        ActionBar actionbar = getSupportActionBar();
        if (actionbar != null) {
            actionbar.setDisplayHomeAsUpEnabled(true);
            actionbar.setDisplayShowHomeEnabled(true);
            actionbar.setDisplayShowTitleEnabled(true);
            actionbar.setIcon(getResources().getDrawable(R.drawable.shaow_icon));
        } else {
            Logger.debug("ReChargeActivity", "actionbar is null");
        }
    }

    /**
     * Copies type, order id, total amount and order date from the order onto the request, in
     * addition to passing the order to the constructor. Only PayException is caught in this
     * method; other exceptions from pay are not caught here.
     */
    private void payByUnionpay(RechargeOrder order) {
        UnionpayRequest unionpayRequest = new UnionpayRequest(order);
        unionpayRequest.setSubject(getString(R.string.welsadex_recharge));
        unionpayRequest.setNotifyUrl("http://payments.example/api/unionpay/callback/balance");

        unionpayRequest.setType(order.getType());
        unionpayRequest.setOrderId(order.getOrderId());
        unionpayRequest.setTotalAmount(order.getTotalAmount());
        unionpayRequest.setOrderDate(order.getOrderDate());
        try {
            unionpayTask.pay(unionpayRequest);
        } catch (PayException e) {
            e.printStackTrace();
            hideProgress();
            Toast.makeText(this, e.getMessage() != null ? e.getMessage() : e.toString(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                result = true;
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    private static class RechargeHandler extends Handler {

        private WeakReference<ReChargeActivity> activityRef;

        public RechargeHandler(ReChargeActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            if(activityRef == null || activityRef.get() == null) {
                return;
            }
        }
    }

    final void showLoading() {
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.show();
    }

    final void showVerifying() {
        progressDialog.setMessage(getString(R.string.pay_verify_pay_result));
        progressDialog.show();
    }

    final void hideProgress() {
        // Guarded so any callback or error path can call it whether or not the dialog was shown.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    public void watchAmount(EditText editText) {
        // Each call adds another watcher; onCreate calls it once, for the amount field.
        editText.addTextChangedListener(new AmountWatcher(ReChargeActivity.this, editText));
    }
    /**
     * Reads the amount in yuan, turns it into cents and submits it. An empty, unreadable, zero or
     * too large amount only shows the input-error toast. Nothing happens without a signed-in user.
     */
    static class SubmitClickListener implements View.OnClickListener {
        private final ReChargeActivity activity;

        SubmitClickListener(ReChargeActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            KeyboardUtils.hideKeyboard(activity);
            if (AccountManager.getInstance().getCurrentUser() == null) {
                Logger.debug("ReChargeActivity", "user is null");
                return;
            }
            try {
                // new BigDecimal throws NumberFormatException on empty or non-numeric text, which
                // the catch turns into the input-error toast. The product from MoneyUtils.multiply
                // is cast to int, which drops any fraction.
                BigDecimal amount = new BigDecimal(activity.amountEdit.getText().toString());
                int cents = (int) MoneyUtils.multiply(amount.doubleValue(), 100.0);
                // The accepted range is 1 to 100000000 cents inclusive. "0" or "0.00" gives 0 and
                // a negative entry such as "-5" gives less than 0, so both are rejected, as is
                // anything above 100000000.
                if (cents > 100000000 || cents <= 0) {
                    Toast.makeText(activity, activity.getString(R.string.pay_input_error), Toast.LENGTH_SHORT).show();
                } else {
                    activity.submitRecharge(cents);
                }
            } catch (NumberFormatException e) {
                Toast.makeText(activity, activity.getString(R.string.pay_input_error), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The account-not-verified view leaves the screen.
     */
    static class BackClickListener implements View.OnClickListener {
        private final ReChargeActivity activity;

        BackClickListener(ReChargeActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.finish();
        }
    }

    /**
     * Shared by both channels. 300002 is the only paid answer; 120001 means the account is not
     * verified and swaps the form for the account-not-verified view.
     */
    static class PayCallback implements cn.welsadex.pay.channel.PayCallback {
        private final ReChargeActivity activity;

        PayCallback(ReChargeActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onStart() {
            // Shows the loading message on the shared dialog; onFinish later reuses the same
            // dialog for the verifying message.
            activity.showLoading();
        }

        @Override
        public void onResult(int result) {
            activity.hideProgress();
            // The CountEvent carries the total amount of rechargeOrder, the order from the latest
            // submitRecharge; every other result code is formatted into the failure toast.
            if (result == 300002) {
                EventBus.getDefault().post(new CountEvent(activity.rechargeOrder.getTotalAmount()));
                Toast.makeText(activity, activity.getString(R.string.pay_recharge_success), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(activity, String.format(activity.getString(R.string.pay_unsuccess_retrun_code), result),
                        Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onError(int channel, int errorCode, String errorMsg) {
            activity.hideProgress();
            if (errorCode == 120001) {
                // INVISIBLE keeps the form's layout space, and the not-verified view shown in its
                // place finishes the screen when tapped.
                activity.rechargeView.setVisibility(View.INVISIBLE);
                activity.accountNotVerifyView.setVisibility(View.VISIBLE);
            } else {
                Toast.makeText(activity, String.format(activity.getString(R.string.pay_unsuccess_retrun_code), errorCode),
                        Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onVerified() {
            activity.hideProgress();
        }

        @Override
        public void onFinish() {
            // The dialog then stays up with the verifying message until onVerified, onResult or
            // onError calls hideProgress.
            activity.showVerifying();
        }
    }

    /**
     * Keeps the amount to two decimals, turns a lone "." into "0." and lets a leading zero be
     * followed only by a dot.
     */
    static class AmountWatcher implements TextWatcher {
        private final ReChargeActivity activity;
        private final EditText editText;

        AmountWatcher(ReChargeActivity activity, EditText editText) {
            this.activity = activity;
            this.editText = editText;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Each setText here fires this watcher again with the corrected text, which then
            // passes all three checks unchanged. The later checks use s, so they see any text
            // already cut by an earlier step.
            String text = s.toString();
            // Example: "12.345" has its dot at index 2 and three digits after it, so it is cut at
            // index 2 + 3 = 5, giving "12.34", and the cursor moves to the end.
            if (text.contains(".") && text.length() - 1 - text.indexOf(".") > 2) {
                s = text.subSequence(0, text.indexOf(".") + 3);
                editText.setText(s);
                editText.setSelection(s.length());
            }
            if (s.toString().trim().equals(".")) {
                // A lone dot becomes "0." with the cursor at 2, after the dot.
                s = "0" + s;
                editText.setText(s);
                editText.setSelection(2);
            }
            // Example: "05" starts with 0 and its second character is not a dot, so it is cut back
            // to "0"; "0.5" is kept, and so is "0." from the step above.
            if (s.toString().startsWith("0") && s.toString().trim().length() > 1
                    && !s.toString().substring(1, 2).equals(".")) {
                editText.setText(s.subSequence(0, 1));
                editText.setSelection(1);
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }
}
