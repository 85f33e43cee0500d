// Stand-in for UMeng Share's com.umeng.socialize.bean.SHARE_MEDIA: the platforms the app shares to and signs in with.
package com.umeng.socialize.bean;

/**
 * Far fewer platforms than UMeng's enum.
 */
public enum SHARE_MEDIA {
    QQ,
    QZONE,
    SINA,
    WEIXIN,
    WEIXIN_CIRCLE,
    TWITTER
}
