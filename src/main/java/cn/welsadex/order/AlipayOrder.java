/*
 * Holds an Alipay order and renders it as the quoted key=value string that is both sent to the
 * server for signing and handed to the Alipay SDK. It reuses the base order fields and adds
 * display text, the returned sign and optional URL and app fields. buildPayString never reads the
 * sign, so storing the sign after signing leaves the string unchanged, and the text paid matches
 * the text signed.
 */
package cn.welsadex.order;

import android.text.TextUtils;

import cn.welsadex.pay.util.MoneyUtils;

import java.net.URLEncoder;

public class AlipayOrder extends OrderBase {
	private String subject; // 订单标题
	private String body; // 订单描述
	private String sign; // 订单sign
	private String notifyUrl; // 支付完成后通知URL
	private String paymentType;
	private String itBPay;
	private String showUrl;
	private String appId;
	private String appEnv;
	private String externToken;
	
	public AlipayOrder() {
		super();
	}

	/**
	 * Copies only the base fields; subject, body, payment type and the other Alipay fields start
	 * null and must be set afterwards, or subject and body are appended as the text null in the
	 * pay string.
	 */
	public AlipayOrder(OrderBase orderBase) {
		super();
		this.accountId = orderBase.getAccountId();
		this.orderId = orderBase.getOrderId();
		this.userId = orderBase.getUserId();
		this.courseId = orderBase.getCourseId();
		this.fee = orderBase.getFee();
		this.transferType = orderBase.getTransferType();
		this.orderType = orderBase.getOrderType();
		this.token = orderBase.getToken();
		this.balanceAmount = orderBase.getBalanceAmount();
        this.redEnvelopeAmount = orderBase.getRedEnvelopeAmount();
		this.channel = orderBase.getChannel();
		this.source = orderBase.getSource();
        this.couponId = orderBase.getCouponId();
	}
	
	public String getSubject() {
		return subject;
	}
	
	@Override
	public void setFee(int fee) {
        this.fee = fee;
    }
	
	public void setSubject(String subject){
		this.subject = subject;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	@Override
	public int getFee() {
		return fee;
	}
	
	public void setSign(String sign){
		this.sign = sign;
	}
	
	public String getSign(){
		return this.sign;
	}
	
	public void setNotifyUrl(String notifyUrl) {
		this.notifyUrl = notifyUrl;
	}

	public String getNotifyUrl() {
		return notifyUrl;
	}

	public void setPaymentType(String paymentType) {
		this.paymentType = paymentType;
	}

	
	public String getItBPay() {
		return itBPay;
	}
	
	public String getAppId() {
		return appId;
	}

	public String getAppEnv() {
		return appEnv;
	}

	public String getPaymentType() {
		return paymentType;
	}

	public String getShowUrl(){
		return showUrl;
	}
	public String getExternToken() {
		return externToken;
	}

	public String buildPayString() {
		// build partner info
		StringBuilder receipt = new StringBuilder();
		// Each value is wrapped in double quotes: every later segment first closes the previous
		// quote with a quote character before its own key, and the final append closes the last
		// one.
		receipt.append("partner=\"");
		receipt.append("YOUR_ALIPAY_PARTNER_ID");
		
		// build order info
		receipt.append("\"&out_trade_no=\"");
		receipt.append(getOrderId());
		receipt.append("\"&subject=\"");
		receipt.append(getSubject());
		receipt.append("\"&body=\"");
		receipt.append(getBody());
		receipt.append("\"&total_fee=\"");
		// fee is an integer in hundredths, so a fee of 1999 is divided by 100 to give 19.99 before
		// MoneyUtils formats it.
		receipt.append(MoneyUtils.format(MoneyUtils.divide(getFee(), 100d, 4)));

		// build url
		if (!TextUtils.isEmpty(getNotifyUrl())) {
			receipt.append("\"&notify_url=\"");
			receipt.append(URLEncoder.encode(getNotifyUrl()));
		}
		
		// service and charset are fixed; payment_type comes from the order, which pay2 defaults to
		// 1 when it is empty.
		receipt.append("\"&service=\"mobile.securitypay.pay");
		receipt.append("\"&_input_charset=\"UTF-8");
		receipt.append("\"&payment_type=\"");
		receipt.append(getPaymentType());
		receipt.append("\"&seller_id=\"");
		receipt.append("seller@shop.example");
		
		if (!TextUtils.isEmpty(getShowUrl())) {
			receipt.append("\"&show_url=\"");
			receipt.append(getShowUrl());
		}

		if (!TextUtils.isEmpty(getAppId())) {
			receipt.append("\"&app_id=\"");
			receipt.append(getAppId());
		}

		if (!TextUtils.isEmpty(getAppEnv())) {
			receipt.append("\"&appenv=\"");
			receipt.append(getAppEnv());
		}
		if (!TextUtils.isEmpty(getItBPay())) {
			receipt.append("\"&it_b_pay=\"");
			receipt.append(getItBPay());
		}
		if (!TextUtils.isEmpty(getItBPay())) {
			receipt.append("\"&extern_token=\"");
			receipt.append(getExternToken());
		}
		receipt.append("\"");


		return new String(receipt);
	}
	
	
}
