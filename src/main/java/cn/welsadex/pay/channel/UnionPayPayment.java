/*
 * Runs a UnionPay payment against the server in one of two ways, chosen by pay from the order's
 * balance amount. With no balance it sends a single pay-order request and reports result 300002
 * once any reply arrives; otherwise it first gets an order number and then posts a signed transfer
 * request whose ack decides the result. queryUserAck is a separate blocking signed GET to the
 * balance URL.
 */
package cn.welsadex.pay.channel;

import android.app.Activity;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

import cn.welsadex.pay.PayException;
import cn.welsadex.pay.net.NetworkRequester;
import cn.welsadex.endpoint.ApiEndpoints;
import cn.welsadex.order.OrderBase;

class UnionPayPayment extends PayChannel {
	private static final String TAG = UnionPayPayment.class.getSimpleName();

	/**
	 * 初始化银联支付渠道
	 * 
	 * @param activity
	 */
	public UnionPayPayment(Activity activity) {
		super(activity);
	}

    private void payDirect(final OrderBase order) {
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

					// The reply body is only logged, not parsed; any successful response yields
					// onVerified and then the fixed result 300002.
					if (callback != null) {
						callback.onVerified();
						callback.onResult(300002);
					}

			}
		};

		// balanceAmount is not sent because this path runs only when it is 0; red envelope and
		// coupon are added only when set.
		Map<String, String> params = new HashMap<String, String>();
		params.put("channelId", order.getChannel());
		params.put("oType", order.getOrderType());
		params.put("userId", order.getUserId());
		params.put("token", order.getToken());
		params.put("courseId", order.getCourseId());
		params.put("tType", order.getTransferType());
        if(order.getRedEnvelopeAmount() != 0){
            params.put("redEnvelopeAmount", Integer.toString(order.getRedEnvelopeAmount()));
        }
        if(order.getCouponId() != null){
            params.put("couponId", order.getCouponId());
        }
		logParams(params);
		
		NetworkRequester.getInstance(activity).send(ApiEndpoints.getInstance().getPayOrderUrl(), 
				params, 
				successListener, errorListener, order);

	}

	private void requestOrderNoWithBalance(final OrderBase order) {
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

				try {
					JSONObject responseBody = new JSONObject(response);
					// The returned orderId replaces the order's own before signOrder uses it; a
					// reply without it is reported as 110000.
					order.setOrderId(responseBody.getString("orderId"));
					signOrder(order);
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
		// balanceAmount is always sent here, since this path runs only when it is nonzero.
		params.put("balanceAmount",Integer.toString(order.getBalanceAmount()));
        if(order.getRedEnvelopeAmount() != 0){
            params.put("redEnvelopeAmount",Integer.toString(order.getRedEnvelopeAmount()));
        }
		if(order.getCouponId() != null){
            params.put("couponId", order.getCouponId());
		}
		
		NetworkRequester.getInstance(activity).send(ApiEndpoints.getInstance().getPayOrderUrl(), params, successListener,
                errorListener, order);
	}
	
	/**
	 * 向账户系统提交订单转账请求
	 * 
	 */
	private void signOrder(final OrderBase order) {
		Response.ErrorListener errorListener = new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Transfer request failures use the 400000 band, while failing or unparseable
				// success replies below use 300000.
				notifyError(0,
						400000 + resolveErrorCode(error), error.getMessage());
			}
		};

		Response.Listener<String> successListener = new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {

				try {
					JSONObject responseBody = new JSONObject(response);
					int resultCode = responseBody.getInt("ack");
					if (callback != null) {
						callback.onVerified();
						// Unlike the direct path, the result is the server ack mapped through
						// mapResultCode rather than a fixed code.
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
		params.put("orderId", order.getOrderId());
		// signParams sees only channelId and orderId, because sign is inserted after it returns.
		params.put("sign", signParams(params));

		NetworkRequester.getInstance(activity).send(ApiEndpoints.getInstance().getTransferUrl(), 
				params, 
				successListener,
				errorListener, order);
	}
	
	/**
	 * Blocks the calling thread until Volley delivers the reply; a failed request surfaces as
	 * ExecutionException from futureRequest.get(), and an interrupted wait as
	 * InterruptedException.
	 */
	public JSONObject queryUserAck(String userNo) throws PayException, InterruptedException, ExecutionException{
		if (channelId != null && channelKey == null) {
		}

		Map<String, String> params = new HashMap<String, String>();
		params.put("userNo", userNo);
		params.put("channelId", channelId);
		params.put("sign", signParams(params));
		// Parameters travel in the GET URL built by buildUrl, with sign computed over userNo and
		// channelId only.
		String url = buildUrl(ApiEndpoints.getInstance().getBalanceUrl(), params);
		
		RequestFuture<JSONObject> futureRequest = RequestFuture.newFuture();  
		// The future serves as both success and error listener, so either outcome completes the
		// get below.
		Response.Listener flooding = futureRequest;
		Response.ErrorListener flooding2  = futureRequest;
		JsonObjectRequest strr = new JsonObjectRequest(Request.Method.GET, url, null, flooding, flooding2);
		NetworkRequester.getInstance(activity).getQueue().add(strr);  
		
		JSONObject jsonObject = futureRequest.get(); 
		return jsonObject;
	}

	/**
	 * 请求订单号并完成支付，结果通过callback通知；
	 * 出错时通过notifyError()通知。
	 * 
	 * @param order
	 * @throws PayException
	 */
	public void pay(OrderBase order) throws PayException {
		// Setup checks throw PayException before onStart, so nothing reaches the callback when the
		// channel is misconfigured.
		if (activity == null || handler == null) {
			throw new PayException("activity or handler not init");
		}

		if (channelId == null || channelKey == null) {
			throw new PayException("channelid or channelkey not init");
		}

		if (callback != null) {
			callback.onStart();
		}

		// Get Order No
        if(order.getBalanceAmount() == 0){
            payDirect(order);
        }else{
            requestOrderNoWithBalance(order);

        }
	}
}
