package com.belrimex.www.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

/**
 * 微信登陆
 */
public class WXEntryActivity extends WXCallbackActivity {
}
