/*
 * Sends a payment request to the WeChat app through its open SDK, filling a PayReq from the
 * server's JSON parameters.
 */
package com.torlavik.apk_framework.pay.weixin;

import android.app.Activity;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.torlavik.apk_framework.data.G;
import com.torlavik.apk_framework.lib.Json;
import com.torlavik.apk_framework.lib.Tools;

import org.json.JSONObject;

/**
 * 微信支付
 */
public class WeixinPay {
    private Activity activity;

    public WeixinPay(Activity activity) {
        this.activity = activity;
    }

    /**
     * 支付
     * @param sn 订单号
     * @param orderInfo 服务端的微信支付参数(JSON): appid, partnerid, prepayid, package, noncestr, timestamp, sign
     */
    public void pay(String sn, String orderInfo) {
        IWXAPI api = WXAPIFactory.createWXAPI(activity, G.getWxAppID(), true);
        api.registerApp(G.getWxAppID());
        // Checked before parsing, so a missing app stops with a toast and no request.
        if (!api.isWXAppInstalled()) {
            Tools.showToast("你还没有安装微信");
            return;
        }

        JSONObject json = Json.decode(orderInfo);
        PayReq req = new PayReq();
        req.appId = Json.getStringValue(json, "appid");
        req.partnerId = Json.getStringValue(json, "partnerid");
        req.prepayId = Json.getStringValue(json, "prepayid");
        req.packageValue = Json.getStringValue(json, "package");
        req.nonceStr = Json.getStringValue(json, "noncestr");
        req.timeStamp = Json.getStringValue(json, "timestamp");
        req.sign = Json.getStringValue(json, "sign");
        // extData carries the order number along with the request.
        req.extData = sn;
        // false means the request could not be handed over; a true return does not mean payment
        // succeeded, and this method reports no later result.
        if (!api.sendReq(req)) {
            Tools.showToast("支付失败");
        }
    }
}
