// Plain stand-in for the Alipay SDK's PayTask (billing, not rebuilt): no payment is made; every order comes back
// as cancelled by the user, in the resultStatus={..};memo={..};result={..} form that utils.PayResult reads.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    public PayTask(Activity activity) { }

    public String pay(String orderInfo, boolean showLoading) {
        return "resultStatus={6001};memo={用户取消};result={}";
    }
}
