// Stand-in for the Alipay SDK's PayTask: no billing service behind it. Every payment answers
// "cancelled by the user" (resultStatus 6001) unless a test sets another answer with setResultForTest.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    static final String CANCELLED = "resultStatus={6001};memo={用户取消};result={}";

    private static volatile String testResult;

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo) {
        String result = testResult;
        return result != null ? result : CANCELLED;
    }

    /** For tests only: the answer the next payments give; null restores the cancelled answer. */
    public static void setResultForTest(String result) {
        testResult = result;
    }
}
