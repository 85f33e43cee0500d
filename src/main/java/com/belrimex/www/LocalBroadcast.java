package com.belrimex.www;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.belrimex.www.data.XzConfig;

/**
 * Receives the WeChat Pay result that WXPayEntryActivity broadcasts as ACTION_PAY_CALLBACK and hands
 * its "state" JSON to the page that started the payment, as the Alipay result is handed back.
 */
public class LocalBroadcast extends BroadcastReceiver {

    private static final String ACTION_PAY_CALLBACK = "ACTION_PAY_CALLBACK";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ACTION_PAY_CALLBACK.equals(intent.getAction())) {
            return;
        }
        String state = intent.getStringExtra("state");
        if (!TextUtils.isEmpty(state)) {
            XzConfig.myJsCallBack(state);
        }
    }
}
