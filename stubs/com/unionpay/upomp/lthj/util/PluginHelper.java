// Stand-in for the UnionPay payment plugin's PluginHelper: no billing service behind it. Launching the
// plugin answers at once on the given handler that the payment was cancelled, unless a test sets
// another answer with setResultForTest.
package com.unionpay.upomp.lthj.util;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.nio.charset.Charset;

public class PluginHelper {

    static final String CANCELLED = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><upomp>"
            + "<respCode>9999</respCode><respDesc>用户取消支付</respDesc></upomp>";

    private static volatile String testResult;

    public static void LaunchPlugin(Activity activity, Handler handler, Bundle bundle) {
        if (handler == null) {
            return;
        }
        String result = testResult != null ? testResult : CANCELLED;
        Message message = handler.obtainMessage();
        message.obj = result.getBytes(Charset.forName("UTF-8"));
        handler.sendMessage(message);
    }

    /** For tests only: the reply xml the next launches give; null restores the cancelled answer. */
    public static void setResultForTest(String resultXml) {
        testResult = resultXml;
    }
}
