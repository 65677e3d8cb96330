/*
 * Stand-in for the Alipay SDK's PayTask (the SDK is not served by any registry). It takes no money:
 * it answers "6001" (the user cancelled), or "4000" (order failed) for an order without out_trade_no.
 * Only a test's own call to setPaid(true) makes it answer "9000" (paid), echoing the order as Alipay does.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static boolean paid = false;

    /**
     * The activity is ignored, as is showLoading; the SDK shows its payment screens and loading
     * indicator with them.
     */
    public PayTask(Activity activity) {
    }

    /** For tests only: the next payments are made (true) or cancelled (false). */
    public static void setPaid(boolean paid) {
        PayTask.paid = paid;
    }

    public String pay(String orderInfo, boolean showLoading) {
        if (orderInfo == null || !orderInfo.contains("out_trade_no=")) {
            return "resultStatus={4000};memo={订单支付失败};result={}";
        }
        if (!paid) {
            return "resultStatus={6001};memo={用户中途取消};result={}";
        }
        return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
    }
}
