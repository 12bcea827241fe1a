/*
 * Picks a payment channel for each order type and passes setup on to the three channels it builds.
 * The constructor gives each channel the same activity and channel id/key. setHandler and
 * setCallback must be called before pay, so whichever channel is picked has them. The channel id,
 * key and state are static: every instance shares them, and the latest constructor call sets them
 * for all.
 */
package cn.welsadex.pay.channel;

import android.app.Activity;
import android.os.Handler;

import java.util.concurrent.ExecutionException;

import org.json.JSONObject;

import cn.welsadex.pay.PayException;
import cn.welsadex.order.AlipayOrder;
import cn.welsadex.order.OrderBase;
import cn.welsadex.order.PaymentOrder;

/**
 * 创建PaymentManager，传入activity，channelId，channelKey，调用pay()发起支付
 * 如果需要做支付结果提示，请用setCallback()设置回调
 */
public class PaymentManager {

    /**
     * Only read and written through getState and setState; nothing in this class changes it.
     */
    private static int state = 0;
    private static String channelId;
    private static String channelKey;

    private UnionPayPayment primaryChannel;
    private AlipayPayment secondaryChannel;
    private UnionPayChannel unionChannel;

    private Activity activity;

    public PaymentManager(Activity activity, String channelId, String channelKey) {
        this.activity = activity;
        this.channelId = channelId;
        this.channelKey = channelKey;
        primaryChannel = new UnionPayPayment(activity);
        primaryChannel.setChannelInfo(channelId, channelKey);
        secondaryChannel = new AlipayPayment(this.activity);
        secondaryChannel.setChannelInfo(channelId, channelKey);
        unionChannel = new UnionPayChannel(this.activity);
        unionChannel.setChannelInfo(channelId, channelKey);
    }

    public static int getState() {
        return state;
    }

    public static void setState(int state) {
        PaymentManager.state = state;
    }

    private void payBySecondary(AlipayOrder order) throws PayException {
        secondaryChannel.pay2(order);
    }

    private void payByUnion(PaymentOrder order) throws PayException {
        unionChannel.startPay(order);
    }

    private void payByPrimary(OrderBase order) throws PayException {
        primaryChannel.pay(order);
    }

    public JSONObject query(String orderNo)throws PayException, InterruptedException, ExecutionException{
        // Queries always go through the UnionPayPayment channel, whichever channel handled the
        // payment.
        return primaryChannel.queryUserAck(orderNo);
    }

    /**
     * 设置消息处理器
     */
    public void setHandler(Handler handler){
        secondaryChannel.setHandler(handler);
        unionChannel.setHandler(handler);
        primaryChannel.setHandler(handler);
    }

    /**
     * 支付入口
     */
    public void pay(OrderBase order) throws PayException {
        // These are the static values, so a PaymentManager built later may have replaced them.
        if (channelId == null || channelKey == null)
            throw new PayException("channelid or channelkey not init");

        if (activity == null)
            throw new PayException("activity null");

        // The AlipayOrder test runs first, so an order matching both subclasses takes the Alipay
        // path, and any other OrderBase goes to the primary channel. A PaymentOrder also needs
        // setHandler first, because UnionPayChannel.startPay refuses a null handler.
        if (order instanceof AlipayOrder)
            this.payBySecondary((AlipayOrder)order);
        else if (order instanceof PaymentOrder)
            this.payByUnion((PaymentOrder) order);
        else
            this.payByPrimary(order);
    }

    /**
     * 设置支付成功/失败后的回调
     */
    public void setCallback(PayCallback callback){
        unionChannel.setCallback(callback);
        secondaryChannel.setCallback(callback);
        primaryChannel.setCallback(callback);
    }

}
