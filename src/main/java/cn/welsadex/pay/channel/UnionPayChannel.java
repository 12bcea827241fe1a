/*
 * Runs a UnionPay payment as a chain of asynchronous steps, each started from the success listener
 * of the step before. It requests an order id from the server, gets a sign for the order message,
 * posts the deal XML to UnionPay on a background thread and gets a second sign. It then launches
 * the UnionPay plugin and has the server verify the plugin's success. The same PaymentOrder is
 * carried through and changed on the way (order id, sign). Server-step failures go out with
 * channel 0 and a base code for that step; plugin failures use channel 3.
 */
package cn.welsadex.pay.channel;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.unionpay.upomp.lthj.util.PluginHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import cn.welsadex.pay.PayConstants;
import cn.welsadex.pay.PayException;
import cn.welsadex.endpoint.ApiEndpoints;
import cn.welsadex.pay.http.HttpConnection;
import cn.welsadex.pay.net.NetworkRequester;
import cn.welsadex.order.PaymentOrder;

class UnionPayChannel extends PayChannel {


    public UnionPayChannel(Activity activity) {
        super(activity);

    }

    /**
     * 解析xml, 取出两个标签之间的数据
     */
    private String extractTagValue(String xml, String startTag,
                                   String endTag) {
        // On any exception, such as an end tag that comes before the start tag, the whole input is
        // returned. Example: "<respCode>00</respCode>" gives start 0, length 10, end 12, hence
        // "00". A missing start tag gives index -1, so the value starts at startTag.length() - 1.
        String tagValue = xml;
        int start = xml.indexOf(startTag);
        int length = startTag.length();
        try {
            int end;
            if (endTag != null) {
                end = xml.indexOf(endTag);
                tagValue = xml.substring(start + length, end);
            } else {
                tagValue = xml.substring(start + length);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return tagValue;
    }

    private void requestOrderId(final PaymentOrder order) {
        Log.d("UnionPay", "get order id");
        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Failures of this first step are 100000 plus the parsed code, so a timeout gives
                // 199998; a reply without "orderId" gives 110000.
                notifyError(0, 100000 + PayChannel.getErrorCode(error), error.getMessage());
            }
        };
        Response.Listener<String> listener = new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("UnionPay", response);

                try {
                    JSONObject result = new JSONObject(response);
                    // The order id is stored on the order before commitOrder runs, so every later
                    // step works on the id the server assigned.
                    order.setOrderId(result.getString("orderId"));
                    commitOrder(order);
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
        params.put("notifyFee", Integer.toString(order.getFee()));
        params.put("sourceType", "union_pay");

        // Optional fields are sent only when set: source when not -1, the two amounts when not 0,
        // couponId when not null.
        if (order.getSource() != -1)
            params.put("source", Integer.toString(order.getSource()));
        if (order.getBalanceAmount() != 0)
            params.put("balanceAmount", Integer.toString(order.getBalanceAmount()));
        if (order.getRedEnvelopeAmount() != 0)
            params.put("redEnvelopeAmount", Integer.toString(order.getRedEnvelopeAmount()));
        if(order.getCouponId() != null)
            params.put("couponId", order.getCouponId());
        NetworkRequester.getInstance(activity).send(ApiEndpoints.getInstance().getPayOrderUrl(), params, listener, errorListener, order);

    }

    private void verifyOrder(String orderId, String notifyOrderTime) {
        Log.d("UnionPay", "verify order");
        // onFinish fires before the verification request, so the callback sees onStart, onVerified
        // and onFinish, and only then onResult or onError.
        if (callback != null) callback.onFinish();
        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
                // Verification failures are offset by 300000. A reply that isn't JSON with an int
                // "ack" goes through resolveErrorCode, which may give the HTTP status instead.
                notifyError(0, 300000 + PayChannel.getErrorCode(error), error.getMessage());
            }
        };
        Response.Listener<String> listener = new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject result = new JSONObject(response);

