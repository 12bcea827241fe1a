/*
 * Runs an Alipay payment as a chain of asynchronous steps, each started only from the previous
 * step's success listener: pay2 checks setup and asks the server for an order number,
 * requestSignature has the server sign the built pay string, payOrder hands the signed string to
 * the Alipay SDK on a worker thread, and queryOrderStatus asks the server for the final result.
 * Failures go to notifyError with a code band per step: 100000 order number, 200000 signing,
 * 300000 status query, plus 110000 and 210000 for unparseable replies.
 */
package cn.welsadex.pay.channel;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.alipay.sdk.app.PayTask;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import cn.welsadex.pay.PayException;
import cn.welsadex.pay.result.PayResult;
import cn.welsadex.pay.net.NetworkRequester;
import cn.welsadex.endpoint.ApiEndpoints;
import cn.welsadex.order.AlipayOrder;

/**
 * 支付宝支付渠道
 * 
 */

class AlipayPayment extends PayChannel {
	private static final String TAG = AlipayPayment.class.getSimpleName();

	/**
	 * 创建支付宝支付渠道
	 * 
	 * @param activity
	 *            当前Activity
	 */
	public AlipayPayment(Activity activity) {
		super(activity);
	}

	/**
	 * 查询订单状态，只有在支付宝交易返回成功后请求才有效。
	 * 
	 * @param order
	 * @param code
	 */
	private void queryOrderStatus(final AlipayOrder order, int code) {
		// onFinish is sent before the status request, so the callback hears it once the SDK step
		// ends and before the server result arrives.
		if (callback != null) {
			callback.onFinish();
		}

		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				notifyError(0,
						300000 + resolveErrorCode(error), error.getMessage());
			}
		};

        Response.Listener<String> successListener = new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject responseBody = new JSONObject(response);
                    // The server's ack is mapped by mapResultCode before reaching onResult; any
                    // exception, including a missing ack, is reported in the 300000 band.
                    int resultCode = responseBody.getInt("ack");
                    if (callback != null) {
                        callback.onResult(mapResultCode(resultCode));
                    }
                } catch (Exception e) {
                    notifyError(0,
                            300000 + resolveErrorCode(e), e.getMessage());
                }
            }
        };

		Map<String, String> params = new HashMap<String, String>();
		params.put("channelId", channelId);
		params.put("notifyOrderId", order.getOrderId());
		params.put("version", Integer.toString(1));
		// signParams runs before the sign entry is inserted, so it sees only channelId,
		// notifyOrderId and version.
		params.put("sign", signParams(params));

		// The order id is sent both as a parameter and as the last path segment.
		NetworkRequester.getInstance(activity).send(
				ApiEndpoints.getInstance().getAlipayOrderUrl() + "/" + order.getOrderId(), 
				params, successListener,
                errorListener, order);
	}

	private String getSignTypeParam(){
		return "sign_type=\"RSA\"";
	}
	
	
	/**
	 * 向账户系统请求Alipay订单签名
	 * 
	 * @param order
	 */
	private void requestSignature(final AlipayOrder order) {
		Log.d(TAG, "sign order");
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				notifyError(0,
						200000 + resolveErrorCode(error), error.getMessage());
			}
		};

		Response.Listener<String> successListener = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.d(TAG, response);

				try {
					JSONObject responseBody = new JSONObject(response);
					// Only the sign is stored; payOrder rebuilds the pay string from the same
					// order fields, so it matches the text sent for signing.
					order.setSign(responseBody.getString("sign"));
					payOrder(order);
				} catch (JSONException e) {
					e.printStackTrace();
					notifyError(0,
							210000, e.getMessage());
				}
			}
		};

		Map<String, String> params = new HashMap<String, String>();
		params.put("channelId", channelId);
		// msg carries the unsigned pay string, built after requestOrderNo stored the server's
		// order id as out_trade_no.
		params.put("msg", order.buildPayString());
		params.put("version", Integer.toString(1));
		params.put("sign", signParams(params));

		NetworkRequester.getInstance(activity).send(ApiEndpoints.getInstance().getAlipaySignUrl(), params, successListener,
                errorListener, order);
	}

	private void payOrder(final AlipayOrder order) {
		Log.d(TAG, "pay order");
		if (callback != null) {
			// onVerified marks that signing succeeded, before the SDK is opened.
			callback.onVerified();
		}

		final String payInfo = order.buildPayString();
		String encodedSign = null;
		try {
			encodedSign = URLEncoder.encode(order.getSign(), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			notifyError(0,
					200000 + resolveErrorCode(e), e.getMessage());
			return;
		}

		// The final SDK string is the pay string, then sign in quotes holding its URL-encoded
		// value, then sign_type set to RSA.
		final String payInfoWithSign = payInfo + "&sign=\"" + encodedSign
				+ "\"&" + getSignTypeParam();

		Thread payThread = new Thread() {
			@Override
			public void run() {
				// 构造PayTask 对象
				final PayTask alipay = new PayTask(activity);

				// 调用支付接口，获取支付结果
				final PayResult result = new PayResult(alipay.pay(payInfoWithSign));
				result.parse();
				// Only status 9000 moves on to the server query; any other status is reported with
				// notifyError type 2 and the SDK memo. Both outcomes are posted to handler, so
				// queryOrderStatus and notifyError run on its thread rather than the worker.
				if (result.getResultStatus() == 9000) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							queryOrderStatus(order, result.getResultStatus());
						}
					});
				} else {
					handler.post(new Runnable() {
						@Override
						public void run() {
							notifyError(2,
									result.getResultStatus(), result.getMemo());
						}
					});
				}
			}
		};

		// 必须异步调用
		payThread.start();
	}

	/**
	 * 请求支付宝订单号，签名后调起Alipay支付；
	 * 出错时通过notifyError()通知。
	 * 
	 * @param order
	 *            支付宝订单
	 * @throws PayException
	 */
	public void pay2(AlipayOrder order) throws PayException {
		// These checks throw before onStart, so a misconfigured channel never reports a start;
		// after onStart, errors arrive only through notifyError.
		if (activity == null || handler == null) {
			throw new PayException("activity or handler not init");
		}

		if (channelId == null || channelKey == null) {
			throw new PayException("channelid or channelkey not init");
		}

		if (callback != null) {
			callback.onStart();
		}

		if(TextUtils.isEmpty( order.getPaymentType()) ){
			//支付类型 设置默认值
			order.setPaymentType("1");
		}
		requestOrderNo(order);
	}
	
	
	private void requestOrderNo(final AlipayOrder order) {
		Log.d(TAG, "get orderno");
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				notifyError(0,
						100000 + resolveErrorCode(error), error.getMessage());
			}
		};

		Response.Listener<String> successListener = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.d(TAG, response);

				JSONObject responseBody;
				try {
					responseBody = new JSONObject(response);
					order.setOrderId(responseBody.getString("orderId"));
					requestSignature(order);
				} catch (JSONException e) {
					e.printStackTrace();
					notifyError(0, 110000, e.getMessage());
				}
			}
		};
		Map<String, String> params = new HashMap<String, String>();
		params.put("channel", order.getChannel());
		params.put("oType", order.getOrderType());
		params.put("userId", order.getUserId());
		params.put("token", order.getToken());
		params.put("courseId", order.getCourseId());
		params.put("tType", order.getTransferType());
		// notifyFee is the raw integer fee, unlike the value divided by 100 in the pay string.
		params.put("notifyFee", Integer.toString(order.getFee()));
		// Optional values are left out when unset: source at -1, balance and red envelope at 0,
		// coupon at null.
		if(order.getSource() != -1){
			params.put("source", Integer.toString(order.getSource()));
		}
		params.put("sourceType", "ali_pay");
		if(order.getBalanceAmount() != 0){
			params.put("balanceAmount", Integer.toString(order.getBalanceAmount()));
		}
		if(order.getRedEnvelopeAmount() != 0){
            params.put("redEnvelopeAmount", Integer.toString(order.getRedEnvelopeAmount()));
           }
		if(order.getCouponId() != null){
            params.put("couponId", order.getCouponId());
        }
		NetworkRequester.getInstance(activity).send(ApiEndpoints.getInstance().getPayOrderUrl(), 
				params, successListener,
				errorListener, order);


	}
	

}
