/*
 * Background job that asks the payment client for an account's balance and waits for a network
 * connection to run. It hands the integer result or the failure to an optional Listener through
 * BaseTask's result handler.
 */
package cn.welsadex.course.control.eventbus;

import android.app.Activity;

import com.path.android.jobqueue.Params;

import cn.welsadex.course.control.pay.PayClientFactory;
import cn.welsadex.pay.channel.PaymentManager;

public class BalanceTask extends BaseTask {

    private Activity activity;

    private PaymentManager accountApi;
    private String accountId;
    private int balance;

    private Listener listener;

    public BalanceTask(Activity activity, String accountId) {
        // Priority 500, and the queue holds the job until the network is available.
        super(new Params(500).requireNetwork());
        this.accountId = accountId;
        this.activity = activity;

        initHandler();
    }

    private void initHandler() {
        accountApi = PayClientFactory.createPaymentClient(activity);
    }

    @Override
    public void runInBackground() throws Throwable {
        // Stores the response's integer account field for onSuccess to read; any throw here
        // reaches onError instead.
        balance = accountApi.query(accountId).getInt("account");
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onError(Exception exception) {
        if (listener != null) {
            listener.onError(exception);
        }
    }

    @Override
    public void onSuccess() {
        // Without a listener the result is dropped, so setListener must be called before the job
        // completes.
        if (listener != null) {
            listener.onSuccess(balance);
        }
    }

    public interface Listener {
        void onSuccess(int balance);

        void onError(Throwable e);
    }
}
