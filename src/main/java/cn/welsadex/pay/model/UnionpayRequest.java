package cn.welsadex.pay.model;

import cn.welsadex.order.PaymentOrder;

/**
 * A UnionPay payment of a recharge order. The subject is the order title, and the order date is
 * carried as the description, which the UnionPay channel sends as the order time.
 */
public class UnionpayRequest extends PaymentOrder {

    private int type;

    public UnionpayRequest(RechargeOrder order) {
        super(order);
    }

    public void setSubject(String subject) {
        setTitle(subject);
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTotalAmount(int totalAmount) {
        setFee(totalAmount);
    }

    public void setOrderDate(String orderDate) {
        setDescription(orderDate);
    }
}
