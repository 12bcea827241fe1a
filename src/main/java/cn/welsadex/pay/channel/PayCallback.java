/*
 * Receives the stages of one payment as it runs, ending in a result code or an error.
 */
package cn.welsadex.pay.channel;

/**
 * 支付结果异步回调
 */
public interface PayCallback {
    public void onStart();


    public void onResult(int result);


    public void onError(int channel, int errorCode, String errorMsg);


    public void onVerified();


    public void onFinish();

}
