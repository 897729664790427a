// Stand-in for the Alipay SDK's PayTask (not served here): always answers unpaid (resultStatus 6001).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /**
     * @return resultStatus={6001};memo={..};result={}
     */
    public String pay(String orderInfo, boolean showPayLoading) {
        // Ignores the order; the real PayTask runs the payment and reports its actual outcome.
        return "resultStatus={6001};memo={用户取消};result={}";
    }
}
