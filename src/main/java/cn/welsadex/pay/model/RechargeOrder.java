package cn.welsadex.pay.model;

import cn.welsadex.order.OrderBase;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * An order that tops up the user's balance. The trade type is kept as the order type, and the
 * order date ("yyyyMMddHHmmss") is the time the order was made.
 */
public class RechargeOrder extends OrderBase {

    private String payerId;
    private String userName;
    private String quantity;
    private String deviceId;
    private int type;
    private final String orderDate;

    public RechargeOrder() {
        orderDate = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).format(new Date());
    }

    public void setPayerId(String payerId) {
        this.payerId = payerId;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setTradeType(String tradeType) {
        setOrderType(tradeType);
    }

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public String getOrderDate() {
        return orderDate;
    }

    /**
     * The amount in cents.
     */
    public int getTotalAmount() {
        return getFee();
    }
}
