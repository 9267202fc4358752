package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay SDK's PayTask, a billing stand-in: pay answers "cancelled by the user"
 * (resultStatus 6001), unless a test's own call to answerNextPaid made the next payment answer
 * paid (9000, the order string echoed in result).
 */
public class PayTask {

    private static boolean nextPaid;

    public PayTask(Activity activity) {
    }

    /** Test hook: the next pay (only that one) answers paid. */
    public static synchronized void answerNextPaid() {
        nextPaid = true;
    }

    private static synchronized boolean takePaid() {
        boolean paid = nextPaid;
        nextPaid = false;
        return paid;
    }

    /**
     * Returns at once; the real one waits.
     */
    public String pay(String orderInfo) {
        if (takePaid()) {
            return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
        }
        return "resultStatus={6001};memo={用户中途取消};result={}";
    }
}
