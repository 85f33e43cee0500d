/*
 * Holds one IWXAPI, created and registered with WxConstants.APP_ID, that checks whether WeChat is
 * installed and new enough to pay, and sends PayReq objects built from server fields. APP_ID is
 * read in the constructor and again in every sendPayReq, so it needs its value before the object
 * is built.
 */
package com.belrimex.www.utils.wxpay;

import android.content.Context;

import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.Map;

/**
 * 微信支付：用服务端返回的预支付参数调起微信，结果由 wxapi.WXPayEntryActivity 接收
 */
public class WXPayUtil {
    private final IWXAPI api;

    public WXPayUtil(Context context) {
        api = WXAPIFactory.createWXAPI(context.getApplicationContext(), WxConstants.APP_ID, false);
        api.registerApp(WxConstants.APP_ID);
    }

    /**
     * 微信已安装且版本支持支付
     */
    public boolean getIsSurpport() {
        return api.isWXAppInstalled() && api.getWXAppSupportAPI() >= Build.PAY_SUPPORTED_SDK_INT;
    }

    /**
     * @param params partnerid, prepayid, noncestr, package, sign, timestamp
     */
    public void sendPayReq(Map<String, String> params) {
        PayReq req = new PayReq();
        req.appId = WxConstants.APP_ID;
        // A key missing from the map leaves that request field null, and the request is still
        // sent.
        req.partnerId = params.get("partnerid");
        req.prepayId = params.get("prepayid");
        req.nonceStr = params.get("noncestr");
        req.packageValue = params.get("package");
        req.sign = params.get("sign");
        req.timeStamp = params.get("timestamp");
        api.sendReq(req);
    }
}
