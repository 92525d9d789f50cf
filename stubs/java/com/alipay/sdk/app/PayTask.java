// Stand-in for the Alipay SDK (billing): every payment answers "cancelled, unpaid" unless a test called
// PayTask.setPaidForTest(true); nothing else sets it.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private static volatile boolean sPaid = false;

    public static void setPaidForTest(boolean paid) {
        sPaid = paid;
    }

    public PayTask(Activity activity) {
    }

    /** The result string in Alipay's format: 9000 paid, 6001 cancelled by the user. */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        if (sPaid) {
            return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
        }
        return "resultStatus={6001};memo={用户取消};result={}";
    }
}
