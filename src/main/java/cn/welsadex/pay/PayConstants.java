package cn.welsadex.pay;

public class PayConstants {

    /**
     * The "action_cmd" the UnionPay plugin is launched with: start a payment.
     */
    public static final String UNIONPAY_ACTION_CMD = "cmd_pay_plugin";
}