                    int ack = result.getInt("ack");
                    // ack goes through mapResultCode, so ack 1 reaches the callback as 300001.
                    if (callback != null)
                        callback.onResult(mapResultCode(ack));
                } catch (Exception e) {
                    e.printStackTrace();
                    notifyError(0, 300000 + PayChannel.resolveErrorCode(e), e.getMessage());
                }

            }
        };

        Map<String, String> params = new HashMap<String, String>();
        params.put("channelId", channelId);
        params.put("notifyOrderTime", notifyOrderTime);
        String sign = signParams(params);
        params.put("sign", sign);
        // Only channelId and notifyOrderTime are signed; the order id travels in the url path.
        NetworkRequester.getInstance(activity).send(ApiEndpoints.getInstance().getUnionPayOrderUrl() + "/" + orderId, params, listener, errorListener, null);


    }

    private void commitOrder(final PaymentOrder order) {
        Log.d("UnionPay", "commit order");
        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Uses the same 200000 and 210000 codes as checkOrderSign.
                notifyError(0, 200000 + PayChannel.getErrorCode(error), error.getMessage());
            }
        };

        Response.Listener<String> listener = new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("UnionPay", response);
                try {
                    JSONObject result = new JSONObject(response);
                    String sign = result.getString("sign");
                    order.setSign(sign);
                    submitDeal(order);
                } catch (JSONException e) {
                    e.printStackTrace();
                    notifyError(0, 210000, e.getMessage());
                }

            }
        };
        Map<String, String> params = new HashMap<String, String>();

        params.put("channelId", channelId);
        // This message is built with argument 7, and buildSignedParams uses 3; the sign that comes
        // back is stored on the order, replacing any earlier one.
        params.put("msg", order.describeAlipayError(7));
        String sign = signParams(params);
        params.put("sign", sign);
        NetworkRequester.getInstance(activity).send(ApiEndpoints.getInstance().getUnionPaySignUrl(), params, listener, errorListener, order);
    }

    private void submitDeal(final PaymentOrder order){
        // The post and the checkOrderSign that follows run on a new thread, not the caller's. The
        // deal response is only logged, and checkOrderSign starts whatever it contains.
        Thread t = new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        String xml = order.describeUnionPayError(7);
                        Log.d("UnionPay", xml);
                        HttpConnection connection = new HttpConnection("https://mobilepay.unionpaysecure.com/qzjy/MerOrderAction/deal.action", 6000);
                        connection.post(xml);
                        Log.d("UnionPay", connection.getResponse());
                        checkOrderSign(order);
                    }
                }
        );
        t.start();
    }

    private void checkOrderSign(final PaymentOrder order){
        Log.d("UnionPay", "checkOrderSign");
        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                notifyError(0, 200000 + PayChannel.getErrorCode(error), error.getMessage());
            }
        };
        Response.Listener<String> listener = new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                Log.d("UnionPay", response);
                try {
                    JSONObject result = new JSONObject(response);
                    String sign = result.getString("sign");
                    // This second sign overwrites the one stored by commitOrder before payOrder
                    // runs.
                    order.setSign(sign);
                    payOrder(order);
                } catch (JSONException e) {
                    e.printStackTrace();
                    notifyError(0, 210000, e.getMessage());
                }

            }
        };
        NetworkRequester.getInstance(activity).send(ApiEndpoints.getInstance().getUnionPaySignUrl(), buildSignedParams(order), listener, errorListener, order);
    }

    private void payOrder(PaymentOrder order) {
        Log.d("UnionPay", "pay order");
        // onVerified fires once the second sign is stored, before the plugin starts.
        if (callback != null) callback.onVerified();
        final String xml = order.describeUnionPayError(3);
        launchPlugin(activity, xml, order.getOrderId(), order.getDescription());
    }

    private Map<String, String> buildSignedParams(final PaymentOrder order) {
        String msg = order.describeAlipayError(3);
        Map<String, String> params = new HashMap<String, String>();

        params.put("channelId", channelId);
        params.put("msg", msg);
        String sign = signParams(params);
        params.put("sign", sign);
        return params;
    }

    /**
     * 启动银联支付控件
     *
     * @param data     支付请求参数xml
     * @param orderId  订单号
     * @param describe 订单描述信息, 校验订单时作为notifyOrderTime上传
     */
    public void launchPlugin(Activity act, String data, String orderId, String describe) {
        // The request XML uses the platform default charset, while the plugin's reply is decoded
        // as UTF-8 below.
        byte[] payData = data.getBytes();
        final String oId = orderId;
        final String oInfo = describe;
        // A Handler built with no arguments binds to the calling thread's Looper, so launchPlugin
        // must run on a thread that has one. The plugin's reply arrives as a byte array in
        // msg.obj.
        Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.obj != null) {
                    byte[] dat = (byte[]) msg.obj;
                    try {
                        String resData = new String(dat, "utf-8");
                        String respCode = extractTagValue(resData,
                                "<respCode>", "</respCode>");
                        String respDesc = extractTagValue(resData,
                                "<respDesc>", "</respDesc>");

                        // respCode is parsed as an integer, so "0000" and "00" both count as
                        // success. A non-numeric code, including the whole reply returned by
                        // extractTagValue, ends in the catch with 99999.
                        int result = Integer.parseInt(respCode);
                        // oInfo is the order description, defaulted in startPay, and the server
                        // receives it as notifyOrderTime.
                        if (result == 0) {
                            // 支付成功, 校验订单
                            verifyOrder(oId, oInfo);

                        } else {
                            notifyError(3, result, respDesc);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Both failure paths below report channel 3 and 99999, with the raw reply
                        // object as text.
                        notifyError(3, 99999, msg.obj + "");
                    }
                }else {
                    Log.d("UnionPay", "data is null");
                    notifyError(3, 99999, msg.obj+"");
                }
            }

        };

        Bundle bundle = new Bundle();
        bundle.putByteArray("xml", payData);
        bundle.putString("action_cmd", PayConstants.UNIONPAY_ACTION_CMD);

        bundle.putBoolean("test",false);
        PluginHelper.LaunchPlugin(act, mHandler, bundle);
    }

    /**
     * Needs the activity, a handler set through setHandler, and the channel id/key; otherwise it
     * throws before any callback fires.
     */
    public void startPay(PaymentOrder order) throws PayException {
        // validate
        if (activity == null || handler == null)
            throw new PayException("activity or handler not init");
        if (channelId == null || channelKey == null)
            throw new PayException("channelid or channelkey not init");
        // notify
        if (callback != null) callback.onStart();

        // An empty description defaults to the current local time as a 14-digit yyyyMMddHHmmss
        // string, which later becomes notifyOrderTime. A null appId becomes "".
        if (TextUtils.isEmpty(order.getDescription()))
            order.setDescription(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
        if (order.getAppId() == null) order.setAppId("");

        // Returns once the first request has been handed to NetworkRequester; the outcome reaches
        // the caller only through the callback.
        this.requestOrderId(order);
    }


}
