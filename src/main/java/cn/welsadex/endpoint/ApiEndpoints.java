/*
 * Builds the server URLs used by the payment channels from a lazily created shared instance. The
 * host is chosen from PaymentManager.getState() on every call, so a state change affects the next
 * URL built without recreating the instance. Pay-order requests go under the course host plus
 * /api/v2, while transfer, balance and the Alipay and UnionPay sign and order paths go under the
 * amount host plus /api.
 */
package cn.welsadex.endpoint;

import cn.welsadex.pay.channel.PaymentManager;

public class ApiEndpoints {
	private static ApiEndpoints instance = null;

	public static ApiEndpoints getInstance() {
		if (instance == null) {
			synchronized (ApiEndpoints.class) {
				if (instance == null) {
					instance = new ApiEndpoints();
				}
			}
		}
		return instance;
	}

	private String getApiV2Url() {
		return getCourseHost() + "/api/v2";

	}

	private String getApiUrl() {
		return getAmountHost() + "/api";
	}

	/**
	 * State 1 and state 2 each select their own host; any other value falls through to the last
	 * one.
	 */
	private String getCourseHost() {
		return PaymentManager.getState() == 1 ? "http://course-dev.example"
				: PaymentManager.getState() == 2 ? "http://course-pre.example"
						: "https://course2.example";
	}

	private String getAmountHost() {
        return PaymentManager.getState() == 1 ? "http://course-dev.example:4000"
                : PaymentManager.getState() == 2 ? "https://amount.example"
                : "https://amount.example";
    }


	public String getTransferUrl() {
		return getApiUrl() + "/order/transfer";
	}

	public String getBalanceUrl() {
		return getApiUrl() + "/balance";
	}

	public String getUnionPaySignUrl() {
		return getUnionPayUrl() + "/sign";
	}

	public String getAlipaySignUrl() {
		return getAlipayUrl() + "/sign";
	}

	public String getUnionPayOrderUrl() {
		return getUnionPayUrl() + "/order";
	}

	public String getAlipayOrderUrl() {
		return getAlipayUrl() + "/order";
	}

	public String getUnionPayUrl() {
		return getApiUrl() + "/unionpay";
	}

	public String getAlipayUrl() {
		return getApiUrl() + "/alipay";
	}

	public String getPayOrderUrl() {
		return getApiV2Url() + "/pay/order";
	}
}
