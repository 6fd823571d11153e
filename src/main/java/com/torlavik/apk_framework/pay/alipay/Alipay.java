/*
 * Runs an Alipay SDK payment for a server-signed order string and tells the user whether it
 * succeeded.
 */
package com.torlavik.apk_framework.pay.alipay;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.torlavik.apk_framework.lib.Debug;
import com.torlavik.apk_framework.lib.Tools;

import java.util.Map;

/**
 * 支付宝支付
 */
public class Alipay {
    private static final String SUCCESS = "9000";    //支付成功的resultStatus
    private Activity activity;

    public Alipay(Activity activity) {
        this.activity = activity;
    }

    /**
     * 支付(在后台线程调用SDK),结果提示给用户
     * @param sn 订单号
     * @param orderInfo 服务端签名的订单信息
     */
    public void pay(final String sn, final String orderInfo) {
        // payV2 blocks until the payment ends, so it runs on a new thread; Tools.showToast posts
        // back to the main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
                Debug.log("支付宝支付 " + sn + ": " + result);
                // A null result or any status other than SUCCESS counts as failure.
                Tools.showToast(result != null && SUCCESS.equals(result.get("resultStatus")) ? "支付成功" : "支付失败");
            }
        }).start();
    }
}
