// Stand-in for the Alipay SDK's com.alipay.sdk.app.PayTask (the SDK is not served by any registry).
// Only what ChargeOnlinePayActivity calls. There is no Alipay here to pay with, so every order
// comes back unpaid: a result whose resultStatus is not "9000".
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {

    /** The SDK opens its pay page over this activity; the stand-in has no page to open. */
    public PayTask(Activity activity) {
    }

    /**
     * Blocking like the SDK's call (run it off the main thread). Answers "4000" (payment failed):
     * the order is not paid. The map is mutable, as the caller adds its own keys to it.
     */
    public Map<String, String> payV2(String orderInfo, boolean showLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", "4000");
        result.put("result", "");
        result.put("memo", "支付宝不可用，订单未支付");
        return result;
    }
}
