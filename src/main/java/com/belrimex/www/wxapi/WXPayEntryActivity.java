/*
 * Receives WeChat SDK callbacks for this app's APP_ID and turns a payment result into an
 * ACTION_PAY_CALLBACK broadcast whose "state" extra is a JSON string. Both onCreate and
 * onNewIntent give the incoming intent to api.handleIntent, which calls back onResp.
 */
package com.belrimex.www.wxapi;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.belrimex.www.utils.LogUtils;
import com.belrimex.www.utils.wxpay.WxConstants;

public class WXPayEntryActivity extends AppCompatActivity implements IWXAPIEventHandler {
    private IWXAPI api;
    private String url = "?mod=openapi&code=MobileApi&act=rsyncpayback";
    private Dialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, WxConstants.APP_ID);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the newest intent rather than the one that first
        // started the activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }


    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp resp) {
        LogUtils.e(resp.errStr + ";code=" + String.valueOf(resp.errCode));
        // Only pay responses are handled; any other response type leaves the activity open.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // errCode 0 counts as success; every other code, including a user cancel, is sent as
            // "fail". setPackage limits delivery to receivers in this app.
            if (resp.errCode == 0) {
                sendBroadcast(new Intent().setAction("ACTION_PAY_CALLBACK").setPackage(getPackageName()).putExtra("state", "{\"data\": {\"payresult\":\"success\"},\"success\":true, \"errorMassage\":\"\"}"));
            } else {
                sendBroadcast(new Intent().setAction("ACTION_PAY_CALLBACK").setPackage(getPackageName()).putExtra("state", "{\"data\":{\"payresult\":\"fail\"},\"success\":false, \"errorMassage\":\"\"}"));

            }
            finish();
        }
    }

}
