/*
 * Carries the order data shared by the payment channels, as plain protected fields that subclasses
 * copy and that the channels turn into request parameters. Amounts are ints, and channels read
 * them through the getters, which subclasses may override.
 */
package cn.welsadex.order;

// Order库中包含一些和支付处理过程相关的实现
public class OrderBase {
	protected String accountId; // 支付渠道接入方
	protected String orderId; // 交易订单号，账户系统返回
	protected String userId; // 用户ID
	protected String courseId; // 课程ID
	protected String transferType; //支付类型
	/**
	 * Integer amount; AlipayOrder divides it by 100 when building its pay string, while
	 * PaymentOrder keeps its own copy instead of using this field.
	 */
	protected int fee; // 订单总价
	protected String orderType; // 订单类型
	protected String token; // 用户token
	protected int balanceAmount; //账户余额支付金额 0表示不用账户余额支付
    protected int redEnvelopeAmount; // 红包抵用的金额，0表示不抵用
    protected String couponId; // 用户使用优惠券id

	// 支付渠道
	protected String channel = ""; // 账号系统定义的支付渠道
	// 应用来源
	protected int source = -1;

	public void setFee(int fee) {
		this.fee = fee;
	}

	/**
	 * -1 is the unset default; the Alipay order request sends source only when it differs from -1.
	 */
	public void setSource(int source) {
		this.source = source;
	}

	public int getFee() {
		return fee;
	}

	public void setBalanceAmount(int balanceAmount) {
		this.balanceAmount = balanceAmount;
	}

    public void setRedEnvelopeAmount(int redEnvelopeAmount) {
        this.redEnvelopeAmount = redEnvelopeAmount;
    }

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public void setTransferType(String transferType) {
		this.transferType = transferType;
	}

	/**
	 * Channels overwrite this with the orderId returned by the pay-order request before signing or
	 * transferring.
	 */
	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public void setOrderType(String orderType) {
		this.orderType = orderType;
	}

	/**
	 * channel defaults to an empty string rather than null, so it is still sent as a request
	 * parameter unless set to null here.
	 */
	public void setChannel(String channel) {
		this.channel = channel;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getUserId() {
		return userId;
	}

	public void setCouponId(String couponId){
	    this.couponId = couponId;
    }

	public String getCourseId() {
		return courseId;
	}

	public String getTransferType() {
		return transferType;
	}

	public String getAccountId() {
		return accountId;
	}

	public String getOrderId(){
		return orderId;
	}

	public String getOrderType() {
		return orderType;
	}

	public String getChannel() {
		return channel;
	}

	public int getSource() {
		return source;
	}

	public String getToken(){
		return token;
	}

	public int getBalanceAmount() {
		return balanceAmount;
	}

    public int getRedEnvelopeAmount() {
        return redEnvelopeAmount;
    }
	public String getCouponId() {
        return couponId;
    }

}
