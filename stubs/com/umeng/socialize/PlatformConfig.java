// Stand-in for UMeng Share's com.umeng.socialize.PlatformConfig: the app keys of each share/sign-in platform.
package com.umeng.socialize;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumMap;
import java.util.Map;

/**
 * Keys are kept only in this in-memory map, one entry per platform, so a later setter call
 * replaces the earlier entry for the same platform.
 */
public class PlatformConfig {

    public static class APPIDPlatform {
        public final SHARE_MEDIA platform;
        public final String appId;
        public final String appkey;
        public final String redirectUrl;

        APPIDPlatform(SHARE_MEDIA platform, String appId, String appkey, String redirectUrl) {
            this.platform = platform;
            this.appId = appId;
            this.appkey = appkey;
            this.redirectUrl = redirectUrl;
        }
    }

    private static final Map<SHARE_MEDIA, APPIDPlatform> CONFIGS = new EnumMap<>(SHARE_MEDIA.class);

    public static void setWeixin(String appId, String appSecret) {
        put(SHARE_MEDIA.WEIXIN, appId, appSecret, null);
        put(SHARE_MEDIA.WEIXIN_CIRCLE, appId, appSecret, null);
    }

    public static void setSinaWeibo(String appKey, String appSecret, String redirectUrl) {
        put(SHARE_MEDIA.SINA, appKey, appSecret, redirectUrl);
    }

    public static void setQQZone(String appId, String appKey) {
        put(SHARE_MEDIA.QQ, appId, appKey, null);
        put(SHARE_MEDIA.QZONE, appId, appKey, null);
    }

    public static void setTwitter(String consumerKey, String consumerSecret) {
        put(SHARE_MEDIA.TWITTER, consumerKey, consumerSecret, null);
    }

    public static synchronized APPIDPlatform getPlatform(SHARE_MEDIA platform) {
        return CONFIGS.get(platform);
    }

    private static synchronized void put(SHARE_MEDIA platform, String id, String key, String redirectUrl) {
        CONFIGS.put(platform, new APPIDPlatform(platform, id, key, redirectUrl));
    }
}
