package cn.welsadex.course.control.pay;

import android.app.Activity;

import cn.welsadex.pay.channel.PaymentManager;

/**
 * Builds the payment client the wallet and purchase screens pay through, with this app's payment
 * channel id and key (placeholders in this copy).
 */
public class PayClientFactory {

    static final String CHANNEL_ID = "YOUR_PAY_CHANNEL_ID";
    static final String CHANNEL_KEY = "YOUR_PAY_CHANNEL_KEY";

    public static PaymentManager createPaymentClient(Activity activity) {
        return new PaymentManager(activity, CHANNEL_ID, CHANNEL_KEY);
    }
}
