package cn.welsadex.pay.error;

import cn.welsadex.order.PaymentOrder;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The text of a UnionPay order message that the server signs ("msg" of the sign request), for
 * one of the two message kinds: KIND_SUBMIT (7, hand the order to UnionPay) and KIND_LAUNCH (3,
 * start the payment plugin). The text is "key=value" pairs joined by '&' in a fixed order.
 */
public class AlipayErrorMessages {

    public static final int KIND_LAUNCH = 3;
    public static final int KIND_SUBMIT = 7;

    public static String describe(PaymentOrder order, int kind) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> field : fields(order, kind).entrySet()) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(field.getKey()).append('=').append(field.getValue());
        }
        return sb.toString();
    }

    /**
     * The fields of a message kind in their order; absent values are empty. Any other kind throws
     * IllegalArgumentException.
     */
    static Map<String, String> fields(PaymentOrder order, int kind) {
        Map<String, String> fields = new LinkedHashMap<String, String>();
        fields.put("merchantId", text(order.getAppId()));
        fields.put("merchantOrderId", text(order.getOrderId()));
        fields.put("merchantOrderTime", text(order.getDescription()));
        if (kind == KIND_SUBMIT) {
            fields.put("merchantOrderAmt", Integer.toString(order.getFee()));
            fields.put("merchantOrderDesc", text(order.getTitle()));
            fields.put("backEndUrl", text(order.getNotifyUrl()));
        } else if (kind != KIND_LAUNCH) {
            throw new IllegalArgumentException("unknown message kind " + kind);
        }
        return fields;
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }
}
