/*
 * Generic order with title, description and notify URL, whose fee lives in its own fee2 field
 * through the overridden getFee and setFee, leaving the inherited fee field untouched. Error codes
 * from the Alipay and UnionPay channels are turned into text by passing this order to the matching
 * message class.
 */
package cn.welsadex.order;

import android.text.TextUtils;

import cn.welsadex.pay.error.AlipayErrorMessages;
import cn.welsadex.pay.error.UnionPayErrorMessages;

public class PaymentOrder extends OrderBase {
	private String title; // 订单标题
	private String description; // 订单描述
	private int fee2; //订单总价
	private String sign; // 订单sign
	private String notifyUrl; // 支付完成后通知URL
	
	
	private String appId;
	private String appEnv;

	/**
	 * Copies every base field except the fee, which goes to fee2; title, description, sign and
	 * notify URL start null.
	 */
	public PaymentOrder(OrderBase orderBase) {
		super();
		this.accountId = orderBase.getAccountId();
		this.orderId = orderBase.getOrderId();
		this.userId = orderBase.getUserId();
		this.courseId = orderBase.getCourseId();
		// getFee is virtual, so copying from another PaymentOrder takes its fee2 rather than its
		// inherited fee.
		this.fee2 = orderBase.getFee();
		this.orderType = orderBase.getOrderType();
		this.token = orderBase.getToken();
		this.transferType = orderBase.getTransferType();
		this.balanceAmount = orderBase.getBalanceAmount();
		this.redEnvelopeAmount = orderBase.getRedEnvelopeAmount();
		this.channel = orderBase.getChannel();
		this.source = orderBase.getSource();
        this.couponId = orderBase.getCouponId();
	}
	
	public PaymentOrder(){
		super();
	}

	public String getTitle() {
		return title;
	}
	
	@Override
	public void setFee(int fee) {
        this.fee2 = fee;
    }
	
	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	
	@Override
	public int getFee() {
		return fee2;
	}
	
	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getSign() {
		return this.sign;
	}

	public void setNotifyUrl(String notifyUrl) {
		this.notifyUrl = notifyUrl;
	}

	public String getNotifyUrl() {
		// Null and empty both come back as an empty string, so callers never see null here.
		return TextUtils.isEmpty(notifyUrl) ? "" : notifyUrl;
	}
	
	public String describeAlipayError(int code) {
		return AlipayErrorMessages.describe(this, code);
	}
	
	public void setAppId(String appId){
		this.appId = appId;
	}
	
	public String getAppId(){
		return appId;
	}

	public String describeUnionPayError(int code) {
		return UnionPayErrorMessages.describe(this, code);
	}
	
	public String getAppEnv() {
		return appEnv;
	}


}
